/*
 * Sends a device command whose message type the caller picks; the body is one IE_Command element
 * with device type, name, command code and info.
 */
package com.weldera.bhu.model.xmlMessage;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class CommandAskMsg extends BaseMsg {
	int deviceType;
	/**
	 * Name and info default to empty strings, so their attributes are still written when the
	 * setters are never called.
	 */
	String deviceName="";
	int CommadValue;
	String info="";
	public CommandAskMsg(int deviceType,int codeValue,String msgType,int sqsId) {
		super(msgType,sqsId);
		this.CommadValue=codeValue;
		this.deviceType=deviceType;
	}

	public void setDeviceName(String deviName) {
		this.deviceName=deviName;
	}
	public void setInfo(String info){
		this.info=info;
	}
	@Override
	void setBodyXML(XmlSerializer serializer) {
		try {
			serializer.startTag(null, "IE_Command");
			// For deviceType 1 and codeValue 3 this writes Device_Type "1" and Command "3".
			serializer.attribute(null, "Device_Type", String.valueOf(deviceType));
			serializer.attribute(null, "Device_Name", deviceName);
			serializer.attribute(null, "Command", String.valueOf(CommadValue));
			serializer.attribute(null, "Info", info);
			serializer.endTag(null, "IE_Command");
		} catch (IOException e) {
		}
	}

}
