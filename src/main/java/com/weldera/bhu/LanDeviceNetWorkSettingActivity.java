/*
 * Shows and edits a device's network configuration. On creation it starts an asynchronous read of
 * the stored config text, and the result arrives through getData, which parses it into a
 * NETWORK_CONFIG and copies it into the text fields and slide switches. Tapping a row opens an
 * input dialog that writes straight into that row's text field, while the DHCP switch writes into
 * the parsed config object. Saving (the right title button) or the default button updates the
 * shared networkConfig and writes it back on a background thread, and uiHandler then closes the
 * screen on success or shows a failure hint. networkConfig stays null until getData has parsed a
 * config, so neither save path runs before then.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigNetworkparser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.SlidButton;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.DisplayUtil;

public class LanDeviceNetWorkSettingActivity extends BaseActivity implements onGetDataSucc{
	ViewGroup serverOut,serportOut,unityportOut;
	SlidButton upnpSlidBtn,dhcpSlidbtn;
	TextView serIptxt,serverPortTxt,iptxt,maskTxt,gateWayTxt,unityportTxt;
	CustomDialog p2pInputDialog;
	EditText timeEdit;
	Button onekeyBtn;
	/**
	 * Raw config text from the last read, kept so saveNetWork can rewrite it together with the
	 * edited networkConfig.
	 */
	String myConfig;
	Context ctx;
	LocalConfigReadAsyn getConfi;
	/**
	 * Parsed config shared by the UI thread and the save threads. It is null until getData parses
	 * successfully, and every save path checks it first.
	 */
	ConfigType.NETWORK_CONFIG networkConfig;
	@Override
	public void getData(String configStr) {
		// Callback from the LocalConfigReadAsyn started in loadData with this activity as
		// listener. If the parser returns null, no field is filled and networkConfig stays null,
		// which blocks saving.
		myConfig=configStr;
		networkConfig=new ConfigNetworkparser(this).parserNetwork(myConfig);
		if(networkConfig!=null){
			serIptxt.setText(networkConfig.server_address);
			serverPortTxt.setText(String.valueOf(networkConfig.server_port));
			unityportTxt.setText(String.valueOf(networkConfig.unity_port));
			iptxt.setText(networkConfig.ip_address);
			maskTxt.setText(networkConfig.net_mask);
			gateWayTxt.setText(networkConfig.default_gateway);
			// dhcp_enabled is stored as an int and only 1 counts as on, so 0 or any other value
			// shows the switch off.
			dhcpSlidbtn.setChoose(networkConfig.dhcp_enabled==1);
			dhcpSlidbtn.postInvalidate();
			// The UPnP switch is set on whenever a config parses, whatever its content. Its change
			// listener is empty, so it does not alter the saved config.
			upnpSlidBtn.setChoose(true);
			upnpSlidBtn.postInvalidate();
		}
		
	}
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		// Order matters: initUI must find the views before addListener attaches to them and before
		// the read started by loadData fills them.
		ctx=this;
		initUI();
		loadData();
		addListener();
	}

	private void initUI() {
		showRight();
		setRightResource(R.drawable.save_ok);
		tittle_txt.setText(R.string.device_net_set);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.device_network_setting_activity,null);
		serverOut=(ViewGroup)layout.findViewById(R.id.serverAddOut);
		serportOut=(ViewGroup)layout.findViewById(R.id.server_port_out);
		unityportOut=(ViewGroup)layout.findViewById(R.id.unity_portout);
		serIptxt=(TextView)layout.findViewById(R.id.serverAdd);
		serverPortTxt=(TextView)layout.findViewById(R.id.serverport);
		iptxt=(TextView)layout.findViewById(R.id.ip_addr);
		maskTxt=(TextView)layout.findViewById(R.id.mask_addr);
		gateWayTxt=(TextView)layout.findViewById(R.id.gatway);
		unityportTxt=(TextView)layout.findViewById(R.id.unity_port);
		upnpSlidBtn=(SlidButton)layout.findViewById(R.id.upnpSlid);
		dhcpSlidbtn=(SlidButton)layout.findViewById(R.id.dhcpSlid);
		onekeyBtn=(Button)layout.findViewById(R.id.defaultBtn);
		contentLayout.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}
	private void addListener() {
		serverOut.setOnClickListener(this);
		serportOut.setOnClickListener(this);
		unityportOut.setOnClickListener(this);
		upnpSlidBtn.SetOnChangedListener(new SlidButton.OnChangedListener(){
			@Override
			public void OnChanged(boolean checkState) {
			
				
			}
		});
		dhcpSlidbtn.SetOnChangedListener(new SlidButton.OnChangedListener(){
			@Override
			public void OnChanged(boolean checkState) {
				// Toggling before the config has loaded changes no data, and getData later resets
				// the switch from the parsed value.
				if(networkConfig!=null){
					networkConfig.dhcp_enabled=(checkState?1:0);
				}
			}
		});
		onekeyBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.serverAddOut){
			setText(serIptxt,getString(R.string.server_Addr));
		}
		if(v.getId()==R.id.server_port_out){
			setText(serverPortTxt,getString(R.string.server_port));
		}
		if(v.getId()==R.id.unity_portout){
			setText(unityportTxt,getString(R.string.unity_port));
		}
		if(v.getId()==R.id.rightOut){
			// An empty address or port field aborts the save before the config is touched.
			if(TextUtils.isEmpty(serIptxt.getText().toString())||TextUtils.isEmpty(serverPortTxt.getText().toString())||TextUtils.isEmpty(unityportTxt.getText().toString())){
				UtilUI.showToast(ctx, getString(R.string.no_network_data));
				return;
			}
			// the device configuration has to be loaded before it can be changed
			if(networkConfig==null){
				UtilUI.showToast(ctx, getString(R.string.get_net_data_first));
				return;
			}
			int serverPort,unityPort;
			// Both ports are parsed before any field of networkConfig is assigned, so an entry
			// such as "80a" leaves the config unchanged.
			try{
				serverPort=Integer.valueOf(serverPortTxt.getText().toString());
				unityPort=Integer.valueOf(unityportTxt.getText().toString());
			}catch(NumberFormatException e){
				UtilUI.showToast(ctx, getString(R.string.no_network_data));
				return;
			}
			networkConfig.server_address=serIptxt.getText().toString();
			networkConfig.server_port=serverPort;
			networkConfig.unity_port=unityPort;
			// saveNetWork runs off the UI thread and the result returns through uiHandler: what
			// -29 closes the screen, and what 0 carries the composed failure text for setHintText.
			new Thread(new Runnable(){
				@Override
				public void run() {
					if(networkConfig!=null){
						boolean isSave=new ConfigNetworkparser(LanDeviceNetWorkSettingActivity.this).saveNetWork(myConfig, networkConfig);
						if(isSave){
							Message msg=Message.obtain(uiHandler);
							msg.what=-29;
							msg.sendToTarget();
						}else{
							Message msg=Message.obtain(uiHandler);
							msg.what=0;
							msg.obj=""+getString(R.string.save)+getString(R.string.device_setting)+getString(R.string.fail);
							msg.sendToTarget();
						}
					}
				}
			}).start();
		}
		if(v.getId()==R.id.cancel){
			finish();
		}
		if(v.getId()==R.id.defaultBtn){
			// Resets address, ports and DHCP to fixed defaults and saves at once, without showing
			// the new values in the fields first.
			if(networkConfig!=null){
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(networkConfig!=null){
							networkConfig.server_address="device-server.example";
							networkConfig.server_port=7780;
							networkConfig.unity_port=8080;
							networkConfig.dhcp_enabled=1;
							boolean isSave=new ConfigNetworkparser(LanDeviceNetWorkSettingActivity.this).saveNetWork(myConfig, networkConfig);
							if(isSave){
								Message msg=Message.obtain(uiHandler);
								msg.what=-29;
								msg.sendToTarget();
							}else{
								Message msg=Message.obtain(uiHandler);
								msg.what=0;
								msg.obj=""+getString(R.string.save)+getString(R.string.device_setting)+getString(R.string.fail);
								msg.sendToTarget();
							}
						}
					}
				}).start();
			}else{
				UtilUI.showToast(ctx, getString(R.string.get_net_data_first));
			}
			
		}
	}

	Handler uiHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Code 0 shows msg.obj as hint text.
				setHintText((String)msg.obj);
				break;
			case -29:
				finish();
				break;
			default:
				break;
			}
		};
	};
	private void loadData() {
		// Cancels a read still in progress, so only one task is left to deliver getData.
		if(getConfi!=null){
			getConfi.cancel(true);
			getConfi=null;
		}
		getConfi=new LocalConfigReadAsyn(uiHandler, ctx, getString(R.string.search_now)+getString(R.string.net_setting), this);
		getConfi.execute();
	}
	
	@Override
	protected void clean() {
		
	}
	/**
	 * Opens an input dialog titled showTittle. OK copies the typed text into showtxt without any
	 * check, so format checks happen only on save. The dialog and its EditText are kept in fields,
	 * so each call replaces the previous ones.
	 */
	private void setText(final TextView showtxt,String showTittle){
		int width=DisplayUtil.getSreenHWidth(this);
        p2pInputDialog = new CustomDialog(this, 
        		width, ViewGroup.LayoutParams.WRAP_CONTENT,R.layout.dialog_p2p_device_timesetting, R.style.MyDialog); 
        p2pInputDialog.show();
        timeEdit=(EditText)p2pInputDialog.findViewById(R.id.input_time);
        // The hint is cleared, so only the dialog title shows which value is being entered.
        timeEdit.setHint("");
        // a field that takes numbers only (the ports) hands its input type to the dialog
        if (showtxt.getInputType() != InputType.TYPE_NULL)
        	timeEdit.setInputType(showtxt.getInputType());
		TextView dialog_tittle=(TextView)p2pInputDialog.findViewById(R.id.dialog_tittle);
		TextView rightTxt=(TextView)p2pInputDialog.findViewById(R.id.rightlabel);
		dialog_tittle.setText(showTittle);
		rightTxt.setText(showTittle);
        Button okBtn=(Button)p2pInputDialog.findViewById(R.id.addTerminal_ok);
        Button cancelBtn=(Button)p2pInputDialog.findViewById(R.id.addTerminal_cancel);
        okBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		showtxt.setText(timeEdit.getEditableText().toString());
        		p2pInputDialog.dismiss();
        	}
        });
        cancelBtn.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		p2pInputDialog.dismiss();
        	}
        });
	
	}
}
