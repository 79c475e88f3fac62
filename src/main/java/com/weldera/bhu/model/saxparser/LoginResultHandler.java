package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MessageTagConst;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the login reply (MSG_LOGIN_RESP): error holds the IE_Result Error_Code and sessionId the
 * Session_ID the gateway gives in the Header. A Header of another type sets error to NOT_MY_RSP and
 * later elements are ignored.
 */
public class LoginResultHandler extends BaseHandler {
	public String sessionId;

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (error == Const.NOT_MY_RSP || !parse(qName)) {
			return;
		}
		if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_HEADER)) {
			if (!Const.MSG_LOGIN_RESP.equalsIgnoreCase(attributes.getValue(MessageTagConst.ATTR_MESSAGE_TYPE))) {
				error = Const.NOT_MY_RSP;
				return;
			}
			sessionId = attributes.getValue(MessageTagConst.ATTR_MESSAGE_SESSION_ID);
		} else {
			error = Integer.parseInt(attributes.getValue(MessageTagConst.ATTR_MESSAGE_ERROR));
		}
	}

	/**
	 * True for the elements this reply is read from: Header and IE_Result.
	 */
	@Override
	public boolean parse(String tag) {
		return MessageTagConst.MESSAGE_HEADER.equalsIgnoreCase(tag)
				|| MessageTagConst.MESSAGE_IE_RESULT.equalsIgnoreCase(tag);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}
}
