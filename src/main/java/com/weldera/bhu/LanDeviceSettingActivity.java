/*
 * Shows the settings menu for a device reached over the local network, and sends setting commands
 * to that device over TCP. On creation it starts an async request for the device configuration.
 * The reply comes back through getData, which writes it to a file on the SD card on a worker
 * thread and then posts MSG_LuoD_CONFIG to uiHandler, so the three menu tables are built on the UI
 * thread only after the config has been saved. Rows either open a sub-settings activity or start a
 * TCPCommandAsyn whose result codes come back to uiHandler. Back, the left title button and
 * clean() all close the shared BaseTCPManager socket.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.BaseTCPManager;
import com.weldera.bhu.asynTsk.GetInfoConfigAsyn;
import com.weldera.bhu.asynTsk.P2PAddTerminalAsyn;
import com.weldera.bhu.asynTsk.P2PLoginAsyn;
import com.weldera.bhu.asynTsk.SendConfigAsyn;
import com.weldera.bhu.asynTsk.TCPCommandAsyn;
import com.weldera.bhu.model.User;
import com.weldera.bhu.model.deviceMessage.DeviceCmdPairBean;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.DateTimePickDialogUtil;
import com.weldera.bhu.ui.OnclickIdx;
import com.weldera.bhu.ui.PDProgressDialog;
import com.weldera.bhu.ui.Tablewiget;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.DisplayUtil;
import com.weldera.bhu.util.FileUtil;
import com.weldera.bhu.util.TimeUtil;
import com.weldera.bhu.util.Tools;

import greendroid.util.SDcardFileUtil;

import java.io.IOException;

/**
 * Implements onGetDataSucc so that GetInfoConfigAsyn can pass the raw configuration string back
 * through getData. Also implements OnClickListener so one onClick can handle the expand icon, the
 * title buttons and the P2P login OK button.
 */
public class LanDeviceSettingActivity extends BaseActivity implements View.OnClickListener,onGetDataSucc {

	/**
	 * Created only when MSG_LOAD is handled, so it stays null until a P2P login has started; every
	 * dismiss checks it for null first.
	 */
	PDProgressDialog progressDialog;
	
	String[] deviceSystemSetting;
	String[] deviceImportantSetting;
	String[] deviceImportantSettingComform;
	String[] deviceSecondSetting;
	String[] deviceParam;
	TextView dialog_tiitle;
	Button saveBtn;
	
	EditText timeEdit;
	EditText userEdit,pswEdit;
	/**
	 * Shared by the time, P2P login and confirm dialogs, so it always refers to the most recently
	 * built one. That latest dialog is the one that case -28 in uiHandler dismisses.
	 */
	CustomDialog p2pInputDialog;
	GetInfoConfigAsyn getAlarmConfig; 
	
	private LinearLayout ll_main;
	ImageView expandImg;
	private LinearLayout.LayoutParams layoutParams;
	
	/**
	 * Request/response pair for reading the device configuration, built once in _oncreat and
	 * reused whenever loadConfigData runs again.
	 */
	DeviceCmdPairBean configPair;
	Context ctx;
	
	boolean isAddTag;
	boolean isExpand;
	boolean isSave;
	/**
	 * table holds the first menu and is always shown; table2 and table3 are only added to ll_main
	 * while the view is expanded. All three stay null until the config has loaded.
	 */
	Tablewiget table,table2,table3;
	int loginType;//登录类型 ，
	private String pnum;
	SendConfigAsyn saveCofigAsy;
	int selTerminalIdx;
	/**
	 * These what-codes share uiHandler with codes sent by the async tasks, so a new constant must
	 * not clash with the literal cases in handleMessage (-28, -30, -31, 0 to 3).
	 */
	final static int DEVICE_ADD_OK = -20;//添加设备成功
	final static int DEVICE_ADD_FAIL =-21;//添加设备失败
	private final int MSG_LOAD = 4;//加载对话框
	private final int MSG_P2P_URL_NULL = 5;//P2P地址空
	final static int MSG_ADD_TERMINAL = 9;//添加终端
	final static int MSG_LuoD_CONFIG = -29;//LOAD SUCC
	
