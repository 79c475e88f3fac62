/*
 * Shows a live RTSP camera stream through LibVLC on a SurfaceView and lets the user take
 * snapshots, record, and open a recording search list. _oncreat reads the intent extras and
 * rewrites the stream URL to the local RTSP port. It then starts openCam, which stops the player,
 * runs load() and starts the checkTrd1 watchdog. If checkTrd1 times out it reconnects once and
 * hands over to checkTrd2, which only reports an error. Background tasks, threads and the touch
 * gesture detector post integer codes to updateHandle, which makes every visible change. The
 * hasCloseVLC flag is shared by openCam, CloseCam, the back key and the left button to decide
 * between closing the stream and finishing.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.adapter.MyGuestrure;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.RecordTskAsyn;
import com.weldera.bhu.asynTsk.SavePhotoAsyn;
import com.weldera.bhu.asynTsk.StopRecordTskAsyn;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.service.CheckRtspTrd;
import com.weldera.bhu.service.SnapTrd;
import com.weldera.bhu.service.StartCamTrd;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MysoundPlay;
import com.weldera.bhu.util.TimeFormat;

import greendroid.image.ImageSDcardCache;
import greendroid.util.Md5Util;
import greendroid.util.SDcardFileUtil;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.Util;
import org.videolan.libvlc.WeakHandler;

public class MonitorVideoActivity extends BaseActivity  implements View.OnClickListener ,IVideoPlayer,View.OnTouchListener{
	
	/**
	 * Stays null if Util.getLibVlcInstance throws; _oncreat then finishes before any task starts,
	 * and every background stop() call checks for null first.
	 */
	private LibVLC mLibVLC;
	/**
	 * Message codes dispatched by updateHandle or posted to it from the tasks and watchdogs below.
	 */
	public final int MSG_CAM_ERROR=12;
	public final int MSG_CAM=13;
	public final int MSG_CAM_RECONNECT=14;
	public final int MSG_CAM_BTN_FORBIDIN=15;
	public final int MSG_CAM_BTN_AVILABLE=16;
	
	public final int MSG_CLOSING_CAM=17;
	public final int MSG_CLOSED_CAM=18;

	public final int MSG_UPDATE_RECORDING=20;
	public final int MSG_ERROR_RECORD_START=21;




	public final int MSG_GONE_HINT=24;

	
	Thread duplexTrd;
	LinearLayout footLayout;

	/**
	 * Snapshot key received in message 6; it is used to load the preview bitmap, to build the
	 * source and destination for SavePhotoAsyn, and to show the saved path.
	 */
	String snapUrl;
	/**
	 * Comes from the intent with default 0 and is passed to the application, SnapTrd, both record
	 * tasks and the search activity.
	 */
	int camChannel;
	
	ImageButton snapBtn;
	ViewGroup imgOut;
	ImageButton closeImgBtn;
	ImageButton saveimgBtn;
	ImageView snapImg;
	CloseCam closecamTsk;//关闭摄像头任务

	
	int lineNo;
	/**
	 * True means the player counts as closed. openCam and CloseCam set it false when they start,
	 * and only CloseCam.onPostExecute sets it back to true.
	 */
	boolean hasCloseVLC=true;
	MysoundPlay snapSound;
	Animation zoomInAnim;//拍照放大

	ViewGroup recordTimeOut;
	ViewGroup recordhintOut;

	/**
	 * The only message code VideoPlayerHandler acts on; it is posted to mHandler, not
	 * updateHandle.
	 */
	static final int SURFACE_SIZE = 1;
    /** For vlc playing */
    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
	String videourl;



    /**
     * mTicker, startTime and stepTimeHandler drive the recording clock built in startRecording.
     */
    private Runnable mTicker;
    TextView time;
    long startTime;
    private Handler stepTimeHandler;


	MyGuestrure snapGuestrue;
	GestureDetector gd;
	/**
	 * Becomes true only when MSG_UPDATE_RECORDING arrives, and false on code 102; the ticker stops
	 * on its first run after it turns false.
	 */
	boolean isRecording;
	
	/**
	 * Guards code 100 so that a snap request made while one is in progress only shows a toast;
	 * message 6 or 5 resets it.
	 */
	boolean isSnapiddle=true;;// 当前是空闲状态
	/**
	 * Hides the "closing" toast when the close is part of a snapshot or the trip to the search
	 * list, where the stream is reopened afterwards.
	 */
	boolean shoudShowHintTxt=true;
	
	/**
	 * Bound to the thread that constructs the activity, so all UI updates posted here from worker
	 * threads run on that looper.
	 */
	private Handler updateHandle=new Handler(){
	       
		public void handleMessage(Message msg){
			switch(msg.what){
			case 100:
				// Snapshot path: the stream is closed first, then this handler's thread sleeps
				// 1000 ms before SnapTrd is started with this handler. The result comes back as 6
				// or 5, and both cases reopen the camera.
				if(isSnapiddle){
					snapSound.play();
					isSnapiddle=false;
					shoudShowHintTxt=false;
					closeCamMtd();
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					Thread snapTread=new Thread(new SnapTrd(this,camChannel,true));
					snapTread.start();
					snapBtn.setEnabled(false);
					UtilUI.showToast( MonitorVideoActivity.this, getString(R.string.snap_now));
				}else{
					UtilUI.showToast( MonitorVideoActivity.this, getString(R.string.snap_now));
				}
				break;
			
			case -1:
				// The shown path joins the same SD-card Photo folder passed as the destination to
				// SavePhotoAsyn in onClick with the snapshot key.
				String info=getString(R.string.save_img_sdcard)+SDcardFileUtil.getSDCardDirectory()+"/BHU/Photo/"+snapUrl;
				UtilUI.showToast( MonitorVideoActivity.this, info);
				imgOut.setVisibility(View.GONE);
				imgOut.startAnimation(zoomInAnim);
				break;
			case -2:
				String failinfo=getString(R.string.photo_save_fail);
				UtilUI.showToast( MonitorVideoActivity.this, failinfo);
				break;
			case 6:
				// msg.obj carries the snapshot key; the bitmap is read through ImageSDcardCache,
				// the preview is shown, and the stream is restarted because the snapshot closed
				// it.
				snapUrl=(String)msg.obj;
				Bitmap bm=new ImageSDcardCache(MonitorVideoActivity.this).get(snapUrl,false);
				snapImg.setImageBitmap(bm);
				imgOut.setVisibility(View.VISIBLE);
				isSnapiddle=true;
				snapBtn.setEnabled(true);
				openCam camTask=new openCam();
				camTask.execute();
				break;
			case 5:
				String infofail=getString(R.string.snap_fail);
				UtilUI.showToast( MonitorVideoActivity.this, infofail);
				isSnapiddle=true;
				snapBtn.setEnabled(true);
				
				openCam camtask=new openCam();
				camtask.execute();
				break;
			case 101:
				// Starts a record task only when not already recording; isRecording itself changes
				// only when MSG_UPDATE_RECORDING comes back.
				if(!isRecording){
					new RecordTskAsyn(updateHandle,camChannel).execute();
				}
				break;
			case 102:
				if(isRecording){
					new StopRecordTskAsyn(updateHandle,camChannel).execute();
				}
				// Cleared even when no stop task was sent, so the clock always stops on its next
				// tick.
				isRecording=false;
				break;
			case MSG_CAM_ERROR:
				UtilUI.showToast( MonitorVideoActivity.this, MonitorVideoActivity.this.getResources().getString(R.string.cam_connect_error));
				
				break;
			case MSG_CAM_RECONNECT:
				UtilUI.showToast( MonitorVideoActivity.this, MonitorVideoActivity.this.getResources().getString(R.string.cam_reconnect));
				break;
			case MSG_CLOSING_CAM:
				if(shoudShowHintTxt){
					UtilUI.showToast( MonitorVideoActivity.this, MonitorVideoActivity.this.getResources().getString(R.string.close_cam_now));
				}
				
				break;
			case MSG_CLOSED_CAM:
				UtilUI.showToast( MonitorVideoActivity.this, MonitorVideoActivity.this.getResources().getString(R.string.close_cam_succ));
				
				break;
				
			case MSG_UPDATE_RECORDING:
				isRecording=true;
				recordTimeOut.setVisibility(View.VISIBLE);
				startRecording();
				break;
			case MSG_ERROR_RECORD_START:
				UtilUI.showToast( MonitorVideoActivity.this,getString(R.string.record_succ) + getString(R.string.fail));
				break;

			// Codes 22 and 23 report the record outcome by joining the record_succ string with
			// succ or fail.
			case 22:
				UtilUI.showToast( MonitorVideoActivity.this, getString(R.string.record_succ) + getString(R.string.succ));
				break;
			case 23:
				UtilUI.showToast( MonitorVideoActivity.this, getString(R.string.record_succ) +  getString(R.string.fail));
				break;

			case MSG_GONE_HINT:
				// Stores the hint flag so later launches skip the hint; this message is sent 10 s
				// after creation, and tapping the hint does the same thing directly.
				BHUApplication.getInstance().storeRecordSnapHint(true);
				recordhintOut.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout =factory.inflate(R.layout.cam_door,null);
		snapBtn=(ImageButton) layout.findViewById(R.id.snap_btn);
		imgOut=(ViewGroup) layout.findViewById(R.id.imgOut);
		closeImgBtn=(ImageButton) layout.findViewById(R.id.closeimg_btn);
		saveimgBtn=(ImageButton) layout.findViewById(R.id.saveimg_btn);
		snapImg=(ImageView) layout.findViewById(R.id.big_async_image);

		recordTimeOut=(ViewGroup) layout.findViewById(R.id.recordingOut);
        time = (TextView) layout.findViewById(R.id.time);

		recordhintOut=(ViewGroup) layout.findViewById(R.id.record_snap_hint);
		// The hint appears only until the flag has been stored once, and is hidden automatically
		// after 10000 ms.
		if(!BHUApplication.getInstance().getRecordSnapHint()){
			recordhintOut.setVisibility(View.VISIBLE);
			updateHandle.sendEmptyMessageDelayed(MSG_GONE_HINT,10000);
		}else{
			recordhintOut.setVisibility(View.GONE);
		}


		showRight();
		setRightResource(R.drawable.searchinput);
		contentLayout.addView(layout);

        mSurface = (SurfaceView) layout.findViewById(R.id.player_surface);
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        mSurfaceHolder.addCallback(mSurfaceCallback);
        
        // A missing video URL falls through to the default path below; missing channel and line
        // numbers default to 0.
        videourl=getIntent().getStringExtra(Const.INTENT_VIDEO_URL);
        camChannel=getIntent().getIntExtra(Const.INTENT_CAM_CHANNEL, 0);
        lineNo=getIntent().getIntExtra(Const.INTENT_MEDIA_LINES, 0);
        
        snapSound=new MysoundPlay(this, R.raw.kaca);
	       String tittle=getIntent().getStringExtra(Const.INTENT_CAM_NAME);
	       if(tittle!=null)
	       	tittle_txt.setText(tittle);
	       
	       Log.i("Cam",camChannel+"-------------");
	       
	       BHUApplication.getInstance().setCurrCamChannel(camChannel);
	       
	       // route the stream through the local RTSP port
	       if(videourl!=null){
	    	   String []urls=videourl.substring(7).split("/");
				if(urls!=null){
					urls[0]="127.0.0.1:"+BHUApplication.getInstance().getTCPRTSPPort();
				}
				StringBuffer changedUrl=new StringBuffer();
				changedUrl.append(urls[0]);
				for(int i=1;i<urls.length;i++){
					changedUrl.append("/");
					changedUrl.append(urls[i]);
				}
				
				videourl="rtsp://"+changedUrl.toString();
	       }
	       
	       if(videourl==null){
	    	   // Without a URL extra, path "/1" on the local RTSP port is played.
	    	   videourl="rtsp://127.0.0.1:"+BHUApplication.getInstance().getTCPRTSPPort()+"/1";
	       }
		
		 try {
			mLibVLC = Util.getLibVlcInstance();
		  } catch (LibVlcException e) {
			e.printStackTrace();
		  }
		// A failed LibVLC instance ends the activity here, before openCam or the watchdogs run.
		if (mLibVLC == null) {
			UtilUI.showToast(this, getResources().getString(R.string.cam_connect_error));
			finish();
			return;
		}
		// Created but not executed; it is not cancelled, so the first closeCamMtd call cancels it
		// and runs a fresh CloseCam.
		closecamTsk=new CloseCam();
		
		 new openCam().execute(); 
		 UtilUI.showToast( MonitorVideoActivity.this, getResources().getString(R.string.cam_loading));
		 // 连接中 申请按钮不可用
		 Message speekMsg  = new Message();
		 speekMsg.what = MSG_CAM_BTN_FORBIDIN;
		 updateHandle.sendMessage(speekMsg);
		 
		 zoomInAnim   = AnimationUtils.loadAnimation(this,R.anim.anim_zoom_in);
		 snapGuestrue=new MyGuestrure(updateHandle);
		 
		 addListener();
	}

	
	private void addListener(){
		saveimgBtn.setOnClickListener(this);
		closeImgBtn.setOnClickListener(this);
		snapImg.setOnClickListener(this);
		
		snapBtn.setOnTouchListener(this);
		// Fed from onTouch on the snap button, and long press is enabled on it.
		gd = new GestureDetector(this, new MyGuestrure(updateHandle));
				gd.setIsLongpressEnabled(true);

		
		recordhintOut.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.closeimg_btn:
		case R.id.big_async_image:
			imgOut.setVisibility(View.GONE);
			imgOut.startAnimation(zoomInAnim);
			break;
		case R.id.saveimg_btn:
			// Copies the file at SD "/BHU/img/" plus md5(snapUrl) into "/BHU/Photo/" under the
			// name snapUrl, with results reported to updateHandle.
			new SavePhotoAsyn(SDcardFileUtil.getSDCardDirectory()+"/BHU/img/"+Md5Util.md5(snapUrl),SDcardFileUtil.getSDCardDirectory()+"/BHU/Photo/",snapUrl,updateHandle).execute();
			break;
			
		case R.id.record_snap_hint:
			BHUApplication.getInstance().storeRecordSnapHint(true);
			recordhintOut.setVisibility(View.GONE);
			break;
		case R.id.leftOut:
			// First press closes an open stream and shows the closing toast; once CloseCam has
			// finished, a press finishes the activity.
			if(!hasCloseVLC){
				shoudShowHintTxt=true;
				closeCamMtd();
        	}else{
        		finish();
        	}
			break;
		
		case R.id.rightOut:
			// Closes the stream without a toast before opening the search list with request code
			// 100; onActivityResult reopens the stream when result 100 comes back.
			shoudShowHintTxt=false;
        	closeCamMtd();
        	Intent vedioSearch=new Intent(this,MonitorVideoSearchListActivity.class);
        	vedioSearch.putExtra(Const.INTENT_CAM_CHANNEL, camChannel);
        	vedioSearch.putExtra(Const.INTENT_MEDIA_LINES, lineNo);
        	startActivityForResult(vedioSearch, 100);
			break;
		}
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reposts the last known video size so changeSurfaceSize recomputes the layout against the
        // new window dimensions.
        setSurfaceSize(mVideoWidth, mVideoHeight);
        super.onConfigurationChanged(newConfig);
    }

    public void setSurfaceSize(int width, int height) {
		mVideoHeight = height;
        mVideoWidth = width;
        // Resizing is posted through mHandler rather than done here.
        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
        mHandler.sendMessage(msg);
    }
	
	 @Override
	 protected void onPause() {
		super.onPause();
		
	}
	private void load() {
		// Starts StartCamTrd, then waits 1000 ms on the caller's thread before building the media.
		// Callers are openCam's background thread and the checkTrd1 timeout callback.
		new Thread(new StartCamTrd()).start();
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MediaList list = mLibVLC.getMediaList();
		mLibVLC.setMediaList();
		
		// Empties the old list so that index 0 is always the current videourl.
		if (list != null &&list.size() > 0) 
			list.clear();
		
		mLibVLC.getMediaList().add(new Media(mLibVLC, videourl));
        mLibVLC.playIndex(0);
		
	}
	
	private void closeCamMtd(){
		 // Each call whose current task is not cancelled cancels it without interrupting and
		 // executes a new CloseCam. After 300 ms, a new one starts only if the current task reads
		 // as cancelled.
		 if(!closecamTsk.isCancelled()){
			 closecamTsk.cancel(false);
			 closecamTsk=new CloseCam();
			 closecamTsk.execute();
	      }
		 try {
			Thread.sleep(300);
		 } catch (Exception e) {
		 }
		 if(closecamTsk.isCancelled()){
			 closecamTsk=new CloseCam();
			 closecamTsk.execute();
	      }
	}
	 
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // With the stream open, the first back press cancels the current CloseCam with
		  // interruption, starts a new one and consumes the key; once closed, back finishes.
		  if ((keyCode == KeyEvent.KEYCODE_BACK ) && (event.getRepeatCount() == 0)) {
			  
			  if(!hasCloseVLC){
				  if (!closecamTsk.isCancelled()) {
					  closecamTsk.cancel(true);
					  closecamTsk=null;
				    }
					closecamTsk=new CloseCam();
					closecamTsk.execute();
					return true;
			  }
			  finish();
		  }
	
	
		  return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 控制检查时间
		if (checkTrd1!=null)
			checkTrd1.stop();
		if (checkTrd2!=null)
			checkTrd2.stop();
		stop();
		if(DataManager.getInstance().getCurentChannel()!=null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(DataManager.getInstance().getCurentChannel()!=null)
						TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
				}
			}).start();
		}
			
		super.onDestroy();
	}

	private void stop() {
		if(mLibVLC != null)
            mLibVLC.stop();
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 from the search list reopens the stream that rightOut closed.
		if(resultCode==100){
			openCam  camTask=new openCam();
			camTask.execute();
		}
	}
	@Override
	protected void clean() {
		snapSound.release();
	}
	/**
	 * LibVLC size callback: only width and height are kept; the visible size and aspect-ratio
	 * arguments are ignored.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		mVideoHeight = height;
        mVideoWidth = width;
        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
        mHandler.sendMessage(msg);
		
	}
	
	
	
	  /**
	   * WeakHandler holds the activity weakly, so messages that arrive after it has been collected
	   * are dropped by the null owner check.
	   */
	  private final Handler mHandler = new VideoPlayerHandler(this);
	  
	  private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
	        @Override
	        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	        	// Reattaches the player output on every surface change; surfaceDestroyed detaches
	        	// it, so frames never target a dead surface.
	        	mLibVLC.attachSurface(surfaceholder.getSurface(), MonitorVideoActivity.this);
	        }
	        @Override
	        public void surfaceCreated(SurfaceHolder holder) { }

	        @Override
	        public void surfaceDestroyed(SurfaceHolder holder) {
	            mLibVLC.detachSurface();
	        }
	    };
	  /**
	   * Default video size, 800x500, used for layout until LibVLC reports the real size.
	   */
	  private int mVideoHeight = 500;
	    private int mVideoWidth = 800;
	
	 //关闭摄像头任务
	public class CloseCam extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Closing counts as not closed until onPostExecute runs, so a back press during the
			// close starts another close.
			hasCloseVLC=false;
			 Message speekMsg  = new Message();
			 speekMsg.what = MSG_CLOSING_CAM;
			 updateHandle.sendMessage(speekMsg);
			 
			 // 向服务器发通知关闭成功
			if(DataManager.getInstance().getCurentChannel()!=null){
				// Tells the transfer side for the current channel to stop the camera server before
				// the local player is stopped 200 ms later.
				TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
			}
			
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			
			if(mLibVLC != null){ 
				 Message msg2  = new Message();
				 msg2.what = MSG_CAM_BTN_FORBIDIN;
				 updateHandle.sendMessage(msg2);
				mLibVLC.stop();
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			 // Runs on the UI thread, so the 200 ms sleep below blocks it before the buttons are
			 // reported available.
			 hasCloseVLC=true;
			 Message speekMsg  = new Message();
			 speekMsg.what = MSG_CLOSED_CAM;
			 updateHandle.sendMessage(speekMsg);
			 
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			// 正常状态 申请按钮可用
			Message msg2  = new Message();
			msg2.what = MSG_CAM_BTN_AVILABLE;
			updateHandle.sendMessage(msg2);
			
			super.onPostExecute(result);
		}
		
	}
	
	
	
	
	
	
	
	  /**
	   * Watchdog started by openCam. On timeout it stops the server and player, reloads the
	   * stream, resets the RTP flag and starts checkTrd2; on success it reports the buttons
	   * available.
	   */
	  CheckRtspTrd checkTrd1=new CheckRtspTrd(new CheckRtspTrd.IRtpTimeOut() {
		
		//超时后重新链接
		@Override
		public void rtpTimeOut() {
			
			Message speekMsg  = new Message();
			speekMsg.what = MSG_CAM_RECONNECT;
			updateHandle.sendMessage(speekMsg);
			
			TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
			
			 try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			 
			 // 关闭 vlc
			 if(mLibVLC != null){ 
				 
				 mLibVLC.stop();
			 }
			
			
				load();
				
				BHUApplication.getInstance().setIsRcvRTP(false);
				checkTrd2.setLive();
				Thread rtpTrd = new Thread(checkTrd2);
				rtpTrd.start();
			
			
			
		}

		@Override
		public void rtpSucc() {
			 // 正常状态 申请按钮可用
			 Message speekMsg  = new Message();
			 speekMsg.what = MSG_CAM_BTN_AVILABLE;
			 updateHandle.sendMessage(speekMsg);
			
		}
		});
	  
	  /**
	   * Second watchdog, started only after a reconnect. Its timeout stops the server and player
	   * and shows the connection error without trying to load again.
	   */
	  CheckRtspTrd checkTrd2=new CheckRtspTrd(new CheckRtspTrd.IRtpTimeOut() {
			
			@Override
			public void rtpTimeOut() {
				
				
					 TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
					
					 try {
						Thread.sleep(200);
					} catch (Exception e) {
					}
					 
					 Message speekMsg  = new Message();
					 speekMsg.what = MSG_CAM_ERROR;
					 updateHandle.sendMessage(speekMsg);
					 
					 // 关闭 vlc
					 if(mLibVLC != null){ 
						 
						 mLibVLC.stop();
					 }
					 
					 BHUApplication.getInstance().setIsRcvRTP(false);
				}

			@Override
			public void rtpSucc() {
				 // 正常状态 申请按钮可用
				 Message speekMsg  = new Message();
				 speekMsg.what = MSG_CAM_BTN_AVILABLE;
				 updateHandle.sendMessage(speekMsg);
				
			}
			});

	  private static class VideoPlayerHandler extends WeakHandler<MonitorVideoActivity> {
	        public VideoPlayerHandler(MonitorVideoActivity owner) {
	            super(owner);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	        	// Owner is null once the activity is gone, and the message is then ignored.
	        	MonitorVideoActivity activity = getOwner();
	        	if (activity == null)
	        		return;

	            switch (msg.what) {
	            case SURFACE_SIZE:
	                activity.changeSurfaceSize();
	                break;
	            }
	        }
	  }
	  
	  private void changeSurfaceSize() {
	        int sw = getWindow().getDecorView().getWidth();
	        int sh = getWindow().getDecorView().getHeight();
	        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

	        // Swaps the decor view sides when they do not yet match the reported orientation, such
	        // as a wide measurement while the configuration says portrait.
	        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
	            int tmp = sw;
	            sw = sh;
	            sh = tmp;
	        }

	        // A window that has not been laid out gives 0, and the resize is skipped until a later
	        // call.
	        if (sw * sh == 0) {
	            return;
	        }

	        double dw = sw, dh = sh;
	        double ar, dar;

	        ar = (double) mVideoWidth / (double) mVideoHeight;
	        dar = dw / dh;

	        // Fits the video inside the window. Example: a 1080x1920 portrait window with 800x500
	        // video gives ar=1.6 and dar=0.5625, so the height becomes 1080/1.6=675 and the
	        // surface is 1080x675. A 1920x1080 landscape window gives dar≈1.78, so the width
	        // becomes 1080*1.6=1728.
	        if (dar < ar)
	            dh = dw / ar;
	        else
	            dw = dh * ar;

	        // The buffer keeps the video resolution, and the layout params scale it to the fitted
	        // size.
	        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
	        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
	        lp.width = (int) dw;
	        lp.height = (int) dh;
	        mSurface.setLayoutParams(lp);
	        mSurface.invalidate();
	    }

	class openCam extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Stops any running playback before load() so that the new media replaces it.
			hasCloseVLC=false;
			 // 连接中 申请按钮不可用
			 Message speekMsg  = new Message();
			 speekMsg.what = MSG_CAM_BTN_FORBIDIN;
			 updateHandle.sendMessage(speekMsg);
			 
			 
			// 关闭 vlc
			 if(mLibVLC != null){ 
				 
				 mLibVLC.stop();
			 }
			 
				load();
				// Reset before checkTrd1 starts watching the loaded stream.
				BHUApplication.getInstance().setIsRcvRTP(false);
				checkTrd1.setLive();
				new Thread(checkTrd1).start();
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean isTrue) {
			 System.out.println("VLC===== ");
			 // Keeps the screen on while the stream is open and reports the buttons available once
			 // load() has returned.
			 hasCloseVLC=false;
			 
			 mSurface.setKeepScreenOn(true);
			 
			 // 正常状态 申请按钮可用
			 Message speekMsg  = new Message();
			 speekMsg.what = MSG_CAM_BTN_AVILABLE;
			 updateHandle.sendMessage(speekMsg);
			super.onPostExecute(isTrue);
		}
		
		
	}
	
	 @Override
	    public boolean onTouch(View v, MotionEvent event) {
		 
		 // Releasing the snap button while recording sends 102 to stop. Every event still goes to
		 // the gesture detector, and returning true consumes it.
		 if (event.getAction()==MotionEvent.ACTION_UP){
			 if(isRecording){
			 Message msg = Message.obtain(updateHandle);
	           msg.what = 102;
	           msg.sendToTarget();
			 }
		 }
	            gd.onTouchEvent(event);
	        return true;
	    }
	 
	 
	    private void startRecording() {

	        time.setText("00:00:00");
	        // Each call makes a new Handler on the calling thread and runs the ticker at once, so
	        // the display starts at "00:00:00" and then shows the elapsed time.
	        stepTimeHandler = new Handler();
	        
	        startTime=System.currentTimeMillis();
	        
	        mTicker=new Runnable() {
				
				@Override
				public void run() {
					if(isRecording){
					String content=TimeFormat.showTimeCount(System.currentTimeMillis()-startTime);
					time.setText(content);
						long now = SystemClock.uptimeMillis();
		        		long next = now + (1000 - now % 1000);
		        		// Reposts itself every 1000 ms while recording. The first tick after
		        		// isRecording turns false removes it and hides the timer view.
		        		stepTimeHandler.postDelayed(mTicker, 1000);
					}else{
						stepTimeHandler.removeCallbacks(mTicker);
						recordTimeOut.setVisibility(View.GONE);
					}
					
				}
			};
			mTicker.run();
	    }
	    
}
