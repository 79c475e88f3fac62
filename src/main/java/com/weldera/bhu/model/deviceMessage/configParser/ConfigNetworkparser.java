/*
 * Converts the network section of an INI-format configuration text into a NETWORK_CONFIG and saves
 * edits back to monitor.cfg on the SD card. Parsing fills the single NETWORK_CONFIG created in the
 * constructor and returns it. It returns null when a numeric key holds a non-integer. Saving loads
 * the given text, overwrites nine network keys and writes the merged result.
 */
package com.weldera.bhu.model.deviceMessage.configParser;

import android.app.Activity;

import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.ConfigType.NETWORK_CONFIG;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import greendroid.util.SDcardFileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ConfigNetworkparser {
	Activity act;
	/**
	 * Shared result returned by every parse. A parse that hits a non-integer number replaces it
	 * with null.
	 */
	NETWORK_CONFIG networkCfg;
	public ConfigNetworkparser(Activity mact) {
		act = mact;
		networkCfg = new ConfigType().new NETWORK_CONFIG();
	}

	/**
	 * @description 获取配置文件中的网络信息配置
	 * @param configTxt
	 * @return
	 */
	public  NETWORK_CONFIG parserNetwork(String configTxt) {
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt.getBytes(Const.CHARACTER_FORMATER)));
			ArrayList<String> sections = (ArrayList<String>) ini.sectionNames();
			for (int i = 0; i < sections.size(); i++) {
				// Any section whose name contains network matches. If several do, the values of
				// the last one read remain.
				if (sections.get(i).contains("network")) {
					networkCfg.section = sections.get(i);
					// Fields are assigned one at a time. A NumberFormatException partway through
					// leaves the earlier fields set just before the reference is cleared.
					networkCfg.dhcp_enabled = Integer.parseInt(ini.get(
							networkCfg.section, "dhcp_enabled"));
					networkCfg.audio_port = Integer.parseInt(ini.get(
							networkCfg.section, "audio_port"));
					networkCfg.default_gateway = ini.get(networkCfg.section,
							"default_gateway");
					networkCfg.dns_server = ini.get(networkCfg.section,
							"dns_server");
					networkCfg.http_port = Integer.parseInt(ini.get(
							networkCfg.section, "http_port"));
					networkCfg.ip_address = ini.get(networkCfg.section,
							"ip_address");
					networkCfg.net_interface = ini.get(networkCfg.section,
							"net_interface");
					networkCfg.server_address = ini.get(networkCfg.section,
							"server_address");
					networkCfg.server_port = Integer.valueOf(ini.get(
							networkCfg.section, "server_port"));
					networkCfg.unity_port = Integer.parseInt(ini.get(
							networkCfg.section, "unity_port"));
					networkCfg.net_mask = ini.get(networkCfg.section,
							"net_mask");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// Null tells the caller that a port or the DHCP flag could not be read as an integer.
			networkCfg = null;
		}
		
		/**封装成NETWORK_CONFIG类的一个配置对象返回*/
		return networkCfg;
	}

	/**
	 * @description 保存网络配置信息到本地文件
	 * @param configTxt
	 * @param networkconfig
	 * @return
	 * 
	 *         true -保存成功 false -保存失败
	 */
	public boolean saveNetWork(String configTxt,
			NETWORK_CONFIG networkconfig) {
		boolean isSave = false;
		IniEditor ini = new IniEditor();
		try {
			ini.load(new ByteArrayInputStream(configTxt
					.getBytes(Const.CHARACTER_FORMATER)));
			// http_port and net_mask are not written, so they keep their values from configTxt.
			ini.set("network", "unity_port",
					String.valueOf(networkconfig.unity_port));
			ini.set("network", "server_address",
					networkconfig.server_address);
			ini.set("network", "server_port",
					String.valueOf(networkconfig.server_port));
			ini.set("network", "net_interface",
					networkconfig.net_interface);
			ini.set("network", "ip_address", networkconfig.ip_address);
			ini.set("network", "dns_server", networkconfig.dns_server);
			ini.set("network", "default_gateway",
					networkconfig.default_gateway);
			ini.set("network", "audio_port",
					String.valueOf(networkconfig.audio_port));
			ini.set("network", "dhcp_enabled",
					String.valueOf(networkconfig.dhcp_enabled));
			ini.save(SDcardFileUtil.getSDCardDirectory() + "/BHU/data" + "/"
					+ "monitor.cfg");
			// Stays false when the encoding lookup or the file write throws.
			isSave = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSave;
	}
}
