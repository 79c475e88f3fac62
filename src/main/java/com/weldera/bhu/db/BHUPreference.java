/*
 * Stores login, server and hint settings in Android SharedPreferences through static getters and
 * setters, and keeps the volume only in a static field. Several keys are scoped per location.
 * Getters look up the stored location name and append it to a base key, and setters append the
 * location name passed to them, so storeLocationName decides which entries later reads find. Each
 * store method commits the editor it is given, so callers need no separate commit. P2P, speech and
 * video values use one global key whatever the location.
 */
package com.weldera.bhu.db;

import android.content.SharedPreferences;
import android.util.Log;

import com.weldera.bhu.model.HostAddress;
import com.weldera.bhu.model.User;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

public class BHUPreference {
	
	/**
	 * Key for the P2P host string; being private, it is read and written only through storeP2PHost
	 * and getP2Phost.
	 */
	private static final String PRE_P2P_HOST = "p2p_host";
	/**
	 * Held only in memory and never written to preferences, so it is 0.0 again after the process
	 * restarts.
	 */
	private static float curVolume;
	private static boolean DEBUG = Const.IS_DEBUG;
	
	//设置上次报警信息的ID。方便下次查询
	public static String P2P_ALARM_LAST_ID = "last_id";
	
	private static String TAG = "tembitest";
	/**
	 * Base key names; for location-scoped ones the location name is appended, e.g. PRE_USER_NAME
	 * with location "home" becomes "useNamehome".
	 */
	public static String PRE_USER_ID = "id";
	public static String PRE_P2P_USERNAME = "p2pUserName";
	public static String PRE_P2P_PSW = "p2pPsw";
	public static String PRE_P2P_UID = "p2pId";
	public static String PRE_USER_TOKEN = "token";
	public static String PRE_USER_NAME = "useName";
	public static String PRE_PSW = "psw";
	public static String PRE_HOST_ADDR = "host";
	public static String PRE_HOST_PORT = "port";
	public static String PRE_DESTINATION_ID = "destination_id";
	public static String PRE_SPEEK_HOST_ADDR = "speek_host";
	public static String PRE_SPEEK_HOST_PORT = "speek_port";
	public static String PRE_VIDEO_HOST_PORT = "video_port";
	public static String PRE_LOCATION_NAME = "location_name";
	public static String PRE_CUR_LOGIN_TYPE = "login_type";
	public static int UDP_FILE_PORT = 6000;
	public static String PRE_REM_PSW = "isRemPsw";
	public static String EMAIL_HINT = "email_hint";
	public static String SNAP_RECORD_HINT = "snap_record_hint";
	
	
	public static String getUserToken(SharedPreferences settings){
		
		return settings.getString(PRE_USER_TOKEN, "");
		
	}
	
	/**
	 * With no stored location the suffix falls back to "0", so the key read is "id0"; a missing
	 * entry yields 0.
	 */
	public static int getId(SharedPreferences settings){
		String locationName = settings.getString(PRE_LOCATION_NAME, "0");
		return settings.getInt(PRE_USER_ID+locationName, 0);
		
	}
	
	public static String getUseName(SharedPreferences settings){
		String locationName = settings.getString(PRE_LOCATION_NAME, "0");
		return settings.getString(PRE_USER_NAME+locationName, ""); 
		
	}
	
	public static String getPSW(SharedPreferences settings){
		String locationName = settings.getString(PRE_LOCATION_NAME, "0");
		return settings.getString(PRE_PSW+locationName, ""); 
		
	}
	
	/**
	 * The passed location name is only the fallback when none is stored; a stored one wins.
	 * Missing name or password become empty strings, and the id of the returned User is left
	 * unset.
	 */
	public static User getAreaUser(SharedPreferences settings,String locationName){
		locationName = settings.getString(PRE_LOCATION_NAME, locationName);
		String userName = settings.getString(PRE_USER_NAME+locationName, "");
		String psw = settings.getString(PRE_PSW+locationName, "");
		User mUser = new User();
		mUser.setUserName(userName);
		mUser.setPsw(psw);
		
		return mUser;
	}
	
	public static boolean getRemPsw(SharedPreferences settings){
		return settings.getBoolean(PRE_REM_PSW, false);
		
	}
	
