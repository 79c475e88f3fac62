package com.weldera.bhu.model;

/**
 * A door or lock shown in the system status row: its label, status (0 = closed) and the text
 * shown for that status.
 */
public class SystemDeviceType {
	String name = "";
	int status;
	String statusHint = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusHint() {
		return statusHint;
	}

	public void setStatusHint(String statusHint) {
		this.statusHint = statusHint;
	}
}
