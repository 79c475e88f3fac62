/*
 * Opens a TCP socket for talk-back audio off the UI thread. Back on the UI thread, it hands the
 * connected socket to a new AudioSpeek, starts it, and posts MSG_SPEEK_SUCC or MSG_SPEEK_ERROR to
 * the handler.
 */
package com.weldera.bhu.G711a;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.BHUPreference;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SpeekAycnTask extends AsyncTask<Void, Void, Boolean> {

	SocketAddress socketAddr;
	Socket speekSkt = null;
	boolean isConnect;
	Handler uiHandler;
	AudioSpeek audio;
	Context ctx;
	public static final int MSG_SPEEK_SUCC = 10;
	public static final int MSG_SPEEK_ERROR = 11;

	public SpeekAycnTask(SocketAddress addr, Handler handler,Context ctx) {
		this.ctx = ctx;
		uiHandler = handler;
		socketAddr = addr;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			// With no address given, connects to the host from BHUPreference on the application's
			// TCP audio port.
			if (socketAddr == null) {
				socketAddr = new InetSocketAddress(
						BHUPreference.getlocalhost(),
						BHUApplication.getInstance().getTCPAudioPort());
			}

			speekSkt = new Socket();
			// Gives up after 10 seconds; on failure the socket is closed and false is returned.
			speekSkt.connect(socketAddr, 10000);
			// Disables Nagle's algorithm so small audio writes go out without delay.
			speekSkt.setTcpNoDelay(true);
			isConnect =true;

		} catch (IOException e) {
			e.printStackTrace();
			if(speekSkt != null)
			{
				try {speekSkt.close();} catch (IOException e1) {}
			}
			isConnect = false;
		}
		return isConnect;
	}

	@Override
	protected void onPostExecute(Boolean isConnectNow) {

		if (isConnectNow) {
			audio = new AudioSpeek(speekSkt,ctx);
			audio.start();
			Message msg = new Message();
			msg.what = MSG_SPEEK_SUCC;
			uiHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = MSG_SPEEK_ERROR;
			uiHandler.sendMessage(msg);
		}

	}

	/**
	 * Does nothing until onPostExecute has created the AudioSpeek.
	 */
	public void stop(){
		if(audio!=null){
			audio.stop();
		}
	}
	
}
