package com.weldera.bhu.model;

/**
 * A login account: the device user of a location or the P2P account. The session id is the one
 * the device returned at login.
 */
public class User {
	int id;
	String userName = "";
	String psw = "";
	String sessionId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
