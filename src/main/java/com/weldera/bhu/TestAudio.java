/*
 * Test screen that downloads an A-law audio file and plays it. The first button runs AudioDownLoad
 * on its own thread, which reports through handler with progress strings, a failure, or success
 * carrying the local file path. Success stores the path in filePath and starts alaw_decode on a
 * new thread. alaw_decode reads the file in 160-byte frames, expands each frame to 16-bit PCM with
 * G711.alaw2linear, and streams the samples to an 8000 Hz mono AudioTrack.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldera.bhu.G711a.AudioDownLoad;
import com.weldera.bhu.G711a.AudioSpeek;
import com.weldera.bhu.G711a.G711;
import com.weldera.bhu.model.AUDIO_Type;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

public class TestAudio extends Activity {

	AudioSpeek audio;

	String filePath;

	TextView progress;

	Thread trdDownLoad;

	public static final int MSG_DOWN_SUC = 1;
	public static final int MSG_DOWN_FAIL = 2;
	public static final int MSG_UPD_PRG = 3;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DOWN_FAIL:
				UtilUI.showToast(TestAudio.this, "网络连接异常");
				break;
			case MSG_DOWN_SUC:
				UtilUI.showToast(TestAudio.this, "下载完成，播放");
				filePath = (String) msg.obj;
				
				Thread trdalaw_decode = new Thread(alaw_decode);
				trdalaw_decode.start();
				break;
			case MSG_UPD_PRG:
				String perct = (String) msg.obj;
				// The progress string is shown as a percentage, for example "42" becomes "42%".
				progress.setText(perct + "%");
				break;

			default:
				break;
			}
		};
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_test);

		Button btn = (Button) this.findViewById(R.id.btn);
		Button btn2 = (Button) this.findViewById(R.id.btn2);
		progress = (TextView) this.findViewById(R.id.progress);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioDownLoad down = new AudioDownLoad(handler,"http://media-host.example:6000/audio/alarm.alw");
				
				trdDownLoad = new Thread(down);
				trdDownLoad.start();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (audio != null) {
					audio.stop();
				}
			}
		});

	}

	/**
	 * Checked before every frame read; it is set to false when reading fails, which ends the loop.
	 */
	boolean alawRunning = true;

	
	public Socket socket;

	/**
	 * A-law uses one byte per sample, so 160 bytes decode to 160 shorts, which is 20 ms of audio
	 * at 8000 Hz.
	 */
	int frameSize = 160;
	
	Runnable alaw_decode = new Runnable() {

		AUDIO_Type reciveAudio = new AUDIO_Type();

		@Override
		public void run() {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

			int samp_rate = 8000;

			// The platform's minimum buffer size for 8 kHz mono 16-bit output is used as the
			// track's buffer.
			int maxjitter = AudioTrack.getMinBufferSize(samp_rate,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
					samp_rate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, maxjitter,
					AudioTrack.MODE_STREAM);

			track.play();

			byte[] audioBuffer = new byte[frameSize];
			short[] audioData = new short[frameSize];

			DataInputStream input = null;

			try {

				input = new DataInputStream(
						new FileInputStream(
								filePath
								));
				if (Const.IS_DEBUG) {
					Log.i("input********", input + "");
				}

				int num = 0;
				// The last read can return fewer than 160 bytes; num is passed through to both
				// decode and write, so only the bytes actually read are played.
				while (alawRunning && ((num = input.read(audioBuffer)) != -1)) {
					G711.alaw2linear(audioBuffer, audioData, num);

					track.write(audioData, 0, num);

					track.setStereoVolume(1, 1);
				}

			} catch (IOException e) {
				e.printStackTrace();
				alawRunning = false;
			} finally {
				// The track is released and the stream closed whether the loop ended normally or
				// on an IOException.
				track.release();

				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

}
