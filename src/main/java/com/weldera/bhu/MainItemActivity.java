/*
 * Runs the main screen after login: the terminal name as title, an unread-alarm bubble and score
 * image, the current alarm mode with a mode picker, a paged grid of feature tiles built from the
 * device catalog, and a scrolling strip of door lock states. _oncreat binds the views, then
 * loadData starts a mode task and a device task that both report to uiHandler. The device config
 * XML arrives in mOnSuccListener and is parsed there, and message 1 builds the tiles and pages.
 * Message 1 also starts a worker thread that parses the heartbeat string every five seconds and
 * posts lock states and the mode back to the same handler. deviceCatalogList and nowMode are
 * shared between the UI thread and that worker.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.adapter.InfoItemGridAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.DeviceGetAsyn;
import com.weldera.bhu.asynTsk.GetAlarmModeAsyn;
import com.weldera.bhu.asynTsk.SelModeAsyn;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.model.DeviceCatalog;
import com.weldera.bhu.model.SystemDeviceType;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.model.saxparser.GetParamMsgHandler;
import com.weldera.bhu.model.saxparser.HeartBeatHandler;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.ui.gridviewScroll.PageControlView;
import com.weldera.bhu.ui.gridviewScroll.ScrollLayout;
import com.weldera.bhu.util.AlarmRankComputer;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.ResourcesUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MainItemActivity extends BaseActivity {
	Button modeBtn;
	Button alarmBtn;
	Button exitBtn;
	TextView bubbleTxt;
	private ImageView scoreImg;
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	private Context mContext;
	/**
	 * Kept as a float so the page-count division is not truncated: 7 tiles give 7 / 6.0 = 1.17,
	 * and ceil makes that 2 pages. The tap handler also uses it to turn a page and position into a
	 * list index.
	 */
	private static final float APP_PAGE_SIZE = 6.0f;
	/**
	 * These two codes are posted internally; the handler also handles 0 and 1, which
	 * mOnSuccListener sends, and 102, 202 and 203.
	 */
	public final static int MSG_UPDATE_SYSTEM_STATUS = 4;
	public final static int MSG_SHOW_MODE = 5;
	ArrayList<AlarmInfoType> unReadAlarmList;
	ArrayList<DeviceCatalog> deviceCatalogList;
	DeviceGetAsyn getDeviceAsyn;
	GetAlarmModeAsyn getModeAsyn;
	SelModeAsyn selModeasyn;
	String[] modeList;
	/**
	 * Written through setMode by both the UI thread and the status worker, and shown on modeBtn by
	 * MSG_SHOW_MODE.
	 */
	private String nowMode;// 当前选中的mode
	// 滚动的系统状态
	HorizontalScrollView sysStatusScroll;
	LinearLayout sysStatusOuter;
	UpdateSystemStatusRun updateRun;
	/**
	 * Created only when the device list loads with message 1, so it is still null at destroy if
	 * that never happened.
	 */
	Thread updateTrd;
	String localname = "";

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		mContext = this;
		// Calls getName on what getAterminal returns for the current location and login type, so a
		// null terminal would throw a NullPointerException here.
		localname = BHUApplication.getInstance()
				.getAterminal(
						BHUApplication.getInstance().getLocationId(),
						BHUApplication.getInstance().getCurLoginType())
				.getName();
		tittle_txt.setText(localname);
		// Clears the base layout's content area so only the inflated main-info layout fills it.
		contentLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_main_info, null);
		
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		scoreImg = (ImageView) layout.findViewById(R.id.score);
		modeBtn = (Button) layout.findViewById(R.id.mode);
		alarmBtn = (Button) layout.findViewById(R.id.alarmBtn);
		exitBtn = (Button) layout.findViewById(R.id.exit);
		bubbleTxt = (TextView) layout.findViewById(R.id.bubbleNum);
		mScrollLayout = (ScrollLayout) layout
				.findViewById(R.id.itemsScrollLayout);
		pageControl = (PageControlView) layout.findViewById(R.id.pageControl);
		sysStatusScroll = (HorizontalScrollView) layout
				.findViewById(R.id.systemStatusScroll);
		sysStatusOuter = (LinearLayout) layout.findViewById(R.id.systemStatu);
		// The runnable is built here, but no thread runs it until the device catalog has loaded.
		updateRun = new UpdateSystemStatusRun();
		loadData();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the application's unread alarm list each time the screen comes to the front, so
		// the bubble and score follow changes made while it was hidden.
		setAlarmStatus();
	}

	@Override
	protected void clean() {
	}

	@Override
	protected void onDestroy() {
		// Setting the stop flag comes first because the worker catches InterruptedException and
		// keeps looping. The interrupt only cuts the five-second sleep short, so the loop exits
		// once it rechecks the flag.
		if (updateRun != null)
			updateRun.stop();
		if (updateTrd != null)
			updateTrd.interrupt();
		super.onDestroy();
	}

	private void addListener() {
		modeBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		alarmBtn.setOnClickListener(this);
	}

	private void loadData() {
		setAlarmStatus();
		if (getModeAsyn != null)
			getModeAsyn.cancel(false);
		getModeAsyn = new GetAlarmModeAsyn(uiHandler);
		getModeAsyn.execute();
		// 获取终端设备
		setLoading();
		if (getDeviceAsyn != null)
			getDeviceAsyn.cancel(true);
		getDeviceAsyn = new DeviceGetAsyn(uiHandler, mOnSuccListener);
		getDeviceAsyn.execute();
	}

	List<Map> itemList;

	/**
	 * Builds one tile per distinct parent category, in the order each category is first seen.
	 * Catalogs with parents MONITOR, MONITOR, DOOR give two tiles: the camera list, then the door
	 * screen. Categories matching none of the five branches are recorded but add no tile. A null
	 * or empty catalog leaves itemList empty but not null, which generateItemView depends on.
	 */
	private void emulateDeviceData() {
		// 构造gridView需要的数据集
		 itemList = new ArrayList<Map>();
		if (deviceCatalogList != null && deviceCatalogList.size() > 0) {
			ArrayList<Integer> parentList = new ArrayList<Integer>();
			for (int i = 0; i < deviceCatalogList.size(); i++) {
				int curParent = deviceCatalogList.get(i).getParentCat();
				if (!parentList.contains(curParent)) {
					parentList.add(curParent);
					if (curParent == DeviceCatalog.PARENTCAT_SPEAK) {
						Intent curIntent=new Intent(this, CamSpeekVideoActivity.class);
						addItem(itemList, curIntent,
								R.drawable.item_1, getResources().getString(R.string.speek_item));
					}
					if (curParent == DeviceCatalog.PARENTCAT_MONITOR) {
						Intent curIntent=new Intent(this, CamNameListActivity.class);
						addItem(itemList, curIntent,
								R.drawable.item_2, getResources().getString(R.string.real_cam));
					}
					if (curParent == DeviceCatalog.PARENTCAT_ELECRIC) {
						Intent curIntent=new Intent(this, ActivityNewElectricControl.class);
						addItem(itemList, curIntent,
								R.drawable.item_3, getResources().getString(R.string.electric_item));
					}
					if (curParent == DeviceCatalog.PARENTCAT_POWER) {
						Intent curIntent=new Intent(this, ElectricControlActivity.class);
						addItem(itemList, curIntent,
								R.drawable.item_4, getResources().getString(R.string.power_item));
					}
					if (curParent == DeviceCatalog.PARENTCAT_DOOR) {
						Intent curIntent=new Intent(this, DoorOpenBack.class);
						addItem(itemList, curIntent,
								R.drawable.item_5, getResources().getString(R.string.door_manager));
					}
					}
			}
		}
	}

	/**
	 * Must run after emulateDeviceData, because pageNo reads itemList before the null check. Each
	 * GridView gets the whole list and its own page index for the adapter. With three columns, six
	 * tiles per page means two rows.
	 */
	private void generateItemView() {
		// 按每页APP_PAGE_SIZE项生成分页的GridView
		int pageNo = (int) Math.ceil(itemList.size() / APP_PAGE_SIZE);
		if (itemList != null && itemList.size() > 0) {
			for (int i = 0; i < pageNo; i++) {
				GridView appPage = new GridView(mContext);
				appPage.setAdapter(new InfoItemGridAdapter(mContext, itemList,
						i));
				appPage.setNumColumns(3);
				appPage.setGravity(Gravity.CENTER);
				appPage.setVerticalSpacing(10);
				appPage.setOnItemClickListener(onGridItenlistener);
				appPage.setBackgroundResource(R.color.transparent);
				appPage.setSelector(R.color.transparent);
				LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				layPar.gravity = Gravity.CENTER;

				mScrollLayout.addView(appPage, layPar);
			}
			// pageControl is looked up again through the activity and bound to the scroll layout
			// only when at least one page was added.
			pageControl = (PageControlView) findViewById(R.id.pageControl);
			pageControl.bindScrollViewGroup(mScrollLayout);
			
			
		}
	}

	/**
	 * Maps a tap back to the flat list: page 1, position 2 gives 1 * 6 + 2 = 8. An index at or
	 * past the list size is ignored. The Intent stored under "intent" by addItem is the one that
	 * gets started.
	 */
	public AdapterView.OnItemClickListener onGridItenlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("position="
					+ (int) (pageControl.getCurrentPageIdx() * APP_PAGE_SIZE + position));
			int i = (int) (pageControl.getCurrentPageIdx() * APP_PAGE_SIZE + position);
			if (itemList != null && itemList.size() > 0
					&& itemList.size() > i) {
				Intent intent=(Intent)itemList.get(i).get("intent");
                		startActivity(intent);
			}
		}
	};

	/**
	 * Built while the activity is constructed, so it posts to the main thread's looper and every
	 * view change below runs on the UI thread.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setDataSucc();
				break;
			case 1:
				// Stores the parsed catalog in the application, builds the tiles and pages, then
				// starts the heartbeat worker once for this load.
				BHUApplication.getInstance().setDeviceList(deviceCatalogList);
				setDataSucc();
				emulateDeviceData();
				generateItemView();
				updateTrd = new Thread(updateRun);
				updateTrd.start();
				break;
			case MSG_UPDATE_SYSTEM_STATUS:
				// 刷新系统状态
				sysStatusScroll.setVisibility(View.VISIBLE);
				// Each SystemDeviceType becomes a name label followed by a small status pill.
				// Status 0 gets the green shape and any other value the red one. Old children are
				// removed first, so each update replaces the strip rather than appending to it.
				ArrayList<SystemDeviceType> sysList = (ArrayList<SystemDeviceType>) msg.obj;
				if (sysStatusOuter.getChildCount() > 0) {
					sysStatusOuter.removeAllViews();
				}
				for (int i = 0; i < sysList.size(); i++) {
					SystemDeviceType statu = sysList.get(i);
					TextView label = new TextView(mContext);
					label.setText(statu.getName());
					label.setTextSize(15);
					label.setTextColor(getResources().getColor(
							R.color.label_light_blue));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					lp.setMargins(10, 0, 0, 0);
					label.setLayoutParams(lp);
					label.setGravity(Gravity.CENTER_VERTICAL);
					sysStatusOuter.addView(label);
					
					TextView txtstatus = new TextView(mContext);
					txtstatus.setText(statu.getStatusHint());
					txtstatus.setTextSize(10);
					txtstatus.setTextColor(getResources().getColor(
							R.color.white));
					if (statu.getStatus() == 0) {
						txtstatus.setBackgroundResource(R.drawable.greenshap);
					} else {
						txtstatus.setBackgroundResource(R.drawable.redshap);
					}
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp2.setMargins(5, 0, 0, 0);
					txtstatus.setPadding(5, 0, 5, 0);
					txtstatus.setLayoutParams(lp2);
					txtstatus.setGravity(Gravity.CENTER_VERTICAL);
					sysStatusOuter.addView(txtstatus);
				}

				break;
			case MSG_SHOW_MODE:
				modeBtn.setText(nowMode);
				break;
			case 102: {
				// 获取成功
				String mode = getModeAsyn.getCurrMode();
				setMode(mode);
				modeList = getModeAsyn.getmodeList();
				if (nowMode != null && !nowMode.equalsIgnoreCase("")) {
					Message msg2 = Message.obtain(uiHandler);
					msg2.what = MSG_SHOW_MODE;
					msg2.sendToTarget();
				}
				break;
			}
			case 202:
				UtilUI.showToast(MainItemActivity.this, getResources()
						.getString(R.string.set_mode_error));
				break;
			case 203: {
				// msg.obj carries an Integer index into modeList. The mode is changed only when
				// modeList is loaded and holds that index.
				int idx = (Integer) msg.obj;
				if (modeList != null && modeList.length > idx) {
					setMode(modeList[idx]);
					Message msg2 = Message.obtain(uiHandler);
					msg2.what = MSG_SHOW_MODE;
					msg2.sendToTarget();
				}
				break;
			}
			}
		}
	};

	/**
	 * @Desc 获取终端的成功接口
	 */
	onGetDataSucc mOnSuccListener = new onGetDataSucc() {
		@Override
		public void getData(String configStr) {

			if (configStr != null) {
				SAXParserFactory factory;
				try {
					factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					GetParamMsgHandler handler = new GetParamMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(configStr);
					reader.parse(new InputSource(r));
					if (handler.getErrorcode() == 0) {
						Message msg = new Message();
						msg.what = 1;
						deviceCatalogList = handler.getDeviceCatalog();
						uiHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						uiHandler.sendMessage(msg);
					}
				} catch (ParserConfigurationException e) {
					Message msg = new Message();
					msg.what = 0;
					uiHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (SAXException e) {
					Message msg = new Message();
					msg.what = 0;
					uiHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = 0;
					uiHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Both indicators are hidden first. The bubble reappears only when there are unread alarms and
	 * shows their count. The score image is always shown again with a drawable looked up by name.
	 * If getMaxLessIn yields 90, the name is "score90", so a drawable with that name must exist.
	 */
	private void setAlarmStatus() {
		unReadAlarmList = BHUApplication.getInstance().getUnReadAlarmList(
				BHUApplication.getInstance().getLocationId());
		bubbleTxt.setVisibility(View.GONE);
		scoreImg.setVisibility(View.GONE);
		if (unReadAlarmList != null && unReadAlarmList.size() > 0) {
			bubbleTxt.setText(String.valueOf(unReadAlarmList.size()));
			bubbleTxt.setVisibility(View.VISIBLE);
		}
		int value = AlarmRankComputer.caculateScoreAlarm(unReadAlarmList);
		int score = AlarmRankComputer.getMaxLessIn(scoreValue, value);
		String scoreDraw = "score" + score;
		scoreImg.setImageResource(ResourcesUtil
				.getDrawResIndentifier(scoreDraw));
		scoreImg.setVisibility(View.VISIBLE);
	}

	// 成绩
	int[] scoreValue = { 100, 98, 96, 94, 92, 90, 88, 82, 78, 75, 70, 60,
			50 };

	/**
	 * Back stops the status loop and logs out, but still passes the key to the base class for its
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 用户点击返回键的处理
		case KeyEvent.KEYCODE_BACK:
			if(updateRun!=null)
				updateRun.stop();
			BHUApplication.getInstance().logout();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Exit and leftOut do the same: stop the worker, log out, then finish. The mode picker opens
	 * only after a non-empty mode list has arrived.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mode:
			if (modeList != null && modeList.length > 0) {
				showSelModeDialog(modeList);
			}
			break;
		case R.id.alarmBtn:
			Intent alramTypeintent = new Intent(this,
					AlarmTypeListActivity.class);
			// Tells the alarm type screen which protocol to use, with the socket type taken from
			// Const.
			alramTypeintent.putExtra(Const.TYPE_PROTOCOL, Const.TYPE_SOCKET);
			startActivity(alramTypeintent);
			break;
		case R.id.exit:
		if(updateRun!=null)
				updateRun.stop();
			BHUApplication.getInstance().logout();
			finish();
			break;
		case R.id.leftOut:
			if(updateRun!=null)
				updateRun.stop();
			BHUApplication.getInstance().logout();
			finish();
			break;
		}
	}

	private void showSelModeDialog(String[] items) {
		if (items != null) {
			// An index equal to items.length is ignored; any other selection starts SelModeAsyn
			// with that index, which is given uiHandler.
			final int endIdx = items.length;
			MMAlert.showAlert(this, getString(R.string.sel_mode_title), items,
					null, new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							if (whichButton != endIdx) {
								selModeasyn = new SelModeAsyn(uiHandler,
										whichButton);
								selModeasyn.execute();
							}
						}
					});
		}
	}

	/**
	 * The key names matter: the grid tap listener reads "intent" back from each map.
	 */
	protected void addItem(List<Map> dataList, Intent intent,int drawableId, String name) {
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("intent", intent);
		temp.put("icon", drawableId);
		temp.put("name", name);
		dataList.add(temp);
	}

	/**
	 * Polls the application's latest heartbeat string until stopped and turns it into lock states
	 * and the current mode. Lock states come from only the first door-category entry, because of
	 * the break. Bit 0 of the lock value is the door lock and bit 1 the sky door. Lock 2 is "10"
	 * in binary, so the door lock is 0 (closed) and the sky door is 1 (open). Lock 0 leaves both
	 * closed, and bits above 1 are dropped.
	 */
	public class UpdateSystemStatusRun implements Runnable {

		/**
		 * Volatile so that stop, called on the UI thread, is seen by this loop.
		 */
		volatile boolean isStop;

		@Override
		public void run() {
			while (!isStop) {
				String heartStr = BHUApplication.getInstance()
						.getHeartBreakStr();
				if (heartStr != null && !heartStr.equalsIgnoreCase("")) {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					try {
						SAXParser parser = factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						HeartBeatHandler handler = new HeartBeatHandler();
						reader.setContentHandler(handler);
						StringReader r = new StringReader(heartStr);
						reader.parse(new InputSource(r));
						// deviceCatalogList is set by the config parse; until then heartbeats are
						// parsed but nothing is posted.
						if (handler.getErrorcode() == 0
								&& deviceCatalogList != null) {
							// 获取Door的状态
							ArrayList<SystemDeviceType> sysList = new ArrayList<SystemDeviceType>();
							for (int i = 0; i < deviceCatalogList.size(); i++) {
								int curParent = deviceCatalogList.get(i)
										.getParentCat();
								if (curParent == DeviceCatalog.PARENTCAT_DOOR) {
									// 锁门状态获取
									int lock = handler.getLock();
									int[] lockStatus = new int[2];
									if (lock != 0) {
										String binStr = Integer
												.toBinaryString(lock);
										// 从最低位开始逐位取出锁状态
										for (int j = 0; j < binStr.length() && j < lockStatus.length; j++) {
											lockStatus[j] = binStr.charAt(binStr
													.length()
													- j - 1) - '0';
										}
									}
									for (int k = 0; k < lockStatus.length; k++) {
										if (k == 0) {
											SystemDeviceType doorStatu = new SystemDeviceType();
											doorStatu
													.setName(getString(R.string.lock_door));
											doorStatu.setStatus(lockStatus[k]);
											doorStatu
													.setStatusHint(lockStatus[k] == 0 ? getString(R.string.sys_status_close)
															: getString(R.string.sys_status_open));
											sysList.add(doorStatu);
										} else if (k == 1) {
											SystemDeviceType lockStatu = new SystemDeviceType();
											lockStatu
													.setName(getString(R.string.lock_skydoor));
											lockStatu.setStatus(lockStatus[k]);
											lockStatu
													.setStatusHint(lockStatus[k] == 0 ? getString(R.string.sys_status_close)
															: getString(R.string.sys_status_open));
											sysList.add(lockStatu);
										}
									}
									break;
								} else if (curParent == DeviceCatalog.PARENTCAT_MONITOR) {

								}
							}
							// sysList is never null here; it is empty, and nothing is posted, when
							// no door category exists.
							if (sysList != null && sysList.size() > 0) {
								Message msg = Message.obtain(uiHandler);
								msg.what = MSG_UPDATE_SYSTEM_STATUS;
								msg.obj = sysList;
								msg.sendToTarget();
							}
							// 刷新当前mode
							String mode = handler.getMode();
							if (mode != null) {
								setMode(mode);
								Message msg = Message.obtain(uiHandler);
								msg.what = MSG_SHOW_MODE;
								msg.sendToTarget();
							}
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					}
				// The sleep sits outside the heartbeat check, so an empty heartbeat also waits
				// five seconds before the next try.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stop() {
			isStop = true;
		}
	}

	/**
	 * Synchronized because both the UI thread and the status worker call it.
	 */
	private synchronized void setMode(String modeStr) {
		nowMode = modeStr;
	}
}
