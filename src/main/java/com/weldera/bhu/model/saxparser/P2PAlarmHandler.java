/*
 * Builds a list of alarm records from element text rather than attributes. startElement remembers
 * the tag name in preTag and opens a new text buffer, characters fills it, and endElement passes
 * the text to handleText. handleText then writes it into the current alarm according to the tag
 * name. When an alarm element closes, its picture and record actions are attached and the alarm is
 * appended to the list, which startDocument creates empty.
 */
package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.model.AlarmAction;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.util.TimeUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class P2PAlarmHandler extends DefaultHandler {

	ArrayList<AlarmInfoType> alarnList;
	AlarmInfoType alarm;
	ArrayList<AlarmAction> actionList;
	String preTag;
	private StringBuilder text;
	private int result;

	/**
	 * SAX解析开始文档回调函数
	 */
	public void startDocument() throws SAXException {
		alarnList = new ArrayList<AlarmInfoType>();
		actionList = new ArrayList<AlarmAction>();
		super.startDocument();
	}

	/**
	 * SAX解析开始元素回调函数
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		if (qName.equalsIgnoreCase("alarm")) {
			alarm = new AlarmInfoType();
			// A fresh action list per alarm keeps one alarm's actions from leaking into the next.
			actionList = new ArrayList<AlarmAction>();
		}
		// Every start resets the buffer, and every end nulls text and preTag, so only leaf
		// elements' text reaches handleText; text inside a parent after a child closes is dropped.
		preTag = qName;
		text = new StringBuilder();
	}

	/**
	 * SAX解析characters回调函数
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	private void handleText(String content) throws SAXException {

		if ("result".equalsIgnoreCase(preTag)) {
			try {
				this.result = Integer.valueOf(content);
			} catch (IllegalArgumentException e) {
				// Any result text that is not an integer falls back to 2.
				this.result = 2;
			}
		}

		if ("tid".equalsIgnoreCase(preTag)) {
			// These setters write into the alarm made when the enclosing alarm element opened, so
			// these tags must appear inside one.
			alarm.setTid(content);
		}
		// Unlike the other tags, id is matched case-sensitively.
		if ("id".equals(preTag)) {
			alarm.setSqlId(Integer.valueOf(content));
		}
		if ("alarm_sn".equalsIgnoreCase(preTag)) {
			alarm.setAlarmid(Integer.valueOf(content));
		}

		if ("start_time".equalsIgnoreCase(preTag)) {
			// "0" is stored as the literal string; any other value is read as a long and formatted
			// by TimeUtil.toStringTime.
			if(content!=null&&!content.equalsIgnoreCase("0")){
				long time = Long.parseLong(content);
				content = TimeUtil.toStringTime(time);
			}
			alarm.setAlarmStartTime(content);
		}
		if ("end_time".equalsIgnoreCase(preTag)) {
			if(content!=null&&!content.equalsIgnoreCase("0")){
				long time=Long.parseLong(content);
				content = TimeUtil.toStringTime(time);
			}
			alarm.setAlarmEndTime(content);
		}
		if ("name".equalsIgnoreCase(preTag)) {
			alarm.setAlarmTypeName(content);
		}
		if("picture".equalsIgnoreCase(preTag)){
			AlarmAction actionPic=new AlarmAction();
			actionPic.setChannelNo(Integer.valueOf(
					content));
			// Picture actions carry channel type "1", while record actions below carry "3"; in
			// both, the element text is the channel number.
			actionPic.setChannelType(String.valueOf(1));
			actionList.add(actionPic);
		}
		if("record".equalsIgnoreCase(preTag)){
			AlarmAction actionRcd=new AlarmAction();
			actionRcd.setChannelNo(Integer.valueOf(
					content));
			actionRcd.setChannelType(String.valueOf(3));
			actionList.add(actionRcd);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (preTag != null && text != null && text.length() > 0) {
			handleText(text.toString());
		}
		text = null;
		if ("alarm".equalsIgnoreCase(qName)) {
			// An alarm with no picture or record entries is added without an action list being
			// set.
			if (actionList != null && actionList.size() > 0) {
				alarm.setAlarmActions(actionList);
			}
			alarnList.add(alarm);
		}
		preTag = null;
	}


	public void endDocument() throws SAXException {

		super.endDocument();
	}

	public ArrayList<AlarmInfoType> getAlarmList() {
		return this.alarnList;
	}
}
