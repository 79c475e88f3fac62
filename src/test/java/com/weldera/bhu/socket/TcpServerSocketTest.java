package com.weldera.bhu.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldera.bhu.application.BHUApplication;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's RTSP proxy of TestSocket: requests go to the gateway over UDP, replies come back. */
@RunWith(RobolectricTestRunner.class)
public class TcpServerSocketTest {
	final List<String> gatewayGot = new ArrayList<>();

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static String ask(Socket player, String request) throws Exception {
		player.getOutputStream().write(request.getBytes("utf-8"));
		byte[] buf = new byte[2048];
		InputStream in = player.getInputStream();
		int len = in.read(buf);
		return len < 0 ? null : new String(buf, 0, len, "utf-8");
	}

	@Test
	public void playersAreServedOneAfterAnotherUntilStopped() throws Exception {
		int rtpPort = freePort(), playerRtp = freePort();
		DatagramSocket gateway = new DatagramSocket();
		Thread answer = new Thread(() -> {
			byte[] buf = new byte[4096];
			while (!gateway.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					gateway.receive(p);
					String req = new String(p.getData(), 0, p.getLength(), "utf-8");
					synchronized (gatewayGot) {
						gatewayGot.add(req);
					}
					String reply = "RTSP/1.0 200 OK\r\n\r\n";
					if (req.startsWith("SETUP") && req.contains("udp"))
						reply = "RTSP/1.0 200 OK\r\nTransport: RTP/AVP;unicast;client_port=" + playerRtp + "-" + (playerRtp + 1)
								+ ";server_port=" + rtpPort + "-" + (rtpPort + 1) + "\r\n\r\n";
					else if (req.startsWith("SETUP"))
						reply = "RTSP/1.0 461 Unsupported Transport\r\n\r\n";
					byte[] b = reply.getBytes("utf-8");
					gateway.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				} catch (Exception e) {
					return;
				}
			}
		});
		answer.start();
		int port = freePort();
		TcpServerSocket proxy = TcpServerSocket.getinstance();
		proxy.startTcpServerSocket(port, new RTSPUDP("127.0.0.1", gateway.getLocalPort()));
		String host = BHUApplication.getInstance().getHostSocket();
		try {
			Socket first = new Socket("127.0.0.1", port);
			first.setSoTimeout(10000);
			assertEquals("RTSP/1.0 200 OK\r\n\r\n", ask(first, "OPTIONS rtsp://127.0.0.1:" + port + "/ch0 RTSP/1.0\r\n\r\n"));
			// the gateway gets the request as sent, with its own address, and no bytes past its end
			assertEquals("OPTIONS rtsp://" + host + ":555/ch0 RTSP/1.0\r\n\r\n", gatewayGot.get(0));
			// a keep-alive the proxy has no case for goes on as it is
			assertEquals("RTSP/1.0 200 OK\r\n\r\n", ask(first, "GET_PARAMETER rtsp://" + host + ":555/ch0 RTSP/1.0\r\n\r\n"));
			// a SETUP reply starts the RTP relay from the gateway's port to the player's
			ask(first, "SETUP rtsp://" + host + ":555/ch0 RTSP/1.0\r\nTransport: udp\r\n\r\n");
			assertTrue(RTPUDPServer.getinstance().serTrd.isAlive());
			first.close();

			// a player after the first one is served; a refused SETUP ends only that player's link
			Socket second = new Socket("127.0.0.1", port);
			second.setSoTimeout(10000);
			assertEquals(null, ask(second, "SETUP rtsp://" + host + ":555/ch0 RTSP/1.0\r\n\r\n"));
			Socket third = new Socket("127.0.0.1", port);
			third.setSoTimeout(10000);
			assertEquals("RTSP/1.0 200 OK\r\n\r\n", ask(third, "OPTIONS rtsp://" + host + ":555/ch0 RTSP/1.0\r\n\r\n"));

			// stopping closes the player's link and the port
			proxy.stop();
			assertEquals(-1, third.getInputStream().read());
			boolean refused = false;
			try {
				new Socket("127.0.0.1", port).close();
			} catch (ConnectException e) {
				refused = true;
			}
			assertTrue(refused);
		} finally {
			proxy.stop();
			RTPUDPServer.getinstance().stop();
			gateway.close();
		}
	}
}
