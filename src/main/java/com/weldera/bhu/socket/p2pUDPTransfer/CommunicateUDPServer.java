/*
 * Receives communication-type payloads from the UDP transfer and sends each one on as a datagram
 * to localhost at clientPort, through the parent's socket. setPort publishes the listening port to
 * the application.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class CommunicateUDPServer extends UDPServerParent implements
		RcvInterface {// 通过回调处理udp的接受

	public CommunicateUDPServer(int port, UDPClientPublic udppublic) {
		super(port, udppublic);
	}

	@Override
	public void dealRcvData(int type, byte[] data) {
		if (type == Const.PAKAGE_TYPE_COMMUNICATION) {
			SocketAddress returnToClientPort;
			try {
				// An out-of-range clientPort makes InetSocketAddress throw
				// IllegalArgumentException, which is ignored, so the payload is dropped.
				returnToClientPort = new InetSocketAddress("localhost", clientPort);
				dSocket.send(new DatagramPacket(data, data.length,
						returnToClientPort));
				if (Const.IS_DEBUG) {
					Log.i("UDPServerParent", "returnToClientPort"
							+ returnToClientPort);
					Log.i("INNER_UDPSERVERRECIVE", new String(data));
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {

			}
		}
	}

	@Override
	int getType() {
		return Const.PAKAGE_TYPE_COMMUNICATION;
	}

	@Override
	void setPort(int listenPort) {
		Log.i("CommunicateUDPServer", "setCommunicateUDPServerPort"
				+ listenPort);
		BHUApplication.getInstance().setUdpComunicatiionPort(listenPort);
	}

}
