/*
 * Runs two polling loops once per service instance: one reads door-event and alarm messages from
 * the message queue manager every second, the other fetches P2P alarms over HTTP every
 * MAX_MIDDLE_TIME ms. Door events go straight to NotifyAlarmHandler; alarm lists from both loops
 * pass through the synchronized saveAndnotifyAlarm, which advances the stored last alarm id, saves
 * the alarms and sends an ordered broadcast when unnotified alarms remain. Static flags let other
 * code pause each loop, and changeP2PAlarmLister pauses the queue loop and resumes the P2P loop.
 */
package com.weldera.bhu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.model.User;
import com.weldera.bhu.model.saxparser.AlarmMsgHandler;
import com.weldera.bhu.model.saxparser.DoorEventMsgHandler;
import com.weldera.bhu.model.saxparser.P2PAlarmHandler;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.util.Const;

import greendroid.util.Md5Util;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MessageListenerService extends Service
{
	volatile boolean isStop=false;
	/**
	 * Set on the first onStart, so later start requests do not spawn more thread pairs.
	 */
	boolean isThreadStarted=false;
	String addr;
    int eventType;
    final String TAG = "DoorOpenListenerService";
    /**
     * Static, so they are shared across instances and reset by onCreate; while one is true its
     * loop repeats immediately, skipping both the work and the sleep.
     */
    public static boolean isStopInStartAlarm=false;
    public static boolean isStopP2pAlarm=false;
   @Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
  
	public void onCreate()
	{
		super.onCreate();
		isStopInStartAlarm=false;
		isStopP2pAlarm=false;
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{		
		super.onStart(intent, startId);
		if(isThreadStarted)
			return;
		isThreadStarted=true;
		Thread trd=new Thread(new doSearch(intent));
		trd.start();
		
		// The P2P thread starts at the same time whatever isStopP2pAlarm holds; that flag only
		// decides whether it polls.
		Thread p2ptrd=new Thread(new doSearchP2pAlarm());
		p2ptrd.start();
	}

	class doSearch implements Runnable
	{
		Intent intent;
		public doSearch(Intent startIntent) 
		{
			intent=startIntent;
		}

		public void run() 
		{
			while(isStop==false)
			{
				Log.i(TAG,"--------gaojing jianting");				
			    if(isStopInStartAlarm)
			    {
			    	continue;
			    }
			  	String doorAskStr=MessageQueenManager.getInstance().getDoorMessage();
			    if(doorAskStr!=null)
			  	{
			  		try 
		  			{
						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser parser;
						parser = factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						DoorEventMsgHandler handler=new DoorEventMsgHandler();
						reader.setContentHandler(handler);
						StringReader r = new StringReader(doorAskStr); 
						reader.parse(new InputSource(r));
						// Only a zero error code from the handler triggers a notification, passing
						// on the parsed event type and address.
						if(handler.getErrorcode()==0)
						{							
							eventType=handler.geteventType();
							addr=handler.getAddr();																
						    NotifyAlarmHandler notifyHandle=new NotifyAlarmHandler();
						    notifyHandle.handServiceNoify(MessageListenerService.this, eventType, addr);
						}
		  			}
		  			catch (ParserConfigurationException e)
					{
						e.printStackTrace();
					} 
		  			catch (SAXException e)
					{
						e.printStackTrace();
					} 
		  			catch (IOException e)
					{
		  				
					}
			  	}		
			  	
			  	// Checked on every pass independently of the door message, so both can be handled
			  	// in the same second.
			  	String alarmStr=MessageQueenManager.getInstance().getAlarmMessage();
			    if(alarmStr!=null)
			  	{
			        try 
			    	{
			        	ArrayList<AlarmInfoType> alarmList=new ArrayList<AlarmInfoType>();
		    			SAXParserFactory factory = SAXParserFactory.newInstance();
		    			SAXParser parser;
		    							parser = factory.newSAXParser();
		    							XMLReader reader = parser.getXMLReader();
		    							AlarmMsgHandler handler =new AlarmMsgHandler();
		    							reader.setContentHandler(handler);
		    			StringReader r = new StringReader(alarmStr); 
		    			reader.parse(new InputSource(r));
		    			alarmList=handler.getAlarmList();
		    			saveAndnotifyAlarm(alarmList);
		    			
			    	} 			
					catch (Exception e)
					{
						Log.e(TAG, "alarm message handling failed", e);
	
					}
			    
			  	}
			     
			    try
				{
					Thread.sleep(1*1000);
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	class doSearchP2pAlarm implements Runnable
	{
		public void run() 
		{
			while(isStop==false)
			{
				if(isStopP2pAlarm)
					continue;
				User user=BHUApplication.getInstance().getP2PUser();
				// The stored last alarm id is sent as lastid; saveAndnotifyAlarm updates it from
				// each batch, so the next request carries the newest id seen.
				int lastAlarmid=BHUApplication.getInstance().getP2pLastAlarmId();
				List<NameValuePair> httpparams = new ArrayList<NameValuePair>();  
		        httpparams.add(new BasicNameValuePair("mid", String.valueOf(user.getId())));  
		        // The password is sent as its MD5 hash, not in plain form.
		        httpparams.add(new BasicNameValuePair("pwd", Md5Util.md5(user.getPsw())));
		        httpparams.add(new BasicNameValuePair("lastid", String.valueOf(lastAlarmid)));
		        String hostUrl=BHUApplication.getInstance().getP2PHost();
		        HttpClient client = new DefaultHttpClient();
				try 
				{	                   
					String param=URLEncodedUtils.format(httpparams, "UTF-8");
					// The encoded query is appended straight after P2P_ALARM_URL, with no
					// separator added here.
					HttpGet getMethod = new HttpGet(hostUrl+Const.P2P_ALARM_URL+param);
		            HttpResponse response = client.execute(getMethod);  // 取得响应
		            // Non-200 responses are dropped without a log and the loop waits for the next
		            // poll.
		            if(response.getStatusLine().getStatusCode()==200)
		            {	                      	             
		            	String result=EntityUtils.toString(response.getEntity(), "utf-8");
		            	if(result!=null)
		            	{
		            	    if(Const.IS_DEBUG)
		            			Log.i("P2Palarm", result);
		          			try 
		            		{
		        				SAXParserFactory factory = SAXParserFactory.newInstance();
		        				SAXParser parser=factory.newSAXParser();
		        				XMLReader reader = parser.getXMLReader();
		        				P2PAlarmHandler handler =new P2PAlarmHandler();
		        				reader.setContentHandler(handler);
		        				StringReader r = new StringReader(result); 
		        				reader.parse(new InputSource(r));
		        				  ArrayList<AlarmInfoType> alarmList=handler.getAlarmList();
		     	            	  saveAndnotifyAlarm(alarmList);
		        			} 			
		        			catch (Exception e)
		        			{
		        				Log.e(TAG, "P2P alarm handling failed", e);
		        				
		        			}   		            		 
		            	
		            	}
			              
		             	
		            }
		                     
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
				catch (ClientProtocolException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				} 
			    catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// A new client is built each pass, so its connections are released here
					// whether the request succeeded or threw.
					client.getConnectionManager().shutdown();
				}
				try
				{
					Thread.sleep(Const.MAX_MIDDLE_TIME);
				}
				catch (Exception e) 
				{
					
				}
			}
		}
	
	}
	
	/**
	 * Synchronized because both polling threads call it and it updates shared application state.
	 */
	private synchronized void saveAndnotifyAlarm(ArrayList<AlarmInfoType> alarmList)
	{
		if(alarmList.size()>0)
		{
			for(int i=0;i<alarmList.size();i++)
			{
				// Each positive id overwrites the stored one in list order, so the last positive
				// id wins: for ids 5, 0, 7 the stored id ends as 7; for 9, 3 it ends as 3.
				int lastid=alarmList.get(i).getSqlId();
				if(lastid>0)
					BHUApplication.getInstance().setP2pLastAlarmId(lastid);
			}
			BHUApplication.getInstance().putAlarmListSql(alarmList);
			ArrayList<AlarmInfoType> unNotifyAlarmList=BHUApplication.getInstance().getUnNotifyAlarmList();
			// A broadcast goes out only if saved alarms remain unnotified; an empty batch skips
			// saving and broadcasting altogether.
			if(unNotifyAlarmList.size()>0)
			{
				Intent alarmintent=new Intent();
				alarmintent.setAction(Const.ACTION_INFO_NOTIFA);
				alarmintent.putExtra(Const.INTENT_RCV_TYPE, Const.RCV_TYPE_ALARM);
				sendOrderedBroadcast(alarmintent, null);
			}
		}
	}
	

	@Override
	public void onDestroy() 
	{
		// Both loops exit at their next condition check, after finishing any current poll or
		// sleep.
		isStop=true;
		super.onDestroy();
	}
	
	/**
	 * Switches alarm polling to the P2P loop: the queue loop pauses and the P2P loop resumes.
	 */
	public static void changeP2PAlarmLister()
	{
		isStopInStartAlarm=true;
		isStopP2pAlarm=false;
	}
}
