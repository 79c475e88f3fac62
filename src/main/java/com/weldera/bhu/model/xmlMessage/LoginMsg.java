/*
 * Login request: an IE_Device_User element carries the password, user name and connection type
 * under a header of type Const.MSG_LOGIN_REQ.
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.util.Const;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class LoginMsg extends BaseMsg {
	String useName;
	String psw;
	/**
	 * The initial 1 is always replaced, because the only constructor assigns its connectType
	 * argument.
	 */
	int ConnectType=1;

	public LoginMsg(String usename, String psw,int connectType, int sqsId) {
		super(Const.MSG_LOGIN_REQ ,sqsId);
		this.useName = usename;
		this.psw = psw;
		this.ConnectType=connectType;
	}

	@Override
	void setBodyXML(XmlSerializer serializer) {
		try {
			serializer.startTag(null, "IE_Device_User");
			serializer.attribute(null, "Password", this.psw);
			serializer.attribute(null, "User_Name", this.useName);
			// The connection type is written as decimal text, so 1 becomes "1".
			serializer.attribute(null, "Connect_Type", String.valueOf(this.ConnectType));
			serializer.endTag(null, "IE_Device_User");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
