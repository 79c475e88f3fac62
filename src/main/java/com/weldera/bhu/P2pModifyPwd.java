/*
 * Lets the signed-in P2P user change the password. The OK button checks the two new entries, then
 * starts a P2PpwdModifyAsyn with the host, the user id and the old and new passwords. The task
 * reports back through uiHandler: on -32 the stored user's password is blanked and saved before
 * the screen closes, and on -33 or -25 the text carried in the message is shown. Cancel just
 * finishes the activity.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.P2PpwdModifyAsyn;
import com.weldera.bhu.model.User;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.ResourcesUtil;

public class P2pModifyPwd extends BaseActivity implements View.OnClickListener{
	EditText pswOld;
	EditText  pswnew;
	EditText  pswagin;
	Button okBtn;
	Button cancelBtn;
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		tittle_txt.setText(R.string.p2p_psw_modify);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = inflater.inflate(R.layout.dialog_edit_p2p_pwd, null);
		contentLayout.addView(layoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		// initUI looks views up with the activity's findViewById, not through its argument, so it
		// is called only after the inflated layout has been added to contentLayout on the line
		// above.
		initUI(layoutView);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
	}
	private void initUI(View v){
		pswOld=(EditText) findViewById(R.id.pwd_ago);
		pswnew=(EditText) findViewById(R.id.pwd_new);
		pswagin=(EditText) findViewById(R.id.pwd_new_again);
		okBtn=(Button) findViewById(R.id.ok);
		cancelBtn=(Button) findViewById(R.id.cancel);
	}

	@Override
	protected void clean() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.ok:
			// Only the new entries are checked: they must be equal and the repeat must be
			// non-empty, which makes both non-empty. The old password is passed on as typed, and
			// nothing here checks it.
			if(pswnew.getEditableText().toString()
					.equals(pswagin.getEditableText().toString())&&
					!pswagin.getEditableText().toString().equalsIgnoreCase("")){
				P2PpwdModifyAsyn passModifyTask=new P2PpwdModifyAsyn(this,uiHandler,
						BHUApplication.getInstance().getP2PHost(),
						String.valueOf(BHUApplication.getInstance().getP2PUser().getId()), 
						pswOld.getEditableText().toString(),pswnew.getEditableText().toString());
				passModifyTask.execute();
			}else{
				UtilUI.showToast(P2pModifyPwd.this, 
						getString(ResourcesUtil.
								getStringResIndentifier("err_diffrent_psw")));
			}
			break;
		case R.id.cancel:
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Built during instance initialisation, before _oncreat runs, so the field is already set when
	 * onClick hands it to the task; handleMessage runs on the thread that created the activity.
	 */
	Handler uiHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case -32:
				UtilUI.showToast(P2pModifyPwd.this, 
						getString(R.string.p2p_psw_modify)+
						getString(R.string.succ));
				// the stored password is no longer valid after a change
				User usertemp=BHUApplication.getInstance().getP2PUser();
				usertemp.setPsw("");
				// The same User object is written back with only its password emptied.
				BHUApplication.getInstance().saveP2Puser(usertemp);
				finish();
				break;
			case -33:
			case -25:
				// Both codes expect msg.obj to hold the message text as a String.
				UtilUI.showToast(P2pModifyPwd.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
		
	};

}
