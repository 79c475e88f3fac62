/*
 * Contract for messages that render as text or bytes, parse input and report their sequence
 * number.
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.model.saxparser.ParseException;

public interface Imessage {
	public String MSG_VERSION = "1.0";

	abstract byte[] getBytes();

	abstract String getString();

	public void parse(byte[] b)throws ParseException;
	
	public int getSqueencNo();
	
}
