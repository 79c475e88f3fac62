/*
 * Lists the defence modes parsed from a locally read config, one row per mode with an on/off
 * slider, and hands the list back to the parser when the screen is left. _oncreat builds the view,
 * wires row clicks and starts LocalConfigReadAsyn, which calls getData with the config text;
 * getData parses it on a worker thread into the static defenceModeList and posts 1 (show the list)
 * or 0 (toast) to mHandler. A row tap opens LanDeviceDefenceModeModifyActivity with the row index,
 * and that screen edits the same static list. Its edit-return result code posts 1 again so the
 * list is rebuilt.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigDefenceModeParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.SlidButton;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import java.util.ArrayList;

public class LanDeviceDefenceModeListActivity extends BaseActivity implements AdapterView.OnItemClickListener, onGetDataSucc {
	LocalConfigReadAsyn getDefenceModeConfig;
	String myConfig;
	ListView listview;
	Context ctx;
	DefenceModeListAdapter modeAdaper;
	int listItemheight;
	/**
	 * Static so LanDeviceDefenceModeModifyActivity can read and replace entries by the index
	 * passed in the intent. It is assigned on the worker thread in getData and is null until the
	 * first parse finishes.
	 */
	static ArrayList<ConfigType.DEFENCE_MODE> defenceModeList;
	IniEditor ini;
	int curDeviceIdx;
	String tittle;
	ViewGroup foot;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = this;
		initUI();
		addListener();
		loadData();
	}

	private void loadData() {
		// Cancels an earlier read so only one task is left to call getData.
		if (null != getDefenceModeConfig) {
			getDefenceModeConfig.cancel(true);
			getDefenceModeConfig = null;
		}
		/*------本地文件配置读取------*/
		getDefenceModeConfig = new LocalConfigReadAsyn(mHandler, ctx, getResources().getString(R.string.search_now) + getResources().getString(R.string.defence_mode), this);
		getDefenceModeConfig.execute();

	}

	private void initUI() {
		tittle_txt.setText(R.string.defence_mode);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.activity_device_defence_area_list, null);
		TextView tittleLabel = (TextView) layout.findViewById(R.id.defence_name_label);
		tittleLabel.setText(R.string.defence_mode);
		listview = (ListView) layout.findViewById(R.id.defence_area_list);

		contentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void addListener() {
		listview.setOnItemClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves and finishes; true is returned for every key, so no key event reaches
		// the superclass.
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

	private void saveConfig() {
		// A null or empty list, such as after a failed parse or before parsing finishes, finishes
		// without calling the parser's save.
		if (defenceModeList != null && defenceModeList.size() > 0) {
			ConfigDefenceModeParser defenceModeParser = new ConfigDefenceModeParser(this);
			defenceModeParser.saveDenfeceModeConfig(myConfig, defenceModeList);
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void clean() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent areaModifyIntent = new Intent(this, LanDeviceDefenceModeModifyActivity.class);
		// The position is the index into defenceModeList; request code 100 is never checked,
		// because onActivityResult looks only at the result code.
		areaModifyIntent.putExtra(Const.INTENT_IDX, position);
		startActivityForResult(areaModifyIntent, 100);
	}

	public class DefenceModeListAdapter extends BaseAdapter {
		Context ctx;

		public DefenceModeListAdapter(Context context) {
			ctx = context;
		}

		@Override
		public int getCount() {
			// Dereferences the static list directly; the adapter is only created in handler case
			// 1, after getData found the list non-empty.
			return defenceModeList.size();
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
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_defence_area_list, parent, false);
				holder = new ViewHolder();
				holder.modeTitle = (TextView) convertView.findViewById(R.id.areaName);
				holder.slid = (SlidButton) convertView.findViewById(R.id.statusSlid);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ConfigType.DEFENCE_MODE defence = defenceModeList.get(position);
			holder.slid.setChoose(defence.mode_enabled == 1);
			holder.modeTitle.setText(defence.mode_name);
			// Captured per bind, because a recycled row gets a fresh listener that must point at
			// its current position.
			final int selPos = position;
			holder.slid.SetOnChangedListener(new SlidButton.OnChangedListener() {
				@Override
				public void OnChanged(boolean checkState) {
					ConfigType.DEFENCE_MODE defence = defenceModeList.get(selPos);
					// Toggling changes only the in-memory entry; it reaches the parser only
					// through saveConfig.
					defence.mode_enabled = checkState ? 1 : 0;
					defenceModeList.set(selPos, defence);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			SlidButton slid;
			TextView modeTitle;

		}

	}

	@Override
	public void getData(String configStr) {
		// Kept so saveConfig can pass the same raw config text along with the edited list.
		myConfig = configStr;
		new Thread(new Runnable() {
			@Override
			public void run() {
				defenceModeList = new ConfigDefenceModeParser(LanDeviceDefenceModeListActivity.this).parserDenfeceMode(myConfig);
				if (defenceModeList != null && defenceModeList.size() > 0) {
					Message msg = Message.obtain(mHandler);
					msg.what = 1;
					msg.sendToTarget();
				} else {
					Message msg = Message.obtain(mHandler);
					msg.what = 0;
					// The toast text travels in msg.obj; case 0 of mHandler shows it.
					msg.obj = ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the modify screen's edit-return code refreshes the list, since it is set only when
		// a name was accepted and saved.
		if (resultCode == Const.CODE_DEFENCE_MODE_EDIT_RETURN) {
			Message msg = Message.obtain(mHandler);
			msg.what = 1;
			msg.sendToTarget();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the main thread. Case 1 attaches a new adapter each time, so names and states edited
	 * in the modify screen are redrawn; case 0 shows the text carried in msg.obj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setDataSucc();
				listview.setVisibility(View.VISIBLE);
				modeAdaper = new DefenceModeListAdapter(ctx);
				listview.setAdapter(modeAdaper);
				modeAdaper.notifyDataSetChanged();
				break;
			case 0:

				UtilUI.showToast(ctx, (String) msg.obj);
				break;

			default:
				break;
			}
		}
	};
}
