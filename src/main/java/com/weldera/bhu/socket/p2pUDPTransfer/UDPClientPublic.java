/*
 * Wraps the channel's DatagramSocket: a listener thread receives datagrams and hands a copy of
 * each to TransferManager.doDepackge, and the write methods send packets to the current host or a
 * given address. setTransfer must be called before startListen, since run() uses transM for every
 * packet. stop() only sets a flag that is checked before each receive, so the loop ends once the
 * current receive returns.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import android.util.Log;

import com.weldera.bhu.socket.UdpChannel;
import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 与FTP client 通讯，向其发送UDP包
 * 与UDP指定端口监听通讯
 * */
public class UDPClientPublic implements Runnable{
	TransferManager transM;
	String hostUrl=null;
	private int severPort;
	private DatagramSocket ds;
	volatile boolean isStop;
	Thread serTrd;
	UdpChannel channel;
	public UDPClientPublic(UdpChannel mchannel) {
		channel=mchannel;
		hostUrl=channel.host;
		severPort=channel.port;
		ds=channel.getDataSocket();		
	}
	public void setTransfer(TransferManager manger){
		transM=manger;
	}
	/**
	 * Returns at once if the listener is alive; after stop(), a thread still blocked in receive
	 * keeps running and simply continues, since isStop is cleared again.
	 */
	public synchronized void startListen(){
		isStop=false;
		if(serTrd != null && serTrd.isAlive()){
			return;
		}
		serTrd=new Thread(this);
		serTrd.start();
	}
	/**
	 * Synchronized with startListen so that a stopping thread clears serTrd, letting the next
	 * startListen start a fresh thread.
	 */
	private synchronized boolean keepRunning(){
		if(isStop && serTrd==Thread.currentThread()){
			serTrd=null;
		}
		return !isStop;
	}
	public void setHostAddr(String host,int serverPort){
		severPort=serverPort;
		this.hostUrl=host;
	}
	public void run() {
		DatagramPacket packet;
		int len=10*1024;
		// One 10 KB buffer is reused for every receive, so each payload is copied out before the
		// next one overwrites it; longer datagrams are cut to 10 KB.
		byte[] b=new byte[len];
		while(keepRunning()){		
			packet=new DatagramPacket(b, len);
			try {
				ds.receive(packet);
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			} catch (NullPointerException e) {
				stop();
				return;
			}
			if(packet!=null){
				if(Const.IS_DEBUG){
					Log.i("receive","ip"+packet.getAddress()+"port:"+packet.getPort());
				}
				int reallen=packet.getLength();
				byte[]  data=new byte[reallen];
				System.arraycopy(packet.getData(), 0, data, 0, reallen);
				if(data!=null
				 && ds!=null){
					
					transM.doDepackge(data);
				}
			}
		}
	}
	public void resetRecevRun(){
		
	}
	/**
	 * Sends only when a host is set and the port is 1 to 65535; the packet starts at b[0] with
	 * length len - off, so off 0 and len 100 sends 100 bytes, and send errors are dropped
	 * silently.
	 */
	public synchronized void write(byte[] b, int off, int len)throws IOException{		
		if(hostUrl!=null && severPort>=1&&65535>=severPort){
			try{
					InetAddress packAddr=InetAddress.getByName(hostUrl);
					DatagramPacket packet=new DatagramPacket(b,len-off,packAddr,severPort);
					ds.send(packet);
					if(Const.IS_DEBUG){
						Log.i("UDPClient", "host"+hostUrl+"port"+severPort);
					}
			}catch(UnknownHostException e){
				
			}catch(IOException |NullPointerException e){
				
			}
		}
	
	}
	/**
	 * Same as write but to an explicit host and port, and not synchronized.
	 */
	public void writetoHost(byte[] b, int off, int len,String host,int port){
		if(host!=null && port>=1&&65535>=port){
			try{						
				InetAddress packAddr=InetAddress.getByName(host);
				DatagramPacket packet=new DatagramPacket(b,len-off,packAddr,port);
				if(Const.IS_DEBUG){
					Log.i("UDPClient", "host"+hostUrl+"port"+severPort);
				}
				ds.send(packet);
			}catch(UnknownHostException e){
				
			}catch(IOException |NullPointerException e){
				
			}
		}
	
	}
	/**
	 * Sends the whole array to the given address; failures are printed, not thrown.
	 */
	public void sendP2pEnter(String url, int port, byte[] data) {	
		if(data!=null){		
			try {						
				InetAddress p2pHost=InetAddress.getByName(url);
				DatagramPacket packet=new DatagramPacket(data,data.length,p2pHost,port);
				ds.send(packet);
				if(Const.IS_DEBUG){
					Log.i("udp out send", data.length+"");
				}
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	
	}
	public void stop(){
		isStop=true;	
	}
}
