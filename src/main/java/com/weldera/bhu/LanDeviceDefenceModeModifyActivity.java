/*
 * Edits one defence mode, picked by index from LanDeviceDefenceModeListActivity.defenceModeList:
 * its name and which enabled defence area is linked to each slot. onCreate starts
 * LocalConfigReadAsyn; getData parses the defence areas on a worker thread, keeps those with
 * area_enabled 1 in usedAreaList, and posts 1 to build the spinners or 0 with an error toast. Each
 * spinner selection writes the area id into mode.mode_areas and stores the mode back into the
 * shared list at once. On back, a name matching another mode only raises a toast; otherwise the
 * name is stored, CODE_DEFENCE_MODE_EDIT_RETURN is set and the screen closes.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.model.deviceMessage.ConfigAlarm;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigDefenceAreaParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.PDProgressDialog;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.util.ArrayList;

public class LanDeviceDefenceModeModifyActivity extends Activity implements View.OnClickListener, onGetDataSucc {
	Context ctx;
	LocalConfigReadAsyn getAlarmConfig;
	EditText nameEdit;
	String myConfig;
	int idx;
	ConfigType.DEFENCE_MODE mode;
	ConfigAlarm alarmCfg;
	ViewGroup itemSpinlayout;
	Spinner[] spinerItems;
	String defautItemName;
	int[] spinItemIdList;
	String[] spinItemNameList;
	String[] recordName;
	String[] camName;
	private final int MSG_LOAD = 4;
	private final int MSG_P2P_URL_NULL = 5;
	int defaultid = -1;
	PDProgressDialog progressDialog;
	/**
	 * Message 0 shows msg.obj as a toast and message 1 builds the spinners. The same handler is
	 * given to LocalConfigReadAsyn.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String errStr;
			switch (msg.what) {
			case 0:
				errStr = (String) msg.obj;
				UtilUI.showToast(LanDeviceDefenceModeModifyActivity.this, errStr);
				break;

			case 1:
				initUI();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Filled on the worker thread before message 1 is posted, so initUI, which runs on that
	 * message, sees the finished list.
	 */
	public ArrayList<ConfigType.DEFENCE_AREA> usedAreaList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		DataManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_device_defence_area_setting);
		Bundle bundle = this.getIntent().getExtras();
		// The list position from the previous screen, used as the index into the shared static
		// list.
		idx = bundle.getInt(Const.INTENT_IDX);
		defautItemName = getString(R.string.default_defence_name);
		loadData();
	}

	private void initUI() {
		// This is the same object held in the shared list, so edits to its fields show there even
		// before save() calls set.
		mode = LanDeviceDefenceModeListActivity.defenceModeList.get(idx);
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(R.string.defence_mode_name);
		nameEdit = (EditText) findViewById(R.id.name_input);
		nameEdit.setHint(R.string.hint_defence_mode_name);
		if (mode.mode_name != null && !mode.mode_name.equalsIgnoreCase("")) {
			nameEdit.setText(mode.mode_name);
		}
		itemSpinlayout = (ViewGroup) findViewById(R.id.defence_edit);
		// Example: three enabled areas give four choices, with position 0 being the "none" entry
		// whose id is -1.
		int selSpinAlarmCount = usedAreaList.size() + 1;// 只显示使用中的报警//数量加上一个"空"选项
		spinerItems = new Spinner[Const.AREA_COUNT_PER_MODE];
		spinItemIdList = new int[selSpinAlarmCount];
		spinItemNameList = new String[selSpinAlarmCount];
		spinItemIdList[0] = -1;
		spinItemNameList[0] = defautItemName;// 加上一个无联动选项
		// Ids and names stay parallel, so a spinner position maps straight to an area id; entry i
		// comes from usedAreaList entry i-1.
		for (int i = 1; i < selSpinAlarmCount; i++) {
			spinItemIdList[i] = usedAreaList.get(i - 1).area_id;
			spinItemNameList[i] = usedAreaList.get(i - 1).area_name;
		}
		for (int i = 0; i < Const.AREA_COUNT_MAX; i++) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = mInflater.inflate(R.layout.item_device_defence_area_edit, null);
			spinerItems[i] = (Spinner) layout.findViewById(R.id.alarm_relative);
			TextView txt = (TextView) layout.findViewById(R.id.alarmlabel);
			txt.setText(getString(R.string.defence_area) + (i + 1));
			itemSpinlayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Example: if mode_areas[i] is 7 and spinItemIdList is {-1, 3, 7}, the spinner is set to
		// position 2. A -1 result skips setSelection, leaving the spinner on its first entry, the
		// "none" choice. The local idx hides the mode index field inside this loop.
		for (int i = 0; i < Const.AREA_COUNT_MAX; i++) {
			int defenceAreaid = mode.mode_areas[i];
			int idx = Tools.getIdxintArray(defenceAreaid, spinItemIdList);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinItemNameList);
			spinerItems[i].setAdapter(adapter);
			if (idx != -1 && spinerItems.length > i && spinerItems[i] != null) {
				spinerItems[i].setSelection(idx);
			}
		}
		addListener();

	}

	private void loadData() {
		if (null != getAlarmConfig) {
			getAlarmConfig.cancel(true);
			getAlarmConfig = null;
		}
		/*------本地文件配置读取------*/
		getAlarmConfig = new LocalConfigReadAsyn(uiHandler, ctx, getResources().getString(R.string.search_now) + getResources().getString(R.string.alarm_list), this);
		getAlarmConfig.execute();
	}

	/**
	 * Maps the bit values 1, 2, 4 and 8 to positions 1 to 4, and any other value to 0; for
	 * example, 4 gives 3.
	 */
	private int getIndexFromValue(int value) {
		int idx = 0;
		if (value == 1) {
			idx = 1;
		} else if (value == 2) {
			idx = 2;
		} else if (value == 4) {
			idx = 3;
		} else if (value == 8) {
			idx = 4;
		}
		return idx;
	}

	/**
	 * Inverse of getIndexFromValue: positions 1 to 4 give 1, 2, 4 and 8, and anything else gives
	 * 0; for example, 3 gives 4.
	 */
	private int setValueFromIdx(int idx) {
		int value = 0;
		if (idx == 1) {
			value = 1;
		} else if (idx == 2) {
			value = 2;
		} else if (idx == 3) {
			value = 4;
		} else if (idx == 4) {
			value = 8;
		}
		return value;
	}

	private void addListener() {
		// Each listener captures its slot index; choosing "none" writes -1 into that slot, and
		// every change is pushed to the shared list immediately.
		if (spinerItems != null && spinerItems.length > 0)
			for (int i = 0; i < spinerItems.length; i++) {
				final int idx = i;
				spinerItems[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						mode.mode_areas[idx] = spinItemIdList[position];
						save();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String txt = s.toString();
				// Only warns while typing; a duplicate name is actually refused in onKeyDown.
				if (isSameName(txt)) {
					UtilUI.showToast(LanDeviceDefenceModeModifyActivity.this, getString(R.string.defence_mode_exit));
				}
			}
		});
	}

	private boolean isSameName(String txt) {
		boolean hasSameName = false;
		for (int i = 0; i < LanDeviceDefenceModeListActivity.defenceModeList.size(); i++) {
			// Compares case-insensitively against every other mode, skipping this mode's own
			// index. For example, "Home" clashes with "home" at another index, but not with
			// itself.
			if (txt.equalsIgnoreCase(LanDeviceDefenceModeListActivity.defenceModeList.get(i).mode_name) && idx != i) {
				hasSameName = true;
				break;
			}
		}
		return hasSameName;
	}

	@Override
	public void onClick(View v) {
	}

	private void save() {
		// mode is null until initUI runs, and then this does nothing.
		if (mode != null) {
			LanDeviceDefenceModeListActivity.defenceModeList.set(idx, mode);
		}
	}

	@Override
	public void getData(String configStr) {
		myConfig = configStr;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ConfigType.DEFENCE_AREA> allAlarmList = new ConfigDefenceAreaParser(LanDeviceDefenceModeModifyActivity.this).parserDenfeceArea(myConfig);
				usedAreaList = new ArrayList<ConfigType.DEFENCE_AREA>();
				if (allAlarmList != null && allAlarmList.size() > 0) {
					for (int i = 0; i < allAlarmList.size(); i++) {
						ConfigType.DEFENCE_AREA alarmSet = allAlarmList.get(i);
						// Only enabled areas are offered as spinner choices.
						if (alarmSet.area_enabled == 1) {// 只选择使用的报警
							usedAreaList.add(alarmSet);
						}
					}
					// With no enabled areas the spinners are never built and nameEdit stays null,
					// so back falls to default handling without a result code.
					if (usedAreaList.size() > 0) {
						Message msg = Message.obtain(uiHandler);
						msg.what = 1;
						msg.sendToTarget();
					} else {
						Message msg = Message.obtain(uiHandler);
						msg.what = 0;
						msg.obj = ctx.getResources().getString(R.string.no_defence_area);
						msg.sendToTarget();
					}
				} else {
					Message msg = Message.obtain(uiHandler);
					msg.what = 0;
					msg.obj = ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back path applies only once initUI has run; otherwise nameEdit is null and the key
		// goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && nameEdit != null) {
			if (isSameName(nameEdit.getEditableText().toString())) {
				UtilUI.showToast(this, getString(R.string.defence_mode_exit));
			} else {
				// The name reaches the mode only here, after the duplicate check has passed.
				mode.mode_name = nameEdit.getEditableText().toString();
				save();
				setResult(Const.CODE_DEFENCE_MODE_EDIT_RETURN);
				finish();
			}
			handled = true;
		} else {
			// 其他的交给父类处理
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
