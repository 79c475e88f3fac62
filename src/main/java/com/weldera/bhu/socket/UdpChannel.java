/*
 * Wraps one DatagramSocket bound to a local port taken from the application. It sends datagrams to
 * a host and port, and hands each received datagram to an IRecive callback tagged with this
 * channel's id. The constructor binds the socket, and both sendPackage and receive use it, so a
 * channel whose binding failed has a null socket. The connected flag is only stored and returned
 * here.
 */
package com.weldera.bhu.socket;

import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpChannel {
	/**
	 * Null if every bind attempt in the constructor failed; closeSocket releases it.
	 */
	private DatagramSocket ds;
	DatagramPacket packet;
	public String host;
	public int port;
	boolean connected;
	boolean isBounded = false;
	public int id = -1;

	public UdpChannel() {
		int udpPort = BHUApplication.getInstance().getUDPClientPort();
		// Makes up to 499 bind attempts. After each failure the port grows by the attempt number,
		// so from a base of 5000 the tries are 5000, 5001, 5003, 5006 and so on.
		for (int j = 1; j < 500; j++) {
			try {
				ds = new DatagramSocket(udpPort);
				isBounded = true;
				break;
			} catch (SocketException e1) {
				e1.printStackTrace();
				udpPort += j;
			}
		}
	}

	public UdpChannel(int id) {
		this.id = id;
		int udpPort = BHUApplication.getInstance().getUDPClientPort();
		for (int j = 1; j < 500; j++) {
			try {
				ds = new DatagramSocket(udpPort);
				isBounded = true;
				break;
			} catch (SocketException e1) {
				e1.printStackTrace();
				udpPort += j;
			}
		}
	}

	public boolean isConnect() {
		return connected;
	}

	public void setConnect(boolean isConnect) {
		connected = isConnect;
	}

	public boolean isBinder() {
		return isBounded;
	}

	/**
	 * Sends to the public host and port fields, which must be set first. An unresolvable host, an
	 * I/O failure or an unbound socket is printed and the data is dropped.
	 */
	public void sendPackage(byte[] data) {
		if (data != null) {
			InetAddress address;
			try {
				address = InetAddress.getByName(host);
				packet = new DatagramPacket(data, data.length, address, port);
				ds.send(packet);
				if(Const.IS_DEBUG)
				{
					Log.i("udp out send", data.length + "");
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Same as the two-argument send, but the caller names the destination instead of using the
	 * host and port fields.
	 */
	public void sendPackage(String url, int port, byte[] data) {
		if (data != null) {
			InetAddress address;
			try {
				address = InetAddress.getByName(url);
				packet = new DatagramPacket(data, data.length, address, port);
				ds.send(packet);
				if(Const.IS_DEBUG)
				{
					Log.i("udp out send", data.length + "");
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Blocks up to timeout milliseconds (0 waits forever) for one datagram. It copies the bytes
	 * into an array of exact length and passes it with id to the callback. A timeout reaches the
	 * caller as an IOException, and datagrams over 8192 bytes are cut to the buffer size.
	 */
	public void receive(IRecive udpRecive, int timeout) throws IOException {
		int len = 8192;

		byte[] b = new byte[len];
		DatagramPacket packet = new DatagramPacket(b, len);
		if (null != ds) {
			ds.setSoTimeout(timeout);
			ds.receive(packet);
			if (packet != null)
				Log.i("receive", "ip" + packet.getAddress() + "port:"
						+ packet.getPort());

			int reallen = packet.getLength();
			byte[] data = new byte[reallen];
			System.arraycopy(packet.getData(), 0, data, 0, reallen);

			if (data != null && ds != null) {
				udpRecive.reciveBytes(id, data);
			}
		}

	}

	public DatagramSocket getDataSocket() {
		return ds;
	}

	public void closeSocket() {
		if (ds != null)
			ds.close();
	}

}
