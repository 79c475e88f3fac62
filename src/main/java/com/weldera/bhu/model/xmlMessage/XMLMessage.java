/*
 * Base type for MsgHeader, holding a public version string "1.0".
 */
package com.weldera.bhu.model.xmlMessage;

public class XMLMessage {
	public String MsgVersion = "1.0";
	
	public XMLMessage(){
		
	}
}
