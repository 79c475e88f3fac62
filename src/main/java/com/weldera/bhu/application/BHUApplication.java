/*
 * Holds the process-wide state of the client app: connection flags, video and P2P modes, port
 * numbers, the selected terminal and login data, reached from anywhere through the static instance
 * that onCreate stores. Persistent settings pass through BHUPreference on the default
 * SharedPreferences, while terminals and alarms are read and written through database adapters
 * that each call opens and closes again. Most host getters resolve the current terminal by
 * combining the stored location id with the stored login type, so those two preferences must be
 * saved before host, port or destination lookups return anything. Logout sends a LogOut request,
 * stops the heartbeat and reconnect services and tears down the P2P transfer.
 */
package com.weldera.bhu.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldera.bhu.db.AlarmInfoDBAdapter;
import com.weldera.bhu.db.BHUPreference;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.db.TerminalDBAdapter;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.model.DeviceCatalog;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.model.User;
import com.weldera.bhu.model.xmlMessage.LogOut;
import com.weldera.bhu.service.HeartbeatService;
import com.weldera.bhu.service.ReconnectService;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.FileUtil;
import com.weldera.bhu.util.Tools;

import greendroid.image.ICache;
import greendroid.image.ImageMemCache;
import greendroid.image.ImageSDcardCache;
import greendroid.util.SDcardFileUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sets up the global application, keep all shared stuff here
 */
public class BHUApplication extends Application {

	/**
	 * Keep a reference on shared preferences.
	 */
	private SharedPreferences mPrefs;

	private String clientType = "androidClient";

	private String serviceUrlPrefix = "";

	/**
	 * Plain holder with no logic here; other classes set and read it.
	 */
	private String heartBreakStr;

	public String getHeartBreakStr() {
		return heartBreakStr;
	}

	public void setHeartBreakStr(String heartBreakStr) {
		this.heartBreakStr = heartBreakStr;
	}

	private ArrayList<DeviceCatalog> deviceList;

	public ArrayList<DeviceCatalog> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(ArrayList<DeviceCatalog> deviceList) {
		this.deviceList = deviceList;
	}

	private String deviceHost;
	private String appDataRootDir;

	public String getDeviceHost() {
		return deviceHost;

	}
	public String getAppDataRootDir(){
		return appDataRootDir;
		
	}
	public void setDeviceHost(String deviceHost) {
		this.deviceHost = deviceHost;
	}

	private int devicePort;

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	private VedioForwardStatu videoStatus;
	private int ssid;

	/**
	 * Atomic so that a value written on one thread is read whole on another.
	 */
	AtomicLong changeNetTime = new AtomicLong();

	public long getChangeNetTime() {
		return changeNetTime.get();
	}

	public void setChangeNetTime(long changeNetTime) {
		this.changeNetTime.set(changeNetTime);
	}

	/**
	 * Set to true by the logout thread just before the LogOut request is queued.
	 */
	private boolean isLoginOutMsg;

	public boolean isLoginOutMsg() {
		return isLoginOutMsg;
	}

	public void setLoginOutMsg(boolean isLoginOutMsg) {
		this.isLoginOutMsg = isLoginOutMsg;
	}

	public enum VedioForwardStatu {
		Idle, connect, close;
	}

	public void setVideoStatus(VedioForwardStatu status) {
		videoStatus = status;
	}

	public VedioForwardStatu getVedioStatus() {
		return videoStatus;
	}

	private boolean isP2pTranSfType;

	public boolean isIscurrP2PForwad() {
		return isP2pTranSfType;
	}

	public void setIscurrP2PForward(boolean iscurrP2PLogin) {
		isP2pTranSfType = iscurrP2PLogin;
	}
	
	public int getSsid() {
		return ssid;
	}

	public void setSsid(int ssid) {
		this.ssid = ssid;
	}
	 private int currCamChannel=0;
	 
	public int getCurrCamChannel() {
		return currCamChannel;
	}

