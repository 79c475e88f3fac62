/*
 * Lists alarm types with a count of alarms for each type, and opens a type's alarms when it is
 * tapped. On create, GetDeviceList queues a request for the alarm device list and polls the
 * message queue for the reply by sequence id. On a good reply, onPostExecute builds the type keys,
 * parses stored alarm XML, groups the alarms into DataManager.groupWithListHashMap and counts them
 * per type. It then posts code 1 to uiHandler and starts a Timer whose GetNewAlarmTask repeats the
 * group, count and post steps for unread alarms. Clear-voice results return to uiHandler as codes
 * 250 to 252, and the time search bar opens AlarmSearchListActivity.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldera.bhu.adapter.AlarmTypeListAdapter;
import com.weldera.bhu.adapter.NameCount;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.ClearVoiceAsyn;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.model.AlarmType;
import com.weldera.bhu.model.saxparser.AlarmMsgHandler;
import com.weldera.bhu.model.saxparser.GetParamMsgHandler;
import com.weldera.bhu.model.xmlMessage.ParamGetMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.ClearVoicePopWindow;
import com.weldera.bhu.ui.DateTimePickDialogUtil;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.TimeEditSearch;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.AlarmSortByName;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AlarmTypeListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Alarm types from the device-list reply; their names become the keys of nameHasData.
	 */
	ArrayList<AlarmType> typeList;
	/**
	 * Alarms used for counting; reassigned by parserAlarmList and by each GetNewAlarmTask run.
	 */
	ArrayList<AlarmInfoType> alarmList;
	/**
	 * Type name mapped to the number of alarms in alarmList whose type name matches it, ignoring
	 * case; the adapter reads it.
	 */
	HashMap<String, Integer> nameHasData;

	AlarmTypeListAdapter typeListAdapter;

	GetDeviceList deviceAsn;

	ClearVoicePopWindow clearVoicePop;
	ClearVoiceAsyn clearVoiceTsk;

	ListView typeListview;

	/**
	 * Polling timer, started after a good device-list reply and again on each new intent;
	 * onDestroy cancels it.
	 */
	Timer getNewAlarmTimer;
	GetNewAlarmTask newAlarmTsk;
	/**
	 * Raw alarm XML strings from DataManager, parsed once after the device list arrives.
	 */
	ArrayList<String> alarmInfoStr;

	/********************* Socket 时间搜索 *******************/
	ImageButton searchBtn;
	EditText startTime;
	EditText endTime;
	/**************************************************/
	int protocolType;

	private String TAG = "AlarmTypeListActivity";
	String title = "";

	/**
	 * Click listener for R.id.clear_btn; it cancels any running clear task first, so that a fresh
	 * ClearVoiceAsyn is the one reporting through uiHandler.
	 */
	View.OnClickListener onitemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clear_btn:
				if (clearVoiceTsk != null)
					clearVoiceTsk.cancel(true);

				clearVoiceTsk = new ClearVoiceAsyn(
						AlarmTypeListActivity.this.uiHandler);
				clearVoiceTsk.execute();
				break;
			}
		}
	};

	@Override
	protected void _oncreat(Bundle savedInstanceState) {

		getIntent();
		// The protocol type comes from the launching intent and defaults to Const.TYPE_SOCKET.
		protocolType = getIntent().getIntExtra(Const.TYPE_PROTOCOL, Const.TYPE_SOCKET);

		initUI();

		addListener();

		// Shows the loading state before the request, and cancels any earlier fetch that is still
		// running.
		setLoading();
		if (deviceAsn != null) {
			if (!deviceAsn.isCancelled()) {
				deviceAsn.cancel(false);
				deviceAsn = null;
			}
		}

		deviceAsn = new GetDeviceList();
		deviceAsn.execute();

	}

	private void addListener() {

		typeListview.setOnItemClickListener(this);
		typeListview.setSelector(R.color.transparent);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both times must be non-empty, or only a toast is shown; otherwise the two field
				// texts go to the search screen as extras.
				if (startTime.getText().toString().equalsIgnoreCase("")
						|| endTime.getText().toString().equalsIgnoreCase(""))
					UtilUI.showToast(AlarmTypeListActivity.this, getResources()
							.getString(R.string.compelet_search_time));
				else {
					Intent alarmSearchIntent = new Intent(
							AlarmTypeListActivity.this,
							AlarmSearchListActivity.class);
					alarmSearchIntent.putExtra(Const.INTENT_START_TIME,
							startTime.getText().toString());
					alarmSearchIntent.putExtra(Const.INTENT_END_TIME,
							endTime.getEditableText().toString());
					startActivity(alarmSearchIntent);
				}

			}
		});

		// Suppress the soft keyboard; times are picked from a dialog
		startTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				startTime.setInputType(InputType.TYPE_NULL);
				// Returning false lets the touch go on being handled, so the click listener still
				// opens the picker.
				return false;
			}
		});
		endTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				endTime.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});

		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker starts at Tools.getCurTime and writes the chosen value into the field
				// it is given.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AlarmTypeListActivity.this, Tools
								.getCurTime(AlarmTypeListActivity.this));
				dateTimePicKDialog.dateTimePicKDialog(startTime);
			}
		});
		endTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AlarmTypeListActivity.this, Tools
								.getCurTime(AlarmTypeListActivity.this));
				dateTimePicKDialog.dateTimePicKDialog(endTime);
			}
		});
	}

	private void initUI() {

		tittle_txt.setText(R.string.alarm_list);
		showRight();
		setRightResource(R.drawable.menu);

		LayoutInflater flater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The screen layout is added to the base activity's contentLayout, filling it.
		View layout = flater.inflate(R.layout.activity_alarm_type, null);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		typeListview = (ListView) layout.findViewById(R.id.list);

		TimeEditSearch searchBar = (TimeEditSearch) layout
				.findViewById(R.id.searchBar);
		searchBtn = searchBar.getSearchBtn();
		startTime = searchBar.getStartEdit();
		endTime = searchBar.getEndEdit();

	}

	/**
	 * Starts every type name at count 0; duplicate names share one key, and a null typeList gives
	 * an empty map.
	 */
	private void initnameHasData() {
		nameHasData = new HashMap<String, Integer>();
		if (typeList != null) {
			for (int i = 0; i < typeList.size(); i++) {
				nameHasData.put(typeList.get(i).getTypeName(), 0);
			}
		}
	}

	/**
	 * Recounts each existing key against alarmList and only replaces values, so the key iteration
	 * stays valid and alarms of unknown types add no rows. Example: keys {A, B} and alarm types
	 * [a, A, C] give A=2, B=0.
	 */
	private void checkChangeState() {
		// change state
		if (nameHasData != null) {
			Iterator<String> iterator = nameHasData.keySet().iterator();
			int num = 0;
			while (iterator.hasNext()) {
				String key = iterator.next();
				nameHasData.get(key).intValue();
				// The count restarts for each key.
				num = 0;
				if (alarmList != null && alarmList.size() > 0) {
					for (int i = 0; i < alarmList.size(); i++) {
						if (alarmList.get(i).getAlarmTypeName()
								.equalsIgnoreCase(key))
							num++;
					}
				}
				nameHasData.put(key, num);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getNewAlarmTimer != null)
			getNewAlarmTimer.cancel();
	}

	/**
	 * A cancelled Timer cannot be reused, and a TimerTask cannot be scheduled twice, so both are
	 * replaced before polling restarts.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// 继续回收机制
		if (getNewAlarmTimer != null) {
			getNewAlarmTimer.cancel();
			getNewAlarmTimer = null;
		}

		if (newAlarmTsk != null)
			newAlarmTsk.cancel();
		newAlarmTsk = null;

		newAlarmTsk = new GetNewAlarmTask();
		getNewAlarmTimer = new Timer();
		// Polling starts after 1000 ms and repeats every 500 ms.
		getNewAlarmTimer.scheduleAtFixedRate(newAlarmTsk, 1000, 500);
	}

	/**
	 * Sorts the list in place with AlarmSortByName, then walks runs of equal type names and
	 * appends each run to that name's list in DataManager.groupWithListHashMap, creating the list
	 * when it is absent. Lists are appended to, not replaced, so repeated calls add more entries.
	 * Trace: [A1, A2, B1] adds A1 at once; A2 is buffered; at B1 the buffer [A2] joins A's list;
	 * B1 is last, so it joins B's list.
	 */
	private void setGroupAlarmType(ArrayList<AlarmInfoType> alarmArrayList) {
		if (alarmArrayList != null && alarmArrayList.size() > 0) {
			Collections.<AlarmInfoType> sort(alarmArrayList,
					new AlarmSortByName());
			ArrayList<AlarmInfoType> tempArray = new ArrayList<AlarmInfoType>();

			ArrayList<AlarmInfoType> tempArray2 = DataManager.groupWithListHashMap
					.get(alarmArrayList.get(0).getAlarmTypeName());
			if (tempArray2 == null)
				tempArray2 = new ArrayList<AlarmInfoType>();
			// The first alarm is added directly; the loop only buffers alarms from index 1 on.
			tempArray2.add(alarmArrayList.get(0));
			DataManager.groupWithListHashMap.put(alarmArrayList.get(0)
					.getAlarmTypeName(), tempArray2);
			for (int i = 1; i < alarmArrayList.size(); i++) {
				// the list is sorted by type: a new type begins where the name changes
				if (!alarmArrayList.get(i).getAlarmTypeName()
						.equals(alarmArrayList.get(i - 1).getAlarmTypeName())) {
					// Flushes the finished run into the previous type's list before switching to
					// the new type.
					tempArray2.addAll(tempArray);
					tempArray2 = DataManager.groupWithListHashMap
							.get(alarmArrayList.get(i).getAlarmTypeName());
					if (tempArray2 == null)
						tempArray2 = new ArrayList<AlarmInfoType>();
					DataManager.groupWithListHashMap
							.put(alarmArrayList.get(i).getAlarmTypeName(),
									tempArray2);

					tempArray = new ArrayList<AlarmInfoType>();
					tempArray.add(alarmArrayList.get(i));

					// A new run that starts at the last index must be flushed here, because the
					// loop ends.
					if (i == alarmArrayList.size() - 1) {
						tempArray2.addAll(tempArray);
						DataManager.groupWithListHashMap
								.put(alarmArrayList.get(i).getAlarmTypeName(),
										tempArray2);
					}

				} else {
					tempArray.add(alarmArrayList.get(i));

					if (i == alarmArrayList.size() - 1) {
						tempArray2.addAll(tempArray);
						DataManager.groupWithListHashMap
								.put(alarmArrayList.get(i).getAlarmTypeName(),
										tempArray2);
					}
				}

			}
		}
	}

	/**
	 * Reuses one reader and handler for each XML string, and adds the handler's alarm unless its
	 * error code is positive or Const.NOT_MY_RSP. It returns true when at least one alarm was
	 * added. Any exception returns false and stops the remaining strings, but alarms added before
	 * it stay in alarmList.
	 */
	private boolean parserAlarmList(ArrayList<String> xmlstring) {
		boolean isSuc = false;
		alarmList = new ArrayList<AlarmInfoType>();
		try {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			AlarmMsgHandler handler = new AlarmMsgHandler();
			reader.setContentHandler(handler);
			for (int i = 0; i < xmlstring.size(); i++) {
				StringReader r = new StringReader(xmlstring.get(i));
				reader.parse(new InputSource(r));

				if (handler.getErrorCode() > 0
						|| handler.getErrorCode() == Const.NOT_MY_RSP) {

				} else {
					alarmList.add(handler.getAlarm());
					isSuc = true;
				}

			}

		} catch (Exception e) {
			isSuc = false;
		}
		return isSuc;
	}

	/**
	 * Code 1 makes uiHandler refresh the list from nameHasData.
	 */
	private void updateUI() {
		Message msg = new Message();
		msg.what = 1;
		uiHandler.sendMessage(msg);
	}

	private void errorUI(String errorStr) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = errorStr;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Created on the main thread, so codes posted from the timer thread and from tasks are handled
	 * on the UI thread: 0 no data, 1 data, 2 network error, 3 parse error, 250 and 252 clear
	 * failed, 251 clear succeeded.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setNodata();
				break;
			case 1:
				setDataSucc();
				// The adapter is created on the first data message that has a map; later messages
				// pass the new counts through setState.
				if (typeListAdapter == null && nameHasData != null) {
					typeListAdapter = new AlarmTypeListAdapter(
							AlarmTypeListActivity.this, nameHasData);
					typeListview.setAdapter(typeListAdapter);
				} else if (nameHasData != null) {
					typeListAdapter.setState(nameHasData);
				}
				typeListAdapter.notifyDataSetChanged();

				break;
			case 2:
				setNetError();
				break;
			case 3:
				setParserErorr();
				break;
			case 250:
				UtilUI.showToast(
						AlarmTypeListActivity.this,
						getResources().getString(
								R.string.fail_clear_voice));
				break;
			case 251:
				UtilUI.showToast(
						AlarmTypeListActivity.this,
						getResources().getString(
								R.string.succ_clear_voice));
				break;
			case 252:
				UtilUI.showToast(
						AlarmTypeListActivity.this,
						getResources().getString(
								R.string.fail_clear_voice));
				break;
			}

		}
	};

	/**
	 * Sets the tapped type's count to 0, so it shows as read, then opens AlarmInfoListActivity for
	 * that type name. The position indexes the adapter's NameCount list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == typeListview && typeListAdapter != null
				&& typeListAdapter.getAdapterList() != null
				&& alarmList != null) {
			nameHasData.put(
					((NameCount) typeListAdapter.getAdapterList().get(position)).name,
					0);
			typeListAdapter.setState(nameHasData);

			Intent i = new Intent(this, AlarmInfoListActivity.class);
			i.putExtra(
					Const.INTENT_PARAM_ALARM_ITEM_TYPENAME,
					((NameCount) typeListAdapter.getAdapterList().get(position)).name);
			startActivity(i);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rightOut:
			showClearAlert();
			break;
		}
	}

	/**
	 * Only option index 0 acts; it restarts the clear-voice task the same way the clear button
	 * does.
	 */
	private void showClearAlert() {
		MMAlert.showAlert(this,
				getString(R.string.sel_funtioin),
				getResources().getStringArray(R.array.clear_voice_item), null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							if (clearVoiceTsk != null)
								clearVoiceTsk.cancel(true);

							clearVoiceTsk = new ClearVoiceAsyn(
									AlarmTypeListActivity.this.uiHandler);
							clearVoiceTsk.execute();

							break;
						}
					}
				});
	}

	/**
	 * Requests the parameter IE_Alarm_Device_List. The reply is read in the background and handled
	 * on the UI thread in onPostExecute.
	 */
	class GetDeviceList extends AsyncTask<Void, Void, String> {

		public GetDeviceList() {

		}

		@Override
		protected String doInBackground(Void... params) {

			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			// A new sequence id ties the reply in the message queue to this request.
			ParamGetMsg camListMsg = new ParamGetMsg(Tools.gernarateSqcId());
			ArrayList<String> camparams = new ArrayList<String>();
			camparams.add("IE_Alarm_Device_List");
			camListMsg.setParams(camparams);
			MessageQueenManager.getInstance().addReqMessage(camListMsg);

			// Poll for the response until it arrives or the timeout passes
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						camListMsg.getSqueencNo());
				if (result != null)
					isfinsh = true;
				else {
					long timenow = System.currentTimeMillis();
					// Stops polling once Const.MAX_SHORT_TIME ms have passed with no reply, and
					// then returns null. The 100 ms sleep below runs even after a reply is found.
					if (timenow - Const.MAX_SHORT_TIME > time)
						isfinsh = true;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser;
					parser = factory.newSAXParser();
					XMLReader reader;
					reader = parser.getXMLReader();
					GetParamMsgHandler handler = new GetParamMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					// An error code of 0 is the only case that fills the list and starts polling.
					if (handler.getErrorcode() == 0) {
						Message msg = new Message();
						msg.what = 1;

						typeList = handler.getAlarmDeviceList();
						initnameHasData();
						alarmInfoStr = DataManager.getInstance()
								.getAlarmAllInfo();
						if (alarmInfoStr != null) {
							parserAlarmList(alarmInfoStr);
							setGroupAlarmType(alarmList);
							checkChangeState();
						}
						uiHandler.sendMessage(msg);

						// 继续回收机制
						newAlarmTsk = new GetNewAlarmTask();
						getNewAlarmTimer = new Timer();
						getNewAlarmTimer.scheduleAtFixedRate(newAlarmTsk, 1000,
								500);
					} else {
						Message msg = new Message();
						msg.what = 0;
						uiHandler.sendMessage(msg);
					}
				} catch (ParserConfigurationException e) {
					Message msg = new Message();
					msg.what = 3;
					uiHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (SAXException e) {
					Message msg = new Message();
					msg.what = 3;
					uiHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = 3;
					uiHandler.sendMessage(msg);
				}
			} else {
				// A null reply with no network gives code 2 and marks the socket disconnected;
				// with a network, it gives code 0.
				if (!Tools.isNetworkConnected(AlarmTypeListActivity.this)) {
					Message msg = new Message();
					msg.what = 2;
					uiHandler.sendMessage(msg);
					BHUApplication.getInstance().setconnectSocket(false);
				} else {
					Message msg = new Message();
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Runs on the Timer thread on every tick.
	 */
	private class GetNewAlarmTask extends TimerTask {
		@Override
		public void run() {

			// Fetch the unread alarms of the current terminal
			alarmList = BHUApplication.getInstance().getUnReadAlarmList(
					BHUApplication
							.getInstance()
							.getAterminal(
									BHUApplication.getInstance()
											.getLocationId(),
									BHUApplication.getInstance()
											.getCurLoginType()).getId());

			// An empty fetch still replaces alarmList, but it leaves the counts and the list on
			// screen unchanged.
			if (alarmList != null && alarmList.size() > 0) {
				setGroupAlarmType(alarmList);
				checkChangeState();
				updateUI();
			}
		}
	}

	@Override
	protected void clean() {

	}
}
