package com.weldera.bhu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.ui.LocusPassWordView;
import com.weldera.bhu.ui.LocusPassWordView.OnCompleteListener;
import com.weldera.bhu.util.Const;

/**
 * Sets the unlock gesture of the user named in the intent, who has none yet. The pattern is drawn
 * twice; when both match it is stored and the P2P device list opens, as after a P2P login.
 */
public class SettingLockingActivity extends Activity implements OnCompleteListener {
	String userName;
	LocusPassWordView locusView;
	TextView hintTxt;
	/**
	 * The first drawing, or null while it is still to be drawn.
	 */
	String firstPwd;

	public final int MSG_TOO_SHORT = 1;
	public final int MSG_DRAW_AGAIN = 2;
	public final int MSG_NOT_SAME_PWD = 3;
	public final int MSG_SAVED = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window rejects the feature request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activit_locksetting);
		userName = getIntent().getStringExtra(Const.INTENT_USERNAME);
		locusView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		hintTxt = (TextView) findViewById(R.id.hintText);
		hintTxt.setText(R.string.drawLockGuesture);
		locusView.setOnCompleteListener(this);
	}

	@Override
	public void onComplete(String password) {
		int what;
		if (password == null) {
			what = MSG_TOO_SHORT;
		} else if (firstPwd == null) {
			firstPwd = password;
			what = MSG_DRAW_AGAIN;
		} else if (firstPwd.equals(password)) {
			BHUApplication.getInstance().setP2PGuesture(userName, password);
			what = MSG_SAVED;
		} else {
			// A mismatch starts over from the first drawing.
			firstPwd = null;
			what = MSG_NOT_SAME_PWD;
		}
		Message.obtain(uiHandler, what).sendToTarget();
	}

	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOO_SHORT:
				locusView.clearPassword();
				hintTxt.setText(R.string.errorGuesture);
				break;
			case MSG_DRAW_AGAIN:
				locusView.clearPassword();
				hintTxt.setText(R.string.drawLockGuestureAgain);
				break;
			case MSG_NOT_SAME_PWD:
				locusView.clearPassword();
				hintTxt.setText(R.string.differentdrawGuesture);
				break;
			case MSG_SAVED:
				// Finishing first keeps this screen out of the back stack, as LoginP2PActivity
				// does.
				finish();
				Intent i = new Intent(SettingLockingActivity.this, NewSelcetLocationActivity.class);
				i.putExtra(Const.INTENT_BOOLEAN_P2P, true);
				startActivity(i);
				break;
			default:
				break;
			}
		}
	};
}
