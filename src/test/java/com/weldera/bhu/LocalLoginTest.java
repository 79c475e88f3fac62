/*
 * Tests local login to the gateway terminal picked in the location list, and the host settings
 * reached from the login screen. openLogin prepares the gateway state, opens the list in non-P2P
 * mode and builds LoginDaliogActivity from the intent its row click starts. signIn fills both
 * fields, presses sign in and idles the main looper. The tests cover the success path through
 * TestSupport.loginToGateway, the empty-field and wrong-password errors, and IpSetting storing
 * host, port and destination only when the port is numeric.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Local login to a terminal chosen in the location list, and its host setting. */
@RunWith(RobolectricTestRunner.class)
public class LocalLoginTest {

	/** Opens the login screen for the gateway as the location list does. */
	static LoginDaliogActivity openLogin() throws Exception {
		TestSupport.standIns();
		NewSelcetLocationActivity list = LocationsTest.open(false);
		LocationsTest.row(list).findViewById(R.id.athome_server_cell_main_bg).performClick();
		return Robolectric.buildActivity(LoginDaliogActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	static void signIn(LoginDaliogActivity login, String user, String psw) {
		((EditText) login.findViewById(R.id.username_edit)).setText(user);
		((EditText) login.findViewById(R.id.password_edit)).setText(psw);
		login.findViewById(R.id.signin_button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void rightPasswordOpensMainScreen() throws Exception {
		MainItemActivity main = TestSupport.loginToGateway();
		assertEquals("GW-0001", ((TextView) main.findViewById(R.id.tittle_txt)).getText().toString());
		// A non-empty session id shows that the login went through.
		assertFalse(BHUApplication.getInstance().getSessionId().isEmpty());
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsError() throws Exception {
		LoginDaliogActivity login = openLogin();
		// The empty-field toasts are checked right after the looper idles; the wrong-password
		// toast is waited for up to 20 s, and no screen may start.
		signIn(login, "", "1234");
		assertEquals(login.getString(R.string.user_name_null), ShadowToast.getTextOfLatestToast());
		signIn(login, "admin", "");
		assertEquals(login.getString(R.string.psw_null), ShadowToast.getTextOfLatestToast());
		signIn(login, "admin", "9999");
		TestSupport.until(() -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void ipSettingChangesHostPortAndDestinationButRefusesNonNumericPort() throws Exception {
		LoginDaliogActivity login = openLogin();
		login.findViewById(R.id.rightOut).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		IpSetting set = Robolectric.buildActivity(IpSetting.class, i).setup().get();
		EditText host = set.findViewById(R.id.host_addr_input);
		EditText port = set.findViewById(R.id.port);
		EditText dest = set.findViewById(R.id.destination_id);
		// The form starts from terminal 1's stored port and pnum.
		assertEquals("8080", port.getText().toString());
		assertEquals("GW-0001", dest.getText().toString());
		host.setText("localhost");
		port.setText("80a");
		// A non-numeric port makes the save fail: the stored port stays 8080, a toast explains
		// why, and the screen stays open.
		set.findViewById(R.id.rightOut).performClick();
		assertEquals(8080, BHUApplication.getInstance().getAterminal("1", false).getPort());
		assertEquals(set.getString(R.string.port_not_num), ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());

		// A new screen is built from the same intent, because the first one was left holding the
		// bad input.
		set = Robolectric.buildActivity(IpSetting.class, i).setup().get();
		((EditText) set.findViewById(R.id.host_addr_input)).setText("localhost");
		((EditText) set.findViewById(R.id.port)).setText("9000");
		((EditText) set.findViewById(R.id.destination_id)).setText("GW-0002");
		set.findViewById(R.id.rightOut).performClick();
		// Terminal 1 is read back from storage to show that all three values were saved.
		SqliteTerminal t = BHUApplication.getInstance().getAterminal("1", false);
		assertEquals("localhost", t.getIp());
		assertEquals(9000, t.getPort());
		assertEquals("GW-0002", t.getPnum());
		assertEquals(set.getString(R.string.save_succ), ShadowToast.getTextOfLatestToast());
	}
}
