/*
 * Lets the user view and edit a device's Wi-Fi settings. loadData starts a LocalConfigReadAsyn
 * that hands the raw config string back through getData. getData parses it into networkConfig, may
 * replace the SSID with the phone's current network name, and posts message 1 to uiHandler to fill
 * the views. Taps on the SSID and password rows open an input dialog that writes back into those
 * views. The save action copies them into networkConfig and writes the config on a worker thread,
 * whose result returns to uiHandler to close the screen or show a failure hint.
 */
package com.weldera.bhu;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigWifiParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.DisplayUtil;
import com.weldera.bhu.util.Tools;

public class LanDeviceWifiSettingActivity extends BaseActivity implements
		onGetDataSucc, AdapterView.OnItemSelectedListener {
	/**
	 * Spinner index used when the parsed auth mode matches no entry of auth_mode_list; uiHandler
	 * case 1 overwrites it with the last matching index.
	 */
	int defaultmode = 4;
	// this is ssid enccryption
	ViewGroup pskOut;
	TextView pskTxt;
	CheckBox showPswChk;
	/**
	 * Display items for the auth mode spinner, loaded from R.array.wifi_auth_mode in initUI;
	 * uiHandler compares the parsed auth mode against these case-insensitively.
	 */
	String[] auth_mode_list;

	// VIEWGROUP
	ViewGroup ssidout;
	ViewGroup ipout;
	ViewGroup gatewayout;
	ViewGroup maskout;
	ViewGroup dnsserverout;
	ViewGroup expandclick;
	ViewGroup authhint;
	ViewGroup expandOut;

	// TEXTVIEW
	TextView ipTxt;
	TextView maskTxt;
	TextView gatewayTxt;
	TextView dnsseverTxt;
	TextView ssidText;
	// IMGVIEW
	ImageView authhintImg;
	ImageView expandImg;
	// BUTTON
	Button iknowBtn;

	EditText timeEdit;
	CustomDialog p2pInputDialog;

	Context ctx;
	LocalConfigReadAsyn getConfi;
	ConfigType.WifiConfig networkConfig;
	/**
	 * Raw config string as read, kept so the save step can pass it to saveWifiConfig together with
	 * the edited networkConfig.
	 */
	String myConfig;
	Spinner auth_mode_Spiner;

	/**
	 * onGetDataSucc callback for the read started in loadData. It parses the string here, but
	 * every view update goes through uiHandler message 1 instead of touching views directly.
	 */
	@Override
	public void getData(String configStr) {
		myConfig = configStr;
		networkConfig = new ConfigWifiParser(this).parserWifi(configStr);
		WifiConfiguration wifiinfo = Tools.getCurrentWifiConfig(this);
		if (wifiinfo != null) {
			String curSsid = "";
			// WifiConfiguration.SSID wraps plain SSIDs in double quotes. curSsid is only set when
			// a quote is present; otherwise it stays empty and the device SSID is kept below.
			if (wifiinfo.SSID.contains("\"")) {
				curSsid = wifiinfo.SSID.replaceAll("\"", "");
			}
			if (curSsid.startsWith("")) {
				curSsid = curSsid.substring(0);
			}

			if (curSsid.endsWith("")) {
				curSsid = curSsid
						.substring(0, curSsid.lastIndexOf(""));

			}
			// A device SSID that differs from the phone's current one only by letter case is kept.
			// Any other difference takes the phone's SSID, unless curSsid is empty.
			if(!curSsid.isEmpty() && !(curSsid.equalsIgnoreCase(networkConfig.ssid))){
				networkConfig.ssid = curSsid;
			}
			int keyman[] = Tools.bitSet2Int(wifiinfo.allowedKeyManagement
					.toString());
			int encryp_type[] = Tools
					.bitSet2Int(wifiinfo.allowedPairwiseCiphers.toString());

			if (keyman != null) {
				int encryp = keyman[0];
				int maxList = networkConfig.auth_mode_list.length;
			}

			if (encryp_type != null) {
				int encryp = encryp_type[0];
				int maxList = networkConfig.encryp_type_list.length;
			}

			// Fields are filled from the parsed device config; with no current Wi-Fi config the
			// else branch fills them as well.
			final Message msg = Message.obtain(uiHandler);
			msg.what = 1;
			msg.sendToTarget();
		} else {
			// With no current Wi-Fi config the SSID stays as parsed; if parsing gave null, no
			// message is posted and the fields stay blank.
			UtilUI.showToast(this, this.getString(R.string.no_wifi_info));
			if (networkConfig != null) {
				Message.obtain(uiHandler, 1).sendToTarget();
			}
		}
	}

	/**
	 * initUI must run first, because both addListener and the message that loadData later triggers
	 * use the views it finds.
	 */
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = this;
		initUI();
		loadData();
		addListener();
	}

	private void initUI() {
		showRight();
		this.setRightResource(R.drawable.save_ok);
		tittle_txt.setText(R.string.device_wifi_setting);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, then added to the base activity's contentLayout below with
		// full-size layout parameters.
		View layout = inflater.inflate(
				R.layout.device_wifi_setting_activity, null);

		// this is for first area
		pskOut = (ViewGroup) layout.findViewById(R.id.wifipswOut);
		ssidout = (ViewGroup) layout.findViewById(R.id.ssidout);
		ssidText= (TextView) layout.findViewById(R.id.wifi_ssid);
		pskTxt = (TextView) layout.findViewById(R.id.wifipsk);
		showPswChk = (CheckBox) layout.findViewById(R.id.showPsw);

		// this is for the second area
		ipout = (ViewGroup) layout.findViewById(R.id.ipaddr_out);
		ipTxt = (TextView) layout.findViewById(R.id.ip_addr);
		gatewayout = (ViewGroup) layout.findViewById(R.id.gatway_out);
		gatewayTxt = (TextView) layout.findViewById(R.id.gatway);
		maskout = (ViewGroup) layout.findViewById(R.id.mask_addr_out);
		maskTxt = (TextView) layout.findViewById(R.id.mask_addr);
		dnsserverout = (ViewGroup) layout.findViewById(R.id.dns_out);
		dnsseverTxt = (TextView) layout.findViewById(R.id.dns);

		// this id for third area
		expandOut = (ViewGroup) layout.findViewById(R.id.expandContent);
		expandImg = (ImageView) layout.findViewById(R.id.expandImg);
		expandclick = (ViewGroup) layout.findViewById(R.id.expandclick);
		auth_mode_Spiner = (Spinner) layout
				.findViewById(R.id.auth_mode_spinner);

		//this is for fouth area
		authhint = (ViewGroup) layout.findViewById(R.id.auth_hint);
		authhintImg = (ImageView) layout.findViewById(R.id.auth_help);
		iknowBtn = (Button) layout.findViewById(R.id.ikonw);
		// 将设置内容布局加入到预留的位置
		contentLayout.addView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		auth_mode_list = this.getResources().getStringArray(
				R.array.wifi_auth_mode);
		// The spinner's item order is the resource array's order, and that order is what
		// onItemSelected's position refers to.
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, auth_mode_list);

		auth_mode_Spiner.setAdapter(_Adapter);

	}

	private void addListener() {
		pskTxt.setOnClickListener(this);
		expandImg.setOnClickListener(this);
		expandclick.setOnClickListener(this);
		ssidout.setOnClickListener(this);
		showPswChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 如果选中，显示密码
					pskTxt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 否则隐藏密码
					pskTxt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	/**
	 * Dispatches by view id after super.onClick(v) has run; each view has a single id, so at most
	 * one branch acts per click.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.rightOut) {
			// The SSID and PSK are copied from their views before the thread starts, so the worker reads the
			// edited value.
			if (networkConfig != null) {
				networkConfig.ssid = ssidText.getText().toString();
				networkConfig.wpapsk = pskTxt.getText().toString();
			}

			// Saving runs off the main thread. Message -29 on success closes the screen; message 0
			// carries a save + SSID + fail text for setHintText. Without a parsed config the
			// thread does nothing.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (networkConfig != null) {
						boolean isSave = new ConfigWifiParser(
								LanDeviceWifiSettingActivity.this)
								.saveWifiConfig(myConfig, networkConfig);
						if (isSave) {
							Message msg = Message.obtain(uiHandler);
							msg.what = -29;
							msg.sendToTarget();
						} else {
							Message msg = Message.obtain(uiHandler);
							msg.what = 0;
							msg.obj = ""
									+ getString(R.string.save)
									+ LanDeviceWifiSettingActivity.this
											.getString(R.string.wifi_ssid) + LanDeviceWifiSettingActivity.this.getString(R.string.fail);
							msg.sendToTarget();
						}
					}
				}
			}).start();

		}
		if (v.getId() == R.id.cancel) {
			finish();

		}
		if (v.getId() == R.id.wifipsk) {
			setText(pskTxt, this.getString(R.string.wpapsk));
		}

		if (v.getId() == R.id.ikonw) {
			authhint.setVisibility(View.GONE);
		}
		
		if(v.getId() == R.id.auth_help){
			authhint.setVisibility(View.VISIBLE);
		}

		// Toggles the advanced area: showing it sets the down arrow, hiding it sets the up arrow.
		if (v.getId() == R.id.expandImg || v.getId() == R.id.expandclick) {

			if (expandOut.getVisibility() == View.GONE) {

				expandImg.setImageResource(R.drawable.arr_down);
				expandOut.setVisibility(View.VISIBLE);
			} else {

				expandImg.setImageResource(R.drawable.arr_up);
				expandOut.setVisibility(View.GONE);
			}
		}

		if (v.getId() == R.id.ssidout) {

			setText(ssidText, this.getString(R.string.wifi_ssid));
		}

	}

	/**
	 * Cancels any earlier read still held in getConfi, so only the newest task is kept. It then
	 * starts one with a search-now + SSID label that reports back to getData.
	 */
	private void loadData() {
		if (getConfi != null) {
			getConfi.cancel(true);
			getConfi = null;
		}

		getConfi = new LocalConfigReadAsyn(uiHandler, ctx,
				getString(R.string.search_now) + getString(R.string.wifi_ssid),
				this);
		getConfi.execute();

	}

	@Override
	protected void clean() {

	}

	/**
	 * Opens an input dialog as wide as the screen, titled showTittle and prefilled with showtxt's
	 * text unless that is empty. OK copies the edited text into showtxt; cancel discards it. Each
	 * call builds a new dialog and replaces p2pInputDialog and timeEdit, which the OK listener
	 * reads.
	 */
	private void setText(final TextView showtxt, String showTittle) {

		int width = DisplayUtil.getSreenHWidth(this);
		p2pInputDialog = new CustomDialog(this, width, ViewGroup.LayoutParams.WRAP_CONTENT,
				R.layout.dialog_p2p_device_timesetting, R.style.MyDialog);
		p2pInputDialog.show();
		timeEdit = (EditText) p2pInputDialog.findViewById(R.id.input_time);
		timeEdit.setHint("");

		if (!showtxt.getText().toString().equalsIgnoreCase("")) {
			timeEdit.setText(showtxt.getText().toString());
		}

		TextView dialog_tittle = (TextView) p2pInputDialog
				.findViewById(R.id.dialog_tittle);
		TextView rightTxt = (TextView) p2pInputDialog
				.findViewById(R.id.rightlabel);
		dialog_tittle.setText(showTittle);

		rightTxt.setText(showTittle);

		Button okBtn = (Button) p2pInputDialog.findViewById(R.id.addTerminal_ok);
		Button cancelBtn = (Button) p2pInputDialog
				.findViewById(R.id.addTerminal_cancel);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showtxt.setText(timeEdit.getEditableText().toString());
				p2pInputDialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				p2pInputDialog.dismiss();
			}
		});
	}

	/**
	 * Built with the no-argument Handler constructor as a field, so it binds to the looper of the
	 * thread creating the activity and runs every case there; worker and async results reach the
	 * views only through it.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case -29:
				// when success return to the last page;
				finish();
				break;

			case 0:
				String reason = (String) msg.obj;
				setHintText(reason);
				break;

			case 1:
				setDataSucc();
				// show bhu wifi ssid
				ssidText.setText(networkConfig.ssid);
				pskTxt.setText(networkConfig.wpapsk);
				// this is for the device lan ip;
				if (!BHUApplication.getInstance().getDeviceHost()
						.equalsIgnoreCase("")) {
					ipTxt.setText(BHUApplication.getInstance().getDeviceHost());

				}
				maskTxt.setText(networkConfig.subnet_mask);
				gatewayTxt.setText(networkConfig.default_gateway);

				if (networkConfig.auth_mode != null) {
					// when auth mode is not null
					// example:WPAPSK

					for (int i = 0; i < auth_mode_list.length; i++) {
						if (networkConfig.auth_mode
								.equalsIgnoreCase(auth_mode_list[i])) {
							defaultmode = i;

						}
					}

				}
				auth_mode_Spiner.setSelection(defaultmode);
				// The listener is attached only after the initial selection is set.
				auth_mode_Spiner.setOnItemSelectedListener(LanDeviceWifiSettingActivity.this);

				break;
			}
		}
	};

	/**
	 * Maps the spinner position into networkConfig.auth_mode_list, so that list needs at least as
	 * many entries as the spinner's resource array, in the same order. Without a parsed config the
	 * choice is not recorded.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
			if(networkConfig!=null){
				networkConfig.auth_mode = networkConfig.auth_mode_list[position];
			}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
