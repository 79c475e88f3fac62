/*
 * Shows a live camera stream with two-way voice and a door-open action that asks for a password
 * first. On creation it points the stream URL at a local RTSP port and starts an openCam task that
 * plays it through LibVLC. It also starts voice talk and launches checkTrd1 to watch for RTP data.
 * A timeout there stops and reloads the stream once and hands watching to checkTrd2, whose own
 * timeout reports an error. CloseCam stops the camera server and VLC, and the hasCloseVLC flag it
 * sets decides whether back or leftOut starts a close or finishes the activity. Background work
 * reaches the UI only through myhandle messages, which enable or disable the close button and show
 * toasts.
 */
package com.weldera.bhu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldera.bhu.G711a.SpeekAycnTask;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.openDoorAsyn;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.model.User;
import com.weldera.bhu.service.CheckRtspTrd;
import com.weldera.bhu.service.StartCamTrd;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.Util;
import org.videolan.libvlc.WeakHandler;

/**
 * 开关门类
 */

public class CamVoiceOpendoorActivity extends  BaseActivity implements
        View.OnClickListener, IVideoPlayer {
 
    Button closeBtn;
    Button openDoorBtn;
    EditText pswEdit;
    SpeekAycnTask speekTsk;

    private LibVLC mLibVLC;

    /**
     * Fallback video size of 800x500, used for the aspect ratio until LibVLC reports the real size
     * through setSurfaceSize.
     */
    private int mVideoHeight = 500;
    private int mVideoWidth = 800;

    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
    String videourl;
    
    /**
     * Message codes for myhandle; they sit apart from 0, 1 and 2, which myhandle reads as
     * door-open results from openDoorAsyn.
     */
    final int MSG_CAM_ERROR = 12;
    final int MSG_CAM = 13;
    final int MSG_CAM_RECONNECT = 14;
    final int MSG_CAM_BTN_FORBIDIN = 15;
    final int MSG_CAM_BTN_AVILABLE=16;
    final int MSG_CLOSING_CAM=17;
    final int MSG_CLOSED_CAM=18;

    openCam openCamTsk;

    @Override
    protected void _oncreat(Bundle savedInstanceState) {

        // 初始化系统服务
    		LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 加载布局管理器
            View layout = inflater.inflate(R.layout.cam_door_voice, null);
            contentLayout.addView(layout);
      	 closeBtn = (Button) layout.findViewById(R.id.close_btn);
         openDoorBtn = (Button) layout
                 .findViewById(R.id.opendoor_btn);

         mSurface = (SurfaceView) layout.findViewById(R.id.player_surface);
         mSurfaceHolder = mSurface.getHolder();
         mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
     
         mSurfaceHolder.addCallback(mSurfaceCallback);
         BHUApplication.getInstance().setCurrCamChannel(0);
            Intent intent = getIntent();
            videourl = intent
                    .getStringExtra(Const.INTENT_VIDEO_URL);
            if (videourl != null) {
                String head = videourl.substring(7);
                String[] heads = head.split("/");
                if (heads != null) {
                    heads[0] = "127.0.0.1:"
                            + BHUApplication.getInstance()
                                    .getTCPRTSPPort();

                }
                StringBuffer sb = new StringBuffer();
                sb.append(heads[0]);
                for (int i = 1; i < heads.length; i++) {
                    sb.append("/").append(heads[i]);
                }
                videourl = "rtsp://" + sb.toString();
            }
        // With no URL in the intent, path /1 on the local RTSP port is used.
        if (videourl == null) {
            videourl = "rtsp://127.0.0.1:"
                    + BHUApplication.getInstance().getTCPRTSPPort()
                    + "/1";
        }
        try {
            mLibVLC = Util.getLibVlcInstance();
            mLibVLC.useIOMX();
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
       
        openCamTsk=new openCam();
        // Without a LibVLC instance nothing can play, so the activity shows an error and closes
        // before any task, thread or voice session is started.
        if (mLibVLC == null) {
            UtilUI.showToast(this, getResources().getString(R.string.cam_connect_error));
            finish();
            return;
        }
        openCamTsk.execute();
        // An unexecuted CloseCam is kept here so that the back key and leftOut paths, which call
        // closecamTsk.isCancelled(), have an instance to test.
        closecamTsk=new CloseCam();
        UtilUI.showToast(this, getResources().getString(R.string.cam_loading));
        // The close button stays disabled while the stream loads; openCam's onPostExecute enables
        // it again.
        Message speekMsg = new Message();
        speekMsg.what = this.MSG_CAM_BTN_FORBIDIN;
        this.myhandle.sendMessage(speekMsg);
		// The RTP-received flag is cleared and checkTrd1 is marked live before its thread is
		// started.
		BHUApplication.getInstance().setIsRcvRTP(false);

		checkTrd1.setLive();	
		new Thread(checkTrd1).start();
	  // 启动一个线程启动语音对讲
      speekTsk=new SpeekAycnTask(null, uiHandler, this);
      speekTsk.execute();
        addListener();

    }

    /**
     * 添加监听器
     */
    private void addListener() {
        closeBtn.setOnClickListener(this);
        openDoorBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opendoor_btn:
                showPswDialog();
                break;
            // An AsyncTask instance can execute only once, so each close request builds a new
            // CloseCam. Voice talk and both RTP checkers are stopped as well.
            case R.id.close_btn:
            	if(closecamTsk!=null){
            		closecamTsk.cancel(false);
            		closecamTsk=null;
            	}
            	closecamTsk=new CloseCam();
            	closecamTsk.execute();
                if (speekTsk != null) {
                    speekTsk.stop();
                    speekTsk.cancel(true);
                }
                if(checkTrd1!=null){
                	checkTrd1.stop();
                }
                if(checkTrd2!=null){
                	checkTrd2.stop();
                }
                break;
            // leftOut works in two steps: while hasCloseVLC is false it starts a close, and once a
            // CloseCam has finished and set it true, the next tap finishes the activity.
            case R.id.leftOut:
            	if(!hasCloseVLC){
            		if(!closecamTsk.isCancelled()){
                		closecamTsk.cancel(false);
                		closecamTsk=new CloseCam();
                		closecamTsk.execute();
                	}
            		
            		// The 300 ms sleep runs on the UI thread. Afterwards, if the current task is
            		// cancelled (the first branch was skipped), a fresh CloseCam is started, so
            		// either way a close is under way.
            		try{
            			Thread.sleep(300);
            		}catch(Exception e){
            			
            		}
            		if(closecamTsk.isCancelled()){
                		closecamTsk=new CloseCam();
                		closecamTsk.execute();
                	}
            	}else{
            		 finish();
            	}
               
                break;
        }
    }

    /**
     * Only stops playback; load() later replaces the media list.
     */
    private void stopVedio() {
        if (mLibVLC != null) {
            mLibVLC.stop();
        }
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes with the last known video size because the display dimensions change with the
        // new configuration.
        setSurfaceSize(mVideoWidth, mVideoHeight);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Both overloads only store the size and post SURFACE_SIZE to mHandler, so changeSurfaceSize
     * and its view changes run on the main thread, where mHandler was created.
     */
    public void setSurfaceSize(int width, int height) {
        mVideoHeight = height;
        mVideoWidth = width;
        mHandler.sendMessage(mHandler.obtainMessage(SURFACE_SIZE));
    }

    @Override
    public void setSurfaceSize(int width, int height, int visible_width,
            int visible_height, int sar_num, int sar_den) {
        mVideoHeight = height;
        mVideoWidth = width;
        mHandler.sendMessage(mHandler.obtainMessage(SURFACE_SIZE));
    }

    /*************
     * SurfaceHolder.Callback
     *************/
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format,
                int width, int height) {
            // The surface is attached with this activity as the IVideoPlayer, which is how LibVLC
            // reaches setSurfaceSize; surfaceDestroyed detaches it again.
            mLibVLC.attachSurface(surfaceholder.getSurface(),
                    CamVoiceOpendoorActivity.this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mLibVLC.detachSurface();
        }
    };

    /*************
     * Handler
     *************/
    static final int SURFACE_SIZE = 1;

    private final Handler mHandler = new VideoPlayerHandler(this);

    private static class VideoPlayerHandler extends WeakHandler<CamVoiceOpendoorActivity> {
        public VideoPlayerHandler(CamVoiceOpendoorActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // WeakHandler holds the activity weakly, so a message that arrives after the activity
            // is gone is dropped when getOwner() returns null.
            CamVoiceOpendoorActivity activity = getOwner();
            if (activity == null)
                return;

            switch (msg.what) {
                case SURFACE_SIZE:
                    activity.changeSurfaceSize();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops keeping the screen on while paused; openCam's onPostExecute turns it back on once
        // loading finishes.
        mSurface.setKeepScreenOn(false);
    }

    private void changeSurfaceSize() {
        // get screen size
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Decor width and height are swapped when they disagree with the configured orientation,
        // so dw is the long side in landscape and the short side in portrait.
        if (dw > dh && isPortrait || dw < dh && !isPortrait) {
            int d = dw;
            dw = dh;
            dh = d;
        }
        // Returns before layout has given the decor view a size, which also avoids dividing by a
        // zero height.
        if (dw * dh == 0) {
            return;
        }

        // calculate aspect ratio
        double ar = (double) mVideoWidth / (double) mVideoHeight;
        // calculate display aspect ratio
        double dar = (double) dw / (double) dh;

        // Fits the view to the video's aspect ratio. With a 1080x1920 portrait decor and an
        // 800x500 video, ar is 1.6 and dar is 0.5625, so the height becomes 1080 / 1.6 = 675 and
        // the surface is 1080x675.
        if (dar < ar) {
            dh = (int) (dw / ar);
        } else {
            dw = (int) (dh * ar);
        }

        // The surface buffer keeps the video's own size, while the layout params scale the view to
        // the fitted display size.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = dw;
        lp.height = dh;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    @Override
    protected void onDestroy() {
    	// Stops the open task, voice talk and both RTP checkers before the activity is destroyed.
    	if(openCamTsk!=null){
    			openCamTsk.cancel(true);
    	}
    	openCamTsk.stopTsk();
        if (speekTsk != null) {
            speekTsk.stop();
            speekTsk.cancel(true);
        }
        if(checkTrd1!=null){
        	checkTrd1.stop();
        }
        if(checkTrd2!=null){
        	checkTrd2.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    
    }
    
    
    /**
     * Runs off the UI thread, from openCam or a checker callback. It starts StartCamTrd on a new
     * thread and waits one second on the calling thread. It then sets up a media list holding only
     * videourl and plays index 0.
     */
    private void load() {
    	new Thread(new StartCamTrd()).start();
    	try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	// The list held before setMediaList() is cleared if it has entries.
    	MediaList list = mLibVLC.getMediaList();
         mLibVLC.setMediaList();
	        if ( list!=null&& list.size() > 0)
	            list.clear();
	        mLibVLC.getMediaList().add(new Media(mLibVLC, videourl));
	        mLibVLC.playIndex(0);

    }

    /**
     * Asks for the password first; only a match opens the confirmation dialog from showDialog, and
     * a mismatch shows an error toast.
     */
    private void showPswDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 加载布局管理器
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.psw_input, null);

        builder.setView(layout);
        builder.setTitle("密码确认");
        // pswEdit is reassigned for each dialog, so checkPsw reads the field of the dialog shown
        // last.
        pswEdit = (EditText) layout.findViewById(R.id.pswInput);
        /**
         * 重写确认按钮
         */
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {

                        if (checkPsw()) {
                            showDialog();
                        } else {
                            UtilUI.showToast(
                                    CamVoiceOpendoorActivity.this,
                                            CamVoiceOpendoorActivity.this.getResources().getString(R.string.psw_erorr));
                        }
                        dialog.dismiss();
                    }
                });
        /**
         * 重写取消按钮
         */
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        /**
         * 创建提示框并且显示出来
         */
        builder.create();
        builder.show();
    }
// 检查密码是否正确
    boolean checkPsw() {
        boolean isRight = false;
        // Compares the typed text with the password of the area user keyed "0", ignoring letter
        // case.
        User user = BHUApplication.getInstance().getAreaUser("0");
        if (pswEdit.getText().toString()
                .equalsIgnoreCase(user.getPsw())) {
            isRight = true;
        }
        return isRight;
    }
// 显示开门提示框
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // 设置对话框内容
        builder.setMessage(getResources().getString(R.string.sure_open_door));
        // 设置对话框标题
        builder.setTitle("开门提示");


        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // openDoorAsyn reports its result to myhandle as message code 0, 1 or 2.
                        new  openDoorAsyn(myhandle).execute();
                        dialog.dismiss();
                    }
                });

        // 创建取消对话框接口
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });

        // 显示提示框
        builder.create();
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like leftOut: while the camera is not closed, it starts a new CloseCam and
        // consumes the key; once hasCloseVLC is true, it finishes the activity. Repeat events from
        // holding the key are passed on unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!hasCloseVLC) {
                if (!closecamTsk.isCancelled()) {
                    closecamTsk.cancel(true);
                    closecamTsk = null;
                }
                closecamTsk = new CloseCam();
                closecamTsk.execute();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /************************
     * for handle UI
     */

    Handler uiHandler = new Handler() {
        // Receives messages from SpeekAycnTask but acts on none of them.
        public void handleMessage(Message msg) {

        }
        
        
    };
    @Override
    protected void clean() {
        
    }
