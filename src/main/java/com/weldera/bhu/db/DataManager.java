/*
 * Holds process-wide state in static fields: the current UDP channel, a queue of alarm strings, a
 * map of alarm groups and a list of activities. Because the fields are static, every DataManager
 * instance sees the same data, and getInstance returns one object that it creates on first use.
 */
package com.weldera.bhu.db;

import android.app.Activity;

import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.socket.UdpChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DataManager {
	
	private static UdpChannel curentChannel;
	public static BlockingQueue<String> alarmInfoStrQue = new LinkedBlockingQueue<String>();
	public static HashMap<String, ArrayList<AlarmInfoType>> groupWithListHashMap = new HashMap<String, ArrayList<AlarmInfoType>>();
	private static List<Activity> activityList = new LinkedList<Activity>();
	
	private DataManager(){
		
	}
	
	private static DataManager datainstance;
	
	public static DataManager getInstance(){
		if(null == datainstance)
			datainstance = new DataManager();
		return datainstance;
	}
	
	public synchronized UdpChannel getCurentChannel() {
		return curentChannel;
	}

	public synchronized void setCurentChannel(UdpChannel curentChannel) {
		DataManager.curentChannel = curentChannel;
	}

	public void addAlarmInfo(String alarmInfo){
		try {
			alarmInfoStrQue.put(alarmInfo);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads the size once and takes that many entries, so strings added during the loop stay
	 * queued for the next call; an empty queue yields an empty list.
	 */
	public ArrayList<String> getAlarmAllInfo(){
		ArrayList<String> allList = new ArrayList<String>();
		
		if(alarmInfoStrQue.size()>0){
			int count = alarmInfoStrQue.size();
			for (int i = 0; i < count; i++) {
				try {
					allList.add(alarmInfoStrQue.take());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		return allList;
	}
	
	/**
	 * Takes from the head of the queue, so it returns the oldest queued entry, or null when the
	 * queue is empty.
	 */
	public String getLastAlarmInfo() throws InterruptedException{
		String str = null;
		if(null != alarmInfoStrQue && alarmInfoStrQue.size()>0){
			str= alarmInfoStrQue.take();
		}
		
		
		return str;
	}
	
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	
	public List<Activity> getActivityList(){
		return activityList;
	}
}
