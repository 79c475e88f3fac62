/*
 * Menu screen with two rows, defence areas and defence modes, each opening its own list activity.
 * initUI inflates the menu into the base layout and labels both rows with the shared
 * user_item_name view; addListener routes their clicks to onClick. onClick calls the base handler
 * first, then picks the target activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;

public class LanDeviceDefenceSettingActivity extends BaseActivity {
	Context ctx;
	ViewGroup  defenceArea, defenceMode;
	String myConfig,tittle; 

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = this;
		initUI();
		addListener();
		showHint();
	}

	private void showHint() {
	}

	private void initUI() {
		tittle_txt.setText(R.string.defence_setting);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.activity_device_defence_menu, null);
		defenceArea = (ViewGroup) layout.findViewById(R.id.defence_area);
		((TextView) defenceArea.findViewById(R.id.user_item_name)).setText(R.string.defence_area);
		defenceMode = (ViewGroup) layout.findViewById(R.id.defence_mode);
		((TextView) defenceMode.findViewById(R.id.user_item_name)).setText(R.string.defence_mode);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void addListener() {
		 // Both rows use this activity's onClick, which BaseActivity also overrides.
		 defenceArea.setOnClickListener(this);
		 defenceMode.setOnClickListener(this);
	}

	@Override
	protected void clean() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Rows are told apart by their view id.
		if (v.getId() == R.id.defence_area) {
			Intent defenceArea = new Intent(this, LanDeviceDefenceAreaListActivity.class);
			startActivity(defenceArea);
		} else if (v.getId() == R.id.defence_mode) {
			startActivity(new Intent(this, LanDeviceDefenceModeListActivity.class));
		}
	}

	/**
	 * Code -28 shows a success-and-restart toast and finishes, -29 only finishes, and 0 shows
	 * msg.obj; any other code is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -28:
				UtilUI.showToast(ctx, getString(R.string.device_setting) + getString(R.string.succ) + getString(R.string.device_restart));
				finish();
				break;
			case -29:
				finish();
				break;
			case 0:
				UtilUI.showToast(ctx, (String) msg.obj);
				break;
			}
		}
	};
}
