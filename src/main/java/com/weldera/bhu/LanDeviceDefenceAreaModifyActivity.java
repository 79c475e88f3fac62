/*
 * Edits one defence area, chosen by the row index passed in the intent, directly inside
 * LanDeviceDefenceAreaListActivity.defenceAreaList. The alarm configuration is read through
 * LocalConfigReadAsyn and filtered on a worker thread to enabled alarms. A message to uiHandler
 * then builds the name field and one spinner per alarm slot on the UI thread. Spinner picks and
 * name edits write straight into the shared DEFENCE_AREA object. A name is accepted only if no
 * other area already uses it, ignoring case. Back or the right button finishes with
 * CODE_DEFENCE_AREA_EDIT_RETURN unless the typed name clashes, and that result makes the list
 * screen refresh.
 */
package com.weldera.bhu;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigAlarm;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigAlarmParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.PDProgressDialog;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.util.ArrayList;

public class LanDeviceDefenceAreaModifyActivity extends BaseActivity implements View.OnClickListener,onGetDataSucc {
	Context ctx;
	
	ViewGroup itemSpinlayout;
	
	// 每个报警位置对应的下拉框
	Spinner spinerItems[]; 
	
	int defaultid=-1;
	
	private final int MSG_LOAD = 4;
	private final int MSG_P2P_URL_NULL = 5;
	
	/**
	 * Holds only alarms whose alarm_enabled is 1; it is filled on the worker thread before the
	 * message that triggers initUI is sent.
	 */
	public ArrayList<ConfigAlarm> usedAlarmList;
	ConfigType.DEFENCE_AREA defence;
	
	/**
	 * Index into the shared list; initUI, save and isSameName all rely on it pointing at the area
	 * being edited.
	 */
	int idx;
	
	String[] camName ;
	String[] recordName ; 
	
	String defautItemName ; 
	/**
	 * Parallel to spinItemIdList: entry 0 is the default name with id -1, and entry i+1 is
	 * usedAlarmList entry i, so spinItemIdList[position] turns a spinner pick into an alarm id.
	 */
	String[] spinItemNameList ; 
	int[] spinItemIdList; 
	
	LocalConfigReadAsyn getAlarmConfig;
	String myConfig;
	EditText nameEdit;
	
	ConfigAlarm alarmCfg;
	
