package com.weldera.bhu.util;

import java.util.Locale;

public class TimeFormat {

	/**
	 * An elapsed time in milliseconds as "HH:mm:ss", e.g. 3723000 gives "01:02:03". Hours go past
	 * 24 rather than wrapping.
	 */
	public static String showTimeCount(long millis) {
		long seconds = Math.max(0, millis) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
				seconds % 60);
	}
}
