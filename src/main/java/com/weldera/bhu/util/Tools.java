package com.weldera.bhu.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class Tools {

	/** matchText result for text made only of digits. */
	public static final int TYPE_NUM = 1;

	private static final AtomicInteger sqcId = new AtomicInteger(0);
	private static final Random random = new Random();

	/**
	 * Sequence number of the next request message; replies are matched to requests by it. Counts
	 * up from 1 and starts again at 1 after Integer.MAX_VALUE.
	 */
	public static int gernarateSqcId() {
		int next;
		int cur;
		do {
			cur = sqcId.get();
			next = cur == Integer.MAX_VALUE ? 1 : cur + 1;
		} while (!sqcId.compareAndSet(cur, next));
		return next;
	}

	/**
	 * A new random, non-zero session id for the P2P transfer, used when the server reports the
	 * current one as invalid.
	 */
	public static int generateSSID() {
		return random.nextInt(Integer.MAX_VALUE - 1) + 1;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True if a service with this class name is running in the system.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Resolves a host name, which may carry a scheme, a port or a path ("http://host:80/x"), to its
	 * numeric address. Gives "" for a null name or one that does not resolve, as callers compare
	 * the result with "".
	 */
	public static String getIpAddress(String host) {
		if (host == null) {
			return "";
		}
		String name = host.trim();
		int scheme = name.indexOf("://");
		if (scheme >= 0) {
			name = name.substring(scheme + 3);
		}
		int end = name.indexOf('/');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		end = name.indexOf(':');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		if (name.length() == 0) {
			return "";
		}
		try {
			return InetAddress.getByName(name).getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The current time as the date-time picker fields show it, "yyyyMMddHH:mm".
	 */
	public static String getCurTime(Activity act) {
		return new SimpleDateFormat("yyyyMMddHH:mm", Locale.US).format(new Date());
	}

	/**
	 * The time as the device messages carry it, "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getFormatedTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	public static int getH(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getW(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * The largest factor that fits a picW x picH picture into screenW x screenH while keeping its
	 * aspect ratio.
	 */
	public static float getScaleRate(int screenW, int screenH, int picW, int picH) {
		return Math.min((float) screenW / picW, (float) screenH / picH);
	}

	/**
	 * The phone's IMEI, which identifies it to the device. Where it cannot be read (no telephony
	 * or no permission) the Android id is used instead.
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			id = null;
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * Index of the first element equal to value, or -1.
	 */
	public static int getIdxintArray(int value, int[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == value) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Reads the text of a BitSet ("{0, 2}") back into its set bits ({0, 2}). An empty set or
	 * text without numbers gives null.
	 */
	public static int[] bitSet2Int(String bitSet) {
		if (bitSet == null) {
			return null;
		}
		String body = bitSet.replaceAll("[{}\\s]", "");
		return body.length() == 0 ? null : string2IntArray(body);
	}

	/**
	 * Joins the values with commas, {1, -1, 3} gives "1,-1,3". A null or empty array gives "".
	 */
	public static String intArray2Str(int[] array) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads a comma-separated list of integers, the form intArray2Str writes ("1,-1,3"). Gives
	 * null for null or empty text, or when any part is not an integer.
	 */
	public static int[] string2IntArray(String str) {
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		String[] parts = str.trim().split("\\s*,\\s*");
		int[] result = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				result[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	/** Android 4.0 (API 14) or later. */
	public static boolean ishigher_4_0() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * The application id sent to the update server: the package name.
	 */
	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	/**
	 * The installed version code, or 0 if it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The saved configuration of the Wi-Fi network the phone is connected to, or null when there
	 * is none.
	 */
	public static WifiConfiguration getCurrentWifiConfig(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return null;
		}
		WifiInfo info = wm.getConnectionInfo();
		List<WifiConfiguration> configs = wm.getConfiguredNetworks();
		if (info == null || configs == null) {
			return null;
		}
		for (WifiConfiguration config : new ArrayList<WifiConfiguration>(configs)) {
			if ((info.getNetworkId() != -1 && config.networkId == info.getNetworkId())
					|| (config.SSID != null && config.SSID.equals(info.getSSID()))) {
				return config;
			}
		}
		return null;
	}

	/**
	 * True for a run of digits that each go up or each go down by one, such as "123456" or
	 * "654321"; such a password is too simple.
	 */
	public static boolean isContinusNum(String str) {
		if (str == null || str.length() < 2 || !str.matches("\\d+")) {
			return false;
		}
		int step = str.charAt(1) - str.charAt(0);
		if (step != 1 && step != -1) {
			return false;
		}
		for (int i = 2; i < str.length(); i++) {
			if (str.charAt(i) - str.charAt(i - 1) != step) {
				return false;
			}
		}
		return true;
	}

	/**
	 * TYPE_NUM for text made only of digits, 0 for anything else.
	 */
	public static int matchText(String str) {
		return str != null && str.matches("\\d+") ? TYPE_NUM : 0;
	}
}
