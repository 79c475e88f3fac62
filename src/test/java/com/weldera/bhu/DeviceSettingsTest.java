/*
 * Runs each gateway settings screen after a set-up login and edits its fields through the dialogs
 * a user would see. It then checks the configuration text held in StandIns.state() once the
 * settings screen has sent it. Each test starts from restoreConfig and a fresh login through
 * settings(), opens a sub-screen by the text of its row, and ends with save, which finishes the
 * sub-screen and then the settings screen. Screens started for a result go through result, which
 * hands their result back to the caller. The last test calls the network and defence-area parsers
 * directly on a config string, with no screens.
 */
package com.weldera.bhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldera.bhu.asynTsk.BaseTCPManager;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigDefenceAreaParser;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigNetworkparser;
import com.weldera.bhu.ui.ListDialog;
import com.weldera.bhu.util.Tools;
import com.weldera.standin.StandIns;

import greendroid.util.SDcardFileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The gateway's settings: each screen is opened from LanDeviceSettingActivity after the set-up
 * login, edits the configuration read from the gateway, and the settings' save sends it back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

	/**
	 * Runs before every test, so each test starts from the configuration as restoreConfig sets it
	 * rather than from what an earlier test saved.
	 */
	@Before
	public void gatewayConfigAsLoaded() throws Exception {
		TestSupport.standIns();
		StandIns.state().restoreConfig();
	}

	@Test
	public void wifiSettingIsSavedAndReadBack() throws Exception {
		// Makes the phone look connected to "home". The added network keeps the quoted SSID that
		// WifiConfiguration uses, while the connection info carries the bare name and the id that
		// addNetwork returned.
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration cfg = new WifiConfiguration();
		cfg.SSID = "\"home\"";
		int id = wm.addNetwork(cfg);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setNetworkId(id);
		shadowOf(wm).setConnectionInfo(info);

		LanDeviceSettingActivity settings = settings();
		LanDeviceWifiSettingActivity wifi = open(settings, "Wi-Fi settings", LanDeviceWifiSettingActivity.class);
		TextView ssid = wifi.findViewById(R.id.wifi_ssid);
		TestSupport.until(() -> "home".equals(ssid.getText().toString()), 10000);
		assertEquals("255.0.0.0", text(wifi, R.id.mask_addr));
		edit(wifi.findViewById(R.id.ssidout), "home2");
		edit(wifi.findViewById(R.id.wifipsk), "newkey");
		((Spinner) wifi.findViewById(R.id.auth_mode_spinner)).setSelection(4);
		// The auth mode spinner, set to index 4 above, is saved as auth_mode=WPA2PSK.
		save(settings, wifi);

		has("[wifi]\nssid=home2\nwpapsk=newkey\nauth_mode=WPA2PSK\n");
		LanDeviceSettingActivity reopened = settings();
		LanDeviceWifiSettingActivity again = open(reopened, "Wi-Fi settings", LanDeviceWifiSettingActivity.class);
		// Waits for the saved key to be read back from the gateway before saving again.
		TestSupport.until(() -> "newkey".equals(text(again, R.id.wifipsk)), 10000);
		// saved again without touching the auth mode: the loaded one stays
		save(reopened, again);
		has("auth_mode=WPA2PSK\n");
	}

	@Test
	public void usersAreEditedAndDifferentPasswordsRefused() throws Exception {
		LanDeviceSettingActivity settings = settings();
		LanDeviceUserListActivity users = open(settings, "Users", LanDeviceUserListActivity.class);
		ListView list = users.findViewById(R.id.list);
		// The gateway holds two users, and the second is guest.
		TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
		// Only the password is changed, so the confirmation no longer matches. The save is refused
		// with a toast that names the user, and the screen stays open.
		edit(row(list, 1).findViewById(R.id.psw), "4321");
		users.findViewById(R.id.rightOut).performClick();
		assertEquals("guest" + users.getString(R.string.err_diffrent_psw), ShadowToast.getTextOfLatestToast());
		assertFalse(users.isFinishing());
		// Once the confirmation matches, the admin radio is saved as user_type=0 and the forbidden
		// radio as user_enabled=0. The IMEI button fills phone_id with Tools.getIMEI.
		edit(row(list, 1).findViewById(R.id.psw_conform), "4321");
		((RadioGroup) row(list, 1).findViewById(R.id.typeRadio)).check(R.id.adminType);
		((RadioGroup) row(list, 1).findViewById(R.id.statusRadio)).check(R.id.user_forbiden);
		row(list, 1).findViewById(R.id.getImeiBtn).performClick();
		save(settings, users);
		has(("[monitor_user2]\nusername=guest\npassword=4321\nphone_id="
				+ Tools.getIMEI(users) + "\nuser_type=0\nuser_enabled=0\n"));
	}

	@Test
	public void ipCameraJoinsAChannelAndVideoQualityIsSet() throws Exception {
		LanDeviceSettingActivity settings = settings();
		LanDeviceIpcameraSetListActivity cams = open(settings, "IP cameras", LanDeviceIpcameraSetListActivity.class);
		ListView list = cams.findViewById(R.id.list);
		// Waits, with a 20000 limit, until one camera is listed.
		TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
		assertEquals("SN1001", ((TextView) row(list, 0).findViewById(R.id.serial_number)).getText().toString());
		// Clicking the camera opens a list dialog. Choosing its first item puts the camera on a
		// channel, which the save writes as video_channel3 with serial SN1001 and channel_type=1.
		shadowOf(list).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		cams.findViewById(R.id.rightOut).performClick();
		TestSupport.until(cams::isFinishing, 10000);

		// The video screen then lists one channel, whose record bar is set to 0 before the save.
		LanDeviceVideoSetListActivity video = open(settings, "Video settings", LanDeviceVideoSetListActivity.class);
		ListView channels = video.findViewById(R.id.list);
		TestSupport.until(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 1, 10000);
		((SeekBar) row(channels, 0).findViewById(R.id.seekRecord)).setProgress(0);
		save(settings, video);
		has("[video_channel3]\nchannel_name=Channel 3\nchannel_type=1\nchannel_enabled=1\nserial_number=SN1001\n");
		// the channels left alone keep their state
		has("[video_channel1]\nchannel_name=Front door\nchannel_type=0\nchannel_enabled=1\n");
		has("[video_main1]\nencode_type=0\nflow_type=0\nbit_rate=1024\nframe_rate=15\npicture_width=704\npicture_height=576\npicture_quality=1\n");
	}

	@Test
	public void alarmIsAddedToAnAreaAndAnotherDeleted() throws Exception {
		LanDeviceSettingActivity settings = settings();
		LanDeviceAlarmListSetActivity alarms = open(settings, "Alarms", LanDeviceAlarmListSetActivity.class);
		ListView list = alarms.findViewById(R.id.device_list);
		TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
		// newBtn starts LanDeviceAlarmModifyActivity for a result.
		alarms.findViewById(R.id.newBtn).performClick();
		LanDeviceAlarmModifyActivity add = result(alarms, LanDeviceAlarmModifyActivity.class, a -> {
			((EditText) a.findViewById(R.id.name_input)).setText("Window");
			// Registering opens a ListDialog of areas; the first area is chosen and over_text
			// confirms it.
			a.findViewById(R.id.regist).performClick();
			Dialog areas = TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof ListDialog ? ShadowDialog.getLatestDialog() : null, 10000);
			shadowOf((ListView) areas.findViewById(R.id.listview)).performItemClick(0);
			areas.findViewById(R.id.over_text).performClick();
		});
		// The returned alarm makes two rows.
		assertEquals(2, list.getAdapter().getCount());
		// A long press on row 0 offers a dialog whose first item deletes the alarm. The list
		// screen then finishes by itself, so save does not click its button.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.until(alarms::isFinishing, 10000);
		save(settings, alarms);
		// The deleted alarm stays as a section with alarm_enabled=0, and the new alarm follows as
		// wireless_alarm2.
		has("[wireless_alarm1]\nalarm_name=Door contact\nalarm_enabled=0\n");
		has("[wireless_alarm2]\nalarm_name=Window\nalarm_enabled=1\n");
		has("area_alarms=20,21,-1,");
	}

	@Test
	public void applianceIsAddedAndAnotherDeleted() throws Exception {
		LanDeviceSettingActivity settings = settings();
		LanDeviceElectricListActivity list = open(settings, "Appliances", LanDeviceElectricListActivity.class);
		ListView rows = list.findViewById(R.id.device_list);
		TestSupport.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
		// Follows the same flow as for alarms, this time with LanDeviceElectricModifyActivity.
		list.findViewById(R.id.newBtn).performClick();
		result(list, LanDeviceElectricModifyActivity.class, a -> {
			((EditText) a.findViewById(R.id.name_input)).setText("Kettle");
			((Spinner) a.findViewById(R.id.electric_type)).setSelection(2);
			TestSupport.until(() -> true, 0);
			// The spinner index 2 set above is expected as appliance_type=3 in the saved section.
			a.findViewById(R.id.rightOut).performClick();
		});
		assertEquals(2, rows.getAdapter().getCount());
		// Deleting row 0 leaves Hall light as appliance_control3 with appliance_enabled=0, and
		// Kettle is written as appliance_control1.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.until(list::isFinishing, 10000);
		save(settings, list);
		has("[appliance_control1]\nappliance_name=Kettle\nappliance_type=3\nappliance_enabled=1\n");
		has("[appliance_control3]\nappliance_name=Hall light\nappliance_type=1\nappliance_enabled=0\nappliance_address=1\n");
	}

	@Test
	public void emailIsSaved() throws Exception {
		LanDeviceSettingActivity settings = settings();
		LanDeviceEmailListActivity email = open(settings, "Email settings", LanDeviceEmailListActivity.class);
		// Waits until the loaded SMTP server is shown before typing over it.
		TestSupport.until(() -> "127.0.0.1".equals(text(email, R.id.smtp_server_input)), 10000);
		((EditText) email.findViewById(R.id.smtp_server_input)).setText("smtp.home.example");
		((EditText) email.findViewById(R.id.receive_input_2)).setText("second@home.example");
		save(settings, email);
		has("smtp_server=smtp.home.example\n");
		has("mail_recipient2=second@home.example\n");
	}

	@Test
	public void networkPortIsSavedAndTimeSet() throws Exception {
		LanDeviceSettingActivity settings = settings();
		LanDeviceNetWorkSettingActivity net = open(settings, "Network settings", LanDeviceNetWorkSettingActivity.class);
		TestSupport.until(() -> "7780".equals(text(net, R.id.serverport)), 10000);
		edit(net.findViewById(R.id.server_port_out), "7781");
		// The network screen finishes once its part is written, before the settings screen is used
		// again.
		net.findViewById(R.id.rightOut).performClick();
		TestSupport.until(net::isFinishing, 10000);
		click(settings.getWindow().getDecorView(), "Set time");
		// The Set time row opens its dialog directly, so edit gets null and types into that open
		// dialog's time field.
		edit(null, "2024030108:10");
		// Waits for the success toast from setting the time, and only then saves the settings.
		TestSupport.until(() -> succeeded(settings), 15000);
		settings.findViewById(R.id.rightOut).performClick();
		TestSupport.until(settings::isFinishing, 40000);
		has("server_port=7781\n");
	}

	@Test
	public void defenceAreaAndModeAreEditedFromTheDefenceMenu() throws Exception {
		LanDeviceSettingActivity settings = settings();
		LanDeviceDefenceSettingActivity menu = open(settings, "Defence areas", LanDeviceDefenceSettingActivity.class);
		// The area list is opened from the defence menu, not from the settings screen.
		LanDeviceDefenceAreaListActivity areas = open(menu, menu.getString(R.string.defence_area), LanDeviceDefenceAreaListActivity.class);
		ListView list = areas.findViewById(R.id.defence_area_list);
		TestSupport.until(() -> list.getAdapter() != null, 10000);
		shadowOf(list).performItemClick(0);
		result(areas, LanDeviceDefenceAreaModifyActivity.class, a -> {
			// The slot rows appear after the screen opens, so the test waits for at least one.
			ViewGroup slots = TestSupport.until(() -> { ViewGroup g = a.findViewById(R.id.defence_edit); return g.getChildCount() > 0 ? g : null; }, 10000);
			((Spinner) slots.getChildAt(0).findViewById(R.id.alarm_relative)).setSelection(0);
			((EditText) a.findViewById(R.id.name_input)).setText("Garden");
			TestSupport.until(() -> true, 0);
			a.findViewById(R.id.rightOut).performClick();
		});
		// Leaves the area list and returns to the menu.
		areas.findViewById(R.id.leftOut).performClick();
		LanDeviceDefenceModeListActivity modes = open(menu, menu.getString(R.string.defence_mode), LanDeviceDefenceModeListActivity.class);
		ListView modeList = modes.findViewById(R.id.defence_area_list);
		TestSupport.until(() -> modeList.getAdapter() != null, 10000);
		shadowOf(modeList).performItemClick(0);
		result(modes, LanDeviceDefenceModeModifyActivity.class, a -> {
			ViewGroup slots = TestSupport.until(() -> { ViewGroup g = a.findViewById(R.id.defence_edit); return g.getChildCount() > 0 ? g : null; }, 10000);
			((Spinner) slots.getChildAt(1).findViewById(R.id.alarm_relative)).setSelection(1);
			((EditText) a.findViewById(R.id.name_input)).setText("Holiday");
			TestSupport.until(() -> true, 0);
			// This screen is left with the back key instead of its save button. result still waits
			// for it to finish and passes its result back.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		});
		modes.findViewById(R.id.leftOut).performClick();
		// Both sub-screens have already returned, so only the settings screen is saved here.
		settings.findViewById(R.id.rightOut).performClick();
		TestSupport.until(settings::isFinishing, 40000);
		has("area_alarms=-1,-1,-1,");
		has("area_name=Garden\n");
		has("mode_areas=0,0,-1,");
		has("mode_name=Holiday\n");
	}

	@Test
	public void importantActionsRunAfterTheirConfirmation() throws Exception {
		LanDeviceSettingActivity settings = settings();
		// Changes the gateway's SSID under the state's lock, the same lock config() reads under,
		// so the final check shows that the actions brought it back.
		synchronized (StandIns.state()) {
			StandIns.state().config = StandIns.state().config.replace("ssid=home", "ssid=changed");
		}
		// Runs one pass per entry of device_important_setting: clicks the row, confirms its dialog
		// and waits for the success toast.
		String[] rows = settings.getResources().getStringArray(R.array.device_important_setting);
		for (String row : rows) {
			// Clears old toasts so the success seen belongs to this row and not to the previous
			// one.
			ShadowToast.reset();
			click(settings.getWindow().getDecorView(), row);
			ShadowDialog.getLatestDialog().findViewById(R.id.addTerminal_ok).performClick();
			TestSupport.until(() -> succeeded(settings), 15000);
		}
		// After all the actions, the SSID is home again and the gateway holds no media.
		has("ssid=home\n");
		assertTrue(StandIns.state().media.isEmpty());
	}

	@Test
	public void configRoundTripsThroughTheParsers() throws Exception {
		// The text starts with a comment line, and of its three defence sections only
		// defence_area2 carries area_alarms.
		String cfg = "# kept\n[network]\ndhcp_enabled=0\nip_address=127.0.0.1\nnet_mask=255.0.0.0\ndefault_gateway=127.0.0.1\n"
				+ "dns_server=127.0.0.1\nserver_address=127.0.0.1\nserver_port=7780\nunity_port=8080\nhttp_port=80\naudio_port=5000\n"
				+ "[defence_area2]\narea_enabled=1\narea_alarms=21,-1\n[defence_area4]\narea_enabled=1\n[defence_areaX]\narea_enabled=1\n";
		ConfigNetworkparser net = new ConfigNetworkparser(null);
		ConfigType.NETWORK_CONFIG n = net.parserNetwork(cfg);
		n.server_port = 9000;
		// saveNetWork writes monitor.cfg under BHU/data on the SD card, which is read back here as
		// GBK.
		assertTrue(net.saveNetWork(cfg, n));
		String saved = new String(Files.readAllBytes(new File(SDcardFileUtil.getSDCardDirectory() + "/BHU/data/monitor.cfg").toPath()), "GBK");
		// The comment line and the section order survive the save.
		assertTrue(saved.startsWith("# kept\n[network]\n"));
		assertEquals(9000, new ConfigNetworkparser(null).parserNetwork(saved).server_port);

		Activity a = Robolectric.buildActivity(Activity.class).get();
		ArrayList<ConfigType.DEFENCE_AREA> areas = new ConfigDefenceAreaParser(a).parserDenfeceArea(cfg);
		// Of the three defence sections only defence_area2 comes back, with area_id 1 and 21 as
		// its first alarm.
		assertEquals(1, areas.size());
		assertEquals(1, areas.get(0).area_id);
		assertEquals(21, areas.get(0).area_alarms[0]);
	}

	// ---- helpers ----

	/** Logs in to the gateway's set-up session as LanDeviceSearchActivity does, then opens the settings. */
	private static LanDeviceSettingActivity settings() throws Exception {
		TestSupport.standIns();
		// Closes the TCP manager's socket so the login below opens a new session.
		BaseTCPManager.getInstance().closeSocket();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LanDeviceSearchActivity.class)
				.putExtra("fromDevice", true).putExtra("host", "127.0.0.1").putExtra("port", 1000)
				.putExtra("pnum", "GW-0001");
		LanDeviceSearchActivity search = Robolectric.buildActivity(LanDeviceSearchActivity.class, i).setup().get();
		// Opening the search screen shows the password dialog, where 8888 is entered and
		// confirmed.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input_ternima_psw)).setText("8888");
		d.findViewById(R.id.addTerminal_ok).performClick();
		// Waits, with a 20000 limit, for the login to start LanDeviceSettingActivity.
		Intent next = TestSupport.until(() -> shadowOf(search).getNextStartedActivity(), 20000);
		LanDeviceSettingActivity s = Robolectric.buildActivity(LanDeviceSettingActivity.class, next).setup().get();
		// Waits for table to be set, then clicks expand before the tests click rows by their text.
		TestSupport.until(() -> s.table != null, 20000);
		s.findViewById(R.id.expand).performClick();
		return s;
	}

	/** Clicks the row showing the text and builds the activity that it starts. */
	private static <T extends Activity> T open(Activity from, String row, Class<T> type) {
		// Checks that the click started the expected screen before building it.
		click(from.getWindow().getDecorView(), row);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static boolean click(View v, String text) {
		// Searches depth-first. On the first TextView with the text, it climbs to the nearest
		// clickable view, the TextView itself included, clicks it and returns performClick's
		// result.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			while (!v.isClickable())
				v = (View) v.getParent();
			return v.performClick();
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (click(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Builds the screen the caller started for a result, acts on it and hands its result back. */
	private static <T extends Activity> T result(Activity caller, Class<T> type, ThrowingConsumer<T> act) throws Exception {
		// Reads the screen's start from the caller's shadow and checks it by class.
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, started).setup().get();
		act.accept(a);
		// The screen must finish before its result code and intent are taken.
		TestSupport.until(a::isFinishing, 10000);
		// receiveResult delivers the code and intent to the caller's onActivityResult.
		shadowOf(caller).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		TestSupport.until(() -> true, 0);
		return a;
	}

	/**
	 * Lets the action lambdas call helpers that throw checked exceptions, such as
	 * TestSupport.until.
	 */
	interface ThrowingConsumer<T> {
		void accept(T t) throws Exception;
	}

	private static View row(ListView list, int i) {
		// populateItems lays out the rows so that getChildAt returns row i.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	private static boolean succeeded(Activity a) {
		// Success means the latest toast equals the operation string joined to the success string.
		return (a.getString(R.string.operation) + a.getString(R.string.succ)).equals(ShadowToast.getTextOfLatestToast());
	}

	/** Clicks a field, types the value into the dialog it opens and confirms. */
	private static void edit(View field, String value) {
		// A null field means the dialog is already open, as after Set time.
		if (field != null)
			field.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Time dialogs use input_time; all other dialogs use input_ternima_psw.
		View input = d.findViewById(R.id.input_time) != null ? d.findViewById(R.id.input_time)
				: d.findViewById(R.id.input_ternima_psw);
		((EditText) input).setText(value);
		d.findViewById(R.id.addTerminal_ok).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Saves the screen (it finishes once its part is written), then sends the settings to the gateway. */
	private static void save(LanDeviceSettingActivity settings, Activity screen) throws Exception {
		// Screens that finished by themselves, such as a list after a delete, are not clicked
		// again.
		if (!screen.isFinishing())
			screen.findViewById(R.id.rightOut).performClick();
		TestSupport.until(screen::isFinishing, 10000);
		settings.findViewById(R.id.rightOut).performClick();
		// The settings screen finishes after sending, with a 40000 limit.
		TestSupport.until(settings::isFinishing, 40000);
	}

	private static void has(String part) {
		// The failure message is the whole configuration, so a failed check shows what was
		// written.
		assertTrue(config(), config().contains(part));
	}

	private static String config() {
		// Reads under the same lock as the write in importantActionsRunAfterTheirConfirmation.
		synchronized (StandIns.state()) {
			return StandIns.state().config;
		}
	}
}
