/*
 * Turns device events into on-screen alerts in two steps. handServiceNoify maps a raw event code
 * to an ordered broadcast carrying an address and a receive-type constant. handleNofityUIShow is
 * then called with that receive type: a door ring opens DoorRingActivity, the other event types
 * post a notification through showNotify, and the alarm type posts one notification per terminal
 * for the pending alarms held in BHUApplication. The alarm path shares two pieces of state with
 * other code: InfoReciver's notification id counter, and the application's lists of unnotified and
 * notified alarms.
 */
package com.weldera.bhu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weldera.bhu.AlarmTypeListActivity;
import com.weldera.bhu.DoorRingActivity;
import com.weldera.bhu.R;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotifyAlarmHandler {
	
	// Maps the raw service event code (1..8) to an ordered broadcast of the matching receive type
	public void handServiceNoify(Context context,int type,String fileName){
		
		// Codes 1 to 8 each pick one receive type, for example 4 gives RCV_KEY_OPEN_DOOR; any
		// other code sends nothing.
		if(type == 1){
			Intent ringintent = new Intent();
			ringintent.setAction(Const.ACTION_INFO_NOTIFA);
			ringintent.putExtra(Const.INTENT_ADDR, fileName);
			ringintent.putExtra(Const.INTENT_RCV_TYPE, Const.RCV_TYPE_DOOR_RING);
			// An ordered broadcast with a null permission reaches receivers one at a time in
			// priority order, and any receiver may abort it before later ones run.
			context.sendOrderedBroadcast(ringintent, null);
		}else if(type == 2){
			Intent ringintent = new Intent();
			ringintent.setAction(Const.ACTION_INFO_NOTIFA);
			ringintent.putExtra(Const.INTENT_ADDR, fileName);
			ringintent.putExtra(Const.INTENT_RCV_TYPE, Const.RCV_TYPE_FEIFARUQIN);
			context.sendOrderedBroadcast(ringintent, null);
		}else if(type == 3){
			Intent ringintent = new Intent();
			ringintent.setAction(Const.ACTION_INFO_NOTIFA);
			ringintent.putExtra(Const.INTENT_ADDR, fileName);
			ringintent.putExtra(Const.INTENT_RCV_TYPE, Const.RCV_TYPE_TIANDISUO_OPEN);
			context.sendOrderedBroadcast(ringintent, null);
		}else if(type == 4){
			Intent ringintent = new Intent();
			ringintent.setAction(Const.ACTION_INFO_NOTIFA);
			ringintent.putExtra(Const.INTENT_ADDR, fileName);
			ringintent.putExtra(Const.INTENT_RCV_TYPE, Const.RCV_KEY_OPEN_DOOR);
			context.sendOrderedBroadcast(ringintent, null);
		}else if(type == 5){
			Intent ringintent = new Intent();
			ringintent.setAction(Const.ACTION_INFO_NOTIFA);
			ringintent.putExtra(Const.INTENT_ADDR,fileName);
			ringintent.putExtra(Const.INTENT_RCV_TYPE, Const.RCV_KEY_TIANDI_LOCK);
			context.sendOrderedBroadcast(ringintent, null);
		}else if(type == 6){
			Intent ringintent = new Intent();
			ringintent.setAction(Const.ACTION_INFO_NOTIFA);
			ringintent.putExtra(Const.INTENT_ADDR, fileName);
			ringintent.putExtra(Const.INTENT_RCV_TYPE, Const.RCV_TIANDI_LOCK_CLOSE);
			context.sendOrderedBroadcast(ringintent, null);
		}else if(type == 7){
			Intent ringintent = new Intent();
			ringintent.setAction(Const.ACTION_INFO_NOTIFA);
			ringintent.putExtra(Const.INTENT_ADDR, fileName);
			ringintent.putExtra(Const.INTENT_RCV_TYPE, Const.RCV_PSW_OPEN_DOOR);
			context.sendOrderedBroadcast(ringintent, null);
		}else if(type == 8){
			Intent ringintent = new Intent();
			ringintent.setAction(Const.ACTION_INFO_NOTIFA);
			ringintent.putExtra(Const.INTENT_ADDR, fileName);
			ringintent.putExtra(Const.INTENT_RCV_TYPE, Const.RCV_CARD_OPEN_DOOR);
			context.sendOrderedBroadcast(ringintent, null);
		}
	}
	
	
	 /**
	  * The type here is a receive-type constant, not the raw event code. The notificationId passed
	  * in is used for the first notification posted, and the alarm branch advances it for each
	  * further terminal.
	  */
	 public void handleNofityUIShow(Context context,int type,Intent intent,int notificationId){
		 
		 if(type == Const.RCV_TYPE_DOOR_RING ){
			 String photoUrl = intent.getStringExtra(Const.INTENT_ADDR);
				Intent i = new Intent(context, DoorRingActivity.class);
				i.putExtra(Const.INTENT_ADDR,photoUrl);
				// This flag is needed because the context may not be an Activity, and starting an
				// activity from such a context requires a new task.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
		 }else if(type == Const.RCV_TYPE_FEIFARUQIN){
			 
			 String hintText ="门禁非法入侵";
			 showNotify(context, hintText, notificationId);
		 }else if(type == Const.RCV_TYPE_TIANDISUO_OPEN ){
			 
			 String hintText ="天地锁未锁";
			 showNotify(context,hintText,notificationId);
			 
		 }else if(type == Const.RCV_KEY_OPEN_DOOR ){
			 String hintText ="钥匙开门";
			 showNotify(context,hintText,notificationId);
		 }else if(type == Const.RCV_KEY_TIANDI_LOCK ){
			 String hintText ="";
			 showNotify(context,hintText,notificationId);
		 }else if(type == Const.RCV_TIANDI_LOCK_CLOSE ){
			 String hintText ="天地锁已锁";
			 showNotify(context,hintText,notificationId);
		 }else if(type == Const.RCV_PSW_OPEN_DOOR ){
			 String hintText ="密码开门";
			 showNotify(context,hintText,notificationId);
		 }else if(type == Const.RCV_CARD_OPEN_DOOR ){
			 String hintText ="刷卡开门";
			 showNotify(context,hintText,notificationId);
		 }
		 
		 
		 // This check stands apart from the chain above, so it is tested even after one of those
		 // branches has run.
		 if(type == Const.RCV_TYPE_ALARM ){
			 
			ArrayList<AlarmInfoType> unNotifyAlarmList = BHUApplication.getInstance().getUnNotifyAlarmList();
			// With no pending alarms, it returns before posting anything and leaves the notified
			// list as it was.
			if(unNotifyAlarmList == null || unNotifyAlarmList.size()<=0){
				return;
			}
			 final NotificationManager   notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	 
			 // Each map key is used as a terminal id, so the alarms are grouped per terminal.
			 HashMap<String, ArrayList<AlarmInfoType>> typeHash = AlarmInfoType.sortByType(unNotifyAlarmList);
			 Iterator<Map.Entry<String, ArrayList<AlarmInfoType>>> iter = typeHash.entrySet().iterator();
			 
			 while (iter.hasNext()) {
				 Map.Entry<String, ArrayList<AlarmInfoType>> entry = iter.next();
				 ArrayList<AlarmInfoType> typeList = entry.getValue();
			     String terminalId = entry.getKey();
			     // The terminal is looked up under the current login type, so a terminal stored
			     // under another login type is not found here.
			     SqliteTerminal sqlterminal = BHUApplication.getInstance().getAterminal(terminalId,BHUApplication.getInstance().getCurLoginType());
			     if(sqlterminal == null){
			    	 // If a terminal is not found, its group is skipped and the remaining groups
			    	 // are still posted.
			    	 continue;
			     }
			     String terminalName = sqlterminal.getName();
			     // Only the keys of this map are used, joined with a trailing space, so the
			     // per-type counts are not shown. Their order follows HashMap iteration, so types
			     // "A" and "B" may give either "A B " or "B A ".
			     HashMap<String, Integer> typeNumList = AlarmInfoType.caculateNumByType(typeList);
			     Iterator<Map.Entry<String, Integer>> typeNumIter = typeNumList.entrySet().iterator();
			     StringBuffer typebuf = new StringBuffer();
			     while(typeNumIter.hasNext()){
			    	 Map.Entry<String, Integer> entry2 = typeNumIter.next();
			    	 String typeName = entry2.getKey();
			    	 typebuf.append(typeName);
			    	 typebuf.append(" ");
			     }
				
				// This is the number of alarms, not the number of types: three alarms of two types
				// show 3 in the title.
				int alramNum = typeList.size();
				
				Notification notification= new Notification();
				notification.icon= R.drawable.red_circle;
				notification.tickerText = typebuf.toString();
				notification.defaults=Notification.DEFAULT_SOUND;
				notification.flags=Notification.FLAG_AUTO_CANCEL;
				notification.audioStreamType=0;
				// Tapping the notification broadcasts to NotificationReciver with the terminal id
				// and name.
				Intent alramNotifyRcverintent = new Intent(context,NotificationReciver.class);
				alramNotifyRcverintent.putExtra(Const.TERMINAL_ID, terminalId);
				alramNotifyRcverintent.putExtra(Const.TERMINAL_NAME, terminalName);
			    // Using the notification id as request code keeps one PendingIntent per terminal.
			    // With a shared request code, FLAG_UPDATE_CURRENT would overwrite the extras of
			    // the earlier one, because extras do not make PendingIntents distinct.
			    PendingIntent pendingIntent=PendingIntent.getBroadcast(context,notificationId,alramNotifyRcverintent,PendingIntent.FLAG_UPDATE_CURRENT);
				// The title is the fromTerminal string, the terminal name, " :", the alarm count
				// and the hasAlarm string; the body is the list of type names.
				notification.setLatestEventInfo(context,new StringBuilder(String.valueOf(context.getString(R.string.fromTerminal))).append(terminalName).append(" :")
				.append(alramNum).append(context.getString(R.string.hasAlarm)).toString(), typebuf.toString(), pendingIntent);			 
				notificationManager.notify(notificationId, notification);
				// Each terminal gets its own id from InfoReciver's counter, so later notifications, of
				// this broadcast or the next, do not replace earlier ones. Starting from 10 with three
				// terminals gives ids 10, 11 and 12.
				notificationId = ++InfoReciver.notificationId;
				try{
					// Pauses 100 ms between terminals; an interrupt is ignored and the loop goes
					// on.
					Thread.sleep(100);
				}catch(Exception e){}
			 }
			 
			 // Runs after every group has been visited, which records the whole pending list as
			 // notified, skipped groups too.
			 BHUApplication.getInstance().setNotifyAlarmList(unNotifyAlarmList);
			
		 }
		 
	 }




	/**
	 * Every call uses request code 0 and the same intent, so all these notifications share one
	 * PendingIntent that is updated in place. Tapping any of them opens AlarmTypeListActivity with
	 * the socket protocol extra, and the id passed in decides which earlier notification, if any,
	 * is replaced.
	 */
	private void showNotify(Context context,String tickertile,int notificationId){
	  NotificationManager   notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	   Notification notification= new Notification();
	   notification.icon=android.R.drawable.ic_dialog_alert;
	   notification.tickerText = tickertile;
	   notification.defaults=Notification.DEFAULT_SOUND;
	   notification.flags=Notification.FLAG_AUTO_CANCEL;
	   notification.audioStreamType=0;

	  Intent alramTypeintent = new Intent(context, AlarmTypeListActivity.class);
	  alramTypeintent.putExtra(Const.TYPE_PROTOCOL, Const.TYPE_SOCKET);
	  PendingIntent pendingIntent=PendingIntent.getActivity(context, 0,alramTypeintent,PendingIntent.FLAG_UPDATE_CURRENT);
	  notification.setLatestEventInfo(context,tickertile, context.getString(R.string.clickClean), pendingIntent);
	 
	 
	  notificationManager.notify(notificationId, notification);
	 }
	
	
}
