/*
 * Holds one wireless alarm entry from the device config text. The *_tag constants are key names
 * inside a section named wilreless_section_tag plus a 1-based number, and the public fields carry
 * the parsed values, with the four action switches grouped in ALARM_ACTION.
 */
package com.weldera.bhu.model.deviceMessage;

import com.weldera.bhu.model.BHUType;

import java.io.Serializable;

public class ConfigAlarm implements BHUType,Serializable{


	private static final long serialVersionUID = 2552131888564088736L;

	public static final String wilreless_section_tag = "wireless_alarm";
	public static final String alarm_enabled_tag = "alarm_enabled";
	public static final String alarm_type_tag = "alarm_type";
	public static final String photo_capture_tag = "photo_capture";
	public static final String alarm_delay_tag = "alarm_delay";
	public static final String alarm_output_tag = "alarm_output";
	public static final String alarm_name_tag = "alarm_name";
	public static final String audio_play_tag = "audio_play";
	public static final String video_record_tag = "video_record";
	public static final String device_type_tag = "device_type";
	public static final String detect_type_tag = "detect_type";
	
	/**
	 * ALARM_ACTION is a non-static inner class, so creating one needs an enclosing ConfigAlarm,
	 * and Java serialization of it also writes that enclosing object.
	 */
	public class ALARM_ACTION implements Serializable{

		private static final long serialVersionUID = -2030634132434307509L;
		
		public int    video_record;	//录像
		public int	  photo_capture;	//拍一张照片
		public int	 alarm_output;
		public int	 audio_play;		//语音播放
		
		public ALARM_ACTION(){
			
		}
	}
	public String  section;//节
	/**
	 * Number taken from the end of the section name, e.g. 3 for wireless_alarm3; the parser
	 * derives alarm_id from it and the saver rebuilds the section name from it.
	 */
	public int		  alarm_sqc_num;
	public int    alarm_id;//报警队列ID值
	public int	  alarm_enabled;//是否生效
	public int    alarm_type;//报警类型
	public String alarm_name;//报警名称
	public int device_type;//设备类型
	public int detect_type;//检测类型
	public int alarm_delay;
	
	public ALARM_ACTION alarm_action;//报警动作


}
