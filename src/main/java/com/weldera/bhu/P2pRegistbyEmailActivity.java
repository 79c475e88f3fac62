/*
 * Registers a P2P account by email. The register button runs valid(), and only if it passes is a
 * P2PEmailRegistAsyn started with the host, the email and the password. Every outcome, whether
 * from the local checks or from the task, is shown as a toast by uiHandler. Success does not close
 * the screen.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.P2PEmailRegistAsyn;
import com.weldera.bhu.asynTsk.P2PRegistAsyn;
import com.weldera.bhu.asynTsk.P2PValidAsyn;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;

public class P2pRegistbyEmailActivity extends BaseActivity {
	EditText email;
	EditText pwd1;
	EditText pwdrepeat;
	
	Button registBtn;
	P2PRegistAsyn registTsk;
	P2PValidAsyn validTsk;
	
	
	Context ctx;
	
	/**
	 * Local codes are positive, so they stay apart from the negative codes -24 and -25 that the
	 * handler also accepts.
	 */
	final int MSG_INCOMPLETE=1;
	final int MSG_ERROR_EMAIL=2;
	final int MSG_PSW_NOT_SAME=3;
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx=this;
		
		tittle_txt.setText(getResources().getString(R.string.p2p_regist));
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = inflater.inflate(R.layout.p2p_regist_email, null);
		
		registBtn=(Button) layoutView.findViewById(R.id.regist);
		email=(EditText)layoutView.findViewById(R.id.email);
		pwd1=(EditText)layoutView.findViewById(R.id.pwd1);
		pwdrepeat=(EditText)layoutView.findViewById(R.id.pwd2);
		contentLayout.addView(layoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		
		addListerner();
		
		
	}

	Handler uiHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
                    switch(msg.what){
                    // -25 carries its text in msg.obj as a String, while -24 shows a fixed success
                    // string.
                    case -25:
                	UtilUI.showToast(P2pRegistbyEmailActivity.this, (String)msg.obj);
                    	break;
                    case -24:
                	UtilUI.showToast(P2pRegistbyEmailActivity.this, getResources().getString(R.string.p2p_email_register_succ));
                    	break;
                    case MSG_INCOMPLETE:
                   UtilUI.showToast(P2pRegistbyEmailActivity.this, 
                		   getResources().getString(R.string.imcompelete_input));
                    	break;
                    case MSG_ERROR_EMAIL:
                   UtilUI.showToast(P2pRegistbyEmailActivity.this, 
                		   getResources().getString(R.string.email_error_format));
                    	break;
                    case MSG_PSW_NOT_SAME:
                   UtilUI.showToast(P2pRegistbyEmailActivity.this, 
                		   getResources().getString(R.string.err_diffrent_psw));
                    	break;
                    default:
                    	break;
                    }
                    
       }
	};

	class registerEmail extends AsyncTask<Void, Void, String>{
		String email;
		String pwd;
		
		public registerEmail(){
			
		}
		@Override
		protected String doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		
		
	}
	
	private void addListerner(){
		registBtn.setOnClickListener(this);
		// The input fields get this listener too, but onClick has no branch for their ids, so for
		// them only super.onClick runs.
		email.setOnClickListener(this);
		pwd1.setOnClickListener(this);
		pwdrepeat.setOnClickListener(this);
		
	}
	@Override
	protected void clean() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.ok){
			finish();
		}
		if(v.getId()==R.id.regist){
			if(valid()){
				String p2pHost = BHUApplication.getInstance().getP2PHost();
				// pwdrepeat is sent, but valid() has already required it to equal pwd1, so either
				// field gives the same password.
				new P2PEmailRegistAsyn(ctx,uiHandler,p2pHost,
						email.getEditableText().toString(),
						pwdrepeat.getEditableText().toString()).execute();
			}
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure: any empty field, then an email without
	 * '@', then unequal passwords. Each failure posts one code to uiHandler, so its toast appears
	 * after onClick returns rather than inside valid(). The only email rule is the presence of
	 * '@', so for example a@b passes. The equalsIgnoreCase calls only test for emptiness, while
	 * the passwords are compared case-sensitively.
	 */
	private boolean valid(){
		boolean isOk = false;
		if(email.getEditableText().toString().equalsIgnoreCase("")||
				pwd1.getEditableText().toString().equalsIgnoreCase("")||
                     pwdrepeat.getEditableText().toString().equalsIgnoreCase("")){
			// 1、邮箱或者密码为空
			Message msg=Message.obtain(uiHandler);
			msg.what=MSG_INCOMPLETE;
			msg.sendToTarget();
		}else{
			if(!email.getEditableText().toString().contains("@")){
				// 3、邮箱格式不正确
				Message msg = Message.obtain(uiHandler);
				msg.what = MSG_ERROR_EMAIL;
				msg.sendToTarget();
			}else{
			if(!pwd1.getEditableText().toString().
				equals(pwdrepeat.getEditableText().toString())){
				// 2、两次输入的密码不一致
				Message msg = Message.obtain(uiHandler);
				msg.what = MSG_PSW_NOT_SAME;
				msg.sendToTarget();
			}else{
				isOk = true;
			}}
		}
		return isOk;
	}
}
