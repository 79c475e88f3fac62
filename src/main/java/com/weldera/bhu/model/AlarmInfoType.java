/*
 * Describes one alarm record (terminal, alarm id, channel, type and name, read flag, start and end
 * times, actions) and offers two static helpers over lists of records. sortByType groups records
 * by terminal id, and caculateNumByType counts records per alarm type name. Both return an empty
 * map for a null or empty list.
 */
package com.weldera.bhu.model;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmInfoType implements BHUType{
	int sqlId;
	String tid;
	int alarmid;
	boolean isRead;
	int alarmChannelNo;
	int alarmType;
	String alarmTypeName;
	/**
	 * pid starts as an empty string, while the other String fields stay null until set.
	 */
	String pid = "";
	String AlarmStartTime;
	String AlarmEndTime;
	ArrayList<AlarmAction> alarmActions;

	public int getSqlId() {
		return sqlId;
	}

	public void setSqlId(int sqlId) {
		this.sqlId = sqlId;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getAlarmid() {
		return alarmid;
	}

	public void setAlarmid(int alarmid) {
		this.alarmid = alarmid;
	}

	public String getAlarmTypeName() {
		return alarmTypeName;
	}

	public void setAlarmTypeName(String alarmTypeName) {
		this.alarmTypeName = alarmTypeName;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	public int getAlarmChannelNo() {
		return alarmChannelNo;
	}

	public void setAlarmChannelNo(int alarmChannelNo) {
		this.alarmChannelNo = alarmChannelNo;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmStartTime() {
		return AlarmStartTime;
	}

	public void setAlarmStartTime(String alarmTime) {
		this.AlarmStartTime = alarmTime;
	}

	public String getAlarmEndTime() {
		return AlarmEndTime;
	}

	public void setAlarmEndTime(String alarmEndTime) {
		AlarmEndTime = alarmEndTime;
	}

	public ArrayList<AlarmAction> getAlarmActions() {
		return alarmActions;
	}

	public void setAlarmActions(ArrayList<AlarmAction> alarmActions) {
		this.alarmActions = alarmActions;
	}

	public static HashMap<String, ArrayList<AlarmInfoType>> sortByType(
			ArrayList<AlarmInfoType> NotifyAlarmList) {
		HashMap<String, ArrayList<AlarmInfoType>> typeHashMap = new HashMap<String, ArrayList<AlarmInfoType>>();
		ArrayList<AlarmInfoType> tempList = new ArrayList<AlarmInfoType>();
		if (NotifyAlarmList != null && NotifyAlarmList.size() > 0) {
			for (int i = 0; i < NotifyAlarmList.size(); i++) {
				String terminalId = NotifyAlarmList.get(i).getTid();
				// Records with a null terminal id are left out of every group.
				if (terminalId != null) {
					if (!typeHashMap.containsKey(terminalId)) {
						tempList = new ArrayList<AlarmInfoType>();
					} else {
						tempList = typeHashMap.get(terminalId);
					}
					// Each list keeps input order; for tids A, B, A the result is A to the first
					// and third records and B to the second.
					tempList.add(NotifyAlarmList.get(i));
					typeHashMap.put(terminalId, tempList);
				}
			}
		}
		return typeHashMap;

	}

	public static HashMap<String, Integer> caculateNumByType(
			ArrayList<AlarmInfoType> list) {

		HashMap<String, Integer> typeNumHashMap = new HashMap<String, Integer>();
		int num = 0;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String name = list.get(i).getAlarmTypeName();
				// HashMap accepts a null key, so records with no type name are counted under null;
				// names X, X, Y give X=2 and Y=1.
				if (!typeNumHashMap.containsKey(name)) {
					num = 1;
				} else {
					num = typeNumHashMap.get(name) + 1;
				}
				typeNumHashMap.put(name, num);
			}
		}
		return typeNumHashMap;

	}
}
