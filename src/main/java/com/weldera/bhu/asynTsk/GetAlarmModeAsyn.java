/*
 * Reads the device's current alarm mode and its list of available modes through
 * MessageQueenManager. doInBackground queues a read-alarm-mode command and polls every 100 ms for
 * the matching reply, for up to Const.MAX_LONG_TIME. onPostExecute parses the reply with
 * CMDMsgHandler, stores the mode and the list, and posts one of the three ALARM_MODE_MSG codes.
 * getCurrMode and getmodeList are meaningful only after ALARM_MODE_MSG_SUCC, because the fields
 * are set just before that message is sent.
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

public class GetAlarmModeAsyn extends AsyncTask<Void, Void, String> {

	Handler myhandler;
	String nowMode ;
	String[] modes ;
	public static final int ALARM_MODE_MSG_ERROR = 101;
	public static final int ALARM_MODE_MSG_NETERROR = 100;
	public static final int ALARM_MODE_MSG_SUCC = 102;
	
	public GetAlarmModeAsyn(Handler hander) {
		myhandler = hander;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;

		boolean isfinsh = false;
		BHUApplication.getInstance().getConnect();
		CommandAskMsg getSpeechMsg = new CommandAskMsg(0,
				Const.CMD_VALUE_READ_ALARM_MODE, Const.MSG_CMD_REQ,
				Tools.gernarateSqcId());
		MessageQueenManager.getInstance().addReqMessage(
				getSpeechMsg);
		long time = System.currentTimeMillis();
		while (!isfinsh) {
			result = MessageQueenManager.getInstance().searchSqcId(
					getSpeechMsg.getSqueencNo());
			if (result != null) {
				isfinsh = true;
			} else {
				long timenow = System.currentTimeMillis();
				// Waits for the long limit, unlike the clear-voice and device-catalog tasks, which
				// wait MAX_SHORT_TIME.
				if ((timenow - Const.MAX_LONG_TIME) > time) {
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
				CMDMsgHandler msgHandle = new CMDMsgHandler();
				xmlReader.setContentHandler(msgHandle);
				StringReader r = new StringReader(result);
				xmlReader.parse(new InputSource(r));
				if (msgHandle.getErrorcode() == 0) {
					// The value is split on '|'. "a|b|c" gives nowMode "a" and modes {"b","c"},
					// while "a" gives nowMode "a" and leaves modes null.
					String[] times = msgHandle.getValue() == null ? null : msgHandle.getValue().split("\\|");
					// split drops trailing empty strings, so an empty array comes only from a
					// value made of separators, such as "|", which is then kept whole as nowMode.
					// An empty value splits into one empty string and reaches the success path
					// with nowMode "". A null value posts ALARM_MODE_MSG_ERROR.
					if(times==null||times.length<=0){
						if(msgHandle.getValue()==null||msgHandle.getValue().equalsIgnoreCase("")){
							Message msg = new Message();
							msg.what = ALARM_MODE_MSG_ERROR;
							myhandler.sendMessage(msg);
							return ;
						}else{
							nowMode = msgHandle.getValue();
						}
					}else{
						nowMode = times[0];
						if(times.length>1){
						modes=new String[times.length-1];
						for(int i =1;i<times.length;i++){
							modes[i-1]=times[i];
						}
						}
					}
						Message msg = new Message();
						msg.what = ALARM_MODE_MSG_SUCC;
						myhandler.sendMessage(msg);

				} else{
					Message msg = new Message();
					msg.what = ALARM_MODE_MSG_ERROR;
					myhandler.sendMessage(msg);
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				myhandler.sendEmptyMessage(ALARM_MODE_MSG_ERROR);
			} catch (SAXException e) {
				e.printStackTrace();
				myhandler.sendEmptyMessage(ALARM_MODE_MSG_ERROR);
			} catch (IOException e) {
				myhandler.sendEmptyMessage(ALARM_MODE_MSG_ERROR);
			}

		} else {
			Message msg = new Message();
			msg.what = ALARM_MODE_MSG_NETERROR;
			myhandler.sendMessage(msg);
			// A timeout posts ALARM_MODE_MSG_NETERROR and also calls setconnectSocket(false) on
			// the application, unlike a parse or device error.
			BHUApplication.getInstance().setconnectSocket(false);
		}
	}
	/**
	 * Returns null until a successful reply has been parsed.
	 */
	public String getCurrMode(){
		return nowMode ;
		
	}
	public String[] getmodeList(){
		return modes ;
	}
}
