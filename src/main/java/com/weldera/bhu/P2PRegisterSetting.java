/*
 * Shows the P2P registration settings page. It fills the IMEI field from the application's source
 * ID and the host field from its P2P host, writes edited non-empty values back in onPause, and
 * offers a choice between email registration and another registration screen. Clicks go first to
 * the base class and then to this activity, where the register button opens the choice dialog and
 * the right title button closes the page.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.util.Const;

public class P2PRegisterSetting extends BaseActivity implements OnClickListener{
	Button regitBtn;
	EditText ipAddr;
	String locatioName;
	EditText imeiInput;
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.p2p_net_work_setting, null);
		 locatioName=getIntent().getStringExtra(Const.INTENT_LOCATION_ID);
		 this.setRightResource(R.drawable.save_ok);
		 this.showRight();
		 tittle_txt.setText(R.string.p2p_regist);
		ipAddr=(EditText)layout.findViewById(R.id.host_addr_input);
		regitBtn=(Button)layout.findViewById(R.id.regist);
		imeiInput=(EditText)layout.findViewById(R.id.imeishow);
		//初始化IMEI编号
		contentLayout.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// When no source ID is stored, the field stays empty and shows a hint instead.
		String imei=BHUApplication.getInstance().getSourceID();
		if(imei!=null&&!imei.equalsIgnoreCase("")){
			imeiInput.setText(imei);
		}else{
			imeiInput.setHint(R.string.imei_unkown);
		}
		imeiInput.setEnabled(true);
		addListner();
		// The P2P host is shown only when the host socket string is not empty; equalsIgnoreCase is
		// called on that string, so it must not be null.
		if(!BHUApplication.getInstance().getHostSocket().equalsIgnoreCase("")){
			ipAddr.setText(BHUApplication.getInstance().getP2PHost());
		}
	}
	private void addListner() {

		regitBtn.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.regist:
			delDialog();
			break;
		case R.id.rightOut:
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Returns true whenever a P2P host is stored, including an empty one.
	 */
	private boolean checkHostCorrect(){
		 boolean iscorrect=false;
		 if(BHUApplication.getInstance().getP2PHost()!=null){
			 iscorrect=true;
		 }
		 return iscorrect;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Values are saved on pause so they outlast the screen; an empty field keeps the value
		// stored before rather than clearing it.
		if(!imeiInput.getEditableText().toString().equalsIgnoreCase("")){
			BHUApplication.getInstance().setSourceId(imeiInput.getEditableText().toString());
		}
		if(!ipAddr.getEditableText().toString().equalsIgnoreCase("")){
			BHUApplication.getInstance().setP2PHost(ipAddr.getEditableText().toString());
		}
	}

	@Override
	protected void delDialog() {
		final String[] item=getResources().getStringArray(R.array.p2p_regist_way);
		// Item 0 opens email registration and item 1 opens P2pRegistActivity; any other choice
		// does nothing.
		MMAlert.showAlert(this, getResources().getString(R.string.registway), item, null,new MMAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						if(whichButton == 0){
							Intent emailIntent=new Intent(P2PRegisterSetting.this, P2pRegistbyEmailActivity.class);
							startActivity(emailIntent);
						}else if(whichButton == 1){
							Intent registIntent=new Intent(P2PRegisterSetting.this, P2pRegistActivity.class);
							startActivity(registIntent);
						}
					}
				});
	
	}
	@Override
	protected void clean() {
		
	}

}