	final int ADD_TERMINAL_TYPE = 0;
	final int DELETE_TERMINAL_TYPE = 1;
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		tittle_txt.setText(R.string.terminal_setting);
		this.showRight();
		this.setRightResource(R.drawable.save_ok);
		
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.device_setting_activity, null);
		
		ll_main = (LinearLayout)layout.findViewById(R.id.ll_main);
		expandImg  = (ImageView)layout.findViewById(R.id.expand);
		this.contentLayout.addView(layout,new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// Throws if the intent has no extras, so the activity must be started with an INTENT_PNUM
		// extra. The value is used later as the terminal id when adding a terminal over P2P.
		pnum = this.getIntent().getExtras().getString(Const.INTENT_PNUM);
		this.ctx = this;
		configPair = new DeviceCmdPairBean(Const.DEVICE_GET_CONFIG_REQ ,Const.DEVICE_GET_CONFIG_RESP);
		
		// Has to come after configPair and ctx are set, because the task is built from both.
		loadConfigData();
		
		expandImg.setOnClickListener(this);
	}

	
	/**
	 * Cancels any request still running so that only one config fetch is live at a time. If the
	 * application has no device host or the port is 0, nothing is sent and the menu tables are
	 * never built.
	 */
	private void loadConfigData(){
		if(getAlarmConfig!=null){
			getAlarmConfig.cancel(true);
			getAlarmConfig = null;
		}
		String host = BHUApplication.getInstance().getDeviceHost();
		int port = BHUApplication.getInstance().getDevicePort();
		if(host!=null&&port!=0){
			// Passes this as the onGetDataSucc callback and uiHandler for status messages; the two
			// strings joined together form the progress text.
			getAlarmConfig = new GetInfoConfigAsyn(configPair,uiHandler,ctx,host,port,30000,getResources().getString(R.string.search_now)+getResources().getString(R.string.alarm_list),this);
			getAlarmConfig.execute();
		}
	}
	
	@Override
	public void getData(final String configStr) {
		System.out.println("config received");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
				      // 保存到Sd卡中
					String content = configStr;
				    FileUtil.writeFile(
				        content,
				        SDcardFileUtil.getSDCardDirectory()+"/BHU/data",
				        "monitor.cfg", Const.CHARACTER_FORMATER);

				    // Sent only after the write returns, so loadData on the UI thread runs once
				    // the config file is on the SD card.
				    Message msg = Message.obtain(uiHandler);
					 msg.what = MSG_LuoD_CONFIG;
					 msg.obj = getString(R.string.getconfig)+getString(R.string.fail);
					 msg.sendToTarget();
				    } catch (IOException e) {
				      e.printStackTrace();
				      // On a write failure it sends -30, which uiHandler shows as a toast; the
				      // tables are then not built.
				      Message msg = Message.obtain(uiHandler);
						 msg.what = -30;
						 msg.obj = getString(R.string.getconfig)+getString(R.string.fail);
						 msg.sendToTarget();
				    }
				
			}
			
		}).start();
	}
	
	/**
	 * Reads the four label arrays from resources. deviceImportantSettingComform is indexed with
	 * the same idx as deviceImportantSetting rows, so both arrays must keep the same order and
	 * length.
	 */
	private void loadData() {
		
		deviceSystemSetting = this.getResources().getStringArray(
				R.array.device_first_setting);
		deviceImportantSetting = this.getResources().getStringArray(R.array.device_important_setting);
		
		deviceSecondSetting = this.getResources().getStringArray(
				R.array.device_second_setting);
		deviceImportantSettingComform = this.getResources().getStringArray(R.array.device_important_setting_conform);
		addTable();
	}

	
	/**
	 * Builds all three tables but adds only the first to ll_main. Each OnclickIdx maps a row index
	 * to an action: in the first table, rows 0 to 5 open Wi-Fi, user, IP camera, alarm, electric
	 * and email settings, and any other index does nothing.
	 */
	private void addTable(){
		 layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 30;
		layoutParams.topMargin = 10;
		TextView txt = new TextView(this);
		txt.setText(R.string.deviceSetting);
		table = new Tablewiget(this,layoutParams,new OnclickIdx(){

			@Override
			public void onClickIdx(int idx) {
				Intent wifiSet, IuseSet, ipcamera, alarmset, emailSet,electricSet;
				switch (idx) {
				case 0:
					 wifiSet = new Intent(LanDeviceSettingActivity.this,
							LanDeviceWifiSettingActivity.class);
					startActivity(wifiSet);
					break;
				case 1:
					 IuseSet = new Intent(LanDeviceSettingActivity.this,
							LanDeviceUserListActivity.class);
					startActivity(IuseSet);
					break;
				case 2:
					ipcamera = new Intent(LanDeviceSettingActivity.this,
							LanDeviceIpcameraSetListActivity.class);
					startActivity(ipcamera);
					break;
				case 3:
					 alarmset = new Intent(LanDeviceSettingActivity.this,
							LanDeviceAlarmListSetActivity.class);
					startActivity(alarmset);
					break;
				case 4:
					electricSet = new Intent(LanDeviceSettingActivity.this,
							LanDeviceElectricListActivity.class);
					startActivity(electricSet);
					break;
				case 5:
					emailSet = new Intent(LanDeviceSettingActivity.this,
							LanDeviceEmailListActivity.class);
					startActivity(emailSet);
				}				
			}
		});
		
		ll_main.addView(table.getTable(deviceSystemSetting),
				layoutParams);
		
		// Rows 0, 2 and 3 open network, video and defence settings, while row 1 opens the time
		// dialog in this activity instead of starting another screen.
		table2 = new Tablewiget(this,layoutParams,new OnclickIdx(){

			@Override
			public void onClickIdx(int idx) {
				switch (idx) {
				case 3:
					Intent defenceset = new Intent(LanDeviceSettingActivity.this,
							LanDeviceDefenceSettingActivity.class);
					startActivity(defenceset);
					break;
					// 视频设置
				case 2:
					Intent videoset = new Intent(LanDeviceSettingActivity.this,
							LanDeviceVideoSetListActivity.class);
					startActivity(videoset);
					break;
				case 1:
					setTime();
					break;
				case 0:
					Intent networkSet = new Intent(LanDeviceSettingActivity.this,
							LanDeviceNetWorkSettingActivity.class);
					startActivity(networkSet);
					break;

				default:
					break;
				}				
			}
		});
		
		table3 = new Tablewiget(this,layoutParams,new OnclickIdx(){

			@Override
			public void onClickIdx(int idx) {
				// Every row here asks for confirmation first; idx picks the hint text and later
				// the command sent in showComformDialog.
				showComformDialog(idx,getString(R.string.hint),deviceImportantSettingComform[idx]);
			}
			
		});
		
	}
	
	/**
	 * Appends table2 and then table3 after the first table, which gives child indexes 1 and 2.
	 */
	private void showmoreTable(){
		
		ll_main.addView(table2.getTable(deviceSecondSetting),
				layoutParams);
		ll_main.addView(table3.getTable(deviceImportantSetting),
				layoutParams);
	}
	
	
	/**
	 * Removing index 1 twice takes out table2 and then table3, which has slid into slot 1, leaving
	 * the first table at index 0.
	 */
	private void hideMoretable() {
		if (ll_main.getChildCount() > 0) {
			ll_main.removeViewAt(1);
			ll_main.removeViewAt(1);
		}
	}


	

	/**
	 * Opens a dialog where the time is picked from a date-time picker, not typed, then sends it to
	 * the device as a set-time command.
	 */
	private void setTime() {
		int width = DisplayUtil.getSreenHWidth(this);
		p2pInputDialog = new CustomDialog(this, width, LayoutParams.WRAP_CONTENT, R.layout.dialog_p2p_device_timesetting,
				R.style.MyDialog);
		p2pInputDialog.show();
		timeEdit = (EditText) p2pInputDialog
				.findViewById(R.id.input_time);
		
		Button okBtn = (Button) p2pInputDialog.findViewById(R.id.addTerminal_ok);
		Button cancelBtn = (Button) p2pInputDialog
				.findViewById(R.id.addTerminal_cancel);
		
		timeEdit.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Switching to TYPE_NULL on touch stops the soft keyboard from editing the field.
				// Returning false lets the touch continue, so the click listener below still opens
				// the picker.
				timeEdit.setInputType(InputType.TYPE_NULL); // 不能编辑内容
				return false;
			}
		});
		
		timeEdit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						LanDeviceSettingActivity.this,
						Tools.getCurTime(LanDeviceSettingActivity.this));
				dateTimePicKDialog.dateTimePicKDialog(timeEdit);
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// An empty field shows a toast and sends nothing. Otherwise the text is converted
				// between the patterns "yyyyMMddHH:mm" and "yyyy-MM-dd HH:mm:ss" and appended to
				// the request after CONFIG_SEPRATOR.
				if(!timeEdit.getEditableText().toString().equalsIgnoreCase("")){
					String timePara = timeEdit.getEditableText().toString();
					try {
						timePara = TimeUtil.chageTimeFormate("yyyyMMddHH:mm", "yyyy-MM-dd HH:mm:ss", timePara);
						String reqStr = Const.DEVICE_SET_TIME_REQ+Const.CONFIG_SEPRATOR+timePara;
						DeviceCmdPairBean timeSetBean = new DeviceCmdPairBean(reqStr,Const.DEVICE_SET_TIME_RESP);
						String host = BHUApplication.getInstance().getDeviceHost();
						int port = BHUApplication.getInstance().getDevicePort();
						if(host!=null&&port!=0){
							 TCPCommandAsyn timeSetTsk = new TCPCommandAsyn(timeSetBean,uiHandler
									,LanDeviceSettingActivity.this,10000,getString(R.string.device_set_time)+getString(R.string.ing));
							 timeSetTsk.execute();
						}
						
					} catch (Exception e) {
					}
					
				}else{
					UtilUI.showToast(LanDeviceSettingActivity.this, getString(R.string.device_set_time)+getString(R.string.empty));
				}
				
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				p2pInputDialog.dismiss();
			}
		});
	}
	
	private void addListener() {
		
	}
	
	/**
	 * Fills the fields with the stored P2P user, or empty strings when there is none. The OK
	 * button is wired to this activity, so the login is handled in onClick under
	 * R.id.addTerminal_ok.
	 */
	private void showP2PLogin(){
		String user ="";
		String psw ="";
		User p2puser = BHUApplication.getInstance().getP2PUser();
		if(p2puser!=null){
			user = p2puser.getUserName();
			psw = p2puser.getPsw();
		}
		
		int width = DisplayUtil.getSreenHWidth(this);
		p2pInputDialog = new CustomDialog(this, width, LayoutParams.WRAP_CONTENT, R.layout.dialog_p2p_device_login,
		R.style.MyDialog);
			p2pInputDialog.show();
		
		userEdit = (EditText) p2pInputDialog.findViewById(R.id.input_ternima_user);
		pswEdit = (EditText) p2pInputDialog
				.findViewById(R.id.input_ternima_psw);
		pswEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button okBtn = (Button) p2pInputDialog.findViewById(R.id.addTerminal_ok);
		Button cancelBtn = (Button) p2pInputDialog
				.findViewById(R.id.addTerminal_cancel);
		okBtn.setOnClickListener(this);
		
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				p2pInputDialog.dismiss();
			}
		});
		 dialog_tiitle = (TextView) p2pInputDialog.findViewById(R.id.dialog_tittle);
		 userEdit.setText(user);
		 pswEdit.setText(psw);
	}
	
	
	/**
	 * index is copied into a final local so the anonymous OK listener can read it. It picks
	 * restore config (0), SD format (1), restore program (2) or generate token (3). Other values
	 * just close the dialog.
	 */
	private void showComformDialog(int idx,String mytittle,String myhintTxt){
		final int index = idx;
		int width = DisplayUtil.getSreenHWidth(this);
		p2pInputDialog = new CustomDialog(this, width, LayoutParams.WRAP_CONTENT, R.layout.dialog_p2p_setting_conform,
		R.style.MyDialog);
			
		TextView tittleTxt = (TextView) p2pInputDialog.findViewById(R.id.dialog_tittle);
		TextView hintTxt = (TextView) p2pInputDialog
				.findViewById(R.id.hint);
		tittleTxt.setText(mytittle);
		hintTxt.setText(myhintTxt);
		
		Button okBtn = (Button) p2pInputDialog.findViewById(R.id.addTerminal_ok);
		Button cancelBtn = (Button) p2pInputDialog
				.findViewById(R.id.addTerminal_cancel);
		
		okBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				p2pInputDialog.dismiss();
				switch(index){
				case 0:
					 DeviceCmdPairBean restoreConfigBean = new DeviceCmdPairBean(Const.DEVICE_RESTORE_CONFIG_REQ,Const.DEVICE_RESTORE_CONFIG_RESP);
					 TCPCommandAsyn restoreConfigTsk = new TCPCommandAsyn(restoreConfigBean,uiHandler,LanDeviceSettingActivity.this,10000,
							 getString(R.string.device_restore_comfig)+getString(R.string.ing));
					 restoreConfigTsk.execute();
					 break;
				case 1:
					 DeviceCmdPairBean formatBean = new DeviceCmdPairBean(Const.DEVICE_SD_FORMAT_REQ,Const.DEVICE_SD_FORMAT_RESP);
					 // Unlike the other cases, the progress text here comes from the row label in
					 // deviceImportantSetting, not from a fixed string.
					 TCPCommandAsyn formatTsk = new TCPCommandAsyn(formatBean,uiHandler,LanDeviceSettingActivity.this,10000,
							 deviceImportantSetting[index]+getString(R.string.ing));
					 formatTsk.execute();
					 break;
				case 2:
					 DeviceCmdPairBean resetBean = new DeviceCmdPairBean(Const.DEVICE_RESTORE_PROGRAM_REQ,Const.DEVICE_RESTORE_PROGRAM_RESP);
					 TCPCommandAsyn resetTsk = new TCPCommandAsyn(resetBean,uiHandler,LanDeviceSettingActivity.this,10000,
							 getString(R.string.device_reset)+getString(R.string.ing));
					 resetTsk.execute();
					 break;
				case 3:
					 DeviceCmdPairBean tokenBean = new DeviceCmdPairBean(Const.DEVICE_GENERATE_TOKEN_REQ,Const.DEVICE_GENERATE_TOKEN_RESP);
					 TCPCommandAsyn tokenTsk = new TCPCommandAsyn(tokenBean,uiHandler,LanDeviceSettingActivity.this,10000,
							 getString(R.string.device_generaToken)+getString(R.string.ing));
					 tokenTsk.execute();
					 break;	
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				p2pInputDialog.dismiss();
			}
		});
		
		 p2pInputDialog.show();
	}
	
	@Override 
	public void onClick(View v) {
		if(v.getId()==R.id.addTerminal_ok){
			String p2pHost = BHUApplication.getInstance().getP2PHost();
			if(p2pHost!=null&&!p2pHost.equalsIgnoreCase("")&&(p2pHost.startsWith("www")||p2pHost.startsWith("http"))){
				p2pInputDialog.dismiss();
				// MSG_LOAD goes to the queue before the login task starts, so the progress dialog
				// is shown before any result message from that task can be handled.
				Message msg = Message.obtain(uiHandler);
				 msg.what = MSG_LOAD;
				 msg.sendToTarget();
				 new P2PLoginAsyn(userEdit.getText().toString(),pswEdit.getText().toString(),p2pHost,uiHandler).execute();
			}else{
				p2pInputDialog.dismiss();
				Message msg = Message.obtain(uiHandler);
				msg.what = MSG_P2P_URL_NULL;
				msg.sendToTarget();
			}
		}
		
		if(v.getId()==R.id.rightOut){
			saveConfig();
		}
		
		if(v.getId()==R.id.leftOut){
			BaseTCPManager.getInstance().closeSocket();
			finish();
		}
		
		if(v.getId()==R.id.expand){
			// The tables are built only after the config arrives, so before that, taps on expand
			// are ignored.
			if(table2==null||table3==null){
				return;
			}
			if(this.isExpand){
				hideMoretable();
				expandImg.setImageResource(R.drawable.expand);
				
			}else{
				showmoreTable();
				expandImg.setImageResource(R.drawable.hide);
			}
			// isExpand flips only after the add or remove, so it always matches whether table2 and
			// table3 are currently in ll_main.
			this.isExpand = !this.isExpand;
		}
		
	}
	
	
	/**
	 * Created as a field on the UI thread, so handleMessage runs there. This lets worker threads
	 * and async tasks update dialogs and views by posting codes.
	 */
	Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DEVICE_ADD_OK:
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				UtilUI.showToast(LanDeviceSettingActivity.this, getString(R.string.device_add_succ));
				break;
			// Generic success for a command: shows a toast and closes the open dialog, for example
			// the time dialog after a successful set.
			case -28:
				UtilUI.showToast(LanDeviceSettingActivity.this, getString(R.string.operation)+getString(R.string.succ));
				if(p2pInputDialog!=null&&p2pInputDialog.isShowing()){
					p2pInputDialog.dismiss();
				}
				
				break;
			// After a save, the device restarts, so the socket is closed and the screen finishes,
			// and the user must reconnect.
			case -31:
				UtilUI.showToast(LanDeviceSettingActivity.this, getString(R.string.save)+
						getString(R.string.device_setting)+getString(R.string.succ)+"\n"
						+getString(R.string.device_restart));
				BaseTCPManager.getInstance().closeSocket();
				finish();
				break;
			case 1:
			case 2:
			case 3:
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				UtilUI.showToast(LanDeviceSettingActivity.this, getString(R.string.login_error));
				break;
			// Builds the menu only here, after the config file has been written in getData.
			case MSG_LuoD_CONFIG:
				loadData();
				addListener();
				break;
			case -30:
				String configerrStr = (String)msg.obj;
				UtilUI.showToast(LanDeviceSettingActivity.this, configerrStr);
				break;
			case 0:
				String errStr = (String)msg.obj;
				UtilUI.showToast(LanDeviceSettingActivity.this, errStr);
				break;
			case 5:
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				UtilUI.showToast(LanDeviceSettingActivity.this, getString(R.string.p2p_host_error));
				break;
			case MSG_ADD_TERMINAL:
				// loginType keeps its default of 0, which equals ADD_TERMINAL_TYPE, so this branch
				// runs. user comes from the application and is dereferenced without a null check.
				if(loginType == ADD_TERMINAL_TYPE){//新增终端
					User user = BHUApplication.getInstance().getP2PUser();
					new P2PAddTerminalAsyn(LanDeviceSettingActivity.this,uiHandler,String.valueOf(user.getId()),user.getPsw(),
							BHUApplication.getInstance().getP2PHost(),pnum).execute();
				}
				break;
			case MSG_LOAD:
				progressDialog = new PDProgressDialog(LanDeviceSettingActivity.this, R.style.LoadingDialog).setMessage(getString(R.string.device_adding));
				progressDialog.show();
				break;
			case DEVICE_ADD_FAIL://添加设备出错
				String msgStr = (String)msg.obj;
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				UtilUI.showToast(LanDeviceSettingActivity.this, msgStr);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Works like loadConfigData: it cancels a save still in flight, then sends only when a host
	 * and a non-zero port are known. The reply is handled by uiHandler, where -31 closes the
	 * socket and finishes the activity.
	 */
	private void saveConfig(){
		if(saveCofigAsy!=null){
			saveCofigAsy.cancel(true);
			saveCofigAsy = null;
		}
		String host = BHUApplication.getInstance().getDeviceHost();
		int port = BHUApplication.getInstance().getDevicePort();
		if(host!=null&&port!=0){
			saveCofigAsy = new SendConfigAsyn(uiHandler,ctx,host,port,30000,getResources().getString(R.string.save)+getResources().getString(R.string.device_setting)+"..."
					);
			saveCofigAsy.execute();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The socket is closed before finishing, so the next screen does not reuse this
		// connection. super.onKeyDown is still called for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseTCPManager.getInstance().closeSocket();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void clean() {
		BaseTCPManager.getInstance().closeSocket();
	}
	

}
