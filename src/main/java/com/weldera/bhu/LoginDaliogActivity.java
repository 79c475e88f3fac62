/*
 * Drives user login for one location's terminal: it shows a username and password form, pre-fills
 * it from the saved user, and starts logging in at once when saved credentials pass validation.
 * loginCheck validates the input, the terminal's stored network details and connectivity, then
 * runs LoginAsynTask. The task opens a UDP channel (direct LAN, hole-punched, or forwarded),
 * queues a LoginMsg and polls for the reply. onPostExecute parses the XML reply and reports the
 * outcome as a message to the updateUI handler, which navigates to the main screen, retries, or
 * restores the form with a toast.
 */
package com.weldera.bhu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.model.User;
import com.weldera.bhu.model.saxparser.LoginResultHandler;
import com.weldera.bhu.model.xmlMessage.LoginMsg;
import com.weldera.bhu.service.HeartbeatService;
import com.weldera.bhu.service.MessageListenerService;
import com.weldera.bhu.service.ReconnectService;
import com.weldera.bhu.service.SearchP2pTerminalTrd;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.socket.StrageBreakthrough;
import com.weldera.bhu.socket.UDPSocketManager;
import com.weldera.bhu.socket.UdpChannel;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.ClearEditText;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.DBUtil;
import com.weldera.bhu.util.Tools;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Shares trans, errorLoginTime, isP2p and locationId between the UI thread and the background
 * login task, so the task reads whatever values were set before it started.
 */
