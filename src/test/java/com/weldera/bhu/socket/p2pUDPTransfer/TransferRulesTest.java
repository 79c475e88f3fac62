/*
 * Checks how Pakager frames packets sent over a UDPClientPublic link, how Depackager parses
 * received frames, and how the TCPRTSPServerNew bridge relays requests and replies. A loopback
 * DatagramSocket plays the relay: link() points a UdpChannel at it and take() reads what was sent.
 * Depackager's callback appends each delivered (type, data) pair to got, so an empty list means a
 * frame was dropped. The relay socket is created for each test instance and closed after each
 * test.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.socket.UdpChannel;
import com.weldera.bhu.util.Const;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packing of the UDP link, the unpacking of the relay's frames and the RTSP bridge's request/reply handling. */
@RunWith(RobolectricTestRunner.class)
public class TransferRulesTest {
	final BHUApplication app = BHUApplication.getInstance();
	/**
	 * Bound to an ephemeral loopback port with a 5-second receive timeout, so a packet that never
	 * comes fails the test instead of hanging it.
	 */
	final DatagramSocket relay = bind(0);
	final List<Object[]> got = new ArrayList<>();
	final Depackager unpack = new Depackager();
	{
		unpack.regedit((type, data) -> got.add(new Object[] { type, data }));
	}

