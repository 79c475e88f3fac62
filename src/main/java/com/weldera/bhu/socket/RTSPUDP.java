package com.weldera.bhu.socket;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * A UDP link to one RTSP peer (host, port): write sends a datagram to it, read waits for the next
 * datagram and gives its bytes. TcpServerSocket relays the player's RTSP requests over it.
 */
public class RTSPUDP {
	private static final String TAG = "RTSPUDP";
	/** How long read waits for a reply, in ms. */
	private static final int READ_TIMEOUT = 5000;

	private final String host;
	private final int port;
	private DatagramSocket socket;

	public RTSPUDP(String host, int port) {
		this.host = host;
		this.port = port;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(READ_TIMEOUT);
		} catch (SocketException e) {
			Log.e(TAG, "cannot open the UDP socket", e);
		}
	}

	public void write(byte[] data, int off, int len) throws IOException {
		if (socket == null) {
			throw new IOException("no UDP socket");
		}
		socket.send(new DatagramPacket(data, off, len, InetAddress.getByName(host), port));
	}

	/**
	 * The bytes of the next datagram; throws SocketTimeoutException when none comes within
	 * READ_TIMEOUT ms.
	 */
	public byte[] read() throws IOException {
		if (socket == null) {
			throw new IOException("no UDP socket");
		}
		byte[] buf = new byte[64 * 1024];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		socket.receive(packet);
		byte[] data = new byte[packet.getLength()];
		System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
		return data;
	}
}
