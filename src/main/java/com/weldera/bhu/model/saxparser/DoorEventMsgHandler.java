package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MessageTagConst;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a door event the gateway sends on its own (MSG_RING_REQ): IE_Addr carries the event type
 * (Sta, 1..8 as NotifyAlarmHandler.handServiceNoify reads it) and the snapshot file (Addr). A Header
 * of this type makes the error code 0; an IE_Result, when present, overrides it. Another type
 * gives NOT_MY_RSP.
 */
public class DoorEventMsgHandler extends DefaultHandler {
	int errorCode = Const.INVALID_RSP;
	int eventType;
	String addr;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_HEADER)) {
			this.errorCode = Const.MSG_DOOR_EVENT.equalsIgnoreCase(attr.getValue(MessageTagConst.ATTR_MESSAGE_TYPE))
					? 0 : Const.NOT_MY_RSP;
		} else if (this.errorCode == Const.NOT_MY_RSP) {
			// 不是门禁事件，不再解析
		} else if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_IE_RESULT)) {
			this.errorCode = Integer.parseInt(attr.getValue(MessageTagConst.ATTR_MESSAGE_ERROR));
		} else if (qName.equalsIgnoreCase(MessageTagConst.MESSAGE_IE_ADDR)) {
			this.eventType = Integer.parseInt(attr.getValue(MessageTagConst.ATTR_STATUS));
			this.addr = attr.getValue(MessageTagConst.ATTR_ADDR);
		}
	}

	public int getErrorcode() {
		return this.errorCode;
	}

	public int geteventType() {
		return this.eventType;
	}

	public String getAddr() {
		return this.addr;
	}
}
