/*
 * Runs a background loop that, while the application reports a connection, queues a heartbeat
 * request every ten seconds, waits for the matching reply by sequence id, parses it and sets the
 * application's socket-connected flag from the result. onStart replaces any running loop thread
 * with a new one, and a loop thread exits once isStop is set, trd points to another thread, or the
 * connection flag drops. A successful reply string is also stored in the application.
 */
package com.weldera.bhu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.saxparser.HeartBeatHandler;
import com.weldera.bhu.model.xmlMessage.HeartMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.StringReader;
import java.net.Socket;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HeartbeatService  extends Service
{
	String TAG="HeartbeatTask";
	int errorTime=0;

	volatile boolean isStop=false;
    Socket skt ;
	volatile Thread trd;
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{		
		super.onStart(intent, startId);
		// Signals the old thread to stop; clearing trd also makes its trd==currentThread check
		// fail, so only the new thread keeps looping.
		if(trd!=null)
		{
			isStop=true;
			trd.interrupt();
			trd=null;
		}
		isStop=false;
		trd=new Thread(new DoRun());
		trd.start();
	}
  
	public void onCreate()
	{
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Only sets the flag; the loop thread notices it at its next condition check, which can be
		// up to ten seconds later.
		isStop=true;
	}

	class DoRun implements Runnable
	{

		public void run() 
		{
			while(isStop==false&&trd==Thread.currentThread()&&BHUApplication.getInstance().getConnect())
			{
				boolean isfinsh;
				String result=null;
				isfinsh=false;			
				HeartMsg msg=new HeartMsg(Tools.gernarateSqcId());
				MessageQueenManager.getInstance().addReqMessage(msg);
			    long time=System.currentTimeMillis();
				// Polls the queue every 100 ms until a reply with this sequence id appears or more
				// than MAX_SHORT_TIME ms have passed; on timeout result stays null.
				while(isfinsh==false)
				{
					result=MessageQueenManager.getInstance().searchSqcId(msg.getSqueencNo());
					if(result!=null)
						isfinsh=true;
					else
					{
						long timenow=System.currentTimeMillis();
						if(timenow-Const.MAX_SHORT_TIME>time)
							isfinsh=true;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}			  	

				Log.i(TAG,"send heartBeat--------");
				if(result!=null)
				{
					try 
					{
						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser parser=factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						HeartBeatHandler handler =new HeartBeatHandler();
						reader.setContentHandler(handler);
						StringReader r = new StringReader(result); 
						reader.parse(new InputSource(r));
						// Error code 0 marks the link up; any other code, a parse exception or no
						// reply at all marks it down.
						if(handler.errorcode==0)
						{
							Log.i(TAG,"ok heartBeat--------");
							BHUApplication.getInstance().setconnectSocket(true);
							BHUApplication.getInstance().setHeartBreakStr(result);
						}
						else
						{
							Log.i(TAG,"Error heartBeat--------");
							BHUApplication.getInstance().setconnectSocket(false);
						}
					} 			
					catch (Exception e)
					{
						BHUApplication.getInstance().setconnectSocket(false);

					}   
				}
				else
				{
					Log.i(TAG,"Error heartBeat--------");
					BHUApplication.getInstance().setconnectSocket(false);
				}
					
				try {
					Thread.sleep(10*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
			}
		}
	}

}
