/*
 * Parses the video stream sections of an INI-format configuration text into VIDEO_ENCODE objects
 * and saves main-stream settings back. parserVideos fills three public maps, one each for
 * video_main, video_sub and jpeg_video, keyed by the channel number after the section prefix. It
 * also keeps the main-stream numbers in keys, sorted ascending with SortByKey. The method returns
 * nothing, so callers read these fields after parsing. saveVideoConfig writes a given main-stream
 * map into the loaded text and stores it as monitor.cfg on the SD card.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.ConfigType.VIDEO_CONFIG;
import com.weldera.bhu.model.deviceMessage.ConfigType.VIDEO_ENCODE;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigVideoParser {

	Activity act;
	ArrayList<VIDEO_CONFIG> videochannelList;
	/**
	 * 三种码流对象存放的容器
	 */
	public HashMap<Integer, VIDEO_ENCODE> hashVideojpeg, hashVideoMain,
			hashVideoSub;

	/**
	 * 视频码流对象的key存放的链表
	 */
	public List keys;

	public ConfigVideoParser(Activity mact) {
		act = mact;
		videochannelList = new ArrayList<VIDEO_CONFIG>();
		hashVideojpeg = new HashMap<Integer, VIDEO_ENCODE>();
		hashVideoMain = new HashMap<Integer, VIDEO_ENCODE>();
		hashVideoSub = new HashMap<Integer, VIDEO_ENCODE>();
		keys = new ArrayList<Integer>();
	}

	/**
	 * @description 解析视频设置配置数据 video_main jpeg_video video_sub
	 * @param configTxt
	 */
	public void parserVideos(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			// Channel number for the section being read. It is set in each branch below before it
			// is used as the map key.
			int key = -1;
			ArrayList<String> sections = (ArrayList<String>) ini.sectionNames();
			for (int i = 0; i < sections.size(); i++) {
				if (sections.get(i).contains("video_main")
						|| sections.get(i).contains("video_sub")
						|| sections.get(i).contains("jpeg_video")) {
					// The checks run in the order main, sub, jpeg, and the storing step below uses
					// the same order. A section is therefore filed under the first of these
					// prefixes its name contains.
					if (sections.get(i).contains("video_main")) {
						key = Integer.valueOf((sections.get(i)
								.substring("video_main".length())));
						// The number is recorded before the section's fields are parsed. For
						// example, video_main2 adds 2 here even if its width then fails, which is
						// why the NumberFormatException handler trims keys.
						keys.add(key);
					} else if (sections.get(i).contains("video_sub")) {
						key = Integer.valueOf((sections.get(i)
								.substring("video_sub".length())));
					} else if (sections.get(i).contains("jpeg_video")) {
						key = Integer.valueOf((sections.get(i)
								.substring("jpeg_video".length())));
					}
					VIDEO_ENCODE itemVideo = new ConfigType().new VIDEO_ENCODE();
					itemVideo.section = sections.get(i);
					// Integer.valueOf throws NumberFormatException for a non-integer value, which
					// ends the loop at this section. Sections read before it stay in the maps.
					itemVideo.picture_width = Integer.valueOf(ini.get(
							itemVideo.section, "picture_width"));
					itemVideo.picture_height = Integer.valueOf(ini.get(
							itemVideo.section, "picture_height"));
					itemVideo.picture_quality = Integer.valueOf(ini.get(
							itemVideo.section, "picture_quality"));
					itemVideo.encode_type = Integer.valueOf(ini.get(
							itemVideo.section, "encode_type"));
					itemVideo.bit_rate = Integer.valueOf(ini.get(
							itemVideo.section, "bit_rate"));
					itemVideo.frame_rate = Integer.valueOf(ini.get(
							itemVideo.section, "frame_rate"));
					itemVideo.flow_type = Integer.valueOf(ini.get(
							itemVideo.section, "flow_type"));
					if (sections.get(i).contains("video_main")) {
						hashVideoMain.put(key, itemVideo);
						if (keys != null) {
							// Sorting after each insertion keeps keys ascending at every step. For
							// example, sections video_main2 then video_main1 give [1, 2].
							Collections.sort(keys, new SortByKey());
						}
					} else if (sections.get(i).contains("video_sub")) {
						hashVideoSub.put(key, itemVideo);
					} else if (sections.get(i).contains("jpeg_video")) {
						hashVideojpeg.put(key, itemVideo);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// Keeps only numbers that reached hashVideoMain. This drops a number that was added to
			// keys when its section's fields then failed to parse.
			keys.retainAll(hashVideoMain.keySet());
		}
	}

	/**
	 * 根据key排序
	 */
	class SortByKey implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			int key1 = (Integer) o1;
			int key2 = (Integer) o2;
			return key1 > key2 ? 1 : (key1 < key2 ? -1 : 0);
		}
	}

	/**
	 * @description 保存视频配置到的文件
	 * @param configTxt
	 * @param hashVideoMain
	 * @return true -保存成功 false -保存失败
	 */
	public boolean saveVideoConfig(String configTxt,
			HashMap<Integer, VIDEO_ENCODE> hashVideoMain) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			// Each entry with key k updates section video_maink. For example, key 2 updates
			// video_main2, and map iteration order only sets the order of writes.
			Iterator it = hashVideoMain.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, VIDEO_ENCODE> obj = (Map.Entry<Integer, VIDEO_ENCODE>) it
						.next();
				int key = obj.getKey();
				VIDEO_ENCODE mainEcode = obj.getValue();
				ini.set(
						"video_main" + key,
						"picture_width",
						String
								.valueOf(mainEcode.picture_width));
				ini.set(
						"video_main" + key,
						"picture_height", String
								.valueOf(mainEcode.picture_height));
				ini.set("video_main" + key, "bit_rate",
						String.valueOf(mainEcode.bit_rate));
				ini.set("video_main" + key, "frame_rate", String
						.valueOf(mainEcode.frame_rate));
				// Only width, height, bit rate, frame rate and quality are written. encode_type,
				// flow_type and all sub and jpeg sections keep their loaded values.
				ini.set("video_main" + key, "picture_quality", String
						.valueOf(mainEcode.picture_quality));
			}
			ini.save(SDcardFileUtil.getSDCardDirectory() + "/BHU/data" + "/"
					+ "monitor.cfg");
		} catch (IOException e) {
			e.printStackTrace();
			// False covers encoding and file-write failures alike, since
			// UnsupportedEncodingException is an IOException.
			return false;
		}
		return true;
	}
}
