/*
 * Stand-in (not the real product): the state of the home gateway ("terminal") that the app is a
 * client of. Holds the gateway's users, modes, devices, alarms, door events, files and its
 * configuration file; loaded at start from gateway-data.txt beside this class.
 */
package com.weldera.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GatewayState {

	/** One alarm: the fields the daily query and the P2P alarm list report. */
	public static class Alarm {
		public int sqlId;
		public int no;
		public String name;
		public int channel;
		public int type;
		public String start;
		public String end;
		public String record;
		public String picture;
	}

	/** One door-open event. */
	public static class DoorEvent {
		public String name;
		public String time;
		public int openWay;
		public String record;
		public String picture;
	}

	/** One stored media file: a picture (type 1) or a recording (type 3). */
	public static class MediaFile {
		public int type;
		public int channel;
		public String time;
		public String end;
		public String name;
	}

	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyyMMddHHmmss");

	public String id = "1";
	public String pnum = "GW-0001";
	public String user = "admin";
	public String password = "1234";
	public String settingPassword = "8888";
	public List<String> modes = new ArrayList<String>();
	public int mode;
	public List<String> monitorUsers = new ArrayList<String>();
	public List<String> speeches = new ArrayList<String>();
	public List<String> cards = new ArrayList<String>();
	public Map<String, String> doorPasswords = new LinkedHashMap<String, String>();
	/** Parameter lists by element: IE_Lamp, IE_Plug ... each entry "num|name". */
	public Map<String, List<String>> switches = new LinkedHashMap<String, List<String>>();
	public Map<Integer, Boolean> switchOn = new LinkedHashMap<Integer, Boolean>();
	public List<String> cameras = new ArrayList<String>();
	public List<String> alarmDevices = new ArrayList<String>();
	/** Further device types the catalog reports (11-14: the power control group). */
	public List<String> catalog = new ArrayList<String>();
	public List<String> ipcameras = new ArrayList<String>();
	/** Accounts the P2P service starts with, "name|password". */
	public List<String> p2pUsers = new ArrayList<String>();
	/** The newest app version the P2P service offers, "code|name". */
	public String appVersion = "1|1.0";
	public List<Alarm> alarms = new ArrayList<Alarm>();
	public List<DoorEvent> doors = new ArrayList<DoorEvent>();
	public List<MediaFile> media = new ArrayList<MediaFile>();
	/** Files served over TFTP by name; an upload replaces the entry. */
	public Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public String config = "";
	String initialConfig = "";
	public boolean recording;
	public long doorOpenedAt;
	int nextAlarmSql = 1;

	public static GatewayState load() throws IOException {
		GatewayState s = new GatewayState();
		InputStream in = GatewayState.class.getResourceAsStream("gateway-data.txt");
		if (in == null) {
			in = new java.io.FileInputStream(System.getProperty("standin.data",
					"stubs/com/weldera/standin/gateway-data.txt"));
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		StringBuilder cfg = null;
		String line;
		while ((line = br.readLine()) != null) {
			if (cfg != null) {
				cfg.append(line).append('\n');
				continue;
			}
			if (line.equals("[monitor.cfg]")) {
				cfg = new StringBuilder();
				continue;
			}
			if (line.startsWith("#") || line.indexOf('=') < 0)
				continue;
			String key = line.substring(0, line.indexOf('='));
			String val = line.substring(line.indexOf('=') + 1);
			s.put(key, val);
		}
		br.close();
		s.initialConfig = cfg == null ? "" : cfg.toString();
		s.config = s.initialConfig;
		s.files.put("record.dat", s.voiceFile());
		return s;
	}

	private void put(String key, String val) {
		String[] f = (val + "| ").split("\\|");
		if (key.equals("id")) id = val;
		else if (key.equals("pnum")) pnum = val;
		else if (key.equals("user")) user = val;
		else if (key.equals("password")) password = val;
		else if (key.equals("setting_password")) settingPassword = val;
		else if (key.equals("mode")) mode = Integer.parseInt(val);
		else if (key.equals("modes")) split(val, modes);
		else if (key.equals("monitor_user")) split(val, monitorUsers);
		else if (key.equals("speech")) split(val, speeches);
		else if (key.equals("camera")) cameras.add(val);
		else if (key.equals("alarm_device")) alarmDevices.add(val);
		else if (key.equals("catalog")) catalog.add(val);
		else if (key.equals("ipcamera")) ipcameras.add(val);
		else if (key.equals("p2p_user")) p2pUsers.add(val);
		else if (key.equals("app_version")) appVersion = val;
		else if (key.equals("lamp") || key.equals("plug") || key.equals("curtain")
				|| key.equals("warmer") || key.equals("aircondition")) {
			String tag = key.equals("aircondition") ? "IE_Aircondition"
					: "IE_" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
			if (!switches.containsKey(tag))
				switches.put(tag, new ArrayList<String>());
			switches.get(tag).add(val);
			switchOn.put(Integer.valueOf(f[0]), false);
		} else if (key.equals("alarm")) {
			addAlarm(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]),
					f[4], f[5], f[6].trim(), f[7].trim());
		} else if (key.equals("door")) {
			addDoor(f[0], f[1], Integer.parseInt(f[2]), f[3].trim(), f[4].trim());
		} else if (key.equals("picture")) {
			addPicture(Integer.parseInt(f[0]), f[1]);
		} else if (key.equals("record")) {
			MediaFile m = new MediaFile();
			m.type = 3;
			m.channel = Integer.parseInt(f[0]);
			m.time = f[1];
			m.end = f[2];
			m.name = "record/ch" + m.channel + "|" + digits(f[1]) + "-" + digits(f[2]);
			media.add(m);
		}
	}

	private static void split(String val, List<String> into) {
		for (String p : val.split("\\|"))
			if (p.length() > 0)
				into.add(p);
	}

	public synchronized Alarm addAlarm(int no, String name, int channel, int type, String start,
			String end, String record, String picture) {
		Alarm a = new Alarm();
		a.sqlId = nextAlarmSql++;
		a.no = no;
		a.name = name;
		a.channel = channel;
		a.type = type;
		a.start = start;
		a.end = end;
		a.record = record;
		a.picture = picture;
		alarms.add(a);
		return a;
	}

	public synchronized DoorEvent addDoor(String name, String time, int openWay, String record,
			String picture) {
		DoorEvent d = new DoorEvent();
		d.name = name;
		d.time = time;
		d.openWay = openWay;
		d.record = record;
		d.picture = picture;
		doors.add(d);
		return d;
	}

	/** Takes a snapshot on a channel: draws a picture, stores it and returns its file name. */
	public synchronized String addPicture(int channel, String time) {
		MediaFile m = new MediaFile();
		m.type = 1;
		m.channel = channel;
		m.time = time;
		m.name = "snap_ch" + channel + "_" + digits(time) + ".png";
		media.add(m);
		files.put(m.name, picture(channel));
		return m.name;
	}

	public static String now() {
		return time(System.currentTimeMillis());
	}

	public static String time(long ms) {
		synchronized (TIME) {
			return TIME.format(new Date(ms));
		}
	}

	/** The second after a time "yyyy-MM-dd HH:mm:ss". */
	public static String secondAfter(String time) {
		synchronized (TIME) {
			try {
				return time(TIME.parse(time).getTime() + 1000);
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException(time, e);
			}
		}
	}

	/** Digits of a time text, so "2024-03-01 08:10:00" and "20240301081000" compare alike. */
	public static String digits(String time) {
		return time == null ? "" : time.replaceAll("[^0-9]", "");
	}

	public static boolean inRange(String time, String from, String to) {
		String t = digits(time);
		String a = digits(from);
		String b = digits(to);
		return (a.length() == 0 || t.compareTo(a) >= 0) && (b.length() == 0 || t.compareTo(b) <= 0);
	}

	public synchronized void restoreConfig() {
		config = initialConfig;
	}

	/** A small solid picture whose colour tells the channel apart. */
	static byte[] picture(int channel) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color[] colours = {Color.DARK_GRAY, Color.BLUE, Color.GREEN.darker(), Color.RED.darker(), Color.ORANGE};
		g.setColor(colours[Math.abs(channel) % colours.length]);
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * The left voice messages as the app plays them: A-law (G.711) at 8000 Hz, one second of a
	 * tone per held message, each message a tone of its own (400 Hz, 600 Hz, ...).
	 */
	byte[] voiceFile() {
		int n = Math.max(1, speeches.size());
		byte[] out = new byte[8000 * n];
		for (int i = 0; i < out.length; i++) {
			double hz = 400 + 200 * (i / 8000);
			out[i] = alaw((int) (8000 * Math.sin(2 * Math.PI * hz * i / 8000)));
		}
		return out;
	}

	/** One 16-bit sample to A-law: sign, 3-bit segment and 4-bit step, even bits inverted. */
	static byte alaw(int pcm) {
		int mask = 0xD5;
		int v = pcm >> 3;
		if (v < 0) {
			mask = 0x55;
			v = -v - 1;
		}
		int seg = 0;
		while (seg < 8 && v > (0x20 << seg) - 1)
			seg++;
		if (seg >= 8)
			return (byte) (0x7F ^ mask);
		int step = seg < 2 ? (v >> 1) & 0xF : (v >> seg) & 0xF;
		return (byte) (((seg << 4) | step) ^ mask);
	}
}
