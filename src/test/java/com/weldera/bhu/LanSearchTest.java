/*
 * Tests LAN device search as reached from the location list. openSearch builds the list in non-P2P
 * mode, presses its settings button, builds the search screen from the started intent and confirms
 * the hint. One test picks the gateway that was found and tries a refused device password and then
 * an accepted one; the other points the search at another port and checks the no-device message.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldera.bhu.util.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** LAN device search, opened from the location list's settings button. */
@RunWith(RobolectricTestRunner.class)
public class LanSearchTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.standIns();
	}

	static LanDeviceSearchActivity openSearch() throws Exception {
		LocationsTest.tasksIdle();
		Intent start = new Intent().putExtra(Const.INTENT_BOOLEAN_P2P, false);
		NewSelcetLocationActivity list = Robolectric.buildActivity(NewSelcetLocationActivity.class, start).setup().get();
		list.findViewById(R.id.rightOut).performClick();
		Intent i = shadowOf(list).getNextStartedActivity();
		LanDeviceSearchActivity s = Robolectric.buildActivity(LanDeviceSearchActivity.class, i).setup().get();
		s.findViewById(R.id.hintOk).performClick();
		return s;
	}

	@Test
	public void findsGatewayAndLogsInWithDevicePassword() throws Exception {
		LanDeviceSearchActivity s = openSearch();
		TestSupport.until(() -> s.listview.getAdapter() != null, 10000);
		View row = s.listview.getAdapter().getView(0, null, s.listview);
		assertEquals("GW-0001", ((TextView) row.findViewById(R.id.server_cell_server_name)).getText().toString());
		row.findViewById(R.id.athome_server_cell_main_bg).performClick();

		EditText psw = s.addTerminalDialog.findViewById(R.id.input_ternima_psw);
		psw.setText("0000");
		s.addTerminalDialog.findViewById(R.id.addTerminal_ok).performClick();
		// isLogin turning false ends the first attempt; 0000 is refused, so no screen has started.
		TestSupport.until(() -> !s.isLogin, 15000);
		assertEquals(null, shadowOf(s).getNextStartedActivity());

		psw.setText("8888");
		s.addTerminalDialog.findViewById(R.id.addTerminal_ok).performClick();
		// The accepted password opens device settings, and the pnum extra names the gateway.
		Intent next = TestSupport.until(() -> shadowOf(s).getNextStartedActivity(), 15000);
		assertEquals(LanDeviceSettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("GW-0001", next.getStringExtra(Const.INTENT_PNUM));
	}

	@Test
	public void searchThatFindsNothingSaysSo() throws Exception {
		// The property moves the search to port 9, where it finds no device; finally clears it so
		// later tests search as usual.
		System.setProperty("bhu.lan.search.port", "9");
		try {
			LanDeviceSearchActivity s = openSearch();
			TextView hint = TestSupport.until(() -> (TextView) s.findViewById(R.id.empty_text), 10000);
			assertEquals(s.getString(R.string.searNoDevice), hint.getText().toString());
		} finally {
			System.clearProperty("bhu.lan.search.port");
		}
	}
}
