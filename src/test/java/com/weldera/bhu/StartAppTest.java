package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: Splash asks the P2P service for an update, then opens the P2P login. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void splashOffersUpdateThenOpensP2PLogin() throws Exception {
		TestSupport.standIns();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog dialog = TestSupport.until(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), 10000);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent next = TestSupport.until(() -> shadowOf(splash).getNextStartedActivity(), 10000);
		assertEquals(LoginP2PActivity.class.getName(), next.getComponent().getClassName());
	}
}
