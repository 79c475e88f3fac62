package com.weldera.bhu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * Re-writes a time from one pattern to another, e.g. "yyyyMMddHH:mm" to
	 * "yyyy-MM-dd HH:mm:ss". Throws ParseException when the time does not fit the first pattern.
	 */
	public static String chageTimeFormate(String fromFormat, String toFormat, String time)
			throws ParseException {
		Date date = new SimpleDateFormat(fromFormat, Locale.US).parse(time);
		return new SimpleDateFormat(toFormat, Locale.US).format(date);
	}

	/**
	 * A time since 1970, as the P2P server sends it, as "yyyy-MM-dd HH:mm:ss". The value is taken
	 * as seconds, or as milliseconds when it has more than 11 digits (as FormatTransfer.ToStrLong).
	 */
	public static String toStringTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(time >= 100000000000L ? time : time * 1000));
	}
}
