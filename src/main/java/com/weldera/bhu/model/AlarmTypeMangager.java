/*
 * Keeps a process-wide list of alarm types, seeded by the constructor with seven fixed id and name
 * pairs and extendable through addNewAlarmType. The list is static, so every construction,
 * including a direct call to the public constructor, appends the seven defaults again.
 */
package com.weldera.bhu.model;

import java.util.ArrayList;

public class AlarmTypeMangager {
	static AlarmTypeMangager instance;
	private static ArrayList<AlarmType> totalTypeList= new ArrayList<AlarmType>();
	
	public AlarmTypeMangager() {
		getAllList();
	}

	public static AlarmTypeMangager getInstance() {
		if (instance == null) {
			instance = new AlarmTypeMangager();
		}

		return instance;
	}
	private void getAllList(){
		AlarmType door_hongwai = new AlarmType(1,"门口红外报警");
		totalTypeList.add(door_hongwai);
		AlarmType meiqi_xielou = new AlarmType(2,"煤气泄漏报警");
		totalTypeList.add(meiqi_xielou);
		AlarmType shuiwei = new AlarmType(3,"水位报警");
		totalTypeList.add(shuiwei);
		AlarmType yanwu = new AlarmType(4,"烟雾报警");
		totalTypeList.add(yanwu);
		AlarmType window_hongwai = new AlarmType(5,"窗口红外报警");
		totalTypeList.add(window_hongwai);
		AlarmType sos = new AlarmType(6,"SOS报警");
		totalTypeList.add(sos);
		AlarmType menci = new AlarmType(7,"门震动报警");
		totalTypeList.add(menci);
	}
	public void addNewAlarmType(int type,String name){
		// No check is made for an existing id, so adding a type twice lists it twice.
		totalTypeList.add(new AlarmType(type, name));
	}
	public ArrayList<AlarmType> getTotalAlarmTypeList() {
		// Returns the shared static list itself, so a caller's changes are seen by every other
		// user.
		return totalTypeList;
	}
}
