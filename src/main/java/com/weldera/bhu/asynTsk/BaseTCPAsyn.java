/*
 * Runs one request/response exchange over the shared TCP connection held by BaseTCPManager as a
 * loading task. The constructor starts a connection if no socket exists and registers this object
 * as the manager's length reader. A subclass queues its request with setRequest, and
 * doInBackground polls the socket until bytes arrive or the timeout passes. The manager's
 * unblocReceive reads the bytes and calls back into readFirstStream for the payload length. The
 * decoded text goes to dealRcvDataStr, or a failure message goes to the handler.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.R;
import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public abstract class BaseTCPAsyn extends LoadAsy implements BaseTCPManager.ReadFirstData {
	BaseTCPManager tcpManager;
	protected String host;
	protected int port;
	Handler handler;
	int timeout;
	Context ctx;
	protected Socket sk;
	String rcvDataStr = new String();
	public BaseTCPAsyn(Handler mhandler, Context mctx,String host, int port,
			int timeout,String loadingMsg) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
		handler = mhandler;
		ctx = mctx;
		setContext(ctx,loadingMsg);
		tcpManager = BaseTCPManager.getInstance();
		if (tcpManager.getSocket() == null) {
			tcpManager.connectSocket(this.host, this.port);
		}
		// The timeout is applied only when a socket is already assigned, and a connection just
		// started on the manager's thread may not have one yet.
		tcpManager.setTimeOut(this.timeout);
		// Registering replaces any earlier task, so the most recently constructed task answers
		// readDataLenth for every later receive.
		tcpManager.registReadData(this);
	}
	abstract int readFirstStream(InputStream in);
	protected void setRequest(String reqStr){
		
		tcpManager.setOutPutData(reqStr);
	}
	protected void setOutPutData(String reqStr){
		tcpManager.setOutPutData(reqStr);
	}
	@Override
	protected String doInBackground(Void... params) {
		try {
			System.out.println("BASETCP-----backgroudtimeout"+timeout+"Const.MAX_SHORT_TIME"+Const.MAX_SHORT_TIME);
			boolean isFinsh = false;
			long time = System.currentTimeMillis();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (!isFinsh) {
				if (tcpManager.getSocket() != null&&tcpManager.getSocket()
						.getInputStream()
						.available() > 0)
				{
					System.out.println("BASETCP-----available"+tcpManager.getSocket().getInputStream().available());
					try {
							Thread.sleep(300);
				}catch(Exception e){}
					rcvDataStr = new String(tcpManager.unblocReceive(tcpManager.getSocket().getInputStream()), Const.CHARACTER_FORMATER);
					
					isFinsh = true;
					time = System.currentTimeMillis();
				} else {
					long timenow = System
							.currentTimeMillis();
					// The deadline counts from before the initial one-second sleep. With timeout
					// 5000, polling stops once more than 5000 ms have passed since that point,
					// which leaves about 4 seconds of actual polling.
					if (timenow -timeout> time) {
						isFinsh = true;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rcvDataStr.toString();
	}

	/**
	 * 运行结束后
	 */
	@Override
	public void dealOnPostExecute(String result){
		System.out.println("result" + result);
		if (result != null&&!result.equalsIgnoreCase("")) {
			dealRcvDataStr(result);
		} else {
			// A null or empty result, including a timeout, is reported as message 0 carrying the
			// fail string resource.
			Message msg = Message.obtain(handler);
			msg.what = 0;
			msg.obj = ctx.getResources().getString(R.string.fail);
			msg.sendToTarget();
		}
	}
	/**
	 * 处理返回数据
	 * 
	 * @param rcvDataStr2
	 * 
	 */
	 abstract void dealRcvDataStr(String rcvDataStr2);

	/**
	 * Bridges the manager's callback to the subclass, so unblocReceive learns the payload length
	 * from readFirstStream.
	 */
	@Override
	public int readDataLenth(InputStream in) {
		return readFirstStream(in);
	}
}
