/*
 * Lets the user edit one alarm configuration received through the intent and hands the edited copy
 * back to the caller as the activity result. The name field, the recording and capture spinners
 * and the sound slider are filled from alarmCfg, and their callbacks write changes straight back
 * into that shared object. When type is not 1, a register button sends a register command over TCP
 * for the alarm id. The handler's -28 message opens a dialog that binds the alarm into defence
 * areas, which are parsed from configStr on a background thread. A binding saves the area list and
 * rewrites the config through LocalConfigReadAsyn, and only once its callback has stored the new
 * config string does MSG_BACK return the result and close.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.asynTsk.TCPCommandAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigAlarm;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.DeviceCmdPairBean;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigDefenceAreaParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.ListDialog;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.MySpinner;
import com.weldera.bhu.ui.PDProgressDialog;
import com.weldera.bhu.ui.SlidButton;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MathUtil;
import com.weldera.bhu.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class LanDeviceAlarmModifyActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, SlidButton.OnChangedListener {

	EditText nameEdit;
	MySpinner recordSpin, camSpin;
	ArrayList<Integer> selRecordIndx, selCamIdx;
	String[] recordName,camName;
	int[] selrecord,selCam;
	/**
	 * Entry mode from the intent: 1 hides the register button and shows the top-right save, and
	 * any other value keeps the register button and forces the alarm enabled.
	 */
	int type;
	/**
	 * Full device config text, parsed for defence areas, replaced after a defence-area save and
	 * returned in the result.
	 */
	String configStr;
	ConfigAlarm alarmCfg;
	Button registBtn;
	SlidButton soundSlid;
	PDProgressDialog progressDialog;
	/**
	 * Handler message codes; uiHandler also handles 0, 2 and -28 as literals.
	 */
	private final int MSG_LOAD = 4;
	private final int MSG_GET_DEFENCE_AREA = 5;
	private final int MSG_BACK = 6;
	private final int MSG_SAVE_ATTACH = 7;
	/**
	 * Assigned by the background thread in initDefenceArea and null until parsing ends, so
	 * addToDefenceArea does nothing if it runs earlier.
	 */
	ArrayList<ConfigType.DEFENCE_AREA> defenceAreaList;
	private String pnum;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		tittle_txt.setText(R.string.alarm_edit);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_device_alarm_setting,
				null);
		contentLayout.addView(view, new LinearLayout.LayoutParams(-1,-1));
		// getExtras is read without a null check, so this activity must be started with the three
		// extras read below.
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt(Const.INTENT_ALARM_ENTER_TYPE);
		configStr = bundle.getString(Const.INTENT_CONFIG_STR);
		alarmCfg = (ConfigAlarm) bundle
				.getSerializable(Const.INTENT_ALARM_CONFIG);
		recordName = getResources().getStringArray(
				R.array.record_relative_name);
		camName = getResources().getStringArray(
				R.array.cam_relative_name);
		initUI();
		addListener();
		// Without a config string no defence areas are parsed, the list stays null and the binding
		// dialog never opens.
		if (configStr != null) {
			initDefenceArea();
		}
	}

	/**
	 * 获取防区配置，可以通过配置信息进行防区与报警编号的绑定
	 */
	private void initDefenceArea() {
		// Parsing runs off the UI thread and assigns the field directly with no handoff; readers
		// rely on their null check.
		new Thread(new Runnable() {
			public void run() {
				defenceAreaList = new ConfigDefenceAreaParser(
						LanDeviceAlarmModifyActivity.this)
						.parserDenfeceArea(configStr);
			}
		}).start();
	}

	private void initUI() {
		nameEdit = (EditText) findViewById(R.id.name_input);
		recordSpin = (MySpinner) findViewById(R.id.record_relative);
		camSpin = (MySpinner) findViewById(R.id.cam_relative);
		registBtn = (Button) findViewById(R.id.regist);
		soundSlid = (SlidButton) findViewById(R.id.soundSlid);
		if (type == 1) {
			registBtn.setVisibility(View.GONE);
			showRight();
			setRightResource(R.drawable.save_ok);
		} else {
			if (alarmCfg != null) {
				// Any mode other than 1 enables the alarm up front, so the result carries
				// alarm_enabled = 1 even if nothing else is edited.
				alarmCfg.alarm_enabled = 1;

			}
		}
		if (alarmCfg != null) {
			String name = alarmCfg.alarm_name;
			if (!name.equalsIgnoreCase("")) {
				nameEdit.setText(name);
			}
			ConfigAlarm.ALARM_ACTION action = alarmCfg.alarm_action;
			// The spinners and the slider get content only when the alarm has an action, which is
			// also the only case in which the spinner callbacks below are registered.
			if (action != null) {
				int record = action.video_record;
				int cam = action.photo_capture;
				int sound = action.audio_play;

				// A zero mask passes null so the spinner shows the record_no string; otherwise the
				// mask is expanded and each position holding 1 becomes a preselected spinner
				// index.
				if (record != 0) {
					selrecord = MathUtil.IntToBin(record);
					selRecordIndx = new ArrayList<Integer>();
					for (int i = 0; i < selrecord.length; i++) {
						if (selrecord[i] == 1) {
							selRecordIndx.add(i);
						}
					}
					recordSpin.initContent(recordName, onrecordOk,
							selRecordIndx,getString(R.string.record_no));
				} else {
					recordSpin.initContent(recordName, onrecordOk, null,getString(R.string.record_no));
				}

				if (cam != 0) {
					selCam = MathUtil.IntToBin(cam);
					selCamIdx = new ArrayList<Integer>();
					for (int i = 0; i < selCam.length; i++) {
						if (selCam[i] == 1) {
							selCamIdx.add(i);
						}
					}

					camSpin.initContent(camName, oncamOk, selCamIdx,getString(R.string.cam_no));
				} else {
					camSpin.initContent(camName, oncamOk, null,getString(R.string.cam_no));
				}

				if (sound == 1) {
					soundSlid.setChoose(true);
				} else {
					soundSlid.setChoose(false);
				}

			}
		}
		
	}

	/**
	 * Maps a single-bit value to a 1-based index: 1→1, 2→2, 4→3, 8→4; any other value, such as 0
	 * or the combined mask 3, gives 0.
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

	// each selected channel index sets the matching bit of the result
	private int generateValueFromChannelIdx(ArrayList<Integer> idxs) {
		int value = 0;
		if (idxs != null && idxs.size() > 0) {
			for (int i = 0; i < idxs.size(); i++) {
				// Math.pow returns a double, and the compound += narrows the sum back to int.
				// Example: indices [0, 2] give 1 + 4 = 5. A repeated index is added twice, so [1,
				// 1] gives 4 rather than 2, and a null or empty list gives 0.
				value += Math.pow(2, idxs.get(i));
			}
			return value;
		} else {
			return value;
		}
	}

	/**
	 * Inverse of getIndexFromValue: 1→1, 2→2, 3→4, 4→8, and any other index gives 0.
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
		registBtn.setOnClickListener(this);
		soundSlid.SetOnChangedListener(this);

	}

	@Override
	protected void clean() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Register path: an empty name aborts with a toast before any command is sent.
		if (v.getId() == R.id.regist) {
			if (alarmCfg == null) {
				return;
			}
			alarmCfg.alarm_name = nameEdit.getEditableText().toString();
			if (alarmCfg.alarm_name == null
					|| alarmCfg.alarm_name.equalsIgnoreCase("")) {
				UtilUI.showToast(this, this.getString(R.string.alarm_name)
						+ getString(R.string.empty));
				return;
			}
			if (alarmCfg != null) {
				regist(alarmCfg.alarm_id);
			}

		} else if (v.getId() == R.id.cancel) {
			finish();
		} else if (v.getId() == R.id.rightOut) {
			if (alarmCfg != null) {
				alarmCfg.alarm_name = nameEdit.getEditableText().toString();
				if (alarmCfg.alarm_name == null
						|| alarmCfg.alarm_name.equalsIgnoreCase("")) {
					UtilUI.showToast(this, this.getString(R.string.alarm_name)
							+ getString(R.string.empty));
					return;
				}
				saveBack();
				finish();
			}

		}
	}

	/**
	 * Puts the edited alarm, the possibly rewritten config string and the entry mode back under
	 * the keys they arrived with, so the caller reads the result like the original extras.
	 */
	private void saveBack() {
		alarmCfg.alarm_name = nameEdit.getEditableText().toString();
		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putSerializable(Const.INTENT_ALARM_CONFIG, alarmCfg);
		b.putString(Const.INTENT_CONFIG_STR, configStr);
		b.putInt(Const.INTENT_ALARM_ENTER_TYPE, type);
		data.putExtras(b);
		setResult(Const.CODE_ALARM_SET_RETURN, data);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Receives messages from the TCP task, the config-save task, the dialog OK handler and the
	 * save callback, and runs their UI work on the activity's thread.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String errStr = (String) msg.obj;
				UtilUI.showToast(LanDeviceAlarmModifyActivity.this, errStr);
				break;
			// Failure report: closes the loading dialog if MSG_LOAD opened one, then shows a
			// toast.
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				UtilUI.showToast(LanDeviceAlarmModifyActivity.this,
						getString(R.string.fail));
				break;
			case MSG_LOAD:
				progressDialog = new PDProgressDialog(
						LanDeviceAlarmModifyActivity.this,
						R.style.LoadingDialog)
						.setMessage(getString(R.string.regist_code));
				progressDialog.show();
				break;
			// Opens the defence-area binding dialog.
			case -28:
				addToDefenceArea();
				break;
			// Second save stage: the callback replaces configStr and posts MSG_BACK, so the result
			// is returned only once the new config text is known.
			case MSG_SAVE_ATTACH:
				LocalConfigReadAsyn configSave = new LocalConfigReadAsyn(uiHandler, 
						LanDeviceAlarmModifyActivity.this, getResources().getString(R.string.save) 
						+ getResources().getString(R.string.defence_area), new onGetDataSucc() {
					@Override
					public void getData(String configStr) {
						LanDeviceAlarmModifyActivity.this.configStr = configStr;
						Message msg = Message.obtain(uiHandler);
						msg.what = MSG_BACK;
						msg.sendToTarget();
					}
				});
				configSave.execute();
				break;
			case MSG_BACK:
				saveBack();
				finish();
				break;
			}
		}
	};

	

	/**
	 * A null selection clears the mask to 0; these callbacks dereference alarm_action, which holds
	 * because initUI registers them only when an action exists.
	 */
	MySpinner.IokClick onrecordOk = new MySpinner.IokClick() {
		@Override
		public void onSelPostions(ArrayList<Integer> postions) {
			if (postions == null) {
				alarmCfg.alarm_action.video_record = 0;
			} else {
				alarmCfg.alarm_action.video_record = generateValueFromChannelIdx(postions);
			}
		}
	};

	MySpinner.IokClick oncamOk = new MySpinner.IokClick() {
		@Override
		public void onSelPostions(ArrayList<Integer> postions) {
			if (postions == null) {
				alarmCfg.alarm_action.photo_capture = 0;
			} else {
				alarmCfg.alarm_action.photo_capture = generateValueFromChannelIdx(postions);
			}
		}
	};

	@Override
	public void OnChanged(boolean checkState) {
		if(alarmCfg!=null){
			// Slider on gives audio_play 1 and off gives 0.
			alarmCfg.alarm_action.audio_play = checkState ? 1 : 0; 
		}
	}
	
	/**
	 * The request is the register command, the separator and the alarm id joined as text, so id 3
	 * gives REQ + separator + "3". The task waits up to 30000 ms for the paired response and
	 * reports to uiHandler.
	 */
	private void regist(int id){
    	DeviceCmdPairBean registBean = new DeviceCmdPairBean(Const.DEVICE_REGISTER_DEVICE_REQ + Const.CONFIG_SEPRATOR + id,
    			Const.DEVICE_REGISTER_DEVICE_RESP);
        TCPCommandAsyn timeSetTsk = new TCPCommandAsyn(registBean,
				uiHandler, this,
				30000,getString(R.string.regist_code)+getString(R.string.ing));
		timeSetTsk.execute();
    }

	/**
	 * Names are copied in list order, so a dialog row index is also the index into
	 * defenceAreaList.
	 */
	private void addToDefenceArea() {
		if (defenceAreaList == null || defenceAreaList.isEmpty()) {
			return;
		}
		String[] name = new String[defenceAreaList.size()];
		for (int i = 0; i < name.length; i++) {
			name[i] = defenceAreaList.get(i).area_name;
		}
		multiSelDefenceAreaDialog(name);
	}
	
	/**
	 * Indices of checked rows, kept as a field so selections survive between dialog openings and
	 * reappear checked.
	 */
	private List<Integer> defenceIdxlist = new ArrayList<Integer>();
	
	private void multiSelDefenceAreaDialog(String[] items) {
		if(items == null) {
			return;
		}
		final ListDialog dialog = new ListDialog(this);
		Button okBtn = (Button) dialog.findViewById(R.id.over_text);
		TextView tittleTxt = (TextView) dialog.findViewById(R.id.tittle);
		tittleTxt.setVisibility(View.VISIBLE);
		tittleTxt.setText(R.string.add_to_defence_area);
		
		okBtn.setText(R.string.ok);
		okBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The dialog closes first; an empty selection then changes nothing.
				dialog.dismiss();
				boolean canSet = false;
				if(defenceIdxlist != null && defenceIdxlist.size()>0) {
					for(int i=0;i<defenceIdxlist.size();i++) {
						// Each chosen area gets the alarm id in its first slot holding -1. An area
						// already holding the id, or with no -1 slot, is left as it was.
						ConfigType.DEFENCE_AREA defence = defenceAreaList.get(defenceIdxlist.get(i));
						if (defence.area_alarms.length > 0) {
							boolean bound = Tools.getIdxintArray(alarmCfg.alarm_id, defence.area_alarms) != -1;
							for(int j=0;!bound && j<defence.area_alarms.length; j++) {
								if (defence.area_alarms[j] == -1) {
									defence.area_alarms[j] = alarmCfg.alarm_id;
									canSet = true;
									break;
								}
							}
							defenceAreaList.set(defenceIdxlist.get(i),defence);
						}
					}
					// Saves only if at least one slot was filled, so confirming areas that already
					// hold the id sends nothing. The area list is saved here before
					// MSG_SAVE_ATTACH queues the config rewrite.
					if(canSet) {
						new ConfigDefenceAreaParser(LanDeviceAlarmModifyActivity.this)
						.saveDenfeceAreaConfig(configStr,defenceAreaList);
						Message msg = Message.obtain(uiHandler);
	                	msg.what = MSG_SAVE_ATTACH;
	                	msg.sendToTarget();
					}
				}
				
				
			}
		});
		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, items);
		listView.setAdapter(adapter);
		listView.setSelector(R.color.transparent);
		// Rows already in the selection start checked; the rest start unchecked.
		for (int i = 0; i < items.length; i++) {
			 listView.setItemChecked(i, defenceIdxlist.contains(i));
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// Boxing to Integer makes remove take a value instead of a position, so clicking
				// row 3 removes the entry 3 rather than the fourth entry.
				Integer object = arg2;
				if (defenceIdxlist.contains(object)) {
					defenceIdxlist.remove(object);
				} else {
					defenceIdxlist.add(object);
				}
				
			}
		});
		dialog.show(); 
	}

	/**
	 * Single-choice form of the binding dialog: writes the alarm id into the first -1 slot of one
	 * chosen area and starts the same two-stage save.
	 */
	private void showSelDefencAreaDialog(String[] items) {
		if(items == null) {
			return;
		}
		final int endIdx = items.length;
		MMAlert.showAlert(this, getString(R.string.add_to_defence_area),
				items, null, new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// An index equal to the item count lies past the last area and is ignored.
						if (whichButton == endIdx) {
							return;
						}
						if (defenceAreaList != null
								&& defenceAreaList.size() > whichButton) {
							ConfigType.DEFENCE_AREA defence = defenceAreaList
									.get(whichButton);
							if (defence.area_alarms.length > 0) {
								boolean canSet = false;
								for (int i = 0; i < defence.area_alarms.length; i++) {
									if (defence.area_alarms[i] == -1) {
										defence.area_alarms[i] = alarmCfg.alarm_id;
										canSet = true;
										break;
									}
								}
								defenceAreaList.set(whichButton,defence);
								// As in the multi-select path, the save runs only when a free slot
								// was actually filled.
								if(canSet) {
									new ConfigDefenceAreaParser(LanDeviceAlarmModifyActivity.this)
									.saveDenfeceAreaConfig(configStr,defenceAreaList);
									Message msg = Message.obtain(uiHandler);
				                	msg.what = MSG_SAVE_ATTACH;
				                	msg.sendToTarget(); 
								}
							}
						}
					}
				});

		
	}
}
