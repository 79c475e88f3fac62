package com.weldera.bhu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between Java values and the little-endian (low byte first) layout the device and
 * the P2P server use on the wire, plus a few text formats.
 */
public class FormatTransfer {

	/**
	 * Low byte first: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
	 */
	public static byte[] toLH(int n) {
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}

	/**
	 * Low byte first: 0x0102 gives {0x02, 0x01}.
	 */
	public static byte[] toLH(short n) {
		byte[] b = new byte[2];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		return b;
	}

	public static byte[] toLH(byte n) {
		return new byte[] { n };
	}

	/**
	 * Reads the first two bytes low byte first: {0x02, 0x01} gives 0x0102.
	 */
	public static short lBytesToShort(byte[] b) {
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}

	/**
	 * Swaps the byte order, turning a value read big-endian (DataInputStream) into the
	 * little-endian one that was sent, and back.
	 */
	public static int reverseInt(int i) {
		return Integer.reverseBytes(i);
	}

	/**
	 * An IPv4 address kept as a number in memory order, low byte first: the lowest byte is the
	 * first part, so 0x0121A8C0 (18983104) gives "192.168.33.1".
	 */
	public static String longToIP(long ip) {
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "."
				+ (ip >> 24 & 0xff);
	}

	/**
	 * Turns a record time from a device file name into "yyyy-MM-dd HH:mm:ss". The time is either
	 * 14 digits (yyyyMMddHHmmss) or a count of seconds (milliseconds past 11 digits) since 1970;
	 * a file extension after it is ignored. Anything else comes back unchanged.
	 */
	public static String ToStrLong(String str) {
		if (str == null) {
			return null;
		}
		String digits = str.trim();
		int dot = digits.indexOf('.');
		if (dot > 0) {
			digits = digits.substring(0, dot);
		}
		if (!digits.matches("\\d{1,14}")) {
			return str;
		}
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		if (digits.length() == 14) {
			SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			in.setLenient(false);
			try {
				return out.format(in.parse(digits));
			} catch (ParseException e) {
				return str;
			}
		}
		long time = Long.parseLong(digits);
		return out.format(new Date(digits.length() > 11 ? time : time * 1000));
	}

	/**
	 * Prints the bytes as hex, 16 to a line, for debugging.
	 */
	public static void printBytes(byte[] b) {
		if (b == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02x ", b[i] & 0xff));
			if (i % 16 == 15) {
				sb.append('\n');
			}
		}
		System.out.println(sb.toString());
	}
}
