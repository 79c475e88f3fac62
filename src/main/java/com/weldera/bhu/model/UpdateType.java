package com.weldera.bhu.model;

import java.io.Serializable;

/**
 * What the update server returns for a newer version: its version code and name, the apk url and
 * the change description shown in the update dialog.
 */
public class UpdateType implements Serializable {
	private static final long serialVersionUID = 1L;

	int versionCode;
	String versionName = "";
	String url = "";
	String description = "";

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
