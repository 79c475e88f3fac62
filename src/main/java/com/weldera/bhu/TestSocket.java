/*
 * Test screen that gets the TcpServerSocket singleton and starts it on port 20133, passing in an
 * RTSPUDP endpoint built for a fixed LAN address and port 555.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.os.Bundle;

import com.weldera.bhu.socket.RTSPUDP;
import com.weldera.bhu.socket.TcpServerSocket;

public class TestSocket extends Activity {

	TcpServerSocket tcpserver;
	RTSPUDP udpconnectSocket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testsocket);

		tcpserver = TcpServerSocket.getinstance();

		udpconnectSocket = new RTSPUDP("192.168.33.104", 555);

		tcpserver.startTcpServerSocket(20133, udpconnectSocket);
	}

}
