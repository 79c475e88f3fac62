package com.weldera.bhu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.SavePhotoAsyn;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.service.CheckRtspTrd;
import com.weldera.bhu.service.StartCamTrd;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MysoundPlay;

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

public class CamVideoActivity extends BaseActivity implements View.OnClickListener,
		IVideoPlayer {
	private LibVLC mLibVLC;
	private SurfaceView mSurface;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * What code mHandler switches on to resize the surface; the 800x500 size is used until LibVLC
	 * reports the real video size.
	 */
	final static int SURFACE_SIZE = 1;
	private int mVideoHeight = 500;
	private int mVideoWidth = 800;
	String videourl;
	ViewGroup imgOut;
	ImageButton saveimgBtn, snapBtn, closeImgBtn;
	ImageView snapImg;
	int camChannel;
	MysoundPlay snapSound;

	/**
	 * Codes for updateHandle; it also switches on the bare codes 5, 6, -1 and -2, which are not
	 * among these constants.
	 */
	public final int MSG_CAM_ERROR = 12;
	public final int MSG_CAM = 13;
	public final int MSG_CAM_RECONNECT = 14;
	public final int MSG_CAM_BTN_FORBIDIN = 15;
	public final int MSG_CAM_BTN_AVILABLE = 16;
	public final int MSG_CLOSING_CAM = 17;
	public final int MSG_CLOSED_CAM = 18;
	Thread duplexTrd;
	CloseCam closecamTsk;
	/**
	 * True means no stream is open, so back or leftOut finishes at once; openCam and CloseCam set
	 * it false while they work, and CloseCam sets it true when it completes.
	 */
	boolean hasCloseVLC = true;
	/**
	 * 判断是否可以抓拍
	 */
	boolean isSnapiddle = true;
	LinearLayout footLayout;
	String snapUrl;
	Animation zoomInAnim;
	/**
	 * First RTP watcher; on timeout it shows the reconnect toast, stops the cam server, waits 200
	 * ms, reloads playback and hands watching to checkTrd2, so at most one reconnect is tried.
	 */
	CheckRtspTrd checkTrd1 = new CheckRtspTrd(new CheckRtspTrd.IRtpTimeOut() {

		@Override
		public void rtpTimeOut() {
			Message speekMsg = new Message();
			speekMsg.what = CamVideoActivity.this.MSG_CAM_RECONNECT;
			updateHandle.sendMessage(speekMsg);
			TransferManager.getinstance(
					DataManager.getInstance().getCurentChannel())
					.stopCamServer();
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}

			if (mLibVLC != null) {
				mLibVLC.stop();
			}
			load();
			// The received flag is reset before checkTrd2 starts, so it judges only the reloaded
			// stream.
			BHUApplication.getInstance().setIsRcvRTP(false);
			checkTrd2.setLive();
			new Thread(checkTrd2).start();
		}

		@Override
		public void rtpSucc() {
			Message speekMsg = new Message();
			speekMsg.what = CamVideoActivity.this.MSG_CAM_BTN_AVILABLE;
			updateHandle.sendMessage(speekMsg);
		}
	});

	/**
	 * Holds the activity weakly and drops the message if the activity is already gone.
	 */
	private static class VideoPlayerHandler extends
			WeakHandler<CamVideoActivity> {
		public VideoPlayerHandler(CamVideoActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			CamVideoActivity activity = getOwner();
			if (activity == null)
				return;

			switch (msg.what) {
			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	}

	private final Handler mHandler = new VideoPlayerHandler(this);

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.cam_door, null);
		snapBtn = (ImageButton) v.findViewById(R.id.snap_btn);
		imgOut = (ViewGroup) v.findViewById(R.id.imgOut);
		closeImgBtn = (ImageButton) v.findViewById(R.id.closeimg_btn);
		saveimgBtn = (ImageButton) v.findViewById(R.id.saveimg_btn);
		snapImg = (ImageView) v.findViewById(R.id.big_async_image);
		contentLayout.addView(v);
		mSurface = (SurfaceView) v.findViewById(R.id.player_surface);
		// 得到surface view的holder，并设置了surface回调。
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		mSurfaceHolder.addCallback(mSurfaceCallback);
		videourl = getIntent().getStringExtra(Const.INTENT_VIDEO_URL);
		camChannel = getIntent().getIntExtra(Const.INTENT_CAM_CHANNEL, 0);
		snapSound = new MysoundPlay(CamVideoActivity.this, R.raw.kaca);
		String tittle = getIntent().getStringExtra(Const.INTENT_CAM_NAME);
		if (tittle != null) {
			tittle_txt.setText(tittle);
		}
		Log.i("Cam", camChannel + "-------------");
		BHUApplication.getInstance().setCurrCamChannel(camChannel);
		if (videourl != null) {
			String b[] = videourl.substring(7).split("/");
			if (b != null) {
				b[0] = "127.0.0.1" + ":"
						+ BHUApplication.getInstance().getTCPRTSPPort();
			}
			StringBuffer sb = new StringBuffer();
			sb.append(b[0]);
			for (int i = 1; i < b.length; i++) {
				String s = b[i];
				sb.append("/").append(s);
			}
			videourl = "rtsp://" + sb.toString();
		}
		// With no URL extra, path "/1" on the local port is played.
		if (videourl == null) {
			videourl = "rtsp://127.0.0.1:"
					+ BHUApplication.getInstance().getTCPRTSPPort() + "/1";
		}

		try {
			mLibVLC = Util.getLibVlcInstance();
		} catch (LibVlcException e) {
			e.printStackTrace();
		}
		if (mLibVLC == null) {
			UtilUI.showToast(this, getResources().getString(R.string.cam_connect_error));
			finish();
			return;
		}
		// closecamTsk is created here so the isCancelled checks in onClick and onKeyDown always
		// have an object; openCam runs load() on a background thread because load() sleeps for a
		// second.
		closecamTsk = new CloseCam();
		new openCam().execute();
		UtilUI.showToast(this, getResources().getString(R.string.cam_loading));
		Message speekMsg = new Message();
		speekMsg.what = MSG_CAM_BTN_FORBIDIN;
		updateHandle.sendMessage(speekMsg);
		zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in);
		addListener();
	}

	private void addListener() {
		snapBtn.setOnClickListener(this);
		saveimgBtn.setOnClickListener(this);
		closeImgBtn.setOnClickListener(this);
		snapImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An AsyncTask runs only once, so each close attempt needs a new CloseCam; either branch
		// ends with a fresh CloseCam running, and the 300 ms sleep blocks the UI thread. The first
		// press only closes the stream; a press after CloseCam completes finishes the activity.
		case R.id.leftOut:
			if (!hasCloseVLC) {
				if (!closecamTsk.isCancelled()) {
					closecamTsk.cancel(false);
					closecamTsk = new CloseCam();
					closecamTsk.execute();
				}
				try {
					Thread.sleep(300);
				} catch (Exception e) {

				}
				if (closecamTsk.isCancelled()) {
					closecamTsk = new CloseCam();
					closecamTsk.execute();
				}
				break;
			} else {
				finish();
				break;
			}
		case R.id.snap_btn:
			// Snapshots are not taken here; the button only shows a toast.
			UtilUI.showToast(this, this.getString(R.string.canot_snap_play));
			break;
		case R.id.closeimg_btn:
		// Tapping the close button or the preview image hides the preview with the zoom animation.
		case R.id.big_async_image:
			imgOut.setVisibility(View.GONE);
			imgOut.startAnimation(zoomInAnim);
			break;
		case R.id.saveimg_btn:
			// Copies the cached snapshot (named by the MD5 of snapUrl under BHU/img/) into
			// BHU/Photo/ and reports back through updateHandle.
			new SavePhotoAsyn(SDcardFileUtil.getSDCardDirectory() + "/BHU/img/"
					+ Md5Util.md5(snapUrl), SDcardFileUtil.getSDCardDirectory()
					+ "/BHU/Photo/", snapUrl, updateHandle).execute();
			break;
		default:
			break;
		}
	}

	class openCam extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Set at the start so a back press during loading goes through CloseCam.
			hasCloseVLC = false;
			Message msg = new Message();
			msg.what = MSG_CAM_BTN_FORBIDIN;
			updateHandle.sendMessage(msg);
			if (mLibVLC != null) {
				mLibVLC.stop();
			}
			load();
			// Reset before checkTrd1 starts watching the loaded stream.
			BHUApplication.getInstance().setIsRcvRTP(false);
			// setLive must come before the watcher thread starts.
			checkTrd1.setLive();
			new Thread(checkTrd1).start();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean isTrue) {
			System.out.println("VLC===== ");
			// Keeps the screen on while the stream is shown.
			hasCloseVLC = false;
			mSurface.setKeepScreenOn(true);
			Message msg = new Message();
			msg.what = MSG_CAM_BTN_AVILABLE;
			updateHandle.sendMessage(msg);
			super.onPostExecute(isTrue);
		}
	}

	/**
	 * Stops the cam server, waits 200 ms, then stops the player; onPostExecute marks the stream
	 * closed, so the next back or leftOut finishes. Its 200 ms sleep runs on the UI thread between
	 * the two messages.
	 */
	public class CloseCam extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			hasCloseVLC = false;
			Message msg = new Message();
			msg.what = MSG_CLOSING_CAM;
			updateHandle.sendMessage(msg);
			TransferManager.getinstance(
					DataManager.getInstance().getCurentChannel())
					.stopCamServer();
			try {
				Thread.sleep(200);
			} catch (Exception e) {

			}
			if (mLibVLC != null) {
				Message msg2 = new Message();
				msg2.what = MSG_CAM_BTN_FORBIDIN;
				updateHandle.sendMessage(msg2);
				mLibVLC.stop();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			hasCloseVLC = true;
			Message msg = new Message();
			msg.what = MSG_CLOSED_CAM;
			updateHandle.sendMessage(msg);
			try {
				Thread.sleep(200);
			} catch (Exception e) {

			}
			Message msg2 = new Message();
			msg2.what = MSG_CAM_BTN_AVILABLE;
			updateHandle.sendMessage(msg2);
			super.onPostExecute(result);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the last known video size after rotation.
		setSurfaceSize(mVideoWidth, mVideoHeight);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 处理横向竖向切换，将SURFACE大小设置为镜像显示的大小
	 * 
	 * @param width
	 * @param height
	 */
	public void setSurfaceSize(int width, int height) {
		// Posts to mHandler instead of resizing directly, so changeSurfaceSize runs on mHandler's
		// thread.
		mVideoHeight = height;
		mVideoWidth = width;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 处理横向竖向切换，将SURFACE大小设置为镜像显示的大小
	 */
	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindow().getDecorView().getWidth();
		// Width and height are swapped when the decor view does not yet match the orientation; a
		// zero dimension means no layout yet, so nothing changes. Example: decor 1080x1920 in
		// portrait with 800x500 video gives ar 1.6 and dar 0.5625, so dh becomes 1080/1.6 = 675
		// and the surface is 1080x675.
		int dh = getWindow().getDecorView().getHeight();
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (dw > dh && isPortrait || dw < dh && !isPortrait) {
			int d = dw;
			dw = dh;
			dh = d;
		}
		if (dw * dh == 0) {
			return;
		}
		double ar = (double) mVideoWidth / (double) mVideoHeight;
		double dar = (double) dw / (double) dh;

		if (dar < ar)
			dh = (int) (dw / ar);
		else
			dw = (int) (dh * ar);
		// force surface buffer size
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		// set display size
		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		mSurface.setLayoutParams(lp);
		mSurface.invalidate();
	}

	/**
	 * attache and disattache surface to the lib
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The surface is reattached to LibVLC on every change, not only on creation.
			mLibVLC.attachSurface(holder.getSurface(), CamVideoActivity.this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mLibVLC.detachSurface();
		}
	};

	@Override
	protected void onDestroy() {
		// Watchers and player stop first; the cam server is stopped on a separate thread, and the
		// channel is checked again there because it is read at a later time.
		if (checkTrd1 != null) {
			checkTrd1.stop();
		}
		if (checkTrd2 != null) {
			checkTrd2.stop();
		}
		stop();
		if (DataManager.getInstance().getCurentChannel() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (DataManager.getInstance().getCurentChannel() != null)
						TransferManager.getinstance(DataManager.getInstance().getCurentChannel()).stopCamServer();
				}
			}).start();
		}
		super.onDestroy();
	}

	private void stop() {
		if (mLibVLC != null) {
			mLibVLC.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Starts the cam thread, waits a fixed second for it, then swaps in a media list holding only
	 * videourl and plays index 0. The caller is blocked for over a second, which is why it runs
	 * from openCam's background thread and the watcher callback. The old list is read before
	 * setMediaList and cleared afterwards.
	 */
	private void load() {
		new Thread(new StartCamTrd()).start();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MediaList list = mLibVLC.getMediaList();
		mLibVLC.setMediaList();
		if (list != null && list.size() > 0) {
			list.clear();
		}
		mLibVLC.getMediaList().add(new Media(mLibVLC, videourl));
		mLibVLC.playIndex(0);
	}

	/**
	 * Created on the UI thread, so the background task and watcher threads send codes here to
	 * touch views.
	 */
	private Handler updateHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CAM_ERROR:
				UtilUI.showToast(CamVideoActivity.this, getResources()
						.getString(R.string.cam_connect_error));
				break;
			case MSG_CAM_RECONNECT:
				UtilUI.showToast(CamVideoActivity.this, getResources()
						.getString(R.string.cam_reconnect));
				break;
			case MSG_CLOSING_CAM:
				UtilUI.showToast(CamVideoActivity.this, getResources()
						.getString(R.string.close_cam_now));
				break;
			case MSG_CLOSED_CAM:
				UtilUI.showToast(CamVideoActivity.this, getResources()
						.getString(R.string.close_cam_succ));
				break;
			// Code 5 marks a failed snapshot and makes the snap button usable again.
			case 5:
				String infofail = CamVideoActivity.this
						.getString(R.string.snap_fail);
				UtilUI.showToast(CamVideoActivity.this, infofail);
				isSnapiddle = true;
				snapBtn.setEnabled(true);

				break;
			case 6:
				// Code 6 carries the snapshot path in obj; the bitmap is read from the SD card
				// cache and shown in the preview.
				snapUrl = (String) msg.obj;
				ImageSDcardCache imgcache = new ImageSDcardCache(
						CamVideoActivity.this);
				Bitmap bm = imgcache.get(snapUrl, false);
				snapImg.setImageBitmap(bm);
				imgOut.setVisibility(View.VISIBLE);
				isSnapiddle = true;
				snapBtn.setEnabled(true);
				break;
			// Code -1 is a successful save from SavePhotoAsyn and closes the preview; -2 is a
			// failed save.
			case -1:
				String info = CamVideoActivity.this
						.getString(R.string.save_img_sdcard)
						+ SDcardFileUtil.getSDCardDirectory()
						+ "/BHU/Photo/"
						+ snapUrl;
				UtilUI.showToast(CamVideoActivity.this, info);
				imgOut.setVisibility(View.GONE);
				imgOut.startAnimation(zoomInAnim);
				break;
			case -2:
				String failinfo = CamVideoActivity.this
						.getString(R.string.photo_save_fail);
				UtilUI.showToast(CamVideoActivity.this, failinfo);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Works like leftOut but cancels with interruption and without the sleep; while the stream
		// is open the first press is consumed by returning true.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (!this.hasCloseVLC) {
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

	/**
	 * LibVLC's size callback; only the coded width and height are kept, and visible size and
	 * sample aspect ratio are ignored.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		mVideoHeight = height;
		mVideoWidth = width;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	@Override
	protected void clean() {
		// Releases the snapshot sound player.
		snapSound.release();
	}

	/**
	 * Second RTP watcher, started only after a reconnect; on timeout it stops the cam server and
	 * player and shows the connect error, with no further reload.
	 */
	CheckRtspTrd checkTrd2 = new CheckRtspTrd(new CheckRtspTrd.IRtpTimeOut() {

		@Override
		public void rtpTimeOut() {
			TransferManager.getinstance(
					DataManager.getInstance().getCurentChannel())
					.stopCamServer();
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			Message speekMsg = new Message();
			speekMsg.what = CamVideoActivity.this.MSG_CAM_ERROR;
			updateHandle.sendMessage(speekMsg);
			if (mLibVLC != null) {
				mLibVLC.stop();
			}
			BHUApplication.getInstance().setIsRcvRTP(false);

		}

		@Override
		public void rtpSucc() {
			Message speekMsg = new Message();
			speekMsg.what = CamVideoActivity.this.MSG_CAM_BTN_AVILABLE;
			updateHandle.sendMessage(speekMsg);
		}
	});
}
