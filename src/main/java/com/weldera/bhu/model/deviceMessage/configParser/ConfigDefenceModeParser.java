/*
 * Turns the defence-mode sections of an INI-format configuration text into DEFENCE_MODE objects,
 * and writes edited modes back. Each method loads the given text into a new IniEditor. Parsing
 * reads numbered defence_mode sections. Saving overwrites keys in each mode's own section, then
 * writes the whole merged configuration to monitor.cfg under BHU/data on the SD card.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.R;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.ConfigType.DEFENCE_MODE;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;
import com.weldera.bhu.util.Tools;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ConfigDefenceModeParser {
	Activity act;
	/**
	 * Results list kept for the life of the parser. Each parse call appends to it rather than
	 * starting over, and returns this same list.
	 */
	ArrayList<DEFENCE_MODE> defenceModeList;
	String[] modeList;
	public ConfigDefenceModeParser(Activity mact) {
		act = mact;
		defenceModeList = new ArrayList<DEFENCE_MODE>();
		// Localized mode names indexed by mode number minus one, so the resource array is read at
		// positions 0 to 3.
		modeList = act.getResources().getStringArray(R.array.all_mode);
	}
	/**
	 * @description 解析防区信息的所有区域配置
	 * @param configTxt
	 * @return
	 */
	public ArrayList<DEFENCE_MODE> parserDenfeceMode(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt.getBytes(Const.CHARACTER_FORMATER)));
			ArrayList<String> sections = (ArrayList<String>) ini.sectionNames();
			for (int i = 0; i < sections.size(); i++) {
				if (sections.get(i).contains("defence_mode")) {
					int modeNum = -1;
					try {
						// The number follows the prefix, so defence_mode3 gives 3. A suffix that
						// isn't an integer leaves -1, and the range check below then drops the
						// section.
						modeNum = Integer.parseInt((sections.get(i).substring("defence_mode".length())));
					} catch (Exception e) {
						// 序号无法解析时按无效模式跳过
					}
					if (modeNum < 1 ||modeNum > 4) {
						continue;
					}
					DEFENCE_MODE mode = new ConfigType().new DEFENCE_MODE();
					mode.section = sections.get(i);
					mode.section_sqc = Integer.parseInt(mode.section.substring("defence_mode".length()));
					ini.get(mode.section, "mode_name");
					// 模式名称取自资源数组
					mode.mode_name = modeList[modeNum-1];
					// A non-integer mode_enabled throws NumberFormatException, which ends the
					// whole loop through the outer catch. Modes added before it are still
					// returned.
					mode.mode_enabled = Integer.parseInt(ini.get(mode.section,
							"mode_enabled"));
					int[] areas = Tools.string2IntArray(ini.get(mode.section,"mode_areas"));
					// When the conversion yields null, mode_areas stays as DEFENCE_MODE was
					// constructed.
					if (areas != null) {
						mode.mode_areas = areas;
					}
					defenceModeList.add(mode);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return defenceModeList;
	}
		 /**
		  * @description 保存防区的所有信息
		  * @param configTxt
		  * @return  
		  * true -保存成功
		  * false -保存失败
		  */
		public boolean saveDenfeceModeConfig(String configTxt,
				ArrayList<DEFENCE_MODE> modeList) {
			IniEditor ini = new IniEditor();
			try {
				ini.load(new ByteArrayInputStream(configTxt.getBytes(Const.CHARACTER_FORMATER)));
				for (int i = 0; i < modeList.size(); i++) {
					DEFENCE_MODE mode = modeList.get(i);
					ini.set(mode.section, "mode_name", ""+mode.mode_name);
					ini.set(mode.section, "mode_enabled", String.valueOf(mode.mode_enabled));
					String alarmStr = Tools.intArray2Str(mode.mode_areas);
					// An empty area string leaves the section's existing mode_areas key as loaded
					// from configTxt.
					if (!alarmStr.equalsIgnoreCase("")) {
						ini.set(mode.section, "mode_areas", alarmStr);
					}
				}
				ini.save(SDcardFileUtil.getSDCardDirectory()+"/BHU/data"+"/"+"monitor.cfg");
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
}
