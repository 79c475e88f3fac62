/*
 * Runs the same exchange as TCPCommandAsyn. It sends a DeviceCmdPairBean's req to the device host
 * and port held by BHUApplication, and matches the reply on resp plus the separator. It reports
 * -28 on OK, or 0 with a failure text. readFirstStream polls the stream every 500 ms until bytes
 * arrive or the timeout passes.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.R;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.deviceMessage.DeviceCmdPairBean;
import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.io.InputStream;

public class TCPInfoCommandAsyn extends BaseTCPAsyn {

	/**
	 * Holds both halves of the exchange: req is what is sent, and resp is the prefix expected in
	 * the reply.
	 */
	DeviceCmdPairBean cmdPair;
	
	public TCPInfoCommandAsyn(DeviceCmdPairBean cmdBean,Handler mhandler,
			Context mctx, int timeout, String loadingMsg) {
		super(mhandler, mctx, BHUApplication.getInstance()
				.getDeviceHost(), BHUApplication.getInstance().getDevicePort(),
				timeout, loadingMsg);
		cmdPair = cmdBean;
		String request = cmdPair.req; 
		// The request is set at construction, so it is fixed once the task exists.
		this.setRequest(request);
	}

	@Override
	void dealRcvDataStr(String rcvStr){
    	if(rcvStr!=null){
    		if(rcvStr.contains(cmdPair.resp+Const.CONFIG_SEPRATOR)){
    			// The remainder is cut after resp plus the separator, wherever it appears in
    			// the reply.
    			String s = rcvStr.substring(rcvStr.indexOf(cmdPair.resp+Const.CONFIG_SEPRATOR)+(cmdPair.resp+Const.CONFIG_SEPRATOR).length());
    			if(s.contains(Const.DEVICE_RESP_OK)){
    				Message msg =  Message.obtain(handler);
    				msg.what = -28;
    				msg.sendToTarget();
    			}else{
    				// Only a remainder that starts with the error marker and separator is trimmed.
    				// Otherwise the whole remainder is shown as the error code.
    				if(s.startsWith(Const.DEVICE_RESP_ERROR+Const.CONFIG_SEPRATOR)){
    					s = s.substring((Const.DEVICE_RESP_ERROR+Const.CONFIG_SEPRATOR).length());
    				}
    				Message msg =  Message.obtain(handler);
    				msg.what = 0;
    				// For a remainder of the error marker, the separator and 7, the message reads
    				// the fail string, a new line, the errorcode string and 7.
    				msg.obj = ctx.getResources().getString(R.string.fail)+"\n"+ctx.getResources().getString(R.string.errorcode)+s;
    				msg.sendToTarget();
    			}
    		}else{
    			Message msg =  Message.obtain(handler);
    			msg.what = 0;
    			msg.obj =ctx.getResources().getString(R.string.fail);
				msg.sendToTarget();
    		}
    	}else{
    		Message msg =  Message.obtain(handler);
			msg.what = 0;
			msg.obj =ctx.getResources().getString(R.string.fail);
			msg.sendToTarget();
    	}
	}

	@Override
	int readFirstStream(InputStream is) {
		// Returns 0 when nothing arrives before the timeout or available() throws; otherwise it
		// returns the bytes present when the first data was seen.
		long currTime = System.currentTimeMillis();

		boolean isOk = false;
		int datalenth = 0;
		try {
			// Wait until data is available or the timeout elapses
			while (isOk == false) {
				if (is.available() == 0) {
					if (System.currentTimeMillis() - currTime < timeout) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						isOk = true;
					}
				} else {
					isOk = true;
				}
			}
			datalenth = is.available();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return datalenth;
	}

}
