/*
 * Finds devices on the LAN and logs in to one. Tapping the hint button or the empty view starts a
 * UDP broadcast search on its own thread. The search callback posts 1 with a non-empty list, or 0,
 * to mHandler, and on 1 the list is shown. Picking a row, or arriving with fromDevice set, records
 * the host and port in BHUApplication and opens a password dialog whose OK sends a login command
 * through TCPCommandAsyn. mHandler then opens LanDeviceSettingActivity on -28, or on 0 during a
 * login shows the error and closes the shared TCP socket. isLogin tells a failed login apart from
 * an empty search, since both use code 0.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.BaseTCPManager;
import com.weldera.bhu.asynTsk.TCPCommandAsyn;
import com.weldera.bhu.model.TerminalType;
import com.weldera.bhu.model.deviceMessage.DeviceCmdPairBean;
import com.weldera.bhu.socket.LanUdpBroadcast;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.DisplayUtil;

import java.util.ArrayList;

/***
 * 设备查询类,包括登陆输入密码
 * 
 */
public class LanDeviceSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	ListView listview;
	Thread trd;
	ArrayList<TerminalType> terminalList;
	CustomDialog addTerminalDialog;
	TextView dialog_tiitle;
	Button okBtn;
	EditText pswInput;
	Context ctx;
	String pnum;
	boolean fromOnedevice;
	ViewGroup hintOuter;
	GifView gif;
	terminalListAdapter terminalAdaper;
	/**
	 * curDeviceIdx is the row whose dialog was last opened; it is read again after login to pick
	 * that row's pnum.
	 */
	int curDeviceIdx, port;
	String host, tittle;
	boolean isAddTag;

	/**
	 * Runs on the search thread, so it only hands the result to mHandler. The list field is
	 * replaced only when at least one device answered, so an earlier list otherwise stays.
	 */
	LanUdpBroadcast.ISearchCallback callback = new LanUdpBroadcast.ISearchCallback() {

		@Override
		public void onfinish(ArrayList<TerminalType> mterminalList) {
			Message msg = Message.obtain(mHandler);
			if (mterminalList != null && mterminalList.size() > 0) {
				terminalList = mterminalList;
				msg.what = 1;
			} else {
				msg.what = 0;
			}
			msg.sendToTarget();
		}
	};
	LanUdpBroadcast searchRun;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {

		ctx = this;
		fromOnedevice = getIntent().getBooleanExtra("fromDevice", false);
		host = getIntent().getStringExtra("host");
		// Without a port extra, 1000 is used.
		port = getIntent().getIntExtra("port", 1000);
		pnum = getIntent().getStringExtra("pnum");
		initUI();
		addListener();
		// Direct-login mode hides the search button and opens the password dialog at once for the
		// host passed in.
		if (fromOnedevice) {
			okBtn.setVisibility(View.GONE);
			showTerminalPswDialog(host, port);
		}
	}

	private void initUI() {
		tittle_txt.setText(R.string.deviceSearch);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.device_search_list, null);
		listview = (ListView) layout.findViewById(R.id.deviceList);
		listview.setDivider(null);
		hintOuter=(ViewGroup)layout.findViewById(R.id.hintOuter);
		okBtn=(Button)layout.findViewById(R.id.hintOk);
		gif = (GifView) layout.findViewById(R.id.gifloading);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	private void addListener() {
		okBtn.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The empty-view listener is set only after a search found nothing, so both routes restart
		// the search.
		if (v.getId() == R.id.hintOk || v == mLayoutEmpty) {
			setDataSucc();
			okBtn.setVisibility(View.GONE);
			showSearchAnima();
			searchDevice();
		}
	}

	private void searchDevice() {
		searchRun = new LanUdpBroadcast();
		searchRun.registCallBack(callback);
		trd = new Thread(searchRun);
		trd.start();
	}

	@Override
	protected void clean() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showTerminalPswDialog(position);
	}

	private void showTerminalPswDialog(int position) {
		// A position at or past the list size is ignored, as is any tap before a list exists.
		if (terminalList != null && terminalList.size() > position) {
			curDeviceIdx = position;
			port = terminalList.get(curDeviceIdx).getLan_setting_port();
			host = terminalList.get(curDeviceIdx).getLan_ip();
			showTerminalPswDialog(host, port);
		}
	}

	/**
	 * True from sending the login until mHandler gets -28 or 0. While it is set, OK only shows a
	 * toast, so a double tap cannot send two logins.
	 */
	boolean isLogin=false;
	private void showTerminalPswDialog(String mhost, int port) {
		// Host and port are stored on the application object before the dialog opens, so they are
		// set before any login can be sent.
		BHUApplication.getInstance().setDeviceHost(mhost);
		BHUApplication.getInstance().setDevicePort(port);
		int width = DisplayUtil.getSreenHWidth(LanDeviceSearchActivity.this);
		addTerminalDialog = new CustomDialog(LanDeviceSearchActivity.this,
				width, ViewGroup.LayoutParams.WRAP_CONTENT,
				R.layout.dialog_set_device_psw, R.style.MyDialog);
		addTerminalDialog.show();
		pswInput = (EditText) addTerminalDialog
				.findViewById(R.id.input_ternima_psw);
		pswInput.setInputType(129);
		Button okBtn = (Button) addTerminalDialog
				.findViewById(R.id.addTerminal_ok);
		Button cancelBtn = (Button) addTerminalDialog
				.findViewById(R.id.addTerminal_cancel);
		
		dialog_tiitle = (TextView) addTerminalDialog
				.findViewById(R.id.dialog_tittle);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				if(!isLogin){
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String psw = pswInput.getEditableText().toString();
							// The request is the login command and the password joined by
							// Const.CONFIG_SEPRATOR, paired with the response code expected back,
							// and passed to the task with 10000 and a progress text.
							DeviceCmdPairBean registBean=new DeviceCmdPairBean(Const.DEVICE_LOGIN_REQ+Const.CONFIG_SEPRATOR+psw,Const.DEVICE_LOGIN_LOGIN_RESP);
							TCPCommandAsyn loginTsk = new TCPCommandAsyn(registBean,
							mHandler, LanDeviceSearchActivity.this,
							10000,
							getString(R.string.login_now)+getString(R.string.ing));
							// Set before execute so that the handler's 0 case reads any failure as
							// a failed login.
							isLogin=true;   
					loginTsk.execute();
				}else{
					UtilUI.showToast(LanDeviceSearchActivity.this, getString(R.string.login_now));
				}
			}

		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addTerminalDialog.dismiss();
			}
		});
	}

	private void showSearchAnima() {
		gif.setVisibility(View.VISIBLE);
		gif.setGifImage(R.drawable.search);
		gif.showAnimation();
	}

	private void hideAnima() {
		gif.setVisibility(View.GONE);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideAnima();
				hintOuter.setVisibility(View.GONE);
				// A 0 during a login is a failed login whose message is in msg.obj; otherwise it
				// means the search found nothing.
				if (isLogin) {
					UtilUI.showToast(LanDeviceSearchActivity.this,
							(String) msg.obj);
					isLogin = false;
					BaseTCPManager.getInstance().closeSocket();
				}else{
					hintOuter.setVisibility(View.VISIBLE);
					okBtn.setVisibility(View.VISIBLE);
					setHintText(getResources().getString(R.string.searNoDevice));
					mLayoutEmpty.setOnClickListener(LanDeviceSearchActivity.this);
				}
				break;
			case 1:
				hideAnima();
				hintOuter.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				terminalAdaper = new terminalListAdapter(ctx);
				listview.setAdapter(terminalAdaper);
				terminalAdaper.notifyDataSetChanged();
				break;
			case -28:// 登陆成功跳转到设备设置
				isLogin = false;
				addTerminalDialog.dismiss();
				Intent deviceSet = new Intent(LanDeviceSearchActivity.this,
						LanDeviceSettingActivity.class);
				// The chosen row's pnum overrides the intent's. In direct-login mode with no list,
				// the pnum from the intent is passed on.
				if(terminalList!=null&&terminalList.size()>curDeviceIdx){
					pnum=terminalList.get(curDeviceIdx).getPnum();
				}
				deviceSet.putExtra(Const.INTENT_PNUM,pnum);
				startActivity(deviceSet);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reads terminalList directly. It is created only in the 1 case, after the callback stored a
	 * non-empty list, so getCount does not meet null there.
	 */
	public class terminalListAdapter extends BaseAdapter {

		Context ctx;

		public terminalListAdapter(Context context) {
			ctx = context;
		}

		public class ViewHolder {
			ViewGroup terminalView, editView;
			TextView txt, statusTxt, editText;
			ImageView statusimg, editImg;
			View split;
		}

		@Override
		public int getCount() {
			return terminalList.size();
		}

		@Override
		public Object getItem(int position) {
			return terminalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// idx is final so the row listener can capture it. Each getView call attaches a fresh
			// listener, so a recycled row opens the dialog for its current position.
			final int idx = position;
			if (convertView == null) {
				convertView=LayoutInflater.from(ctx).inflate(R.layout.terminal_list_item, parent,false);
			
				holder = new ViewHolder();
				holder.statusimg = (ImageView) convertView
						.findViewById(R.id.avs_status_icon);
				holder.txt = (TextView) convertView
						.findViewById(R.id.server_cell_server_name);// 终端号
				holder.statusTxt = (TextView) convertView
						.findViewById(R.id.avs_status_txt);
				holder.terminalView = (ViewGroup) convertView
						.findViewById(R.id.athome_server_cell_main_bg);
				holder.editView = (ViewGroup) convertView
						.findViewById(R.id.athome_server_cell_edit_bg);
				holder.editImg = (ImageView) convertView
						.findViewById(R.id.server_cell_edit_mode);
				holder.editText = (TextView) convertView
						.findViewById(R.id.editText);
				holder.split = (View) convertView.findViewById(R.id.split);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder.txt != null) {
				holder.txt.setText(terminalList.get(position).getPnum());
			}
			// Edit controls and the divider are hidden, and every row is shown as online because
			// the list holds only devices that answered the broadcast.
			holder.editImg.setVisibility(View.GONE);
			holder.editText.setVisibility(View.GONE);
			holder.split.setVisibility(View.GONE);

			holder.statusimg.setImageResource(R.drawable.avs_status_connected);
			holder.statusTxt.setText(R.string.avs_status_online);

			if (holder.terminalView != null) {
				holder.terminalView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTerminalPswDialog(idx);
					}
				});
			}
			return convertView;
		}
	}

}
