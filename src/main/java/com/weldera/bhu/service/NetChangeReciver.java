/*
 * Reacts to connectivity-change broadcasts by comparing the WIFI and mobile network states. A
 * connected mobile network clears the use-LAN setting; WIFI alone clears it only if at least ten
 * minutes have passed since both networks were last lost; both cases reset the UDP receive loop of
 * the current channel, if any. When both are down it records the time and, if the app was
 * connected, marks the socket disconnected and opens IpSetting.
 */
package com.weldera.bhu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldera.bhu.IpSetting;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.util.Const;

// 继承BroadcastReceiver  
public class NetChangeReciver extends BroadcastReceiver  
{  
	String TAG=this.getClass().getName();
	
	private NetworkInfo info;
	NetworkInfo.State wifiState = null;
	NetworkInfo.State mobileState = null;
	private int InSameWifiTimeDelta=10*60*1000;//在同个WIFI环境下重连时间间隔
	@Override  
	public void onReceive(Context context, Intent intent)  
	{  
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))   
		{  
			//获得ConnectivityManager对象  
			ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  

			 // 获取ConnectivityManager对象对应的NetworkInfo对象  
            // 获取WIFI网络连接的信息  
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			wifiState = wifiInfo != null ? wifiInfo.getState() : null;  
            // 获取移动数据连接的信息  
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobileState = mobileInfo != null ? mobileInfo.getState() : null;      
			Intent settingIntent = new Intent(context,IpSetting.class);
			settingIntent.putExtra(Const.INTENT_LOCATION_ID, BHUApplication.getInstance().getLocationId());

			// No branch runs if either NetworkInfo is null; a connected mobile network wins even
			// when WIFI is also up.
			if(wifiState != null && mobileState != null  
                    && NetworkInfo.State.CONNECTED == mobileState )
    		{//手机网络连接成功时           
				BHUApplication.getInstance().setUseLanType(false);
				if (DataManager.getInstance().getCurentChannel()!=null)
					 TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).getUdpClient().resetRecevRun();
            }  
			else if(wifiState != null && mobileState != null  
                    && NetworkInfo.State.CONNECTED == wifiState  
                    && NetworkInfo.State.CONNECTED != mobileState)
            {//手机没有连接网络，WIFI网络连接成功时        
				long currTime=System.currentTimeMillis();
            	// Example: both networks drop at time T and WIFI returns at T plus 5 minutes, so
            	// the delta 300000 is below 600000 and the setting stays; at T plus 12 minutes it
            	// is cleared.
            	if((currTime-BHUApplication.getInstance().getChangeNetTime())>=InSameWifiTimeDelta)
            			BHUApplication.getInstance().setUseLanType(false);
            	if (DataManager.getInstance().getCurentChannel()!=null)
           		 TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).getUdpClient().resetRecevRun();
            }     
            else if (wifiState != null && mobileState != null  
                    && NetworkInfo.State.CONNECTED != wifiState   
                    && NetworkInfo.State.CONNECTED != mobileState)
            {
            	BHUApplication.getInstance().setChangeNetTime(System.currentTimeMillis());
            	// A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            	// start IpSetting, which receives the current location id.
            	if(BHUApplication.getInstance().getConnect())
                {
                	BHUApplication.getInstance().setconnectSocket(false);
                	settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			    context.startActivity(settingIntent);
                }
            }  
		}   
	}
}
