package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MessageTagConst;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the reply to a command request (MSG_COMMAND_RESP): the Error_Code and Value of IE_Result.
 * The error code stays INVALID_RSP without an IE_Result, and is NOT_MY_RSP when the Header carries
 * another message type; later elements are then ignored.
 */
public class CMDMsgHandler extends DefaultHandler {
	int errorCode = Const.INVALID_RSP;
	String value;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_HEADER)
				&& !Const.MSG_COMMAND_RESP.equalsIgnoreCase(attr.getValue(MessageTagConst.ATTR_MESSAGE_TYPE))) {
			this.errorCode = Const.NOT_MY_RSP;
		} else if (this.errorCode != Const.NOT_MY_RSP
				&& qName.equalsIgnoreCase(MessageTagConst.MESSAGE_IE_RESULT)) {
			this.errorCode = Integer.parseInt(attr.getValue(MessageTagConst.ATTR_MESSAGE_ERROR));
			this.value = attr.getValue(MessageTagConst.ATTR_MESSAGE_VALUE);
		}
	}

	public int getErrorcode() {
		return this.errorCode;
	}

	/**
	 * The raw Value text ("a|b|c" lists are split by the callers), or null without one.
	 */
	public String getValue() {
		return this.value;
	}
}
