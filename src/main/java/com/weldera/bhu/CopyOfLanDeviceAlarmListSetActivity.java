/*
 * Lists the device's enabled alarm (arming) entries and lets the user add, edit or disable them,
 * then writes the result back. loadData starts LocalConfigReadAsyn, which passes the raw
 * configuration text to getData. A background thread in getData parses that text into allAlarmList
 * and sorts entries into usedAlarmList and the unusedAlarmStack queue, then messages mHandler to
 * build the adapter. Adding takes the head of the queue to LanDeviceAlarmModifyActivity, and
 * onActivityResult moves or replaces the returned entry. Saving rebuilds allAlarmList with
 * resetAlarmList, then writes it on a thread and finishes through mHandler.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigAlarm;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigAlarmParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 描述：列表和布防组件
 */
public class CopyOfLanDeviceAlarmListSetActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, onGetDataSucc, AdapterView.OnItemLongClickListener {
	LocalConfigReadAsyn getAlarmConfig;
	int listItemheight;
	int userIdx;
	int curDeviceIdx;
	boolean isAddTag;
	String tittle;
	ListView listview;
	public BlockingQueue<ConfigAlarm> unusedAlarmStack; // 未启用的布防
	/**
	 * Static, so the adapter and the alert callback read the same list that getData's thread last
	 * assigned.
	 */
	public static ArrayList<ConfigAlarm> usedAlarmList; // 启用的布防
	static ArrayList<ConfigAlarm> allAlarmList = null; // 所有布防
	ViewGroup foot;
	Button newBtn;
	Context ctx;
	CustomDialog addTerminalDialog;
	TextView dialog_head, dialog_tiitle;
	EditText pswInput;
	IniEditor ini;
	alarmListAdapter terminalAdaper;
	/**
	 * Raw configuration text from the reader; the modify screen can replace it, and saveConfig
	 * writes the alarms into it.
	 */
	String myConfig;

