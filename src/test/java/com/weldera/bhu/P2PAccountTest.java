/*
 * Covers the P2P account screens against the service at TestSupport.P2P_HOST: the settings menu,
 * registration by phone code and by e-mail, login with wrong and right passwords, and password
 * change. Small helpers wrap common steps: open builds and sets up an activity from an intent,
 * next polls for the activity an action started, and toastIs polls for a toast by string resource.
 * Each test runs after TestSupport.standIns() and chains screens by handing one screen's started
 * intent to the next open call.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;
import com.weldera.standin.StandIns;

import greendroid.util.Md5Util;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The P2P account: server setting, registration by phone and e-mail, login, password change. */
@RunWith(RobolectricTestRunner.class)
public class P2PAccountTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.standIns();
	}

	private static Intent next(Activity from) throws InterruptedException {
		// Polls up to 10000 ms; until hands back the intent once getNextStartedActivity stops
		// returning null.
		return TestSupport.until(() -> shadowOf(from).getNextStartedActivity(), 10000);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void chooseInMenu(int item) {
		// Clicks an item of the latest dialog, which is the menu the preceding click showed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void toastIs(int res) throws InterruptedException {
		String want = BHUApplication.getInstance().getString(res);
		// Only the latest toast is compared, so when two checks in a row expect different texts,
		// each waits until its own toast is the latest one.
		TestSupport.until(() -> want.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/**
	 * A null intent is passed for screens the tests open directly.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void assertOpens(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	/**
	 * Types both fields and clicks sign in without waiting; callers check the outcome with toastIs
	 * or next.
	 */
	private static LoginP2PActivity login(String user, String psw) {
		LoginP2PActivity login = open(LoginP2PActivity.class, null);
		type(login, R.id.username_edit, user);
		type(login, R.id.password_edit, psw);
		click(login, R.id.signin_button);
		return login;
	}

	/** An account made straight on the P2P stand-in, for a test that changes it. */
	private static void newAccount(String email, String psw) throws Exception {
		// Registers by a GET that carries the MD5 of the password, so the password-change test
		// owns an account no other test touches; reading the body to the end waits for the reply.
		try (InputStream in = new URL(TestSupport.P2P_HOST + "/terminal/user_reg_email.php?email=" + email
				+ "&pwd=" + Md5Util.md5(psw)).openStream()) {
			in.readAllBytes();
		}
	}

	@Test
	public void settingMenuStoresP2PHostAndReachesLanSearch() throws Exception {
		LoginP2PActivity login = open(LoginP2PActivity.class, null);
		click(login, R.id.setting_ip_btn);
		// Menu item 0 of the settings button opens P2PRegisterSetting; item 1 below opens
		// LanDeviceSearchActivity.
		chooseInMenu(0);
		Intent i = next(login);
		assertOpens(P2PRegisterSetting.class, i);
		ActivityController<P2PRegisterSetting> setting = Robolectric.buildActivity(P2PRegisterSetting.class, i).setup();
		type(setting.get(), R.id.host_addr_input, "http://127.0.0.1:18799");
		// The typed host is read back from BHUApplication only after pause(), which is the step
		// that stores it here.
		setting.pause();
		assertEquals("http://127.0.0.1:18799", BHUApplication.getInstance().getP2PHost());

		click(login, R.id.setting_ip_btn);
		chooseInMenu(1);
		assertOpens(LanDeviceSearchActivity.class, next(login));
	}

	@Test
	public void registerByPhoneThenLogIn() throws Exception {
		LoginP2PActivity login = open(LoginP2PActivity.class, null);
		click(login, R.id.newregister);
		P2PRegisterSetting setting = open(P2PRegisterSetting.class, next(login));
		click(setting, R.id.regist);
		// Item 1 of the register menu chooses phone registration; item 0, used in the e-mail test,
		// chooses e-mail.
		chooseInMenu(1);
		P2pRegistActivity reg = open(P2pRegistActivity.class, next(setting));
		Button get = reg.findViewById(R.id.registBtn);
		// no number yet: no code can be asked for
		TestSupport.until(() -> !get.isEnabled(), 5000);

		String phone = "13900000808";
		type(reg, R.id.phonenum_edit, phone);
		// Typing a number is what enables the request-code button.
		TestSupport.until(() -> get.isEnabled(), 5000);
		get.performClick();
		// validOuter shows once the code request is answered; the real code is then read from the
		// P2P record for this number.
		TestSupport.until(() -> reg.findViewById(R.id.validOuter).getVisibility() == View.VISIBLE, 10000);
		String code = StandIns.p2p().codeFor(phone);
		// A wrong code of the same length: add 1, wrap modulo 1000000 and pad to six digits, so a
		// code of 999999 becomes 000000 and never equals the real one.
		type(reg, R.id.valid_edit, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		click(reg, R.id.validBtn);
		toastIs(R.string.valid_num_erorr);
		type(reg, R.id.valid_edit, code);
		click(reg, R.id.validBtn);
		toastIs(R.string.finish_valid);
		// After a correct code the screen shows the account password, and saveP2p stores the
		// account used by the next login screen.
		assertEquals("00808", ((TextView) reg.findViewById(R.id.show_phonepsw)).getText().toString());
		click(reg, R.id.saveP2p);

		// the saved account fills the login screen and logs in
		LoginP2PActivity again = open(LoginP2PActivity.class, null);
		click(again, R.id.signin_button);
		assertOpens(SettingLockingActivity.class, next(again));
	}

	@Test
	public void registerByEmailRefusesBadInput() throws Exception {
		P2PRegisterSetting setting = open(P2PRegisterSetting.class, null);
		click(setting, R.id.regist);
		chooseInMenu(0);
		P2pRegistbyEmailActivity reg = open(P2pRegistbyEmailActivity.class, next(setting));
		// Each bad entry gets its own toast: an address without @ first, then mismatched
		// passwords; the valid form registers, and sending the same address again is refused as
		// taken.
		type(reg, R.id.email, "me.home.example");
		type(reg, R.id.pwd1, "abc123");
		type(reg, R.id.pwd2, "abc123");
		click(reg, R.id.regist);
		toastIs(R.string.email_error_format);
		type(reg, R.id.email, "me@home.example");
		type(reg, R.id.pwd2, "abc124");
		click(reg, R.id.regist);
		toastIs(R.string.err_diffrent_psw);
		type(reg, R.id.pwd2, "abc123");
		click(reg, R.id.regist);
		toastIs(R.string.p2p_email_register_succ);
		click(reg, R.id.regist);
		toastIs(R.string.regist_ocupa);
	}

	@Test
	public void loginRefusesWrongPasswordAndGoesOnWithTheRightOne() throws Exception {
		login("owner@home.example", "4321");
		toastIs(R.string.login_error);

		Intent i = next(login("owner@home.example", "1234"));
		// Without a gesture for the user, a successful login goes to SettingLockingActivity with
		// the user name as an extra.
		assertOpens(SettingLockingActivity.class, i);
		assertEquals("owner@home.example", i.getStringExtra(Const.INTENT_USERNAME));

		// with a gesture set, the location list opens at once
		BHUApplication.getInstance().setP2PGuesture("owner@home.example", "0125");
		assertOpens(NewSelcetLocationActivity.class, next(login("owner@home.example", "1234")));
	}

	@Test
	public void changePasswordRefusesMismatchAndWrongOldPassword() throws Exception {
		newAccount("change@home.example", "old123");
		LoginP2PActivity login = open(LoginP2PActivity.class, null);
		// Clicking chagePsw first makes signing in open P2pModifyPwd instead of the normal next
		// screen.
		click(login, R.id.chagePsw);
		type(login, R.id.username_edit, "change@home.example");
		type(login, R.id.password_edit, "old123");
		click(login, R.id.signin_button);
		P2pModifyPwd modify = open(P2pModifyPwd.class, next(login));

		type(modify, R.id.pwd_ago, "old123");
		type(modify, R.id.pwd_new, "new456");
		type(modify, R.id.pwd_new_again, "new457");
		click(modify, R.id.ok);
		// The mismatch is reported even though the old password is right here; the next attempt
		// makes the new ones match so that the wrong old password is what fails.
		toastIs(R.string.err_diffrent_psw);
		type(modify, R.id.pwd_ago, "old999");
		type(modify, R.id.pwd_new_again, "new456");
		click(modify, R.id.ok);
		toastIs(R.string.psw_erorr);
		type(modify, R.id.pwd_ago, "old123");
		click(modify, R.id.ok);
		TestSupport.until(() -> modify.isFinishing(), 10000);
		// After a change the stored P2P user's password is empty, so the final login types the new
		// password itself.
		assertEquals("", BHUApplication.getInstance().getP2PUser().getPsw());

		assertOpens(SettingLockingActivity.class, next(login("change@home.example", "new456")));
	}
}
