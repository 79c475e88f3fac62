/*
 * Turns gestures into messages for the given Handler. A confirmed single tap sends MSG_SINGLE_TAP,
 * and a long press sets isLongPressed and sends MSG_LONG_PRESS_START.
 */
package com.weldera.bhu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGuestrure extends GestureDetector.SimpleOnGestureListener {
	boolean isLongPressed;
	public static final int MSG_SINGLE_TAP = 100;
	public static final int MSG_LONG_PRESS_START = 101;
	public static final int MSG_LONG_PRESS_END = 102;
	private Handler mhander;
	private Context mContext;

	public MyGuestrure(Handler handler) {
		mhander = handler;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Message.obtain with the handler makes it the target, so sendToTarget delivers the
		// message there.
		Message msg = Message.obtain(mhander);
		msg.what = MSG_SINGLE_TAP;
		msg.sendToTarget();
		// Returns false after sending, leaving the event unconsumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		isLongPressed = true;
		Message msg = Message.obtain(mhander);
		msg.what = MSG_LONG_PRESS_START;
		msg.sendToTarget();
	}
}
