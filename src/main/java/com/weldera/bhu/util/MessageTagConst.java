/*
 * Collects the element and attribute names used to build or read the XML messages as string
 * constants, grouped by message part: header fields, result and paging attributes, and list and
 * item tags for cameras, doors, alarms, lamps, plugs, warmers, air conditioners and curtains. It
 * has no state and no methods.
 */
package com.weldera.bhu.util;

/**
 * Xml消息中的一些标签定义.
 *
 */
public class MessageTagConst {
	/**
	 * Short capitalised attribute names used on items and replies, including the two paging
	 * attributes at the end of this group.
	 */
	public static final String ATTR_ADDR = "Addr";
	public static final String ATTR_STATUS = "Sta";
	public static final String ATTR_CMDVALUE = "Command";
	public static final String ATTR_DEVICE_TYPE = "Device_Type";
	public static final String ATTR_DEVICE_NAME = "Device_Name";
	public static final String ATTR_END = "End";
	public static final String ATTR_INFO = "Info";
	public static final String ATTR_CUR_PAGE = "Cur_Page";
	public static final String ATTR_TOL_PAGE = "Tol_Page";
	
	/**
	 * These four hold lower-case text, unlike the capitalised tags elsewhere in this class, and
	 * form their own group under the P2P prefix.
	 */
	public static final String P2P_ATTR_ID = "mid";
	public static final String P2P_ATTR_TERMINAL = "terminal";
	public static final String P2P_ALARM = "alarm";
	public static final String P2P_ATTR_RESULT = "result";
	
	public final static String MESSAGE = "Message";
	public final static String MESSAGE_HEADER = "Header";

	/**
	 * The result element and the attribute names for message metadata. Each value is the literal
	 * tag text.
	 */
	public final static String MESSAGE_IE_RESULT = "IE_Result";
	public final static String ATTR_MESSAGE_ERROR = "Error_Code";
	public final static String ATTR_MESSAGE_TYPE = "Message_Type";
	public final static String ATTR_MESSAGE_DT = "DT";
	public final static String ATTR_MESSAGE_DN = "DN";
	public final static String ATTR_MESSAGE_DM = "DM";
	public final static String ATTR_MESSAGE_VERSION = "Verison";
	public final static String ATTR_MESSAGE_SOURCE_ID = "Source_ID";
	public final static String ATTR_MESSAGE_DES_ID = "Destination_ID";
	public final static String ATTR_MESSAGE_SEQ_NUM = "Sequence_Number";
	public final static String ATTR_MESSAGE_SESSION_ID = "Session_ID";
	public final static String ATTR_MESSAGE_PUID = "PUID";
	
	public final static String ATTR_MESSAGE_MEDIA = "Media";
	public final static String ATTR_MESSAGE_TIME = "Time";
	
	/**
	 * List and item tags mostly come in pairs: a list constant names the container and the
	 * singular constant beside it names the item tag. IE_Addr_End has no list partner.
	 */
	public final static String MESSAGE_IE_ADDR_LIST = "IE_Addr_List";
	
	public final static String MESSAGE_IE_ADDR 		 		= "IE_Addr";
	
	public final static String MESSAGE_IE_ADDR_END   		 = "IE_Addr_End";
	
	public final static String MESSAGE_IE_ALARM_DEVICE_LIST  = "IE_Alarm_Device_List";
	public final static String MESSAGE_IE_ALARM_DEVICE  	 = "Alarm_Device";
	public final static String ATTR_MESSAGE_Deive_ID		 = "Deive_ID";
	public final static String ATTR_MESSAGE_ALARM_NUM		 = "Alarm_Num";
	public final static String MESSAGE_IE_ALARM_INFO		 = "IE_Alarm_Info";
	/**
	 * Holds the same text as ATTR_DEVICE_NAME, so either constant yields Device_Name.
	 */
	public final static String ATTR_MESSAGE_Device_Name		 = "Device_Name";
	public final static String MESSAGE_IE_DOOR_INFO			 = "IE_Door_Info";
	public final static String MESSAGE_IE_DOOR_ACTION_ITEM	 = "IE_Door_Action";
	public final static String ATTR_MESSAGE_STATUS			 = "Status";
	public final static String MESSAGE_IE_ALARM_ACTION_ITEM	 = "IE_Alarm_Action";
	public final static String MESSAGE_IE_ALARM_ITEM		 = "IE_Alarm";
	public final static String ATTR_MESSAGE_ALARM_NAME		 = "Alarm_Name";
	public final static String ATTR_MESSAGE_VALUE			 = "Value";
	
