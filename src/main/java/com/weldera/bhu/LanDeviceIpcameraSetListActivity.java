/*
 * Lists the IP cameras that the device reports and lets the user bind an unbound camera to one of
 * the device's upper video channels. On create a GetInfoConfigAsyn request returns JSON, and
 * onipcameraData turns its nvt_infos array into ipcameraList. If that list is not empty,
 * LocalConfigReadAsyn reads the config text and getData parses its video channels on a worker
 * thread. Handler case 1 then marks each camera whose serial number matches a channel as connected
 * and shows the list. Tapping an unbound camera opens a picker that edits channelist index 2 or 3,
 * and the save button writes channelist back into the stored config text.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.GetInfoConfigAsyn;
import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.DeviceCmdPairBean;
import com.weldera.bhu.model.deviceMessage.IpcamerType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigChannelVideoParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanDeviceIpcameraSetListActivity extends BaseActivity implements AdapterView.OnItemClickListener, onGetDataSucc {
	/**
	 * ipcameraList, channelist and myConfig are filled by callbacks and worker threads, then read
	 * by mHandler, the adapter and the dialog on the UI thread.
	 */
	Context ctx;
	ListView listview;
	VedioListAdapter ipcameraAdaper;
	String myConfig;
	IniEditor ini;
	int curDeviceIdx;
	ViewGroup foot;
	static ArrayList<ConfigType.VIDEO_CONFIG> vedioList;
	int listItemheight;
	String tittle;
	DeviceCmdPairBean ipcameraPair;
	GetInfoConfigAsyn getIpcamera;
	LocalConfigReadAsyn getConfigAsy;
	ArrayList<ConfigType.VIDEO_CHANNEL> channelist;
	boolean finishSearchIpcamera;
	String[] connectChannels;
	ArrayList<Boolean> isCamerConnectList;
	ArrayList<IpcamerType> ipcameraList;
	ArrayList<Integer> keyList;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = this;
		initUI();
		addListener();

		// A request and response pair of command constants that tells GetInfoConfigAsyn which
		// exchange to run with the device.
		ipcameraPair = new DeviceCmdPairBean(Const.DEVICE_IPCAM_REQ, Const.DEVICE_IPCAM_RESP);
		// These names serve as the picker's items, and the chosen one is also written into the
		// channel's channel_name.
		connectChannels = getResources().getStringArray(R.array.ipcamera_relative_name);

		getIpcamera();
	}

	private void getIpcamera() {
		if (getIpcamera != null) {
			getIpcamera.cancel(true);
			getIpcamera = null;
		}
		String host = BHUApplication.getInstance().getDeviceHost();
		int port = BHUApplication.getInstance().getDevicePort();
		// Without a device address no search starts, so the list stays empty and has no adapter.
		if (host == null || port == 0) {
			return;
		}

		getIpcamera = new GetInfoConfigAsyn(ipcameraPair, mHandler, ctx, host, port, 30000, 
				getResources().getString(R.string.search_now)+getResources().getString(R.string.ipcamera), onipcameraData);
		getIpcamera.execute();
	}

	public onGetDataSucc onipcameraData = new onGetDataSucc() {
		@Override
		public void getData(String configStr) {
			// A null or empty reply reports no_data through handler case 0.
			if (configStr != null && !configStr.equalsIgnoreCase("")) {
				try {
					String data = configStr;
					// getJSONArray throws JSONException when nvt_infos is missing, and the catch
					// below turns that into parser_error.
					JSONArray arr = new JSONObject(data).getJSONArray("nvt_infos");
					if (arr != null) {
						ipcameraList = new ArrayList<IpcamerType>();
						int len = arr.length();
						for (int i = 0; i < len; i++) {
							IpcamerType ipcamera = new IpcamerType();
							JSONObject ipCameraObj = arr.getJSONObject(i);
							// Each key is optional; a missing key leaves that IpcamerType field at
							// its default.
							if (ipCameraObj.has("manufacturer")) {
								ipcamera.manufactor = ipCameraObj.getString("manufacturer");
							}
							if (ipCameraObj.has("model")) {
								ipcamera.model = ipCameraObj.getString("model");
							}
							if (ipCameraObj.has("firmware_version")) {
								ipcamera.firmware_version = ipCameraObj.getString("firmware_version");
							}
							if (ipCameraObj.has("serial_number")) {
								ipcamera.serial_number = ipCameraObj.getString("serial_number");
							}
							if (ipCameraObj.has("hardware_id")) {
								ipcamera.hardware_id = ipCameraObj.getString("hardware_id");
							}
							if (ipCameraObj.has("ip_address")) {
								ipcamera.ip_address = ipCameraObj.getString("ip_address");
							}
							ipcameraList.add(ipcamera);
						}
						// With no cameras found, the channel config is never requested and case 1
						// never runs.
						if (ipcameraList != null && !ipcameraList.isEmpty()) {
							loadConfigVideoData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = Message.obtain(mHandler);
					msg.what = 0;
					msg.obj = getResources().getString(R.string.parser_error);
					msg.sendToTarget();
				}
			} else {
				Message msg = Message.obtain(mHandler);
				msg.what = 0;
				msg.obj = getResources().getString(R.string.no_data);
				msg.sendToTarget();
			}
		}
	};

	/**
	 * Its result comes back through this activity's getData, the same callback interface used by
	 * onipcameraData.
	 */
	private void loadConfigVideoData() {
		if (getConfigAsy != null) {
			getConfigAsy.cancel(true);
			getConfigAsy = null;
		}
		String host = BHUApplication.getInstance().getDeviceHost();
		int port = BHUApplication.getInstance().getDevicePort();
		if (host == null || port == 0) {
			return;
		}
		getConfigAsy = new LocalConfigReadAsyn(mHandler, ctx, getResources().getString(R.string.search_now)
				+ getResources().getString(R.string.cam_list), this);
		getConfigAsy.execute();
	}

	private void initUI() {
		showRight();
		setRightResource(R.drawable.save_ok);
		tittle_txt.setText(R.string.ipcamera);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 用LayoutInflater得到布局
		View layout = inflater.inflate(R.layout.list, null);
		listview = (ListView) layout.findViewById(R.id.list);
		listview.setSelector(R.color.transparent);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void addListener() {
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.rightOut) {
			// The save runs off the UI thread; an empty or never-loaded channel list is reported
			// as a failed save, not sent to the parser.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (channelist != null && channelist.size() > 0) {
						boolean isSave = new ConfigChannelVideoParser(LanDeviceIpcameraSetListActivity.this)
								.saveChannelConfig(myConfig, channelist);
						if (isSave) {
							Message msg = Message.obtain(mHandler);
							msg.what = -29;
							msg.sendToTarget();
						} else {
							Message msg = Message.obtain(mHandler);
							msg.what = 0;
							msg.obj = getString(R.string.save) + getString(R.string.device_setting) + getString(R.string.fail);
							msg.sendToTarget();
						}
					} else {
						Message msg = Message.obtain(mHandler);
						msg.what = 0;
						msg.obj = getString(R.string.save) + getString(R.string.device_setting) + getString(R.string.fail);
						msg.sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	protected void clean() {

	}

	/**
	 * Case 0 puts the message into the page hint via setHintText and does not show a toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setHintText((String) msg.obj);
				break;
			case -29:
				finish();
				break;
			case 1: {
				// 判断VIDEO_CHANNEL 里哪个和IPCAMERA列表里的一致 标号为已经连接摄像头
				for (int i = 0; i < ipcameraList.size(); i++) {
					IpcamerType ipCam = ipcameraList.get(i);
					for (int j = 0; j < channelist.size(); j++) {
						// A match at index 2 is labelled channel_3 and one at index 3 channel_4; a
						// match at index 0 or 1 only marks the camera connected and sets no name
						// here.
						if (channelist.get(j).serial_number.equalsIgnoreCase(ipCam.serial_number)) {
							ipCam.isConnect = true;
							if (j == 2) {
								ipCam.connectChannelName = getString(R.string.channel_3);
							}
							if (j == 3) {
								ipCam.connectChannelName = getString(R.string.channel_4);
							}
						}
					}
					ipcameraList.set(i, ipCam);
				}
				setDataSucc();
				listview.setVisibility(View.VISIBLE);
				// A new adapter is created on each case 1, and it reads ipcameraList directly.
				ipcameraAdaper = new VedioListAdapter(ctx);
				listview.setAdapter(ipcameraAdaper);
				listItemheight = listview.getMeasuredHeight();
				ipcameraAdaper.notifyDataSetChanged();
				// If no camera matched any channel, a toast tells the user so that they know to
				// bind one.
				boolean isconnect = false;
				for (int i = 0; i < ipcameraList.size(); i++) {
					if (ipcameraList.get(i).isConnect) {
						isconnect = true;
						break;
					}
				}
				if (!isconnect) {
					UtilUI.showToast(ctx, getString(R.string.ipcamera_not_connect_channel));
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ipcameraAdaper.notifyDataSetChanged();
		if (!ipcameraList.get(position).isConnect) {
			showconnectChannelDialog(connectChannels, position);
		}
	}

	public class UserItemBean {
		public ConfigType.USER_CONFIG user;
		public boolean isExpand;
	}

	public class VedioListAdapter extends BaseAdapter {
		Context ctx;

		public VedioListAdapter(Context c) {
			ctx = c;
		}

		@Override
		public int getCount() {
			// Stays 0 until onipcameraData has built the list.
			return (ipcameraList == null) ? 0 : ipcameraList.size();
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
			// A fresh row is inflated on each call, with convertView unused.
			View view = LayoutInflater.from(ctx).inflate(R.layout.device_ipcamera_list_item, parent, false);
			TextView ipcameraName = (TextView) view.findViewById(R.id.user_item_name);
			ImageView statusImg = (ImageView) view.findViewById(R.id.connectionState);
			TextView serial_number = (TextView) view.findViewById(R.id.serial_number);
			TextView channel = (TextView) view.findViewById(R.id.channelname);
			ipcameraName.setText(ipcameraList.get(position).model);
			serial_number.setText(ipcameraList.get(position).serial_number);
			// Connected rows show the connect icon and channel name; others show the disconnect
			// icon and a blank channel.
			if (ipcameraList.get(position).isConnect) {
				statusImg.setImageResource(R.drawable.connect);
				channel.setText(ipcameraList.get(position).connectChannelName);
			} else {
				statusImg.setImageResource(R.drawable.disconnect);
				channel.setText("");
			}
			return view;
		}

		public class ViewHolder {
			TextView userTitle;
			ViewGroup itemExpanLayout;
		}
	}

	@Override
	public void getData(String configStr) {
		myConfig = configStr;
		new Thread(new Runnable() {
			public void run() {
				ConfigChannelVideoParser vedioparser = new ConfigChannelVideoParser(LanDeviceIpcameraSetListActivity.this);
				channelist = vedioparser.parserChannel(myConfig);
				// At least four channels are required, because case 1 and the picker address
				// channelist indices 2 and 3.
				if (channelist != null && channelist.size() >= 4) {
					Message msg = Message.obtain(mHandler);
					msg.what = 1;
					msg.sendToTarget();
				} else {
					Message msg = Message.obtain(mHandler);
					msg.what = 0;
					msg.obj = ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	private void showconnectChannelDialog(final String[] items, final int camIdx) {
		if (items != null) {
			// A whichButton equal to items.length is treated as no selection and changes nothing.
			final int endIdx = items.length;
			MMAlert.showAlert(this, getString(R.string.connect_channel), items, null, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					if (whichButton != endIdx) {
						// Edits happen only when exactly four channels were parsed.
						if (channelist != null && channelist.size() == 4) {
							// Picker item 0 maps to channelist index 2 and item 1 to index 3; for
							// example whichButton 1 enables index 3, sets its type to 1 and names
							// it items[1].
							ConfigType.VIDEO_CHANNEL channel = channelist.get(whichButton + 2);
							channel.channel_enabled = 1;
							channel.channel_type = 1;
							channel.channel_name = items[whichButton];
							// The camera's serial number is copied into the channel, the same
							// field that case 1 matches on.
							channel.serial_number = ipcameraList.get(camIdx).serial_number;
							channelist.set(whichButton + 2, channel);
							IpcamerType ipcammer = ipcameraList.get(camIdx);
							ipcammer.connectChannelName = items[whichButton];
							ipcammer.isConnect = true;
							ipcameraList.set(camIdx, ipcammer);
							// Changes stay in memory until the save button writes channelist into
							// myConfig.
							ipcameraAdaper.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}
}
