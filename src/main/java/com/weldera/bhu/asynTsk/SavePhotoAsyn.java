/*
 * Copies a file on a background thread with FileUtil.copy and tells a Handler whether it worked. A
 * return of 0 sends MESSAGE_SUCC (-1), and any other value sends MESSAGE_FAIL (-2).
 */
package com.weldera.bhu.asynTsk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.util.FileUtil;

public class SavePhotoAsyn extends AsyncTask<Void, Void, Integer> {

	public static final int MESSAGE_SUCC = -1;
	public static final int MESSAGE_FAIL = -2;

	String from;
	String toBaseFile;
	String to;
	Handler uiHandler;

	public SavePhotoAsyn(String fromFile, String toBase, String toFile,
			Handler hander) {
		super();
		from = fromFile;
		to = toFile;
		toBaseFile = toBase;
		uiHandler = hander;

	}

	@Override
	protected Integer doInBackground(Void... params) {
		FileUtil file = new FileUtil();
		// The source, the base location and the target name are passed in that order.
		return file.copy(from,toBaseFile,to);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 0) {
			Message msg = new Message();
			msg.what = MESSAGE_SUCC;
			uiHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = MESSAGE_FAIL;
			uiHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
}
