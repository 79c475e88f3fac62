package com.weldera.bhu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.AlarmInfoDBAdapter;
import com.weldera.standin.StandIns;

import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the stand-ins and waits on the app's threads while the main looper runs. */
public final class TestSupport {

	public static final String P2P_HOST = "http://127.0.0.1:18780";

	/**
	 * Starts the gateway and P2P stand-ins once and points the app's settings at them. Each test
	 * gets its own serial AsyncTask executor, as screens opened by earlier tests may leave long
	 * waits on the shared one, and its own alarm store.
	 */
	public static void standIns() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		// the alarm store is a process-wide singleton: open it on this test's files
		java.lang.reflect.Field store = AlarmInfoDBAdapter.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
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

	/**
	 * Stores the stand-in gateway as a local terminal (as NewSelcetLocationActivity and IpSetting
	 * keep it), logs in through LoginDaliogActivity with the gateway's user and password and
	 * returns the main screen it opens, built by Robolectric.
	 */
	public static MainItemActivity loginToGateway() throws Exception {
		standIns();
		BHUApplication app = BHUApplication.getInstance();
		String tid = "1";
		if (app.getAterminal(tid, false) == null) {
			com.weldera.bhu.model.SqliteTerminal t = new com.weldera.bhu.model.SqliteTerminal();
			t.setId(tid);
			t.setName("GW-0001");
			t.setPnum("GW-0001");
			t.setIp("127.0.0.1");
			t.setPort(8080);
			t.setLanIp("127.0.0.1");
			t.setLanPort(8080);
			t.setP2p(0);
			t.setImgId(R.drawable.locaction_sel_1);
			t.setAcount("_localUser");
			app.addAterminal(t);
		}
		app.saveNowLocation(tid);
		app.saveCurLoginType(false);
		android.content.Intent i = new android.content.Intent(app, LoginDaliogActivity.class);
		i.putExtra(com.weldera.bhu.util.Const.INTENT_LOCATION_ID, tid);
		LoginDaliogActivity login = org.robolectric.Robolectric.buildActivity(LoginDaliogActivity.class, i).setup().get();
		((android.widget.EditText) login.findViewById(R.id.username_edit)).setText("admin");
		((android.widget.EditText) login.findViewById(R.id.password_edit)).setText("1234");
		login.findViewById(R.id.signin_button).performClick();
		android.content.Intent next = until(() -> shadowOf(login).getNextStartedActivity(), 30000);
		return org.robolectric.Robolectric.buildActivity(MainItemActivity.class, next).setup().get();
	}
}
