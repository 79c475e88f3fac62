/*
 * Drives the door screen's menu end to end under Robolectric and checks each screen against the
 * gateway state held by StandIns.state(). doorMenu logs in, finds the door entry in the paged main
 * grid, opens the door screen, picks a row of its menu and builds whichever activity that row
 * started. The tests then check three things: visitor messages are listed, played and deleted;
 * door-open history is loaded page by page through the pull gesture that pull sends; and door
 * settings add a password and a card.
 */
package com.weldera.bhu;

import static com.weldera.bhu.AlarmJobsTest.next;
import static com.weldera.bhu.AlarmJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldera.bhu.model.DoorInfoType;
import com.weldera.bhu.ui.TimeEditSearch;
import com.weldera.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The door screen's menu: visitor messages, door-open history, door settings. */
@RunWith(RobolectricTestRunner.class)
public class DoorJobsTest {

	/** Logs in, opens the door screen from the main grid and picks a row of its menu. */
	static Activity doorMenu(int item) throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		String door = main.getString(R.string.door_manager);
		// The lambda gives null while the item list is missing or lacks the door entry, and gives
		// the entry's index once it is there; the wait is capped at 10000 ms.
		int idx = TestSupport.until(() -> {
			List<Map> items = main.itemList;
			if (items != null)
				for (int i = 0; i < items.size(); i++)
					if (door.equals(items.get(i).get("name")))
						return i;
			return null;
		}, 10000);
		// Each scroll page holds six grid entries, so an entry at index 8 is position 2 on the
		// page at child 1.
		GridView page = (GridView) ((android.view.ViewGroup) main.findViewById(R.id.itemsScrollLayout)).getChildAt(idx / 6);
		page.performItemClick(null, idx % 6, 0);
		DoorOpenBack back = next(main, DoorOpenBack.class);
		back.findViewById(R.id.rightOut).performClick();
		// item is the menu row: the tests cast row 0 to the visitor messages screen, row 1 to
		// door-open history and row 2 to door settings.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Robolectric only records started activities, so the one the menu started is built by
		// hand from its intent's class name.
		android.content.Intent i = TestSupport.until(() -> shadowOf(back).getNextStartedActivity(), 5000);
		return org.robolectric.Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class), i).setup().get();
	}

	/**
	 * Sends down, move and up at one timestamp, a 600-pixel downward drag; the history test relies
	 * on it to load the next page.
	 */
	static void pull(PullToRefreshBase<?> view) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 600, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 600, 0));
	}

	@Test
	public void visitorMessagesListPlayAndDelete() throws Exception {
		VisitMsgListActivity visits = (VisitMsgListActivity) doorMenu(0);
		// The list must mirror the speeches stored on the gateway, so their count is taken before
		// the list is checked.
		int before = StandIns.state().speeches.size();
		ListView list = visits.speechlistview;
		TestSupport.until(() -> list.getAdapter() != null, 10000);
		assertEquals(before, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("2024-03-01 08:15:00", ((TextView) first.findViewById(R.id.user_name)).getText().toString());

		first.findViewById(R.id.play_img).performClick();
		RecordActivity record = next(visits, RecordActivity.class);
		// Play opens RecordActivity; the wait ends only when its status text equals the finish
		// string, for up to 20 s.
		TestSupport.until(() -> record.statusTxt.getText().toString().equals(record.getString(R.string.finish)), 20000);

		// Delete is pressed on the same row view; both the adapter and the gateway's list must
		// shrink by one, and the id removed is the row's timestamp with its separators dropped.
		first.findViewById(R.id.del_img).performClick();
		TestSupport.until(() -> list.getAdapter().getCount() == before - 1, 10000);
		assertEquals(before - 1, StandIns.state().speeches.size());
		assertTrue(!StandIns.state().speeches.contains("20240301081500"));
	}

	@Test
	public void doorOpenHistoryListsTheRangePageByPage() throws Exception {
		TestSupport.standIns();
		// Adds 12 records, one per day for days 10 to 21, while holding the state object's
		// monitor, so anything else synchronizing on it sees them as one block.
		synchronized (StandIns.state()) {
			for (int d = 10; d < 22; d++)
				StandIns.state().addDoor("guest", "2024-04-" + d + " 09:00:00", 8, "", "1");
		}
		DoorOpenSearchListActivity history = (DoorOpenSearchListActivity) doorMenu(1);
		TimeEditSearch bar = history.findViewById(R.id.searchBar);
		// The range runs from day 01 to day 30 of the month the records use, so all 12 fall inside
		// it.
		bar.getStartEdit().setText("2024040100:00");
		bar.getEndEdit().setText("2024043000:00");
		bar.getSearchBtn().performClick();
		ListView list = history.alarmListview;
		// The first search must show exactly 10 rows; the pull then has to bring the count to 12.
		TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10, 10000);
		pull(history.mPullListView);
		TestSupport.until(() -> list.getAdapter().getCount() == 12, 10000);
		// Index 11 is the last row and must be the day-21 record, so rows stay in ascending time
		// order across the two loads.
		DoorInfoType last = (DoorInfoType) list.getAdapter().getItem(11);
		assertEquals("2024-04-21 09:00:00", last.getTime());
	}

	@Test
	public void doorSettingsAddAPasswordAndACard() throws Exception {
		SettingActivity settings = (SettingActivity) doorMenu(2);
		// Row 0 of the settings list opens password entry; row 1, used further down, opens card
		// capture.
		settings.settingList.performItemClick(null, 0, 0);
		AddPswActivity psw = next(settings, AddPswActivity.class);
		EditText name = psw.findViewById(R.id.username_edit);
		EditText p1 = psw.findViewById(R.id.password_edit);
		EditText p2 = psw.findViewById(R.id.psw_conform_edit);
		name.setText("visitor");
		// Each row is {password, confirmation, name of the string resource of the expected toast}:
		// a mismatch, five digits, a letter among digits, and a password refused as too simple.
		String[][] refused = { { "135790", "135791", "err_diffrent_psw" }, { "12345", "12345", "psw_must_six_num" },
				{ "12a456", "12a456", "psw_must_six_num" }, { "654321", "654321", "psw_too_simple" } };
		for (String[] r : refused) {
			p1.setText(r[0]);
			p2.setText(r[1]);
			psw.okBtn.performClick();
			TestSupport.until(() -> true, 0);
			// The expected text is looked up by resource name, so the table can hold plain
			// strings; r[0] labels a failing assertion.
			int id = psw.getResources().getIdentifier(r[2], "string", psw.getPackageName());
			assertEquals(r[0], psw.getString(id), ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts may reach the gateway's password map.
		assertTrue(!StandIns.state().doorPasswords.containsKey("visitor"));
		p1.setText("135790");
		p2.setText("135790");
		psw.okBtn.performClick();
		TestSupport.until(() -> psw.isFinishing(), 10000);
		assertEquals(psw.getString(R.string.succ_add_psw), ShadowToast.getTextOfLatestToast());
		assertEquals("135790", StandIns.state().doorPasswords.get("visitor"));

		settings.settingList.performItemClick(null, 1, 0);
		GetAndSaveCard card = next(settings, GetAndSaveCard.class);
		// The card screen obtains a card number by itself; the test waits for it, checks the label
		// shows it, and later finds it among the gateway's cards.
		String cardNo = TestSupport.until(() -> card.cardNo, 10000);
		assertEquals(cardNo, card.cardNoTxt.getText().toString());
		card.userNameEdit.setText("visitor");
		card.saveBtn.performClick();
		TestSupport.until(() -> card.isFinishing(), 10000);
		assertEquals(card.getString(R.string.succ_add_card), ShadowToast.getTextOfLatestToast());
		assertTrue(StandIns.state().cards.contains(cardNo));
	}
}