	public void setCurrCamChannel(int currCamChannel) {
		this.currCamChannel = currCamChannel;
	}
	/**
	 * Opened and closed around every terminal query below, so it never stays open between calls.
	 */
	TerminalDBAdapter ternimalDB;

	/**
	 * If some activity implements this, then it will be triggered when
	 * {@link Application#onLowMemory} is called.
	 */
	public static interface OnLowMemoryListener {

		/**
		 * Called when {@link Application#onLowMemory} is called.
		 */
		void onLowMemoryReceived();
	}

	/**
	 * All created low memory listeners.
	 */
	private ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners;

	/**
	 * Assigned in onCreate; getInstance, getAppContext and getAppResources return null or fail if
	 * they are used before that.
	 */
	private static BHUApplication instance;

	/**
	 * Keep a references on an executor service for background tasks
	 */
	private ExecutorService mExecutorService;

	/**
	 * Keep a reference on image cache in memory or in disk as needed by the app
	 */
	private ICache mImageCache;

	private String SessionID = "";

	public void setSessionId(String sessionId) {
		this.SessionID = sessionId;
	}

	public String getSessionId() {
		return SessionID;
	}

	private String sourceId = "";

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getSourceID() {
		// An empty id is replaced once by the IMEI and kept, so later calls return the cached
		// value and skip the Tools lookup.
		if (sourceId.equalsIgnoreCase("")) {//返回IMEI
			sourceId = Tools.getIMEI(this);
		} 

		return sourceId;
	}
	public String getDestinationId(){
		String destinationId=null;
		// Same lookup as the host getters below: the terminal whose id equals the saved location
		// id, in the list for the saved login type; null when there is no match.
		SqliteTerminal terminal=getAterminal(getLocationId(),getCurLoginType());
		if(terminal!=null){
			destinationId=terminal.getPnum();
		}
		return destinationId;
	}
	
	public int getSoftVersion(){
		return  100;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String getHostSocket() {
		// On 4.0 and higher this installs a thread policy that reports disk and network access on
		// the calling thread by logging only, before the host name is passed to
		// Tools.getIpAddress.
		if (Tools.ishigher_4_0()) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
		}
		// getHostName may return null when no terminal matches, and that null is passed straight
		// to Tools.getIpAddress.
		return Tools.getIpAddress(getHostName());
	}

	public String getHostName() {
		String hostName=null;
		SqliteTerminal terminal=getAterminal(getLocationId(),getCurLoginType());
		if(terminal!=null){
			hostName=terminal.getIp();
		}
		return hostName;
	}
	public int getHostPort(){
		// -1 is returned when no terminal matches the current location and login type.
		int port=-1;
		SqliteTerminal terminal=getAterminal(getLocationId(),getCurLoginType());
		if(terminal!=null){
			port=terminal.getPort();
		}
		return port;
		
	}

	public String getHostLanSocket() {
		String lanhostName=null;
		SqliteTerminal terminal=getAterminal(getLocationId(),getCurLoginType());
		if(terminal!=null){
			lanhostName=terminal.getLanIp();
		}
		return lanhostName;
	}
	public String getPuid(){
		String puid=null;
		SqliteTerminal terminal=getAterminal(getLocationId(),getCurLoginType());
		if(terminal!=null){
			puid=terminal.getPnum();
		}
		return puid;
	}

	public int getHostLanPort() {
		int port=-1;
		SqliteTerminal terminal=getAterminal(getLocationId(),getCurLoginType());
		if(terminal!=null){
			port=terminal.getLanPort();
		}
		return port;
	}

	public String getSpeekHostSocket() {
		return BHUPreference.getSpeekAddr(mPrefs);
	}

	public int getSpeekHostPort() {
		return BHUPreference.getSpeekHostPort(mPrefs);
	}

	public boolean getRemPsw() {
		return BHUPreference.getRemPsw(mPrefs);
	}
	public void setP2PGuesture(String username ,String pwd) {
		// Each save method hands a new Editor to BHUPreference, which receives the values and the
		// key context such as a user name or location.
		Editor editor = mPrefs.edit();
		BHUPreference.storeP2PGuesturePsw(editor, username, pwd);

	}
	public String getP2PGuesture(String useraname) {
		return BHUPreference.getP2PguesturePwd(mPrefs, useraname);
	}

