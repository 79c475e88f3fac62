/*
 * Shows a grid of snapshots taken from one camera channel and lets the user enlarge, save or take
 * another. On create it reads the channel from the intent, builds the grid and starts a SnapTrd
 * thread at once. SnapTrd reports back through uiHandler, which puts each new snapshot key at the
 * front of both photoUrlsList and the adapter, so a grid position points to the same entry in
 * each. The isSnapiddle flag blocks the snap button until the previous SnapTrd has reported
 * success or failure, and onClick drops any click that comes sooner than Const.MIN_DELTA_INTERTIME
 * after the last accepted one.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldera.bhu.adapter.SynchronizationGridPicAdapter;
import com.weldera.bhu.asynTsk.SavePhotoAsyn;
import com.weldera.bhu.service.SnapTrd;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MysoundPlay;

import greendroid.image.ImageSDcardCache;
import greendroid.util.Md5Util;
import greendroid.util.SDcardFileUtil;

import java.util.ArrayList;
import java.util.Vector;

/*抓拍照片列表*/


public class SnapPhotosGridAcivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static String FINISH_DOWNLOAD_IMG = "END";

	SynchronizationGridPicAdapter aysnGridadapter;
	LinearLayout tittleLayout;
	LinearLayout footLayout;

	ViewGroup bigImageOut;
	ImageView bigImg;
	ImageButton saveImgBtn;
	ImageButton snapImgBtn;

	Animation zoomInAnim;
	Animation zoomOutAnim;

	private GridView mGridView;
	/**
	 * Image cache keys, newest first, kept in the same order as the adapter rows so onItemClick
	 * can look up a tapped position directly.
	 */
	ArrayList<String> photoUrlsList; 

	int camChannel;
	String puid;
	String channelname;
	String photo_name;
	private String titleName;

	MysoundPlay snapsound;

	boolean hasMore;
	/**
	 * Time of the last accepted click; it starts at 0, so the first click always passes the
	 * interval check.
	 */
	long preClicktime;
	long nowClickTime;



	@Override
	protected void _oncreat(Bundle savedInstanceState) {

		photoUrlsList = new ArrayList<String>();
		// The channel defaults to 0 when the extra is missing; it is used both for SnapTrd and for
		// the media line mask in onClick.
		camChannel = this.getIntent().getIntExtra(Const.INTENT_CAM_CHANNEL, 0);
		String tittle = this.getIntent().getStringExtra(Const.INTENT_CAM_NAME);
		if(tittle != null){
			tittle_txt.setText(tittle);
		}
		initUI();
		snapsound = new MysoundPlay(this, R.raw.kaca);
		addListener();
		
		// The first snapshot is requested without a button press; isSnapiddle stays false until
		// uiHandler gets result 5 or 6, so the snap button only shows a loading toast before then.
		Thread trd = new Thread(new SnapTrd(uiHandler,camChannel,false));
		trd.start();

	}

	int nowCount = 0;
	int intervalTime =10;
	
	Long startTimeScds;
	Long endTimeScds;
	int mediaType = 1;

	boolean isPullRefresh = false;
	Vector<String> url = new Vector<String>();
	private int num = 0;

	private void initUI() {

		showRight();
		setRightResource(R.drawable.img_btn);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.snap_gridview, null);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mGridView = (GridView) layout.findViewById(R.id.snap_grid);
		bigImageOut = (ViewGroup) layout.findViewById(R.id.imgOut);
		bigImg = (ImageView) layout.findViewById(R.id.big_async_image);
		saveImgBtn = (ImageButton) layout.findViewById(R.id.save_btn);
		snapImgBtn = (ImageButton) layout.findViewById(R.id.snap_btn);

		zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in);
		zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out);

		aysnGridadapter = new SynchronizationGridPicAdapter(this, this, mGridView);
		mGridView.setAdapter(aysnGridadapter);

		// The loading state set here stays until uiHandler calls setDataSucc on a snap result.
		setLoading();

	}

	private void addListener() {
		bigImg.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		snapImgBtn.setOnClickListener(this);
		saveImgBtn.setOnClickListener(this);

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		nowClickTime =  System.currentTimeMillis();
		// A rejected click does not update preClicktime, so a burst of fast taps cannot keep
		// pushing the window forward.
		if(nowClickTime - preClicktime < Const.MIN_DELTA_INTERTIME){
			UtilUI.showToast(this,getString(R.string.click_fast));
			return ;
		}
		preClicktime = nowClickTime;

		// Tapping the enlarged image hides the overlay and plays the zoom-in animation.
		if (v.getId() == R.id.big_async_image) {
			bigImageOut.setVisibility(View.GONE);
			bigImageOut.startAnimation(zoomInAnim);

		}
		if(v.getId() == R.id.snap_btn){
			// Clearing isSnapiddle before starting the thread means a second tap shows a toast
			// instead of starting a parallel snapshot.
			if(isSnapiddle){
				snapsound.play();
				isPullRefresh = true;
				isSnapiddle = false;
				Thread trd = new Thread(new SnapTrd(uiHandler,camChannel,false));
				trd.start();
			}else{
				UtilUI.showToast(this, getResources().getString(R.string.loading_photo));
			}


		}

		// photo_name is only set in onItemClick. The source file is the cache entry named by the
		// MD5 of photo_name under /BHU/img/, and it is copied into /BHU/Photo/ under the plain
		// name. The outcome comes back to uiHandler as -1 or -2.
		if (v.getId() == R.id.save_btn) {
			UtilUI.showToast(
					this,
					getString(R.string.save_img_sdcard)
							+ SDcardFileUtil.getSDCardDirectory()
							+ "/BHU/Photo/" + photo_name);
			new SavePhotoAsyn(
					SDcardFileUtil.getSDCardDirectory() + "/BHU/img/"
							+ Md5Util.md5(photo_name),
							SDcardFileUtil.getSDCardDirectory() + "/BHU/Photo/",
							photo_name, uiHandler).execute();

		}

		if (v.getId() == R.id.back_btn) {
			finish();
		}
		if (v.getId() == R.id.rightOut) {
			Intent photoIntent = new Intent(this,
					PhotosSearchGridAcivity.class);
			photoIntent.putExtra(Const.INTENT_PUID, "puid");
			// The media line mask is 2 to the power of the channel, so channel 3 gives 8.
			photoIntent.putExtra(Const.INTENT_MEDIA_LINES,(int)Math.pow(2, camChannel));
			startActivity(photoIntent);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mGridView) {

			// The overlay opens only when the bitmap is already in the SD card cache; otherwise
			// the tap does nothing and photo_name keeps its old value.
			if (photoUrlsList != null && photoUrlsList.size() > 0) {
				if (photoUrlsList.get(position) != null) {
					ImageSDcardCache imgSDCache = new ImageSDcardCache(this);
					Bitmap img = imgSDCache.get(photoUrlsList.get(position), false);
					if (img != null) {
						photo_name = photoUrlsList.get(position);
						bigImg.setImageBitmap(img);
						bigImageOut.setVisibility(View.VISIBLE);
						bigImageOut.startAnimation(zoomOutAnim);
					}
				}
			}

		}
	}

	/**
	 * Becomes true only after a snapshot result (5 or 6) arrives, and goes back to false when the
	 * snap button starts a new SnapTrd.
	 */
	boolean isSnapiddle = false;

	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message codes: 2 is a network error, -1 and -2 are save success and save failure
			// from SavePhotoAsyn, 6 is a snapshot with its key in obj, and 5 is a failed snapshot.
			case 2:

				setNetError();

				break;

			case -1:

				UtilUI.showToast(SnapPhotosGridAcivity.this, getString(R.string.photo_save_succ));

				break;
			case 6:
				isSnapiddle = true;
				setDataSucc();
				String snapUrl = (String) msg.obj;
				ArrayList<String> results = new ArrayList<String>();
				results.add(snapUrl);
				// The same one-element list goes in at index 0 in both places, so positions stay
				// aligned; the grid then scrolls to the top to show it.
				photoUrlsList.addAll(0, results);
				aysnGridadapter.insertArrayListAt(0,results);
				aysnGridadapter.notifyDataSetChanged();
				mGridView.smoothScrollToPosition(0);
				break;
			case 5:
				isSnapiddle = true;
				String infofail =  getString(R.string.snap_fail);
				UtilUI.showToast(SnapPhotosGridAcivity.this, infofail);
				setDataSucc();
				break;
			case -2:
				UtilUI.showToast(SnapPhotosGridAcivity.this, getString(R.string.photo_save_fail));
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void clean() {
		if(photoUrlsList != null){
			photoUrlsList.clear();
		}
		// clean empties the key list and the adapter map and releases the shutter sound; onDestroy
		// separately stops the adapter's downloads.
		aysnGridadapter.clearMap();
		snapsound.release();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (aysnGridadapter != null) {
			aysnGridadapter.stopDownImg();
		}
	}

}
