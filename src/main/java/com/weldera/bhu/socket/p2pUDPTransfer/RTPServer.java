package com.weldera.bhu.socket.p2pUDPTransfer;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** RTP伪服务端
 *
 */
public class RTPServer implements RcvInterface, Runnable {
	private DatagramSocket client;
	/* 端口 */
	private int clientPort;
	// 存放localhost
	private volatile InetSocketAddress clientAddr;
	/**
	 * Unbounded queue, so put does not block the receiving thread.
	 */
	private BlockingQueue<Object> quefromUdpSerData;
	Thread serTrd;
	private static RTPServer instance;

	public static RTPServer getinstance() {
		if (instance == null) {
			instance = new RTPServer();

		}
		return instance;
	}

	private RTPServer() {
		try {
			client = new DatagramSocket();
			quefromUdpSerData = new LinkedBlockingQueue<Object>();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		serTrd = new Thread(this);
		serTrd.start();
	}

	public void setClient(int clientPort) {
		this.clientPort = clientPort;
		// clientAddr is replaced under the same lock that run holds while building a packet, so a
		// packet always gets one complete address.
		synchronized (this) {
			clientAddr = new InetSocketAddress("127.0.0.1", this.clientPort);
		}

	}

	volatile boolean isStop;

	@Override
	public void dealRcvData(int type, byte[] data) {
		if (type == Const.getPackageTypeRtp()) {
			this.addData(data);
			// Also marks in the application that RTP has been received.
			BHUApplication.getInstance().setIsRcvRTP(true);
		}
	}

	protected void addData(byte[] data) {
		try {
			quefromUdpSerData.put(data);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null at once when the queue is empty instead of waiting.
	 */
	protected byte[] getRcvData() {
		byte[] rcv = null;
		if (this.quefromUdpSerData.size() > 0) {
			try {
				rcv = (byte[]) this.quefromUdpSerData.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return rcv;
	}

	@Override
	public void run() {
		// Loops without sleeping while no client address is set or the queue is empty.
		while (!isStop) {
			if ((clientAddr == null)) {
				continue;
			}
			byte[] data = this.getRcvData();
			if (data != null) {
				DatagramPacket sendPacket = null;

				try {
					synchronized (this) {
						if (Const.IS_DEBUG) {
							System.out.println("rtp lenth" + data.length);
						}
						sendPacket = new DatagramPacket(data, data.length,
								clientAddr);
					}

					client.send(sendPacket);
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {

				}

			}
		}
	}

	/**
	 * Closing the socket makes a send in progress fail. That IOException is ignored, and the loop
	 * exits on isStop.
	 */
	public void stop() {
		isStop = true;
		if (client != null) {
			client.close();
		}
		instance = null;
	}

}
