/*
 * Lazily created singleton over static queues shared by the receive and send threads. They hold
 * outgoing Imessage requests, raw alarm XML, raw door XML and a list of received replies.
 * Producers put into the blocking queues, and the getters return null rather than wait when a
 * queue is empty. Replies are looked up by sequence id and are removed only by clearArrayList.
 */
package com.weldera.bhu.socket;

import com.weldera.bhu.model.xmlMessage.Imessage;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 
 * 用于管理信息队列
 */
public class MessageQueenManager {

	static MessageQueenManager instance;
	
	/**
	 * Unbounded LinkedBlockingQueue, so put never waits for capacity.
	 */
	public static BlockingQueue<Imessage> queue;
	
	public static BlockingQueue<String> alarmQueen;
	
	public static BlockingQueue<String> ringQueen;
	
	public static ArrayList<ReponsePkg> rspArrayList = new ArrayList<ReponsePkg>();
	
	public static MessageQueenManager getInstance(){
		
		if(instance == null){
			instance = new MessageQueenManager();
		}
		return instance;
	}

	/**
	 * The queues are static and are created only when null, so any later instance reuses them.
	 */
	private MessageQueenManager(){
		
		if(queue == null)
			queue = new LinkedBlockingQueue<Imessage>();
		
		if(alarmQueen == null)
			alarmQueen = new LinkedBlockingQueue<String>();
		if(ringQueen == null)
			ringQueen = new LinkedBlockingQueue<String>();
	}
	
	public void addReqMessage(Imessage msg){
		
		try {
			queue.put(msg);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void addAlarmMessage(String msg){
		
		try {
			alarmQueen.put(msg);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void addDoorMessage(String msg){
		
		try {
			ringQueen.put(msg);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public Imessage getMessage(){
		Imessage retrunmsg = null;
		// Checking the size first means take returns at once; the method does not block on an
		// empty queue.
		if(queue.size() > 0){
			try {
				retrunmsg = queue.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return retrunmsg;
	}
	
	public String getAlarmMessage(){
		String retrunmsg = null;
		if(alarmQueen.size() > 0){
			try {
				retrunmsg = alarmQueen.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return retrunmsg;
	}
	
	public String getDoorMessage(){
		String retrunmsg = null;
		if(ringQueen.size() > 0){
			try {
				retrunmsg = ringQueen.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return retrunmsg;
	}
	
	public void addRsp(ReponsePkg pkg){
		rspArrayList.add(pkg);
	}
	
	public void clearArrayList(){
		rspArrayList.clear();
	}
	
	/**
	 * Linear scan that returns the first reply whose sequence id matches, or null when none does;
	 * matched entries stay in the list.
	 */
	public String searchSqcId(int id){
		
		String result = null;
		if(rspArrayList != null && rspArrayList.size()>0){
			
			for(int i=0;i<rspArrayList.size();i++){
				ReponsePkg pkg = rspArrayList.get(i);
				if(pkg.sequenceID == id){
					result = pkg.msg;
					break;
				}
			}
			
		}
		return result;
	}
}
