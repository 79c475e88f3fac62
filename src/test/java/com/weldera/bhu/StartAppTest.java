/*
 * Builds Splash three ways and checks which screen it starts: the P2P login by default,
 * P2PUnLockActivity for a saved P2P user with a gesture, and the location list in P2P mode when
 * the update check cannot reach its host. In the first two the update dialog appears first, and
 * its negative button declines the offer before the next screen is awaited. Each test calls
 * TestSupport.standIns() itself, as the class has no @Before.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.User;
import com.weldera.bhu.util.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: Splash asks the P2P service for an update, then opens the P2P login or unlock. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void splashOffersUpdateThenOpensP2PLogin() throws Exception {
		TestSupport.standIns();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog dialog = TestSupport.until(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), 10000);
		// Declines the update; only then is the started activity polled for.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent next = TestSupport.until(() -> shadowOf(splash).getNextStartedActivity(), 10000);
		assertEquals(LoginP2PActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void splashOpensUnlockForSavedUserWithGesture() throws Exception {
		TestSupport.standIns();
		User user = new User();
		user.setUserName("owner@home.example");
		user.setPsw("1234");
		// A saved user plus a gesture stored under the same name send Splash to unlock, with the
		// user name passed on as an extra.
		BHUApplication.getInstance().saveP2Puser(user);
		BHUApplication.getInstance().setP2PGuesture("owner@home.example", "0125");
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog dialog = TestSupport.until(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), 10000);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent next = TestSupport.until(() -> shadowOf(splash).getNextStartedActivity(), 10000);
		assertEquals(P2PUnLockActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("owner@home.example", next.getStringExtra(Const.INTENT_USERNAME));
	}

	@Test
	public void splashWithoutNetworkFindsGatewayOnLan() throws Exception {
		TestSupport.standIns();
		// nothing listens there, so the update check fails as with no network
		BHUApplication.getInstance().setP2PHost("http://127.0.0.1:1");
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// No dialog is handled here: with the check failing, Splash starts
		// NewSelcetLocationActivity with the P2P flag set to true.
		Intent next = TestSupport.until(() -> shadowOf(splash).getNextStartedActivity(), 10000);
		assertEquals(NewSelcetLocationActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(Const.INTENT_BOOLEAN_P2P, false));
	}
}
