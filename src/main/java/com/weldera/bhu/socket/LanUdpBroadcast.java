/*
 * Finds devices on the LAN by sending the text SEARCH_DEVICE over UDP to a host and port taken
 * from system properties, then collecting replies for about 2 s. Each reply is decoded as GBK and
 * split on newlines into pnum, terminal id and LAN port, then stored as a TerminalType together
 * with the sender's address and source port. When the window ends, replies are de-duplicated by
 * terminal id and the list is passed once to the registered callback. registCallBack must be
 * called before run finishes, because onfinish is invoked directly.
 */
package com.weldera.bhu.socket;

import android.util.Log;

import com.weldera.bhu.model.TerminalType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class LanUdpBroadcast implements Runnable {

	public interface ISearchCallback{
		
		public void onfinish(ArrayList<TerminalType> terminals);
	}
	
	DatagramSocket socket;
	/**
	 * Integer.getInteger reads a system property and falls back to 1000 when it is absent or not a
	 * number.
	 */
	int lanport = Integer.getInteger("bhu.lan.search.port", 1000);
	String host=System.getProperty("bhu.lan.search.host", "255.255.255.255");
	String searchData = "SEARCH_DEVICE";
	boolean isStop = false;
	
	ISearchCallback callback;
	
	AtomicBoolean isSend = new AtomicBoolean(false);
	
	ConcurrentLinkedQueue<TerminalType> terminalList = new ConcurrentLinkedQueue<TerminalType>();
	
	public void registCallBack(ISearchCallback mcallBack){
		this.callback = mcallBack;
	}
	
	/**
	 * Resends the probe on the socket that run() opened, so it works only after run has created
	 * it.
	 */
	public void sendSearchDeviceBroadcast(){
		try {
			byte[] buff = searchData.getBytes("utf-8");
			DatagramPacket packet = new DatagramPacket(buff, buff.length, InetAddress.getByName(host), lanport);
			socket.send(packet);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void run() {
		
		
		try {
			// Socket on an ephemeral port; the device replies come back to it.
			socket = new DatagramSocket();
			
			byte[] buff = searchData.getBytes("utf-8");
			
			DatagramPacket packet = new DatagramPacket(buff, buff.length, InetAddress.getByName(host), lanport);
			socket.send(packet);
			
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}
		
		// Replies longer than 100 bytes are truncated by receive.
		byte[] buffer = new byte[100];
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		DatagramPacket packet;
		long startTime = System.currentTimeMillis();
		
		while (!isStop) {
			
			// Discovery window: the loop ends once 2000 ms have passed since startTime, even if
			// replies are still arriving.
			if((System.currentTimeMillis()-startTime) > 2000){
				isStop = true;
				continue;
			}
			packet = new DatagramPacket(buffer, buffer.length);
			try {
				
				if(socket!=null){
					
					// With a 200 ms timeout, receive throws SocketTimeoutException (an
					// IOException) when no device answers, so the window check still runs
					// regularly.
					socket.setSoTimeout(200);
					socket.receive(packet);
					if (packet != null) {
						if(!isStop){
							
							int reallen = packet.getLength();
							byte[] data = new byte[reallen];
							System.arraycopy(packet.getData(), 0, data, 0, reallen);
							if(data != null){
								try {
									String pnum ="";
									String tid ="";
									// Default port used when the reply has fewer than three lines
									// or the third is not a number; for example "P1\nT7\nabc"
									// yields 8080.
									int lanport = 8080;
									String result = new String(data, "GBK");
									String[] split = result.split("\n");
									if(split !=null && split.length >= 3){
										pnum = split[0];
										tid = split[1];
										try{
											lanport = Integer.parseInt(split[2]);
										}catch(Exception e){
											
										}									
									}
									Log.d("Terminal", "pnum" + pnum +"tid" + tid +"lanport" + lanport );
									// The sender's address becomes the LAN IP; the UDP source port
									// is kept separately as the settings port.
									String Lanhost = packet.getAddress().getHostAddress();
									int port = packet.getPort();
									TerminalType terminal = new TerminalType();
									
									terminal.setPnum(pnum);
									terminal.setTerminalId(tid);
									terminal.setLan_ip(Lanhost);
									terminal.setLan_port(lanport);
									terminal.setLan_setting_port(port);
									terminalList.offer(terminal);
									
									
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}else{
					// With no socket the initial send never happened, and the return skips the
					// callback.
					isStop = true;
					return;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}catch(IOException e){
				e.printStackTrace();
			}catch(NullPointerException e){
				continue;
			}
		}
		
		
		// isSend makes the callback fire at most once per instance.
		if(!isSend.get()){
			Log.d("Terminal", "terminal+++++++++++");
			isSend.set(true);
			ArrayList<TerminalType> resultterminalList = new ArrayList<TerminalType>();
			while(!terminalList.isEmpty()){
				
				TerminalType ter = terminalList.poll();
				// Keeps the first reply for each terminal id, compared case-insensitively; for
				// example "ab" followed by "AB" keeps only "ab".
				if(resultterminalList.size() > 0 ){
					//list 不为空
					boolean isIn = false;
					for(int i=0;i< resultterminalList.size();i++){
						if(resultterminalList.get(i).getTerminalId().equalsIgnoreCase(ter.getTerminalId())){
							isIn = true;
							break;
						}
					}
					if(!isIn){
						resultterminalList.add(ter);
					}
				}else{
					resultterminalList.add(ter);
				}
			}
			Log.d("Terminal", "设备数"+resultterminalList.size());
			callback.onfinish(resultterminalList);
		}
		
		try{
			
			// Exceptions here are ignored, including the case where socket is null.
			socket.disconnect();
			socket.close();
		}catch(Exception e){
			
		}
		
	}
	

}
