/*
 * Keep-alive request: only the header with type Const.MSG_KEEPALIVE_REQ, and an empty body.
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.util.Const;

import org.xmlpull.v1.XmlSerializer;

public class HeartMsg extends BaseMsg {

	public HeartMsg(int sqcId) {
		super(Const.MSG_KEEPALIVE_REQ, sqcId);
	}

	@Override
	void setBodyXML(XmlSerializer serializer) {
	}

}