	/**
	 * Codes: 0 shows m.obj as a toast, -29 closes after a successful save, -28 toasts success plus
	 * restart then closes, 1 builds the list adapter.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case 0:
				UtilUI.showToast(ctx, (String) m.obj);
				break;
			case -29:
				finish();
				break;
			case -28:
				UtilUI.showToast(ctx,
						getString(R.string.device_setting) + getString(R.string.succ) +
						getString(R.string.device_restart));
				finish();
				break;			
			case 1:
				setDataSucc();
				listview.setVisibility(View.VISIBLE);
				terminalAdaper = new alarmListAdapter(ctx);
				listview.setAdapter(terminalAdaper);
				terminalAdaper.notifyDataSetChanged();
				break;
			}

		}
	};

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = this;
		initUI();
		addListener();
		loadData();
	}

	private void loadData() {
		// Cancelling any earlier read keeps a stale task from delivering a second getData
		// callback.
		if (getAlarmConfig != null) {
			getAlarmConfig.cancel(true);
			getAlarmConfig = null;
		}
		// Passing this as the callback is what routes the read text into getData.
		getAlarmConfig = new LocalConfigReadAsyn(mHandler, ctx, getResources()
				.getString(R.string.search_now)
				+ getResources().getString(R.string.alarm_list), this);
		getAlarmConfig.execute();

	}

	private void initUI() {
		showRight();
		setRightResource(R.drawable.save_ok);
		tittle_txt.setText(R.string.alarm_list);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mLayoutInflater.inflate(
				R.layout.activity_device_alarmsetting_list, null);
		listview = (ListView) layout.findViewById(R.id.device_list);
		newBtn = (Button) layout.findViewById(R.id.newBtn);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	private void addListener() {
		listview.setOnItemClickListener(this);
		newBtn.setOnClickListener(this);
		listview.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.rightOut) {
			// Both collections exist only after getData's thread has run; if nothing loaded, there
			// is nothing to save.
			if (usedAlarmList != null && unusedAlarmStack != null) {
				resetAlarmList();
				saveConfig();
			} else {
				finish();
			}
		}
		if (v.getId() == R.id.newBtn) {
			// The queue head is only peeked here; it is removed in onActivityResult once a type 0
			// result comes back, so a cancelled edit leaves the queue unchanged.
			if(unusedAlarmStack != null && unusedAlarmStack.size() > 0){
				ConfigAlarm alarm = unusedAlarmStack.peek();
				// 修改内容
				Intent newAlarmItent = new Intent(this,
						LanDeviceAlarmModifyActivity.class);
				Bundle budle = new Bundle();
				budle.putSerializable(Const.INTENT_ALARM_CONFIG, alarm);
				budle.putString(Const.INTENT_CONFIG_STR, myConfig);
				newAlarmItent.putExtras(budle);
				startActivityForResult(newAlarmItent, 90);				
			}else{
				if (usedAlarmList != null && allAlarmList != null) {
				// Example: 4 entries with all 4 enabled gives max_alarm; 4 entries with 2 enabled
				// and an empty queue gives no_alarm_list.
				if (usedAlarmList.size() == allAlarmList.size() && usedAlarmList.size() > 0) {
					UtilUI.showToast(ctx, getString(R.string.max_alarm));
				} else
					UtilUI.showToast(ctx, getString(R.string.no_alarm_list));
				}else{
					UtilUI.showToast(ctx, getString(R.string.no_alarm_list));			
				}
			}
			
		}

	}

	private void saveConfig() {
		// With no parsed entries there is nothing to write, so the screen just closes.
		if(allAlarmList != null && allAlarmList.size() > 0){
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (allAlarmList != null) {
						boolean isSave = new ConfigAlarmParser(
								CopyOfLanDeviceAlarmListSetActivity.this).saveAlarmsConfig(myConfig,
								allAlarmList);
						// Success closes the screen via -29 on the UI thread; failure toasts via
						// code 0 and leaves it open.
						if (isSave) {
							Message m = Message.obtain(mHandler);
							m.what = -29;
							m.sendToTarget();
							
							
						} else {
							Message m = Message.obtain(mHandler);
							m.what = 0;
							m.obj = getString(R.string.save)
									+ getString(R.string.device_setting)
									+ getString(R.string.fail);
							m.sendToTarget();
						}
					}

				}
			}).start();
		}else{
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are matched on resultCode, not on request code 90, and data is assumed non-null.
		if (resultCode == Const.CODE_ALARM_SET_RETURN) {
			Bundle bundle = data.getExtras();
			int type = bundle.getInt(Const.INTENT_ALARM_ENTER_TYPE);
			String modifyConfig = bundle.getString(Const.INTENT_CONFIG_STR);
			// An empty or missing string keeps the previous configuration text.
			if (modifyConfig != null && !modifyConfig.equalsIgnoreCase("")) {
				myConfig = modifyConfig;
			}
			ConfigAlarm alarm = (ConfigAlarm)bundle
					.getSerializable(Const.INTENT_ALARM_CONFIG);

			// Type 0 means a newly enabled entry: the queue head is dropped and the returned alarm
			// appended, assuming it is the one peeked. Otherwise the entry with the same
			// alarm_sqc_num is replaced in place; no match changes nothing.
			if (type == 0) {
				unusedAlarmStack.poll();
				usedAlarmList.add(alarm);
			} else {
				for (int i = 0; i < usedAlarmList.size(); i++) {
					if (usedAlarmList.get(i).alarm_sqc_num == alarm.alarm_sqc_num) {
						usedAlarmList.set(i, alarm);
					}
				}
			}
			// If the first load found no enabled alarms, message 1 was never sent and no adapter
			// exists yet.
			if(terminalAdaper == null){
				terminalAdaper = new alarmListAdapter(ctx);
				listview.setAdapter(terminalAdaper);
			}
			terminalAdaper.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void clean() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes usedAlarmList directly because the adapter's count is that list's size.
		ConfigAlarm alarm = usedAlarmList.get(position);
		Intent newAlarmItent = new Intent(this,
				LanDeviceAlarmModifyActivity.class);
		Bundle budle = new Bundle();
		budle.putSerializable(Const.INTENT_ALARM_CONFIG, alarm);
		// Type 1 marks an edit, so the result replaces an entry instead of taking one from the
		// queue.
		budle.putSerializable(Const.INTENT_ALARM_ENTER_TYPE, 1);
		newAlarmItent.putExtras(budle);
		startActivityForResult(newAlarmItent, 90);
	}

	@Override
	public void getData(String configStr) {
		myConfig = configStr;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Parsing runs off the UI thread, and each call replaces all three collections.
				allAlarmList = new ConfigAlarmParser(CopyOfLanDeviceAlarmListSetActivity.this)
						.parserAlarms(myConfig);
				usedAlarmList = new ArrayList<ConfigAlarm>();
				unusedAlarmStack = new LinkedBlockingQueue<ConfigAlarm>();
				if (allAlarmList != null && allAlarmList.size() > 0) {
					for (int i = 0; i < allAlarmList.size(); i++) {
						ConfigAlarm alarmSet = allAlarmList.get(i);
						// Only the value 1 counts as enabled; any other value is queued in its
						// original order.
						if (alarmSet.alarm_enabled == 1) {
							usedAlarmList.add(alarmSet);
						} else {
							unusedAlarmStack.offer(alarmSet);
						}
					}
					// No enabled entries gives a no_alarm_list toast instead of a list; a null or
					// empty parse gives a fail toast.
					if (usedAlarmList.size() > 0) {
						Message m = Message.obtain(mHandler);
						m.what = 1;
						m.sendToTarget();
					} else {
						Message msg = Message.obtain(mHandler);
						msg.what = 0;
						msg.obj = ctx.getResources().getString(R.string.no_alarm_list);
						msg.sendToTarget();
					}
				} else {
					Message msg = Message.obtain(mHandler);
					msg.what = 0;
					msg.obj = ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * Enabled alarms come first, then the queue is appended in order. Example: used [A,B] and queue
	 * [C] give [A,B,C] and the queue keeps [C].
	 */
	private void resetAlarmList() {
		int size = usedAlarmList.size();
		// A fresh list is built, so the saved order is enabled entries first and earlier positions
		// are lost.
		allAlarmList = new ArrayList<ConfigAlarm>();
		if (size > 0) {
			allAlarmList.addAll(usedAlarmList);
		}
		if (unusedAlarmStack.size() > 0) {
			allAlarmList.addAll(unusedAlarmStack);
		}
	}

