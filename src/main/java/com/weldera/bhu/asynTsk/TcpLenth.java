/*
 * Public mutable holder for one int length that starts at 0.
 */
package com.weldera.bhu.asynTsk;

public class TcpLenth {
	public int lenth=0;
}
