/*
 * Acknowledges a received alarm by sending an IE_Result element with an empty Value and Error_Code
 * "0" inside the standard header.
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.util.Const;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class AlarmResp extends BaseMsg {
	public AlarmResp(int sqsId) {
		this(Const.MSG_ALARM_RESP, sqsId);
	}

	/**
	 * Lets a caller send the same success body under another message type.
	 */
	public AlarmResp(String msgType, int sqsId) {
		super(msgType, sqsId);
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
