/*
 * Reads the monitor.cfg file under the SD card's BHU/data folder on a background thread and feeds
 * its text to a config callback on the UI thread. The LoadAsy loading dialog shows while the file
 * is read. A missing file, empty content, or an exception from the callback each ends in message
 * what 0 with the fail string.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.R;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.util.Const;

import greendroid.util.SDcardFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class LocalConfigReadAsyn extends LoadAsy {

	/**
	 * Accumulates the file's lines, each followed by "\n".
	 */
	String rcvDataStr = new String();
	onGetDataSucc onReadConfig;
	Handler handler;
	Context ctx;
	int timeout;
	protected String outputData;
	protected String host;
	protected Socket sk;
	protected int port;
	
	
	public LocalConfigReadAsyn(Handler mhandler, Context mctx,String loadingMsg,onGetDataSucc succ) {
		handler = mhandler;
		ctx = mctx;
		onReadConfig = succ;
		// Fills LoadAsy's own context and message fields, which drive the dialog; the ctx field
		// here is a separate copy used for resource strings.
		setContext(ctx, loadingMsg);
	}
	
	protected void setRequest(String reqStr) {
		outputData = reqStr;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String path = SDcardFileUtil.getSDCardDirectory() + "/BHU/data";
        	File confiFile = new File(path + "/" + "monitor.cfg" );
            if(!confiFile.exists()){
            	// A null result is reported as a failure in dealOnPostExecute.
            	return null;
            }else{
    			String readoneline;
    			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(confiFile), Const.CHARACTER_FORMATER));
    			while ((readoneline = br.readLine()) != null) {
    				rcvDataStr += readoneline + "\n";
    			}
    			br.close();
            }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception, whatever lines were read so far are still returned.
		return rcvDataStr;
	}

	@Override
	public void dealOnPostExecute(String result) {
		System.out.println("result" + result);
		// A file with no lines yields "" and is treated as a failure, the same as a missing file.
		if(result != null && !result.equalsIgnoreCase("")){
	  		try {
	  			onReadConfig.getData(result);
			} catch (Exception e) {
	  			Message msg = Message
						.obtain(handler);
				msg.what = 0;
				msg.obj = ctx.getResources().getString(R.string.fail);
				msg.sendToTarget();
			}
		}else{
  			Message msg = Message
					.obtain(handler);
			msg.what = 0;
			msg.obj = ctx.getResources().getString(R.string.fail);
			msg.sendToTarget();
		}
	}

}
