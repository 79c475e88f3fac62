/*
 * Drives the door screen inside BaseActivity's frame: opening the door, two-way talk, a jump to
 * the camera view, and a menu of related screens. Opening goes from a tap on the door image to a
 * password dialog, then a confirmation dialog, then openDoorAsyn, whose result arrives as a
 * message on myhandle. The talk button starts and stops a SpeekAycnTask that also reports through
 * myhandle, and isSpeek turns true only when that task signals it is ready. speekTsk is shared by
 * the talk button, the camera button and onDestroy, and each of them stops it before moving on.
 */
package com.weldera.bhu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldera.bhu.G711a.SpeekAycnTask;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.openDoorAsyn;
import com.weldera.bhu.model.User;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.UtilUI;

public class DoorOpenBack extends BaseActivity {
	

	ImageButton toCamBtn, speekBtn;
	ImageView openDoor;
	EditText pswEdit;
	String[] menu;
	Button backBtn, settingBtn, searchBtn;
	SpeekAycnTask speekTsk;
	Context ctx;
	/**
	 * True only between a ready message from the talk task and the next stop. It decides whether a
	 * tap on the talk button starts or stops talk.
	 */
	boolean isSpeek;
	String titleName;
	/**
	 * These are the codes myhandle switches on; myhandle is handed to openDoorAsyn and
	 * SpeekAycnTask.
	 */
	private final int MSG_FAIL_OPEN_DOOR = 0,// 开门失败
			MSG_SUCC_OPEN_DOOR = 1,// 开门成功
			MSG_NOT_NET_OPEN_DOOR = 2, // 网络错误
			MSG_SPEEK_READY = 10,// 开启对讲
			MSG_SPEEK_NOT_AUTH = 11;// 开启对讲失败
	/**
	 * myhandle sends this to itself five seconds after a successful open, to put the closed-door
	 * image back.
	 */
	final int MSG_CLOSE_DOOR = 12;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = this;
		initUI(ctx);
	}

	private void initUI(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titleName = getString(R.string.door_manager);
		tittle_txt.setText(titleName);
		showRight();
		setRightResource(R.drawable.menu);

		View layout = inflater.inflate(R.layout.door_open_activity,
				null);
		toCamBtn = (ImageButton) layout.findViewById(R.id.look_btn);
		openDoor = (ImageView) layout.findViewById(R.id.door);
		speekBtn = (ImageButton) layout.findViewById(R.id.speek_btn);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		menu = getResources().getStringArray(R.array.door_menu);
		addListener();
	}

	private void addListener() {
		toCamBtn.setOnClickListener(this);
		openDoor.setOnClickListener(this);
		speekBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first; the cases below add this screen's own actions.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.door:
			showPswDialog();
			break;
		case R.id.speek_btn:
			// A tap while talking stops the task and resets the icon. Otherwise any earlier task
			// is stopped and cancelled before a new one starts. isSpeek stays false until
			// MSG_SPEEK_READY, so a second tap before then replaces the task again.
			if (isSpeek) {
				if (speekTsk != null) {
					speekTsk.stop();
					speekBtn.setImageResource(R.drawable.microphone_off);
					isSpeek = false;
				}

			} else {

				if (speekTsk != null) {
					speekTsk.stop();
					speekTsk.cancel(true);
				}
				speekTsk = new SpeekAycnTask(null, myhandle, ctx);
				speekTsk.execute();
			}
			break;
		case R.id.look_btn:
			// Talk is stopped before the camera screen opens.
			if (speekTsk != null) {
				speekTsk.stop();
				speekTsk.cancel(true);
				speekBtn.setImageResource(R.drawable.microphone_off);
				isSpeek = false;
			}
			Intent i = new Intent(this, CamVoiceOpendoorActivity.class);
			startActivity(i);
			break;
		case R.id.rightOut:
			showMenuDialog(menu);
			break;

		default:
			break;
		}
	}

	private void showPswDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.psw_input, null);
		builder.setView(layout);
		builder.setTitle(getString(R.string.psw_conform));
		// pswEdit is replaced each time this dialog is built, and checkPsw reads the field set
		// here.
		pswEdit = (EditText) layout.findViewById(R.id.pswInput);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// A wrong password shows an error toast; either way the dialog closes.
						if (checkPsw()) {
							showDialog();
						} else {
							UtilUI.showToast(DoorOpenBack.this, getResources()
									.getString(R.string.psw_erorr));
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}

	boolean checkPsw() {
		boolean isRight = false;
		// Compares the typed text, exactly and case-sensitively, with the password of the user
		// returned by getAreaUser("0").
		User user = BHUApplication.getInstance().getAreaUser("0");
		if (pswEdit.getText().toString().equals(user.getPsw())) {
			isRight = true;
		}
		return isRight;
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getResources().getString(R.string.sure_open_door))
				.setTitle(R.string.hint_open_door);

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The door request runs in the background and reports back through
						// myhandle.
						new openDoorAsyn(myhandle).execute();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}

	Handler myhandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_FAIL_OPEN_DOOR:
				setDataSucc();
				UtilUI.showToast(DoorOpenBack.this,
						getString(R.string.fail_open_door));
				break;
			case MSG_SUCC_OPEN_DOOR:
				setDataSucc();
				UtilUI.showToast(DoorOpenBack.this,
						getString(R.string.succ_open_door));
				openDoor.setImageResource(R.drawable.door_open);
				// The open-door image is shown for 5000 ms, then MSG_CLOSE_DOOR switches it back.
				sendEmptyMessageDelayed(MSG_CLOSE_DOOR, 5000);
				break;
			case MSG_NOT_NET_OPEN_DOOR:
				setDataSucc();
				UtilUI.showToast(DoorOpenBack.this,
						getString(R.string.net_error_fail_open_door));
				break;
			case MSG_SPEEK_READY:
				// Only this message sets isSpeek, so talk counts as on once the task reports
				// ready, not when it is started.
				speekBtn.setImageResource(R.drawable.microphone_on);
				isSpeek = true;
				break;
			case MSG_SPEEK_NOT_AUTH:
				UtilUI.showToast(DoorOpenBack.this, getString(R.string.fail_open_speek));
				speekBtn.setImageResource(R.drawable.microphone_off);
				break;
			case MSG_CLOSE_DOOR:
				openDoor.setImageResource(R.drawable.door_close);
				break;
			}
		};
	};

	private void showMenuDialog(String[] items) {
		// Null items show no menu. Indexes 0, 1 and 2 open the visit message list, the door-open
		// search list and settings in that order; any other index does nothing.
		if (items != null) {
			MMAlert.showAlert(this, getString(R.string.selector), items, null,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								startActivity(new Intent(DoorOpenBack.this,VisitMsgListActivity.class));
								break;
							case 1:
								startActivity(new Intent(DoorOpenBack.this,DoorOpenSearchListActivity.class));
								
								break;
							case 2:
								startActivity(new Intent(DoorOpenBack.this,SettingActivity.class));
								break;
							default:
								break;
							}
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops and cancels the talk task, if one was ever started, before the screen is
		// destroyed.
		if (speekTsk != null)
			speekTsk.stop();
		if (speekTsk != null)
			speekTsk.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void clean() {
	}

}
