/*
 * Lists the alarm entries of a device's configuration, lets the user add, edit and delete them,
 * and writes the whole set back. loadData starts LocalConfigReadAsyn. Its getData callback parses
 * the config text on a worker thread into allAlarmList and splits it into usedAlarmList
 * (alarm_enabled 1) and the unusedAlarmStack queue. It then posts to mHandler so the list is built
 * on the UI thread. Adding takes the queue's head into LanDeviceAlarmModifyActivity, and
 * onActivityResult moves or replaces entries there. Saving rebuilds allAlarmList with
 * resetAlarmList, then ConfigAlarmParser writes it on a worker thread, and success posts -29 to
 * close the page.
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

import com.weldera.bhu.application.BHUApplication;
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

public class LanDeviceAlarmListSetActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, onGetDataSucc, AdapterView.OnItemLongClickListener{
	
	

	ViewGroup foot;
	IniEditor ini;
	/**
	 * Raw config text from the device; it is replaced by any non-empty config an edit screen
	 * returns and is handed to the parser when saving.
	 */
	String myConfig;
	EditText pswInput;
	ListView listview;
	CustomDialog addTerminalDialog;
	alarmListAdapter terminalAdaper;
	TextView dialog_head,dialog_tiitle;
	int listItemheight,curDeviceIdx,userIdx;
	boolean isAddTag;
	String tittle;
	Context ctx;
	LocalConfigReadAsyn getAlarmConfig;
	Button  newBtn;
	/**
	 * FIFO of disabled alarms: new entries take the head, and deletions append to the tail.
	 */
	public BlockingQueue<ConfigAlarm> unusedAlarmStack;
	/**
	 * Static, so these lists outlive a single activity instance; the adapter reads usedAlarmList
	 * directly, and getData replaces all three each time it runs.
	 */
	public static ArrayList<ConfigAlarm> usedAlarmList;
	static ArrayList<ConfigAlarm> allAlarmList;
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = this;
		initUI();
		addListener();
		loadData();
	}

	private void loadData() {
		// Drops any read already running before a new one starts.
		if (getAlarmConfig != null) {
			getAlarmConfig.cancel(true);
			getAlarmConfig = null;
		}
		String host = BHUApplication.getInstance().getDeviceHost();
		int port = BHUApplication.getInstance().getDevicePort();
		// Without a known host and a non-zero port no read starts, so the lists stay null and the
		// page shows nothing.
		if (host != null && port != 0) {
			getAlarmConfig = new LocalConfigReadAsyn(mHandler, ctx,(getResources().getString(R.string.search_now)+getResources().getString(R.string.alarm_list)), this);
			getAlarmConfig.execute();
		}
	}


	

	private void initUI() {
		showRight();
		setRightResource(R.drawable.save_ok);
		tittle_txt.setText(R.string.alarm_list);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.activity_device_alarmsetting_list, null);
		listview = (ListView) layout.findViewById(R.id.device_list);
		newBtn = (Button)layout.findViewById(R.id.newBtn);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(-1, -1));
	}
	private void addListener() {
		listview.setOnItemClickListener(this);
		newBtn.setOnClickListener(this);
		listview.setOnItemLongClickListener(this);
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		// When loading completed, enabled and disabled alarms are merged back into allAlarmList
		// before saving; otherwise there is nothing to save and the page just closes.
		if(v.getId() == R.id.rightOut){
			//点击右上角的提交保存按钮
			if(usedAlarmList!=null && unusedAlarmStack!=null){
				resetAlarmList();
				saveConfig();
			}else
				finish();
		}
		if(v.getId() == R.id.newBtn){
			
			// 新增：取一个未使用的告警配置进入编辑页面
			if(unusedAlarmStack!=null && unusedAlarmStack.size()>0){
				// peek rather than poll: the alarm stays queued until onActivityResult confirms it
				// was added, so backing out of the edit screen keeps it available.
				ConfigAlarm alarm = unusedAlarmStack.peek();
				Intent newAlarmItent = new Intent(this,LanDeviceAlarmModifyActivity.class);
				Bundle budle = new Bundle();
				budle.putSerializable(Const.INTENT_ALARM_CONFIG, alarm);
				budle.putString(Const.INTENT_CONFIG_STR, myConfig);
				newAlarmItent.putExtras(budle);
				startActivityForResult(newAlarmItent, 90);
			}else{
				// With no free alarm left, a full list (for example 8 used of 8 total) shows the
				// maximum-reached toast; an empty or unloaded list shows the no-alarms toast.
				if(usedAlarmList!=null && allAlarmList!=null){
					if(usedAlarmList.size()==allAlarmList.size() && usedAlarmList.size()>0)
						UtilUI.showToast(ctx, getString(R.string.max_alarm));
					else
						UtilUI.showToast(ctx, getString(R.string.no_alarm_list));
				}else {
					UtilUI.showToast(ctx, getString(R.string.no_alarm_list));
				}
				
			}
			
		}
	}
	
	
	private void saveConfig() {
		// With nothing parsed there is nothing to write, so the page closes at once.
		if(allAlarmList == null || allAlarmList.size() == 0){
			finish();
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(allAlarmList != null){
						ConfigAlarmParser parser = new ConfigAlarmParser(LanDeviceAlarmListSetActivity.this);
						boolean isSave = parser.saveAlarmsConfig(myConfig, allAlarmList);
						// Success posts -29, which closes the page; failure posts 0 with the error
						// text as a toast, and the page stays open.
						if(isSave){
							Message msg = Message.obtain(mHandler);
							msg.what = -29;
							msg.sendToTarget();
						}else{
							Message msg = Message.obtain(mHandler);
							msg.what = 0;
							msg.obj = getString(R.string.save)+getString(R.string.device_setting)+getString(R.string.fail);
							msg.sendToTarget();
						}
					}
				}
			}).start();
		}
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the modify screen's return code is handled; other results go straight to the
		// superclass.
		if(resultCode == Const.CODE_ALARM_SET_RETURN){
			Bundle bundle = data.getExtras();
			//在新增和点击item的时候，都会有type这个序列号
			int type = bundle.getInt(Const.INTENT_ALARM_ENTER_TYPE);
			String modifyConfig = bundle.getString(Const.INTENT_CONFIG_STR);
			//使用modifyConfig把之前的配置都更新了，如果新增的话
			if(modifyConfig!=null && !modifyConfig.equalsIgnoreCase(""))
				myConfig = modifyConfig;
			ConfigAlarm alarm = (ConfigAlarm)bundle.getSerializable(Const.INTENT_ALARM_CONFIG);
			//进入的是新增的页面时候，就是把要修改的alarm从未使用队列中去掉
			if(type == 0){
				// Type 0 means a new entry: the head that newBtn peeked is dropped and the
				// returned copy is listed.
				unusedAlarmStack.poll();
				usedAlarmList.add(alarm);
			}else{
				//如果点击item进入详情的时候，按序号替换已修改的告警
				for (int i=0;i<usedAlarmList.size();i++) {
					// Matching is on alarm_sqc_num rather than object identity, and every entry
					// with that number is replaced.
					if(usedAlarmList.get(i).alarm_sqc_num == alarm.alarm_sqc_num){
						usedAlarmList.set(i, alarm);
					}
				}
			}
			// The adapter may not exist yet, because only message 1 creates it and a load with no
			// enabled alarms never sends 1.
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
		// position indexes usedAlarmList directly, the same list the adapter shows in the same
		// order.
		ConfigAlarm alarm = usedAlarmList.get(position);
		Intent newAlarmItent = new Intent(this,LanDeviceAlarmModifyActivity.class);
		Bundle budle = new Bundle();
		budle.putSerializable(Const.INTENT_ALARM_CONFIG, alarm);
		// Type 1 makes onActivityResult replace an existing entry instead of adding one.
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
				// This runs off the UI thread; its results reach the UI only through mHandler
				// messages.
				allAlarmList = new ConfigAlarmParser(LanDeviceAlarmListSetActivity.this).parserAlarms(myConfig);
				usedAlarmList = new ArrayList<ConfigAlarm>();
				unusedAlarmStack = new LinkedBlockingQueue<ConfigAlarm>();
				if(allAlarmList !=null && allAlarmList.size()>0){
					for(int i=0;i<allAlarmList.size();i++){
						ConfigAlarm alarmSet = allAlarmList.get(i);
						// Only alarm_enabled == 1 counts as in use; every other value goes to the
						// free queue.
						if(alarmSet.alarm_enabled == 1)
							usedAlarmList.add(alarmSet);
						else
							unusedAlarmStack.offer(alarmSet);
					}
					// Message 1 builds the list; an all-disabled config toasts the no-alarms text,
					// and a null or empty parse toasts a failure.
					if(usedAlarmList.size()>0){
						Message msg = Message.obtain(mHandler);
						msg.what = 1;
						msg.sendToTarget();
					}else{
						Message msg = Message.obtain(mHandler);
						msg.what = 0;
						msg.obj = ctx.getResources().getString(R.string.no_alarm_list);
						msg.sendToTarget();
					}
				}else{
					Message msg = Message.obtain(mHandler);
					msg.what = 0;
					msg.obj = ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
			}
		}).start();
		
	}
	/**
	 * Rebuilds allAlarmList as the used alarms followed by the unused ones; unusedAlarmStack keeps
	 * its entries. For example, 2 used and 3 unused give a list of 5 and a queue of 3.
	 */
	private void resetAlarmList() {
		int size = usedAlarmList.size();
		allAlarmList = new ArrayList<ConfigAlarm>();
		if(size>0)
		allAlarmList.addAll(usedAlarmList);
		if(unusedAlarmStack.size()>0){
			allAlarmList.addAll(unusedAlarmStack);
		}
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning true consumes the long press, so onItemClick does not also fire.
		delete(position);
		return true;
	}
	private void delete(final int position) {
		MMAlert.showAlert(this, getResources().getString(R.string.delet_alarm_conform), null ,getResources().getString(R.string.del) ,new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// The alarm is disabled and moved to the queue's tail, so it is reused
							// only after the free alarms ahead of it.
							ConfigAlarm alarm = usedAlarmList.get(position);
							alarm.alarm_enabled = 0;
							usedAlarmList.remove(position);
							unusedAlarmStack.offer(alarm);
							UtilUI.showToast(ctx, getString(R.string.del)+getString(R.string.succ));
							try {
								// This waits a second on the alert's thread before saving; the
								// save then closes the page on success.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							resetAlarmList();							
							saveConfig();
							break;
						}
					}			
		});		
	}
	
	// 0: 提示信息, 1: 数据加载成功, -28: 设置成功并重启, -29: 关闭页面
	Handler mHandler = new Handler(new Handler.Callback()  {
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				UtilUI.showToast(ctx, (String) msg.obj);
				break;
			case -29:
				finish();
				break;
			case 1:
				// 数据设置成功
				setDataSucc();

				listview.setVisibility(View.VISIBLE);
				// A fresh adapter is made on each successful load, bound to the shared
				// usedAlarmList.
				terminalAdaper = new alarmListAdapter(ctx);
				listview.setAdapter(terminalAdaper);
				terminalAdaper.notifyDataSetChanged();
				break;
			case -28:
				UtilUI.showToast(ctx, getString(R.string.device_setting)+getString(R.string.succ)+getString(R.string.device_restart));
				finish();
				break;
				
			}
			return true;
		}
	});
	public class alarmListAdapter extends BaseAdapter {

		Context ctx;
		public alarmListAdapter(Context context) {
			ctx = context;
		}
		@Override
		public int getCount() {
			// The count comes from the shared static list, so changes to it show after
			// notifyDataSetChanged.
			return usedAlarmList.size();
		}
		@Override
		public Object getItem(int position) {
			// No item objects or ids are provided; callers index usedAlarmList by position
			// instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		public class ViewHolder {
			ImageView arrImg;
			TextView userTitle;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when not recycled, and their views are kept in a ViewHolder
			// tag; only the name text is set per position.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_text_arr, parent, false);
				holder = new ViewHolder();
				holder.userTitle = (TextView) convertView
						.findViewById(R.id.user_item_name);
				holder.arrImg = (ImageView) convertView
						.findViewById(R.id.avs_status_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.userTitle.setText(usedAlarmList.get(position).alarm_name);
			return convertView;
		}
	}
	


}
