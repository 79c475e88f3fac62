/*
 * Relays RTP datagrams from one local UDP port to another. A single shared instance binds a socket
 * on the server port, and a background thread sends each datagram it receives, unchanged, to
 * localhost at the client port. startServer may be called again to rebind: it closes the previous
 * socket and starts a new thread. The previous thread then ends, because its loop only continues
 * while it is the thread stored in serTrd.
 */
package com.weldera.bhu.socket;

import com.weldera.bhu.util.FormatTransfer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class RTPUDPServer implements Runnable {
	private static RTPUDPServer instance;
	private int clientPort;
	private int severPort;
	private DatagramSocket serverSocket;
	private InetSocketAddress client;
	volatile Thread serTrd;
	volatile boolean isStop;

	/**
	 * Lazy singleton with no locking, so the first call must not race with another thread.
	 */
	public static RTPUDPServer getinstance() {
		if (instance == null) {
			instance = new RTPUDPServer();
		}
		return instance;
	}

	public void startServer(int serverPort, int clientPort) throws SocketException {
		severPort = serverPort;
		this.clientPort = clientPort;
		if (serverSocket != null && !serverSocket.isClosed()) {
			serverSocket.close();
		}
		// The client address is rebuilt only when the port changes, so repeated setups for the
		// same port reuse it.
		if (client == null || client.getPort() != this.clientPort) {
			client = new InetSocketAddress("localhost", this.clientPort);
		}
		serverSocket = new DatagramSocket(severPort);
		if (serTrd == null || !serTrd.isAlive()) {
		} else {
			isStop = true;
		}
		isStop = false;
		serTrd = new Thread(this);
		serTrd.start();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024 * 8];
		int len = 1024 * 8;
		DatagramPacket packet = new DatagramPacket(buffer, len);
		// Keeps the socket this thread started with, so a later rebind that replaces serverSocket
		// does not move this loop onto the new socket.
		DatagramSocket socket = serverSocket;
		while (!isStop && serTrd == Thread.currentThread()) {
			try {
				socket.receive(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (packet.getData() != null && socket != null && client != null) {
				try {
					FormatTransfer.printBytes(packet.getData());
					// Only the received length is forwarded, not the whole 8 KB buffer.
					socket.send(new DatagramPacket(packet.getData(), packet.getLength(), client));
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		socket.close();

	}

	public void stop() {
		// Only sets the flag; a thread blocked in receive leaves the loop once that call returns.
		isStop = true;
	}

}