	static DatagramSocket bind(int port) {
		try {
			DatagramSocket s = new DatagramSocket(port, InetAddress.getLoopbackAddress());
			s.setSoTimeout(5000);
			return s;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static byte[] take(DatagramSocket s) throws Exception {
		// Receives into a 20000-byte buffer and trims the copy to the datagram's length.
		DatagramPacket p = new DatagramPacket(new byte[20000], 20000);
		s.receive(p);
		return Arrays.copyOf(p.getData(), p.getLength());
	}

	UDPClientPublic link() {
		// The host and port fields are set directly, so every send goes to the relay socket.
		UdpChannel ch = new UdpChannel(0);
		ch.host = "127.0.0.1";
		ch.port = relay.getLocalPort();
		return new UDPClientPublic(ch);
	}

	@After
	public void close() {
		relay.close();
	}

	@Test
	public void directPacketUnpacksToTypeAndPayload() throws Exception {
		new Pakager(link()).sendPackge(Const.PAKAGE_TYPE_FILE, "tftp".getBytes());
		unpack.doDepackge(take(relay));
		// A packet sent without forwarding holds only the type and payload, which the unpacker
		// hands back unchanged.
		assertEquals((int) Const.PAKAGE_TYPE_FILE, got.get(0)[0]);
		assertArrayEquals("tftp".getBytes(), (byte[]) got.get(0)[1]);
	}

	@Test
	public void forwardedFrameCarriesTidFlagSsidChannelAndTheRelaysReplyIsUnpacked() throws Exception {
		SqliteTerminal t = new SqliteTerminal();
		t.setId("4660");
		t.setP2p(0);
		t.setAcount("_localUser");
		app.addAterminal(t);
		app.saveNowLocation("4660");
		app.saveCurLoginType(false);
		app.setIscurrP2PForward(true);
		app.setSsid(0x01020304);
		app.setCurrCamChannel(1);
		app.setVideoStatus(BHUApplication.VedioForwardStatu.connect);
		app.setLoginOutMsg(true);
		// With P2P forwarding on, each packet is wrapped in a little-endian frame: byte 4 is the
		// message type, bytes 5 to 8 the terminal id, byte 9 a flag, bytes 10 to 13 the ssid,
		// bytes 14 and 15 the inner length, and byte 16 the camera channel, followed by MAGIC, the
		// type and the payload.
		Pakager packer = new Pakager(link());
		byte[] rtsp = "OPTIONS rtsp://127.0.0.1:554/1 RTSP/1.0\r\nCSeq: 1\r\n\r\n".getBytes();
		packer.sendPackge(Const.getPackageTypeRtsp(), rtsp);
		ByteBuffer f = ByteBuffer.wrap(take(relay)).order(ByteOrder.LITTLE_ENDIAN);
		// The request is 52 bytes, so the frame is 17 + 2 + 52 = 71 bytes and the inner length at
		// offset 14 is 54.
		assertEquals(17 + 2 + rtsp.length, f.limit());
		assertEquals(Const.MSG_TRANS, f.get(4));
		// The terminal id "4660" is written as the int 4660 at offset 5.
		assertEquals(4660, f.getInt(5));
		assertEquals(2, f.get(9)); // the video request overrides the logout flag
		assertEquals(0x01020304, f.getInt(10));
		assertEquals(2 + rtsp.length, f.getShort(14));
		assertEquals(1, f.get(16));
		assertEquals(Const.MAGIC, f.get(17));
		// The RTSP type byte must be 0x36 (0x34 + 2), the same value the relay's reply below
		// carries.
		assertEquals(0x34 + 2, f.get(18));
		// A file packet sent while the logout flag is still set gets flag 1 and channel 0.
		packer.sendPackge(Const.PAKAGE_TYPE_FILE, new byte[] { 7 });
		f = ByteBuffer.wrap(take(relay)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(1, f.get(9)); // logout
		assertEquals(0, f.get(16));

		// the relay answers with an 0x16 frame (flag at 13); flag 2 asks for a new ssid and bytes past the length are cut
		ByteBuffer r = ByteBuffer.allocate(17 + 2 + 3 + 4).order(ByteOrder.LITTLE_ENDIAN);
		// An inner length of 5 covers MAGIC, type 0x36 and "200"; the four bytes of "junk" follow
		// it in the 26-byte frame.
		r.put(4, Const.MSG_TRANS_RSP).put(13, (byte) 2).putShort(14, (short) 5).put(16, (byte) 1);
		r.position(17);
		r.put(Const.MAGIC).put((byte) 0x36).put("200".getBytes()).put("junk".getBytes());
		unpack.doDepackge(r.array());
		assertEquals(0x36, got.get(0)[0]);
		assertArrayEquals("200".getBytes(), (byte[]) got.get(0)[1]);
		assertNotEquals(0x01020304, app.getSsid());

		// no terminal for the location: nothing goes out
		app.saveNowLocation("999");
		packer.sendPackge(Const.PAKAGE_TYPE_FILE, new byte[] { 7 });
		// A short timeout turns "nothing sent" into a SocketTimeoutException within half a second.
		relay.setSoTimeout(500);
		try {
			take(relay);
			throw new AssertionError("sent without a terminal");
		} catch (SocketTimeoutException expected) {
		}
	}

	@Test
	public void shortOrBrokenFramesAreDropped() {
		// The array named empty has MAGIC at 17 but a zero length field, so it carries no inner
		// type; none of the five inputs may reach the callback.
		byte[] longer = new byte[20], empty = new byte[20];
		longer[4] = empty[4] = Const.MSG_TRANS_RSP;
		longer[14] = 9; // claims 9 inner bytes, 3 are there
		longer[17] = empty[17] = Const.MAGIC;
		for (byte[] bad : new byte[][] { null, { Const.MAGIC, 1 }, { 1, 2, 3 }, longer, empty })
			unpack.doDepackge(bad);
		assertEquals(0, got.size());
	}

	/** The player's requests go out as RTSP packets; each reply from the link goes back on the same connection. */
	@Test
	public void rtspBridgePairsRepliesTakesRtpPortFromSetupAndEndsOnTeardown() throws Exception {
		// Forwarding is off and the channel is 0, so the bridge sends requests to the relay as
		// bare MAGIC, type and payload packets, which exchange() checks.
		app.setIscurrP2PForward(false);
		app.setCurrCamChannel(0);
		TCPRTSPServerNew bridge = new TCPRTSPServerNew(18554, link());
		bridge.start();
		RTPServer rtp = RTPServer.getinstance();
		rtp.start();
		DatagramSocket player = bind(0);
		// The player connects to the port the app reports through getTCPRTSPPort, not to the
		// literal 18554.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), app.getTCPRTSPPort())) {
			s.setSoTimeout(5000);
			// The SETUP names the player socket's port as the RTP client port; after a 200 reply,
			// RTP given to RTPServer must reach that socket.
			String setup = "SETUP rtsp://127.0.0.1:554/1/trackID=0 RTSP/1.0\r\nCSeq: 3\r\nTransport: RTP/AVP;unicast;client_port=" + player.getLocalPort() + "-" + (player.getLocalPort() + 1) + "\r\n\r\n";
			// a SETUP refused without ports is still handed back
			exchange(s, bridge, setup, "RTSP/1.0 461 Unsupported Transport\r\nCSeq: 3\r\n\r\n");
			exchange(s, bridge, setup, "RTSP/1.0 200 OK\r\nCSeq: 3\r\nTransport: RTP/AVP;unicast;client_port=" + player.getLocalPort() + "-" + (player.getLocalPort() + 1)
					+ ";server_port=6970-6971;ssrc=1\r\n\r\n");
			// A 4-byte RTP packet handed to RTPServer must arrive unchanged at the player port
			// taken from the SETUP.
			rtp.dealRcvData(Const.getPackageTypeRtp(), new byte[] { (byte) 0x80, 96, 0, 1 });
			assertArrayEquals(new byte[] { (byte) 0x80, 96, 0, 1 }, take(player));
			exchange(s, bridge, "TEARDOWN rtsp://127.0.0.1:554/1 RTSP/1.0\r\nCSeq: 5\r\n\r\n", "RTSP/1.0 200 OK\r\nCSeq: 5\r\n\r\n");
			// After the TEARDOWN reply is passed back, the bridge closes the player's connection,
			// so the next read gives -1.
			assertEquals(-1, s.getInputStream().read());
		} finally {
			bridge.stop();
			rtp.stop();
			player.close();
		}
	}

	/**
	 * Sends one request and checks it reaches the relay as MAGIC, the RTSP type and the request
	 * bytes. It then feeds an RTP-typed packet that must not be written back, and finally the
	 * reply, which must come back whole on the player's socket.
	 */
	void exchange(Socket s, TCPRTSPServerNew bridge, String request, String reply) throws Exception {
		s.getOutputStream().write(request.getBytes());
		byte[] p = take(relay);
		assertEquals(Const.MAGIC, p[0]);
		assertEquals(Const.getPackageTypeRtsp(), p[1]);
		assertEquals(request, new String(p, 2, p.length - 2));
		bridge.dealRcvData(Const.getPackageTypeRtp(), "not rtsp".getBytes()); // other types are not replies
		bridge.dealRcvData(Const.getPackageTypeRtsp(), reply.getBytes());
		InputStream in = s.getInputStream();
		byte[] back = new byte[reply.length()];
		// Loops because one read may return fewer bytes than the reply holds; it stops after
		// exactly reply.length() bytes.
		for (int n = 0; n < back.length;)
			n += in.read(back, n, back.length - n);
		assertEquals(reply, new String(back));
	}
}
