/*
 * Polls the application's RTP-received flag without sleeping and tells an IRtpTimeOut listener
 * once: rtpSucc when RTP arrives, or rtpTimeOut when maxTimeOut seconds pass first.
 */
package com.weldera.bhu.service;

import com.weldera.bhu.application.BHUApplication;

public class CheckRtspTrd implements Runnable
	{
		int maxTimeOut=10;
		volatile boolean isStop ;
		long startTime;
		long curTime;
		IRtpTimeOut itimeOut;
		
		public CheckRtspTrd(IRtpTimeOut listener)
		{
			itimeOut=listener;
		}
		public void run()
		{
			startTime=System.currentTimeMillis();
			while(!isStop)
			{
				if(BHUApplication.getInstance().getIsRcvRTP())
				{
					stop();
					itimeOut.rtpSucc();
					break;
				}
				curTime=System.currentTimeMillis();
				// With maxTimeOut 10, the timeout fires once more than 10000 ms have passed since
				// run() began.
				if((curTime-maxTimeOut*1000)>startTime&&(!BHUApplication.getInstance().getIsRcvRTP()))
				{
					itimeOut.rtpTimeOut();
					stop();
					break;
				}
		    }
		}
		
		public void stop()
		{
			isStop=true;
		}
		
		public void setLive()
		{
			isStop=false;
		}
		
		public interface IRtpTimeOut
		{
			void rtpTimeOut();
			void rtpSucc();
		}
	}
