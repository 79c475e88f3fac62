/*
 * Stand-in (not the real product) for the P2P service: HTTP /terminal/*.php (accounts, the
 * terminals bound to an account, the gateway's alarms, app update) answering XML (JSON for
 * user_reg_email), and the UDP rendezvous/relay port: 0x11 "connect me to terminal tid" makes the
 * gateway knock towards the asker, 0x15 frames are relayed to the gateway and its replies come
 * back as 0x16 frames (17-byte header: byte 4 type, 5..8 tid, 9..12 ssid, 13 flag, 14..15 inner
 * length, 16 channel; numbers little-endian).
 */
package com.weldera.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Seeds an active account for each entry in the gateway's p2pUsers, then, once start has run,
 * serves HTTP on loopback under /terminal/ and reads UDP datagrams on a daemon thread until stop
 * sets the flag and closes both sockets. Each HTTP request is parsed into a query map and answered
 * while holding this object's lock. These requests cover login, registration with a random
 * six-digit code, binding the one gateway to an account, alarms newer than lastid, and the app
 * update. A UDP frame naming the gateway's id is handled by type: 0x11 asks gatewayLink to punch
 * towards the sender. A 0x15 frame has its inner frame passed to gatewayLink.handle, and each
 * reply is wrapped as a 0x16 frame carrying the same tid, ssid and channel, then sent back to that
 * sender.
 */
public class P2PStandIn implements HttpHandler, Runnable {

	static class Account {
		int mid;
		String name;
		String pwdMd5;
		String code;
		boolean active;
		List<Integer> terminals = new ArrayList<Integer>();
	}

	/** 127.0.0.1 as the app reads an address: a little-endian decimal number. */
	static final String LOOPBACK = "16777343";

