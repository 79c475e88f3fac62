/*
 * Handles a notification tap for a terminal: if the app is connected and the tapped terminal id
 * matches, ignoring case, the terminal for the current location and login type, it opens the alarm
 * type list; otherwise it opens the P2P login page.
 */
package com.weldera.bhu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldera.bhu.AlarmTypeListActivity;
import com.weldera.bhu.LoginP2PActivity;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;

public class NotificationReciver extends BroadcastReceiver
{
	String terminalId;
	String terminalName;
	Thread trd;
	Context ctx;
	final int msgStartAlarm=1;
	final int msgLoginError=2;

	public void onReceive(Context context, Intent intent)    
	{   
		ctx=context;
		terminalId=intent.getStringExtra(Const.TERMINAL_ID);
		terminalName=intent.getStringExtra(Const.TERMINAL_NAME);
		if(BHUApplication.getInstance().getConnect())
		{
			if(terminalId.equalsIgnoreCase(BHUApplication.getInstance().getAterminal(BHUApplication.getInstance().getLocationId(), BHUApplication.getInstance().getCurLoginType()).getId()))
			{
				Intent alarmIntent=new Intent(context,AlarmTypeListActivity.class);
				alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(alarmIntent);
			}
			else
				toP2pLogin(context);
		}
		else
			toP2pLogin(context);
	}
	
	private void toP2pLogin(Context context)
	{
		Intent loginIntent=new Intent(context,LoginP2PActivity.class);
		// INTENT_TEMP_PAGE is set to true for the login page; the new-task flag is needed because
		// the context here is not an activity.
		loginIntent.putExtra(Const.INTENT_TEMP_PAGE, true);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(loginIntent);
	}
	
	
}
