/*
 * Polls MessageQueenManager every 100 ms for an outgoing Imessage and writes its string form as
 * one line to the TCP socket, flushing each message. IO and null-pointer failures are logged and
 * that message is dropped. The loop runs until stop() sets the volatile flag.
 */
package com.weldera.bhu.socket;

import android.util.Log;

import com.weldera.bhu.model.xmlMessage.Imessage;
import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * 消息发送机器
 * 
 *
 */
@Deprecated
public class CopyPackageSendTrd implements Runnable {

	private String TAG = "SENDTRD";
	public CopyPackageSendTrd(Socket skt){
		socket = skt;
		isStop = false;
	}
	
	private PrintWriter pw;
	Socket socket;
	Imessage rsqMsg;
	@Override
	public void run() {
		
		while(!isStop){
			Log.i(TAG,"SEND---------------");
			rsqMsg = MessageQueenManager.getInstance().getMessage();
			if(rsqMsg != null){
				try {
					// A new PrintWriter wraps the same socket stream for each message; flush
					// pushes the line out at once.
					pw = new PrintWriter(socket.getOutputStream());
					pw.println(rsqMsg.getString());
					pw.flush();
					if(Const.IS_DEBUG){
						System.out.println(rsqMsg.getString());
					}
				} catch(IOException e){
					Log.e(TAG,"IO exception!!!!!");	
				}catch(NullPointerException e){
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
