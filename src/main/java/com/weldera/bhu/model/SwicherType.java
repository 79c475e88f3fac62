package com.weldera.bhu.model;

/**
 * A switched appliance (lamp, air condition, plug, curtain, warmer) from the device parameters.
 * num is its switch number; the fragments use num to turn it off and num + 1 to turn it on.
 */
public class SwicherType {
	String name = "";
	int num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
