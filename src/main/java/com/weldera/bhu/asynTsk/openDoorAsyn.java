/*
 * Sends an open-door command through the shared message queue and reports the result to a handler.
 * doInBackground calls getConnect on the application and queues a CommandAskMsg built from 0, 3
 * and a new sequence id, with no info. It then polls MessageQueenManager every 100 ms for the
 * reply with that sequence number, until one arrives or Const.MAX_SHORT_TIME elapses.
 * onPostExecute parses the reply XML with DoorOpenMsgHandler. It sends MSG_SUCC when the error
 * code is 0, and MSG_ERROR for other codes, parse failures and no reply.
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

public class openDoorAsyn extends AsyncTask<Void, Void, String> {
	Handler myhandle;

	/**
	 * Values placed in msg.what for the handler passed to the constructor.
	 */
	public static final int MSG_SUCC = 1;
	public static final int MSG_NETERROR = 2;
	public static final int MSG_ERROR = 0;

	public openDoorAsyn(Handler hander) {
		super();
		this.myhandle = hander;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		boolean isfinsh = false;

		BHUApplication.getInstance().getConnect();

		CommandAskMsg openDoorMsg = new CommandAskMsg(0,
				3,
				Const.MSG_CMD_REQ,
				Tools.gernarateSqcId());
		MessageQueenManager.getInstance().addReqMessage(openDoorMsg);

		// Queue the command, then poll for the reply with the same sequence number until it arrives or times out
		long time = System.currentTimeMillis();
		while (!isfinsh) {
			result = MessageQueenManager.getInstance().searchSqcId(openDoorMsg.getSqueencNo());
			if (result != null) {
				isfinsh = true;
			} else {
				long timenow = System.currentTimeMillis();
				// Now minus the limit greater than start means more than Const.MAX_SHORT_TIME has
				// elapsed, and result then stays null.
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

	@Override
	protected void onPostExecute(String result) {
		if(result!=null){
			SAXParserFactory factory;
			try {
				factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				// External general and parameter entities are switched off before the reply is
				// parsed.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DoorOpenMsgHandler handler = new DoorOpenMsgHandler();
				reader.setContentHandler(handler);
				StringReader r = new StringReader(result);
				reader.parse(new InputSource(r));
				if(handler.getErrorcode()==0){
					Message msg = new Message();
					msg.what = MSG_SUCC;
					myhandle.sendMessage(msg);
				}else{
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
				// Read errors report MSG_ERROR like the other parse failures, without a stack
				// trace.
				myhandle.sendEmptyMessage(MSG_ERROR);
	
			}
			
		}else{
			Message msg = new Message();
			msg.what = MSG_ERROR;
			myhandle.sendMessage(msg);
		}
		// The base onPostExecute runs after the handler message has been sent.
		super.onPostExecute(result);
	}
	
}
