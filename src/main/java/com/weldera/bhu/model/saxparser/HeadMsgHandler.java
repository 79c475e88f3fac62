package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.util.MessageTagConst;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the Header of any received message, so the receiver can route it by type and match it to
 * its request by sequence number. A non-numeric Sequence_Number or Session_ID reads as 0; without a
 * Header the type is empty.
 */
public class HeadMsgHandler extends DefaultHandler {
	String type = "";
	int squeenceId;
	int sessionId;
	String sourceId;
	String destinationId;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_HEADER)) {
			String msgType = attr.getValue(MessageTagConst.ATTR_MESSAGE_TYPE);
			this.type = msgType == null ? "" : msgType;
			this.squeenceId = toInt(attr.getValue(MessageTagConst.ATTR_MESSAGE_SEQ_NUM));
			this.sessionId = toInt(attr.getValue(MessageTagConst.ATTR_MESSAGE_SESSION_ID));
			this.sourceId = attr.getValue(MessageTagConst.ATTR_MESSAGE_SOURCE_ID);
			this.destinationId = attr.getValue(MessageTagConst.ATTR_MESSAGE_DES_ID);
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public String getType() {
		return this.type;
	}

	public int getSqueenceId() {
		return this.squeenceId;
	}

	public int getSessionId() {
		return this.sessionId;
	}

	public String getSourceId() {
		return this.sourceId;
	}

	public String getDestinationId() {
		return this.destinationId;
	}
}
