/*
 * Drives a remote (P2P) login screen whose name, password and host come from the P2P user and host
 * stored in BHUApplication. A tap on sign-in checks the connection state, the host format and for
 * empty fields, then starts P2PLoginAsyn with the updateUI handler. That handler switches between
 * the loading view and the form, and on success opens one of three screens: password change,
 * gesture-lock setup when no gesture is stored for the user, or the location list in P2P mode.
 * When opened with the temp-page extra, onCreate starts a login at once without a tap.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.P2PLoginAsyn;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.model.User;
import com.weldera.bhu.ui.ClearEditText;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.ResourcesUtil;

public class LoginP2PActivity extends Activity implements View.OnClickListener {
	/**
	 * These are the what codes that updateUI handles. Only MSG_LOADING, MSG_NAME_NULL and
	 * MSG_PSW_NULL are posted from this class; the others can only come from whoever holds the
	 * handler, which is passed to P2PLoginAsyn.
	 */
	public static final int MSG_ERROR=1;
	public static final int MSG_NETERROR=2;
	public static final int MSG_PARSER_ERROR=3;
	public static final int MSG_LOADING=4;
	public static final int MSG_NAME_NULL=5;
	public static final int MSG_PSW_NULL=6;
	public static final int MEG_SUCC=9;
	ViewGroup loading,outer;
	Button localLoginBtn,p2pLoginBtn;
	EditText useName,psw;
	TextView changePwd,registP2p;
	/**
	 * isModifyPwd is set by the change-password link so that the next successful login opens the
	 * password screen; isTemppage comes from the launching intent.
	 */
	boolean isModifyPwd,isTemppage;
	AnimationDrawable loadingAnima;
	protected ImageView loadingBzar;
	String hostUrl;
	User user;
	/**
	 * The handler is created along with the activity on the main thread, so every branch here may
	 * touch views directly.
	 */
	Handler updateUI = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				// Only this branch clears isModifyPwd; network and parser errors leave it set for
				// the next attempt.
				isModifyPwd=false;
				showLogin();
				p2pLoginBtn.setVisibility(View.VISIBLE);
				UtilUI.showToast(LoginP2PActivity.this,
						LoginP2PActivity.this.getResources().getString(R.string.login_error));
				break;
			case MSG_NETERROR:
				showLogin();
				p2pLoginBtn.setVisibility(View.VISIBLE);
				UtilUI.showToast(LoginP2PActivity.this,
						LoginP2PActivity.this.getResources().getString(R.string.net_erorr));
				break;
			case MSG_PARSER_ERROR:
				showLogin();
				p2pLoginBtn.setVisibility(View.VISIBLE);
				UtilUI.showToast(LoginP2PActivity.this,
						LoginP2PActivity.this.getResources().getString(R.string.parser_error));
				break;	
			case MSG_LOADING:
				UtilUI.showToast(LoginP2PActivity.this,
						LoginP2PActivity.this.getResources().getString(R.string.login_now));
				// Hiding sign-in while a login runs stops a second P2PLoginAsyn from being
				// started; the error branches show it again.
				p2pLoginBtn.setVisibility(View.GONE);
				break;
			case MSG_NAME_NULL:
				showLogin();
				UtilUI.showToast(LoginP2PActivity.this,
						LoginP2PActivity.this.getResources().getString(R.string.user_name_null));
				break;
			case MSG_PSW_NULL:
				showLogin();
				UtilUI.showToast(LoginP2PActivity.this,
						LoginP2PActivity.this.getResources().getString(R.string.psw_null));
				break;
			case MEG_SUCC:
				// A pending password change wins over the normal route, and this activity is not
				// finished in that case.
				if(isModifyPwd){
					p2pLoginBtn.setVisibility(View.VISIBLE);
					Intent modifyIntent=new Intent(LoginP2PActivity.this,P2pModifyPwd.class);
					LoginP2PActivity.this.startActivity(modifyIntent);
					isModifyPwd=false;
					break;
				}
				user=BHUApplication.getInstance().getP2PUser();
				// An empty stored gesture for this user routes to lock setup with the user name.
				// In both routes finish() runs first, so Back does not return to this login
				// screen.
				if(BHUApplication.getInstance().getP2PGuesture(user.getUserName()).equalsIgnoreCase("")){
					LoginP2PActivity.this.finish();
					Intent i = new Intent(LoginP2PActivity.this,
							SettingLockingActivity.class);
					i.putExtra(Const.INTENT_USERNAME, user.getUserName());
					LoginP2PActivity.this.startActivity(i);
					break;
				}
				LoginP2PActivity.this.finish();
				Intent i = new Intent(LoginP2PActivity.this,
						NewSelcetLocationActivity.class);
				i.putExtra(Const.INTENT_BOOLEAN_P2P, true);
				LoginP2PActivity.this.startActivity(i);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(ResourcesUtil
				.getLayoutResIndentifier("activity_p2p_login"));
		DataManager.getInstance().addActivity(this);
		isTemppage=this.getIntent().getBooleanExtra(Const.INTENT_TEMP_PAGE, false);
		initUI();
		loadStoreName();
		addListener();
		// Auto-login runs only for a temp page with a stored host and a stored name and password.
		// The field texts used below were filled by setUserInfo inside initUI.
		if(isTemppage&&!hostUrl.equalsIgnoreCase("")&&user.getUserName()!=null
				&&user.getPsw()!=null){
			showLoading();
			P2PLoginAsyn login = new P2PLoginAsyn(useName.getText().toString(),psw.getText().toString(),
					hostUrl, updateUI);
			login.execute();
			Message msg=new Message();
			// 4 is MSG_LOADING, so the toast appears and sign-in is hidden.
			msg.what=4;
			updateUI.sendMessage(msg);
		}
	}

	private void initUI() {
		outer = (ViewGroup) findViewById(R.id.outer);
		loading = (ViewGroup) findViewById(R.id.loading);
		loadingBzar=(ImageView)findViewById(R.id.emptyProgress);
		loadingBzar.setBackgroundResource(R.drawable.loading);
		// The cast works only if the loading drawable is an animation list; setOneShot(false)
		// makes it loop until showLogin stops it.
		loadingAnima=(AnimationDrawable)loadingBzar.getBackground();
		loadingAnima.setOneShot(false);
		localLoginBtn = (Button) findViewById(ResourcesUtil
				.getIDResIndentifier("login_local_button"));
		p2pLoginBtn = (Button) findViewById(ResourcesUtil
				.getIDResIndentifier("signin_button"));
		// The views are cast to ClearEditText but kept as plain EditText fields.
		useName =(ClearEditText) findViewById(ResourcesUtil
				.getIDResIndentifier("username_edit"));
		useName.setHint(getString(R.string.p2p_user_hint));
		psw = (ClearEditText) findViewById(ResourcesUtil
				.getIDResIndentifier("password_edit"));
		changePwd = (TextView) findViewById(ResourcesUtil
				.getIDResIndentifier("chagePsw"));
		registP2p=(TextView)findViewById(ResourcesUtil.getIDResIndentifier("newregister"));
		changePwd.setVisibility(View.VISIBLE);
		// text set
		localLoginBtn.setText(ResourcesUtil
				.getStringResIndentifier("local_login"));
		p2pLoginBtn
				.setText(ResourcesUtil.getStringResIndentifier("login_p2p"));
		setUserInfo();
	}
	/**
	 * This is called from initUI and again from onResume, so coming back from another screen
	 * reloads whatever user the application holds at that moment.
	 */
	private void setUserInfo(){
		user=BHUApplication.getInstance().getP2PUser();
		useName.setText(user.getUserName());
		psw.setText(user.getPsw());
	}
	private void showLoading(){
		outer.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		// Stopping a running animation first makes start() replay it from the first frame.
		if(loadingAnima.isRunning()){
			loadingAnima.stop();
		}
		loadingAnima.start();
	}
	private void showLogin(){
		if(loadingAnima.isRunning()){
			loadingAnima.stop();
		}
		loading.setVisibility(View.GONE);
		outer.setVisibility(View.VISIBLE);
	}

	/**
	 * hostUrl is read again before each tapped login, so a host changed on a settings screen is
	 * picked up.
	 */
	private void loadStoreName() {
		hostUrl = BHUApplication.getInstance().getP2PHost();
	}

	private void addListener() {
		p2pLoginBtn.setOnClickListener(this);
		localLoginBtn.setOnClickListener(this);
		changePwd.setOnClickListener(this);
		registP2p.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResourcesUtil.getIDResIndentifier("signin_button")) {
			// 需要判断是否已经在wifi局域网中 如果在 就不允许远程登陆
			if (BHUApplication.getInstance().getConnect()&&!BHUApplication.getInstance().getCurLoginType()) {
				UtilUI.showToast(LoginP2PActivity.this,
						LoginP2PActivity.this.getResources().getString(R.string.local_online));
			} else {
				loadStoreName();
				// The host must be non-empty and start with "www" or "http". For example, a value
				// beginning with a digit fails here and shows the host error.
				if(hostUrl==null||hostUrl.equalsIgnoreCase("")
						||!(hostUrl.startsWith("www")||hostUrl.startsWith("http"))){
					UtilUI.showToast(LoginP2PActivity.this,
							LoginP2PActivity.this.getResources().getString(R.string.p2p_host_error));
					return;
				}
				// When checkLogin fails, it has already posted its own message, so nothing more
				// happens here.
				if (checkLogin(useName.getText().toString(), psw.getText().toString())) {
					P2PLoginAsyn login = new P2PLoginAsyn(useName.getText().toString(),psw.getText().toString(),
							hostUrl, updateUI);
					login.execute();
					Message msg=new Message();
					msg.what=4;
					updateUI.sendMessage(msg);
				}
			}
		} else if (id == ResourcesUtil.getIDResIndentifier("login_local_button")) {
			if (BHUApplication.getInstance().getConnect()&&BHUApplication.getInstance().getCurLoginType()) {
				UtilUI.showToast(LoginP2PActivity.this,
						LoginP2PActivity.this.getResources().getString(R.string.p2p_online));
			} else {
				// 目前跳转到局域网设备列表
				 LoginP2PActivity.this.finish();
				 Intent i = new Intent(LoginP2PActivity.this,
						 NewSelcetLocationActivity.class);
				 i.putExtra(Const.INTENT_BOOLEAN_P2P, false);
				 startActivity(i);
			}
		} else if (id == ResourcesUtil.getIDResIndentifier("setting_ip_btn")) {
			selSetting();
		} else if (id == ResourcesUtil.getIDResIndentifier("chagePsw")) {
			// This only sets the flag and asks the user to log in first; the password screen opens
			// from updateUI after a successful login.
			isModifyPwd=true;
			UtilUI.showToast(LoginP2PActivity.this,
					LoginP2PActivity.this.getString(R.string.login_first));
		}else if(id==ResourcesUtil.getIDResIndentifier("newregister")){
			Intent i = new Intent(LoginP2PActivity.this,
					P2PRegisterSetting.class);
			startActivity(i);
		}
	}

	/**
	 * The name is checked before the password, so with both empty only the name toast appears.
	 * Whitespace counts as non-empty, and each failure posts a message to updateUI.
	 */
	private boolean checkLogin(String name, String psw) {
		boolean isok = true;
		if (name != null && !name.equalsIgnoreCase("")) {

		} else {
			isok = false;
			Message msg = new Message();
			msg.what = LoginP2PActivity.MSG_NAME_NULL;
			updateUI.sendMessage(msg);
			return isok;
		}
		if (psw != null && !psw.equalsIgnoreCase("")) {

		} else {
			isok = false;
			Message msg = new Message();
			msg.what = LoginP2PActivity.MSG_PSW_NULL;
			updateUI.sendMessage(msg);
			return isok;
		}
		return isok;
	}
	protected void selSetting() {
		// Only indices 0 and 1 of the setting_sel array have actions. Any other choice does
		// nothing.
		String[] items = getResources().getStringArray(R.array.setting_sel);
		MMAlert.showAlert(LoginP2PActivity.this, getString(R.string.setting),
				items, null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								Intent i = new Intent(LoginP2PActivity.this,P2PRegisterSetting.class);
								startActivity(i);
								break;
							case 1:
								Intent i2 = new Intent(LoginP2PActivity.this,LanDeviceSearchActivity.class);
								startActivity(i2);
								break;
					}
				}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This refreshes the fields after screens such as registration or password change, which
		// may have replaced the stored user.
		setUserInfo();
	}
}
