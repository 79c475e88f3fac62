/*
 * Reads and writes the appliance-control sections of an INI-format configuration text as
 * ConfigElectric objects. Parsing collects every section whose name contains appliance_control.
 * Saving renumbers the given list into sections appliance_control1 to N, merges them into the
 * loaded text and writes the result to monitor.cfg on the SD card.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.model.deviceMessage.ConfigElectric;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ConfigElectricParser {

	Activity act;
	/**
	 * Grows across parse calls on the same instance, and every call returns this one list.
	 */
	ArrayList<ConfigElectric> electricList;
	public ConfigElectricParser(Activity mact) {
		act = mact;
		electricList = new ArrayList<ConfigElectric>();
	}

	/**
	 * @description 解析所有的电器控制配置
	 * @param configTxt
	 * @return 
	 */
	public ArrayList<ConfigElectric> parser(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt.getBytes(Const.CHARACTER_FORMATER)));
			ArrayList<String> sections = (ArrayList<String>) ini.sectionNames();
			for (int i = 0; i < sections.size(); i++) {
				if (sections.get(i).contains("appliance_control")) {
					// Per-section guard: a section with a non-integer enabled or type value, or
					// any other failure while reading it, is skipped, and parsing continues with
					// the next section.
					try {
						ConfigElectric electric = new ConfigElectric();
						electric.section = sections.get(i);
						electric.name = ini.get(electric.section, "appliance_name");
						electric.enabled = Integer.parseInt(ini.get(electric.section, "appliance_enabled"));
						electric.type = Integer.parseInt(ini.get(electric.section, "appliance_type"));
						electric.address = ini.get(electric.section, "appliance_address");
						electricList.add(electric);
					} catch (Exception e) {
						continue;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return electricList;
	}

	/**
	 * @description 保存电器控制配置到文件
	 * @param configTxt
	 * @param userList
	 * @return  
	 * true -保存成功
	 * false -保存失败
	 */
	public boolean saveConfig(String configTxt,
			ArrayList<ConfigElectric> userList) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt.getBytes(Const.CHARACTER_FORMATER)));
			for (int i = 0; i < userList.size(); i++) {
				ConfigElectric electric = userList.get(i);
				// Sections are numbered by list position and the object's section field is
				// overwritten. For example, the third item becomes appliance_control3 whatever
				// section it was parsed from. Numbered sections in configTxt beyond the list size
				// keep their loaded contents.
				electric.section = "appliance_control"+String.valueOf(i+1);
				// Creates the section when the list holds more items than configTxt has sections,
				// before any of its keys are set.
				if (!ini.hasSection(electric.section)) {
					ini.addSection(electric.section);
				}
				ini.set(electric.section, "appliance_enabled", String.valueOf(electric.enabled));
				ini.set(electric.section, "appliance_type", String.valueOf(electric.type));
				ini.set(electric.section, "appliance_name", electric.name);
				ini.set(electric.section, "appliance_address", String.valueOf(electric.address));
			}
			ini.save(SDcardFileUtil.getSDCardDirectory()+"/BHU/data"+"/"+"monitor.cfg");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
