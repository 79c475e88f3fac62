/*
 * Shows a gesture-pattern lock for the user named in the launching intent and checks a drawn
 * pattern with LocusPassWordView.verifyPassword. The outcome goes through uiHandler as a message:
 * a wrong or missing pattern clears the drawing and shows an error in orange, and a correct one
 * opens LoginP2PActivity marked as a temporary page. Two links drop the stored gesture and go to
 * login, and a third switches to local login.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.ui.LocusPassWordView;
import com.weldera.bhu.ui.LocusPassWordView.OnCompleteListener;
import com.weldera.bhu.util.Const;

public class P2PUnLockActivity extends Activity implements OnCompleteListener, OnClickListener{
	String userName;
	LocusPassWordView locusView;
	boolean isNextSet;

	TextView hintTxt,otheruserTxt;
	TextView forgetTxt,localLoginTxt;
	
	
	/**
	 * Message codes passed from onComplete to uiHandler.
	 */
	public final int MSG_CORECT_PWD = 4;
	public final int MSG_NOT_SAME_PWD = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activit_lock_check);
		userName=this.getIntent().getStringExtra(Const.INTENT_USERNAME);
		iniUI();
		addListener();
	}
	private void iniUI() {
		locusView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		hintTxt = (TextView) findViewById(R.id.userName);
		otheruserTxt=(TextView)findViewById(R.id.otheruser);
		forgetTxt=(TextView)findViewById(R.id.forgetGuesture);
		localLoginTxt=(TextView)findViewById(R.id.localLogin);
		hintTxt.setText(userName);
	}
	private void addListener() {
		locusView.setOnCompleteListener(this);
		otheruserTxt.setOnClickListener(this);
		forgetTxt.setOnClickListener(this);
		localLoginTxt.setOnClickListener(this);
	}

	@Override
	public void onComplete(String password) {
		// A null pattern is handled the same way as a wrong one.
		if (password != null) {
			boolean isSecuss =locusView.verifyPassword(userName, password);
			if (isSecuss) {
				Message msg = Message.obtain(uiHandler);
				msg.what = MSG_CORECT_PWD;
				msg.sendToTarget();
			}else {
				Message msg = Message.obtain(uiHandler);
				msg.what = MSG_NOT_SAME_PWD;
				msg.sendToTarget();

			}
		} else {
			Message msg = Message.obtain(uiHandler);
			msg.what = MSG_NOT_SAME_PWD;
			msg.sendToTarget();

		}
	}

	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
		
			case MSG_NOT_SAME_PWD:
				locusView.clearPassword();
				hintTxt.setText(getString(R.string.psw_erorr));
				hintTxt.setTextColor(getResources().getColor(R.color.orange));
				break;
			case MSG_CORECT_PWD:
				Intent i = new Intent(P2PUnLockActivity.this, LoginP2PActivity.class);
				// This activity is not finished, so it stays on the back stack under the login
				// screen.
				i.putExtra(Const.INTENT_TEMP_PAGE, true);
				startActivity(i);
				
				break;
			default:
				
				break;

			}
			
		}
	};
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.otheruser||v.getId()==R.id.forgetGuesture){
			// Setting the user's gesture to an empty string before opening login clears the stored
			// pattern, for both the other-user and the forgot link.
			BHUApplication.getInstance().setP2PGuesture(userName, "");
			Intent i = new Intent(this, LoginP2PActivity.class);
			startActivity(i);
		}
		if (v.getId()==R.id.localLogin){
			Intent i = new Intent(this, NewSelcetLocationActivity.class);
			// Local login is opened with the P2P flag set to false.
			i.putExtra(Const.INTENT_BOOLEAN_P2P, false);
			startActivity(i);
		}
	}

}