	public void saveRemPsw(boolean isRem) {
		Editor editor = mPrefs.edit();
		BHUPreference.storeRemPsw(editor, isRem);
	}

	public void saveUser(User user, String locationName) {
		Editor editor = mPrefs.edit();
		BHUPreference.storeUser(editor, user, locationName);
	}

	public User getAreaUser(String location) {

		return BHUPreference.getAreaUser(mPrefs, location);
	}

	public String getLocationId() {
		return BHUPreference.getLocationName(mPrefs);
	}

	public void saveNowLocation(String loction) {
		// The stored location name is the id that getLocationId returns, so it selects the
		// terminal used by all the host getters.
		Editor editor = mPrefs.edit();
		BHUPreference.storeLocationName(editor, loction);

	}

	public void saveHostIp(String ip, String loction) {
		Editor editor = mPrefs.edit();
		BHUPreference.storeHost(editor, ip, loction);
	}

	public void saveHostPort(int port, String location) {
		Editor editor = mPrefs.edit();
		BHUPreference.storePort(editor, port, location);
	}
	private String Destination_ID = "";
	public void saveDestinationId(String Destination_ID, String location) {
		Editor editor = mPrefs.edit();
		BHUPreference.storeDestinatoinId(editor, Destination_ID, location);

	}
	public void exit() {

		// Runs logout first, which blocks for about a second, then finishes every activity that
		// DataManager tracks and empties its list.
		logout();
		for (Activity activity : DataManager.getInstance().getActivityList()) {
			activity.finish();
		}
		DataManager.getInstance().getActivityList().clear();// 清空

	}

