/*
 * Lists the defence areas from the device configuration and lets the user switch each one on or
 * off or open it for editing. A LocalConfigReadAsyn read returns the config text to getData, which
 * parses it on a worker thread into the static defenceAreaList. It then posts to mHandler, and the
 * handler builds the adapter on the UI thread. Row toggles and LanDeviceDefenceAreaModifyActivity
 * both change entries of that shared list in place. Leaving through back or the left button writes
 * the whole list back with ConfigDefenceAreaParser, using the config text that was loaded, and
 * then finishes.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigDefenceAreaParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.SlidButton;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import java.util.ArrayList;

public class LanDeviceDefenceAreaListActivity extends BaseActivity implements AdapterView.OnItemClickListener, onGetDataSucc {
    Context ctx;
    ListView listview;
    DefenceAreaListAdapter areaAdaper;
    
    ViewGroup foot;
    int curDeviceIdx;
    
    /**
     * Static so the modify screen can read and replace entries by row index; it is null until the
     * first parse finishes and is reassigned on every getData.
     */
    static ArrayList<ConfigType.DEFENCE_AREA> defenceAreaList;
    
    LocalConfigReadAsyn getDefenceAreaConfig;
    
  	/**
  	 * Raw config text from the reader, kept because saveConfig hands it back to the parser
  	 * together with the edited list.
  	 */
  	String myConfig;
  	IniEditor ini;
  	String tittle;
  	int listItemheight;
  	

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = LanDeviceDefenceAreaListActivity.this;
        this.initUI();
        this.addListener();
        // 首先加载全部已存在的防区设置
        loadData();
	}
	
	private void loadData() {
		// Cancels any earlier read so only one task delivers config text to this screen.
		if(getDefenceAreaConfig != null){
			getDefenceAreaConfig.cancel(true);
			getDefenceAreaConfig = null;
		}
		
		// This activity is passed as the onGetDataSucc callback, so the config text arrives in
		// getData; the message combines the search and defence-area strings.
		getDefenceAreaConfig = new LocalConfigReadAsyn(mHandler, ctx,
				getResources().getString(R.string.search_now) + getResources().getString(R.string.defence_area), this);
		getDefenceAreaConfig.execute();
		
	}

	@Override
	protected void clean() {

	}
	
	private void initUI(){
		tittle_txt.setText(R.string.defence_area);	
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_device_defence_area_list, null);
		listview = (ListView) layout.findViewById(R.id.defence_area_list);
		
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		
	}
	
	private void addListener() {
		listview.setOnItemClickListener(this);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and finishes; returning true for every key consumes all key events, so the
		// default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveConfig();
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftOut) {
			saveConfig();
		}
		super.onClick(v);
	}
	

	/**
	 * With a null or empty list nothing is written, so leaving before the read completes just
	 * closes the screen.
	 */
	private void saveConfig() {
		if(defenceAreaList!= null && defenceAreaList.size() > 0){
			new ConfigDefenceAreaParser(this).saveDenfeceAreaConfig(myConfig,defenceAreaList);
			this.finish();
		}else{
			this.finish();
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent areaModifyIntent = new Intent(this, LanDeviceDefenceAreaModifyActivity.class);
		// The row position becomes the index the modify screen uses into defenceAreaList; only the
		// result code, not request code 100, is checked on return.
		areaModifyIntent.putExtra(Const.INTENT_IDX, position);
		startActivityForResult(areaModifyIntent, 100);
		
	}
	
	
	public class DefenceAreaListAdapter extends BaseAdapter {
		Context ctx;

		public DefenceAreaListAdapter(Context context) {
			ctx = context;
		}

		@Override
		public int getCount() {
			// The adapter is only created after a successful parse, so the list is non-null here.
			return defenceAreaList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_defence_area_list, parent, false);
				
				holder = new ViewHolder();
				holder.userTitle = (TextView) convertView.findViewById(R.id.areaName);
				holder.slid = (SlidButton) convertView.findViewById(R.id.statusSlid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}

			final ConfigType.DEFENCE_AREA defence = defenceAreaList.get(position);
			
			// An area_enabled of 1 shows the slider on; any other value shows it off.
			holder.slid.setChoose(defence.area_enabled == 1);
			holder.userTitle.setText(defence.area_name);
			
			// Captures this bind's position so the toggle writes to the row currently shown, even
			// when the view is recycled.
			final int selPos = position;
			
			holder.slid.SetOnChangedListener(new SlidButton.OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					// The element is changed in place; set stores the same object back at its
					// index.
					ConfigType.DEFENCE_AREA defence = defenceAreaList.get(selPos);
					defence.area_enabled = CheckState ? 1 : 0 ;
					defenceAreaList.set(selPos, defence);
					
				}
			});

			return convertView;
		}

		public class ViewHolder {
			TextView userTitle;
			SlidButton slid;
		}
	}
	
	@Override
	public void getData(String configStr) {
		myConfig = configStr;
		// Parsing runs off the UI thread, and results reach the views only through mHandler
		// messages because views must be touched on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				defenceAreaList = new ConfigDefenceAreaParser(LanDeviceDefenceAreaListActivity.this).parserDenfeceArea(myConfig);
				
				// A null or empty parse result counts as failure and only shows a toast; no
				// adapter is set.
				if(defenceAreaList != null && defenceAreaList.size() > 0){
					Message msg = Message.obtain(mHandler);
					msg.what = 1;
					msg.sendToTarget();
				}else{
					Message msg = Message.obtain(mHandler);
					msg.what = 0;
					msg.obj = ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
				
			}
		}).start();
	}
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				UtilUI.showToast(ctx, (String) msg.obj);
				break;
			// Also sent after an edit returns; a fresh adapter each time redraws all rows from the
			// shared list.
			case 1: // 初始化列表和适配器
				setDataSucc();
				listview.setVisibility(View.VISIBLE);
				areaAdaper = new DefenceAreaListAdapter(ctx);
				listview.setAdapter(areaAdaper);
				areaAdaper.notifyDataSetChanged();
				break;
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A what-1 message rebuilds the adapter so the edited name and state appear in the list.
		if(resultCode==Const.CODE_DEFENCE_AREA_EDIT_RETURN){//编辑的返回
			Message msg = Message.obtain(mHandler);
			msg.what = 1;
			msg.sendToTarget();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
