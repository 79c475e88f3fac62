/*
 * Acknowledges a door event with message type Const.MSG_DOOR_EVENT_RESP and the same IE_Result
 * body as AlarmResp: an empty Value and Error_Code "0".
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.util.Const;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class DoorRcvRspMsg extends BaseMsg {
	public DoorRcvRspMsg(int sqsId) {
		super(Const.MSG_DOOR_EVENT_RESP, sqsId);
	}

	@Override
	void setBodyXML(XmlSerializer serializer) {
		try {
			serializer.startTag(null, "IE_Result");
			serializer.attribute(null, "Value", "");
			serializer.attribute(null, "Error_Code", "0");
			serializer.endTag(null, "IE_Result");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
