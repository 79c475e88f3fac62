/*
 * Fetches a voice message on a background thread and plays it on a second thread. AudioDownLoad
 * reports through uiHandler, and a success stores the file path and calls play. play ends any
 * running decode thread and then starts DecodeRun. DecodeRun runs until the file ends or the
 * volatile playing flag is cleared, then posts MSG_PLAY_END, which re-enables the play button.
 * playing is the only signal from the UI thread to the decode thread.
 */
package com.weldera.bhu;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.G711a.AudioDownLoad;
import com.weldera.bhu.G711a.G711;
import com.weldera.bhu.ui.BaseActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays one visitor voice message, named by the "startTime" extra of the visitor message list.
 * The message is fetched over TFTP with AudioDownLoad, then its A-law data is decoded with G711
 * and played at 8000 Hz mono. Play starts it again, stop ends playback.
 */
public class RecordActivity extends BaseActivity {

	/** AudioDownLoad's handler codes. */
	public static final int MSG_DOWN_FAIL = 2;
	public static final int MSG_DOWN_START = 4;
	public static final int MSG_DOWN_SUCC = 5;
	public static final int MSG_PLAY_END = 6;

	/** One A-law frame: 160 bytes, 20 ms at 8000 Hz. */
	private static final int FRAME_SIZE = 160;
	/**
	 * The same rate is used for the minimum-buffer query and for the AudioTrack, so the two agree.
	 */
	private static final int SAMPLE_RATE = 8000;

	String startTime;
	TextView statusTxt;
	Button playBtn, stopBtn;
	String filePath;
	AudioDownLoad downLoad;
	/**
	 * Marked volatile so the decode thread sees a false written on the UI thread by stopPlay or
	 * clean.
	 */
	volatile boolean playing;
	Thread playTrd;

	/**
	 * The handler is created with the activity on the UI thread, so handleMessage may update
	 * views.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWN_START:
				statusTxt.setText(R.string.loading);
				break;
			case MSG_DOWN_SUCC:
				// The downloaded file's path arrives in msg.obj, and a non-null path lets the play
				// button skip downloading again.
				filePath = (String) msg.obj;
				play();
				break;
			case MSG_DOWN_FAIL:
				// Re-enabling the button allows a retry; filePath stays null, so onClick downloads
				// again.
				statusTxt.setText(getString(R.string.record_download) + getString(R.string.fail));
				playBtn.setEnabled(true);
				break;
			case MSG_PLAY_END:
				statusTxt.setText(R.string.finish);
				playBtn.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		tittle_txt.setText(R.string.visitor_msg);
		startTime = getIntent().getStringExtra("startTime");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.record_activity, null);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		((TextView) layout.findViewById(R.id.record_video_name)).setText(startTime);
		statusTxt = (TextView) layout.findViewById(R.id.progress);
		playBtn = (Button) layout.findViewById(R.id.play);
		stopBtn = (Button) layout.findViewById(R.id.stop);
		playBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
		download();
	}

	private void download() {
		// The button stays disabled until the download fails or playback ends, which prevents a
		// second download from starting meanwhile.
		playBtn.setEnabled(false);
		// The downloader is kept in a field so that clean can stop it.
		downLoad = new AudioDownLoad(uiHandler, startTime);
		new Thread(downLoad).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// A message not fetched yet is fetched again; playback follows the download.
			if (filePath == null) {
				download();
			} else {
				play();
			}
			break;
		case R.id.stop:
			stopPlay();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void play() {
		// Ending the previous decode thread first keeps only one thread writing audio, as long as
		// that thread exits within stopPlay's wait.
		stopPlay();
		playing = true;
		playBtn.setEnabled(false);
		statusTxt.setText(R.string.record_play);
		playTrd = new Thread(new DecodeRun(filePath));
		playTrd.start();
	}

	private void stopPlay() {
		playing = false;
		if (playTrd != null) {
			try {
				// The bounded wait keeps the UI thread from hanging, and the decode loop checks
				// playing once per 160-byte frame.
				playTrd.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playTrd = null;
		}
	}

	/**
	 * Reads the file frame by frame, decodes each A-law frame to 16-bit PCM and writes it to the
	 * track, until the end of the file or stop.
	 */
	class DecodeRun implements Runnable {
		final String path;

		DecodeRun(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			// Audio priority lowers the chance of gaps while this thread decodes.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			int minBuf = AudioTrack.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(minBuf, FRAME_SIZE * 2), AudioTrack.MODE_STREAM);
			InputStream input = null;
			try {
				input = new FileInputStream(path);
				track.play();
				byte[] alaw = new byte[FRAME_SIZE];
				short[] pcm = new short[FRAME_SIZE];
				int num;
				// The last read may return fewer than 160 bytes, say 100. Only those 100 samples
				// are then decoded and written.
				while (playing && (num = input.read(alaw)) != -1) {
					// Each A-law byte yields one short, so num is the sample count for both calls.
					G711.alaw2linear(alaw, pcm, num);
					track.write(pcm, 0, num);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Because this runs in finally, the track is released and the end is reported even
				// when the file fails to open, so the play button returns.
				track.release();
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				uiHandler.sendEmptyMessage(MSG_PLAY_END);
			}
		}
	}

	@Override
	protected void clean() {
		if (downLoad != null) {
			downLoad.stop();
		}
		// Clearing the flag lets a running decode thread stop at its next frame; the thread is not
		// joined here.
		playing = false;
	}
}
