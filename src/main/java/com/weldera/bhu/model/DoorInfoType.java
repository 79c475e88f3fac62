package com.weldera.bhu.model;

import java.util.ArrayList;

/**
 * One door opening record: who (name), the terminal PUID, the time and the open way (DM), with
 * the record/picture actions attached to it.
 */
public class DoorInfoType implements BHUType {
	String pid = "";
	String name;
	String time;
	int openWay;
	ArrayList<AlarmAction> alarmActions;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getOpenWay() {
		return openWay;
	}

	public void setOpenWay(int openWay) {
		this.openWay = openWay;
	}

	public ArrayList<AlarmAction> getAlarmActions() {
		return alarmActions;
	}

	public void setAlarmActions(ArrayList<AlarmAction> alarmActions) {
		this.alarmActions = alarmActions;
	}
}
