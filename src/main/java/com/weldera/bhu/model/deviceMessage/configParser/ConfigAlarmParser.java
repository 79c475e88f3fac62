/*
 * Converts between config text and wireless alarm entries. parserAlarms loads the text into an
 * IniEditor and builds a ConfigAlarm for each matching section. saveAlarmsConfig loads the same
 * kind of text, overwrites the alarm keys from a list and writes the result to monitor.cfg under
 * the SD card's BHU/data folder. The parsed list is a field, so each parserAlarms call on the same
 * instance appends to the list that earlier calls returned.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.model.deviceMessage.ConfigAlarm;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ConfigAlarmParser {
	/** 无线报警队列列表 **/
	ArrayList<ConfigAlarm> alarmList;
	Activity act;

	public ConfigAlarmParser(Activity mact) {
		act = mact;
		alarmList = new ArrayList<ConfigAlarm>();
	}

	/**
	 * A non-numeric value or an IOException is logged, and whatever was parsed so far is
	 * returned.
	 */
	public ArrayList<ConfigAlarm> parserAlarms(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ArrayList<String> sectionList;
			// A charset problem from getBytes surfaces as UnsupportedEncodingException, which is
			// an IOException, and so ends in the same catch.
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			sectionList = (ArrayList<String>) ini.sectionNames();
			for (int i = 0; i < sectionList.size(); i++) {
				// contains matches the tag anywhere in the name, and the text after the tag's
				// length must be an integer, e.g. wireless_alarm3 gives 3; otherwise parseInt
				// throws and the loop stops.
				if (sectionList.get(i).contains(
						ConfigAlarm.wilreless_section_tag)) {
					ConfigAlarm amlarm = new ConfigAlarm();
					// ALARM_ACTION needs an enclosing ConfigAlarm; a separate new one serves, not
					// amlarm itself.
					amlarm.alarm_action = new ConfigAlarm().new ALARM_ACTION();
					amlarm.section = sectionList.get(i);
					amlarm.alarm_sqc_num = Integer.parseInt(amlarm.section
							.substring(ConfigAlarm.wilreless_section_tag
									.length()));// Section号
					// Shifts the 1-based section number onto the wireless ID range: number 1 maps
					// to BASE_ALARM_ID_WIRELESS itself, and number 3 to that base plus 2.
					amlarm.alarm_id = amlarm.alarm_sqc_num
							+ Const.BASE_ALARM_ID_WIRELESS - 1;
					amlarm.alarm_enabled = Integer.parseInt(ini.get(
							amlarm.section, ConfigAlarm.alarm_enabled_tag));
					// A failure reading the name leaves an empty string instead of abandoning this
					// alarm.
					try {
						amlarm.alarm_name = ini.get(amlarm.section,
								ConfigAlarm.alarm_name_tag);
					} catch (Exception e) {
						amlarm.alarm_name = "";
					}
					String videochannelStr = ini.get(amlarm.section,
							ConfigAlarm.video_record_tag);
					amlarm.alarm_action.video_record = Integer
							.parseInt(videochannelStr);
					amlarm.alarm_action.photo_capture = Integer.parseInt(ini
							.get(amlarm.section, ConfigAlarm.photo_capture_tag));
					amlarm.alarm_action.alarm_output = Integer.parseInt(ini
							.get(amlarm.section, ConfigAlarm.alarm_output_tag));
					amlarm.alarm_action.audio_play = Integer.parseInt(ini.get(
							amlarm.section, ConfigAlarm.audio_play_tag));
					alarmList.add(amlarm);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return alarmList;

	}

	public boolean saveAlarmsConfig(String configTxt,
			ArrayList<ConfigAlarm> alarmList) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			// Section names are rebuilt from alarm_sqc_num, not taken from alarm.section, so an
			// entry is written back to its own section only if that number matches it.
			for (int i = 0; i < alarmList.size(); i++) {
				ConfigAlarm alarm = alarmList.get(i);
				int sectionSqc = alarm.alarm_sqc_num;
				ini.set(ConfigAlarm.wilreless_section_tag + sectionSqc,
						ConfigAlarm.alarm_enabled_tag,
						String.valueOf(alarm.alarm_enabled));
				ini.set(ConfigAlarm.wilreless_section_tag + sectionSqc,
						ConfigAlarm.alarm_name_tag, alarm.alarm_name);
				ini.set(ConfigAlarm.wilreless_section_tag + sectionSqc,
						ConfigAlarm.video_record_tag,
						String.valueOf(alarm.alarm_action.video_record));
				ini.set(ConfigAlarm.wilreless_section_tag + sectionSqc,
						ConfigAlarm.photo_capture_tag,
						String.valueOf(alarm.alarm_action.photo_capture));
				ini.set(ConfigAlarm.wilreless_section_tag + sectionSqc,
						ConfigAlarm.alarm_output_tag,
						String.valueOf(alarm.alarm_action.alarm_output));
				ini.set(ConfigAlarm.wilreless_section_tag + sectionSqc,
						ConfigAlarm.audio_play_tag,
						String.valueOf(alarm.alarm_action.audio_play));

			}
			// The saved file is the loaded text plus these updates; configTxt itself, being a
			// String, is unchanged.
			ini.save(SDcardFileUtil.getSDCardDirectory() + "/BHU/data"
					+ "/" + "monitor.cfg");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
