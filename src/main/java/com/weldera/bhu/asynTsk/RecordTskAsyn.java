/*
 * Asks the device, through the app's socket message queue, to start recording video on one
 * channel, then reports success or failure to a Handler. doInBackground queues a CommandAskMsg
 * carrying the channel number. It then polls MessageQueenManager every 100 ms for a reply with the
 * same sequence number, and gives up after Const.MAX_SHORT_TIME milliseconds. onPostExecute parses
 * the reply with CMDMsgHandler and sends MSG_UPDATE_RECORDING for error code 0, otherwise
 * MSG_ERROR_RECORD_START.
 */
package com.weldera.bhu.asynTsk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.saxparser.CMDMsgHandler;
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

public class RecordTskAsyn extends AsyncTask<Void, Void, String> {

	/**
	 * These are instance fields, not static, so callers read them through a task object or match
	 * the values 20 and 21.
	 */
	public final int MSG_UPDATE_RECORDING = 20;
	public final int MSG_ERROR_RECORD_START = 21;

	Handler handler;
	String channel;

	public RecordTskAsyn(Handler mhandler, int mchannel) {
		super();
		handler = mhandler;
		// Kept as text because it is passed to setInfo as a string, e.g. 3 becomes "3".
		channel = String.valueOf(mchannel);
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		boolean isfinsh = false;
		BHUApplication.getInstance().getConnect();

		CommandAskMsg addPswMsg = new CommandAskMsg(0,
				Const.CMD_VALUE_RECORD_VIDEO_START, Const.MSG_CMD_REQ,
				Tools.gernarateSqcId());
		addPswMsg.setInfo(channel);

		MessageQueenManager.getInstance().addReqMessage(addPswMsg);

		long time = System.currentTimeMillis();
		// The 100 ms sleep also runs after a reply arrives, and an interrupt only cuts one sleep
		// short without ending the loop.
		while (!isfinsh) {
			result = MessageQueenManager.getInstance().searchSqcId(
					addPswMsg.getSqueencNo());
			if (result != null) {
				isfinsh = true;
			} else {
				// 判断超时
				long timenow = System.currentTimeMillis();
				// Ends once more than MAX_SHORT_TIME has passed since the request was queued,
				// leaving result null.
				if (timenow - Const.MAX_SHORT_TIME > time) {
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

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				// SAXParse
				SAXParserFactory factory;
				factory = SAXParserFactory.newInstance();
				SAXParser parser;
				parser = factory.newSAXParser();
				XMLReader reader;
				reader = parser.getXMLReader();
				CMDMsgHandler cmdhandler = new CMDMsgHandler();
				reader.setContentHandler(cmdhandler);

				// set InputSource
				StringReader r = new StringReader(result);
				reader.parse(new InputSource(r));
				// Any nonzero error code in the reply counts as a failed start.
				if (cmdhandler.getErrorcode() == 0) {
					Message msg = new Message();
					msg.what = MSG_UPDATE_RECORDING;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_ERROR_RECORD_START;
					handler.sendMessage(msg);
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_ERROR_RECORD_START);
			} catch (SAXException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_ERROR_RECORD_START);
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_ERROR_RECORD_START);
			}

		} else {
			Message msg = new Message();
			msg.what = MSG_ERROR_RECORD_START;
			handler.sendMessage(msg);
		}
	}
}
