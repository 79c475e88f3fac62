/*
 * Drives LocusPassWordView with synthetic touch events on a 300x300 layout and checks the point
 * string it passes to its completion listener. It then checks verifyPassword against the gesture
 * stored for each user in BHUApplication.
 */
package com.weldera.bhu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.weldera.bhu.application.BHUApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocusPassWordViewTest {

	/**
	 * Down time and event time are the same moment; each event is dispatched and then recycled.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void drawnPatternGivesPointIndexesAndIsCheckedAgainstStoredGesture() {
		LocusPassWordView view = new LocusPassWordView(RuntimeEnvironment.getApplication());
		// 300x300: point centres at 50, 150 and 250 on each axis, numbered row by row.
		view.layout(0, 0, 300, 300);
		final String[] drawn = new String[1];
		view.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				drawn[0] = password;
			}
		});

		// Down at point 0, then moves across 1 and 2 and down to 5; the move back to 1 adds
		// nothing, and the up at (150,250) adds 7, giving "01257".
		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		touch(view, MotionEvent.ACTION_MOVE, 150, 50);
		touch(view, MotionEvent.ACTION_MOVE, 250, 50);
		touch(view, MotionEvent.ACTION_MOVE, 250, 150);
		touch(view, MotionEvent.ACTION_MOVE, 150, 50); // an already used point is not added again
		touch(view, MotionEvent.ACTION_UP, 150, 250);
		assertEquals("01257", drawn[0]);

		// verifyPassword must match alice's stored gesture exactly, so the prefix "0125" fails.
		BHUApplication.getInstance().setP2PGuesture("alice", "01257");
		assertTrue(view.verifyPassword("alice", drawn[0]));
		assertFalse(view.verifyPassword("alice", "0125"));
		// A user without a stored gesture never matches.
		assertFalse(view.verifyPassword("bob", ""));
	}
}
