/*
 * Groups the data shapes of the device config. Each inner class mirrors one kind of INI section,
 * with static tag constants naming the section prefix and keys and public fields holding parsed
 * values, and SYSTEM_CONFIG ties them together as arrays sized by Const limits. Every inner class
 * is non-static, so callers write new ConfigType().new X(), which also builds a ConfigType and its
 * IniEditor just to serve as the enclosing instance. ConfigType implements Serializable, but none
 * of its inner classes do.
 */
package com.weldera.bhu.model.deviceMessage;

import com.weldera.bhu.model.BHUType;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigType implements BHUType,Serializable{

	
	private static final long serialVersionUID = -211287527533369299L;
	


	/**基本设置**/
	public class BASIS_CONFIG{
		public int log_level;
		public int save_log;
		public int auto_guard_time;
		public int check_phone_id;
		public int defence_mode;
		public int alarm_mute_time;
		public int alarm_video_time;		
		public String device_id;
	}
	/**
	 * Aggregates a whole device configuration; network_config, basis_config and appliance_controls
	 * are not assigned by the constructor and start null.
	 */
	public class SYSTEM_CONFIG{
		public NETWORK_CONFIG network_config;	
		public VIDEO_CONFIG[] video_configs;
		public BASIS_CONFIG  basis_config;
		public int alarm_delay_time;
		public int alarm_report_interval;
		public int alarm_report_count;	
		public APPLIANCE_CONTROL[] appliance_controls;
		public VIDEO_CHANNEL []video_channels;

		
		/**
		 * Allocates the fixed-size arrays only; every slot starts null, so each element must be
		 * filled before it is read. video_configs and video_channels share the same length,
		 * VIDEO_CHANNEL_COUNT.
		 */
		public SYSTEM_CONFIG(){
			video_configs = new VIDEO_CONFIG[Const.VIDEO_CHANNEL_COUNT];
			monitor_users = new USER_CONFIG[Const.MONITOR_USER_COUNT];
			defence_areas =new DEFENCE_AREA[Const.AREA_COUNT_MAX]; 
			defence_modes = new DEFENCE_MODE[Const.MODE_COUNT_MAX];
			video_channels = new VIDEO_CHANNEL[Const.VIDEO_CHANNEL_COUNT]; 
		} 
		public USER_CONFIG[] monitor_users;  
		public DEFENCE_AREA[] defence_areas;	
		public DEFENCE_MODE[] defence_modes;
	}
	/**视频通道**/
	public class VIDEO_CHANNEL{
		/**
		 * Sections use this prefix followed by a 1-based channel number, as
		 * ConfigChannelVideoParser reads and writes them.
		 */
		public static final String section_tag = "video_channel";
		public static final String channel_enabled_tag = "channel_enabled";
		public static final String channel_type_tag = "channel_type";
		public static final String channel_name_tag = "channel_name";
		public static final String serial_number_tag = "serial_number";
			
			
		public String section;
		public int	  channel_id;
		public int    channel_enabled;//是否生效
		public int channel_type;
		public String channel_name;
		public String serial_number;
	}
	/**appliance_control**/
	public class APPLIANCE_CONTROL{
		public int	  appliance_id;
		public int	  appliance_type;
		public int	  appliance_enabled;
		public String appliance_name;
	}

	/****防区*****/
	public class DEFENCE_AREA{
		/**
		 * Prefix of the defence area sections; ConfigDefenceAreaParser keeps only numbers 1 to 3
		 * after it.
		 */
		public static final String section_tag = "defence_area";
		public static final String area_enabled_tag = "area_enabled";
		public static final String area_name_tag = "area_name";
		public static final String area_alarms_tag = "area_alarms";

		public String section;
		public int	  area_id;
		public int    area_enabled;//是否生效
		public String area_name;
		/**
		 * Left null unless a parser assigns it, since DEFENCE_AREA has no constructor that
		 * allocates it, unlike DEFENCE_MODE's mode_areas.
		 */
		public int area_alarms[]; //报警通道
	}
	/**防区模式**/
	public class DEFENCE_MODE{
		public static final String section_tag = "defence_mode";
		public static final String mode_enabled_tag = "mode_enabled";
		public static final String mode_name_tag = "mode_name";
		public static final String mode_areas_tag = "mode_areas";
		public String section;
		public int section_sqc;//节号数
		public int    mode_id;//配置模式
		public int    mode_enabled;//配置模式是否生效
		public String mode_name;//配置模式名
		public int mode_areas[];

		/**
		 * Fills mode_areas with AREA_COUNT_PER_MODE zeros, so the array is non-null after
		 * construction and its length is fixed by that constant.
		 */
		public DEFENCE_MODE(){
			mode_areas = new int[Const.AREA_COUNT_PER_MODE];
		}
	}
	/**网络配置**/
	public class NETWORK_CONFIG{
		public static final String section_tag = "network";
		public static final String dns_server_tag = "dns_server";
		public static final String default_gateway_tag = "default_gateway";
		public static final String dhcp_enabled_tag = "dhcp_enabled";
		public static final String use_udp_tag = "use_udp";
		public static final String ip_address_tag = "ip_address";
		public static final String server_address_tag = "server_address";
		public static final String server_port_tag = "server_port";
		public static final String video_port_tag = "video_port";
		public static final String audio_port_tag = "audio_port";
		public static final String net_mask_tag = "net_mask";
		public static final String unity_port_tag = "unity_port";
		public static final String http_port_tag = "http_port";
		public static final String net_interface_tag = "net_interface";
		/**
		 * Fallback values for a network section: server port 7780, unity port 8080, and dhcp and
		 * upnp values of 1.
		 */
		public static final int defult_server_port = 7780;
		public static final int defult_unity_port = 8080;
		public static final String defult_server_ip ="www.server.example";
		public static final int defult_dhcp = 1;
		public static final int defult_upnp = 1;
		public String section; //配置节
		public String net_interface; //网络接口名
		public String  ip_address; //ip地址
		public String net_mask; //子网掩码
		public String default_gateway; //默认网关
		public String dns_server; //dns服务器地址
		public int dhcp_enabled; //是否启用dhcp
		public int use_udp; //是否使用udp协议
		public String server_address; //服务器地址
		public int server_port; //服务器端口
		/**
		 * Unlike most fields here, monitor_port and enable_upnp have no matching *_tag constant in
		 * this class.
		 */
		public int monitor_port; //监听端口
		public int video_port; //视频端口
		public int audio_port; //音频端口
		public int unity_port;
		public int http_port;//http服务器端口
		public int enable_upnp; //是否启用upnp
	}
	/**视频配置**/
	public class VIDEO_CONFIG{
		/**
		 * Section names for the main, sub and JPEG streams, matching the three VIDEO_ENCODE fields
		 * below; VIDEO_CONFIG has no constructor, so those fields start null.
		 */
		public static final String section_main_video_tag = "video_main";
		public static final String section_sub_video_tag = "video_sub";
		public static final String section_jpeg_video_tag = "jpeg_video";

		public VIDEO_ENCODE main_video_encode;
		public VIDEO_ENCODE sub_video_encode;
		public VIDEO_ENCODE jpeg_video_encode;
	}
	/**编码设置**/
	public class VIDEO_ENCODE{
		/**
		 * Key names shared by all three encode sections; which section an encode came from is kept
		 * in its section field.
		 */
		public static final String encode_type_tag = "encode_type";
		public static final String flow_type_tag = "flow_type";
		public static final String picture_width_tag = "picture_width";
		public static final String picture_height_tag = "picture_height";
		public static final String frame_rate_tag = "frame_rate";
		public static final String bit_rate_tag = "bit_rate";
		public static final String picture_quality_tag = "picture_quality";
		
		
		public String section;	//配置节
		public int    encode_type;	//编码类型
		public int    flow_type;
		public int	  picture_width;
		public int 	  picture_height;	
		public int	  frame_rate;
		public int 	  bit_rate;
		public int	  picture_quality;
	}
	/**wifi setting**/
	public class WifiConfig{
		public static final String section_tag = "wifi";
		public static final String ssid_tag = "ssid";
		public static final String auth_mode_tag = "auth_mode";
		public static final String encryp_type_tag = "encryp_type";
		public static final String wpapsk_tag = "wpapsk";
		public static final String dns_server_tag="dns_server";
		public static final String ip_address_tag="ip_address";
		/**
		 * The key is net_mask while the field it pairs with is named subnet_mask.
		 */
		public static final String subnet_mask_tag="net_mask";
		public static final String default_gateway_tag="default_gateway";
		/**
		 * Lists of auth_mode and encryp_type strings; being non-static fields, they are rebuilt
		 * for each WifiConfig instance.
		 */
		public String[] auth_mode_list ={"OPEN","WPAPSK","SHARED","WEPAUTO","WPA2PSK"};
		public String[] encryp_type_list ={"NONE","TKIP","AES"};
		public String section;//配置节
		public String ssid;
		/**
		 * Empty-string defaults keep these fields non-null before a section is read; ssid,
		 * auth_mode and wpapsk have no default and start null.
		 */
		public String encryp_type="";
		public String auth_mode;
		public String wpapsk;
		public String ip_address="";
		public String subnet_mask="";
		public String default_gateway="";
		public String dns_server="";

	}
	/**monitor user**/
	public class USER_CONFIG{
		/**
		 * Const.MONITOR_USER_COUNT sets how many slots SYSTEM_CONFIG allocates for these entries
		 * and the initial capacity DeviceUser gives its list.
		 */
		public static final String section_tag = "monitor_user";
		public static final String username_tag = "username";
		public static final String password_tag = "password";
		public static final String user_enabled_tag = "user_enabled";
		public static final String user_type_tag = "user_type";
		public static final String phone_id_tag = "phone_id";
		
		public String section ;
		public String userName;
		public String password;
		public int user_enabled;
		public int user_type;
		public String phone_id;

	}
	/**
	 * Email section: enabled is an int flag, and the string fields default to empty so they stay
	 * non-null until overwritten.
	 */
	public class Email{
		public static final String section_tag = "email";
		public static final String enabled_tag = "email_enabled";
		public static final String smtp_server_tag = "smtp_server";
		public static final String smtp_user_tag = "smtp_user";
		public static final String smtp_password_tag = "smtp_password";
		public static final String mail_from_tag = "mail_from";
		public static final String mail_recipient1_tag = "mail_recipient1";
		public static final String mail_recipient2_tag = "mail_recipient2";
		public static final String mail_recipient3_tag = "mail_recipient3";
		public String section;
		public int enabled;
		public String smtp_server="";//邮件服务器
		public String smtp_user="";//邮箱账号
		public String smtp_password="";//邮箱密码
		public String mail_from="";//发件人
		public String mail_recipient1="";
		public String mail_recipient2="";
		public String mail_recipient3="";

	}
	private String initxt;
	private ArrayList<String> sectionList;
	private ArrayList<DeviceUser> userList;
	private ArrayList<String> optionProtertyList;
	/**
	 * Created for every ConfigType, including the ones built only to enclose an inner-class
	 * instance.
	 */
	IniEditor inieditor = new IniEditor();



}