public class LoginDaliogActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "LOGIN";
	EditText useName;
	EditText psw;
	Button login_btn;
	ViewGroup loginView;
	boolean isNetAvilable;// 当前有网络
	boolean isSucc;
	boolean isP2p;// 判断当前为p2p连接还是局域网连接
	/**
	 * Holds the transfer manager of the latest attempt so the error path can stop it before
	 * retrying.
	 */
	TransferManager trans;
	int p2ploginfailed;
	/**
	 * Counts login attempts; each LoginAsynTask constructor adds one, and the MSG_ERROR case reads
	 * it to decide between retrying and giving up.
	 */
	int errorLoginTime;

	/**
	 * 当前用户的终端
	 */
	String locationId;
	/**
	 * 当前用户的终端局域网
	 */
	String lanIp;
	/**
	 * 局域网连接端口
	 */
	int lanPort;

	/**
	 * 登录提示
	 */
	ProgressDialog loginDiloag;
	/**
	 * Message codes that every path sends to updateUI, so all view changes run on the main thread.
	 */
	final int MSG_LOADING = 4;
	final int MEG_SUCC = 0;
	final int MSG_ERROR = 1;
	final int MSG_NETERROR = 2;
	final int MSG_PARSER_ERROR = 3;
	final int MSG_NAME_NULL = 5;
	final int MSG_PSW_NULL = 6;
	final int MSG_TERMINAL_HOST_NULL = 7;
	final int MSG_NO_NETWORK = 8;

	/**
	 * 使用外网登陆
	 */
	final int MSG_CHANGE_PUBLIC_NET = 9;
	/**
	 * 使用p域登陆
	 */
	final int MSG_CHANGE_P2P_LOGIN = 10;

	/**
	 * 局域网连接
	 */
	public final static int connectLocalNetType = 2;

	/**
	 * 外网连接
	 */
	public final static int connectPublicType = 1;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		showRight();
		setRightResource(R.drawable.setting);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_login, null);
		useName = (ClearEditText) layout.findViewById(R.id.username_edit);
		psw = (ClearEditText) layout.findViewById(R.id.password_edit);
		login_btn = (Button) layout.findViewById(R.id.signin_button);
		loginView = (ViewGroup) layout.findViewById(R.id.login_dialog);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		login_btn.setOnClickListener(this);
		// Clears the forwarding flag left by any earlier session before a new attempt decides
		// whether forwarding is needed.
		BHUApplication.getInstance().setIscurrP2PForward(false);

		Intent intent = getIntent();
		locationId = intent.getStringExtra(Const.INTENT_LOCATION_ID);
		User user = BHUApplication.getInstance().getAreaUser(locationId);
		if (user != null) {
			useName.setText(user.getUserName());
			psw.setText(user.getPsw());
		}
		// Records this location as current right away, because checkTerminalNetPar reads it back
		// through getLocationId.
		BHUApplication.getInstance().saveNowLocation(locationId);

		DataManager.getInstance().addActivity(this);
		// Must be read before loginCheck, since both the terminal lookup and the P2P thread
		// restart depend on it.
		isP2p = BHUApplication.getInstance().getCurLoginType();
		// Auto-login hides the form and starts at once; if either saved value is empty, checkLogin
		// posts a toast and the form stays visible.
		if (user != null && checkLogin(user.getUserName(), user.getPsw())) {
			loginView.setVisibility(View.GONE);
			setLoading();
			loginCheck();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("Activity", "onSTART-----");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The settings icon opens IpSetting for the same location, so the terminal's host values
		// can be filled in when MSG_TERMINAL_HOST_NULL appears.
		case R.id.rightOut:
			Intent ipintent = new Intent(LoginDaliogActivity.this,
					IpSetting.class);
			ipintent.putExtra(Const.INTENT_LOCATION_ID, locationId);
			startActivity(ipintent);
			break;
		case R.id.signin_button:
			loginCheck();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void loginCheck() {
		// Gates run in order: non-empty name and password, then stored terminal LAN data, then
		// device connectivity; only the first failure is reported.
		if (checkLogin(useName.getText().toString(), psw.getText().toString())) {
			p2ploginfailed = 0;
			if (checkTerminalNetPar()) {
				if (Tools.isNetworkConnected(LoginDaliogActivity.this)) {
					// The task is always created with connectPublicType; doInBackground may switch
					// it to connectLocalNetType once the channel's host is known.
					new LoginAsynTask(useName.getText().toString(), psw
							.getText().toString(), connectPublicType)
							.execute();
					Message msg = new Message();
					msg.what = MSG_LOADING;
					updateUI.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_NO_NETWORK;
					updateUI.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = MSG_TERMINAL_HOST_NULL;
				updateUI.sendMessage(msg);
			}

		}
	}

	/**
	 * 判断当前是否有可用链接
	 */
	private boolean checkTerminalNetPar() {
		// Returns true only when the current location's terminal is in the stored list and has a
		// non-empty LAN IP, a non-empty pnum and a LAN port above zero; a null or empty list gives
		// false.
		boolean isTerminalHostAvaliable = false;
		String terminalId = BHUApplication.getInstance().getLocationId();
		// Local terminals are stored under this fixed account name, while P2P terminals are keyed
		// by the P2P user's name.
		String acount = "_localUser";
		if (isP2p) {
			acount = BHUApplication.getInstance().getP2PUser().getUserName();
		}

		ArrayList<SqliteTerminal> localTerminalList = BHUApplication
				.getInstance().getTernimals(isP2p, acount);
		int idx = -1;
		if (null != localTerminalList && localTerminalList.size() > 0) {
			idx = DBUtil.isInArrayList(terminalId, localTerminalList);
		}

		if (idx > -1) {
			SqliteTerminal localTernimal = localTerminalList.get(idx);
			if (localTernimal.getLanIp() != null
					&& !localTernimal.getLanIp().equalsIgnoreCase("")
					&& localTernimal.getPnum() != null
					&& !localTernimal.getPnum().equalsIgnoreCase("")
					&& localTernimal.getLanPort() > 0) {
				isTerminalHostAvaliable = true;
			}
		}
		return isTerminalHostAvaliable;
	}

	// 检查是否可以登录
	private boolean checkLogin(String name, String psw) {
		// Checks the name before the password, so when both are empty only the name toast appears.
		boolean isok = false;
		if (name == null || name.equalsIgnoreCase("")) {
			Message msg = new Message();
			msg.what = MSG_NAME_NULL;
			updateUI.sendMessage(msg);
		} else {
			if (psw == null || psw.equalsIgnoreCase("")) {
				Message msg = new Message();
				msg.what = MSG_PSW_NULL;
				updateUI.sendMessage(msg);
			} else
				isok = true;
		}
		return isok;
	}

	Handler updateUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEG_SUCC:
				finish();
				Intent i = new Intent(LoginDaliogActivity.this,
						MainItemActivity.class);
				LoginDaliogActivity.this.startActivity(i);
				break;
			// Tears down the failed transfer before retrying. The first attempt leaves the counter
			// at 1, so it retries; the retry raises it to 2, so a second failure resets it to 0
			// and shows the form with an error toast.
			case MSG_ERROR:
				BHUApplication.getInstance().setIscurrP2PForward(false);
				if (trans != null)
					trans.stop(true);
				TransferManager.destroy();
				if (errorLoginTime < 2)
					loginCheck();
				else {
					errorLoginTime = 0;
					setDataSucc();
					loginView.setVisibility(View.VISIBLE);
					login_btn.setVisibility(View.VISIBLE);
					UtilUI.showToast(LoginDaliogActivity.this, getResources()
							.getString(R.string.login_error));
				}
				break;
			case MSG_NETERROR:
				setDataSucc();
				loginView.setVisibility(View.VISIBLE);
				login_btn.setVisibility(View.VISIBLE);
				UtilUI.showToast(LoginDaliogActivity.this, getResources()
						.getString(R.string.net_erorr));
				break;
			case MSG_PARSER_ERROR:
				setDataSucc();
				loginView.setVisibility(View.VISIBLE);
				login_btn.setVisibility(View.VISIBLE);
				BHUApplication.getInstance().setIscurrP2PForward(false);
				UtilUI.showToast(LoginDaliogActivity.this, getResources()
						.getString(R.string.parser_error));
				break;
			// Only hides the button and shows a toast; the form itself is hidden only on the
			// auto-login path.
			case MSG_LOADING:
				UtilUI.showToast(LoginDaliogActivity.this, getResources()
						.getString(R.string.login_now));
				login_btn.setVisibility(View.GONE);
				break;
			case MSG_NAME_NULL:
				setDataSucc();
				loginView.setVisibility(View.VISIBLE);
				UtilUI.showToast(LoginDaliogActivity.this, getResources()
						.getString(R.string.user_name_null));
				break;
			case MSG_PSW_NULL:
				setDataSucc();
				loginView.setVisibility(View.VISIBLE);
				UtilUI.showToast(LoginDaliogActivity.this, getResources()
						.getString(R.string.psw_null));
				break;
			case MSG_TERMINAL_HOST_NULL:
				setDataSucc();
				loginView.setVisibility(View.VISIBLE);
				UtilUI.showToast(LoginDaliogActivity.this, getResources()
						.getString(R.string.enmpty_terminal_host));
				break;
			case MSG_NO_NETWORK:
				setDataSucc();
				loginView.setVisibility(View.VISIBLE);
				UtilUI.showToast(LoginDaliogActivity.this, getResources()
						.getString(R.string.no_network));
				break;
			// Starts a public-network attempt, and its constructor increments errorLoginTime like
			// any other attempt.
			case MSG_CHANGE_PUBLIC_NET:
				new LoginAsynTask(useName.getText().toString(), psw.getText()
						.toString(), connectPublicType).execute();
				break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the raw reply string for the login request, or null if none arrives within the
	 * timeout or the polling sleep is interrupted.
	 */
	public class LoginAsynTask extends AsyncTask<Void, Void, String> {
		String usename;
		String psw;
		int connType;
		int loginTimeOut;

		public LoginAsynTask(String usename, String password, int connetType) {
			// Every new attempt increments the shared retry counter, including retries started
			// from the handler.
			errorLoginTime++;
			this.usename = usename;
			this.psw = password;
			this.connType = connetType;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;

			// Stops the listener and the socket threads first so the old channel's traffic cannot
			// interfere with the new login reply.
			if (Tools.isServiceRunning(LoginDaliogActivity.this,
					MessageListenerService.class.getName()))
				stopService(new Intent(LoginDaliogActivity.this,
						MessageListenerService.class));
			UDPSocketManager.getInstance().stopSendRcvTrd();
			loginTimeOut = Const.MAX_SHORT_TIME;
			boolean isP2pForWard = false;
			UdpChannel channel;
			// Connects directly on the LAN at port 8080 only when the terminal has no P2P IP, the
			// public host socket is empty and a LAN host is set; every other case goes through
			// hole punching.
			if (BHUApplication
					.getInstance()
					.getAterminal(locationId, isP2p)
					.getP2pIp() == null
					&& BHUApplication.getInstance().getHostSocket()
							.equalsIgnoreCase("")
					&& !BHUApplication.getInstance().getHostLanSocket()
							.equalsIgnoreCase("")) {// 局域网直接连接
				channel = new UdpChannel(0);
				channel.host = BHUApplication.getInstance().getHostLanSocket();
				channel.port = 8080;
				channel.setConnect(true);

			}

			else {
				// Tries to punch through to the terminal identified by the numeric locationId at
				// its P2P IP; a non-numeric id makes Integer.valueOf throw.
				StrageBreakthrough strategy = new StrageBreakthrough(
						Integer.valueOf(locationId), BHUApplication
								.getInstance().getAterminal(locationId, isP2p)
								.getP2pIp());
				channel = strategy.breakIn();
				// If punching fails, falls back to forwarding through the P2P server's IP and port
				// and allows the longer timeout for the relayed reply.
				if (channel == null || !channel.isConnect() || channel.host == null)
				{
					loginTimeOut = Const.MAX_LONG_TIME;
					if (channel == null)
						channel = new UdpChannel(10);
					channel.host = BHUApplication
							.getInstance()
							.getAterminal(locationId, isP2p).getP2pIp();
					channel.port = BHUApplication.getInstance()
							.getP2PPort();
					channel.setConnect(true);
					BHUApplication.getInstance().setUseLanType(false);
					isP2pForWard = true;
					Log.i(TAG, "启动转发-----");
				}
				else if(channel.host.contains("192.168"))
				{
					// A host containing "192.168" is treated as a LAN address, so the login
					// request declares a local connection type.
					this.connType = connectLocalNetType;
					BHUApplication.getInstance().setUseLanType(true);
				}
				else
				{
					this.connType = connectPublicType;
					BHUApplication.getInstance().setUseLanType(false);
				
				}
			}

			// Registers the chosen channel globally before starting it, so later services reuse
			// the same channel.
			trans = TransferManager.getinstance(channel);
			trans.setTransfer();
			DataManager.getInstance().setCurentChannel(channel);

			// 重连 自连
			if (trans.isStartAllServer()) {
				// Stops servers still running from an earlier attempt so start() begins from a
				// stopped state.
				trans.stop(true);
			}
			// These fixed pauses order the startup: stop, set the forward flag, start transfer,
			// init sockets, queue the request, then poll.
			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
			if (isP2pForWard)
				BHUApplication.getInstance().setIscurrP2PForward(true);
			else
				BHUApplication.getInstance().setIscurrP2PForward(false);
			trans.start();
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
			UDPSocketManager.getInstance().init();

			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
			LoginMsg msg = new LoginMsg(usename, psw, connType,
					Tools.gernarateSqcId());
			MessageQueenManager.getInstance().addReqMessage(msg);
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			// Polls the reply queue every 100 ms by sequence number until a non-empty reply
			// appears or loginTimeOut has elapsed; for example, with 3000 it gives up about 3 s
			// after the first poll.
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						msg.getSqueencNo());
				if (result != null && !result.equalsIgnoreCase(""))
					isfinsh = true;
				else {
					long timenow = System.currentTimeMillis();
					if (loginTimeOut + time < timenow)
						isfinsh = true;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends polling with whatever result was last read, usually null,
					// which the caller reports as MSG_ERROR.
					break;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means timeout or interruption, which is reported as MSG_ERROR and may
			// trigger an automatic retry.
			if (result != null) {

				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// do not resolve external entities in the reply
					try {
						// A parser that does not support these features still parses, because the
						// failure is swallowed.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception ignored) {
					}
					LoginResultHandler handler = new LoginResultHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					// An error code of zero means success: the user, session id and connected flag
					// are saved before the background services start.
					if (handler.error == 0) {
						BHUApplication.getInstance().saveNowLocation(
								locationId);
						// save user
						User user = new User();
						user.setUserName(usename);
						user.setPsw(psw);
						user.setSessionId(handler.sessionId);
						BHUApplication.getInstance()
								.saveUser(user, locationId);
						BHUApplication.getInstance().setconnectSocket(true);
						// Each service is stopped if running and then started again, so it picks
						// up the new channel and session.
						if (Tools.isServiceRunning(LoginDaliogActivity.this,
								HeartbeatService.class.getName()))
							stopService(new Intent(LoginDaliogActivity.this,
									HeartbeatService.class));
						startService(new Intent(LoginDaliogActivity.this,
								HeartbeatService.class));
						if (Tools.isServiceRunning(LoginDaliogActivity.this,
								MessageListenerService.class.getName()))
							stopService(new Intent(LoginDaliogActivity.this,
									MessageListenerService.class));
						startService(new Intent(LoginDaliogActivity.this,
								MessageListenerService.class));
						if (Tools.isServiceRunning(BHUApplication
								.getInstance(), ReconnectService.class
								.getName()))
							stopService(new Intent(BHUApplication
									.getInstance(), ReconnectService.class));
						startService(new Intent(BHUApplication.getInstance(),
								ReconnectService.class));

						// For P2P logins, the terminal-search thread is paused, resumed and
						// started only if it is not yet alive, because a Thread cannot be started
						// twice.
						if (isP2p) {
							SearchP2pTerminalTrd p2pTrd = SearchP2pTerminalTrd
									.getSearchP2pTerminalTrd();
							p2pTrd.stopTrd();
							try {
								Thread.sleep(50);
							} catch (Exception e) {
							}
							p2pTrd.reRume();
							if (!p2pTrd.isAlive())
								p2pTrd.start();
						}
						BHUApplication.getInstance().setSessionId(
								handler.sessionId);
						Message msg = new Message();
						msg.what = MEG_SUCC;
						updateUI.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_ERROR;
						updateUI.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any parse failure, and any exception thrown during the post-login steps
					// above, ends up here as a parser error.
					Message msg = new Message();
					msg.what = MSG_PARSER_ERROR;
					updateUI.sendMessage(msg);
				}

			} else {
				// A missing reply clears the forwarding flag before the handler retries or gives
				// up.
				BHUApplication.getInstance().setIscurrP2PForward(false);
				Message msg = new Message();
				msg.what = MSG_ERROR;
				updateUI.sendMessage(msg);
			}
		}

	}

	@Override
	protected void clean() {

	}

}
