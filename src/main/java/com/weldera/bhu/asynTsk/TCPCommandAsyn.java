/*
 * Sends one request from a DeviceCmdPairBean to the device host and port held by BHUApplication,
 * using the BaseTCPAsyn TCP path, and maps the reply to a handler message. The constructor sets
 * the request from the bean's req field. dealRcvDataStr looks for the bean's resp field followed
 * by the separator. An OK reply sends what -28, and an error reply sends 0 with the failure text
 * and error code. A missing or unmatched reply sends 0 with the failure text alone.
 * readFirstStream waits for the first bytes until the timeout.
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

public class TCPCommandAsyn extends BaseTCPAsyn {

	/**
	 * Holds both halves of the exchange: req is what is sent, and resp is the prefix expected in
	 * the reply.
	 */
	DeviceCmdPairBean cmdPair;
	
	public TCPCommandAsyn(DeviceCmdPairBean cmdBean,Handler mhandler,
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
    		// A reply counts only if it contains resp plus the separator. The rest is cut after
    		// that prefix, wherever it appears in the reply.
    		if(rcvStr.contains(cmdPair.resp+Const.CONFIG_SEPRATOR)){
    			String s = rcvStr.substring(rcvStr.indexOf(cmdPair.resp+Const.CONFIG_SEPRATOR)+(cmdPair.resp+Const.CONFIG_SEPRATOR).length());
    			// Any occurrence of the OK marker in the remainder counts as success.
    			if(s.contains(Const.DEVICE_RESP_OK)){
    				Message msg =  Message.obtain(handler);
    				msg.what = -28;
    				msg.sendToTarget();
    			}else{
    				// An error remainder keeps only what follows the error marker and separator; a
    				// remainder without that prefix is shown whole in the message.
    				if(s.startsWith(Const.DEVICE_RESP_ERROR+Const.CONFIG_SEPRATOR)){
    					s = s.substring((Const.DEVICE_RESP_ERROR+Const.CONFIG_SEPRATOR).length());
    				}
    				Message msg =  Message.obtain(handler);
    				msg.what = 0;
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
		// Returns 0 if the timeout passes with nothing available or available() throws. Otherwise
		// it returns the byte count present at that moment, which can be less than the whole
		// reply.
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
