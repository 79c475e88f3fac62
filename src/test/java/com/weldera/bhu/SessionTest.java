/*
 * Checks two paths: HeartbeatService noticing a session the gateway no longer accepts and
 * ReconnectService logging in again under a new session id, and a terminal with unread alarms
 * opening TerminalAlarmInfoActivity from the location list rather than the login dialog. It reuses
 * helpers from LocationsTest and MainScreenTest.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.xmlMessage.LogOut;
import com.weldera.bhu.service.HeartbeatService;
import com.weldera.bhu.service.ReconnectService;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The services the login starts keep the session; a terminal's unread alarms. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Test
	public void lostSessionIsFoundByHeartbeatAndRestoredByReconnect() throws Exception {
		TestSupport.loginToGateway();
		BHUApplication app = BHUApplication.getInstance();
		String session = app.getSessionId();
		// the gateway forgets the session
		LogOut out = new LogOut(Tools.gernarateSqcId());
		// A LogOut with a fresh sequence id is queued directly, and the wait polls searchSqcId
		// with that number.
		MessageQueenManager.getInstance().addReqMessage(out);
		TestSupport.until(() -> MessageQueenManager.getInstance().searchSqcId(out.getSqueencNo()), 10000);

		Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
		// The heartbeat clears the connection flag; ReconnectService then sets it again with a
		// session id different from the one saved before.
		TestSupport.until(() -> !app.getConnect(), 10000);
		Robolectric.buildService(ReconnectService.class).create().startCommand(0, 1);
		TestSupport.until(() -> app.getConnect(), 15000);
		assertNotEquals(session, app.getSessionId());
		// The reconnect service is stopped through its static stop() once the check is done.
		ReconnectService.stop();
	}

	@Test
	public void terminalWithUnreadAlarmsOpensItsAlarmList() throws Exception {
		// This class has no @Before, so standIns() runs here before the alarms are stored.
		TestSupport.standIns();
		MainScreenTest.storeUnreadAlarms("1", 2);
		NewSelcetLocationActivity list = LocationsTest.open(false);
		View row = LocationsTest.row(list);
		assertEquals("2", ((TextView) row.findViewById(R.id.bubble)).getText().toString());
		// With unread alarms, this click opens the terminal's alarm list, whose viewDetail button
		// then starts the login dialog for the same terminal id.
		row.findViewById(R.id.athome_server_cell_main_bg).performClick();
		Intent i = shadowOf(list).getNextStartedActivity();
		TerminalAlarmInfoActivity alarms = Robolectric.buildActivity(TerminalAlarmInfoActivity.class, i).setup().get();
		assertEquals(2, alarms.listview.getAdapter().getCount());
		alarms.findViewById(R.id.viewDetail).performClick();
		Intent login = shadowOf(alarms).getNextStartedActivity();
		assertEquals(LoginDaliogActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra(Const.INTENT_LOCATION_ID));
	}
}
