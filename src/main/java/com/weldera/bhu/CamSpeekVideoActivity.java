/*
 * An Android screen that plays a camera stream from a local RTSP server through LibVLC onto a
 * SurfaceView, opens a TCP talk-back audio link, and takes and saves snapshots. Button presses
 * reach onClick, which starts AsyncTasks (openCam, CloseCam, SpeekAycnTask) and worker threads.
 * These report back by posting message codes to updateHandle, which resyncs the button icons from
 * isLook and isSpeek on every message and shows toasts. checkTrd1 watches a freshly opened stream;
 * on timeout it restarts the stream once and arms checkTrd2, whose own timeout gives up and
 * reports an error. hasCloseVLC makes back and leftOut close an open stream first, so a further
 * press is needed to leave.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldera.bhu.G711a.AudioSpeek;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.SavePhotoAsyn;
import com.weldera.bhu.db.BHUPreference;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.service.CheckRtspTrd;
import com.weldera.bhu.service.SnapTrd;
import com.weldera.bhu.service.StartCamTrd;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.MysoundPlay;

import greendroid.image.ImageSDcardCache;
import greendroid.util.Md5Util;
import greendroid.util.SDcardFileUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.Util;
import org.videolan.libvlc.WeakHandler;

public class CamSpeekVideoActivity extends BaseActivity implements IVideoPlayer
{
	/**
	 * Default video size, used by changeSurfaceSize until LibVLC reports the real one; the aspect
	 * ratio is 800/500 = 1.6.
	 */
	private int mVideoHeight = 500;
	private int mVideoWidth = 800;
	/**
	 * The only message code VideoPlayerHandler acts on.
	 */
	static final int SURFACE_SIZE = 1;
	/**
	 * isLook and isSpeek are read on every updateHandle message to choose the camera and
	 * microphone icons.
	 */
	boolean isLook;
	boolean isSpeek;
	AudioSpeek audio;
	ImageButton lookOpenBtn,speakOpenBtn;
	private SurfaceView mSurface;
	private SurfaceHolder mSurfaceHolder;
	private LibVLC mLibVLC;
	ImageButton snapBtn,closeImgBtn,saveimgBtn;
	LinearLayout footLayout;
	ViewGroup imgOut;
	ImageView snapImg;
	MysoundPlay snapSound;
	Animation zoomInAnim;
	String videourl;
	String title;
	/**
	 * Codes for updateHandle; the codes 5, 6, -1 and -2 that it also handles are literals outside
	 * this set.
	 */
	final int MSG_SPEEK_ERROR= 11;
	final int MSG_SPEEK_SUCC=10;
	final int MSG_CAM_ERROR = 12;
	final int MSG_CAM = 13;
	final int MSG_CAM_RECONNECT = 14;
	final int MSG_CAM_BTN_FORBIDIN = 15;
	final int MSG_CAM_BTN_AVILABLE = 16;
	final int MSG_CLOSING_CAM = 17;
	final int MSG_CLOSED_CAM = 18;
	final int MSG_SPEEK = 9;
	String snapUrl;
	CloseCam closecamTsk;
	openCam opencamTsk;
	/**
	 * False from the moment an open or close task starts running; set back to true only in
	 * CloseCam.onPostExecute.
	 */
	boolean hasCloseVLC = true;
	/**
	 * Cleared when a snapshot thread starts and set again only when updateHandle gets code 5 or 6,
	 * so only one snapshot runs at a time.
	 */
	boolean isSnapiddle = true;
	/**
	 * Channel passed to SnapTrd.
	 */
	int camChannel = 0;
	//实例化两个不同策略的车流量时间检测器
	CheckRtspTrd checkTrd1 = new CheckRtspTrd(new CheckRtspTrd.IRtpTimeOut()
	{
		// First-stage timeout, run on the watcher's thread so its sleeps do not block the UI: stop
		// the cam server, show the reconnect toast (which also disables the look button), stop
		// playback, restart the open task and arm checkTrd2.
		@Override
		public void rtpTimeOut()
		{
			TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
			try {Thread.sleep(100);} catch (Exception e){}
			Message speekMsg = new Message();
			speekMsg.what = MSG_CAM_RECONNECT;
			updateHandle.sendMessage(speekMsg);
			if(mLibVLC !=null)
				mLibVLC.stop();
			if(opencamTsk!=null)
				opencamTsk.cancel(false);
			try {Thread.sleep(200);} catch (Exception e){}
			opencamTsk.stopTsk();
			if(opencamTsk.isCancelled())
			{
				// A fresh instance is needed because an AsyncTask instance can be executed only
				// once.
				opencamTsk = new openCam();
				opencamTsk.execute();
			}
			// The RTP-received flag is cleared before checkTrd2 starts, so that watcher waits for
			// new packets.
			BHUApplication.getInstance().setIsRcvRTP(false);
			checkTrd2.setLive();
			new Thread(checkTrd2).start();
		}
		// Any RTP success re-enables the look button.
		@Override
		public void rtpSucc()
		{
			Message msg = new Message();
			msg.what = MSG_CAM_BTN_AVILABLE;
			updateHandle.sendMessage(msg);
		}
	});
	CheckRtspTrd checkTrd2 = new CheckRtspTrd(new CheckRtspTrd.IRtpTimeOut()
	{
		// Second-stage timeout: no restart; isLook becomes false and MSG_CAM_ERROR shows the error
		// and re-enables the button.
		@Override
		public void rtpTimeOut()
		{
			TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
			try {Thread.sleep(100);} catch (Exception e){}
			isLook = false;
			Message speekMsg = new Message();
			speekMsg.what = MSG_CAM_ERROR;
			updateHandle.sendMessage(speekMsg);
			if(mLibVLC !=null)
				mLibVLC.stop();
			BHUApplication.getInstance().setIsRcvRTP(false);
		}
		@Override
		public void rtpSucc()
		{
			Message msg = new Message();
			msg.what = MSG_CAM_BTN_AVILABLE;
			updateHandle.sendMessage(msg);
		}
	});
	/**
	 * 初始化ui和相关逻辑
	 */
	@Override
	protected void _oncreat(Bundle savedInstanceState)
	{
		tittle_txt.setText(R.string.speek_item);
		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View layout=mInflater.inflate(R.layout.speak_cam, null);
		snapBtn = (ImageButton)layout.findViewById(R.id.snap_btn);
		snapSound = new MysoundPlay(this, R.raw.kaca);
		imgOut = (ViewGroup)layout.findViewById(R.id.imgOut);
		closeImgBtn = (ImageButton)layout.findViewById(R.id.closeimg_btn);
		saveimgBtn = (ImageButton)layout.findViewById(R.id.saveimg_btn);
		snapImg = (ImageView)layout.findViewById(R.id.big_async_image);
		contentLayout.addView(layout);
		lookOpenBtn = (ImageButton)layout.findViewById(R.id.look_btn);
		speakOpenBtn = (ImageButton)layout.findViewById(R.id.speek_btn);
		mSurface = (SurfaceView)layout.findViewById(R.id.player_surface);
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		mSurfaceHolder.addCallback(mSurfaceCallback);
		BHUApplication.getInstance().setCurrCamChannel(0);//设置访问的本地监控连接通道为0
		// Both tasks are created here but not executed, so the isCancelled checks in onClick and
		// onKeyDown have objects to test.
		opencamTsk = new openCam();
		closecamTsk = new CloseCam();
		// If LibVLC cannot be created, mLibVLC stays null and the screen closes; the return also
		// skips addListener.
		try {mLibVLC = Util.getLibVlcInstance();mLibVLC.useIOMX();} catch (LibVlcException e) {e.printStackTrace();}
		if (mLibVLC == null) {
			UtilUI.showToast(this, getResources().getString(R.string.cam_connect_error));
			finish();
			return;
		}
		zoomInAnim = AnimationUtils.loadAnimation(this,R.anim.anim_zoom_in);
		addListener();
	}
	/**
	 * 加入监听器。
	 */
	private void addListener()
	{
		// The activity is the single listener; onClick dispatches by view id.
		lookOpenBtn.setOnClickListener(this);
		speakOpenBtn.setOnClickListener(this);
		snapBtn.setOnClickListener(this);
		saveimgBtn.setOnClickListener(this);
		closeImgBtn.setOnClickListener(this);
		snapImg.setOnClickListener(this);
	}
	/**
	 * Connects to the local host's TCP audio port off the UI thread. onPostExecute runs on the UI
	 * thread and hands the open socket to AudioSpeek.
	 */
	class SpeekAycnTask extends AsyncTask<Void, Void, Boolean> 
	{
		boolean isConnect = false;
		Socket speekSkt = null;
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try 
			{
				SocketAddress socAddress = new InetSocketAddress(BHUPreference.getlocalhost(), BHUApplication.getInstance().getTCPAudioPort());
				speekSkt = new Socket();
				// Gives up after 10 s; the failure path returns false.
				speekSkt.connect(socAddress,10*1000);
				// Disables Nagle batching so small audio packets are sent at once.
				speekSkt.setTcpNoDelay(true);
				isConnect = true;
			} catch (IOException e)
			{
				e.printStackTrace();
				if(speekSkt != null)
				{
					// Closes the half-opened socket so it is not left behind after a failed
					// connect.
					try {speekSkt.close();} catch (IOException e1) {}
				}
				isConnect =  false;
			}
			return isConnect;
		}
		@Override
		protected void onPostExecute(Boolean isconnect)
		{
			// The null check guards against unboxing a null result.
			if(isconnect!=null && isconnect)
			{
				audio = new AudioSpeek(speekSkt, CamSpeekVideoActivity.this);
				audio.start();
				isSpeek = true;
				Message speekMsg = new Message();
				speekMsg.what = MSG_SPEEK;
				updateHandle.sendMessage(new Message());
			}
			else
			{
				isSpeek = false;
				Message speekMsg = new Message();
				speekMsg.what = MSG_SPEEK_ERROR;
				updateHandle.sendMessage(speekMsg);
			}
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Tapping the preview image or the close button hides the overlay with the zoom animation.
		case R.id.big_async_image:
		case R.id.closeimg_btn:
			imgOut.setVisibility(View.GONE);
			imgOut.startAnimation(zoomInAnim);
			break;
		case R.id.saveimg_btn:
			// Copies the cached file named by the MD5 of snapUrl under /BHU/img/ into /BHU/Photo/.
			// Results come back through updateHandle as -1 or -2.
			SavePhotoAsyn saveTsk = new SavePhotoAsyn(SDcardFileUtil.getSDCardDirectory()+"/BHU/img/"+ Md5Util.md5(snapUrl)
							,SDcardFileUtil.getSDCardDirectory()+"/BHU/Photo/",snapUrl,updateHandle);
			saveTsk.execute();
			break;
		case R.id.speek_btn:
			// Stopping talk-back is immediate, but starting is asynchronous. The message below
			// therefore shows the stopped state at once, and the started state arrives from
			// SpeekAycnTask.onPostExecute.
			if(isSpeek)
			{
				if(audio!=null)
				{
					audio.stop();
					isSpeek = false;
				}
			}
			else
				new SpeekAycnTask().execute();//在onpost的时候在改边按钮
			Message speekMsg = new Message();
			speekMsg.what = MSG_SPEEK;
			updateHandle.sendMessage(speekMsg);
			break;
		case R.id.look_btn:
			// The look button is disabled first; CloseCam, openCam or the watchers re-enable it.
			Message msg = new Message();
			msg.what = MSG_CAM_BTN_FORBIDIN;
			updateHandle.sendMessage(msg);
			// Exactly one new CloseCam starts. If the old one was not cancelled, the first branch
			// replaces it and the new task fails the second test; otherwise the second branch does
			// it. Both watchers are stopped either way.
			if(isLook)
			{
				if(!closecamTsk.isCancelled())
				{
					closecamTsk.cancel(false);
					closecamTsk = null;
					closecamTsk = new CloseCam();
					closecamTsk.execute();
					if(checkTrd1!=null)
						checkTrd1.stop();
					if(checkTrd2!=null)
						checkTrd2.stop();
				}
				if(closecamTsk.isCancelled())
				{
					closecamTsk = new CloseCam();
					closecamTsk.execute();
					if(checkTrd1!=null)
						checkTrd1.stop();
					if(checkTrd2!=null)
						checkTrd2.stop();
				}
			}
			else
			{
				// Any pending open task is cancelled and flagged to skip, then a new one runs. The
				// RTP flag is reset and checkTrd1 starts watching. The 300 ms sleep blocks the UI
				// thread.
				if(opencamTsk!=null && opencamTsk.isCancelled() == false)
				{
					opencamTsk.cancel(false);
					try {Thread.sleep(300);}catch (Exception e){}
					opencamTsk.stopTsk();
					UtilUI.showToast(this, getResources().getString(R.string.cam_loading));
					opencamTsk = new openCam();
					opencamTsk.execute();
					BHUApplication.getInstance().setIsRcvRTP(false);
					checkTrd1.setLive();
					new Thread(checkTrd1).start();
				}
				else if(opencamTsk.isCancelled())
				{
					UtilUI.showToast(this, getResources().getString(R.string.cam_loading));
					opencamTsk = new openCam();
					opencamTsk.execute();
					BHUApplication.getInstance().setIsRcvRTP(false);
					checkTrd1.setLive();
					new Thread(checkTrd1).start();
				}
			}
			break;
		// While a stream is open, this closes it instead of leaving. finish is reached only once
		// hasCloseVLC is true again.
		case R.id.leftOut:
			if(hasCloseVLC == false)
			{
				if(!closecamTsk.isCancelled())
				{
					closecamTsk.cancel(false);
					closecamTsk = new CloseCam();
					closecamTsk.execute();
				}
				try {Thread.sleep(300);}catch (Exception e){}
				if(closecamTsk.isCancelled())
				{
					closecamTsk = new CloseCam();
					closecamTsk.execute();
				}
			}
			else
				finish();
			break;
		case R.id.snap_btn:
			// A press during a running snapshot only repeats the toast.
			if(isSnapiddle)
			{
				snapSound.play();
				isSnapiddle = false;
				Thread trd = new Thread(new SnapTrd(updateHandle,camChannel,true));
				trd.start();
				snapBtn.setEnabled(false);
				UtilUI.showToast(this, getString(R.string.snap_now));
			}
			else
				UtilUI.showToast(this, getString(R.string.snap_now));
			break;
		default:
			break;
		}
	}
	/**
	 * Every message first resyncs both icons, so even codes the switch ignores refresh the
	 * buttons.
	 */
	Handler updateHandle = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if(isSpeek)
				speakOpenBtn.setImageResource(R.drawable.microphone_on);
			if(isSpeek == false)
				speakOpenBtn.setImageResource(R.drawable.microphone_off);
			if(isLook==false)
				lookOpenBtn.setImageResource(R.drawable.cam_off);
			if(isLook)
				lookOpenBtn.setImageResource(R.drawable.cam_on);
			switch(msg.what)
			{
			case 5://抓拍失败
				String infofail = getString(R.string.snap_fail);
				UtilUI.showToast(CamSpeekVideoActivity.this, infofail);
				isSnapiddle = true;
				snapBtn.setEnabled(true);
				break;
			case 6://抓拍成功
				// msg.obj carries the snapshot key, used to load it from the SD-card cache and
				// later to save it.
				snapUrl = (String)msg.obj;
				ImageSDcardCache cache = new ImageSDcardCache(CamSpeekVideoActivity.this);
				Bitmap bm  = cache.get(snapUrl,false);
				snapImg.setImageBitmap(bm);
				imgOut.setVisibility(View.VISIBLE);
				isSnapiddle = true;
				snapBtn.setEnabled(true);
				break;
			case -2://图片在SDcard保存失败
				String failinfo = getString(R.string.photo_save_fail);
				UtilUI.showToast(CamSpeekVideoActivity.this, failinfo);
				break;
			case -1://图片在SDcard保存成功
				String info = getString(R.string.save_img_sdcard)+SDcardFileUtil.getSDCardDirectory()+"/BHU/Photo/"+snapUrl;  
				UtilUI.showToast(CamSpeekVideoActivity.this, info);
				imgOut.setVisibility(View.GONE);
				imgOut.startAnimation(zoomInAnim);
				break;
			case MSG_CAM_ERROR:
				UtilUI.showToast(CamSpeekVideoActivity.this, getResources().getString(R.string.cam_connect_error));
				lookOpenBtn.setEnabled(true);
				break;
			case MSG_SPEEK_ERROR:
				UtilUI.showToast(CamSpeekVideoActivity.this, getString(R.string.fail_open_speek));
				break;
			case MSG_CAM:
				break;
			// No break: the reconnect toast falls through to disabling the look button.
			case MSG_CAM_RECONNECT:
				UtilUI.showToast(CamSpeekVideoActivity.this, getResources().getString(R.string.cam_reconnect));
			case MSG_CAM_BTN_FORBIDIN://不允许点击,为了恢复时间
				lookOpenBtn.setEnabled(false);
				break;
			case MSG_CAM_BTN_AVILABLE:
				lookOpenBtn.setEnabled(true);
				break;	
			case MSG_CLOSING_CAM:
				UtilUI.showToast(CamSpeekVideoActivity.this, getResources().getString(R.string.close_cam_now));
				break;
			case MSG_CLOSED_CAM:
				UtilUI.showToast(CamSpeekVideoActivity.this, getResources().getString(R.string.close_cam_succ));
				break;				
			default:
				break;
			}
		}
	};
	/**
	 * Holds the activity weakly, so queued resize messages do not keep it alive; a null owner
	 * means it is gone and the message is dropped.
	 */
	private static class VideoPlayerHandler extends WeakHandler<CamSpeekVideoActivity>
	{
		public VideoPlayerHandler(CamSpeekVideoActivity owner) {super(owner);}
		@Override
		public void handleMessage(Message msg)
		{
			CamSpeekVideoActivity activity = getOwner();
			if (activity == null)
				return;
			switch (msg.what) 
			{
			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	}
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() 
	{
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,int width, int height)
		{
			// The surface is reattached to LibVLC on every change and detached when it is
			// destroyed.
			mLibVLC.attachSurface(holder.getSurface(), CamSpeekVideoActivity.this);
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder){}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {mLibVLC.detachSurface();}
	};
	/**
	 * Stores the size and defers the view change to mHandler, whose looper runs the resize.
	 */
	public void setSurfaceSize(int width, int height)
	{
		mVideoHeight = height;
		mVideoWidth = width;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}
	/**
	 * Field initializers run at construction, so this is set before any size callback.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,int visible_height, int sar_num, int sar_den)
	{
		mVideoHeight = height;
		mVideoWidth = width;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	/**
	 * Letterboxes the video inside the window. Example: a 1280x720 decor with 800x500 video gives
	 * ar 1.6 and dar about 1.78. Since dar >= ar, dw = 720*1.6 = 1152, so the view becomes
	 * 1152x720.
	 */
	private void changeSurfaceSize() 
	{
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Swaps the decor sides when they disagree with the reported orientation, for a window not
		// yet relaid out.
		if (dw > dh && isPortrait || dw < dh && !isPortrait) 
		{
			int d = dw;
			dw = dh;
			dh = d;
		}
		// A zero side before layout would divide by zero below, so the resize is skipped.
		if (dw * dh == 0)
			return;
		double ar, dar;
		ar = (double) mVideoWidth / (double) mVideoHeight;
		dar = (double) dw / (double) dh;
		if (dar < ar)
			dh = (int) (dw / ar);
		else
			dw = (int) (dh * ar);
		// The buffer keeps the video's own size; the layout params below scale it on screen.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		mSurface.setLayoutParams(lp);
		mSurface.invalidate();
	}
	@Override
	protected void onDestroy()
	{
		if(opencamTsk!=null)
		{
			// cancel(true) may interrupt the task; stopTsk makes it skip its work if it has not
			// started.
			opencamTsk.cancel(true);
			opencamTsk.stopTsk();
		}
		mSurface.setKeepScreenOn(false);
		if(audio!=null)
		{
			audio.stop();
		}
		if(checkTrd1!=null)
		{
			checkTrd1.stop();
			checkTrd1 = null;
		}
		if(checkTrd2!=null)
		{
			checkTrd2.stop();
			checkTrd2 = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	/**
	 * Runs inside openCam.doInBackground. It starts the camera server thread, waits a fixed 2 s,
	 * then replaces the media list with the local RTSP URL and plays it.
	 */
	private void load() 
	{
		Thread trd = new Thread(new StartCamTrd());
		trd.start();
		try {Thread.sleep(2000);} catch (InterruptedException e) {e.printStackTrace();}
		videourl = "rtsp://127.0.0.1:"+BHUApplication.getInstance().getTCPRTSPPort()+"/1";
		MediaList list  = mLibVLC.getMediaList();
		mLibVLC.setMediaList();
		if(list!=null && list.size()>0)
			list.clear();
		mLibVLC.getMediaList().add(new Media(mLibVLC,videourl));
		mLibVLC.playIndex(0);
		// Set without checking playback; openCam.onPostExecute checks isPlaying afterwards.
		isLook = true;
		
	}
	/**
	 * 点击安卓返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			// While a stream is open, Back only closes it, then consumes the key after a 200 ms
			// sleep on the UI thread.
			if(hasCloseVLC == false)
			{
				if(!closecamTsk.isCancelled())
				{
					closecamTsk.cancel(true);
					closecamTsk.stopTsk();
				}
				closecamTsk = new CloseCam();

				closecamTsk.execute();
				try {Thread.sleep(200);} catch (Exception e){}
				return ret;
			}
			finish();
		} 
		// Reached after finish and for every other key.
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	@Override
	protected void clean()
	{
		// Releases the shutter sound.
		snapSound.release();
	}
	/**
	 * The background step stops the cam server and LibVLC. onPostExecute, on the UI thread, marks
	 * the stream closed and re-enables the look button.
	 */
	public class CloseCam extends AsyncTask<Void, Void, Boolean> 
	{
		boolean isStopTsk = false;
		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			hasCloseVLC = false;
			// If stopTsk ran first, the stop work is skipped, but onPostExecute still marks the
			// stream closed.
			if(!isStopTsk)
			{
				Message msg = new Message();
				msg.what = MSG_CLOSING_CAM;
				updateHandle.sendMessage(msg);
				TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
				try{Thread.sleep(300);}catch (Exception e){}
				if (mLibVLC != null)
				{
					Message msg1 = new Message();
					msg1.what = MSG_CAM_BTN_FORBIDIN;
					updateHandle.sendMessage(msg1);
					mLibVLC.stop();
				}
				return true;
			}
			else
				return false;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			isLook = false;
			hasCloseVLC = true;
			Message msg = new Message();
			msg.what = MSG_CLOSED_CAM;
			updateHandle.sendMessage(msg);
			// Sleeps 200 ms on the UI thread between the two messages.
			try{Thread.sleep(200);}catch (Exception e){}
			isLook = false;
			Message msg1 = new Message();
			msg1.what = MSG_CAM_BTN_AVILABLE;
			updateHandle.sendMessage(msg1);
			super.onPostExecute(result);
		}
		public void stopTsk()
		{
			isStopTsk = true;
		}
		
	}
	/**
	 * Runs load off the UI thread, then enables the look button.
	 */
	class openCam extends AsyncTask<Void, Void, Boolean>
	{
		boolean isStopopenTsk = false;
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Both branches return true; stopTsk before the task runs only skips load.
			if(!isStopopenTsk)
			{
				hasCloseVLC = false;
				if ((mLibVLC != null) && mLibVLC.isPlaying())
					mLibVLC.stop();
				load();
				return true;
			}
			else
				return true;
		}
		@Override
		protected void onPostExecute(Boolean isTrue)
		{
			System.out.println("VLC===== end");
			mSurface.setKeepScreenOn(true);
			// isLook stays as it was unless LibVLC reports playback.
			if(mLibVLC.isPlaying())
			{
				isLook = true;
			}
			Message msg = new Message();
			msg.what = MSG_CAM_BTN_AVILABLE;
			// Re-enables the look button 3 s later, giving the stream time to start.
			updateHandle.sendMessageDelayed(msg, 3*1000);
			super.onPostExecute(isTrue);
		}
		public void stopTsk()
		{
			isStopopenTsk = true;
		}
	}
}