	public static void storeRemPsw(SharedPreferences.Editor editor,boolean isRem){
		editor.putBoolean(PRE_REM_PSW, isRem);
		editor.commit(); 
	}
	
	public static boolean getRemEmialHint(SharedPreferences settings){
		return settings.getBoolean(EMAIL_HINT, false);
		
	}
	
	public static void storeEmialHint(SharedPreferences.Editor editor,boolean isRem){
		editor.putBoolean(EMAIL_HINT, isRem);
		editor.commit(); 
	}
	
	/**
	 * The caller chooses the key; passing the same key to getP2PguesturePwd reads the value back,
	 * or an empty string when absent.
	 */
	public static void storeP2PGuesturePsw(SharedPreferences.Editor editor,String psw_key,String psw){
		
		editor.putString(psw_key, psw);
		editor.commit(); 
	}
	
	public static String getP2PguesturePwd(SharedPreferences settings,String psw_key){
		
		return settings.getString(psw_key, "");
		
	}
	
	/**
	 * The getters find these entries only if localName matches the name saved with
	 * storeLocationName. The commit runs even when user is null, so changes already staged on the
	 * editor are still written.
	 */
	public static void storeUser(SharedPreferences.Editor editor,User user,String localName) {

		if (user != null) {
			
			editor.putString(PRE_USER_NAME+localName, user.getUserName());
			editor.putInt(PRE_USER_ID+localName, user.getId());
			editor.putString(PRE_PSW+localName, user.getPsw());
            if (DEBUG) Log.d(TAG, "Setting user info");
        } else {
            if (DEBUG) Log.d(TAG, "Unable to lookup user.");
        }
        editor.commit();
        
	}
	
	public static void storeLocationName(SharedPreferences.Editor editor,String localName){
		editor.putString(PRE_LOCATION_NAME, localName);
		editor.commit();
	}
	
	public static String getLocationName(SharedPreferences settings){
		return settings.getString(PRE_LOCATION_NAME, ""); 
		
	}
	
	
	public static void storeCurLoginType(SharedPreferences.Editor editor,Boolean isP2P){
		editor.putBoolean(PRE_CUR_LOGIN_TYPE, isP2P);
		editor.commit();
	}
	
	public static Boolean getCurLoginType(SharedPreferences settings){
		return settings.getBoolean(PRE_CUR_LOGIN_TYPE, false);
	}
	
	
	/**
	 * A null host adds nothing, but the editor is still committed.
	 */
	public static void storeHost(SharedPreferences.Editor editor, String host,String localName) {
		if (host != null) {
			editor.putString(PRE_HOST_ADDR+localName, host);
            if (DEBUG) Log.d(TAG, "Setting user info");
        } else {
            if (DEBUG) Log.d(TAG, "Unable to lookup user.");
        }
        editor.commit();
        
	}
	
	/**
	 * Host and port go under global keys, not location-scoped ones.
	 */
	public static void storeSpeekHost(SharedPreferences.Editor editor, HostAddress host) {
		if (host != null) {
			editor.putString(PRE_SPEEK_HOST_ADDR, host.getHost());
			editor.putInt(PRE_SPEEK_HOST_PORT, host.getPort());
            if (DEBUG) Log.d(TAG, "Setting user info");
        } else {
            if (DEBUG) Log.d(TAG, "Unable to lookup user.");
        }
        editor.commit();
        
	}
	
	/**
	 * Only the port of the HostAddress is kept; getVideoPort reads it back with 443 as its
	 * default.
	 */
	public static void storeVideoHost(SharedPreferences.Editor editor, HostAddress host) {
		if (host != null) {
			editor.putInt(PRE_VIDEO_HOST_PORT, host.getPort());
            if (DEBUG) Log.d(TAG, "Setting user info");
        } else {
            if (DEBUG) Log.d(TAG, "Unable to lookup user.");
        }
        editor.commit();
	}
	
	/**
	 * Missing values give an empty name and password and id 0, so a User object is always
	 * returned.
	 */
	public static User getp2pUser(SharedPreferences settings){
		
		String userName = settings.getString(PRE_P2P_USERNAME, "");
		String psw = settings.getString(PRE_P2P_PSW, "");
		int id = settings.getInt(PRE_P2P_UID, 0);
		
		User mUser = new User();
		mUser.setUserName(userName);
		mUser.setPsw(psw);
		mUser.setId(id);
		
		return mUser;
	}
	