	PDProgressDialog progressDialog ;
	
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = LanDeviceDefenceAreaModifyActivity.this;
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_device_defence_area_setting, null);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		
		this.showRight();
		this.setRightResource(R.drawable.save_ok);
		
		Bundle bundle = this.getIntent().getExtras();
		idx = bundle.getInt(Const.INTENT_IDX);
		
		
		// Label for spinner entry 0, the choice stored as id -1.
		defautItemName = this.getString(R.string.default_defence_name);
		
		loadData();
	}
	
	private void loadData() {
		if(getAlarmConfig != null){
			getAlarmConfig.cancel(true);
			getAlarmConfig = null;
		}
		
		getAlarmConfig = new LocalConfigReadAsyn(uiHandler, ctx,
				getResources().getString(R.string.search_now) + getResources().getString(R.string.alarm_list), this);
		getAlarmConfig.execute();
		
	}
	
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only sent after at least one enabled alarm was found; case 0 carries the error text
			// in obj.
			case 1:
				initUI();
				break;
			case 0:// 失败
				String errStr = (String) msg.obj;
				UtilUI.showToast(LanDeviceDefenceAreaModifyActivity.this, errStr);
				break;
			}

		}
	};
	
	private void initUI(){
		
		// Takes the shared object itself, so later edits change the list entry without a copy.
		defence = LanDeviceDefenceAreaListActivity.defenceAreaList.get(idx);
		
		nameEdit = (EditText) this.findViewById(R.id.name_input);
		// A null or empty name leaves the field with its layout default.
		if(defence.area_name != null && !defence.area_name.equalsIgnoreCase(""))
			nameEdit.setText(defence.area_name);
		
		itemSpinlayout = (ViewGroup) this.findViewById(R.id.defence_edit);
		
		// One extra entry for the default choice: with 3 enabled alarms the arrays hold 4 entries.
		int selSpinAlarmCount = usedAlarmList.size()+1;
		
		spinerItems = new Spinner[Const.ALARM_COUNT_PER_AREA];
		spinItemIdList = new int[selSpinAlarmCount];
		spinItemNameList = new String[selSpinAlarmCount];
		
		spinItemIdList[0] = -1;
		spinItemNameList[0] = defautItemName;
		
		for(int i=1 ; i < selSpinAlarmCount;i++){
			spinItemIdList[i] = usedAlarmList.get(i-1).alarm_id;
			spinItemNameList[i] = usedAlarmList.get(i-1).alarm_name;
		}
		
		// Adds one row per slot up to ALARM_COUNT_PER_AREA, labelled with the alarm string plus 1,
		// 2, and so on.
		for( int i=0; i< Const.ALARM_COUNT_PER_AREA; i++){
			
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.item_device_defence_area_edit, null);
			
			spinerItems[i] = (Spinner) layout.findViewById(R.id.alarm_relative);
			TextView txt = (TextView) layout.findViewById(R.id.alarmlabel);
			txt.setText(getString(R.string.alarm)+(i+1));
			
			itemSpinlayout.addView(layout, new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			
		}
		
		// Only slots that exist in area_alarms get an adapter; the loop stops at the first slot
		// past its length, and later spinners stay empty.
		for(int i= 0 ; i< Const.ALARM_COUNT_PER_AREA;i++  ){
			if( i < defence.area_alarms.length){
				int alarmId = defence.area_alarms[i];
				// This local idx shadows the field, which still names the area; a result of -1
				// leaves the spinner on its first entry, the default choice.
				int idx = Tools.getIdxintArray(alarmId,spinItemIdList);
				ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,spinItemNameList);
				spinerItems[i].setAdapter(_Adapter);
				if(idx!=-1 && spinerItems.length > i)
					if( spinerItems[i] != null )
						spinerItems[i].setSelection(idx);
			}else{
				break;
			}
			
		}
        // A spinner reports its initial selection once laid out, so each slot's listener also runs
        // once with the value already shown.
        this.addListener();
	}
	
	private int getIndexFromValue(int value){
    	int idx = 0;
    	if(value ==1){
    		idx = 1;
    	} else if(value ==2){
    		idx = 2;
    	} else if(value ==4){
    		idx = 3;
    	} else if(value ==8){
    		idx = 4;
    	}
    	return idx;
    }
    
    
    private int setValueFromIdx(int idx){
    	int value = 0;
    	if(idx ==1){
    		value = 1;
    	} else if(idx ==2){
    		value = 2;
    	} else if(idx ==3){
    		value = 4;
    	} else if(idx ==4){
    		value = 8;
    	}
    	return value;
    }
    
	private void addListener() {
		if(spinerItems != null && spinerItems.length > 0){
			for(int i=0;i < spinerItems.length; i++){
				final int idx = i ; 
				spinerItems[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Writes the picked id into this slot; picking entry 0 stores -1.
						defence.area_alarms[idx] = spinItemIdList[position];
						
						
						save();
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}
		
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
					
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			String txt = s.toString();
			// A clashing name only shows a toast and is not stored, so area_name keeps its last
			// unique value.
			boolean hasSameName = isSameName(txt);
			
			if(hasSameName){
				UtilUI.showToast(LanDeviceDefenceAreaModifyActivity.this, getString(R.string.defence_name_exit));
			}else{
				defence.area_name = txt;
			}
				
			}
		});
	
	}
	
	/**
	 * Compares case-insensitively against every other area, skipping the entry at idx; retyping
	 * the area's own name, or changing its case, counts as unique, while "Door" clashes with
	 * another area named "door".
	 */
	private boolean isSameName(String txt){
		boolean hasSameName = false;
		for(int i=0 ; i <LanDeviceDefenceAreaListActivity.defenceAreaList.size();i++){
			if(txt.equalsIgnoreCase(LanDeviceDefenceAreaListActivity.defenceAreaList.get(i).area_name)){
				if(idx !=i){//不是当前编辑的名字
					hasSameName = true;
					break;
				}
			}
		}
		return hasSameName;
	}

	@Override
	protected void clean() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.rightOut){//保存
			backReturn();
		}
	}

	private void save(){
		
		if(defence != null){
			LanDeviceDefenceAreaListActivity.defenceAreaList.set(idx, defence);
		}
		
	}
	
	@Override
	public void getData(String configStr) {
		myConfig = configStr;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a background thread; usedAlarmList is assigned before any message is
				// sent, so initUI never sees it unset.
				ArrayList<ConfigAlarm> allAlarmList = new ConfigAlarmParser(LanDeviceDefenceAreaModifyActivity.this).parserAlarms(myConfig);
				
				usedAlarmList = new ArrayList<ConfigAlarm>();
				
				// Three outcomes: a null or empty parse shows the fail text, alarms that are all
				// disabled show no_alarm_list, and otherwise initUI runs; in both failure cases no
				// spinners are built.
				if(allAlarmList != null && allAlarmList.size() > 0){
					for(int i=0;i < allAlarmList.size();i++){
						ConfigAlarm alarmSet = allAlarmList.get(i);
						if(alarmSet.alarm_enabled==1)
							usedAlarmList.add(alarmSet);
					}
					
					if(usedAlarmList.size()>0){
						Message msg = Message.obtain(uiHandler);
						msg.what = 1;
						msg.sendToTarget();
					}else{
						Message msg = Message.obtain(uiHandler);
						msg.what = 0;
						msg.obj = ctx.getResources().getString(R.string.no_alarm_list);
						msg.sendToTarget();
					}
				}else{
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
		// Back goes through the same name check as the save button, so a clashing name keeps the
		// user on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backReturn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backReturn(){
		// nameEdit is null until initUI runs, so back just closes the screen before the alarms load.
		if(nameEdit != null){
			// Checks again because afterTextChanged only refuses to store a clash, and the field
			// can still show one.
			boolean hasSameName = isSameName(nameEdit.getEditableText().toString());
			if(hasSameName){
				UtilUI.showToast(LanDeviceDefenceAreaModifyActivity.this, getString(R.string.defence_name_exit));
			}else{
				setResult(Const.CODE_DEFENCE_AREA_EDIT_RETURN);
				this.finish();
			}
		}else{
			this.finish();
		}
	}
	
	
}
