package com.weldera.bhu.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled, writes them with the phone model and app version to a
 * file under the app's external files folder ("crash/crash-<time>.log"), then hands them on to
 * the handler that was in place before, which ends the app as usual.
 */
public class BHUCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "BHUCrashHandler";
	private static BHUCrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private BHUCrashHandler() {
	}

	public static synchronized BHUCrashHandler getInstance() {
		if (instance == null) {
			instance = new BHUCrashHandler();
		}
		return instance;
	}

	/**
	 * Installs the handler. Called again (every screen does), it only keeps the newer context.
	 */
	public void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		try {
			saveCrashLog(ex);
		} catch (Exception e) {
			Log.e(TAG, "cannot write the crash log", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Throwable ex) throws Exception {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "crash");
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
		try {
			pw.println("time=" + time);
			pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			pw.println("versionCode=" + Tools.getVersionCode(context));
			ex.printStackTrace(pw);
		} finally {
			pw.close();
		}
	}
}
