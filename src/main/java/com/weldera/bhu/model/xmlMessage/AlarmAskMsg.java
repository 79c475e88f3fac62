/*
 * Builds the daily-record query request. The constructor fixes the message type to
 * Const.MSG_DAILY_QUERY_REQ and stamps the end time with the current time. Setters fill in the
 * start time and page, and setBodyXML writes them under the header that BaseMsg.getString emits.
 * Call the setters before getString, because the body is read from the fields when it is
 * serialized.
 */
package com.weldera.bhu.model.xmlMessage;

import com.weldera.bhu.model.saxparser.ParseException;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class AlarmAskMsg extends BaseMsg {
	/**
	 * Public static strings that can be passed as the alarmType argument; they are not final, so
	 * any code can reassign them.
	 */
	public static String Alarm_Daily="Alarm_Daily";
	public static String Door_Daily="Door_Daily";
	private String TAG_IE_DAILY = "IE_Daily";
	private String TAG_DAILY_FILE = "Daily_File";
	private String TAG_StartTime = "Start_Time";
	private String TAG_EndTime = "End_Time";
	private String TAG_TIME = "Time";
	String alarmAskType;
	String startTime;
	String endTime;
	/**
	 * Page number sent as Cur_Page; it stays 0 unless setCurPage is called.
	 */
	private int curPage;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setCurPage(int page) {
		this.curPage = page;
	}

	public int getCurPage() {
		return curPage;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAlarmAskType() {
		return alarmAskType;
	}

	public void setAlarmAskType(String alarmAskType) {
		this.alarmAskType = alarmAskType;
	}

	public AlarmAskMsg(String alarmType,int sqcId) {
		super(Const.MSG_DAILY_QUERY_REQ,sqcId);
		this.alarmAskType = alarmType;
		// The query's end defaults to now, formatted by Tools.getFormatedTime; setEndTime can
		// replace it.
		this.endTime=Tools.getFormatedTime(System.currentTimeMillis());
	}
	
	@Override
	public byte[] getBytes() {
		return null;
	}

	@Override
	void setBodyXML(XmlSerializer serializer) {
		try {
			// The body goes in this order: daily-file selector, start time, end time, page. For
			// example, setCurPage(2) makes the last element Page with Cur_Page "2".
			serializer.startTag(null, TAG_IE_DAILY);
			serializer.attribute(null, TAG_DAILY_FILE, alarmAskType);
			serializer.endTag(null, TAG_IE_DAILY);
			
			serializer.startTag(null,TAG_StartTime);
			serializer.attribute(null, TAG_TIME, startTime);
			serializer.endTag(null, TAG_StartTime);
			
			serializer.startTag(null,TAG_EndTime);
			serializer.attribute(null, TAG_TIME, endTime);
			serializer.endTag(null, TAG_EndTime);
			
			serializer.startTag(null, "Page");
			serializer.attribute(null, "Cur_Page", String.valueOf(curPage));
			serializer.endTag(null, "Page");
			
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void parse(byte[] b) throws ParseException {
		
	}

}
