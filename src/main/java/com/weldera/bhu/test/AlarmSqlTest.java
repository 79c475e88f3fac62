/*
 * Test case that builds one alarm record with two actions and stores it through the application's
 * putAlarmListSql.
 */
package com.weldera.bhu.test;

import android.test.AndroidTestCase;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmAction;
import com.weldera.bhu.model.AlarmInfoType;

import java.util.ArrayList;

public class AlarmSqlTest extends AndroidTestCase {
	ArrayList<AlarmInfoType> alarmList = new ArrayList<AlarmInfoType>();
	AlarmInfoType alarm1 = new AlarmInfoType();
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	/**
	 * Fills alarm1 with id 100, tid "1000", empty start and end times and alarm type 3, and
	 * attaches actions for channels 2 and 0. It then submits a one-element list containing it.
	 */
	public void insert(){
		alarm1.setAlarmid(100);
		alarm1.setTid("1000");
		alarm1.setAlarmEndTime("");
		alarm1.setAlarmStartTime("");
		alarm1.setAlarmChannelNo(0);
		alarm1.setAlarmType(3);
		alarm1.setAlarmTypeName("水位报警");
		ArrayList<AlarmAction> alarmActions = new ArrayList<AlarmAction>();
		AlarmAction alarmAction1 = new AlarmAction();
		alarmAction1.setChannelNo(2);
		alarmAction1.setChannelType("1");
		alarmActions.add(alarmAction1);
		AlarmAction alarmAction11 = new AlarmAction();
		alarmAction11.setChannelNo(0);
		alarmAction11.setChannelType("3");
		alarmActions.add(alarmAction11);
		alarm1.setAlarmActions(alarmActions);
		alarmList.add(alarm1);
		BHUApplication.getInstance().putAlarmListSql(alarmList);
	}
}