	final GatewayState gateway;
	final GatewayStandIn gatewayLink;
	final int gatewayPort;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Terminal binding id (the list's id) -> owning account id. */
	final Map<Integer, Integer> bindings = new HashMap<Integer, Integer>();
	int nextMid = 1;
	int nextBinding = 1;
	final Random random = new Random();
	HttpServer http;
	DatagramSocket udp;
	volatile boolean stopped;

	public P2PStandIn(GatewayState gateway, GatewayStandIn gatewayLink, int gatewayPort) {
		this.gateway = gateway;
		this.gatewayLink = gatewayLink;
		this.gatewayPort = gatewayPort;
		for (String u : gateway.p2pUsers) {
			String[] f = u.split("\\|", 2);
			newAccount(f[0], md5(f[1])).active = true;
		}
	}

	public void start(int httpPort, int udpPort) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 10);
		http.createContext("/terminal/", this);
		http.start();
		udp = new DatagramSocket(udpPort, lo);
		Thread t = new Thread(this, "p2p-udp");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		stopped = true;
		if (http != null)
			http.stop(0);
		if (udp != null)
			udp.close();
	}

	/** The code sent "by SMS" to a phone number that registered, for a test to type in. */
	public synchronized String codeFor(String user) {
		Account a = accounts.get(user);
		return a == null ? null : a.code;
	}

	Account newAccount(String name, String pwdMd5) {
		Account a = new Account();
		a.mid = nextMid++;
		a.name = name;
		a.pwdMd5 = pwdMd5;
		accounts.put(name, a);
		return a;
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/* ================================ HTTP ================================ */

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		String body;
		String charset = "UTF-8";
		synchronized (this) {
			if (name.equals("update.php")) {
				body = update(q);
				charset = "GBK";
			} else if (name.endsWith(".apk")) {
				body = "stand-in package " + name;
			} else if (name.equals("user_reg_email.php")) {
				body = "{\"result\":\"" + regEmail(q) + "\"}";
			} else {
				body = answer(name, q);
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = body.getBytes(charset);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static String result(int r) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><result>" + r + "</result></response>";
	}

	static boolean has(Map<String, String> q, String... keys) {
		for (String k : keys)
			if (q.get(k) == null || q.get(k).length() == 0)
				return false;
		return true;
	}

	/** The account named by mid whose password matches, or null. */
	Account byMid(Map<String, String> q) {
		for (Account a : accounts.values())
			if (String.valueOf(a.mid).equals(q.get("mid")) && a.active && a.pwdMd5.equalsIgnoreCase(q.get("pwd")))
				return a;
		return null;
	}

	String answer(String name, Map<String, String> q) {
		if (name.equals("login.php")) {
			if (!has(q, "user", "pwd"))
				return result(1);
			Account a = accounts.get(q.get("user"));
			if (a == null || !a.active || !a.pwdMd5.equalsIgnoreCase(q.get("pwd")))
				return result(2);
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><result>0</result><mid>" + a.mid + "</mid></response>";
		}
		if (name.equals("user_reg.php")) {
			if (!has(q, "user"))
				return result(1);
			Account a = accounts.get(q.get("user"));
			if (a != null && a.active)
				return result(2);
			if (a == null)
				a = newAccount(q.get("user"), "");
			a.code = String.format("%06d", random.nextInt(1000000));
			System.out.println("stand-in P2P: code for " + a.name + " is " + a.code);
			return result(0);
		}
		if (name.equals("user_reg_valid.php")) {
			if (!has(q, "user", "code"))
				return result(1);
			Account a = accounts.get(q.get("user"));
			if (a == null)
				return result(2);
			if (a.active || a.code == null)
				return result(4);
			if (!a.code.equals(q.get("code")))
				return result(3);
			// the first password is the phone number's last five digits, as the app shows it
			a.pwdMd5 = md5(a.name.substring(Math.max(0, a.name.length() - 5)));
			a.active = true;
			return result(0);
		}
		if (!has(q, "mid", "pwd"))
			return result(1);
		Account a = byMid(q);
		if (a == null)
			return result(2);
		if (name.equals("user_rpwd.php")) {
			if (!has(q, "npwd"))
				return result(1);
			a.pwdMd5 = q.get("npwd");
			return result(0);
		}
		if (name.equals("terminal.php"))
			return terminals(a);
		if (name.equals("terminal_add.php")) {
			if (!has(q, "code"))
				return result(1);
			if (!gateway.pnum.equals(q.get("code")))
				return result(3);
			for (Map.Entry<Integer, Integer> b : bindings.entrySet())
				if (b.getValue() != a.mid)
					return result(4);
			if (a.terminals.isEmpty()) {
				int id = nextBinding++;
				bindings.put(id, a.mid);
				a.terminals.add(id);
			}
			return result(0);
		}
		if (name.equals("terminal_del.php")) {
			Integer id = Integer.valueOf(GatewayStandIn.toInt(q.get("tid") == null ? "" : q.get("tid"), -1));
			if (!a.terminals.remove(id))
				return result(1);
			bindings.remove(id);
			return result(0);
		}
		if (name.equals("alarm.php"))
			return alarms(a, GatewayStandIn.toInt(q.get("lastid") == null ? "" : q.get("lastid"), 0));
		return null;
	}

	String terminals(Account a) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><result>0</result>");
		for (int id : a.terminals) {
			b.append("<terminal><id>").append(id).append("</id><tid>").append(gateway.id).append("</tid><code>")
					.append(gateway.pnum).append("</code><wan_ip>").append(LOOPBACK).append("</wan_ip><wan_port>")
					.append(gatewayPort).append("</wan_port><lan_ip>").append(LOOPBACK).append("</lan_ip><lan_port>")
					.append(gatewayPort).append("</lan_port><key>").append(gateway.pnum).append(id)
					.append("</key><flag>1</flag><server>").append(LOOPBACK).append("</server></terminal>");
		}
		return b.append("</response>").toString();
	}

	String alarms(Account a, int lastId) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><result>0</result>");
		if (!a.terminals.isEmpty()) {
			synchronized (gateway) {
				for (GatewayState.Alarm al : gateway.alarms) {
					if (al.sqlId <= lastId)
						continue;
					b.append("<alarm><id>").append(al.sqlId).append("</id><tid>").append(gateway.id)
							.append("</tid><alarm_sn>").append(al.no).append("</alarm_sn><name>")
							.append(al.name.replace("&", "and").replace("<", " ")).append("</name><start_time>")
							.append(epoch(al.start)).append("</start_time><end_time>").append(epoch(al.end))
							.append("</end_time>");
					if (al.picture.length() > 0)
						b.append("<picture>").append(al.picture).append("</picture>");
					if (al.record.length() > 0)
						b.append("<record>").append(al.record).append("</record>");
					b.append("</alarm>");
				}
			}
		}
		return b.append("</response>").toString();
	}

	static long epoch(String time) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(GatewayState.digits(time)).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	String regEmail(Map<String, String> q) {
		if (!has(q, "email", "pwd"))
			return "1";
		if (accounts.containsKey(q.get("email")))
			return "2";
		newAccount(q.get("email"), q.get("pwd")).active = true;
		return "0";
	}

	String update(Map<String, String> q) {
		String[] v = gateway.appVersion.split("\\|");
		int have = GatewayStandIn.toInt(q.get("versionCode") == null ? "" : q.get("versionCode"), -1);
		if (have < 0 || have >= Integer.parseInt(v[0]))
			return "<?xml version=\"1.0\" encoding=\"GBK\"?><update><result>1</result></update>";
		return "<?xml version=\"1.0\" encoding=\"GBK\"?><update><result>0</result><version_code>" + v[0]
				+ "</version_code><version_name>" + v[1] + "</version_name><url>http://127.0.0.1:"
				+ http.getAddress().getPort() + "/terminal/app-" + v[0] + ".apk</url><description>version "
				+ v[1] + "</description></update>";
	}

	/* ================================ UDP ================================ */

	@Override
	public void run() {
		byte[] buf = new byte[16 * 1024];
		while (!stopped) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] d = new byte[p.getLength()];
				System.arraycopy(p.getData(), 0, d, 0, d.length);
				onUdp(d, p.getSocketAddress());
			} catch (IOException e) {
				if (!stopped)
					e.printStackTrace();
			}
		}
	}

	static int le(byte[] d, int off, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (d[off + i] & 0xff);
		return v;
	}

	void onUdp(byte[] d, final SocketAddress from) {
		if (d.length < 5)
			return;
		final int tid = d.length >= 9 ? le(d, 5, 4) : -1;
		boolean known = String.valueOf(tid).equals(gateway.id);
		if (d[4] == 0x11 && known) {
			gatewayLink.punch(from);
		} else if (d[4] == 0x15 && d.length >= 17 && known) {
			final int ssid = le(d, 10, 4);
			int len = le(d, 14, 2);
			final byte channel = d[16];
			if (len <= 0 || 17 + len > d.length)
				return;
			byte[] inner = new byte[len];
			System.arraycopy(d, 17, inner, 0, len);
			String key = "p2p" + from;
			if (d[9] == 1) { // the client logs out
				gatewayLink.sessions.remove(key);
				gatewayLink.clients.remove(key);
			}
			gatewayLink.handle(key, inner, new GatewayStandIn.Sink() {
				public void send(int type, byte[] payload) {
					byte[] in = GatewayStandIn.frame(type, payload);
					byte[] out = new byte[17 + in.length];
					out[4] = 0x16;
					for (int i = 0; i < 4; i++) {
						out[5 + i] = (byte) (tid >>> (8 * i));
						out[9 + i] = (byte) (ssid >>> (8 * i));
					}
					out[14] = (byte) in.length;
					out[15] = (byte) (in.length >>> 8);
					out[16] = channel;
					System.arraycopy(in, 0, out, 17, in.length);
					try {
						udp.send(new DatagramPacket(out, out.length, from));
					} catch (IOException e) {
						if (!stopped)
							e.printStackTrace();
					}
				}
			});
		}
	}
}
