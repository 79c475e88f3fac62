/*
 * Shows one layout when created; the inner task initializes the UDP socket manager on a background
 * thread, tries a host-name lookup, and logs a line afterwards if initialization reported failure.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.weldera.bhu.socket.UDPSocketManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TestVideoSet extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.device_videosetting_list_item);
	}
	
	
	class connetSocket extends AsyncTask<Void, Void, Boolean>{
		boolean issucc;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			issucc = UDPSocketManager.getInstance().init();
			try {
				// The lookup's result is discarded, and a failed lookup is only printed, so it
				// never changes the returned flag.
				InetAddress.getAllByName("www.baidu.com");
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			
			return issucc;
		}
		
		protected void onPostExecute(Boolean result) {
			if(!result)
				Log.i("Test", "=--------socket connect 　-");
		};
		
	}

}
