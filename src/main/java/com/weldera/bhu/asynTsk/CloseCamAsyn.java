/*
 * Stops a LibVLC player off the UI thread, posting MSG_CLOSE_START before the stop and
 * MSG_CLOSE_SUCC once the task finishes.
 */
package com.weldera.bhu.asynTsk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import org.videolan.libvlc.LibVLC;

public class CloseCamAsyn extends AsyncTask<Void, Void, Void> {
	public static final int MSG_CLOSE_START = 23;
	public static final int MSG_CLOSE_SUCC = 24;
	private boolean isStopTsk;
	private Handler mhandler;
	String videourl;
	private LibVLC mLibVLC;
	public CloseCamAsyn(Handler handler,LibVLC libVlc, String vlcUrl) {
		mhandler = handler;
		mLibVLC = libVlc;
		videourl = vlcUrl;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Message msg = Message.obtain(mhandler);
		msg.what = MSG_CLOSE_START;
		msg.sendToTarget();
		// stopTsk only has effect if it is called before this check. A stopped task or a null
		// player skips stop, but MSG_CLOSE_SUCC is still posted.
		if(!isStopTsk&&mLibVLC!=null){
			mLibVLC.stop();
		}
		return null;
	}

	/**
	 * 运行结束后
	 * 
	 * @param result
	 */
	@Override
	protected void onPostExecute(Void result) {
		Message msg = Message.obtain(mhandler);
		msg.what = MSG_CLOSE_SUCC;
		msg.sendToTarget();
		super.onPostExecute(result);
	}
	public void stopTsk(){
		isStopTsk=true;
	}
}
