/*
 * Polls MessageQueenManager every 100 ms for an outgoing Imessage and sends its string as one UDP
 * datagram to the local host, on the port BHUApplication reports. Send failures are logged and
 * that message is dropped. The loop runs until stop() sets the volatile flag.
 */
package com.weldera.bhu.socket;

import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.xmlMessage.Imessage;
import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 消息发送UDP包 
 *
 */
public class PackageSendTrd implements Runnable {

	private String TAG = "SENDTRD";
	DatagramSocket ds;
	private byte[] buffer = new byte[1024];
	public PackageSendTrd(DatagramSocket skt){
		ds = skt;
		isStop = false;
	}

	Imessage rsqMsg;
	
	@Override
	public void run() {
		while(!isStop){
			rsqMsg = MessageQueenManager.getInstance().getMessage();
			if(rsqMsg != null){
				try {
					
					// Address and port are resolved for each send, so a port change in
					// BHUApplication takes effect from the next message.
					InetAddress serverAddress=InetAddress.getLocalHost();
					int port = BHUApplication.getInstance().getUdpComunicatiionPort();
					Log.i("PackageSendTrd","connectUdpComunicatiionPort"+port);
					DatagramPacket dp = new DatagramPacket(buffer, buffer.length,serverAddress, port);
					String sendStr = rsqMsg.getString();
					// setData replaces the 1024-byte placeholder, so the datagram length equals
					// the encoded message length rather than 1024.
					dp.setData(sendStr.getBytes(Const.CHARACTER_FORMATER));
					ds.send(dp);
					
					if(Const.IS_DEBUG){
						Log.i(TAG,"SEND---------------"+sendStr);
					}
				} catch(IOException e){
					Log.e(TAG,"IO异常!!!!!");	
					
				}catch(NullPointerException e){
					e.printStackTrace();
					Log.e(TAG,"nullpoint!!!!!");
				}
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
	}
	boolean isConnected;
	volatile boolean isStop;
	public void stop(){
		isStop = true;
	}
	public void setRun(){
		isStop = false;
	}

}
