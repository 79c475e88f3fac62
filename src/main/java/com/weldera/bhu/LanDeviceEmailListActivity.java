/*
 * Lets the user view and edit the email alert settings held in the device's config text, then save
 * them back. On create it builds the form and starts LocalConfigReadAsyn, provided a device host
 * and port are known. That task hands the raw config text to getData, which parses it on a worker
 * thread into the shared email object and posts what=1 so mHandler fills the fields on the UI
 * thread. The save button copies the fields back into email and writes them into the stored text
 * on another worker thread; success closes the screen and failure shows a toast.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigEmailParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.SlidButton;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.IniEditor;

public class LanDeviceEmailListActivity extends BaseActivity implements onGetDataSucc{
	
	ViewGroup hintview;
	Context ctx;
	EditText edit_smtp_server;
	EditText edit_smtp_user;
	EditText edit_smtp_password;
    EditText edit_mail_from;
    EditText edit_mail_recipient1;
    EditText edit_mail_recipient2;
    EditText edit_mail_recipient3;
    Button okBtn;
	CustomDialog addTerminalDialog;
	SlidButton enable;
	String myConfig;
	int userIdx;
	IniEditor ini;
	String tittle;
	int curDeviceIdx;
	TextView dialog_tiitle;
	TextView dialog_head;
	EditText pswInput;
	boolean isAddTag;
	ConfigType.Email email;
	LocalConfigReadAsyn getAlarmConfig;
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		// ctx must be set before loadData, because the read task and later toasts are given ctx.
		ctx = this;
		initUI();
		loadData();
		addListener();

	}
	private void loadData(){
		// Any earlier read is cancelled first, so only one task can deliver config text to
		// getData.
		if(getAlarmConfig!=null){
			getAlarmConfig.cancel(true);
			getAlarmConfig = null;
		}
		String host = BHUApplication.getInstance().getDeviceHost();
		int port = BHUApplication.getInstance().getDevicePort();
		// With no known device address nothing is read and email stays null, so a later save just
		// closes the screen.
		if(host==null || port==0){
			return;
		}
		getAlarmConfig = new LocalConfigReadAsyn(mHandler,ctx,getResources().getString(R.string.loading),this);
		getAlarmConfig.execute();
	}
	
	private void initUI(){
		showRight();
		setRightResource(R.drawable.save_ok);
		tittle_txt.setText(R.string.mail_setting);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	//用LayoutInflater得到布局
    	View layout = inflater.inflate(R.layout.activity_device_email_list, null);
    	edit_smtp_server = (EditText) layout.findViewById(R.id.smtp_server_input);
    	edit_smtp_user = (EditText) layout.findViewById(R.id.smtp_user_input);
    	edit_smtp_password = (EditText) layout.findViewById(R.id.smtp_password_input);
    	edit_mail_from = (EditText) layout.findViewById(R.id.mail_from_input);
    	edit_mail_recipient1 = (EditText) layout.findViewById(R.id.receive_input_1);
    	edit_mail_recipient2 = (EditText) layout.findViewById(R.id.receive_input_2);
    	edit_mail_recipient3 = (EditText) layout.findViewById(R.id.receive_input_3);
    	hintview = (ViewGroup) layout.findViewById(R.id.hint);
    	okBtn = (Button) layout.findViewById(R.id.ok);
    	enable = (SlidButton) layout.findViewById(R.id.enableEmail);
    	contentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    	// The hint panel stays visible on each visit until the user presses ok, which records
    	// setKnowEmail.
    	if(!BHUApplication.getInstance().isknowEmail()){
    		hintview.setVisibility(View.VISIBLE);
    	}
	}
	
	private void addListener(){
		okBtn.setOnClickListener(this);
		// Switch changes go straight into email; before the config has loaded email is null and
		// the change is dropped, and setData later overwrites the switch state.
		enable.SetOnChangedListener(new SlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if(email != null){
					email.enabled = (CheckState?1:0);
				}
			}
		});
	}
	
	/**
	 * Called from mHandler on the UI thread after parsing; enabled == 1 turns the switch on, and
	 * any other value turns it off.
	 */
	private void setData(){
		if(email != null){
			edit_smtp_server.setText(email.smtp_server);
			edit_smtp_user.setText(email.smtp_user);
			edit_smtp_password.setText(email.smtp_password);
			edit_mail_from.setText(email.mail_from);
			edit_mail_recipient1.setText(email.mail_recipient1);
			edit_mail_recipient2.setText(email.mail_recipient2);
			edit_mail_recipient3.setText(email.mail_recipient3);
			if(email.enabled == 1){
				enable.setChoose(true);
			}else{
				enable.setChoose(false);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the text fields are copied here, because the switch already wrote enabled into
		// email when it changed.
		if(v.getId() == R.id.rightOut){
			if(email != null){
				email.smtp_server = edit_smtp_server.getEditableText().toString();
				email.smtp_user = edit_smtp_user.getEditableText().toString();
				email.smtp_password = edit_smtp_password.getEditableText().toString();
				email.mail_from = edit_mail_from.getEditableText().toString();
				email.mail_recipient1 = edit_mail_recipient1.getEditableText().toString();
				email.mail_recipient2 = edit_mail_recipient2.getEditableText().toString();
				email.mail_recipient3 = edit_mail_recipient3.getEditableText().toString();
			}
			saveConfig();
		}
		if(v.getId() == R.id.ok){
			hintview.setVisibility(View.GONE);
			BHUApplication.getInstance().setKnowEmail();
		}
	}
	
	/**
	 * The parser gets both the raw text from the last read (myConfig) and the edited email, so
	 * this save depends on getData having run first.
	 */
	private void saveConfig(){
		if(email != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isSave = new ConfigEmailParser(LanDeviceEmailListActivity.this).saveConfig(myConfig,email);
					if(isSave){
						// what -29 makes mHandler close the screen; what 0 makes it toast the
						// string in msg.obj.
						Message msg = Message.obtain(mHandler);
						msg.what = -29;
						msg.sendToTarget();
					}else{
						Message msg = Message.obtain(mHandler);
						msg.what = 0;
						msg.obj = getString(R.string.save)+getString(R.string.mail_setting)+getString(R.string.fail);
						msg.sendToTarget();
					}
				}
			}).start();
		}else{
			finish();
		}
	}
	
	@Override
	protected void clean() {
		
	}

	/**
	 * The raw text is kept in myConfig because saveConfig writes the edited email back into that
	 * same text.
	 */
	@Override
	public void getData(String configStr) {
		myConfig = configStr;
		new Thread(new Runnable() {
			public void run() {
					email = new ConfigEmailParser(LanDeviceEmailListActivity.this).parser( myConfig);
				if(email!=null){
					Message msg = Message.obtain(mHandler);
					msg.what = 1;
					msg.sendToTarget();
				}else{
					Message msg = Message.obtain(mHandler);
					msg.what = 0;
					msg.obj = ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and may touch views that the worker threads must not.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					setDataSucc();
					setData();
					break;
				case 0:
					UtilUI.showToast(ctx, (String) msg.obj);
					break;
				case -29:
					finish();
					break;
				// what -28 shows a combined success and restart toast, then closes the screen.
				case -28:
					UtilUI.showToast(ctx, getString(R.string.device_setting)+getString(R.string.succ)+getString(R.string.device_restart));
					finish();
					break;
				default:
					break;
			}
		};
	};
}
