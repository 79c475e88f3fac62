/*
 * Parses the device's reply to a parameter-get request and turns it into lists of cameras, alarm
 * devices, switchable devices and device-catalog entries. Only startElement does any work, and it
 * reads attributes only, never element text. A Header whose Message_Type is not
 * Const.MSG_PU_GET_RESP marks the reply as foreign, and every later element is then ignored.
 * Otherwise IE_Result supplies the error code. Each container element creates a fresh list, and
 * its child elements add one entry each. Callers run the parse first and then read the error code
 * and lists through the getters.
 */
package com.weldera.bhu.model.saxparser;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmType;
import com.weldera.bhu.model.CamType;
import com.weldera.bhu.model.DeviceCatalog;
import com.weldera.bhu.model.SwicherType;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetParamMsgHandler extends DefaultHandler {
	/**
	 * Starts as INVALID_RSP and keeps that value when no IE_Result is seen; it becomes NOT_MY_RSP
	 * on a foreign Header, or the parsed Error_Code otherwise.
	 */
	int errorCode = Const.INVALID_RSP;
	/**
	 * Each list stays null until its container element opens, so an absent section reads as null
	 * while an empty section reads as an empty list.
	 */
	ArrayList<CamType> camList;
	ArrayList<AlarmType> alarmDeviceList;
	ArrayList<SwicherType> airConditionList;
	ArrayList<SwicherType> curtainList;
	ArrayList<SwicherType> warmerList;
	ArrayList<SwicherType> plugList;
	ArrayList<SwicherType> lightList;
	ArrayList<DeviceCatalog> deviceCatalogList;
	String value;
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		//首先验证message_type是否正确
		if (localName.equalsIgnoreCase("Header")&&
				!attr.getValue("Message_Type").equalsIgnoreCase(Const.MSG_PU_GET_RESP)) {
			// Message_Type is compared ignoring case; once errorCode is NOT_MY_RSP the middle
			// branch swallows every later element, including IE_Result.
			this.errorCode = Const.NOT_MY_RSP;
		} else if(this.errorCode==Const.NOT_MY_RSP) {
			//如果不是本消息的响应，则不再解析
		}else{
			// 验证结果
			if (localName.equalsIgnoreCase("IE_Result")) {
				// Error_Code must be an integer string; otherwise Integer.valueOf throws
				// NumberFormatException out of the parse.
				this.errorCode = Integer.valueOf(attr.getValue("Error_Code"));
			}
			if (localName.equalsIgnoreCase("IE_Cam_List")) {
				camList = new ArrayList<CamType>();
			}
			if (localName.equalsIgnoreCase("IE_Cam")) {
				// An empty Cam_No leaves the channel at 0, so the stream path ends in /0.
				int chanelNo = 0;
				if (!attr.getValue("Cam_No").equalsIgnoreCase("")) {
					chanelNo = Integer.parseInt(attr.getValue("Cam_No"));
				}
				String name = attr.getValue("Cam_Name");
				CamType cam = new CamType(name, chanelNo);
				if(BHUApplication.getInstance().isUseLanType()){
					cam.setUrl("rtsp://"+BHUApplication.getInstance().getHostLanSocket() + ":554/" + chanelNo);
				}else{
					cam.setUrl("rtsp://"+BHUApplication.getInstance().getHostSocket() + ":554/" + chanelNo);
				}
				// Adds to the list made by IE_Cam_List, so each IE_Cam must sit inside that
				// container.
				camList.add(cam);
			}
			if (localName.equalsIgnoreCase("IE_Alarm_Device_List")) {
				alarmDeviceList =new ArrayList<AlarmType>();
			}
			if (localName.equalsIgnoreCase("Alarm_Device")) {
				AlarmType alarmType=new AlarmType();
				if (!attr.getValue("Alarm_Name").equalsIgnoreCase("")) {
					alarmType.setTypeName(attr.getValue("Alarm_Name"));
				}
				alarmDeviceList.add(alarmType);
			}
			// Lamps, air conditioners, plugs, curtains and warmers share one pattern: a *_Status
			// container makes the list, and each child becomes a SwicherType whose Name and Num
			// are copied only when non-empty.
			if (localName.equalsIgnoreCase("IE_Lamp_Status")) {
				lightList =new ArrayList<SwicherType>();
			}
			if (localName.equalsIgnoreCase("IE_Lamp")) {
				SwicherType lightType=new SwicherType();
				if (!attr.getValue("Name").equalsIgnoreCase("")) {
					lightType.setName((attr.getValue("Name")));
				}
				if (!attr.getValue("Num").equalsIgnoreCase("")) {
					// Num is parsed with Integer.valueOf, so non-numeric text throws
					// NumberFormatException.
					lightType.setNum(Integer.valueOf(attr.getValue("Num")));
				}
				lightList.add(lightType);
			}
			if (localName.equalsIgnoreCase("IE_Aircondition_Status")) {
				airConditionList =new ArrayList<SwicherType>();
			}
			if (localName.equalsIgnoreCase("IE_Aircondition")) {
				SwicherType airConditionType=new SwicherType();
				if (!attr.getValue("Name").equalsIgnoreCase("")) {
					airConditionType.setName(attr.getValue("Name"));
				}
				if (!attr.getValue("Num").equalsIgnoreCase("")) {
					airConditionType.setNum(Integer.valueOf(attr.getValue("Num")));
				}
				airConditionList.add(airConditionType);
			}
			if (localName.equalsIgnoreCase("IE_Plug_Status")) {
				plugList =new ArrayList<SwicherType>();
			}
			if (localName.equalsIgnoreCase("IE_Plug")) {
				SwicherType plugType=new SwicherType();
				if (!attr.getValue("Name").equalsIgnoreCase("")) {
					plugType.setName(attr.getValue("Name"));
				}
				if (!attr.getValue("Num").equalsIgnoreCase("")) {
					plugType.setNum(Integer.valueOf(attr.getValue("Num")));
				}
				plugList.add(plugType);
			}
			if (localName.equalsIgnoreCase("IE_Curtain_Status")) {
				curtainList =new ArrayList<SwicherType>();
			}
			if (localName.equalsIgnoreCase("IE_Curtain")) {
				SwicherType curtainType=new SwicherType();
				if (!attr.getValue("Name").equalsIgnoreCase("")) {
					curtainType.setName(attr.getValue("Name"));
				}
				if (!attr.getValue("Num").equalsIgnoreCase("")) {
					curtainType.setNum(Integer.valueOf(attr.getValue("Num")));
				}
				curtainList.add(curtainType);
			}
			if (localName.equalsIgnoreCase("IE_Warmer_Status")) {
				warmerList =new ArrayList<SwicherType>();
			}
			if (localName.equalsIgnoreCase("IE_Warmer")) {
				SwicherType warmerType=new SwicherType();
				if (!attr.getValue("Name").equalsIgnoreCase("")) {
					warmerType.setName(attr.getValue("Name"));
				}
				if (!attr.getValue("Num").equalsIgnoreCase("")) {
					warmerType.setNum(Integer.valueOf(attr.getValue("Num")));
				}
				warmerList.add(warmerType);
			}
			if (localName.equalsIgnoreCase("IE_Device_Catalog")) {
				deviceCatalogList=new ArrayList<DeviceCatalog>();
			}
			if (localName.equalsIgnoreCase("Device_Type")) {
				DeviceCatalog diviceCatalog=new DeviceCatalog();
				// An empty Value leaves the catalog entry's type at its default; anything else
				// must parse as an int.
				if (!attr.getValue("Value").equalsIgnoreCase("")) {
					diviceCatalog.setType(Integer.parseInt(attr.getValue("Value")));
				}
				deviceCatalogList.add(diviceCatalog);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	/**
	 * SAX解析结束元素回调函数
	 */
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);
	}

	/**
	 * SAX解析结束文档回调函数
	 */
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Check this against Const.NOT_MY_RSP and Const.INVALID_RSP before relying on any list.
	 */
	public int getErrorcode() {
		return this.errorCode;
	}

	public String getValue() {
		return this.value;
	}

	public ArrayList<DeviceCatalog> getDeviceCatalog() {
		return this.deviceCatalogList;
	}
	
	public ArrayList<CamType> getCamList(){
		return this.camList;
	}
	
	public ArrayList<AlarmType> getAlarmDeviceList(){
		return this.alarmDeviceList;
	}
	
	public ArrayList<SwicherType> getLightList(){
		return this.lightList;
	}
	
	public ArrayList<SwicherType> getAirconditionList(){
		return this.airConditionList;
	}
	
	public ArrayList<SwicherType> getCurtainList(){
		return this.curtainList;
	}
	
	public ArrayList<SwicherType> getWarmerList(){
		return this.warmerList;
	}
	
	public ArrayList<SwicherType> getPlugList(){
		return this.plugList;
	}
}
