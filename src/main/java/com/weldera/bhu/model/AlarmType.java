package com.weldera.bhu.model;

/**
 * An alarm kind: its type code and display name. The name starts empty.
 */
public class AlarmType {
	int type;
	String typeName = "";

	public AlarmType() {
	}

	public AlarmType(int type, String typeName) {
		this.type = type;
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
