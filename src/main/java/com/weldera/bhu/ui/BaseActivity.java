/*
 * Abstract base activity that supplies a title bar with back and right areas, a content area and a
 * status overlay; per-screen setup is left to _oncreat and teardown to clean. The overlay parent
 * keeps the loading block at child 0 and at most one status view (empty, network error, refresh
 * error or parse error) at child 1. Each state method removes the old child 1 before showing its
 * own. Subclasses call setLoading while fetching, then setDataSucc or one of the empty or error
 * methods.
 */
package com.weldera.bhu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.R;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.util.BHUCrashHandler;

public abstract class BaseActivity extends Activity implements OnClickListener {

	public ViewGroup rightOut;
	public ViewGroup backOut;
	public LinearLayout contentLayout;
	public LinearLayout tittletxtLayout;
	public TextView tittle_txt;
	ImageView rightBtnImage;

	protected View mLayoutEmpty;
	LinearLayout parent;
	protected View mLayoutNetWorkErorr;
	protected View mLayoutParserErorr;
	protected View mLayoutRefreshNetWorkErorr;
	protected ImageView loadingBzar;
	protected TextView infoText;
	AnimationDrawable loadingAnima;

	public static final int MSG_ERROR = 0;
	public static final int MSG_SUCC = 1;
	public static final int MSG_NETERROR = 2;
	public static final int MSG_PARSER_ERORR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.baseactivity_ui);
		DataManager.getInstance().addActivity(this);
		initUI();
		_oncreat(savedInstanceState);

		addListner();
		BHUCrashHandler mBhuCrashHandler = BHUCrashHandler.getInstance();
		mBhuCrashHandler.init(this);
	}

	private void initUI() {
		backOut = (ViewGroup) findViewById(R.id.leftOut);
		rightOut = (ViewGroup) findViewById(R.id.rightOut);
		rightBtnImage = (ImageView) findViewById(R.id.btn_right);
		tittle_txt = (TextView) findViewById(R.id.tittle_txt);

		contentLayout = (LinearLayout) findViewById(R.id.middleconcent);

		parent = (LinearLayout) findViewById(R.id.ui_loading);
		tittletxtLayout = (LinearLayout) findViewById(R.id.tittle);
		loadingBzar = (ImageView) findViewById(R.id.emptyProgress);
		loadingBzar.setBackgroundResource(R.drawable.loading);
		// The background set on the line above is read back and cast, so this holds only while
		// R.drawable.loading is an animation list; setOneShot(false) keeps it looping.
		loadingAnima = (AnimationDrawable) loadingBzar.getBackground();
		loadingAnima.setOneShot(false);
		infoText = (TextView) findViewById(R.id.emptyText);

		// Each status view is inflated once without a parent and then reused; setView attaches
		// whichever one is current as child 1.
		mLayoutEmpty = LayoutInflater.from(this).inflate(R.layout.empty, null);
		mLayoutEmpty.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLayoutNetWorkErorr = LayoutInflater.from(this).inflate(
				R.layout.net_error, null);
		mLayoutNetWorkErorr
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLayoutRefreshNetWorkErorr = LayoutInflater.from(this).inflate(
				R.layout.net_error_refresh, null);
		mLayoutRefreshNetWorkErorr
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLayoutParserErorr = LayoutInflater.from(this).inflate(
				R.layout.parser_error, null);
		mLayoutParserErorr
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	private void addListner() {
		backOut.setOnClickListener(this);
		rightOut.setOnClickListener(this);
	}

	protected abstract void _oncreat(Bundle savedInstanceState);
	protected abstract void clean();
	/**
	 * Hides the whole overlay, stops the animation and drops any status view, so the content below
	 * shows.
	 */
	protected void setDataSucc() {
		parent.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		hideLoading();
		parent.setVisibility(View.GONE);
		parent.getChildAt(0).setVisibility(View.GONE);
		if (parent.getChildCount() > 1) {
			parent.removeViewAt(1);
		}
	}

	/**
	 * Stopping a running animation before start makes it restart from its first frame. Any status
	 * view is removed so only the loading block is visible.
	 */
	protected void setLoading() {
		parent.setVisibility(View.VISIBLE);
		parent.getChildAt(0).setVisibility(View.VISIBLE);
		if (loadingAnima.isRunning()) {
			loadingAnima.stop();
		}
		loadingAnima.start();
		if (parent.getChildCount() > 1) {
			parent.removeViewAt(1);
		}
	}

	protected void setNodata() {
		setView(mLayoutEmpty);
	}

	/**
	 * This changes the text inside the shared empty layout, so the new text also appears on later
	 * setNodata calls.
	 */
	protected void setHintText(String hintText) {
		TextView text = (TextView) mLayoutEmpty.findViewById(R.id.empty_text);
		text.setText(hintText);
		setView(mLayoutEmpty);
	}

	public void setNetError() {
		setView(mLayoutNetWorkErorr);
	}
	public void setNetErrorRefresh() {
		setView(mLayoutRefreshNetWorkErorr);
	}

	public void setParserErorr() {
		setView(mLayoutParserErorr);
	}

	/**
	 * Removing the old child 1 first keeps the overlay at two children. A view that still has a
	 * parent cannot be added again, so showing the same status twice depends on this removal.
	 */
	private void setView(View view) {
		parent.setVisibility(View.VISIBLE);
		hideLoading();
		parent.getChildAt(0).setVisibility(View.GONE);
		if (parent.getChildCount() > 1) {
			parent.removeViewAt(1);
		}
		view.setVisibility(View.VISIBLE);
		parent.addView(view);
	}

	private void hideLoading() {
		if (loadingAnima.isRunning()) {
			loadingAnima.stop();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back area finishes the activity. Clicks on the right area reach this listener
		// but do nothing unless a subclass overrides onClick.
		switch (v.getId()) {
		case R.id.leftOut:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation and calls the application's exit only on the positive button; the
	 * negative button just dismisses.
	 */
	protected void exitdialog() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_exit);
		builder.setTitle(R.string.hint);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BHUApplication.getInstance().exit();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	protected void delDialog() {
		MMAlert.showAlert(BaseActivity.this, getResources().getString(
				R.string.sure_exit), null, getResources().getString(
				R.string.exit), new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// whichButton 0 exits the application; any other value does nothing here.
				switch (whichButton) {
				case 0:
					BHUApplication.getInstance().exit();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clean();
	}

	protected void setTittle(String tittle) {
		tittle_txt.setText(tittle);
	}

	protected void setRightResource(int resource) {
		rightBtnImage.setImageResource(resource);
	}

	protected void showRight() {
		rightOut.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the right area's space, so the title layout does not shift.
	 */
	protected void hideRight() {
		rightOut.setVisibility(View.INVISIBLE);
	}

}
