/*
 * Asks the device to stop recording on one channel through the shared message queue, and reports
 * the outcome to a handler. doInBackground calls getConnect on the application and queues a
 * stop-record CommandAskMsg carrying the channel. It then polls MessageQueenManager for a reply
 * with that message's sequence number. onPostExecute parses the reply XML with CMDMsgHandler. It
 * sends MSG_RECORD_STOP_SUCC when the error code is 0, and MSG_RECORD_STOP_FAIL for any other
 * code, a parse error or no reply.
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

public class StopRecordTskAsyn extends AsyncTask<Void,Void,String>{
	/**
	 * The what codes sent to the handler; the receiving side matches on 22 and 23.
	 */
	public static final int MSG_RECORD_STOP_SUCC = 22;
	public static final int MSG_RECORD_STOP_FAIL = 23;
	
	Handler handler;
	String channel;
	
	public StopRecordTskAsyn(Handler mhandler,int mchannel){
		handler = mhandler;
		// The channel is kept as its decimal text because it is handed to setInfo; channel 3
		// becomes "3".
		channel = String.valueOf(mchannel);
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		boolean isfinsh = false;
		BHUApplication.getInstance().getConnect();
		
		CommandAskMsg addPswMsg = new CommandAskMsg(
				0,
				Const.CMD_VALUE_RECORD_VIDEO_STOP,
				Const.MSG_CMD_REQ,
				Tools.gernarateSqcId());
		addPswMsg.setInfo(channel);
		MessageQueenManager.getInstance().addReqMessage(addPswMsg);

		// Queue the command, then poll for the reply with the same sequence number until it arrives or times out
		long time = System.currentTimeMillis();
		while (!isfinsh) {
			result = MessageQueenManager.getInstance().searchSqcId(addPswMsg.getSqueencNo()
					);
			if (result != null) {
				isfinsh = true;
			} else {
				long timenow = System.currentTimeMillis();
				// Now minus the limit greater than start is the same as elapsed time above
				// Const.MAX_SHORT_TIME; on timeout, result stays null.
				if ((timenow - Const.MAX_SHORT_TIME) > time) {
					isfinsh = true;
				}
			}
			try {
				// The 100 ms sleep spaces out the queue lookups; it also runs once more after a
				// reply is found.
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
				CMDMsgHandler cmdhandler = new CMDMsgHandler();
				reader.setContentHandler(cmdhandler);
				StringReader r = new StringReader(result);
				reader.parse(new InputSource(r));
				if(cmdhandler.getErrorcode()==0){
					//停止录像完成
					Message msg  = new Message();
					msg.what = MSG_RECORD_STOP_SUCC;
					handler.sendMessage(msg);
				}else{
					Message msg  = new Message();
					msg.what = MSG_RECORD_STOP_FAIL;
					handler.sendMessage(msg);	
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_RECORD_STOP_FAIL);
			} catch (SAXException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_RECORD_STOP_FAIL);
			} catch (IOException e) {
				// Read errors send the failure code without printing the stack trace.
				handler.sendEmptyMessage(MSG_RECORD_STOP_FAIL);
			}
		}else{
			Message msg  = new Message();
			msg.what = MSG_RECORD_STOP_FAIL;
			handler.sendMessage(msg);
		}
	}
	
	
}
