package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MessageTagConst;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the keepalive reply (MSG_KEEPALIVE_RESP): the IE_Result error code, the current alarm mode
 * name (Mode Value) and the lock status word (Lock Value, bit 0 the door, bit 1 the sky-door lock).
 * The mode stays null and the lock 0 when their elements are absent.
 */
public class HeartBeatHandler extends DefaultHandler {
	public int errorcode = Const.INVALID_RSP;
	int lock;
	String mode;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_HEADER)
				&& !Const.MSG_KEEPALIVE_RESP.equalsIgnoreCase(attr.getValue(MessageTagConst.ATTR_MESSAGE_TYPE))) {
			this.errorcode = Const.NOT_MY_RSP;
		} else if (this.errorcode == Const.NOT_MY_RSP) {
			// 不是心跳的响应，不再解析
		} else if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_IE_RESULT)) {
			this.errorcode = Integer.parseInt(attr.getValue(MessageTagConst.ATTR_MESSAGE_ERROR));
		} else if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_MODE)) {
			this.mode = attr.getValue(MessageTagConst.ATTR_MESSAGE_VALUE);
		} else if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_LOCK)) {
			this.lock = Integer.parseInt(attr.getValue(MessageTagConst.ATTR_MESSAGE_VALUE));
		}
	}

	public int getErrorcode() {
		return this.errorcode;
	}

	public int getLock() {
		return this.lock;
	}

	public String getMode() {
		return this.mode;
	}
}