	public class alarmListAdapter extends BaseAdapter {
		Context ctx;

		public alarmListAdapter(Context context) {
			ctx = context;
		}

		@Override
		public int getCount() {
			// usedAlarmList must be non-null whenever this adapter is attached.
			return usedAlarmList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			TextView userTitle;
			ImageView arrImg;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup par) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_text_arr, par, false);
				holder = new ViewHolder();
				holder.userTitle = (TextView) convertView
						.findViewById(R.id.user_item_name);
				holder.arrImg = (ImageView) convertView
						.findViewById(R.id.avs_status_icon);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.userTitle.setText(usedAlarmList.get(position).alarm_name);
			return convertView;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returning true consumes the long press, so onItemClick does not fire for it as well.
		delete(position);
		return true;
	}

	private void delete(final int position) {
		MMAlert.showAlert(this,
				getResources().getString(R.string.delet_alarm_conform), null,
				getResources().getString(R.string.del),
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Button 0 is the delete confirmation; any other choice does nothing.
						if (whichButton == 0) {
							ConfigAlarm alarm = usedAlarmList.get(position);
							// The entry is disabled and appended to the queue, so the new button
							// reuses it only after entries already queued.
							alarm.alarm_enabled = 0;
							usedAlarmList.remove(position);
							unusedAlarmStack.offer(alarm);
							UtilUI.showToast(ctx, getString(R.string.del)
									+ getString(R.string.succ));
							try {
								// Sleeps one second on the alert's callback thread before the list
								// is rebuilt and saved, which closes the screen on success.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							resetAlarmList();
							saveConfig();
						}
					}
				});
	}
}
