/*
 * Holds key names for monitor_user entries and a list of USER_CONFIG items; the list starts empty,
 * with MONITOR_USER_COUNT only as its initial capacity.
 */
package com.weldera.bhu.model.deviceMessage;

import com.weldera.bhu.util.Const;

import java.util.ArrayList;

public class DeviceUser{
	
	public static String TAG_USER_ENABLED="user_enabled";
	public static String TAG_USER_YTPE="user_type";
	public static String TAG_USER_NAME="userName";
	public static String TAG_PASSWORD="password";
	public static String TAG_PHONE_ID="phone_id";

	String optionType = "monitor_user";
	ArrayList<ConfigType.USER_CONFIG> userList = new ArrayList<ConfigType.USER_CONFIG>(Const.MONITOR_USER_COUNT);

	
}
