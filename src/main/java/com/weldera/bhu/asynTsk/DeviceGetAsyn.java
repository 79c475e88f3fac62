/*
 * Requests the IE_Device_Catalog parameter through MessageQueenManager and hands the raw reply to
 * an onGetDataSucc listener. The background step queues a ParamGetMsg and polls every 100 ms for
 * the reply with the same sequence number until Const.MAX_SHORT_TIME passes. Parsing the reply is
 * left entirely to the listener.
 */
package com.weldera.bhu.asynTsk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.model.xmlMessage.ParamGetMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.util.ArrayList;

public class DeviceGetAsyn extends AsyncTask<Void, Void, String> {
	Handler uiHandler;
	onGetDataSucc onsucc;

	public DeviceGetAsyn(Handler mHandler, onGetDataSucc mOnSuccListener) {
		uiHandler = mHandler;
		onsucc = mOnSuccListener;
	}

	@Override
	protected String doInBackground(Void... params) {

		String result = null;
		boolean isfinsh = false;
		BHUApplication.getInstance().getConnect();
		ParamGetMsg camListMsg = new ParamGetMsg(Tools.gernarateSqcId());
		ArrayList<String> camparams = new ArrayList<String>();
		camparams.add("IE_Device_Catalog");
		camListMsg.setParams(camparams);
		MessageQueenManager.getInstance().addReqMessage(camListMsg);
		long time = System.currentTimeMillis();
		while (!isfinsh) {
			result = MessageQueenManager.getInstance().searchSqcId(
					camListMsg.getSqueencNo());
			if (result != null) {
				isfinsh = true;
			} else {
				long timenow = System.currentTimeMillis();
				if ((timenow - Const.MAX_SHORT_TIME) > time) {
					isfinsh = true;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 运行结束后
	 * 
	 * @param result
	 */
	@Override
	protected void onPostExecute(String result) {

		if (result != null) {
			// Runs on the UI thread with the unparsed reply string; when no reply arrived in time,
			// message 0 goes to the handler instead.
			onsucc.getData(result);
		} else {
			Message msg = new Message();
			msg.what = 0;
			uiHandler.sendMessage(msg);
		}
	}

}