	public void logout() {
		// The LogOut request is queued on a separate thread and the login-out flag is set there
		// too.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BHUApplication.getInstance().setLoginOutMsg(true);
				LogOut msg = new LogOut(Tools.gernarateSqcId());
				MessageQueenManager.getInstance().addReqMessage(msg);
			}

		}).start();
		try {
			// The one-second sleep blocks the caller so the background thread can queue the LogOut
			// request before the services and the transfer are shut down below.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Failures while stopping the two services are caught and ignored, so the connection flags
		// and the transfer are still reset.
		try {

			Intent heartBeatServiceIntent = new Intent(this,
					HeartbeatService.class);
			stopService(heartBeatServiceIntent);// 停止心跳

			Intent reconnectIntent = new Intent(this, ReconnectService.class);
			stopService(reconnectIntent);
		} catch (Exception e) {
		}
		ReconnectService.stop();
		setconnectSocket(false);
		setIscurrP2PForward(false);
		// Stops the transfer bound to the current channel only when there is one; destroy is
		// called in both cases.
		if(DataManager.getInstance().getCurentChannel()!=null){
			TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stop(true);
			
		}
		TransferManager.destroy();
	   
	}

	private static final int CORE_POOL_SIZE = 5;

	/**
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Set first, so code that reaches for getInstance while the rest of onCreate runs already
		// finds this object.
		instance = this;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Set up low memory listeners
		mLowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();
		//请求创建數據庫
				ternimalDB = new TerminalDBAdapter(this);
		//请求建立本地地址
		appDataRootDir=getFilesDir().toString();//获得程序 /data/data/com.weldera.bhu/files
		// Any exception while creating the BHU folder on the SD card is swallowed, so a missing or
		// read-only card does not stop startup.
		try {
			// 判断SD卡是否存在，存在则建立BHU目录
			if(SDcardFileUtil.isSDcardAvaliable()){
				
			FileUtil fileU=new FileUtil();
			String path=SDcardFileUtil.getSDCardDirectory();
			String BHU_dir=path+"/BHU";
			fileU.isFolderExists(BHU_dir);
			}
		} catch (Exception e) {
		}
		
		

	}

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {

		// Starts at 1, so threads are named "#1", "#2" and so on across the whole process.
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "GreenDroid thread #"
					+ mCount.getAndIncrement());
		}
	};

	/**
	 * @return The static instance to the app
	 */
	public static BHUApplication getInstance() {
		return instance;
	}

	/**
	 * Static method escape to get application context from anywhere without
	 * asking for it.
	 * 
	 * @return
	 */
	public static Context getAppContext() {
		return instance;
	}

	public String getUserToken() {
		return BHUPreference.getUserToken(mPrefs);
	}

	public int getUserId() {
		return BHUPreference.getId(mPrefs);
	}

	public String getAppId() {
		String id = "";
		// Debug builds return "6"; any other build returns an empty string.
		if (Const.IS_DEBUG) {// 调试时返回的id
			id = "6";
		}
		return id;
	}

	AtomicBoolean isUseLanType = new AtomicBoolean(false);


	public boolean isUseLanType() {
		return isUseLanType.get();
	}

	public void setUseLanType(boolean isUseLanType) {
		this.isUseLanType.set(isUseLanType);
	}

	public boolean isknowEmail() {

		return BHUPreference.getRemEmialHint(mPrefs);
	}

	public void setKnowEmail() {
		Editor editor = mPrefs.edit();
		BHUPreference.storeEmialHint(editor, true);
	}

	/**
	 * Contract to be implemented by the global Home activity concrete
	 * implementation of the application. In this method you must be able to
	 * return the home Class implementation delivered by the app. This is
	 * typically used in ActionBar logo icon, or ActionBar Home button and every
	 * other place in the library where user must be able to navigate to the app
	 * home.
	 * 
	 * @return The actual application Home Activity
	 */
	public Class<?> getHomeActivityClass() {
		// Returns null, so callers that need a home activity get none from this class.
		return null;
	}

	/**
	 * The intent used to launch the application from the Android desktop
	 * launcher.
	 * 
	 * @return An intent to launch the application Launcher Activity.
	 */
	public Intent getMainApplicationIntent() {
		return null;
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}

	/**
	 * Register a listener to be notified low memory events are sent to the
	 * application
	 * 
	 * @param listener
	 *            The listener to notify
	 */
	public void registerOnLowMemoryListener(OnLowMemoryListener listener) {
		if (listener != null) {
			mLowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(
					listener));
		}
	}

	/**
	 * Unregister an OnLowMemoryListener.
	 * 
	 * @param listener
	 *            The listener to remove
	 */
	public void unregisterOnLowMemoryListener(OnLowMemoryListener listener) {
		if (listener != null) {
			// The index advances only when nothing is removed, so removal does not skip the next
			// entry; cleared references are dropped along with the listener.
			for (int i = 0; i < mLowMemoryListeners.size();) {
				final OnLowMemoryListener l = mLowMemoryListeners.get(i).get();
				if (l == null || l == listener) {
					mLowMemoryListeners.remove(i);
				} else {
					i++;
				}
			}
		}
	}

	public ExecutorService getExecutor() {
		// Created lazily as a fixed pool of five threads from sThreadFactory; the check is not
		// synchronized.
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE,
					sThreadFactory);
		}

		return mExecutorService;
	}

	public ICache getImageCache() {
		// The cache type is fixed by the first call: if SD is available it is an SD card cache,
		// otherwise a memory cache, and a cache already made is kept even if SD availability
		// changes later.
		if(SDcardFileUtil.isSDcardAvaliable()){
		if (mImageCache == null) {
			mImageCache = new ImageSDcardCache(this);
		}}else {
			if (mImageCache == null) {
				mImageCache = new ImageMemCache(this);
			}
		}

		return mImageCache;
	}

	/**
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Calls each live listener and drops cleared references in the same pass, advancing the
		// index only after a call.
		for (int i = 0; i < mLowMemoryListeners.size();) {
			final OnLowMemoryListener listener = mLowMemoryListeners.get(i)
					.get();
			if (listener == null) {
				mLowMemoryListeners.remove(i);
			} else {
				listener.onLowMemoryReceived();
				i++;
			}
		}
	}

	public Context getContent() {
		return this;
	}

	/**
	 * Flag read by getConnect; logout sets it to false through setconnectSocket.
	 */
	private AtomicBoolean isConnect = new AtomicBoolean(false);
	private Thread p2pTrd;

	public void setconnectSocket(boolean connect) {
		if (isConnect == null) {
			isConnect = new AtomicBoolean();
		}
		Log.i("Application Set", "isConnect " + connect);
		isConnect.set(connect);

		Log.i("Application gettt", "curConnect " + isConnect.get());

	}

	public boolean getConnect() {

		if (isConnect != null) {
			Log.i("Application getConnect()", "getConnect " + isConnect.get());
			return isConnect.get();
		} else
			return false;

	}

	public User getP2PUser() {
		return BHUPreference.getp2pUser(mPrefs);
	}

	public void saveP2Puser(User user) {
		Editor editor = mPrefs.edit();
		BHUPreference.storeP2PUser(editor, user);

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String getP2PHostSockt() {
		// Same logging-only thread policy as getHostSocket, applied before the P2P host is
		// resolved.
		if (Tools.ishigher_4_0()) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
		}
		return Tools.getIpAddress(getP2PHost());
	}

	public String getP2PHost() {
		String host = BHUPreference.getP2Phost(mPrefs);
		// An empty stored host falls back to a built-in default server address.
		return host.equals("") ? "http://www.p2p-server.example" : host;
	}

	public int getP2PPort() {
		return 7780;
	}

	public int getP2pLastAlarmId() {
		return BHUPreference.getP2PAlarmlastId(mPrefs);
	}

	public void setP2pLastAlarmId(int lastid) {
		// Stores the new id only if it is higher, so the saved value never goes down: with 10
		// stored, 8 is ignored and 12 is saved.
		int curId = getP2pLastAlarmId();
		if (lastid > curId) {// 当提供的id大于之前的
			Editor editor = mPrefs.edit();
			BHUPreference.storeP2PAlarmlastId(editor, lastid);
		}
	}

	public void setP2PHost(String host) {
		Editor editor = mPrefs.edit();
		BHUPreference.storeP2PHost(editor, host);
	}
	public boolean getRecordSnapHint(){
		return BHUPreference.getRecordSnapHint(mPrefs);
	}
	public void storeRecordSnapHint(boolean isRemember) {
		Editor editor = mPrefs.edit();
		BHUPreference.storeRecordSnapHint(editor, isRemember);
	}
	public ArrayList<SqliteTerminal> getTernimals(boolean isP2p, String p2puserName) {
		ArrayList<SqliteTerminal> ternimals = null;
		// Returns null when the database cannot be opened, and an empty or filled list otherwise;
		// local terminals use flag 0 with the "_localUser" owner, P2P terminals flag 1 with the
		// given user name.
		if (ternimalDB.open()) {
			if (isP2p) {
				ternimals = ternimalDB.getAllTernimalsByP2P(1,
						p2puserName);
			} else {
				ternimals = ternimalDB.getAllTernimalsByP2P(
						0, "_localUser");
			}
			ternimalDB.close();
		}
		return ternimals;
	}
	public String getLocalTerminalMinId(){
		int tid=-1;
		// Only local terminals are scanned here.
		ArrayList<SqliteTerminal> ternimals=getTernimals(false, "_localUser");
		if(ternimals!=null&&ternimals.size()>0){
			for(int i=0;i<ternimals.size();i++){
				int mtid = 0;// 本地数据库tid
				try {
					// An id that is not a number is counted as 0.
					mtid = Integer.valueOf(ternimals.get(i).getId());
				} catch (NumberFormatException e) {
				}
				if (tid > mtid)// 选择最小的Id
					tid = mtid;
			}
		}
		return String.valueOf(tid);
		
	}
	public SqliteTerminal getAterminal(String id, boolean isP2P) {
		SqliteTerminal terminal = null;
		// Always looks up under the stored P2P user name, which getTernimals uses only in P2P
		// mode.
		ArrayList<SqliteTerminal> list = getTernimals(isP2P, getInstance().getP2PUser().getUserName());
		if (list != null && list.size()>0) {
			for (final SqliteTerminal item : list) {
				// Ids are compared ignoring case, and the first match wins.
				if (item.getId().equalsIgnoreCase(id)) {
					terminal = item;
					break;
				}
			}
		}
		return terminal;
	}
	/**
	 * 修改数据库terminal数据
	 * @param sqlternimal
	 */
	public void editeAternimal(SqliteTerminal sqlternimal) {
		// A terminal without an id is not written, since no row could be matched for editing.
		if (sqlternimal != null && sqlternimal.getId() != null && ternimalDB.open()) {						
			ternimalDB.editTernimalItem(sqlternimal);
			ternimalDB.close();
		}
	}
	/**
	 * 添加一个terminal
	 * @param sqlternimal
	 */
	public void addAterminal(SqliteTerminal sqlternimal){
		if (sqlternimal != null && ternimalDB.open()) {						
			ternimalDB.inserATerminal(sqlternimal);
			ternimalDB.close();
		}
	}
	/**
	 * 删除一个terminal
	 * @param sqlternimal
	 */
	public boolean deleteATerminal(SqliteTerminal sqlternimal){
		boolean hasDelete=false;
		// Returns false when the terminal is null, the database cannot be opened, or the adapter
		// reports no deletion.
		if (sqlternimal != null && ternimalDB.open()) {						
			hasDelete= ternimalDB.deletTernimalItem(sqlternimal);
			ternimalDB.close();
		}
		return hasDelete;
	}
	public void saveCurLoginType(boolean isP2P){
		Editor editor = mPrefs.edit();
		BHUPreference.storeCurLoginType(editor, isP2P);
	}
	public boolean getCurLoginType(){
		return BHUPreference.getCurLoginType(mPrefs);
	}

	/**
	 * The other ports below are fixed when the object is built: 20124 for TFTP, 20127 for RTSP and
	 * 20126 for audio; changing this one later through its setter does not move them.
	 */
	public int UdpComunicatiionPort = 20123;

	public int UdpTFTPPort = UdpComunicatiionPort + 1;
	public int TCPRTSPPort = UdpComunicatiionPort + 4;
	public int TCPAudioPort = UdpComunicatiionPort + 3;

	public void setUdpTFTPPort(int udpTFTPPort) {
		UdpTFTPPort = udpTFTPPort;
	}

	public void setTCPRTSPPort(int tCPRTSPPort) {
		TCPRTSPPort = tCPRTSPPort;
	}

	public void setTCPAudioPort(int tCPAudioPort) {
		TCPAudioPort = tCPAudioPort;
	}

	public void setUdpComunicatiionPort(int udpComunicatiionPort) {
		UdpComunicatiionPort = udpComunicatiionPort;
	}


	/**
	 * 获取端口号
	 * 
	 * @return 返回端口号
	 */
	public int getUdpTFTPPort() {
		return UdpTFTPPort;
	}

	public int getTCPRTSPPort() {
		return TCPRTSPPort;
	}

	public int getTCPAudioPort() {
		return TCPAudioPort;
	}

	public int getUdpComunicatiionPort() {
		return UdpComunicatiionPort;
	}

	AtomicBoolean isRcvRTP = new AtomicBoolean(false);

	public void setIsRcvRTP(boolean isRcv) {
		isRcvRTP.set(isRcv);
	}

	public boolean getIsRcvRTP() {

		if (isRcvRTP != null) {
			Log.i("Application getConnect()", "getConnect " + isRcvRTP.get());
			return isRcvRTP.get();
		} else
			return false;

	}

	/**
	 * 获取端口号
	 * 
	 * @return 返回端口号
	 */
	public int getUDPClientPort() {
		return UDPCLIENTPORT;
	}

	public void setUDPClientPort(int port) {// UDP连接的客户端通讯端口
		this.UDPCLIENTPORT = port;
	}

	/**
	 * Client UDP port, starting at 20200 until setUDPClientPort replaces it.
	 */
	public int UDPCLIENTPORT = 20200;

	/**
	 * All alarm methods are synchronized on this object, so one thread's open, use and close of
	 * the shared adapter from getInstance cannot interleave with another's.
	 */
	public synchronized void putAlarmListSql(
			ArrayList<AlarmInfoType> notifyalarmlist) {
		AlarmInfoDBAdapter  instance = AlarmInfoDBAdapter.getInstance(this);
		instance.open();
		instance.putAlarmList(notifyalarmlist);
		instance.close();
	}

	public synchronized ArrayList<AlarmInfoType> getUnNotifyAlarmList() {
		ArrayList<AlarmInfoType> alarmlist = new ArrayList<AlarmInfoType>();
		AlarmInfoDBAdapter  instance = AlarmInfoDBAdapter.getInstance(this);
		instance.open();
		alarmlist = instance.getUnNotifyAlarmList();
		instance.close();
		return alarmlist;
	}

	public synchronized void setNotifyAlarmList(
			ArrayList<AlarmInfoType> notifyalarmlist) {
		AlarmInfoDBAdapter  instance = AlarmInfoDBAdapter.getInstance(this);
		instance.open();
		instance.setNotifyAlarmList(notifyalarmlist);
		instance.close();
	}

	public synchronized void setReadAlarmList(
			ArrayList<AlarmInfoType> notifyalarmlist) {
		AlarmInfoDBAdapter  instance = AlarmInfoDBAdapter.getInstance(this);
		instance.open();
		instance.setReadAlarmList(notifyalarmlist);
		instance.close();
	}

	public synchronized ArrayList<AlarmInfoType> getUnReadAlarmList(String tid) {
		// Same as getATypeAlarmListByFlag with no alarm name, so only tid and the is_read value
		// "0" filter the list.
		return getATypeAlarmListByFlag(tid, null, "unRead");
	}

	public synchronized ArrayList<AlarmInfoType> getATypeAlarmListByFlag(
			String tid, String alarmName, String flag) {
		ArrayList<AlarmInfoType> alarmList = new ArrayList<AlarmInfoType>();
		try {
			// fields and values are parallel arrays passed to getAlarmList; with both tid and
			// alarmName null they stay null.
			String fields[] = null;
			String values[] = null;
			AlarmInfoDBAdapter  instance = AlarmInfoDBAdapter.getInstance(this);
			instance.open();
			// Example: tid "7", alarmName "motion", flag "isRead" gives fields {tid, alarm_name,
			// is_read} and values {"7", "motion", "1"}.
			if (alarmName != null && tid != null) {
				if (flag != null) {
					values = new String[3];
					fields = new String[3];
					// A flag other than isRead or unRead leaves the last slot of both arrays null.
					if (flag.equalsIgnoreCase("isRead")) {
						values[2] = "1";
						fields[2] = "is_read";
					} else if (flag.equalsIgnoreCase("unRead")) {
						values[2] = "0";
						fields[2] = "is_read";
					}
				} else {
					values = new String[2];
					fields = new String[2];
				}
				fields[0] = "tid";
				fields[1] = "alarm_name";
				values[0] = tid;
				values[1] = alarmName;

			} else if (tid != null) {
				if (flag != null) {
					values = new String[2];
					fields = new String[2];
					if (flag.equalsIgnoreCase("isRead")) {
						values[1] = "1";
						fields[1] = "is_read";
					} else if (flag.equalsIgnoreCase("unRead")) {
						values[1] = "0";
						fields[1] = "is_read";
					} 
				} else {
					values = new String[1];
					fields = new String[1];
				}
				fields[0]="tid";
				values[0]=tid;
			}
			// Any exception from the query is swallowed and the empty list made at the start is
			// returned instead.
			alarmList = instance.getAlarmList(fields, values);
			instance.close();
		} catch (Exception e) {
		}



		return alarmList;

	}

}
