/*
 * Abstract base activity with a back button, title text, content area and a status overlay whose
 * child 0 is a progress bar, with no loading animation. As in BaseActivity, the overlay holds at
 * most one status view at child 1, swapped in by setView. Here the activity registers with
 * DataManager only after _oncreat and the listeners have run.
 */
package com.weldera.bhu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldera.bhu.R;
import com.weldera.bhu.db.DataManager;

public abstract class BaseWithoutHeadFootActivity extends Activity implements
		OnClickListener {
	public Button back_btn;
	public LinearLayout contentLayout;
	public TextView tittle_txt;
	protected View mLayoutEmpty;
	LinearLayout parent;
	protected View mLayoutNetWorkErorr;
	protected ProgressBar loadingBzar;
	protected TextView infoText;

	public static final int MSG_ERROR = 0;
    public static final int MSG_SUCC = 1;
    public static final int MSG_NETERROR = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.base_no_headfoot_activity_ui);
		initUI();
		_oncreat(savedInstanceState);
		addListner();
		DataManager.getInstance().addActivity(this);

	}

	private void initUI() {
		back_btn = (Button) findViewById(R.id.back_btn);
		tittle_txt = (TextView) findViewById(R.id.tittle_txt);
		contentLayout = (LinearLayout) findViewById(R.id.middleconcent);

		parent = (LinearLayout) findViewById(R.id.ui_loading);
		loadingBzar = (ProgressBar) findViewById(R.id.emptyProgress);
		infoText = (TextView) findViewById(R.id.emptyText);

		mLayoutEmpty = LayoutInflater.from(this).inflate(R.layout.empty, null);
		mLayoutEmpty.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLayoutNetWorkErorr = LayoutInflater.from(this).inflate(
				R.layout.net_error, null);
		mLayoutNetWorkErorr
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void addListner() {
		back_btn.setOnClickListener(this);
	}

	protected abstract void _oncreat(Bundle savedInstanceState);

	/**
	 * Hides the overlay and removes any status view at child 1 so the content shows.
	 */
	protected void setDataSucc() {
		parent.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		parent.setVisibility(View.GONE);
		parent.getChildAt(0).setVisibility(View.GONE);
		if (parent.getChildCount() > 1) {
			parent.removeViewAt(1);
		}
	}

	/**
	 * Shows the progress block and removes any status view; unlike BaseActivity there is no
	 * animation to restart.
	 */
	protected void setLoading() {
		parent.setVisibility(View.VISIBLE);
		parent.getChildAt(0).setVisibility(View.VISIBLE);
		if (parent.getChildCount() > 1) {
			parent.removeViewAt(1);
		}
	}
	
	protected void setNodata() {
		setView(mLayoutEmpty);
	}

	public void setNetError() {
		setView(mLayoutNetWorkErorr);
	}
	
	/**
	 * Removing the old child 1 keeps the overlay at two children and lets the same inflated view
	 * be added again, since it no longer has a parent.
	 */
	private void setView(View view){
		parent.setVisibility(View.VISIBLE);
		parent.getChildAt(0).setVisibility(View.GONE);
		if (parent.getChildCount() > 1) {
			parent.removeViewAt(1);
		}
		view.setVisibility(View.VISIBLE);
		parent.addView(view);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
