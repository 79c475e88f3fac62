/*
 * Sends a device command through the TCP base task and reads the framed reply header before
 * passing the payload text to a config callback. The constructor registers the command's request
 * string as the outgoing data. readFirstStream consumes the header and returns the length it
 * declares. The header is the expected response tag, a separator, an OK token, another separator,
 * and a decimal length ended by a newline. The received text later reaches dealRcvDataStr, which
 * passes it to the onGetDataSucc callback and turns any exception from it into a failure message
 * on the handler.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.R;
import com.weldera.bhu.model.deviceMessage.DeviceCmdPairBean;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.util.Const;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class GetInfoConfigAsyn extends BaseTCPAsyn {
	
	onGetDataSucc onReadConfig;
	/**
	 * Holds both the request sent to the device and the response tag expected at the start of the
	 * reply.
	 */
	DeviceCmdPairBean cmdPair;
	String [] stringSection;
	
	public GetInfoConfigAsyn(DeviceCmdPairBean cmdBean, Handler mhandler, Context mctx,String host,int port,int timeout,String loadingMsg,onGetDataSucc succ) {
		super(mhandler, mctx, host, port, timeout, loadingMsg);
		onReadConfig = succ;
		cmdPair = cmdBean;
		setRequest(cmdPair.req);
	}
	
	@Override
	void dealRcvDataStr(String rcvStr){
  		try {
  			onReadConfig.getData(rcvStr);
		} catch (Exception e) {
  			Message msg = Message
					.obtain(handler);
			msg.what = 0;
			msg.obj = ctx.getResources().getString(R.string.fail);
			msg.sendToTarget();
		}
	}

//	read the response header and return the length of the data that follows
	@Override
	int  readFirstStream(InputStream is){
		int datalenth = 0;
		int tagSize = 0 ;
		try {
			// The tag length is counted in GBK bytes; on an encoding error the method returns 0.
			tagSize = cmdPair.resp.getBytes("gbk").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return datalenth;
		}
		byte [] tag = new byte[tagSize];
		long currTime = System.currentTimeMillis();
		try {
			boolean isOk = false;
			// Polls every 500 ms until bytes are available or timeout ms have passed; the loop
			// ends either way, so readFully below still runs after a timeout.
			while (!isOk) {
				if(is.available() == 0){
					if ((System.currentTimeMillis() - currTime) < timeout) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						isOk = true;
					}
				}
				else{
					isOk = true;
				}
			}
			new DataInputStream(is).readFully(tag, 0, tagSize);//read first label
			// When the tag does not match, the method returns 0.
			if (new String(tag, Const.CHARACTER_FORMATER).equalsIgnoreCase(cmdPair.resp)) {
				int offset = Const.CONFIG_SEPRATOR.getBytes(Const.CHARACTER_FORMATER).length;
					is.skip(offset);
  					tagSize = Const.DEVICE_RESP_OK.getBytes(Const.CHARACTER_FORMATER).length;
  					tag = new byte [tagSize];
  					new DataInputStream(is).readFully(tag, 0, tagSize);
  					if(new String(tag, Const.CHARACTER_FORMATER).equalsIgnoreCase(Const.DEVICE_RESP_OK)){
  	  					is.skip(offset);

  	  					Vector <Byte> tempByte = new Vector<Byte>();
  						tagSize = 1;
  						tag = new byte[tagSize];
						// Collects bytes up to the newline or end of stream; for example "128\n"
						// gives the bytes of "128" and a length of 128. A non-numeric line throws
						// NumberFormatException, which is not caught here.
						while ((is.read(tag, 0,1) != -1) && (tag[0] != '\n')) {
							tempByte.add(new Byte(tag[0]));
						}
						byte [] leanthByte  = new byte[tempByte.size()];
						for(int i = 0 ; i < tempByte.size(); i++){
							leanthByte[i] = tempByte.get(i).byteValue();
						}
						datalenth = Integer.valueOf(new String(leanthByte,Const.CHARACTER_FORMATER));
  					}
			}else{
				System.out.println("tag" + new String(tag,Const.CHARACTER_FORMATER));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return datalenth;
	}
	
}
