/*
 * Shows the door-ring alert: it plays a ring sound, loads the caller's photo and lets the user
 * accept or dismiss. The photo name comes from the intent extra Const.INTENT_ADDR and is read from
 * an SD-card cache, or fetched over TFTP first when not cached. Accepting opens DoorOpenBack and
 * closes this screen, and cancel just closes it.
 */
package com.weldera.bhu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.BHUPreference;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.util.Const;

import greendroid.util.Md5Util;
import greendroid.util.SDcardFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.TFTPDownLoad;

public class DoorRingActivity extends Activity implements View.OnClickListener{
	/**
	 * Remote image name from the starting intent; it serves as the TFTP file name and, through its
	 * MD5, as the cache file name.
	 */
	String headUrl;
	ImageView headImg;
	Button okBtn;
	Button cancelBtn;
	private SoundPool sp;
	private HashMap<Integer, Integer> spMap;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.door_ring);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
        		android.R.drawable.ic_dialog_alert);
        headUrl = getIntent().getStringExtra(Const.INTENT_ADDR);
     // 初始化SoundPool
		sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// 初始化声音池
		spMap = new HashMap<Integer, Integer>();
		// load returns a sample id, kept under key 1 so playSounds(1, ...) can look it up.
		spMap.put(1, sp.load(this, R.raw.ring, 1));
		// Plays once the sample has loaded, since SoundPool can only play a loaded sample.
		playSounds(1, 1);
        initUI();
        addListener();
        // Registers this screen with DataManager's activity list.
        DataManager.getInstance().addActivity(this);
    }
	
	private void initUI(){
		headImg = (ImageView)findViewById(R.id.photo_async_image);
		okBtn = (Button)findViewById(R.id.ok_btn);
		cancelBtn = (Button)findViewById(R.id.cancel_btn);
		LoadImgTsk tsk = new LoadImgTsk(headUrl);
		tsk.execute();
	}
	
	private void addListener(){
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	  /**
     * 播放声音
     * 
     * @param sound
     * @param number
     */
	@TargetApi(Build.VERSION_CODES.FROYO) 
    public void playSounds(int sound, int number) {
		
        // 获取AudioManager引用
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 返回当前AudioManager对象的最大音量值
        float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC); // 返回当前AudioManager对象的音量值
        // Plays at the media stream's current level as a fraction, e.g. volume 9 of max 15 gives
        // 0.6 for both channels.
        float volumnRatio = audioCurrentVolumn / audioMaxVolumn;

        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				  // The loop argument is 1 from onCreate, so the ring plays once and then repeats
				  // once.
				  sp.play(spMap.get(sound), //播放的声音资源
	                volumnRatio, 		   //左声道音量
	                volumnRatio, 		   //右声道音量
                    1, 					   //优先级，0为最低
                    number, 			   //循环次数，0无不循环，-1无永远循环
                    1); 	               //回放速度 ，该值在0.5-2.0之间，1为正常速度
			
			}
		});
      
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool's native resources when the screen goes away.
		if (sp != null) {
			sp.release();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok_btn:
			//确认按钮
			Intent i = new Intent(this, DoorOpenBack.class);
			startActivity(i);
			finish();
			break;
		case R.id.cancel_btn:
			//取消按钮 退出
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Loads the photo off the UI thread; if loading fails or returns null, the image view keeps
	 * its layout default.
	 */
	class LoadImgTsk extends AsyncTask<Void, Void, Drawable>{
		Drawable draw;
		String url ;
		public LoadImgTsk(String url) {
			this.url = url;
		}
		@Override
		protected Drawable doInBackground(Void... params) {
			try {
				draw =  loadImageFromUrl(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return draw;
		}
		@Override
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				headImg.setImageDrawable(result);
			}
		}
		// 优先读取SD卡缓存，没有则通过TFTP下载后再读取
		public Drawable loadImageFromUrl(String url) throws IOException {
			
			Drawable d = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// Cache path is the SD-card directory plus /BHU/img/ and the MD5 of the URL; with
				// no mounted card the method returns null.
				File f = new File(SDcardFileUtil.getSDCardDirectory()
						+ "/BHU/img/" + Md5Util.md5(url));

				if (f.exists()) {
					FileInputStream in = new FileInputStream(f);
					try {
						d = Drawable.createFromStream(in, "src");
					} finally {
						in.close();
					}
				} else {
					// Downloads from the stored local host on the application's UDP TFTP port,
					// then reads the cache file only if it now exists.
					TFTPDownLoad tftpdown = new TFTPDownLoad();
					tftpdown.download(BHUPreference.getlocalhost(),
							BHUApplication.getInstance().getUdpTFTPPort(), url,
							url, true);
					if (f.exists()) {
						// The recursive call finds the file present and takes the read branch, so
						// it recurses at most once.
						d = loadImageFromUrl(url);
					}
				}
			}
			return d;
		}

	}
}
