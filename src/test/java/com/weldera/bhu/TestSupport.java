package com.weldera.bhu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.standin.StandIns;

import java.util.function.Supplier;

/** Starts the stand-ins and waits on the app's threads while the main looper runs. */
public final class TestSupport {

	public static final String P2P_HOST = "http://127.0.0.1:18780";

	/** Starts the gateway and P2P stand-ins once and points the app's settings at them. */
	public static void standIns() throws Exception {
		System.setProperty("bhu.lan.search.host", "127.0.0.1");
		System.setProperty("bhu.host.default", "127.0.0.1");
		StandIns.start();
		BHUApplication.getInstance().setP2PHost(P2P_HOST);
	}

	/** Runs the main looper until the supplier gives a non-null, non-false value. */
	public static <T> T until(Supplier<T> what, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = what.get();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
