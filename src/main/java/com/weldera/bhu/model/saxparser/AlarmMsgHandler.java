/*
 * SAX handler that turns an automatic-alarm push message into AlarmInfoType objects. A Header
 * whose Message_Type differs from MSG_AUTO_ALARM sets NOT_MY_RSP, after which every start tag is
 * ignored. Otherwise IE_Alarm opens a new item, IE_Alarm_Info and IE_Alarm_Action fill it from
 * attributes, and closing IE_Alarm stamps the current terminal id and appends the item to
 * alarmList. After parsing, callers read getErrorCode, getAlarmList or getAlarm. The list is
 * created only in the constructor, so reusing one instance for another document appends to the
 * same list.
 */
package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmAction;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlarmMsgHandler extends DefaultHandler {
	
	/**
	 * Holds 0, the int default, until a foreign header sets NOT_MY_RSP or IE_Result supplies
	 * Error_Code.
	 */
	int errorCode;
	AlarmInfoType alarmItem;
	AlarmAction actionitem;
	ArrayList<AlarmAction>  alarmActionList;
	ArrayList<AlarmInfoType> alarmList;
	
	/**
	 * Attribute names read from IE_Alarm_Info and IE_Alarm_Action.
	 */
	String pid ="PUID";
	String AlarmName="Alarm_Name";
	String AlarmInfoNo="Alarm_Info_No";
	String AlarmChannelNo="Alarm_Channel_No";
	String AlarmType="Alarm_Type";
	String AlarmStartTime="Alarm_Start_Time";
	String AlarmEndTime="Alarm_End_Time";
	String ChannelTypeRecord="Record";
	String ChannelTypePicture="Picture";
	String Alarm_ID = "Alarm_ID";

   
   public AlarmMsgHandler()
   {
	   this.alarmList = new ArrayList<AlarmInfoType>();
   }
   
   @Override
	public void startDocument() throws SAXException {
		super.startDocument();
   }
   
   @Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if(localName.equalsIgnoreCase("Header") && !attributes.getValue("Message_Type").equalsIgnoreCase(Const.MSG_AUTO_ALARM))
		{
			errorCode = Const.NOT_MY_RSP;
			return;
		}
		else if(errorCode == Const.NOT_MY_RSP)
		{
			return;
		}
		// Error_Code must be an integer string, or parseInt throws out of the callback.
		if(localName.equalsIgnoreCase("IE_Result"))
		{
			this.errorCode = Integer.parseInt(attributes.getValue("Error_Code"));
		}
		if(localName.equalsIgnoreCase("IE_Alarm"))
		{
			alarmItem = new AlarmInfoType();
		}
		if(localName.equalsIgnoreCase("IE_Alarm_Info"))
		{
			// PUID is optional. The other info attributes are read unconditionally, and the
			// numeric ones go through Integer.valueOf.
			if(attributes.getValue(pid) != null)
				alarmItem.setPid(attributes.getValue(pid));
		    alarmItem.setAlarmid(Integer.valueOf(attributes.getValue(AlarmInfoNo)));
		    alarmItem.setAlarmTypeName(attributes.getValue(AlarmName));
		    alarmItem.setAlarmChannelNo(Integer.valueOf(attributes.getValue(AlarmChannelNo)));
		    alarmItem.setAlarmType(Integer.valueOf(attributes.getValue(AlarmType)));
		    alarmItem.setAlarmStartTime(attributes.getValue(AlarmStartTime));
		    alarmItem.setAlarmEndTime(attributes.getValue(AlarmEndTime));
		}
		if(localName.equalsIgnoreCase("IE_Alarm_Action"))
		{
			// Each IE_Alarm_Action gets a fresh list. Record maps to channel type "3" and Picture
			// to "1"; with Record="2" and Picture="" the list holds one action of type "3" on
			// channel 2.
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
			// Attaches the action list to the alarm that is currently open.
			alarmItem.setAlarmActions(this.alarmActionList);
		}
		if(localName.equalsIgnoreCase("IE_Alarm") && alarmList!=null)
		{
			// tid stays 0 when the terminal lookup for the current location and login type throws
			// NumberFormatException or NullPointerException.
			int tid = 0;
			try {
				tid = Integer
						.parseInt(BHUApplication
								.getInstance()
								.getAterminal(
										BHUApplication.getInstance()
												.getLocationId(),
										BHUApplication.getInstance()
												.getCurLoginType()).getId());
			} catch (NumberFormatException e) {
				
			} catch (NullPointerException e) {
				
			}
			alarmItem.setTid(String.valueOf(tid));
			// Items are appended in document order.
			this.alarmList.add(alarmItem);
		}
	}
	
	 @Override
	  public void endDocument() throws SAXException{
	  
	  }
	
	 public AlarmInfoType getAlarm()
	 {
		// Returns the last alarm started, which can still be incomplete if read during parsing.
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

}
