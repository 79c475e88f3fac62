/*
 * Lazily created singleton that opens a TCP connection to the host and port held by BHUApplication
 * and starts one send thread and one receive thread on it. connect() returns early when already
 * connected and allows at most one attempt per 5 s window, tracked in lastConnetTime. A new
 * connection closes the previous socket, stops the old runnables and starts fresh ones that share
 * the new socket. Failures clear the application's connected flag, and that flag is what connect()
 * returns.
 */
package com.weldera.bhu.socket;

import com.weldera.bhu.application.BHUApplication;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * socket链接管理
 * usages: 请使用单例模式
 *
 */
@Deprecated
public class CopySocketManager {

	private long lastConnetTime = 0L;
	/**
	 * Milliseconds; doubled to 10 s when used as the connect timeout.
	 */
	private int TIMEOUT = 5000;

	public static CopySocketManager instance;
	Socket socket;// socket

	public static CopySocketManager getInstance() {

		if (instance == null) {
			instance = new CopySocketManager();
		}
		return instance;
	}
	
	
	public Socket getSocket(){
		return socket;
	}

	/**
	 * 创建新的和服务器的连接，超时10S
	 */
	Thread mesSendTrd;
	Thread mesRcvTrd;

	CopyPackageSendTrd  sendTrd;
	CopyMessageRcvTrd rcvTrd;

	public boolean connect() {
		if(BHUApplication.getInstance().getConnect()){
			return BHUApplication.getInstance().getConnect();
		}else{
			try {
				long timeNow = System.currentTimeMillis();
				// For example, a call 3 s after the last attempt returns the current flag without
				// trying to connect.
				if(timeNow - lastConnetTime < TIMEOUT){
					return  BHUApplication.getInstance().getConnect();
				}else{
					// Stamped before connecting, so a failed attempt also starts the 5 s wait.
					lastConnetTime = timeNow;
					if(null != socket){
						socket.close();
					}
					SocketAddress socketAddress = new InetSocketAddress(BHUApplication.getInstance().getHostSocket(), BHUApplication.getInstance().getHostPort()); 
					socket = null;
					socket = new Socket();
					socket.connect(socketAddress,TIMEOUT*2);
					BHUApplication.getInstance().setconnectSocket(true);

					//用于接受及发送数据的线程
					if(sendTrd != null){
						// stop() only sets the flag; the old thread exits when it next checks it.
						sendTrd.stop();
					}
					mesSendTrd = null;
					sendTrd =  new CopyPackageSendTrd(socket);
					mesSendTrd = new Thread(sendTrd);
					mesSendTrd.start();

					mesRcvTrd = null;
					if(rcvTrd!= null){
						rcvTrd.stop();
					}
					rcvTrd = null;
					rcvTrd = new CopyMessageRcvTrd(socket);
					mesRcvTrd = new Thread(rcvTrd);
					mesRcvTrd.start();

				}

			} catch (UnknownHostException e) {
				BHUApplication.getInstance().setconnectSocket(false);
				e.printStackTrace();
			} catch (IOException e) {
				BHUApplication.getInstance().setconnectSocket(false);
				e.printStackTrace();
			}
		}
		return BHUApplication.getInstance().getConnect();
	}

	/**
	 * Closing the socket makes a read blocked in the receive thread fail with an IOException.
	 */
	public void setDisconnect(){
		if(null != socket){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
