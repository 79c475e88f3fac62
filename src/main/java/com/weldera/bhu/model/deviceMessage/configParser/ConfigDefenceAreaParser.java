/*
 * Reads defence area sections from config text into DEFENCE_AREA objects and saves edited areas
 * back to monitor.cfg on the SD card. Display names come from the all_mode string array loaded in
 * the constructor, indexed by the section number, rather than from the config text.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.R;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.ConfigType.DEFENCE_AREA;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;
import com.weldera.bhu.util.Tools;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ConfigDefenceAreaParser {
	/** 防区列表 **/
	ArrayList<DEFENCE_AREA> defenceAreaList;
	Activity act;
	String[] araNameList;

	public ConfigDefenceAreaParser(Activity mact) {
		act = mact;
		defenceAreaList = new ArrayList<DEFENCE_AREA>();
		// parserDenfeceArea indexes this array with section numbers 1 to 3, so it needs at least
		// three entries.
		araNameList = act.getResources().getStringArray(R.array.all_mode);
	}

	public ArrayList<DEFENCE_AREA> parserDenfeceArea(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ArrayList<String> sectionList;
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			sectionList = (ArrayList<String>) ini.sectionNames();
			for (int i = 0; i < sectionList.size(); i++) {
				if (sectionList.get(i).contains(
						ConfigType.DEFENCE_AREA.section_tag)) {
					// Stays -1 when the suffix is not an integer, so the range check below skips
					// the section instead of aborting the loop.
					int num = -1;
					try {
						num = Integer.parseInt(sectionList.get(i).substring(
								ConfigType.DEFENCE_AREA.section_tag.length()));
					} catch (Exception e) {

					}
					// Only areas 1 to 3 are kept; e.g. defence_area2 gives area_id 1 and the
					// second name in the array.
					if (num > 0 && num < 4) {
						DEFENCE_AREA area = new ConfigType().new DEFENCE_AREA();
						area.section = sectionList.get(i);
						area.area_id = Integer.parseInt(area.section
								.substring(ConfigType.DEFENCE_AREA.section_tag
										.length())) - 1;
						area.area_name = araNameList[num - 1];
						area.area_enabled = Integer.parseInt(ini.get(
								area.section,
								ConfigType.DEFENCE_AREA.area_enabled_tag));
						int[] alamrs = Tools
								.string2IntArray(ini.get(area.section,
										ConfigType.DEFENCE_AREA.area_alarms_tag));
						// When string2IntArray returns null, area_alarms keeps its initial null.
						if (alamrs != null)
							area.area_alarms = alamrs;
						defenceAreaList.add(area);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return defenceAreaList;

	}

	public boolean saveDenfeceAreaConfig(String configTxt,
			ArrayList<DEFENCE_AREA> defenceAreaList) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			for (int i = 0; i < defenceAreaList.size(); i++) {
				DEFENCE_AREA area = defenceAreaList.get(i);
				// Uses area.section as it stands, so each area must carry its section name, as
				// parsed ones do; String.valueOf turns a null name into the text null.
				ini.set(area.section, DEFENCE_AREA.area_name_tag,
						String.valueOf(area.area_name));
				ini.set(area.section, ConfigType.DEFENCE_AREA.area_enabled_tag,
						String.valueOf(area.area_enabled));
				String alarmStr = Tools.intArray2Str(area.area_alarms);
				// An empty alarm string leaves the existing area_alarms value in the loaded text
				// untouched.
				if (!alarmStr.equalsIgnoreCase(""))
					ini.set(area.section,
							ConfigType.DEFENCE_AREA.area_alarms_tag, alarmStr);
			}
			ini.save(SDcardFileUtil.getSDCardDirectory() + "/BHU/data"
					+ "/" + "monitor.cfg");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
