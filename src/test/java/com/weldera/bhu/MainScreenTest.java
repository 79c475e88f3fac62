/*
 * Tests the main screen that TestSupport.loginToGateway() returns after a local login: the item
 * grid, the mode switch, the unread-alarm badge, and the status row filled by HeartbeatService
 * followed by the exit button. Each test polls with TestSupport.until because the screen fills its
 * views after the activity is built. SessionTest also uses storeUnreadAlarms to seed alarms before
 * a screen is opened.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.service.HeartbeatService;
import com.weldera.standin.StandIns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen after a local login. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** Unread alarms of terminal tid, stored as the alarm listener stores them. */
	static void storeUnreadAlarms(String tid, int n) {
		// Builds n alarms numbered 1 to n, all for the one terminal; with n of 2 the badge and the
		// terminal's alarm list both expect 2, and n of 0 builds an empty list.
		ArrayList<AlarmInfoType> list = new ArrayList<AlarmInfoType>();
		for (int i = 1; i <= n; i++) {
			AlarmInfoType a = new AlarmInfoType();
			a.setTid(tid);
			a.setAlarmid(i);
			a.setAlarmTypeName("Door contact");
			a.setAlarmStartTime("2024-03-01 08:10:00");
			list.add(a);
		}
		BHUApplication.getInstance().putAlarmListSql(list);
	}

	@Test
	public void itemGridFromCatalogOpensEachScreen() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		View scroll = main.findViewById(R.id.itemsScrollLayout);
		// The scroll layout's first child is the first grid page; until keeps polling while
		// getChildAt returns null.
		GridView grid = TestSupport.until(() -> (GridView) ((android.view.ViewGroup) scroll).getChildAt(0), 15000);
		List<String> opened = new ArrayList<String>();
		// Each position is clicked in turn and the started activity's short name recorded, so the
		// expected list fixes both the number of items and their order.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			grid.performItemClick(null, i, 0);
			opened.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals(Arrays.asList(".CamSpeekVideoActivity", ".CamNameListActivity", ".ActivityNewElectricControl",
				".ElectricControlActivity", ".DoorOpenBack"), opened);
	}

	@Test
	public void modeSwitchSetsGatewayMode() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		TextView mode = main.findViewById(R.id.mode);
		// The mode label is awaited first, so the switch starts from the Home mode read from the
		// gateway.
		TestSupport.until(() -> "Home".contentEquals(mode.getText()), 15000);
		mode.performClick();
		// Item 1 of the mode menu is Away and sets StandIns.state().mode to 1; item 0 below
		// returns to Home, mode 0.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.until(() -> "Away".contentEquals(mode.getText()), 15000);
		assertEquals(1, StandIns.state().mode);
		mode.performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Only the gateway's stored mode is awaited here, not the label.
		TestSupport.until(() -> StandIns.state().mode == 0, 15000);
	}

	@Test
	public void alarmButtonShowsUnreadCountAndOpensAlarmTypes() throws Exception {
		// The class has no @Before, so this test runs standIns() itself, and the alarms are stored
		// before login so the badge counts them when the screen is built.
		TestSupport.standIns();
		storeUnreadAlarms("1", 2);
		MainItemActivity main = TestSupport.loginToGateway();
		TextView bubble = main.findViewById(R.id.bubbleNum);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("2", bubble.getText().toString());
		main.findViewById(R.id.alarmBtn).performClick();
		assertEquals(AlarmTypeListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void statusRowFromHeartbeatThenExitLogsOut() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		// Starts the heartbeat service by hand; its result fills the systemStatu row with four
		// views, the first two showing lock_door and sys_status_close.
		Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
		android.view.ViewGroup row = main.findViewById(R.id.systemStatu);
		TestSupport.until(() -> row.getChildCount() == 4, 20000);
		assertEquals(main.getString(R.string.lock_door), ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals(main.getString(R.string.sys_status_close), ((TextView) row.getChildAt(1)).getText().toString());
		// Exit both finishes the activity and clears the application's connection flag.
		main.findViewById(R.id.exit).performClick();
		assertTrue(main.isFinishing());
		assertFalse(BHUApplication.getInstance().getConnect());
	}
}
