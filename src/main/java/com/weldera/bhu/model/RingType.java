/*
 * Pairs an event type with an address, both set by the constructor and exposed through no getters.
 */
package com.weldera.bhu.model;

public class RingType {
	int eventType;
	String addr;
	public RingType(int eventType, String addr) {
		super();
		this.eventType = eventType;
		this.addr = addr;
	}
}
