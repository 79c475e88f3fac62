/*
 * Receives UDP datagrams on a background thread and hands each payload, tagged with a type the
 * subclass chooses, to a packer built from the shared client object. The constructor starts the
 * thread at once. The thread binds a port, reports it through setPort, and then loops on receive
 * until stop() is called.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import android.util.Log;

import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public abstract class UDPServerParent implements Runnable {
	byte[] msg = new byte[8192];
	int listenPort;
	int clientPort = -1;
	DatagramSocket dSocket = null;
	Pakager packer = null;
	Thread trd;
	volatile boolean isStop;
	UDPClientPublic udpclientpublic=null;
	
	public UDPServerParent(int localPort,UDPClientPublic udppublic){
		this.udpclientpublic=udppublic;
		packer = new Pakager(udpclientpublic);
		listenPort = localPort;
		trd = new Thread(this);
		trd.start();
	}
	
	@Override
	public void run() {
		DatagramPacket dPacket = new DatagramPacket(msg, msg.length);
		boolean isBounded = false;
		int i = 1;
		// try successive ports until one can be bound
		for (; i < 500; i++) {
			try {
				dSocket = new DatagramSocket(listenPort);
				setPort(listenPort);
				isBounded = true;
				break;
			} catch (SocketException e) {
				e.printStackTrace();
				listenPort += i;
				continue;
			}
		}
		while (isStop == false && isBounded) {
			try {
				// receive shrinks the packet length to the size of the last datagram, so it is
				// reset to the full buffer before each call; otherwise later datagrams would be
				// cut to an earlier, shorter size.
				dPacket.setLength(msg.length);
				dSocket.receive(dPacket);
				if (dPacket.getPort() > 0) {
					clientPort = dPacket.getPort();
				}
				if (Const.IS_DEBUG)
					Log.i("UDPServerParent", "getClientPort" + clientPort);
				int len = dPacket.getLength();
				// The next receive reuses the shared buffer, so the payload is copied out before
				// it is passed on.
				byte[] data = new byte[len];
				System.arraycopy(dPacket.getData(), 0, data, 0, len);

				if (data != null) {
					sendPackage(data);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (dSocket != null) dSocket.close();
	}


	private void sendPackage(byte[] data) {
		int type = getType();
		packer.sendPackge(type, data);
	}
	/**
	 * Closing the socket makes a blocked receive throw a SocketException, which the loop catches;
	 * the loop then sees isStop and ends.
	 */
	public void stop(){
		isStop = true;
		if(dSocket != null)dSocket.close();
	}
	abstract int getType();
	
	abstract void setPort(int port);
}
