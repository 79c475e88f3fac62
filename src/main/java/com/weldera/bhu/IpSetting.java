/*
 * Lets the user edit the host address, port and destination id stored for the location id passed
 * in the intent. _oncreat adds the layout to the base screen and fills the port and destination id
 * from the application. A background thread looks up the host name, and uiHandler writes it into
 * the address field. The right button saves the address first, then checks and saves the port and
 * destination id, and updates the matching stored terminal record.
 */
package com.weldera.bhu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.DBUtil;
import com.weldera.bhu.util.Tools;

import java.util.ArrayList;

public class IpSetting extends BaseActivity implements View.OnClickListener {
	EditText ipAddr;
	EditText ipport,destinationId;
	String locatioName;
	String hostPort;
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		tittle_txt.setText(R.string.net_setting);
		// The location id keys every value this screen saves.
		locatioName=getIntent().getStringExtra(Const.INTENT_LOCATION_ID);
		showRight();
		setRightResource(R.drawable.save_ok);
		LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.net_work_setting, null);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		initUI(layout);
		// The host name is looked up off the UI thread and passed through the shared field
		// hostStr. The message only wakes uiHandler, which reads hostStr.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(!(BHUApplication.getInstance().getHostSocket()).equalsIgnoreCase("")){
     				hostStr =BHUApplication.getInstance().getHostName();
      				Message msg =	Message.obtain(uiHandler);
      				msg.sendToTarget();
     			}
				
			}
		}).start();
		// Port and destination id are filled at once, while the address arrives later from the
		// thread.
		ipport.setText(String.valueOf(BHUApplication.getInstance()
				.getHostPort()));
		if(!BHUApplication.getInstance().getDestinationId().equalsIgnoreCase(""))
			destinationId.setText(BHUApplication.getInstance()
					.getDestinationId());
	}
	private void initUI(View view) {
		ipAddr = (EditText) view.findViewById(R.id.host_addr_input);
		ipport = (EditText) view.findViewById(R.id.port);
		destinationId = (EditText) view.findViewById(R.id.destination_id);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.cancel:
			ipAddr.setText("");
			finish();
			break;

		case R.id.rightOut:
			if (ipAddr.getText().toString().equalsIgnoreCase(""))
				UtilUI.showToast(this, getResources().getString(
						R.string.no_ip));
			else {
				// The address is saved before the port is checked, so it stays saved even when a
				// bad port stops the rest.
				BHUApplication.getInstance().saveHostIp(
						ipAddr.getText().toString(),locatioName);
				String port = ipport.getText().toString();
				// The port and destination id are saved only if both are non-empty and the port
				// matches Tools.TYPE_NUM and fits an int.
				if (!port.equalsIgnoreCase("")&&!destinationId.getText().toString().equalsIgnoreCase("")  ) {
					int result = Tools.matchText(port);
					// Keeping at most nine digits keeps the value within int range. The largest
					// case, 999999999, is below 2147483647, so Integer.valueOf cannot overflow.
					if (result == Tools.TYPE_NUM && port.length() < 10) {
						BHUApplication.getInstance().saveHostPort(
								Integer.valueOf(port),locatioName);
						BHUApplication.getInstance().saveDestinationId(destinationId.getText().toString() ,locatioName);
						// Stored terminals are looked up under the P2P user's name when logged in
						// that way, and under "_localUser" otherwise.
						boolean isP2p=BHUApplication.getInstance().getCurLoginType();
						String acount="_localUser";
						if(isP2p)
							acount=BHUApplication.getInstance().getP2PUser().getUserName();
						ArrayList<SqliteTerminal> localTerminalList=	BHUApplication.getInstance().getTernimals(isP2p, acount);
			    		   int inLocalidx=	DBUtil.isInArrayList(locatioName, localTerminalList);
			    		// A result above -1 is an index into the list, and only that matching
			    		// terminal gets the new address, port and destination id.
			    		if(inLocalidx>-1){
			    			SqliteTerminal localTernimal=	localTerminalList.get(inLocalidx);
			    			localTernimal.setIp(ipAddr.getText().toString());
			    			localTernimal.setPort(Integer.valueOf(port));
			    			localTernimal.setPnum(destinationId.getText().toString());
			    			BHUApplication.getInstance().editeAternimal(localTernimal);

			    		}
							
					} else {
						UtilUI.showToast(this, getResources().getString(
								R.string.port_not_num));
						break;
					}
				}
					else{
						// When one field is empty, the port is checked first, so an empty port
						// hides a missing destination id.
						if (port == null || port.equalsIgnoreCase("")) {
							UtilUI.showToast(this, getResources().getString(
									R.string.port_not_num));
							break;
						}
						if (destinationId.getText().toString().equalsIgnoreCase("")) {
							UtilUI.showToast(this, getResources().getString(
									R.string.no_destination_id));
							break;
						}
					}
					// Reached only when both fields were non-empty and the port was valid; every
					// failure breaks out before this point.
					UtilUI.showToast(this, getResources().getString(
							R.string.save_succ));
					finish();
				}

			break;

		default:
			break;
		}

	}

	@Override
	protected void clean() {

	}
	String hostStr;
	 /**
	  * Runs on the UI thread and leaves the field untouched if no host name was found.
	  */
	 Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(hostStr!=null)
			    ipAddr.setText(hostStr);
		}
	} ;
}
