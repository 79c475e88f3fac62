/*
 * SAX handler for daily-query responses that list alarms page by page. A Header of another message
 * type sets NOT_MY_RSP and stops all further handling. IE_Alarm_List creates the result list,
 * IE_Alarm opens an item, IE_Alarm_Info and IE_Alarm_Action fill it, and closing IE_Alarm appends
 * it. Page supplies the paging counters. Unlike the push-alarm handler, no terminal id is stamped
 * on items.
 */
package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.model.AlarmAction;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DailyAlarmMsgHandler extends DefaultHandler {
	
	/**
	 * Starts as INVALID_RSP; it becomes NOT_MY_RSP or the IE_Result Error_Code value.
	 */
	int errorCode;
	AlarmInfoType alarmItem;
	AlarmAction actionitem;
	ArrayList<AlarmAction>  alarmActionList;
	ArrayList<AlarmInfoType> alarmList;
	/**
	 * Set from the Page element's Tol_Page and Cur_Page, and left at 0 when the response has no
	 * Page.
	 */
	int totalpage;
	int curpage;
	
	String pid ="PUID";
	String AlarmName="Alarm_Name";
	String AlarmInfoNo="Alarm_Info_No";
	String AlarmChannelNo="Alarm_Channel_No";
	String AlarmType="Alarm_Type";
	String AlarmStartTime="Alarm_Start_Time";
	String AlarmEndTime="Alarm_End_Time";
	String ChannelTypeRecord="Record";
	String ChannelTypePicture="Picture";

   
   public DailyAlarmMsgHandler()
   {
	   this.errorCode = Const.INVALID_RSP;
   }
   
   @Override
	public void startDocument() throws SAXException {
		super.startDocument();
   }
   
   @Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		 // Once NOT_MY_RSP is set, every later start tag returns here, so the list, items and
		 // pages stay unset.
		 if(localName.equalsIgnoreCase("Header") && !attributes.getValue("Message_Type").equalsIgnoreCase(Const.MSG_DAILY_QERY_RESP))
		 {
				errorCode = Const.NOT_MY_RSP;
				return;
		}
		else if(errorCode == Const.NOT_MY_RSP)
			{
				return;
			}
		
		if(localName.equalsIgnoreCase("IE_Result"))
		{
			 this.errorCode = Integer.parseInt(attributes.getValue("Error_Code"));
		}
		// The list stays null until this element appears. endElement then skips appending, so
		// getAlarmList returns null for a response without IE_Alarm_List.
		if(localName.equalsIgnoreCase("IE_Alarm_List"))
		{
			this.alarmList = new ArrayList<AlarmInfoType>(); 
		}
		if(localName.equalsIgnoreCase("IE_Alarm"))
		{
			this.alarmItem = new AlarmInfoType();
		}
		if(localName.equalsIgnoreCase("IE_Alarm_Info"))
		{
			// PUID is optional. The other attributes are required, and the numeric ones go through
			// Integer.valueOf.
			if(attributes.getValue(pid) != null)
				this.alarmItem.setPid(attributes.getValue(pid));
			this.alarmItem.setAlarmid(Integer.valueOf(attributes.getValue(AlarmInfoNo)));
			this.alarmItem.setAlarmTypeName(attributes.getValue(AlarmName));
			this.alarmItem.setAlarmChannelNo(Integer.valueOf(attributes.getValue(AlarmChannelNo)));
			this.alarmItem.setAlarmType(Integer.valueOf(attributes.getValue(AlarmType)));
			this.alarmItem.setAlarmStartTime(attributes.getValue(AlarmStartTime));
			this.alarmItem.setAlarmEndTime(attributes.getValue(AlarmEndTime));
		}
		if(localName.equalsIgnoreCase("IE_Alarm_Action"))
		{
			// A fresh list is built for each action element. A non-empty Record adds type "3" and
			// a non-empty Picture adds type "1"; each value is parsed as the channel number.
			this.alarmActionList = new ArrayList<AlarmAction>();
			if(!attributes.getValue(ChannelTypeRecord).equalsIgnoreCase(""))
			{
			    actionitem = new AlarmAction();
			    actionitem.setChannelType("3");
			    actionitem.setChannelNo(Integer.parseInt(attributes.getValue(ChannelTypeRecord)));
			    alarmActionList.add(actionitem);
			}
			if(!attributes.getValue(ChannelTypePicture).equalsIgnoreCase(""))
			{
				actionitem = new AlarmAction();
			    actionitem.setChannelType("1");
			    actionitem.setChannelNo(Integer.parseInt(attributes.getValue(ChannelTypePicture)));
			    alarmActionList.add(actionitem);
			}
		}
		if (localName.equalsIgnoreCase("Page"))

		{
			// Both page attributes must be integer strings, or parseInt throws out of the
			// callback.
			this.totalpage = Integer.parseInt(attributes.getValue("Tol_Page"));
			this.curpage = Integer.parseInt(attributes.getValue("Cur_Page"));

		}
		
	}
	   
   
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if(localName.equalsIgnoreCase("IE_Alarm_Action"))
		{
			// Binds the action list to the alarm that is currently open.
			this.alarmItem.setAlarmActions(this.alarmActionList);
		}
		if(localName.equalsIgnoreCase("IE_Alarm") && this.alarmList!=null)
		{
			// Items are kept in document order.
			this.alarmList.add(alarmItem);
		}
	}
	
	 @Override
	  public void endDocument() throws SAXException{
	  
	  }
	
	 public AlarmInfoType getAlarm()
	 {
		// Returns the last alarm started, which is the final item once parsing is done.
		return this.alarmItem; 
	 }
	 
	 public ArrayList<AlarmInfoType> getAlarmList()
	 {
		 return this.alarmList;
	 }
	 
	 public int getErrorCode()
	 {
		 return this.errorCode;
	 }
	 
	 public int getCurPage()
	 {
		 return this.curpage;
	 }
	 
     public int getTotPage()
	 {
		 return this.totalpage;
	 }

}
