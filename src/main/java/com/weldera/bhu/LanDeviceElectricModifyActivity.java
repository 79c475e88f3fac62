/*
 * Edits one electric entry for the list screen, which passes the entry and an enter type in
 * through the intent. The name field, enable slider and type spinner write into that entry, and
 * the save button returns it with the type under CODE_ELECTRIC_SET_RETURN. Type 1 marks an edit;
 * any other value is treated as a new entry and forced enabled. regist sends a register command
 * through TCPCommandAsyn, and uiHandler reacts to the result messages, returning the entry and
 * closing on -28.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.weldera.bhu.asynTsk.TCPCommandAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigElectric;
import com.weldera.bhu.model.deviceMessage.DeviceCmdPairBean;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.PDProgressDialog;
import com.weldera.bhu.ui.SlidButton;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;

public class LanDeviceElectricModifyActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, SlidButton.OnChangedListener {

	EditText nameEdit;
	Spinner electricSpin;
	int type;
	SlidButton enableSlid;
	ConfigElectric alarmCfg;
	PDProgressDialog progressDialog;
	String[] electricName;
	ArrayList<Integer> selRecordIndx;
	ArrayList<Integer> selCamIdx;
	private String pnum;
	/**
	 * MSG_LOAD opens the progress dialog that case 2 later dismisses.
	 */
	private final int MSG_LOAD = 4,MSG_P2P_URL_NULL=5;


	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		tittle_txt.setText(R.string.electric_modify);
		
		LayoutInflater layoutInflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View layout = layoutInflater.inflate(R.layout.activity_device_electric_modify, null);		
		
		// initUI looks its views up through the activity, so the inflated layout must be attached
		// here first; electricName must also be read before initUI builds the spinner adapter.
		contentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Missing extras leave type 0 and alarmCfg null, which initUI treats as a new entry.
		try {
			Bundle bundle = getIntent().getExtras();
			type = bundle.getInt(Const.INTENT_ALARM_ENTER_TYPE);
			alarmCfg = (ConfigElectric) bundle.getSerializable(Const.INTENT_ALARM_CONFIG);	
		} catch (Exception e) {
		}		
		electricName= getResources().getStringArray(R.array.electric_menu);
		initUI();
		addListener();
	}

	//type		1,编辑 其他,新增
	private void initUI() {
		nameEdit = (EditText) findViewById(R.id.name_input);		
		electricSpin = (Spinner) findViewById(R.id.electric_type);	
		enableSlid = (SlidButton) findViewById(R.id.enableSlid);
		
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, electricName);	
		electricSpin.setAdapter(_Adapter);
	
		showRight();
		setRightResource(R.drawable.save_ok);
			
		// A new entry gets a blank ConfigElectric if none was passed and always starts enabled, so
		// the slider starts on.
		if( type != 1){
			if(alarmCfg == null)
				alarmCfg = new ConfigElectric();
			alarmCfg.enabled = 1;
		}
		
		if(alarmCfg!=null){
			String name = alarmCfg.name;	
			if(!name.equalsIgnoreCase("")){				
				nameEdit.setText(name);
			}
			
			if(alarmCfg.enabled==1)
				enableSlid.setChoose(true);
			else
				enableSlid.setChoose(false);
			
			// Selects the spinner index whose code equals the stored type, e.g. type 3 selects
			// index 2; with no match the spinner keeps its first item.
			for(int i=0;i<electrictype.length;i++){
				if(electrictype[i]==alarmCfg.type)
					electricSpin.setSelection(i);
			}
		}		
	}

	private void addListener() {
		enableSlid.SetOnChangedListener(this);	
		electricSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Writes the chosen code back, e.g. position 0 stores type 1; this listener is the
				// one that acts, not the empty onItemSelected of the activity.
				alarmCfg.type=electrictype[position];
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.cancel) {
			finish();
		}else if (v.getId() == R.id.rightOut) {		
			if(alarmCfg!=null){
				// An empty name blocks saving with a toast; otherwise the result is set before
				// finish so the list screen receives it.
				if(alarmCfg.name !=null&&!nameEdit.getEditableText().toString().equalsIgnoreCase("")){
					alarmCfg.name = nameEdit.getEditableText().toString();					
					saveBack();	
					finish();
				}else{
					UtilUI.showToast(this, getString(R.string.electric_name)+ getString(R.string.empty));
				}
			}	
			
		}
	}

	private void saveBack() {		
		// Reads the name again because the -28 path calls this without going through the button's
		// check.
		alarmCfg.name = nameEdit.getEditableText().toString();
		Intent data = new Intent();	
		Bundle b = new Bundle();			
		b.putSerializable(Const.INTENT_ELECTRIC_CONFIG, alarmCfg);			
		b.putInt(Const.INTENT_ALARM_ENTER_TYPE, type);
		data.putExtras(b);	
		// The list screen acts only on this result code, and the type tells it whether to update a
		// pair or add one.
		setResult(Const.CODE_ELECTRIC_SET_RETURN, data);	
	}

	@Override
	protected void clean() {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Maps spinner position to type code: position i stands for code i+1.
	 */
	int[] electrictype={1, 2, 3, 4, 5};
	
	@Override
	public void OnChanged(boolean checkState) {
		if(alarmCfg!=null){
			// Stored as 1 or 0, the values on which the list screen splits used from unused
			// entries.
			alarmCfg.enabled = checkState?1:0;
		}
	}
	
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// -28 returns the entry and closes; 2 dismisses the progress dialog and reports
			// failure.
			case -28:
				saveBack();
				finish();
				break;
			case 0:
				String errStr = (String) msg.obj;
				UtilUI.showToast(LanDeviceElectricModifyActivity.this, errStr);
				break;
			case 2:
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				UtilUI.showToast(LanDeviceElectricModifyActivity.this, getString(R.string.fail));
				break;
			case MSG_LOAD:
				progressDialog = new PDProgressDialog(LanDeviceElectricModifyActivity.this,	R.style.LoadingDialog).setMessage(getString(R.string.regist_code));
				progressDialog.show();
				break;
			}
			
		}
		
	};
	
	private void regist(int id){		
		
		// Builds the request from the register command and the id joined by the config separator,
		// paired with the expected response code.
		DeviceCmdPairBean registBean = new DeviceCmdPairBean(Const.DEVICE_REGISTER_DEVICE_REQ+Const.CONFIG_SEPRATOR+id, Const.DEVICE_REGISTER_DEVICE_RESP);
		TCPCommandAsyn timeSetTsk = new  TCPCommandAsyn(registBean, uiHandler, this, 30000, getString(R.string.regist_code) + getString(R.string.ing));
		timeSetTsk.execute();
	}
}
