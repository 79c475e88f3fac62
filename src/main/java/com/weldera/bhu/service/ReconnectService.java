package com.weldera.bhu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.socket.UDPSocketManager;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.LoginUtil;

@SuppressWarnings("deprecation")
public class ReconnectService extends Service {

	/**
	 * Each onStart starts a new checker thread; one from an earlier start or a destroyed service
	 * ends at its next check, and stop() ends them all.
	 */
	volatile Thread trd;
	String TAG="RECONNECT";
	boolean isLoginNow = false;
	
	public final static int msg_show=1;
	/**
	 * Static, so stop() ends every checker thread. The next onStart clears it again.
	 */
	public static volatile boolean isStop = false;
	
	 Handler mhandler =new Handler(Looper.getMainLooper()){
		 @Override
		 public void handleMessage(Message msg) {
			 switch(msg.what){
			 
			 case msg_show:
				 String info = (String)msg.obj;
				 Toast.makeText(getApplicationContext(), info,Toast.LENGTH_SHORT).show();
				 break;
			 
			 }
		};
	 };
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		isStop = false;
		trd = new Thread(new DoReconnectCheck());
		trd.start();
	}
	
	public static void stop(){
		isStop = true;
	}

	@Override
	public void onDestroy() {
		trd = null;
		super.onDestroy();
	}
	
	
	class DoReconnectCheck implements Runnable{

		@Override
		public void run() {
			// Checks the connection every MAX_SHORT_TIME ms until stopped.
			while(!isStop&&trd==Thread.currentThread()){
				if(!BHUApplication.getInstance().getConnect()){
					Log.i(TAG, "-----disounect");
					if(!isLoginNow){
						UDPSocketManager.getInstance().init();
						Log.i(TAG, "relogin>>>>>>");
						// Once relogin returns true, the relogin branch is skipped until the
						// connection is seen up again, which resets the flag.
						isLoginNow = LoginUtil.relogin("", true);
					}
				} else {
					isLoginNow = false;
				}
				
				try {
					Thread.sleep(Const.MAX_SHORT_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	

}
