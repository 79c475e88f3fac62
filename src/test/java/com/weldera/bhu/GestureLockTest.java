/*
 * Tests the gesture lock for the P2P user saved in setUp: drawing a pattern on
 * SettingLockingActivity, unlocking with it on P2PUnLockActivity, and the unlock screen's links
 * that clear the lock or switch to local login. draw turns point numbers into one touch gesture on
 * the pad, then idles the main looper so the screen's response is shown before the asserts. next
 * waits for the activity a screen starts.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.User;
import com.weldera.bhu.util.Const;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gesture lock: set it after the first P2P login, then unlock with it. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	static final String USER = "owner@home.example";

	@Before
	public void setUp() throws Exception {
		TestSupport.standIns();
		User user = new User();
		user.setUserName(USER);
		user.setPsw("1234");
		// Saves the user that both tests unlock as; open passes the same name in its intent.
		BHUApplication.getInstance().saveP2Puser(user);
	}

	private static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c, new Intent().putExtra(Const.INTENT_USERNAME, USER)).setup().get();
	}

	private static void touch(View v, int action, int point) {
		long now = SystemClock.uptimeMillis();
		// on a 300x300 pad the point centres are at 50, 150 and 250, numbered row by row
		MotionEvent e = MotionEvent.obtain(now, now, action, 50 + 100 * (point % 3), 50 + 100 * (point / 3), 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Draws the points in order on the activity's pad and lets its handler run. */
	private static void draw(Activity a, int... points) {
		View pad = a.findViewById(R.id.mLocusPassWordView);
		// Gives the pad a fixed 300-pixel square, the size that the point positions in touch
		// assume.
		pad.layout(0, 0, 300, 300);
		touch(pad, MotionEvent.ACTION_DOWN, points[0]);
		for (int i = 1; i < points.length; i++)
			touch(pad, MotionEvent.ACTION_MOVE, points[i]);
		// UP repeats the last point so the gesture ends on it.
		touch(pad, MotionEvent.ACTION_UP, points[points.length - 1]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String str(int res) {
		return BHUApplication.getInstance().getString(res);
	}

	private static Intent next(Activity from) throws InterruptedException {
		return TestSupport.until(() -> shadowOf(from).getNextStartedActivity(), 10000);
	}

	@Test
	public void setGestureThenUnlockWithIt() throws Exception {
		SettingLockingActivity set = open(SettingLockingActivity.class);
		// Three points are refused; four are taken and the screen asks for the pattern again.
		draw(set, 0, 1, 2);
		assertEquals(str(R.string.errorGuesture), text(set, R.id.hintText));
		draw(set, 0, 1, 2, 5);
		assertEquals(str(R.string.drawLockGuestureAgain), text(set, R.id.hintText));
		// A different second drawing is refused; the next two matching drawings set the lock, and
		// the screen then goes to the location list.
		draw(set, 0, 1, 2, 4);
		assertEquals(str(R.string.differentdrawGuesture), text(set, R.id.hintText));
		draw(set, 0, 1, 2, 5);
		draw(set, 0, 1, 2, 5);
		assertEquals(NewSelcetLocationActivity.class.getName(), next(set).getComponent().getClassName());

		P2PUnLockActivity unlock = open(P2PUnLockActivity.class);
		// A wrong pattern shows the password-error text in the userName view and starts nothing.
		draw(unlock, 3, 4, 5, 8);
		assertEquals(str(R.string.psw_erorr), text(unlock, R.id.userName));
		assertEquals(null, shadowOf(unlock).getNextStartedActivity());
		draw(unlock, 0, 1, 2, 5);
		Intent i = next(unlock);
		// The login page opened after a good unlock must carry INTENT_TEMP_PAGE set to true.
		assertTrue(i.getBooleanExtra(Const.INTENT_TEMP_PAGE, false));
		// the login page it opens logs in with the saved user and goes on to the location list
		LoginP2PActivity login = Robolectric.buildActivity(LoginP2PActivity.class, i).setup().get();
		assertEquals(NewSelcetLocationActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void otherUserAndForgotGestureClearItAndLocalLoginOpensLanList() throws Exception {
		for (int link : new int[] { R.id.otheruser, R.id.forgetGuesture }) {
			// The lock is set again before each link, so each link is shown clearing it; both must
			// lead to the P2P login and leave the stored gesture empty.
			BHUApplication.getInstance().setP2PGuesture(USER, "0125");
			P2PUnLockActivity unlock = open(P2PUnLockActivity.class);
			unlock.findViewById(link).performClick();
			assertEquals(LoginP2PActivity.class.getName(), next(unlock).getComponent().getClassName());
			assertEquals("", BHUApplication.getInstance().getP2PGuesture(USER));
		}
		P2PUnLockActivity unlock = open(P2PUnLockActivity.class);
		unlock.findViewById(R.id.localLogin).performClick();
		Intent i = next(unlock);
		assertEquals(NewSelcetLocationActivity.class.getName(), i.getComponent().getClassName());
		// The default of true makes a missing extra fail, so local login must pass the P2P flag as
		// false.
		assertFalse(i.getBooleanExtra(Const.INTENT_BOOLEAN_P2P, true));
	}
}
