/*
 * Logout request made of the header with Const.MSG_LOGOUT_REQ and no body elements.
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.util.Const;

import org.xmlpull.v1.XmlSerializer;

public class LogOut extends BaseMsg {
	public LogOut(int sqsId) {
		super(Const.MSG_LOGOUT_REQ, sqsId);
	}

	@Override
	void setBodyXML(XmlSerializer serializer) {
		
	}

}
