/*
 * Test activity that starts UDP socket setup in the background through connetSocket and at the
 * same moment opens PhotosGridAcivity with a time range. The range runs from now to 300 minutes
 * later, and both ends are formatted as yyyy-MM-dd HH:mm:ss.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.weldera.bhu.socket.UDPSocketManager;
import com.weldera.bhu.util.Const;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Test extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new connetSocket().execute();
		
		
		Intent i = new Intent(Test.this,PhotosGridAcivity.class);
		Date d = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = formatter.format(d);
		i.putExtra(Const.INTENT_START_TIME, str);
		// setMinutes rolls over into hours and days, so a start of 10:00 gives an end of 15:00.
		d.setMinutes(d.getMinutes()+300);
		str = formatter.format(d);
		i.putExtra(Const.INTENT_END_TIME, str);
		
		
		startActivity(i);
		
	}
	class connetSocket extends AsyncTask<Void, Void, Boolean>{

		boolean issucc;
		@Override
		protected Boolean doInBackground(Void... params) {
			
			
			// The init result is passed to onPostExecute, which logs only on failure. The host
			// lookup below has its result discarded, and a lookup failure is just printed.
			issucc= UDPSocketManager.getInstance().init();
			
			
			
			try {
				InetAddress.getAllByName("www.baidu.com");
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			
			return issucc;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!result){
				Log.i("Test", "=--------socket connect \u3000-");
			}
		}
	}
	
}
