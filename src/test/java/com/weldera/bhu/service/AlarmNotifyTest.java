package com.weldera.bhu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.weldera.bhu.AlarmJobsTest;
import com.weldera.bhu.AlarmTypeListActivity;
import com.weldera.bhu.DoorRingActivity;
import com.weldera.bhu.IpSetting;
import com.weldera.bhu.LoginP2PActivity;
import com.weldera.bhu.R;
import com.weldera.bhu.TestSupport;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.model.User;
import com.weldera.bhu.util.Const;
import com.weldera.standin.GatewayState;
import com.weldera.standin.StandIns;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Alarm notifications: the listener service hands the gateway's and the P2P service's alarms on. */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotifyTest {

	final BHUApplication app = BHUApplication.getInstance();
	/**
	 * The shadow of this manager lists the notifications posted during the test, in posting order.
	 */
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Waits up to 20 seconds until at least count notifications exist and returns the count-th
	 * one, so count 2 gives the second notification posted.
	 */
	Notification notification(int count) throws InterruptedException {
		return TestSupport.until(() -> {
			List<Notification> all = shadowOf(nm).getAllNotifications();
			return all.size() >= count ? all.get(count - 1) : null;
		}, 20000);
	}

	/**
	 * Builds the expected content title around the terminal name and alarm count, for example
	 * fromTerminal + "GW-0001 :1" + hasAlarm for one alarm.
	 */
	String title(String terminal, int alarms) {
		return app.getString(R.string.fromTerminal) + terminal + " :" + alarms + app.getString(R.string.hasAlarm);
	}

	/** Runs the main looper until an activity of the class has been started from the application. */
	Intent started(Class<?> cls) throws InterruptedException {
		// Drains the application's queue of started activities on each poll and drops intents for
		// other classes, so an intent matched once can't be matched again.
		return TestSupport.until(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null)
				if (i.getComponent().getClassName().equals(cls.getName()))
					return i;
			return null;
		}, 20000);
	}

	MessageListenerService startListener() throws Exception {
		// create() followed by one startCommand with start id 1, as a startService call would
		// give.
		ServiceController<MessageListenerService> c = Robolectric.buildService(MessageListenerService.class).create();
		c.startCommand(0, 1);
		return c.get();
	}

	@Test
	public void gatewayAlarmNotifiesAndOpensAlarmListAndRingOpensDoorRing() throws Exception {
		TestSupport.loginToGateway();
		MessageListenerService service = startListener();
		GatewayState.Alarm a = StandIns.gateway().pushAlarm("Smoke sensor", 2, 21);
		try {
			Notification n = notification(1);
			// The ticker is the alarm's name followed by one space.
			assertEquals("Smoke sensor ", n.tickerText.toString());
			assertEquals(title("GW-0001", 1), shadowOf(n).getContentTitle().toString());
			n.contentIntent.send();
			// Sending the notification's PendingIntent must start the alarm list.
			started(AlarmTypeListActivity.class);

			String pic = StandIns.gateway().ring(Const.RCV_TYPE_DOOR_RING);
			// ring returns the picture address sent with the event, which the door-ring screen
			// must receive under INTENT_ADDR.
			assertEquals(pic, started(DoorRingActivity.class).getStringExtra(Const.INTENT_ADDR));

			// a door event's notification opens the alarm list too
			StandIns.gateway().ring(Const.RCV_TYPE_FEIFARUQIN);
			// Searches every notification rather than going by position, matching the ticker text
			// expected for this event type.
			n = TestSupport.until(() -> shadowOf(nm).getAllNotifications().stream()
					.filter(x -> "门禁非法入侵".equals(String.valueOf(x.tickerText))).findFirst().orElse(null), 20000);
			n.contentIntent.send();
			// The TYPE_PROTOCOL extra, read with default 0, must be TYPE_SOCKET for an alarm that
			// arrives over the gateway link.
			assertEquals(Const.TYPE_SOCKET, started(AlarmTypeListActivity.class).getIntExtra(Const.TYPE_PROTOCOL, 0));
		} finally {
			service.isStop = true;
			StandIns.state().alarms.remove(a);
		}
	}

	@Test
	public void eachTerminalKeepsItsNotificationWhenTheNextAlarmComes() throws Exception {
		TestSupport.loginToGateway();
		SqliteTerminal t = new SqliteTerminal();
		t.setId("2");
		t.setName("Garage");
		t.setAcount("_localUser");
		app.addAterminal(t);
		// A stored alarm for terminal 2 exists before the listener starts, so the first gateway
		// alarm leads to two notifications.
		AlarmInfoType pending = AlarmJobsTest.alarm(301, "Door contact", "2024-03-05 10:00:00", 0, 0);
		pending.setTid("2");
		app.putAlarmListSql(new ArrayList<AlarmInfoType>(Arrays.asList(pending)));
		MessageListenerService service = startListener();
		GatewayState.Alarm a = StandIns.gateway().pushAlarm("Smoke sensor", 2, 21), b = null;
		try {
			// one notification for each terminal, then one more for the next alarm
			notification(2);
			b = StandIns.gateway().pushAlarm("Smoke sensor", 2, 21);
			// A third notification shows the second alarm was posted as its own notification and
			// did not replace an earlier one.
			notification(3);
		} finally {
			service.isStop = true;
			StandIns.state().alarms.remove(a);
			StandIns.state().alarms.remove(b);
		}
	}

	@Test
	public void p2pAlarmPollAsksFromLastIdAndTapOpensP2PLogin() throws Exception {
		TestSupport.standIns();
		// the account's terminal is bound to the gateway at the P2P service
		String pwd = greendroid.util.Md5Util.md5("1234");
		try (InputStream in = new URL(TestSupport.P2P_HOST + "/terminal/terminal_add.php?mid=1&pwd=" + pwd
				+ "&code=GW-0001").openStream()) {
			in.readAllBytes();
		}
		User user = new User();
		user.setId(1);
		user.setUserName("owner@home.example");
		user.setPsw("1234");
		app.saveP2Puser(user);
		SqliteTerminal t = new SqliteTerminal();
		t.setId("1");
		t.setName("Home");
		t.setP2p(1);
		t.setAcount("owner@home.example");
		app.addAterminal(t);
		app.saveCurLoginType(true);
		// Shortens the service's wait between polls to 300 while the test runs; finally restores
		// 10000.
		Const.MAX_MIDDLE_TIME = 300;
		List<GatewayState.Alarm> kept = StandIns.state().alarms;
		int last = kept.get(kept.size() - 1).sqlId;
		MessageListenerService service = startListener();
		GatewayState.Alarm a = null;
		try {
			Notification n = notification(1);
			assertEquals(title("Home", kept.size()), shadowOf(n).getContentTitle().toString());
			assertEquals(last, app.getP2pLastAlarmId());

			String now = GatewayState.now();
			// Adds one alarm with the next id; the next notification must count only this alarm,
			// and its sqlId must become the stored position.
			a = StandIns.state().addAlarm(kept.size() + 1, "Glass break", 1, 22, now, now, "", "");
			n = notification(2);
			// only the new alarm is fetched and notified
			assertEquals(title("Home", 1), shadowOf(n).getContentTitle().toString());
			assertEquals(a.sqlId, app.getP2pLastAlarmId());
			n.contentIntent.send();
			// The tap must open the P2P login with INTENT_TEMP_PAGE true.
			assertTrue(started(LoginP2PActivity.class).getBooleanExtra(Const.INTENT_TEMP_PAGE, false));
		} finally {
			service.isStop = true;
			Const.MAX_MIDDLE_TIME = 10000;
			StandIns.state().alarms.remove(a);
		}
	}

	void network(NetworkInfo.State wifi, NetworkInfo.State mobile) {
		// Sets the state of both network types on the shadow ConnectivityManager, sends the
		// connectivity broadcast, then runs the main looper so receivers handle it before the test
		// reads app state.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkLossOpensNetworkSettingOfTheLocationAndWifiBackSoonKeepsLanUse() throws Exception {
		app.saveNowLocation("1");
		app.setconnectSocket(true);
		app.setUseLanType(true);
		network(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		// With both networks down, IpSetting opens for saved location 1 and the app's connect flag
		// is cleared.
		assertEquals("1", started(IpSetting.class).getStringExtra(Const.INTENT_LOCATION_ID));
		assertFalse(app.getConnect());
		// wifi back within ten minutes of the loss: still the same LAN
		network(NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED);
		assertTrue(app.isUseLanType());
		// the mobile network is never the LAN
		network(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
		assertFalse(app.isUseLanType());
	}

	@Test
	public void tapForAnotherTerminalThanTheLoggedInOneOpensP2PLogin() throws Exception {
		SqliteTerminal t = new SqliteTerminal();
		t.setId("1");
		t.setName("GW-0001");
		t.setAcount("_localUser");
		app.addAterminal(t);
		app.saveNowLocation("1");
		app.saveCurLoginType(false);
		app.setconnectSocket(true);
		// The receiver gets terminal id 2 while the socket login is for location 1, so it must
		// open the P2P login.
		app.sendBroadcast(new Intent(app, NotificationReciver.class).putExtra(Const.TERMINAL_ID, "2"));
		started(LoginP2PActivity.class);
	}
}
