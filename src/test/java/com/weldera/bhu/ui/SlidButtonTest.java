/*
 * Checks that SlidButton reports a toggle made by a tap to its OnChangedListener, but not a state
 * set through setChoose.
 */
package com.weldera.bhu.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidButtonTest {

	/**
	 * A down and an up at the same point (20,10), 50 ms apart, with no move between them.
	 */
	private static void tap(SlidButton b) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 10, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 10, 0);
		b.dispatchTouchEvent(down);
		b.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	@Test
	public void tapTogglesAndReportsButSetChooseStaysSilent() {
		SlidButton button = new SlidButton(RuntimeEnvironment.getApplication());
		button.layout(0, 0, 100, 40);
		final List<Boolean> states = new ArrayList<Boolean>();
		button.SetOnChangedListener(new SlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				states.add(checkState);
			}
		});
		// setChoose(true) checks the button without calling the listener, so the first tap reports
		// false and the second reports true.
		button.setChoose(true);
		assertEquals(0, states.size());

		tap(button);
		tap(button);
		assertEquals(Arrays.asList(false, true), states);
	}
}
