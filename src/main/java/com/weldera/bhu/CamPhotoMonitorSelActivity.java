/*
 * Menu screen with two image buttons: one opens the camera list for live video and the other opens
 * the snapshot photo grid. The base class onClick runs first on every click, then the clicked
 * view's id selects the screen to start or, for the back button, closes this one.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weldera.bhu.ui.BaseActivity;

/**
 * @ClassName: CamPhotoMonitorSelActivity
 * @Description: 选择实时监视 监, 实时照片
 * 
 */
public class CamPhotoMonitorSelActivity extends BaseActivity {

	ImageButton cam_sel_btn, photo_sel_btn;
	String localname;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		// The layout is inflated before initUI so the buttons can be found in it and then added to
		// contentLayout.
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.cam_monitor_sel, null);
		localname = getString(R.string.real_cam);
		initUI(layout);
		addListener();

	}

	private void initUI(View view) {
		cam_sel_btn = (ImageButton) view.findViewById(R.id.video_btn);
		photo_sel_btn = (ImageButton) view.findViewById(R.id.photo_btn);
		contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		tittle_txt.setText(localname);
	}

	private void addListener() {
		// Both buttons use this activity as listener, so onClick must handle their ids.
		cam_sel_btn.setOnClickListener(this);
		photo_sel_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base handling runs before the switch, for every view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.video_btn:
			// Video button opens the camera name list.
			startActivity(new Intent(CamPhotoMonitorSelActivity.this,
					CamNameListActivity.class));
			break;
		case R.id.photo_btn:
			// Photo button opens the snapshot grid.
			startActivity(new Intent(CamPhotoMonitorSelActivity.this,
					SnapPhotosGridAcivity.class));
			break;

		default:
			break;
		}

	}

	@Override
	protected void clean() {

	}

}
