/*
 * Drives the location list screen, NewSelcetLocationActivity, under Robolectric. It checks that
 * the first listed terminal opens into the login dialog and is deleted by a long click, and that
 * in P2P mode a gateway is added to the account, renamed and deleted. SessionTest reuses the
 * static helpers open, row and rowName. open first waits for the serial AsyncTask executor to
 * drain, then builds the activity and polls until its search is done and the list holds a row, so
 * every test reads row 0 of a filled adapter.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The location list: the gateway found on the LAN is stored, listed, opened, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so each test here starts after TestSupport.standIns(); open()
		// does not call it itself, which is why SessionTest calls standIns() on its own.
		TestSupport.standIns();
	}

	/** Waits until AsyncTasks left running by earlier tests have ended (the app runs them one at a time). */
	static void tasksIdle() throws Exception {
		java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
		// The marker task joins SERIAL_EXECUTOR behind every task already queued, so once it sets
		// the flag all earlier tasks have run; the 120000 ms limit covers slow tasks left by
		// earlier tests.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
		TestSupport.until(() -> ran.get(), 120000);
	}

	static NewSelcetLocationActivity open(boolean p2p) throws Exception {
		tasksIdle();
		// The extra selects local (false) or P2P (true) mode; the tests below read the stored
		// terminal back with the matching flag passed to getAterminal.
		Intent i = new Intent().putExtra(Const.INTENT_BOOLEAN_P2P, p2p);
		NewSelcetLocationActivity a = Robolectric.buildActivity(NewSelcetLocationActivity.class, i).setup().get();
		// Both conditions are needed: FINISH says the search is over and a non-empty adapter says
		// its result is shown; row() reads index 0 with no bounds check.
		TestSupport.until(() -> a.p2pstate == NewSelcetLocationActivity.State.FINISH
				&& a.listview.getAdapter() != null && a.listview.getAdapter().getCount() > 0, 15000);
		return a;
	}

	static View row(NewSelcetLocationActivity a) {
		ListAdapter ad = a.listview.getAdapter();
		// Builds row 0 with no view to recycle, so each call returns a new view; after the data
		// changes, callers call row() again to see it, as the rename test does through rowName.
		return ad.getView(0, null, a.listview);
	}

	static String rowName(NewSelcetLocationActivity a) {
		return ((TextView) row(a).findViewById(R.id.server_cell_server_name)).getText().toString();
	}

	@Test
	public void localUserOpensFoundGatewayInLoginScreen() throws Exception {
		NewSelcetLocationActivity a = open(false);
		assertEquals("GW-0001", rowName(a));
		assertEquals("GW-0001", BHUApplication.getInstance().getAterminal("1", false).getName());
		// A plain click on the row's main background starts LoginDaliogActivity with the terminal
		// id 1 as an extra.
		row(a).findViewById(R.id.athome_server_cell_main_bg).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginDaliogActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra(Const.INTENT_LOCATION_ID));
	}

	@Test
	public void longClickDeletesTerminal() throws Exception {
		NewSelcetLocationActivity a = open(false);
		row(a).findViewById(R.id.athome_server_cell_main_bg).performLongClick();
		// Item 0 of the long-click menu deletes the terminal, after which getAterminal for id 1 in
		// local mode returns null.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.until(() -> true, 0);
		assertNull(BHUApplication.getInstance().getAterminal("1", false));
	}

	@Test
	public void p2pUserAddsFoundGatewayRenamesAndDeletesIt() throws Exception {
		tasksIdle();
		LoginP2PActivity login = Robolectric.buildActivity(LoginP2PActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_edit)).setText("owner@home.example");
		((EditText) login.findViewById(R.id.password_edit)).setText("1234");
		login.findViewById(R.id.signin_button).performClick();
		// The P2P login has to finish before the list is opened in P2P mode; a started activity is
		// the sign that it did.
		TestSupport.until(() -> shadowOf(login).getNextStartedActivity(), 15000);

		NewSelcetLocationActivity a = open(true);
		View r = row(a);
		// In P2P mode a gateway not yet in the account shows the add label; after adding, the next
		// open shows the edit label instead.
		assertEquals(a.getString(R.string.add), ((TextView) r.findViewById(R.id.editText)).getText().toString());
		r.findViewById(R.id.athome_server_cell_edit_bg).performClick();
		// Item 0 of the edit menu sends the add request; the wait then polls the latest dialog
		// until its first item is the need_set_terminal text.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// the service accepted it: the screen offers the device's settings
		TestSupport.until(() -> a.getString(R.string.need_set_terminal).equals(
				String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getItems()[0])), 15000);

		// A second activity is opened so the list is rebuilt from the account that now holds the
		// terminal.
		NewSelcetLocationActivity b = open(true);
		assertEquals(b.getString(R.string.edit), ((TextView) row(b).findViewById(R.id.editText)).getText().toString());
		row(b).findViewById(R.id.athome_server_cell_edit_bg).performClick();
		EditText name = b.addTerminalDialog.findViewById(R.id.input_ternima_name);
		// An empty name is refused with the empty_terminal_name toast and the dialog stays open,
		// so the same EditText and OK button are reused for the valid name.
		name.setText("");
		b.addTerminalDialog.findViewById(R.id.addTerminal_ok).performClick();
		assertEquals(b.getString(R.string.empty_terminal_name), ShadowToast.getTextOfLatestToast());
		name.setText("Home");
		b.addTerminalDialog.findViewById(R.id.addTerminal_ok).performClick();
		// The row is rebuilt and shows the new name, and the stored P2P terminal with id 1 carries
		// it too.
		assertEquals("Home", rowName(b));
		assertEquals("Home", BHUApplication.getInstance().getAterminal("1", true).getName());
		row(b).findViewById(R.id.athome_server_cell_main_bg).performLongClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Deleting the only P2P terminal empties the adapter; the wait is needed because the count
		// reaches zero only after the click returns.
		TestSupport.until(() -> b.listview.getAdapter().getCount() == 0, 15000);
	}
}
