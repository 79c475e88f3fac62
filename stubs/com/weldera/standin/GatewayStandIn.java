/*
 * Stand-in (not the real product) for the home gateway's UDP channel: every service the app uses
 * on the gateway travels over one UDP socket as packets [0x39, type, payload]. Type 0x31 carries
 * the XML session (login, keepalive, commands, parameter get, alarm/door/file queries), 0x32 TFTP,
 * 0x33 talk-back audio (echoed), 0x34+2c/0x35+2c RTSP/RTP of camera channel c. Two-byte probes
 * "9P", "9R", "9T" are answered "9Q", "9S", "9U" (the app's LAN/WAN/NAT reachability checks).
 */
package com.weldera.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GatewayStandIn implements Runnable {

	static final byte MAGIC = 0x39;
	static final int TYPE_XML = 0x31;
	static final int TYPE_FILE = 0x32;
	static final int TYPE_SOUND = 0x33;
	static final int TYPE_RTSP = 0x34;
	static final Charset GBK = Charset.forName("GBK");
	static final int PAGE_SIZE = 10;

	/** Where the replies of one client go: straight back, or wrapped by the P2P relay. */
	public interface Sink {
		void send(int type, byte[] payload);
	}

	final GatewayState state;
	DatagramSocket socket;
	volatile boolean stopped;
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	final Map<String, Sink> clients = new ConcurrentHashMap<String, Sink>();
	final Map<String, Tftp> transfers = new ConcurrentHashMap<String, Tftp>();
	final Random random = new Random();
	int pushSeq = 1000;

	public GatewayStandIn(GatewayState state) {
		this.state = state;
	}

	public void start(int port) throws IOException {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "gateway-udp");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		stopped = true;
		if (socket != null)
			socket.close();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	@Override
	public void run() {
		byte[] buf = new byte[16 * 1024];
		while (!stopped) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				byte[] data = new byte[p.getLength()];
				System.arraycopy(p.getData(), 0, data, 0, data.length);
				final SocketAddress from = p.getSocketAddress();
				if (data.length == 2 && data[0] == MAGIC) {
					if (data[1] == 'P' || data[1] == 'R' || data[1] == 'T')
						sendRaw(new byte[] {MAGIC, (byte) (data[1] + 1)}, from);
					continue;
				}
				handle(from.toString(), data, new Sink() {
					public void send(int type, byte[] payload) {
						sendRaw(frame(type, payload), from);
					}
				});
			} catch (IOException e) {
				if (!stopped)
					e.printStackTrace();
			}
		}
	}

	/** Lets the gateway knock towards a client address (used by the P2P service on 0x11). */
	public void punch(SocketAddress to) {
		sendRaw(new byte[] {MAGIC, 'S'}, to);
	}

	void sendRaw(byte[] data, SocketAddress to) {
		try {
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			if (!stopped)
				e.printStackTrace();
		}
	}

	static byte[] frame(int type, byte[] payload) {
		byte[] out = new byte[payload.length + 2];
		out[0] = MAGIC;
		out[1] = (byte) type;
		System.arraycopy(payload, 0, out, 2, payload.length);
		return out;
	}

	/** Handles one inner packet [0x39, type, payload] from the client named key. */
	public void handle(String key, byte[] data, Sink sink) {
		if (data.length < 2 || data[0] != MAGIC)
			return;
		int type = data[1] & 0xff;
		byte[] payload = new byte[data.length - 2];
		System.arraycopy(data, 2, payload, 0, payload.length);
		if (type == TYPE_XML) {
			String reply = onXml(key, new String(payload, GBK), sink);
			if (reply != null)
				sink.send(TYPE_XML, reply.getBytes(GBK));
		} else if (type == TYPE_FILE) {
			onTftp(key, payload, sink);
		} else if (type == TYPE_SOUND) {
			sink.send(TYPE_SOUND, payload);
		} else if (type >= TYPE_RTSP && (type - TYPE_RTSP) % 2 == 0) {
			onRtsp(type, new String(payload, GBK), sink);
		}
	}

	/* ================================ XML session ================================ */

	String onXml(String key, String text, Sink sink) {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(text.trim())));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			return null;
		}
		Element header = child(root, "Header");
		if (header == null)
			return null;
		String type = header.getAttribute("Message_Type");
		String seq = header.getAttribute("Sequence_Number");
		if (type.equals("MSG_ALARM_TRANS_RESP") || type.equals("MSG_RING_RESP"))
			return null; // the client's acknowledgement of a pushed event
		String respType = type.endsWith("_REQ") ? type.substring(0, type.length() - 4) + "_RESP" : type;
		Xml out = new Xml(respType, seq, sessions.get(key), header.getAttribute("Source_ID"));
		if (type.equals("MSG_LOGIN_REQ")) {
			Element u = child(root, "IE_Device_User");
			boolean ok = u != null && state.user.equals(u.getAttribute("User_Name"))
					&& state.password.equals(u.getAttribute("Password"));
			if (ok) {
				String session = String.valueOf(1 + random.nextInt(1000000));
				sessions.put(key, session);
				clients.put(key, sink);
				out.session = session;
				out.result(0, "");
			} else {
				out.result(1, "");
			}
			return out.done();
		}
		if (!sessions.containsKey(key))
			return out.result(3, "").done();
		if (type.equals("MSG_LOGOUT_REQ")) {
			sessions.remove(key);
			clients.remove(key);
			return out.result(0, "").done();
		}
		if (type.equals("MSG_KEEPALIVE_REQ")) {
			out.result(0, "");
			synchronized (state) {
				out.empty("Mode", "Value", state.modes.isEmpty() ? "" : state.modes.get(state.mode));
				// bit 0: door lock open for 5 s after an open-door command
				out.empty("Lock", "Value", System.currentTimeMillis() - state.doorOpenedAt < 5000 ? "1" : "0");
			}
			return out.done();
		}
		if (type.equals("MSG_COMMAND_REQ"))
			return command(child(root, "IE_Command"), out).done();
		if (type.equals("MSG_PU_GET_REQ"))
			return params(root, out).done();
		if (type.equals("MSG_DAILY_QUERY_REQ"))
			return daily(root, out).done();
		if (type.equals("MSG_START_FILE_QUERY_REQ"))
			return files(root, out).done();
		return out.result(1, "").done();
	}

	Xml command(Element cmd, Xml out) {
		if (cmd == null)
			return out.result(1, "");
		int code = toInt(cmd.getAttribute("Command"), -1);
		String info = cmd.getAttribute("Info");
		synchronized (state) {
			switch (code) {
			case 14: { // switch: a device's number turns it on, the number plus one turns it off
				int n = toInt(info, -1);
				if (state.switchOn.containsKey(n))
					state.switchOn.put(n, true);
				else if (state.switchOn.containsKey(n - 1))
					state.switchOn.put(n - 1, false);
				else
					return out.result(1, "");
				return out.result(0, "");
			}
			case 3: // open the door
				state.doorOpenedAt = System.currentTimeMillis();
				state.addDoor(state.user, GatewayState.now(), 4, "", "");
				return out.result(0, "");
			case 18: { // snapshot of every channel, one file name per channel
				StringBuilder v = new StringBuilder();
				String now = GatewayState.now();
				for (int c = 0; c < 4; c++)
					v.append(c == 0 ? "" : "|").append(state.addPicture(c, now));
				return out.result(0, v.toString());
			}
			case 19: { // door password "name|password"
				String[] f = info.split("\\|", 2);
				if (f.length < 2 || f[0].length() == 0 || f[1].length() == 0)
					return out.result(1, "");
				state.doorPasswords.put(f[0], f[1]);
				return out.result(0, "");
			}
			case 20: // the card now on the reader
				return out.result(0, String.format("%010d", 12345601 + state.cards.size()));
			case 21: { // add card "name|cardNo"
				String[] f = info.split("\\|", 2);
				if (f.length < 2 || f[1].trim().length() == 0)
					return out.result(1, "card number missing");
				if (state.cards.contains(f[1]))
					return out.result(2, "card already added");
				state.cards.add(f[1]);
				return out.result(0, "");
			}
			case 22:
				return out.result(0, join(state.monitorUsers));
			case 23:
				return out.result(state.monitorUsers.remove(info) ? 0 : 1, "");
			case 24: // the voice messages; with none the reply has no Value
				if (state.speeches.isEmpty())
					return out.empty("IE_Result", "Error_Code", "0");
				return out.result(0, join(state.speeches));
			case 25: // the app names the message by the time it shows, "yyyy-MM-dd HH:mm:ss"
				for (String s : state.speeches)
					if (GatewayState.digits(s).equals(GatewayState.digits(info)))
						return out.result(state.speeches.remove(s) ? 0 : 1, "");
				return out.result(1, "");
			case 32: {
				List<String> v = new ArrayList<String>();
				v.add(state.modes.isEmpty() ? "" : state.modes.get(state.mode));
				v.addAll(state.modes);
				return out.result(0, join(v));
			}
			case 33: {
				int m = toInt(info, -1);
				if (m < 0 || m >= state.modes.size())
					return out.result(1, "");
				state.mode = m;
				return out.result(0, "");
			}
			case 34:
				return out.result(0, "");
			case 4:
			case 6:
				state.recording = true;
				return out.result(0, "");
			case 5:
			case 7:
				if (!state.recording)
					return out.result(1, "");
				state.recording = false;
				GatewayState.MediaFile m = new GatewayState.MediaFile();
				m.type = 3;
				m.channel = toInt(info, 0);
				m.time = GatewayState.now();
				m.end = m.time;
				String t = GatewayState.digits(m.time);
				m.name = "record/ch" + m.channel + "|" + t + "-" + t;
				state.media.add(m);
				return out.result(0, "");
			default:
				return out.result(1, "");
			}
		}
	}

	Xml params(Element root, Xml out) {
		out.result(0, "");
		synchronized (state) {
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element) || n.getNodeName().equals("Header"))
					continue;
				String tag = n.getNodeName();
				out.open(tag);
				if (tag.equals("IE_Cam_List")) {
					for (String c : state.cameras) {
						String[] f = c.split("\\|", 2);
						out.empty("IE_Cam", "Cam_No", f[0], "Cam_Name", f[1]);
					}
				} else if (tag.equals("IE_Alarm_Device_List")) {
					for (String a : state.alarmDevices)
						out.empty("Alarm_Device", "Alarm_Name", a);
				} else if (tag.equals("IE_Device_Catalog")) {
					List<Integer> types = new ArrayList<Integer>();
					if (!state.cameras.isEmpty()) {
						types.add(9);
						types.add(8);
					}
					String[] order = {"IE_Lamp", "IE_Aircondition", "IE_Curtain", "IE_Warmer", "IE_Plug"};
					for (int i = 0; i < order.length; i++)
						if (state.switches.containsKey(order[i]))
							types.add(i + 1);
					for (String t : state.catalog)
						types.add(Integer.valueOf(t));
					types.add(10);
					for (int t : types)
						out.empty("Device_Type", "Value", String.valueOf(t));
				} else if (tag.endsWith("_Status")) {
					String item = tag.substring(0, tag.length() - "_Status".length());
					List<String> list = state.switches.get(item);
					if (list != null) {
						for (String s : list) {
							String[] f = s.split("\\|", 2);
							out.empty(item, "Num", f[0], "Name", f[1], "Status",
									Boolean.TRUE.equals(state.switchOn.get(toInt(f[0], -1))) ? "1" : "0");
						}
					}
				}
				out.close(tag);
			}
		}
		return out;
	}

	Xml daily(Element root, Xml out) {
		Element d = child(root, "IE_Daily");
		String from = attr(child(root, "Start_Time"), "Time");
		String to = attr(child(root, "End_Time"), "Time");
		int page = Math.max(1, toInt(attr(child(root, "Page"), "Cur_Page"), 1));
		boolean door = d != null && d.getAttribute("Daily_File").equalsIgnoreCase("Door_Daily");
		List<Object> hits = new ArrayList<Object>();
		synchronized (state) {
			if (door) {
				for (GatewayState.DoorEvent e : state.doors)
					if (GatewayState.inRange(e.time, from, to))
						hits.add(e);
			} else {
				for (GatewayState.Alarm a : state.alarms)
					if (GatewayState.inRange(a.start, from, to))
						hits.add(a);
			}
		}
		int total = (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		out.result(0, "");
		out.open(door ? "IE_Door_List" : "IE_Alarm_List");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
			if (door) {
				GatewayState.DoorEvent e = (GatewayState.DoorEvent) hits.get(i);
				out.open("IE_Door");
				out.empty("IE_Door_Info", "PUID", state.pnum, "DN", e.name, "DT", e.time, "DM",
						String.valueOf(e.openWay));
				out.empty("IE_Door_Action", "Record", e.record, "Picture", e.picture);
				out.close("IE_Door");
			} else {
				alarm(out, (GatewayState.Alarm) hits.get(i));
			}
		}
		out.close(door ? "IE_Door_List" : "IE_Alarm_List");
		out.empty("Page", "Tol_Page", String.valueOf(total), "Cur_Page", String.valueOf(page));
		return out;
	}

	void alarm(Xml out, GatewayState.Alarm a) {
		out.open("IE_Alarm");
		out.empty("IE_Alarm_Info", "PUID", state.pnum, "Alarm_Info_No", String.valueOf(a.no),
				"Alarm_Name", a.name, "Alarm_Channel_No", String.valueOf(a.channel), "Alarm_Type",
				String.valueOf(a.type), "Alarm_Start_Time", a.start, "Alarm_End_Time", a.end);
		out.empty("IE_Alarm_Action", "Record", a.record, "Picture", a.picture);
		out.close("IE_Alarm");
	}

	Xml files(Element root, Xml out) {
		Element ch = child(root, "IE_Channel");
		int type = toInt(attr(ch, "Channal_Type"), 1);
		int line = toInt(attr(ch, "Media"), 0); // bit n asks for channel n's files, 0 for all
		String from = attr(child(root, "Start_Time"), "Time");
		String to = attr(child(root, "End_Time"), "Time");
		List<GatewayState.MediaFile> hits = new ArrayList<GatewayState.MediaFile>();
		synchronized (state) {
			for (GatewayState.MediaFile m : state.media)
				if (m.type == type && (line == 0 || (line & (1 << m.channel)) != 0) && GatewayState.inRange(m.time, from, to))
					hits.add(m);
		}
		// Pages of up to 20 in time order; a page ends between two seconds and its End_Time, where
		// the app starts the next page, is the second after its last file.
		hits.sort((x, y) -> GatewayState.digits(x.time).compareTo(GatewayState.digits(y.time)));
		int n = Math.min(20, hits.size());
		while (n > 1 && n < hits.size() && GatewayState.digits(hits.get(n).time).equals(GatewayState.digits(hits.get(n - 1).time)))
			n--;
		boolean more = n < hits.size();
		out.result(0, "");
		out.open("IE_Addr_List");
		for (int i = 0; i < n; i++)
			out.empty("IE_Addr", "Addr", hits.get(i).name);
		out.close("IE_Addr_List");
		out.empty("IE_Addr_End", "End", more ? "1" : "0");
		out.empty("End_Time", "Time", n > 0 ? GatewayState.secondAfter(hits.get(n - 1).time) : to);
		return out;
	}

	/**
	 * Sends an alarm to every logged-in client (MSG_ALARM_TRANS_REQ) and keeps it. Its pictures
	 * (mask = channel) are taken on the mask's lowest channel 2 s before and 2 s after the alarm:
	 * the alarm list looks first in the 5 s before it, the alarm search in the 5 s from it.
	 */
	public GatewayState.Alarm pushAlarm(String name, int channel, int type) {
		long at = System.currentTimeMillis();
		String now = GatewayState.time(at);
		GatewayState.Alarm a;
		synchronized (state) {
			a = state.addAlarm(state.alarms.size() + 1, name, channel, type, now, now, "",
					String.valueOf(channel));
			int camera = Integer.numberOfTrailingZeros(channel);
			state.addPicture(camera, GatewayState.time(at - 2000));
			state.addPicture(camera, GatewayState.time(at + 2000));
		}
		for (Map.Entry<String, Sink> c : clients.entrySet()) {
			Xml out = new Xml("MSG_ALARM_TRANS_REQ", String.valueOf(pushSeq++), sessions.get(c.getKey()), "");
			out.result(0, "");
			alarm(out, a);
			c.getValue().send(TYPE_XML, out.done().getBytes(GBK));
		}
		return a;
	}

	/** Rings the door bell: a visitor picture is taken and MSG_RING_REQ goes to every client. */
	public String ring(int eventType) {
		String pic;
		synchronized (state) {
			pic = state.addPicture(0, GatewayState.now());
		}
		for (Map.Entry<String, Sink> c : clients.entrySet()) {
			Xml out = new Xml("MSG_RING_REQ", String.valueOf(pushSeq++), sessions.get(c.getKey()), "");
			out.result(0, "");
			out.empty("IE_Addr", "Sta", String.valueOf(eventType), "Addr", pic);
			c.getValue().send(TYPE_XML, out.done().getBytes(GBK));
		}
		return pic;
	}

	/* ================================ TFTP ================================ */

	/** One TFTP transfer of a client; opcodes and block numbers are big-endian as in RFC 1350. */
	static class Tftp {
		String name;
		byte[] data;
		boolean upload;
		ByteArrayOutputStream received;
	}

	void onTftp(String key, byte[] p, Sink sink) {
		if (p.length < 4)
			return;
		int op = ((p[0] & 0xff) << 8) | (p[1] & 0xff);
		// The transfer mode after the file name is never read, so a netascii request is served as
		// raw bytes, without the line-end conversion RFC 1350 gives netascii.
		if (op == 1 || op == 2) {
			int nameEnd = 2;
			while (nameEnd < p.length && p[nameEnd] != 0)
				nameEnd++;
			Tftp t = new Tftp();
			t.name = new String(p, 2, nameEnd - 2, GBK);
			t.upload = op == 2;
			if (t.upload) {
				t.received = new ByteArrayOutputStream();
				transfers.put(key, t);
				sink.send(TYPE_FILE, tftp(4, 0, null, 0));
				return;
			}
			synchronized (state) {
				t.data = state.files.get(t.name);
			}
			if (t.data == null) {
				byte[] msg = ("no such file " + t.name).getBytes(GBK);
				byte[] err = new byte[msg.length + 5];
				err[1] = 5;
				err[3] = 1;
				System.arraycopy(msg, 0, err, 4, msg.length);
				sink.send(TYPE_FILE, err);
				return;
			}
			transfers.put(key, t);
			sendBlock(t, 1, sink);
			return;
		}
		Tftp t = transfers.get(key);
		int block = ((p[2] & 0xff) << 8) | (p[3] & 0xff);
		if (t == null)
			return;
		if (op == 4 && !t.upload) {
			if ((long) block * 512 <= t.data.length)
				sendBlock(t, block + 1, sink);
			else
				transfers.remove(key);
		} else if (op == 3 && t.upload) {
			int len = p.length - 4;
			if (t.received.size() == (block - 1) * 512)
				t.received.write(p, 4, len);
			sink.send(TYPE_FILE, tftp(4, block, null, 0));
			if (len < 512) {
				synchronized (state) {
					state.files.put(t.name, t.received.toByteArray());
				}
				transfers.remove(key);
			}
		}
	}

	void sendBlock(Tftp t, int block, Sink sink) {
		int off = (block - 1) * 512;
		int len = Math.max(0, Math.min(512, t.data.length - off));
		sink.send(TYPE_FILE, tftp(3, block, t.data, off, len));
	}

	static byte[] tftp(int op, int block, byte[] data, int len) {
		return tftp(op, block, data, 0, len);
	}

	static byte[] tftp(int op, int block, byte[] data, int off, int len) {
		byte[] out = new byte[4 + len];
		out[1] = (byte) op;
		out[2] = (byte) (block >> 8);
		out[3] = (byte) block;
		if (len > 0)
			System.arraycopy(data, off, out, 4, len);
		return out;
	}

	/* ================================ RTSP / RTP ================================ */

	void onRtsp(final int type, String req, final Sink sink) {
		String method = req.trim().split("\\s+", 2)[0];
		String cseq = header(req, "CSeq");
		StringBuilder r = new StringBuilder("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n");
		final int channel = (type - TYPE_RTSP) / 2;
		if (method.equals("OPTIONS")) {
			r.append("Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n\r\n");
		} else if (method.equals("DESCRIBE")) {
			String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=channel " + channel
					+ "\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:track1\r\n";
			r.append("Content-Type: application/sdp\r\nContent-Length: ").append(sdp.length()).append("\r\n\r\n").append(sdp);
		} else if (method.equals("SETUP")) {
			String transport = header(req, "Transport");
			// The server_port given here has no socket opened for it in this method, and the RTP
			// packets go back through the same sink as packet type type + 1.
			r.append("Transport: ").append(transport).append(";server_port=6970-6971\r\nSession: ")
					.append(1000 + channel).append("\r\n\r\n");
		} else if (method.equals("PLAY")) {
			r.append("Session: ").append(1000 + channel).append("\r\n\r\n");
			new Thread(new Runnable() {
				public void run() {
					// Only ten 32-byte RTP packets are sent, 40 ms apart, with sequence numbers 0
					// to 9, a zero timestamp and SSRC and a zero-filled payload, so no H264
					// picture arrives, whereas an RTSP server as RFC 2326 describes keeps
					// streaming until PAUSE or TEARDOWN.
					for (int i = 0; i < 10; i++) {
						byte[] rtp = new byte[32];
						rtp[0] = (byte) 0x80;
						rtp[1] = 96;
						rtp[2] = (byte) (i >> 8);
						rtp[3] = (byte) i;
						sink.send(type + 1, rtp);
						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}).start();
		} else if (method.equals("TEARDOWN")) {
			r.append("\r\n");
		} else {
			r = new StringBuilder("RTSP/1.0 501 Not Implemented\r\nCSeq: " + cseq + "\r\n\r\n");
		}
		sink.send(type, r.toString().getBytes(GBK));
	}

	static String header(String req, String name) {
		for (String line : req.split("\r?\n"))
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1))
				return line.substring(name.length() + 1).trim();
		return "";
	}

	/* ================================ helpers ================================ */

	static Element child(Element e, String name) {
		if (e == null)
			return null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	static String attr(Element e, String name) {
		return e == null ? "" : e.getAttribute(name);
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String join(List<String> list) {
		StringBuilder b = new StringBuilder();
		for (String s : list)
			b.append(b.length() == 0 ? "" : "|").append(s);
		return b.toString();
	}

	/** Writes one reply in the app's message frame: Message, Header, then the body. */
	static class Xml {
		final StringBuilder b = new StringBuilder();
		final String type;
		final String seq;
		String session;
		final String dest;

		Xml(String type, String seq, String session, String dest) {
			this.type = type;
			this.seq = seq;
			this.session = session == null ? "" : session;
			this.dest = dest == null ? "" : dest;
		}

		Xml result(int error, String value) {
			return empty("IE_Result", "Value", value, "Error_Code", String.valueOf(error));
		}

		Xml open(String tag) {
			b.append('<').append(tag).append('>');
			return this;
		}

		Xml close(String tag) {
			b.append("</").append(tag).append('>');
			return this;
		}

		Xml empty(String tag, String... attrs) {
			b.append('<').append(tag);
			for (int i = 0; i + 1 < attrs.length; i += 2)
				b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
			b.append("/>");
			return this;
		}

		String done() {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Message Verison=\"1.0\"><Header Message_Type=\"" + type
					+ "\" Sequence_Number=\"" + esc(seq) + "\" Session_ID=\"" + esc(session)
					+ "\" Source_ID=\"gateway\" Destination_ID=\"" + esc(dest) + "\"/>" + b + "</Message>";
		}

		static String esc(String s) {
			if (s == null)
				return "";
			return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		}
	}
}