	public static void storeP2PUser(SharedPreferences.Editor editor,User user){
		
        if (user != null) {
        	editor.putString(PRE_P2P_USERNAME, user.getUserName());
			editor.putString(PRE_P2P_PSW, user.getPsw());
			editor.putInt(PRE_P2P_UID, user.getId());
			
            if (DEBUG) Log.d(TAG, "Setting p2p user info");
        } else {
            if (DEBUG) Log.d(TAG, "Unable to lookup user.");
        }
        editor.commit();
        
	}
	
	/**
	 * Passes the stored host name to Tools.getIpAddress and returns its result.
	 */
	public static String getHostAddr(SharedPreferences settings){
		
		String addrIp = getHostName(settings);		
		return Tools.getIpAddress(addrIp);
	}
	
	/**
	 * The location suffix defaults to "" here, unlike getId, so with no stored location the key is
	 * plain "host". If no host is stored, the system property bhu.host.default is used, and
	 * failing that the literal address.
	 */
	public static String getHostName(SharedPreferences settings){
		String locationName = settings.getString(PRE_LOCATION_NAME, "");
		return settings.getString(PRE_HOST_ADDR+locationName, System.getProperty("bhu.host.default", "192.168.33.213"));
	}
	
	/**
	 * Defaults to 443 when storePort has written nothing for the current location.
	 */
	public static int getHostPort(SharedPreferences settings){
		
		String locationName = settings.getString(PRE_LOCATION_NAME, "");
		return settings.getInt(PRE_HOST_PORT+locationName, 443);
	}
	
	public static void storePort(SharedPreferences.Editor editor,int port,String localName){
		editor.putInt(PRE_HOST_PORT+localName, port);
		editor.commit();
	}
	
	/**
	 * The suffix defaults to "0", as in getId, so an unset location reads the key
	 * "destination_id0".
	 */
	public static String getDestinationId(SharedPreferences settings){
		String locationName = settings.getString(PRE_LOCATION_NAME, "0");
		return settings.getString(PRE_DESTINATION_ID+locationName, ""); 
		
	}
	
	public static void storeDestinatoinId(SharedPreferences.Editor editor,String dstId,String localName){
		editor.putString(PRE_DESTINATION_ID+localName, dstId);
		editor.commit(); 
	}
	
	public static int getVideoPort(SharedPreferences settings){
		
		return settings.getInt(PRE_VIDEO_HOST_PORT, 443);
	}
	
	/**
	 * Returns the default URL until storeSpeekHost has saved a host.
	 */
	public static String getSpeekAddr(SharedPreferences settings){
		
		return settings.getString(PRE_SPEEK_HOST_ADDR, "http://www.voicehost.example");
	}
	
	public static int getSpeekHostPort(SharedPreferences settings){
		return settings.getInt(PRE_SPEEK_HOST_PORT, 5000);
	}
	
	public static void setVolume(float volume){
		curVolume = volume;
	}
	
	public static float getVolume(){
		return curVolume;
	}
	
	public static void storeP2PHost(SharedPreferences.Editor editor,String host){
		editor.putString(PRE_P2P_HOST, host);
		editor.commit();
	}
	
	public static String getP2Phost(SharedPreferences settings){
		
		return settings.getString(PRE_P2P_HOST, "");
	}
	
	public static int getP2PAlarmlastId(SharedPreferences settings){
		
		return settings.getInt(P2P_ALARM_LAST_ID, 0);
	}
	
	public static void storeP2PAlarmlastId(SharedPreferences.Editor editor,int lastid){
		editor.putInt(P2P_ALARM_LAST_ID, lastid);
		editor.commit();
	}
	
	public static String getlocalhost(){
		return "127.0.0.1";
		
	}
	
	public static int getP2pPort(){
		
		return 7780;
	}
	
	public static boolean getRecordSnapHint(SharedPreferences settings){
		return settings.getBoolean(SNAP_RECORD_HINT, false);
	}
	
	public static void storeRecordSnapHint(SharedPreferences.Editor editor,boolean flag){
		editor.putBoolean(SNAP_RECORD_HINT, flag);
		editor.commit();
	}
}
