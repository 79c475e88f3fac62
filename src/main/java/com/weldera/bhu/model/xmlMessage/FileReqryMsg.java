/*
 * Requests a file search. The constructor fixes the type Const.MSG_START_FILE_QUERY_REQ and stores
 * the channel, media and time range. setBodyXML writes these as IE_Channel, Start_Time and
 * End_Time.
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.util.Const;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class FileReqryMsg extends BaseMsg {
	String puid = "";
	int channelType;
	String startTime;
	String endTime;
	int mediaLines;
	public FileReqryMsg(String puid, int sqcId, int fileType, int mediaLine, String startTime, String endTime) {
		super(Const.MSG_START_FILE_QUERY_REQ, sqcId);
		this.puid = puid;
		// The fileType argument is what the body sends as Channal_Type.
		this.channelType = fileType;
		this.startTime = startTime;
		this.endTime = endTime;
		mediaLines = mediaLine;
	}

	@Override
	void setBodyXML(XmlSerializer serializer) {
		try {
			serializer.startTag(null, "IE_Channel");
			serializer.attribute(null,"PUID",puid);
			serializer.attribute(null,"Channal_Type",String.valueOf(channelType));
			// Media carries the mediaLine constructor argument as a decimal string.
			serializer.attribute(null,"Media", String.valueOf(mediaLines));
			serializer.endTag(null, "IE_Channel");
			serializer.startTag(null, "Start_Time");
			serializer.attribute(null,"Time",startTime);
			serializer.endTag(null, "Start_Time");
			serializer.startTag(null, "End_Time");
			serializer.attribute(null,"Time",endTime);
			serializer.endTag(null, "End_Time");
		} catch (IOException e) {
		}
	}
}
