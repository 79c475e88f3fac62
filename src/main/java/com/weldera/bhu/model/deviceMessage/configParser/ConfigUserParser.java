/*
 * Reads user accounts from the monitor_user sections of an INI-format configuration text, and
 * writes a list of users back. Parsing builds one USER_CONFIG per matching section. Saving numbers
 * the list into monitor_user1 to N, merges the keys into the loaded text and writes it to
 * monitor.cfg on the SD card.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.ConfigType.USER_CONFIG;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ConfigUserParser {
	Activity act;
	/**
	 * Every parse call on this instance appends to this list and returns it as is, so a second
	 * parse adds its users after the first call's users.
	 */
	ArrayList<USER_CONFIG> userList;
	public ConfigUserParser(Activity mact) {
		act = mact;
		userList = new ArrayList<USER_CONFIG>();
	}

	/**
	 * @description 解析用户配置数据
	 * @param configTxt
	 * @return 　多个用户组成的链表
	 */
	public  ArrayList<USER_CONFIG> parserUser(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt.getBytes(Const.CHARACTER_FORMATER)));
			ArrayList<String> sections = (ArrayList<String>) ini.sectionNames();
			for (int i = 0; i < sections.size(); i++) {
				if (sections.get(i).contains("monitor_user")) {
					USER_CONFIG user = new ConfigType().new USER_CONFIG();
					user.section = sections.get(i);
					user.userName = ini.get(user.section, "username");
					// A non-integer user_type or user_enabled ends the whole loop through the
					// outer catch. Users added before it are still returned, and later sections
					// are not read.
					user.user_type = Integer.parseInt(ini.get(user.section, "user_type")) ;
					user.user_enabled = Integer.parseInt(ini.get(user.section, "user_enabled")) ;
					user.phone_id = ini.get(user.section, "phone_id");
					user.password = ini.get(user.section, "password");
					userList.add(user);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		/** 
		 * 封装成为USER_CONFIG类的多个配置对象的链表返回
		 * */
		return userList;
	}
	
	/**
	 * @description 保存用户配置到的文件  
	 * @param configTxt
	 * @param userList
	 * @return  
	 * true -保存成功
	 * false -保存失败
	 */
	public boolean saveUserConfig(String configTxt,
			ArrayList<USER_CONFIG> userList) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt.getBytes(Const.CHARACTER_FORMATER)));
			for (int i = 0; i < userList.size(); i++) {
				USER_CONFIG user = userList.get(i);
				// Section names come from list position, not from user.section. The first user
				// goes to monitor_user1, so reordering the list moves users between sections.
				ini.set("monitor_user"+(i+1), "user_enabled", String.valueOf(user.user_enabled));
				ini.set("monitor_user"+(i+1), "phone_id", user.phone_id);
				ini.set("monitor_user"+(i+1), "username", user.userName);
				ini.set("monitor_user"+(i+1), "user_type", String.valueOf(user.user_type));
				ini.set("monitor_user"+(i+1), "password", String.valueOf(user.password));
			}
			ini.save(SDcardFileUtil.getSDCardDirectory()+"/BHU/data"+"/"+"monitor.cfg");
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException from the encoding lookup, loading or writing the file gives false.
			return false;
		}
		return true;
	}
}
