/*
 * Reads characters from a TCP socket and joins them in dealMsg until the text ends with
 * "</Message>", then parses the header with a SAX HeadMsgHandler and routes the message by type.
 * Alarm and door events go to their MessageQueenManager queues, and a reply carrying the header's
 * sequence, destination, session and source ids is queued for sending. Any other message is stored
 * as a response under its sequence id. When a read returns nothing or fails, the application is
 * marked disconnected, UDPSocketManager is re-initialised, a relogin runs if that succeeds, and
 * the loop waits 10 s.
 */
package com.weldera.bhu.socket;

import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.saxparser.HeadMsgHandler;
import com.weldera.bhu.model.xmlMessage.AlarmResp;
import com.weldera.bhu.model.xmlMessage.DoorRcvRspMsg;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.LoginUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Socket;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 消息接受线程
 *
 */
@Deprecated
public class CopyMessageRcvTrd implements Runnable {

	private BufferedReader bufReader;
	Socket socket;
	/**
	 * Chunk size in chars for each read; a message longer than this spans several reads and is
	 * joined in dealMsg.
	 */
	final int BUFFERLENTH = 8192;
	
	public CopyMessageRcvTrd(Socket skt){
		socket = skt;
	}

	
	
	String TAG = "MessageRcvTrd";
	/**
	 * Text received so far for the message being assembled; it grows across loop passes until it
	 * ends with the closing tag.
	 */
	String dealMsg = "";

	@Override
	public void run() {
		while(!isStop){
			try {
				Log.i(TAG,"RCV---------------");
				// A GBK reader is wrapped around the socket stream when none is held.
				if(null == bufReader){
					bufReader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"gbk"));
				}
				
				char[] buf = new char[BUFFERLENTH];
				if(null != bufReader){
					// read returns -1 at end of stream; that is treated like an IO error below so
					// the reconnect path runs.
					int num = bufReader.read(buf);
					if(num > 0){
						if(dealMsg.equalsIgnoreCase("")){
							dealMsg = String.copyValueOf(buf, 0, num);
						}else{
							dealMsg += String.copyValueOf(buf, 0, num);
						}
					}else{
						// Thrown only so the outer catch performs the reconnect sequence.
						throw new IOException();
					}
					
					if(Const.IS_DEBUG){
						Log.i(TAG,dealMsg);
					}
					// Completion is judged only by the trailing tag: reads "<Message>..." and then
					// "...</Message>" are joined and parsed once the second one arrives.
					if( dealMsg.endsWith("</Message>")) {
						try {
							Log.i(TAG,"dealMsg"+dealMsg);

							SAXParserFactory factory = SAXParserFactory.newInstance();
			                SAXParser parser = factory.newSAXParser();
			                XMLReader reader = parser.getXMLReader();
			                // 不解析外部实体
			                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			                HeadMsgHandler handler = new HeadMsgHandler();
			                reader.setContentHandler(handler);
			                StringReader r = new StringReader(dealMsg);
			                reader.parse(new InputSource(r));
							
							// Alarm and door events are handed on and acknowledged by queueing a
							// reply object for the send thread; any other type is treated as the
							// answer to an earlier request.
							if(handler.getType().equalsIgnoreCase(Const.MSG_AUTO_ALARM)){
								MessageQueenManager.getInstance().addAlarmMessage(dealMsg);
								AlarmResp respMsg = new AlarmResp(handler.getSqueenceId());
								respMsg.setDistnationId(handler.getDestinationId());
								respMsg.setSessionId(handler.getSessionId());
								respMsg.setSourceId(handler.getSourceId());
								MessageQueenManager.getInstance().addReqMessage(respMsg);
							}else if(handler.getType().equalsIgnoreCase(Const.MSG_DOOR_EVENT)){
								MessageQueenManager.getInstance().addDoorMessage(dealMsg);
								DoorRcvRspMsg respMsg = new DoorRcvRspMsg(handler.getSqueenceId());
								respMsg.setDistnationId(handler.getDestinationId());
								respMsg.setSessionId(handler.getSessionId());
								respMsg.setSourceId(handler.getSourceId());
								MessageQueenManager.getInstance().addReqMessage(respMsg);
							}else {
								// Kept in the response list so a caller can fetch it with
								// searchSqcId using the same sequence id.
								MessageQueenManager.getInstance().addRsp(new ReponsePkg(handler.getSqueenceId(),dealMsg));
							}
							// Reset after a successful dispatch; if parsing throws, dealMsg is
							// cleared in the catch below.
							bufReader = null;
							dealMsg = "";
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure discards all buffered text, so the next read starts
							// a fresh message.
							dealMsg = "";
						}																																
					}
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}	
				
			} catch (IOException e) {
				
				Log.i(TAG,"数据流IO异常");
				// Steps run in this order: mark the connection down, drop the old UDP connection,
				// re-initialise, and relogin only if init succeeded.
				BHUApplication.getInstance().setconnectSocket(false);
				UDPSocketManager.getInstance().setDisconnect();
				boolean isConnect = UDPSocketManager.getInstance().init();
				if(isConnect){
					LoginUtil.relogin("",true);
					Log.i(TAG,"socket reconnect----succ");
				}
				try {
					// 10 s back-off before the loop reads again, whether or not the reconnect
					// worked.
					Thread.sleep(10000);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				
			}
		}
		
	}

	/**
	 * volatile so that a stop() call from another thread is seen at the next loop check.
	 */
	volatile boolean isStop = false;
	public void stop(){
		isStop = true;
	}
	
	public void setRun(){
		isStop = false;
	}
	
}
