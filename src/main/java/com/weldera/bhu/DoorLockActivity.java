/*
 * Shows an alert screen with the text passed under Const.INTENT_ADDR, plays a ring sound, and
 * closes when the OK button is pressed. The sound pool is created and the ring is loaded in
 * onCreate. The sound plays once loading completes, and the pool is released in onDestroy; the
 * activity is also registered with DataManager.
 */
package com.weldera.bhu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.util.Const;

import greendroid.widget.AsyncImageView;

import java.util.HashMap;

public class DoorLockActivity extends Activity implements View.OnClickListener {
	String hintStr;
	TextView hintText;
	AsyncImageView headImg;
	Button okBtn;
	private SoundPool sp;
	private HashMap<Integer, Integer> spMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.door_lock);
		getWindow()
		.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_alert);
		hintStr = getIntent().getStringExtra(Const.INTENT_ADDR);
		// Allows up to two streams at once on the music stream. The ring sample's ID is stored
		// under key 1 so that playSounds can look it up by that key.
		sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, sp.load(this, R.raw.ring, 1));
		playSounds(1, 1);
		initUI();
		addListener();
		DataManager.getInstance().addActivity(this);
	}

	private void initUI() {
		okBtn = (Button) findViewById(R.id.ok_btn);
		hintText = (TextView) findViewById(R.id.hintText);
		hintText.setText(hintStr);

	}

	private void addListener() {
		okBtn.setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public void playSounds(final int sound, final int number) {

		// 获取AudioManager引用
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获取当前音量
		final float audioMaxVolumn = (float) am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float audioCurrentVolumn = (float) am
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Playback uses the user's current music volume as a fraction of the maximum, e.g. 6 of 15
		// gives 0.4 on both channels.
		final float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
		// 第一个参数soundID
		// 第二个参数leftVolumn为左声道音量
		// 第三个参数rightVolumn为右声道音量
		// 第四个参数priority为流的优先级，值越大优先级高
		// 第五个参数loop为循环次数，0为不循环，-1为循环
		// 第六个参数rate为回放速率，该值在0.5-2.0之间，1为正常速率
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				sp.play(spMap.get(sound), volumnRatio, volumnRatio, 1, number,
						1f);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ok_btn:
			finish();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// Frees the loaded sample and stops playback before the activity goes away.
		sp.release();
		super.onDestroy();
	}

}
