/*
 * SAX handler for daily-query responses that list door-open records. It follows the same flow as
 * the daily alarm handler, building DoorInfoType items instead. A Header of another message type
 * sets NOT_MY_RSP and halts handling. IE_Door_List creates the list, IE_Door opens an item,
 * IE_Door_Info and IE_Door_Action fill it, closing IE_Door appends it, and Page sets the paging
 * counters.
 */
package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.model.AlarmAction;
import com.weldera.bhu.model.DoorInfoType;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DailyDoorMsgHandler extends DefaultHandler {
	
	/**
	 * Starts as INVALID_RSP; it becomes NOT_MY_RSP or the IE_Result Error_Code value.
	 */
	int errorCode;
	DoorInfoType alarmItem;
	AlarmAction actionitem;
	ArrayList<AlarmAction>  alarmActionList;
	ArrayList<DoorInfoType> doorOpenList;
	/**
	 * Filled from Page, and left at 0 when the response carries no Page element.
	 */
	int totalpage;
	int curpage;
	
	String pid ="PUID";
	String AlarmChannelNo="Alarm_Channel_No";
	String ChannelTypeRecord="Record";
	String ChannelTypePicture="Picture";

   
   public DailyDoorMsgHandler()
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
		
		 // After a foreign header, later start tags return early, so nothing else is recorded.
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
		if(localName.equalsIgnoreCase("IE_Door_List"))
		{
			// The list is null until this element appears, and IE_Door items closed before then
			// are not kept.
			this.doorOpenList = new ArrayList<DoorInfoType>(); 
		}
		if(localName.equalsIgnoreCase("IE_Door"))
		{
			this.alarmItem = new DoorInfoType();
		}
		if(localName.equalsIgnoreCase("IE_Door_Info"))
		{
			// Every attribute here is read unconditionally, so PUID may be stored as null. DM must
			// be an integer string, because parseInt throws otherwise.
			this.alarmItem.setPid(attributes.getValue(pid));
			this.alarmItem.setName(attributes.getValue("DN"));
			this.alarmItem.setTime(attributes.getValue("DT"));
			this.alarmItem.setOpenWay(Integer.parseInt(attributes.getValue("DM")));
		}
		if(localName.equalsIgnoreCase("IE_Door_Action"))
		{
			// Uses the same Record to "3" and Picture to "1" mapping as the alarm handlers. An
			// empty attribute adds no action.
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
		
		if(localName.equalsIgnoreCase("IE_Door_Action"))
		{
			// Attaches the action list to the door record that is currently open.
			this.alarmItem.setAlarmActions(this.alarmActionList);
		}
		if(localName.equalsIgnoreCase("IE_Door") && this.doorOpenList!=null)
		{
			// Records are appended in document order.
			this.doorOpenList.add(alarmItem);
		}
	}
	
	 @Override
	  public void endDocument() throws SAXException{
	  
	  }
	
	 public DoorInfoType getAlarm()
	 {
		// Returns the most recently started door record.
		return this.alarmItem; 
	 }
	 
	 public ArrayList<DoorInfoType> getAlarmList()
	 {
		 return this.doorOpenList;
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
