/*
 * Sets the device's alarm mode through the socket message queue and reports the outcome to a
 * Handler. doInBackground queues a CommandAskMsg with the mode index as text. It then polls
 * MessageQueenManager every 100 ms for the reply matching its sequence number, for up to
 * Const.MAX_LONG_TIME milliseconds. onPostExecute parses the reply with CMDMsgHandler. Error code
 * 0 sends ALARM_MODE_SET_SUCC with the mode in obj, a nonzero code or a SAX error sends
 * ALARM_MODE_SET_MSG_ERROR, and no reply sends ALARM_MODE_SET_NETERROR.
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

public class SelModeAsyn extends AsyncTask<Void, Void, String>{

	public static final int ALARM_MODE_SET_NETERROR = 200;
	public static final int ALARM_MODE_SET_MSG_ERROR = 202;
	public static final int ALARM_MODE_SET_SUCC = 203;
	
	int modeIdx;
	Handler myhandler;
	
	public SelModeAsyn(Handler handler,int mode){
		this.myhandler = handler;
		modeIdx = mode;
	}
	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		boolean isfinsh = false;
		BHUApplication.getInstance().getConnect();
		
		
		CommandAskMsg setAlarmModeMsg = new CommandAskMsg(0,
				Const.CMD_VALUE_SET_ALARM_MODE,
				Const.MSG_CMD_REQ, Tools.gernarateSqcId());
		// The mode goes out as a decimal string, e.g. 2 becomes "2".
		setAlarmModeMsg.setInfo(String.valueOf(modeIdx));
		
		MessageQueenManager.getInstance().addReqMessage(setAlarmModeMsg);
		
		long time = System.currentTimeMillis();
		while(!isfinsh){
			// The request's own sequence number is the key that matches its reply in the queue.
			result = MessageQueenManager.getInstance().searchSqcId(setAlarmModeMsg.getSqueencNo());
			if(result!=null){
				isfinsh = true;
			}else{
				//判断超时
				long timenow = System.currentTimeMillis();
				// Stops once more than MAX_LONG_TIME has elapsed since queuing, leaving result
				// null.
				if(timenow - Const.MAX_LONG_TIME > time){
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
		if(result != null){
			try{
				//SAXParse
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				CMDMsgHandler handler = new CMDMsgHandler();
				reader.setContentHandler(handler);
				//set InputSource
				StringReader r = new StringReader(result);
				reader.parse(new InputSource(r));
				if(handler.getErrorcode() == 0){
					Message msg = new Message();
					msg.what = ALARM_MODE_SET_SUCC;
					// obj holds the mode as a boxed Integer, so the receiver knows which mode took
					// effect.
					msg.obj = modeIdx;
					myhandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = ALARM_MODE_SET_MSG_ERROR;
					myhandler.sendMessage(msg);
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = ALARM_MODE_SET_MSG_ERROR;
				myhandler.sendMessage(msg);
			} catch (IOException e) {
			}
				
	}else{
			Message msg = new Message();
			msg.what = ALARM_MODE_SET_NETERROR;
			myhandler.sendMessage(msg);
			// Only a missing reply marks the socket as disconnected; error replies leave the
			// connection flag as it was.
			BHUApplication.getInstance().setconnectSocket(false);
		}
	}
}
