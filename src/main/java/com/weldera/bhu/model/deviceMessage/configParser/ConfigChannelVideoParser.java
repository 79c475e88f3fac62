/*
 * Reads video_channel sections from config text into VIDEO_CHANNEL objects and writes a list of
 * them back, saving the merged text to monitor.cfg on the SD card. Parsed channels accumulate in a
 * field, so repeated parserChannel calls on one instance append to the same list. A bad number
 * ends parsing early and returns the channels read so far.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.ConfigType.VIDEO_CHANNEL;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ConfigChannelVideoParser {
	ArrayList<VIDEO_CHANNEL> videochannelList;
	Activity act;

	public ConfigChannelVideoParser(Activity mact) {
		act = mact;
		videochannelList = new ArrayList<VIDEO_CHANNEL>();
	}

	public ArrayList<VIDEO_CHANNEL> parserChannel(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ArrayList<String> sectionList;
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			sectionList = (ArrayList<String>) ini.sectionNames();
			for (int i = 0; i < sectionList.size(); i++) {
				if (sectionList.get(i).contains(
						ConfigType.VIDEO_CHANNEL.section_tag)) {
					// VIDEO_CHANNEL is an inner class, so a throwaway ConfigType is built as its
					// enclosing instance.
					VIDEO_CHANNEL channel = new ConfigType().new VIDEO_CHANNEL();
					channel.section = sectionList.get(i);
					channel.channel_name = ini.get(channel.section,
							ConfigType.VIDEO_CHANNEL.channel_name_tag);
					// A non-numeric type or enabled value throws NumberFormatException, which is
					// caught outside the loop, so the remaining sections are skipped.
					channel.channel_type = Integer.parseInt(ini.get(
							channel.section,
							ConfigType.VIDEO_CHANNEL.channel_type_tag));
					channel.channel_enabled = Integer.parseInt(ini.get(
							channel.section,
							ConfigType.VIDEO_CHANNEL.channel_enabled_tag));
					channel.serial_number = ((ini.get(channel.section,
							ConfigType.VIDEO_CHANNEL.serial_number_tag)));
					videochannelList.add(channel);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return videochannelList;

	}

	public boolean saveChannelConfig(String configTxt,
			ArrayList<VIDEO_CHANNEL> userList) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			for (int i = 0; i < userList.size(); i++) {
				VIDEO_CHANNEL user = userList.get(i);
				// Numbers sections by list position, not by each channel's section field: the
				// first element is written to video_channel1 and the second to video_channel2, so
				// the list order decides where each channel lands.
				int sectionSqc = i + 1;
				ini.set(ConfigType.VIDEO_CHANNEL.section_tag + sectionSqc,
						ConfigType.VIDEO_CHANNEL.channel_enabled_tag,
						String.valueOf(user.channel_enabled));
				ini.set(ConfigType.VIDEO_CHANNEL.section_tag + sectionSqc,
						ConfigType.VIDEO_CHANNEL.channel_type_tag,
						String.valueOf(user.channel_type));
				ini.set(ConfigType.VIDEO_CHANNEL.section_tag + sectionSqc,
						ConfigType.VIDEO_CHANNEL.channel_name_tag,
						user.channel_name);
				ini.set(ConfigType.VIDEO_CHANNEL.section_tag + sectionSqc,
						ConfigType.VIDEO_CHANNEL.serial_number_tag,
						user.serial_number);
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
