/*
 * Delivers file-type packages arriving over the UDP link to a local UDP peer at
 * localhost:clientPort through the inherited dSocket, and records its bound listen port in
 * BHUApplication.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class TFTPFileUDPServer extends UDPServerParent implements RcvInterface {
	public TFTPFileUDPServer(int port, UDPClientPublic udppublic) {
		super(port, udppublic);
	}
	@Override
	void setPort(int listenPort) {
		Log.i("TFTPFileUDPServer", "setTFTPFileUDPServerPort" + listenPort);
		BHUApplication.getInstance().setUdpTFTPPort(listenPort);

	}

	@Override
	public void dealRcvData(int type, byte[] data) {
		if (type == Const.PAKAGE_TYPE_FILE) {

			try {

				// An invalid clientPort makes InetSocketAddress throw IllegalArgumentException,
				// which is ignored, so the package is dropped.
				InetSocketAddress client = new InetSocketAddress("localhost", clientPort);
				dSocket.send(new DatagramPacket(data, data.length, client));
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

		return Const.PAKAGE_TYPE_FILE;
	}
}
