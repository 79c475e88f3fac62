/*
 * Splash screen that checks for an app update on launch and then decides where the user goes.
 * CheckUpdateAsyn reports through mhandler. MSG_UPDATE_NEW shows the update dialog through
 * UpdateManager. MSG_UPDATE_NO opens either the P2P login screen or the gesture unlock screen.
 * MSG_NET_DISCONECT starts a LAN UDP search; its callback opens location selection in P2P mode
 * when terminals are found, and otherwise posts MSG_UPDATE_NO to continue with login.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.CheckUpdateAsyn;
import com.weldera.bhu.model.TerminalType;
import com.weldera.bhu.model.UpdateType;
import com.weldera.bhu.model.User;
import com.weldera.bhu.socket.LanUdpBroadcast;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.UpdateManager;

import java.util.ArrayList;

/*
 * 开屏界面
 * */

public class Splash extends Activity {
	
	
	public static final int MSG_UPDATE_NEW = 7;
	public static final int MSG_UPDATE_NO = 8;
	public static final  int MSG_NET_DISCONECT = 9;
	public static final int   MSG_INTO_APP=1;
	
	LanUdpBroadcast searchRun;
	Thread trd;
	
	User user;
	
	
	boolean finishCheckUpdate;

	Handler mhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_INTO_APP:
				break;
			case MSG_UPDATE_NEW:
				UpdateType update = (UpdateType) msg.obj;
				UpdateManager uM = new UpdateManager(Splash.this,update,mhandler);
				uM.showNoticeDialog();
				finishCheckUpdate = true;
				break;
			case MSG_UPDATE_NO:
					finishCheckUpdate = true;
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Login is chosen when there is no stored user or P2P host, or when the user's
					// stored gesture is empty; otherwise the unlock screen opens with the
					// username.
					if(user ==null || BHUApplication.getInstance().getP2PHost()== null){
						setP2PLogin();
					}else if(BHUApplication.getInstance().getP2PGuesture(user.getUserName()).equals("")){
						setP2PLogin();
					}else{
						Intent i = new Intent(Splash.this, P2PUnLockActivity.class);
						i.putExtra(Const.INTENT_USERNAME, user.getUserName());
						startActivity(i);
					}
					
					
				break;
			case MSG_NET_DISCONECT:
				searchDevice();
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		
		
		
		// The stored user is read once, before the update check starts, and the handler's routing
		// uses that value.
		user = BHUApplication.getInstance().getP2PUser();
		
		setContentView(R.layout.activity_splash);
		new Thread(new CheckUpdateAsyn(this, mhandler)).start();
	}
	
	private void setP2PLogin() {
		Intent i = new Intent(Splash.this, LoginP2PActivity.class);
		startActivity(i);
	}
	
	LanUdpBroadcast.ISearchCallback callback = new LanUdpBroadcast.ISearchCallback() {
		@Override
		public void onfinish(ArrayList<TerminalType> mterminalList) {
			if(mterminalList != null && mterminalList.size()>0){
				//goto P2P Location
				Intent i = new Intent(Splash.this, NewSelcetLocationActivity.class);
				i.putExtra(Const.INTENT_BOOLEAN_P2P, true);
				startActivity(i);
				
			}else{
				// A null or empty search result falls back to the same routing as the no-update
				// case.
				Message msg = Message.obtain(mhandler);
				msg.what = MSG_UPDATE_NO;
				msg.sendToTarget();
			}
			
		}
	};
	
	private void searchDevice() {
		 searchRun = new LanUdpBroadcast();
		searchRun.registCallBack(callback);
		trd = new Thread(searchRun);
		trd.start();
	}

}
