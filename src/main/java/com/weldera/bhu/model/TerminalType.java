/*
 * Describes one terminal: its ids, phone number, WAN, LAN and P2P addresses with ports, a flag, an
 * ownership flag and a key. String fields start empty rather than null, both ports default to 8080
 * and the settings port to 1000. Addresses given as longs are turned into text by
 * FormatTransfer.longToIP in setWanHexIp, setLanHexIp and setP2pip.
 */
package com.weldera.bhu.model;

import com.weldera.bhu.util.FormatTransfer;

/**
 * 终端结构
 */
public class TerminalType {
	String sqlid = "";
	String terminalId = "";
	String pnum = "";
	String wan_ip = "";
	int wan_port = 8080;
	String lan_ip = "";
	int lan_port = 8080;
	String p2pip = "";
	int lan_setting_port = 1000;
	int flag;
	/**
	 * A terminal counts as belonging to the user unless setIsbelongMe(false) is called.
	 */
	boolean isbelongMe=true;
	String key = "";

	public String getSqlid() {
		return sqlid;
	}

	public void setSqlid(String sqlid) {
		this.sqlid = sqlid;
	}

	public boolean isIsbelongMe() {
		return isbelongMe;
	}

	public void setIsbelongMe(boolean isbelongMe) {
		this.isbelongMe = isbelongMe;
	}

	public int getLan_setting_port() {
		return lan_setting_port;
	}

	public void setLan_setting_port(int lan_setting_port) {
		this.lan_setting_port = lan_setting_port;
	}

	public String getP2pip() {
		return p2pip;
	}

	/**
	 * The P2P address can only be set from a long, unlike the WAN and LAN addresses, which also
	 * accept text.
	 */
	public void setP2pip(long p2pip) {
		this.p2pip = FormatTransfer.longToIP(p2pip);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getPnum() {
		return pnum;
	}

	public void setPnum(String pnum) {
		this.pnum = pnum;
	}

	public String getWan_ip() {
		return wan_ip;
	}

	public void setWan_ip(String wan_ip) {
		this.wan_ip = wan_ip;
	}

	public int getWan_port() {
		return wan_port;
	}

	public void setWan_port(int wan_port) {
		this.wan_port = wan_port;
	}

	public String getLan_ip() {
		return lan_ip;
	}

	public void setLan_ip(String lan_ip) {
		this.lan_ip = lan_ip;
	}

	public int getLan_port() {
		return lan_port;
	}

	public void setLan_port(int lan_port) {
		this.lan_port = lan_port;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * This setter and setWan_ip write the same field, so whichever is called last wins;
	 * setLanHexIp and setLan_ip behave the same way.
	 */
	public void setWanHexIp(long hexIp) {
		this.wan_ip = FormatTransfer.longToIP(hexIp);
	}

	public void setLanHexIp(long hexIp) {
		this.lan_ip = FormatTransfer.longToIP(hexIp);
	}

}
