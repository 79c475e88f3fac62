/*
 * Reads network settings out of INI-format configuration text, and writes edited settings back to
 * a file on the SD card. parserWifi fills the single WifiConfig held by the parser and returns
 * that same object, so repeated calls hand back one instance carrying the latest matched values.
 * saveWifiConfig loads the current text, sets each key of a given WifiConfig in the wifi section,
 * and saves the whole document to a fixed path.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 将网络设置信息解析出来的类。
 * 
 */
public class ConfigWifiParser {

	Activity act;
	/**
	 * Every parserWifi call reuses this result object; fields set by an earlier call remain when a
	 * later text has no matching section.
	 */
	ConfigType.WifiConfig wifiConfig;

	/**
	 * 构造方法，初始化数据
	 * 
	 * @param mact
	 */
	public ConfigWifiParser(Activity mact) {
		this.act = mact;
		wifiConfig = (new ConfigType()).new WifiConfig();
	}

	/**
	 * 根据所给文本内容进行解析。
	 * 
	 * @param configTxt
	 *            解析内容， 通常是配置文件。
	 * @return 解析好的数据。
	 */
	public ConfigType.WifiConfig parserWifi(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));

			// Every section whose name contains "wifi" (case-sensitive) is read in turn. With
			// sections "wifi" and "wifi2", the values of the later one are what remain.
			ArrayList<String> sections = (ArrayList<String>) ini
					.sectionNames();
			for (int i = 0; i < sections.size(); i++) {
				if (sections.get(i).contains("wifi")) {
					wifiConfig.section = sections.get(i);
					wifiConfig.ssid = ini.get(wifiConfig.section, "ssid");
					wifiConfig.wpapsk = ini.get(wifiConfig.section, "wpapsk");
					wifiConfig.auth_mode = ini.get(wifiConfig.section,
							"auth_mode");
					wifiConfig.encryp_type = ini.get(wifiConfig.section,
							"encryp_type");
					wifiConfig.ip_address = ini.get(wifiConfig.section,
							"ip_address");
					// The INI key is net_mask while the field is subnet_mask; saveWifiConfig uses
					// the same mapping in reverse.
					wifiConfig.subnet_mask = ini.get(wifiConfig.section,
							"net_mask");
					wifiConfig.dns_server = ini.get(wifiConfig.section,
							"dns_server");
					wifiConfig.default_gateway = ini.get(wifiConfig.section,
							"default_gateway");
				}
			}
		} catch (Exception e) {
			// On a load failure the partly filled shared object is still returned, not null.
			e.printStackTrace();
		}
		return wifiConfig;
	}

	/**
	 * 保存wifi配置
	 * 
	 * @param configTxt
	 *            现在的文本内容
	 * @param wifi
	 *            要写入的wifi配置
	 * @return 是否保存成功
	 */
	public boolean saveWifiConfig(String configTxt, ConfigType.WifiConfig wifi) {
		boolean isSave = false;
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			// Values go into the section named exactly "wifi", whatever section name parserWifi
			// matched.
			ini.set("wifi", "ssid", wifi.ssid);
			ini.set("wifi", "auth_mode", wifi.auth_mode);
			ini.set("wifi", "encryp_type", wifi.encryp_type);
			ini.set("wifi", "wpapsk", wifi.wpapsk);
			ini.set("wifi", "ip_address", wifi.ip_address);
			ini.set("wifi", "net_mask", wifi.subnet_mask);
			ini.set("wifi", "default_gateway", wifi.default_gateway);
			ini.set("wifi", "dns_server", wifi.dns_server);
			ini.save(SDcardFileUtil.getSDCardDirectory() + "/BHU/data"
					+ "/"
					+ "monitor.cfg");
			// Reached only after save returns. An IOException sets false, and any other exception
			// leaves the initial false.
			isSave = true;
		} catch (IOException e) {
			e.printStackTrace();
			isSave = false;
		} catch (Exception e) {
			
		}
		return isSave;
	}
}
