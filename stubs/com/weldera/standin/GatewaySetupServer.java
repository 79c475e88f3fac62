/*
 * Stand-in (not the real product) for the home gateway's set-up side: the LAN search over UDP
 * ("SEARCH_DEVICE" answered by "pnum\nid\nLAN port" sent from the set-up port), the TCP set-up
 * session of GBK text lines (LOGIN_REQ, GET_CONFIG_REQ, SET_CONFIG_REQ, ... answered
 * "X_RESP\nOK\n..." or "X_RESP\nERROR\ncode"), and a plain RTSP listener for recorded-file
 * addresses that the player is given directly.
 */
package com.weldera.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class GatewaySetupServer {

	static final Charset GBK = Charset.forName("GBK");
	final GatewayState state;
	final int lanPort;
	DatagramSocket search;
	ServerSocket setup;
	ServerSocket rtsp;
	volatile boolean stopped;

	public GatewaySetupServer(GatewayState state, int lanPort) {
		this.state = state;
		this.lanPort = lanPort;
	}

	public void start(int setupPort, int rtspPort) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		search = new DatagramSocket(setupPort, lo);
		setup = new ServerSocket(setupPort, 10, lo);
		daemon(new Runnable() {
			public void run() {
				searchLoop();
			}
		});
		daemon(new Runnable() {
			public void run() {
				acceptLoop(setup, false);
			}
		});
		try {
			rtsp = new ServerSocket(rtspPort, 10, lo);
			daemon(new Runnable() {
				public void run() {
					acceptLoop(rtsp, true);
				}
			});
		} catch (IOException e) {
			System.err.println("stand-in: no RTSP listener on " + rtspPort + ": " + e);
		}
	}

	public void stop() {
		stopped = true;
		close(search);
		close(setup);
		close(rtsp);
	}

	static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "gateway-setup");
		t.setDaemon(true);
		t.start();
	}

	void searchLoop() {
		byte[] buf = new byte[512];
		while (!stopped) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				search.receive(p);
				if (!"SEARCH_DEVICE".equals(new String(p.getData(), 0, p.getLength(), "UTF-8").trim()))
					continue;
				byte[] reply = (state.pnum + "\n" + state.id + "\n" + lanPort).getBytes(GBK);
				// sent from the set-up port, which the app takes as the TCP set-up port
				search.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (!stopped)
					e.printStackTrace();
			}
		}
	}

	void acceptLoop(ServerSocket server, final boolean isRtsp) {
		while (!stopped) {
			try {
				final Socket s = server.accept();
				daemon(new Runnable() {
					public void run() {
						try {
							if (isRtsp)
								rtspSession(s);
							else
								setupSession(s);
						} catch (IOException e) {
						} finally {
							close(s);
						}
					}
				});
			} catch (IOException e) {
				if (!stopped)
					e.printStackTrace();
			}
		}
	}

	/** Reads one line (without the terminator); null at the end of the stream. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.write(c);
		if (c == -1 && b.size() == 0)
			return null;
		String s = new String(b.toByteArray(), GBK);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	void setupSession(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String cmd;
		while ((cmd = readLine(in)) != null) {
			cmd = cmd.trim();
			if (cmd.length() == 0 || !cmd.endsWith("_REQ"))
				continue;
			String resp = cmd.substring(0, cmd.length() - 4) + "_RESP";
			if (cmd.equals("ONVIF_DISCOVERY_REQ"))
				resp = "ONVIF_DISCOVERY_RESP";
			String reply;
			if (cmd.equals("LOGIN_REQ")) {
				reply = state.settingPassword.equals(readLine(in)) ? ok(resp) : error(resp, 1);
			} else if (cmd.equals("GET_CONFIG_REQ")) {
				synchronized (state) {
					reply = withData(resp, state.config);
				}
			} else if (cmd.equals("ONVIF_DISCOVERY_REQ")) {
				reply = withData(resp, cameras());
			} else if (cmd.equals("SET_CONFIG_REQ")) {
				reply = setConfig(s, in, resp);
			} else if (cmd.equals("SET_TIME_REQ") || cmd.equals("REGISTER_DEVICE_REQ")) {
				String arg = readLine(in);
				reply = arg == null || arg.trim().length() == 0 ? error(resp, 1) : ok(resp);
			} else if (cmd.equals("RESTORE_CONFIG_REQ")) {
				state.restoreConfig();
				reply = ok(resp);
			} else if (cmd.equals("FORMAT_DISK_REQ")) {
				synchronized (state) {
					state.media.clear();
					state.files.keySet().retainAll(java.util.Collections.singleton("record.dat"));
				}
				reply = ok(resp);
			} else if (cmd.equals("RESTORE_PROGRAM_REQ") || cmd.equals("GENERATE_TOKEN_REQ")
					|| cmd.equals("UPGRADE_PROGRAM_REQ")) {
				reply = ok(resp);
			} else {
				reply = error(resp, 2);
			}
			out.write(reply.getBytes(GBK));
			out.flush();
		}
	}

	/** The length line counts the file's bytes; the lines follow until that many have come. */
	String setConfig(Socket s, InputStream in, String resp) throws IOException {
		String lenLine = readLine(in);
		int len = GatewayStandIn.toInt(lenLine == null ? "" : lenLine, -1);
		if (len < 0)
			return error(resp, 1);
		StringBuilder cfg = new StringBuilder();
		int got = 0;
		s.setSoTimeout(1500);
		try {
			String line;
			while (got < len && (line = readLine(in)) != null) {
				cfg.append(line).append('\n');
				got += line.getBytes(GBK).length + 1;
			}
		} catch (SocketTimeoutException e) {
			// the app strips line ends, so fewer bytes than counted may come
		} finally {
			s.setSoTimeout(0);
		}
		if (cfg.indexOf("[") < 0)
			return error(resp, 3);
		synchronized (state) {
			state.config = cfg.toString();
		}
		return ok(resp);
	}

	String cameras() {
		StringBuilder b = new StringBuilder("{\"nvt_infos\":[");
		String[] keys = {"manufacturer", "model", "firmware_version", "serial_number", "hardware_id", "ip_address"};
		for (int i = 0; i < state.ipcameras.size(); i++) {
			String[] f = state.ipcameras.get(i).split("\\|");
			b.append(i == 0 ? "{" : ",{");
			for (int k = 0; k < keys.length && k < f.length; k++)
				b.append(k == 0 ? "" : ",").append('"').append(keys[k]).append("\":\"").append(f[k]).append('"');
			b.append('}');
		}
		return b.append("]}").toString();
	}

	static String ok(String resp) {
		return resp + "\nOK\n";
	}

	static String error(String resp, int code) {
		return resp + "\nERROR\n" + code;
	}

	static String withData(String resp, String data) {
		return resp + "\nOK\n" + data.getBytes(GBK).length + "\n" + data;
	}

	/** Answers each RTSP request of a recorded file with 200 OK and its CSeq. */
	void rtspSession(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		String line;
		String cseq = "0";
		while ((line = readLine(in)) != null) {
			if (line.regionMatches(true, 0, "CSeq:", 0, 5))
				cseq = line.substring(5).trim();
			// Every request, DESCRIBE and SETUP included, gets a bare 200 OK carrying only the
			// CSeq, and no media follows, whereas an RTSP server as RFC 2326 describes sends a
			// session description for DESCRIBE and a Session header for SETUP.
			if (line.length() == 0) {
				s.getOutputStream().write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n\r\n").getBytes(GBK));
				s.getOutputStream().flush();
			}
		}
	}
}
