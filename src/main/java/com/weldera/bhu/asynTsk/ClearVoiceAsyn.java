/*
 * Sends a clear-alarm-voice command through MessageQueenManager and reports whether the device
 * accepted it. doInBackground queues a CommandAskMsg, then polls every 100 ms for a reply with its
 * sequence number, giving up after Const.MAX_SHORT_TIME. onPostExecute runs on the UI thread,
 * parses the reply with DoorOpenMsgHandler and posts MSG_SUCC for error code 0 or MSG_ERROR
 * otherwise.
 */
package com.weldera.bhu.asynTsk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.saxparser.DoorOpenMsgHandler;
import com.weldera.bhu.model.xmlMessage.CommandAskMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ClearVoiceAsyn  extends AsyncTask<Void, Void, String> {
	public static final int MSG_ERROR = 252;
	public static final int MSG_SUCC = 251;
	public static final int MSG_NETERROR = 250;
	Handler myhandle;
	public ClearVoiceAsyn(Handler uihandler) {
		myhandle = uihandler;
	}
	@Override
	protected String doInBackground(Void... params) {

		String result = null;
		boolean isfinsh = false;
		BHUApplication.getInstance().getConnect();
		CommandAskMsg openDoorMsg = new CommandAskMsg(0,
				Const.CMD_VALUE_CLR_ALARM_VOICE, Const.MSG_CMD_REQ,
				Tools.gernarateSqcId());
		// The reply is found later only by the sequence number generated here, so the lookup must
		// use this same message's getSqueencNo.
		MessageQueenManager
				.getInstance().addReqMessage(
						openDoorMsg);
		long time = System.currentTimeMillis();
		while (!isfinsh) {
			result = MessageQueenManager
					.getInstance().searchSqcId(
							openDoorMsg.getSqueencNo());
			if (result != null) {
				isfinsh = true;
			} else {
				long timenow = System
						.currentTimeMillis();
				// The limit counts from when the request was queued, and it is checked about every
				// 100 ms, so the wait can overrun by up to one sleep.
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
			try {
				SAXParserFactory sax = SAXParserFactory.newInstance();
				// 禁止解析外部实体
				try {
					sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
					sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				SAXParser parser = sax.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				DoorOpenMsgHandler msgHandle = new DoorOpenMsgHandler();
				xmlReader.setContentHandler(msgHandle);
				StringReader r = new StringReader(result);
				xmlReader.parse(new InputSource(r));
				// Only error code 0 counts as success; any other code posts MSG_ERROR with nothing
				// attached.
				if (msgHandle.getErrorcode() == 0) {
					Message msg = new Message();
					msg.what = MSG_SUCC;
					myhandle.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = MSG_ERROR;
					myhandle.sendMessage(msg);
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				myhandle.sendEmptyMessage(MSG_ERROR);
			} catch (SAXException e) {
				e.printStackTrace();
				myhandle.sendEmptyMessage(MSG_ERROR);
			} catch (IOException e) {
				myhandle.sendEmptyMessage(MSG_ERROR);
			}

		} else {
			// No reply within the time limit is also reported as MSG_ERROR, the same code as a
			// rejected command.
			Message msg = new Message();
			msg.what = MSG_ERROR;
			myhandle.sendMessage(msg);

		}
		super.onPostExecute(result);
	}
}
