/*
 * Receives UDP datagrams on the given socket and decodes each one as a whole XML message using
 * Const.CHARACTER_FORMATER, then parses its header with HeadMsgHandler. Alarm and door events are
 * copied to their MessageQueenManager queues, and an acknowledgement carrying only the sequence id
 * is queued for sending. Other messages are stored as replies under their sequence id. IO errors
 * are logged and the loop goes on, and stop() ends it after the current receive returns.
 */
package com.weldera.bhu.socket;

import android.util.Log;

import com.weldera.bhu.model.saxparser.HeadMsgHandler;
import com.weldera.bhu.model.xmlMessage.AlarmResp;
import com.weldera.bhu.model.xmlMessage.DoorRcvRspMsg;
import com.weldera.bhu.util.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 消息接受线程
 * 
 */
public class MessageRcvTrd implements Runnable {

	private BufferedReader bufReader;
	byte[] rempRead;
	DatagramSocket socket;
	/**
	 * The 8192-byte receive buffer is reused for every datagram, and longer datagrams are
	 * truncated by receive.
	 */
	final int BUFFERLENTH = 8192;
	int sqcSeg;
	int totalSegNum;
	public MessageRcvTrd(DatagramSocket skt) {
		rempRead = new byte[BUFFERLENTH];
		socket = skt;

	}

	String TAG = "MessageRcvTrd";
	String dealMsg = "";
	DatagramPacket dp;
	@Override
	public void run() {

		while (!isStop) {
			try {
				Log.i(TAG, "RCV---------------");
				// A new packet each pass resets its length to the full buffer before receive.
				dp = new DatagramPacket(rempRead,rempRead.length);
				socket.receive(dp);
				int lenth = dp.getLength();
				byte[] resultByte = new byte[lenth];
				// Copies only the received bytes so leftover data from an earlier, larger datagram
				// is not decoded; a 300-byte datagram after a 500-byte one decodes only 300 bytes.
				System.arraycopy(rempRead, 0, resultByte, 0, lenth);
				if (resultByte != null) {
					dealMsg = new String(resultByte,Const.CHARACTER_FORMATER);
					Log.i(TAG,"resultByteLenth"+resultByte.length);

					if (dealMsg != null) {
						try {
							if(Const.IS_DEBUG){
								Log.i(TAG,"dealMsg" + dealMsg);
								Log.i(TAG,"MSGLENTH" + dealMsg.length());
							}
							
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
			                
							if(handler.getType().equalsIgnoreCase(Const.MSG_AUTO_ALARM)){
								MessageQueenManager.getInstance().addAlarmMessage(dealMsg);
								AlarmResp respMsg = new AlarmResp(handler.getSqueenceId());
								MessageQueenManager.getInstance().addReqMessage(respMsg);
							}else if(handler.getType().equalsIgnoreCase(Const.MSG_DOOR_EVENT)){
								MessageQueenManager.getInstance().addDoorMessage(dealMsg);
								DoorRcvRspMsg respMsg = new DoorRcvRspMsg(handler.getSqueenceId());
								MessageQueenManager.getInstance().addReqMessage(respMsg);
							}else {
								MessageQueenManager.getInstance().addRsp(new ReponsePkg(handler.getSqueenceId(),dealMsg));
							}
							bufReader = null;
							dealMsg = "";
							
						} catch (Exception e) {
							// A malformed datagram is skipped; nothing carries over, since each
							// datagram is parsed on its own.
							e.printStackTrace();
						}

						try {
							// 100 ms pause after each decoded datagram.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			} catch (IOException e) {

				Log.i(TAG, "数据流IO异常");
				e.printStackTrace();
			}
		}

	}

	public void stop() {
		isStop = true;
	}

	public void setRun() {
		isStop = false;
	}

	volatile boolean isStop = false;

}
