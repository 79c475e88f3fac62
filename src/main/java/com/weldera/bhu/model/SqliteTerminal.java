package com.weldera.bhu.model;

/**
 * One row of the terminal table (db/TerminalDBAdapter): a location as stored on the phone, local
 * or P2P. isP2p is kept as a flag; setP2p takes the 0/1 value of the ISP2P column.
 */
public class SqliteTerminal {
	String id;
	String name;
	String ip;
	int port;
	String pnum;
	boolean isP2p;
	int imgId;
	String lanIp;
	int lanPort;
	String p2psqlid;
	String acount;
	String p2pIp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPnum() {
		return pnum;
	}

	public void setPnum(String pnum) {
		this.pnum = pnum;
	}

	public boolean isP2p() {
		return isP2p;
	}

	/**
	 * 1 marks a P2P terminal, any other value a local one.
	 */
	public void setP2p(int p2p) {
		this.isP2p = p2p == 1;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getLanIp() {
		return lanIp;
	}

	public void setLanIp(String lanIp) {
		this.lanIp = lanIp;
	}

	public int getLanPort() {
		return lanPort;
	}

	public void setLanPort(int lanPort) {
		this.lanPort = lanPort;
	}

	public String getP2psqlid() {
		return p2psqlid;
	}

	public void setP2psqlid(String p2psqlid) {
		this.p2psqlid = p2psqlid;
	}

	public String getAcount() {
		return acount;
	}

	public void setAcount(String acount) {
		this.acount = acount;
	}

	public String getP2pIp() {
		return p2pIp;
	}

	public void setP2pIp(String p2pIp) {
		this.p2pIp = p2pIp;
	}
}
