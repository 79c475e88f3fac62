/*
 * Checks the alarm store that BHUApplication keeps through AlarmInfoDBAdapter, the unread-count
 * score from AlarmRankComputer and the ordering from AlarmSortByName. The two table tests share
 * the adapter singleton, so each empties it first with open, removeAll and close and does not
 * depend on the other's rows. The helpers alarm and list build the records and the ArrayList that
 * the application methods take. The score and sort tests touch no storage.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.AlarmInfoDBAdapter;
import com.weldera.bhu.model.AlarmAction;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.util.AlarmRankComputer;
import com.weldera.bhu.util.AlarmSortByName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The rules the alarm screens rest on: the alarm table, the alarm score and the order by name. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

	/**
	 * Builds an alarm for terminal tid with number sn. Each channel type in actions becomes one
	 * action, numbered from 1 in the order given, so ("1", "3") gives types "1" and "3" with
	 * numbers 1 and 2.
	 */
	private static AlarmInfoType alarm(String tid, int sn, String name, String... actions) {
		AlarmInfoType a = new AlarmInfoType();
		a.setTid(tid);
		a.setAlarmid(sn);
		a.setAlarmTypeName(name);
		a.setAlarmStartTime("2024-03-01 08:10:00");
		ArrayList<AlarmAction> list = new ArrayList<AlarmAction>();
		for (int i = 0; i < actions.length; i++) {
			AlarmAction act = new AlarmAction();
			act.setChannelType(actions[i]);
			act.setChannelNo(i + 1);
			list.add(act);
		}
		a.setAlarmActions(list);
		return a;
	}

	/**
	 * Copies into a new ArrayList because Arrays.asList returns a fixed-size list and the
	 * application methods take ArrayList.
	 */
	private static ArrayList<AlarmInfoType> list(AlarmInfoType... a) {
		return new ArrayList<AlarmInfoType>(Arrays.asList(a));
	}

	@Test
	public void alarmTableKeepsOneRowPerTerminalAndNumberAndTracksReadAndNotified() {
		BHUApplication app = BHUApplication.getInstance();
		AlarmInfoDBAdapter db = AlarmInfoDBAdapter.getInstance(app);
		db.open();
		db.removeAll();
		db.close();
		// The fourth alarm repeats terminal T1 with number 1. The checks below expect T1 to keep
		// two rows, with the first still named Smoke, so the repeat neither adds a row nor
		// replaces the stored one.
		app.putAlarmListSql(list(alarm("T1", 1, "Smoke", "1", "3"), alarm("T1", 2, "Door"),
				alarm("T2", 1, "Door"), alarm("T1", 1, "Other")));

		ArrayList<AlarmInfoType> t1 = app.getUnReadAlarmList("T1");
		assertEquals(2, t1.size());
		AlarmInfoType smoke = t1.get(0);
		assertEquals("Smoke", smoke.getAlarmTypeName());
		assertEquals(2, smoke.getAlarmActions().size());
		assertEquals("3", smoke.getAlarmActions().get(1).getChannelType());
		assertEquals(2, smoke.getAlarmActions().get(1).getChannelNo());
		// Door counts once for T1, because T2's Door row belongs to another terminal.
		assertEquals(1, app.getATypeAlarmListByFlag("T1", "Door", "unRead").size());

		// Marking Smoke read takes T1 from 2 unread to 1 and leaves T2 at 1.
		app.setReadAlarmList(list(smoke));
		assertEquals(1, app.getUnReadAlarmList("T1").size());
		assertTrue(app.getATypeAlarmListByFlag("T1", "Smoke", "isRead").get(0).isRead());
		assertEquals(1, app.getUnReadAlarmList("T2").size());

		// Unnotified rows span all terminals: T1/1, T1/2 and T2/1 make 3.
		assertEquals(3, app.getUnNotifyAlarmList().size());
		// A newly built alarm with T2's terminal, number and name marks the stored row notified,
		// which leaves 2.
		app.setNotifyAlarmList(list(alarm("T2", 1, "Door")));
		assertEquals(2, app.getUnNotifyAlarmList().size());

		db.open();
		// removeAlarm reports true when a row is removed and false on the repeat, because no row
		// matches any more.
		assertTrue(db.removeAlarm(2, "T1"));
		assertFalse(db.removeAlarm(2, "T1"));
		db.close();
		// A null type and a null flag return every row of the terminal, and only T1/1 is left.
		assertEquals(1, app.getATypeAlarmListByFlag("T1", null, null).size());

		// the table holds two actions: an alarm with three is still stored
		app.putAlarmListSql(list(alarm("T3", 1, "Gas", "1", "3", "1")));
		assertEquals(2, app.getUnReadAlarmList("T3").get(0).getAlarmActions().size());
	}

	@Test
	public void alarmTableTrimsToTheNewestHundredBeforeAddingMore() {
		BHUApplication app = BHUApplication.getInstance();
		AlarmInfoDBAdapter db = AlarmInfoDBAdapter.getInstance(app);
		db.open();
		db.removeAll();
		db.close();
		ArrayList<AlarmInfoType> many = new ArrayList<AlarmInfoType>();
		for (int i = 1; i <= 130; i++)
			many.add(alarm("T", i, "Door"));
		app.putAlarmListSql(many);
		assertEquals(130, app.getUnReadAlarmList("T").size());
		// Storing one more alarm first trims the table to the newest hundred, numbers 31 to 130,
		// and then adds number 5. That gives 101 rows whose smallest number other than 5 is 31.
		app.putAlarmListSql(list(alarm("T", 5, "Door")));
		ArrayList<AlarmInfoType> left = app.getUnReadAlarmList("T");
		assertEquals(101, left.size());
		int min = Integer.MAX_VALUE;
		for (AlarmInfoType a : left)
			if (a.getAlarmid() != 5)
				min = Math.min(min, a.getAlarmid());
		assertEquals(31, min);
	}

	@Test
	public void scoreFallsWithTheNumberOfUnreadAlarms() {
		ArrayList<AlarmInfoType> alarms = new ArrayList<AlarmInfoType>();
		assertEquals(100, AlarmRankComputer.caculateScoreAlarm(null));
		assertEquals(100, AlarmRankComputer.caculateScoreAlarm(alarms));
		// These are the scores for 1 to 17 unread alarms: 1-4 give 98, 5-6 give 96, 7-8 give 94,
		// 9-11 give 92, 12-14 give 90 and 15-17 give 88.
		int[] expected = { 98, 98, 98, 98, 96, 96, 94, 94, 92, 92, 92, 90, 90, 90, 88, 88, 88 };
		for (int n = 1; n <= expected.length; n++) {
			alarms.add(new AlarmInfoType());
			assertEquals("n=" + n, expected[n - 1], AlarmRankComputer.caculateScoreAlarm(alarms));
		}
		while (alarms.size() < 38)
			alarms.add(new AlarmInfoType());
		assertEquals(50, AlarmRankComputer.caculateScoreAlarm(alarms));
		int[] scores = { 100, 98, 96, 94, 92, 90, 88, 82, 78, 75, 70, 60, 50 };
		// getMaxLessIn returns the largest entry not above the value, so 82 returns itself and 77
		// gives 75. A table with no such entry, or a null table, gives 100.
		assertEquals(82, AlarmRankComputer.getMaxLessIn(scores, 82));
		assertEquals(75, AlarmRankComputer.getMaxLessIn(new int[] { 90, 80, 75 }, 77));
		assertEquals(100, AlarmRankComputer.getMaxLessIn(new int[] { 90 }, 10));
		assertEquals(100, AlarmRankComputer.getMaxLessIn(null, 10));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void alarmsSortByTypeName() {
		ArrayList<AlarmInfoType> alarms = list(alarm("T", 1, "Window"), alarm("T", 2, "Door"),
				alarm("T", 3, "Smoke"));
		// Sorts in ascending order of type name, so Window, Door, Smoke become Door, Smoke,
		// Window.
		Collections.sort(alarms, new AlarmSortByName());
		assertEquals("Door", alarms.get(0).getAlarmTypeName());
		assertEquals("Window", alarms.get(2).getAlarmTypeName());
	}
}
