/*
 * Passes each received broadcast, with its INTENT_RCV_TYPE extra or -1 if absent, to a new
 * NotifyAlarmHandler.
 */
package com.weldera.bhu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldera.bhu.util.Const;

public class InfoReciver extends  BroadcastReceiver
{
	int type;
	static int notificationId=100;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The static counter is shared across instances and increments before use, so ids start at
		// 101.
		notificationId++;
		type=intent.getIntExtra(Const.INTENT_RCV_TYPE, -1);
		NotifyAlarmHandler notifyHandler=new NotifyAlarmHandler();
		notifyHandler.handleNofityUIShow(context, type, intent, notificationId);
	}

}
