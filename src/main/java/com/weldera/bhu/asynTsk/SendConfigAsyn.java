/*
 * Sends a configuration file from the SD card to the device over the TCP link managed by
 * BaseTCPAsyn, and turns a reply string into a handler message. doInBackground reads monitor.cfg
 * under the BHU/data folder of the SD card root and sets the config request. It passes the file
 * length and then every line to setOutPutData, waits one second, and stores any bytes the socket
 * holds in rcvDataStr. dealRcvDataStr first closes the shared socket from BaseTCPManager. It then
 * sends -31 on an OK reply, or 0 with a failure text otherwise. readFirstStream waits on the input
 * stream until data shows up or the timeout runs out.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.R;
import com.weldera.bhu.util.Const;

import greendroid.util.SDcardFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class SendConfigAsyn extends BaseTCPAsyn {

	File confiFile;
	FileInputStream fos;
	OutputStream doc;
	String configStr;
	private PrintWriter pw;
	String[] stringSection;

	public SendConfigAsyn(Handler mhandler,Context mctx,String host,int port,int timeout,String loadingMsg) {
		super(mhandler,mctx,host,port,timeout,loadingMsg);	
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			confiFile = new File(SDcardFileUtil.getSDCardDirectory() + "/BHU/data" + "/" + "monitor.cfg");
			if (confiFile.exists()) {
				// length() counts the bytes on disk, line breaks included, while readLine strips
				// the break from each line passed on below.
				long fileLen = confiFile.length();
				this.setRequest(Const.DEVICE_SET_CONFIG_REQ);
				this.setOutPutData(String.valueOf(fileLen));
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(confiFile),Const.CHARACTER_FORMATER));
				try {
					String readoneline;
					while ((readoneline = br.readLine()) != null) { 
						this.setOutPutData(readoneline);
					}
				} finally {
					br.close();
				}
			} else {
				// With no config file, nothing is sent and nothing is received, and the task
				// returns null from here.
				return null;
			}
			
			try{
				// The one-second pause gives the device time to answer before the non-blocking
				// read; an exception during the sleep is ignored and the read still runs.
				Thread.sleep(1000);
			}catch (Exception e) {}
			
			try{				
				byte[] rcvByte = tcpManager.unblocReceive(tcpManager.getSocket().getInputStream());
				// Only a non-empty read replaces rcvDataStr, so an empty read leaves whatever it
				// already held.
				if(rcvByte.length>0){
					rcvDataStr = new String(rcvByte, Const.CHARACTER_FORMATER);
				}
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Cleanup closes pw and sk only when set, and a failure while closing is only printed,
			// so the return below still runs.
			try {
				if (pw != null)
					pw.close();
				if (sk != null)
					sk.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rcvDataStr.toString();
	}

	@Override
	void dealRcvDataStr(String rcvStr){
		// The socket is closed before the reply is examined, so every branch below runs with the
		// connection already shut.
		BaseTCPManager.getInstance().closeSocket();
    	if(rcvStr!=null){
    		if(rcvStr.contains(Const.DEVICE_SET_CONFIG_RESP+Const.CONFIG_SEPRATOR)){
    			String s = rcvStr.substring(rcvStr.indexOf(Const.DEVICE_SET_CONFIG_RESP+Const.CONFIG_SEPRATOR)+(Const.DEVICE_SET_CONFIG_RESP+Const.CONFIG_SEPRATOR).length());
    			// The OK marker may appear anywhere in the text after the response prefix, not
    			// only at its start.
    			if(s.contains(Const.DEVICE_RESP_OK)){
    				Message msg =  Message.obtain(handler);
    				msg.what = -31;
    				msg.sendToTarget();
    			}else{
    				// A reply without the OK marker loses the error prefix and separator, if it
    				// starts with them, leaving the error code.
    				if(s.startsWith(Const.DEVICE_RESP_ERROR+Const.CONFIG_SEPRATOR)){
    					s = s.substring((Const.DEVICE_RESP_ERROR+Const.CONFIG_SEPRATOR).length());
    				}
    				Message msg =  Message.obtain(handler);
    				msg.what = 0;
    				// The failure text is the fail string, a line break, the errorcode string and
    				// the leftover s. For a remainder of the error marker, the separator and 12,
    				// the text ends in 12.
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
		// Returns the byte count available when the wait ends. That count is 0 when the timeout
		// passes with nothing received or available() throws. With 500 ms polls, a timeout of 2000
		// ms gives about four checks before giving up.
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