//对于收不到视频的打开摄像头线程
    class openCam extends AsyncTask<Void, Void, Boolean>{
    	 /**
    	  * Read once, at the start of doInBackground; setting it later does not stop a load
    	  * already under way.
    	  */
    	 boolean isStopTsk = false;

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isStopTsk) {
				// Clears hasCloseVLC, disables the close button and stops any earlier playback
				// before load() starts the stream.
				hasCloseVLC = false;
				Message msg = new Message();
				msg.what = CamVoiceOpendoorActivity.this.MSG_CAM_BTN_FORBIDIN;
				CamVoiceOpendoorActivity.this.myhandle.sendMessage(msg);
				if(mLibVLC!=null){
						mLibVLC.stop();
					}
				
				load();
			} 
			return true;
			
		}
		@Override
		protected void onPostExecute(Boolean isTrue) {
			System.out.println("VLC===== end");
			hasCloseVLC=false;
			mSurface.setKeepScreenOn(true);
			if(mLibVLC.isPlaying()){
				Message msg = new Message();
				msg.what = CamVoiceOpendoorActivity.this.MSG_CAM_BTN_AVILABLE;
				CamVoiceOpendoorActivity.this.myhandle.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = CamVoiceOpendoorActivity.this.MSG_CAM_BTN_AVILABLE;
				CamVoiceOpendoorActivity.this.myhandle.sendMessage(msg);
			}
			
			super.onPostExecute(isTrue);
		}
		public void stopTsk(){
			isStopTsk=true;
		}
    	
    }
   
    
    CloseCam closecamTsk;
   
    /**
     * Stops the stream in two phases. doInBackground stops the camera server for the current
     * channel, waits 200 ms, disables the close button and stops LibVLC. onPostExecute then sets
     * hasCloseVLC to true, which lets back and leftOut finish the activity.
     */
    public class CloseCam extends AsyncTask<Void, Void, Boolean>{
    	 boolean isStopTsk = false;
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// hasCloseVLC stays false throughout a close, so a back press during it starts another
			// close instead of finishing.
			hasCloseVLC=false;
			if (!isStopTsk) {
				
				Message msg = new Message();
				msg.what = CamVoiceOpendoorActivity.this.MSG_CLOSING_CAM;
				CamVoiceOpendoorActivity.this.myhandle.sendMessage(msg);
				
				//客户端停止摄像头服务器
		    	TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
		        try {
		        	Thread.sleep(200);
		        } catch (Exception e) {
		        }
		        
				if(mLibVLC!=null){
					
					msg = new Message();
					msg.what = CamVoiceOpendoorActivity.this.MSG_CAM_BTN_FORBIDIN;
					CamVoiceOpendoorActivity.this.myhandle.sendMessage(msg);
					mLibVLC.stop();
					
	        	}
        }
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			hasCloseVLC=true;
			Message msg = new Message();
			msg.what = CamVoiceOpendoorActivity.this.MSG_CLOSED_CAM;
			CamVoiceOpendoorActivity.this.myhandle.sendMessage(msg);
			// This 200 ms sleep runs on the main thread, between the closed toast and enabling the
			// close button.
			try{
			    Thread.sleep(200);
			} catch (Exception e) {
			
			}
			msg = new Message();
			msg.what = CamVoiceOpendoorActivity.this.MSG_CAM_BTN_AVILABLE;
			CamVoiceOpendoorActivity.this.myhandle.sendMessage(msg);
			
			super.onPostExecute(result);
		}
		public void stopTsk(){
			isStopTsk=true;
		}	
    }
    /**
     * Main-thread handler for task and checker messages: codes 12 to 18 enable or disable the
     * close button or show camera toasts, and 0, 1 and 2 are door-open outcomes.
     */
    Handler myhandle=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A camera error enables the close button again, since loading left it disabled.
			case MSG_CAM_ERROR:
				UtilUI.showToast(CamVoiceOpendoorActivity.this,getResources().getString(R.string.cam_connect_error));
				CamVoiceOpendoorActivity.this.closeBtn.setEnabled(true);
				break;
			case MSG_CAM_RECONNECT:
				UtilUI.showToast(CamVoiceOpendoorActivity.this,getResources().getString(R.string.cam_reconnect));
				break;
			
			case MSG_CAM_BTN_FORBIDIN:
				CamVoiceOpendoorActivity.this.closeBtn.setEnabled(false);
				break;
			case MSG_CAM_BTN_AVILABLE:
				CamVoiceOpendoorActivity.this.closeBtn.setEnabled(true);
				break;
			case MSG_CLOSING_CAM:
				UtilUI.showToast(CamVoiceOpendoorActivity.this,getResources().getString(R.string.close_cam_now));
				break;
			case MSG_CLOSED_CAM:
				UtilUI.showToast(CamVoiceOpendoorActivity.this,getResources().getString(R.string.close_cam_succ));
				break;
			// openDoorAsyn 返回的开门结果
			case 1:
				CamVoiceOpendoorActivity.this.setDataSucc();
				UtilUI.showToast(CamVoiceOpendoorActivity.this,
						CamVoiceOpendoorActivity.this.getString(R.string.succ_open_door));
				break;
			case 0:
				CamVoiceOpendoorActivity.this.setDataSucc();
				UtilUI.showToast(CamVoiceOpendoorActivity.this,
						CamVoiceOpendoorActivity.this.getString(R.string.fail_open_door));
				break;
			case 2:
				CamVoiceOpendoorActivity.this.setDataSucc();
				UtilUI.showToast(CamVoiceOpendoorActivity.this,
						CamVoiceOpendoorActivity.this.getString(R.string.net_error_fail_open_door));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Starts true, is set false when openCam or a CloseCam begins, and set true when a CloseCam
	 * finishes; back and leftOut finish the activity only while it is true.
	 */
	boolean hasCloseVLC=true;
    
	 /**
	  * First RTP watcher. On timeout it shows a reconnect toast, stops the camera server, waits
	  * 200 ms, then stops and reloads the stream. It then clears the RTP flag and restarts
	  * checkTrd2 to watch the retry, making all UI changes through myhandle messages.
	  */
	 CheckRtspTrd checkTrd1=new CheckRtspTrd(new CheckRtspTrd.IRtpTimeOut() {
			
			@Override
			public void rtpTimeOut() {
					
				Message speekMsg = new Message();
				speekMsg.what = MSG_CAM_RECONNECT;
				myhandle.sendMessage(speekMsg);

				 //客户端停止摄像头服务器
            	TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
                try {
                    Thread.sleep(200);
                } catch (Exception e) {

                }
                //停止显示，先停显示
                
                stopVedio();
                
                load();
                
                BHUApplication.getInstance().setIsRcvRTP(false);
				
				//启动检测
				checkTrd2.stop();
				// After any earlier run is stopped, checkTrd2 is marked live again before a new
				// thread runs it.
				checkTrd2.setLive();
					
				new Thread(checkTrd2).start();
			
			}

			@Override
			public void rtpSucc() {
				Message speekMsg = new Message();
				speekMsg.what = MSG_CAM_BTN_AVILABLE;
				myhandle.sendMessage(speekMsg);
			}
		});

      
	 /**
	  * Second watcher, armed after a reconnect. A further timeout stops the camera server, reports
	  * MSG_CAM_ERROR and stops the video, without another reload.
	  */
	 CheckRtspTrd checkTrd2=new CheckRtspTrd(new CheckRtspTrd.IRtpTimeOut() {
			
			@Override
			public void rtpTimeOut() {
                    TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {

                    }
					Message speekMsg = new Message();
					speekMsg.what = MSG_CAM_ERROR;
					myhandle.sendMessage(speekMsg);
					//停止显示，先停显示
					stopVedio();
                    BHUApplication.getInstance().setIsRcvRTP(false);
		
			}

			@Override
			public void rtpSucc() {
				//接收到RTP，按摄像button可打开video view
				Message speekMsg = new Message();
				speekMsg.what = MSG_CAM_BTN_AVILABLE;
				myhandle.sendMessage(speekMsg);
			}
		});

	}
