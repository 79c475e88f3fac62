/*
 * Drives the alarm screens under Robolectric, starting from a session logged in to the gateway
 * through TestSupport. Each click starts a new screen; next checks that screen's class and builds
 * it from the same intent. Lists that fill asynchronously are awaited with TestSupport.until,
 * which takes a time limit in milliseconds. The first test seeds alarms and walks from the type
 * counts to one type's list and then to its pictures and videos. The second test searches a time
 * range, then opens the search screen with no times.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.model.AlarmAction;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.ui.TimeEditSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Alarms from the main screen: by type with their counts, one type's list, its videos, a search by time. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	/**
	 * Builds an alarm for terminal "1" that starts and ends at the same moment. A positive
	 * recordChannel adds a type "3" action and a positive pictureChannel adds a type "1" action;
	 * passing 0 adds nothing. Of the seeded alarms, only 101 gets actions.
	 */
	public static AlarmInfoType alarm(int sn, String name, String start, int recordChannel, int pictureChannel) {
		AlarmInfoType a = new AlarmInfoType();
		a.setTid("1");
		a.setAlarmid(sn);
		a.setAlarmTypeName(name);
		a.setAlarmStartTime(start);
		a.setAlarmEndTime(start);
		ArrayList<AlarmAction> actions = new ArrayList<AlarmAction>();
		if (recordChannel > 0) {
			AlarmAction act = new AlarmAction();
			act.setChannelType("3");
			act.setChannelNo(recordChannel);
			actions.add(act);
		}
		if (pictureChannel > 0) {
			AlarmAction act = new AlarmAction();
			act.setChannelType("1");
			act.setChannelNo(pictureChannel);
			actions.add(act);
		}
		a.setAlarmActions(actions);
		return a;
	}

	/**
	 * Passing the started intent into buildActivity means its extras reach the new screen, just as
	 * they would on a real device.
	 */
	static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) throws Exception {
		Intent i = TestSupport.until(() -> shadowOf(from).getNextStartedActivity(), 10000);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/**
	 * Builds a fresh row from the adapter instead of reading a laid-out child, so it works without
	 * a real layout pass.
	 */
	static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	@Test
	public void alarmsByTypeShowCountsOpenTheTypesListAndItsVideos() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		ArrayList<AlarmInfoType> alarms = new ArrayList<AlarmInfoType>();
		alarms.add(alarm(101, "Smoke sensor", "2024-03-01 08:10:00", 1, 1));
		alarms.add(alarm(102, "Smoke sensor", "2024-03-02 21:30:00", 0, 0));
		alarms.add(alarm(103, "Door contact", "2024-03-01 08:00:00", 0, 0));
		BHUApplication.getInstance().putAlarmListSql(alarms);

		main.findViewById(R.id.alarmBtn).performClick();
		AlarmTypeListActivity types = next(main, AlarmTypeListActivity.class);
		ListView list = types.typeListview;
		// Two "Smoke sensor" alarms are seeded, so the bubble on that row must read "2".
		String count = TestSupport.until(() -> {
			if (list.getAdapter() == null)
				return null;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View r = row(list, i);
				TextView name = r.findViewById(R.id.alarm_name);
				TextView bubble = r.findViewById(R.id.bubbleNum);
				if (name.getText().toString().equals("Smoke sensor") && bubble.getVisibility() == View.VISIBLE)
					return bubble.getText().toString();
			}
			return null;
		}, 10000);
		assertEquals("2", count);
		// each type's group holds that type's alarms alone
		for (AlarmInfoType a : new ArrayList<AlarmInfoType>(DataManager.groupWithListHashMap.get("Door contact")))
			assertEquals("Door contact", a.getAlarmTypeName());

		types.findViewById(R.id.rightOut).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.until(() -> types.getString(R.string.succ_clear_voice).equals(ShadowToast.getTextOfLatestToast()), 10000);

		// Looks the row up by its name instead of assuming an order for the types.
		int smoke = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((TextView) row(list, i).findViewById(R.id.alarm_name)).getText().toString().equals("Smoke sensor"))
				smoke = i;
		list.performItemClick(row(list, smoke), smoke, 0);
		AlarmInfoListActivity one = next(types, AlarmInfoListActivity.class);
		ListView alarmList = TestSupport.until(() -> {
			ListView l = one.alarmListview;
			return l.getAdapter() != null ? l : null;
		}, 10000);
		assertEquals(2, alarmList.getAdapter().getCount());
		// Opening a type's list is expected to leave none of that type's alarms flagged unread.
		assertEquals(0, BHUApplication.getInstance().getATypeAlarmListByFlag("1", "Smoke sensor", "unRead").size());

		// Row 1 has to be alarm 101, the one with actions. That holds if the list shows the newest
		// alarm first: 102 (2 March) before 101 (1 March).
		View withVideo = row(alarmList, 1);
		// its pictures: the list asks for the 5 s before the alarm first
		withVideo.findViewById(R.id.photo_img).performClick();
		PhotosGridAcivity photos = next(one, PhotosGridAcivity.class);
		// The alarm starts at 08:10:00, so the window is 08:09:55 to 08:10:00, and the ch0 snap at
		// 08:09:58 falls inside it.
		TestSupport.until(() -> photos.aysnGridadapter.getCount() == 1 && PhotoJobsTest.fetched("snap_ch0_20240301080958.png"), 20000);
		assertEquals(View.VISIBLE, withVideo.findViewById(R.id.video_img).getVisibility());
		withVideo.findViewById(R.id.video_img).performClick();
		AlarmVedioList videos = next(one, AlarmVedioList.class);
		TestSupport.until(() -> videos.adapter.getCount() > 0, 20000);
		// Each video entry is written as start--end; here it is the minute from the alarm's start.
		assertEquals("2024-03-01 08:10:00--2024-03-01 08:11:00", videos.adapter.getItem(0));
		// A null view is passed, so the click handler has to work from the position alone.
		videos.videoListview.performItemClick(null, 0, 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(CamVideoActivity.class.getName(), play.getComponent().getClassName());
	}

	@Test
	public void searchingAlarmsByTimeListsTheGatewaysAlarmsInTheRange() throws Exception {
		// Nothing is put into BHUApplication in this test, so the search results must come from
		// the gateway session.
		MainItemActivity main = TestSupport.loginToGateway();
		main.findViewById(R.id.alarmBtn).performClick();
		AlarmTypeListActivity types = next(main, AlarmTypeListActivity.class);
		TimeEditSearch bar = types.findViewById(R.id.searchBar);
		// Both time fields are still empty, so the search is refused with a toast and no screen
		// starts.
		bar.getSearchBtn().performClick();
		assertEquals(types.getString(R.string.compelet_search_time), ShadowToast.getTextOfLatestToast());
		// The times use the picker's "yyyyMMddHH:mm" form and cover all of 1 March.
		bar.getStartEdit().setText("2024030100:00");
		bar.getEndEdit().setText("2024030123:59");
		bar.getSearchBtn().performClick();
		AlarmSearchListActivity search = next(types, AlarmSearchListActivity.class);
		ListView list = search.alarmListview;
		TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Door contact", ((AlarmInfoType) list.getAdapter().getItem(0)).getAlarmTypeName());
		// its pictures: the search asks for the 5 s from the alarm first
		row(list, 0).findViewById(R.id.photo_img).performClick();
		PhotosGridAcivity photos = next(search, PhotosGridAcivity.class);
		TestSupport.until(() -> photos.aysnGridadapter.getCount() == 1 && PhotoJobsTest.fetched("snap_ch0_20240301081002.png"), 20000);

		// opened without times: a pull on typed times lists each alarm once
		AlarmSearchListActivity bare = Robolectric.buildActivity(AlarmSearchListActivity.class).setup().get();
		bare.startTimeInput.setText("2024030100:00");
		bare.endTimeInput.setText("2024030123:59");
		// The pull makes the list reload; a count of 1 shows that the single alarm is not listed
		// twice.
		DoorJobsTest.pull(bare.mPullListView);
		TestSupport.until(() -> bare.alarmListview.getAdapter() != null, 10000);
		assertEquals(1, bare.alarmListview.getAdapter().getCount());
	}
}