	public final static String MESSAGE_IE_CHANNEL 		 	= "IE_Channel";
	public final static String ATTR_MESSAGE_CHANNEL_TYPE 	= "Channal_Type";
	public final static String MESSAGE_IE_CAM 			 	= "IE_Cam";
	public final static String MESSAGE_IE_CAM_LIST 		 	= "IE_Cam_List";
	public final static String ATTR_MESSAGE_CAM_NO 		 	= "Cam_No";
	public final static String ATTR_MESSAGE_CAM_NAME 	 	= "Cam_Name";
	
	public final static String MESSAGE_IE_DOOR_LIST = "IE_Door_List";
	public final static String MESSAGE_IE_DOOR = "IE_Door";
	
	/**
	 * For lamps, plugs, warmers, air conditioners and curtains, the list constant holds a _Status
	 * tag rather than a _List tag.
	 */
	public final static String MESSAGE_IE_LIGHT_LIST = "IE_Lamp_Status";
	
	
	public final static String MESSAGE_IE_LIGHT = "IE_Lamp";
	
	public final static String MESSAGE_IE_PLUG_LIST = "IE_Plug_Status";
	public final static String MESSAGE_IE_PLUG = "IE_Plug";
	
	public final static String MESSAGE_IE_WARMER_LIST = "IE_Warmer_Status";
	
	public final static String MESSAGE_IE_AIRCONDITION_LIST = "IE_Aircondition_Status";
	public final static String MESSAGE_IE_AIRCONDITION = "IE_Aircondition";
	public final static String MESSAGE_IE_WARMER = "IE_Warmer";
	public final static String MESSAGE_IE_CURTAIN_LIST = "IE_Curtain_Status";
	public final static String MESSAGE_IE_CURTAIN = "IE_Curtain";
	
	public final static String MESSAGE_IE_DAILY 		  = "IE_Daily";
	public final static String MESSAGE_MODE	 		  = "Mode";
	public final static String MESSAGE_PAGE 		  = "Page";
	public final static String MESSAGE_LOCK 		  = "Lock";
	
	/**
	 * Both catalog constants hold IE_Device_Catalog, so the list and its item cannot be told apart
	 * by tag text alone.
	 */
	public final static String MESSAGE_IE_DEVICE_CATALOG_LIST		 = "IE_Device_Catalog";
	public final static String MESSAGE_IE_DEVICE_CATALOG		 	 = "IE_Device_Catalog";
	/**
	 * Despite the MESSAGE_IE_ prefix, this holds Device_Type, the same text as ATTR_DEVICE_TYPE.
	 * The IE_Device tag is held by MESSAGE_IE_Device.
	 */
	public final static String MESSAGE_IE_DEVICE 	= "Device_Type";
	public final static String MESSAGE_IE_Device					 	 = "IE_Device";
	
	public final static String MESSAGE_IE_ALARM_LIST		 		 	 = "IE_Alarm_List";
	
	public final static String MESSAGE_IE_DEVICE_USER  				= "IE_Device_User";
	
	/**
	 * Generic attributes and elements for counts, names, records and start and end times, plus the
	 * command element.
	 */
	public final static String ATTR_MESSAGE_NUM			 		 		 = "Num";
	public final static String ATTR_MESSAGE_NAME			 		 	 = "Name";
	public final static String MESSAGE_RECORD			 		 		 = "Record";
	public final static String MESSAGE_START_TIME			 		     = "Start_Time";
	public final static String MESSAGE_END_TIME			 		         = "End_Time";
	public final static String MESSAGE_IE_CMD			 		         = "IE_Command";
	
	
	
}
