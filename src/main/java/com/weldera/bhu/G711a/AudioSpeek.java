/*
 * Carries two-way voice over one socket. start() launches a capture thread and a playback thread.
 * The capture thread reads 160-sample 8 kHz mono PCM frames from the microphone, suppresses echo
 * against the last played frame, halves the samples, AMR-encodes each frame into 21 bytes and
 * writes it as an AUDIO_Type record. The playback thread reads records, decodes 21-byte payloads
 * into the shared playaudioData buffer and plays them. Both loops check alawRunning, which stop(),
 * an IOException or a failed microphone read clears. Each thread releases its own device, codec
 * handle and stream.
 */
package com.weldera.bhu.G711a;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.mirilin.smarthome.EchoSuppressorJni;
import com.mirilin.smarthome.OpencoreAmr;
import com.weldera.bhu.model.AUDIO_Type;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class AudioSpeek {

	final String LOCAL_SOCKET_NAME = "G711";

	final String TAG = "G711Codec";

	private Socket socket;

	AudioTrack track_modeStatic = null;

	short playaudioData[];

	boolean isEchoSurpot;

	/**
	 * Volatile, so a stop or failure on one thread is seen at the other loop's next check.
	 */
	volatile boolean alawRunning = false;
	// 编码相关参数
	int dtxEnabled = 1;

	public static final int totalRcvSize = 37;

	/**
	 * 160 samples at 8000 Hz is 20 ms of audio, the frame length the echo suppressor is
	 * initialised with.
	 */
	public static final int frameSize = 160;

	/**
	 * Only received payloads of exactly this length are decoded.
	 */
	public static final int amrFrameSize = 21;
	/**
	 * Both handles are created with the object and freed in the threads' finally blocks, so they
	 * last for one start().
	 */
	int amrencoder = OpencoreAmr.encoderInit(dtxEnabled);
	int amrdecoder = OpencoreAmr.decoderInit();
	int mode = 5;
	int forceSpeech = 0;

	// 解码相关参数
	int amrinputFormat = 4;

	int frame_No = 0;
	Context ctx;
	
	EchoSuppressorJni echoVoice;

	public AudioSpeek(Socket skt, Context ctx) {
		socket = skt;
		this.ctx = ctx;
		if(echoVoice==null){
			echoVoice=new EchoSuppressorJni();
			echoVoice.init(160, 100);
		}
	}

	public void start() {

		alawRunning = true;

		alaw_record(); // 开始录音
		alaw_play(); // 开始放音
	}

	/**
	 * Halves each sample in place by arithmetic shift, e.g. 1001 becomes 500 and -3 becomes -2,
	 * cutting capture level by about 6 dB before encoding.
	 */
	void calc2(short[] lin, int off, int len) {
		int i, j;
		for (i = 0; i < len; i++) {
			j = (lin[i + off]);
			lin[i + off] = (short) (j >> 1);
		}
	}

	/**
	 * Returns a recorder that is already started, using the platform's minimum buffer for 8 kHz
	 * mono 16-bit.
	 */
	private AudioRecord getAudioRecord() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		int frequency = 8000;
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		int min = AudioRecord.getMinBufferSize(frequency, channelConfiguration,
				audioEncoding);

		Log.e(TAG, "min buffer size:" + min);

		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC,
				frequency, channelConfiguration, audioEncoding, min);

		record.startRecording();
		return record;
	}

	Runnable alaw_encode = new Runnable() {
		public void run() {

			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			AudioRecord record = getAudioRecord();

			short[] audioData = new short[frameSize];
			byte[] encodedData = new byte[amrFrameSize];
			DataOutputStream outputStream = null;
			try {
				outputStream = new DataOutputStream(socket.getOutputStream());
				Log.i("outputStream*****", outputStream + "");
				while (alawRunning) {

					int bufferReadResult = record.read(audioData, 0,
							frameSize);

					if (bufferReadResult <= 0) {

						alawRunning = false;

						break;
					}
					
					// Echo suppression stays off until the playback thread has allocated
					// playaudioData; the reference is whatever frame playback decoded last.
					if(audioData!=null&&playaudioData!=null&&playaudioData.length==160&&audioData.length==160){
					   echoVoice.run(playaudioData, audioData);
					}	
					
					calc2(audioData, 0, bufferReadResult);
					OpencoreAmr.encoderEncode(amrencoder,
							mode, audioData, encodedData, forceSpeech);

					// Frame numbers start at 1, and the timestamp is the low 32 bits of the
					// wall-clock milliseconds.
					frame_No++;
					int time = (int) System.currentTimeMillis();
					AUDIO_Type audio = new AUDIO_Type();
					audio.setU32FrameNo(frame_No);
					audio.setU32Pts(time);
					audio.setU32Len(amrFrameSize);
					audio.setAudioData(encodedData);
					if (null != outputStream) {
						audio.writeByte(outputStream);
					}
				}
				// Reached only when the loop ends without an IOException; writes -1 after the last
				// record.
				if (null != outputStream) {
					outputStream.writeInt(-1);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				alawRunning = false;
			} finally {
				OpencoreAmr.encoderExit(amrencoder);
				record.release();
				if (null != outputStream) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	private void alaw_record() {

		new Thread(alaw_encode).start();

	}

	Runnable alaw_decode = new Runnable() {
		AUDIO_Type reciveAudio = new AUDIO_Type();

		public void run() {

			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			int frequency = 8000;
			int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
			int channelOutConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;

			int maxjitter = AudioTrack.getMinBufferSize(frequency,
					channelOutConfiguration, audioEncoding);

			AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
					frequency, channelOutConfiguration, audioEncoding,
					maxjitter, AudioTrack.MODE_STREAM);

			AudioManager mAudioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			// Reapplies the current music-stream volume, leaving the level as it was.
			mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音乐音量
			int mvolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前音量

			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mvolume, 0);

			track.play();
			// Created here rather than at construction; each decode overwrites it in place, and
			// the capture thread reads it as the echo reference.
			playaudioData = new short[frameSize];

			DataInputStream input = null;
			try {
				input = new DataInputStream(socket.getInputStream());
				Log.i("input********", input + "");
				while (alawRunning) {
					if (null != input) {
						reciveAudio.readByte2Data(input);
					}

					if (null == reciveAudio.getAudioData()) {

					} else {
						byte[] audioBuffer = reciveAudio.getAudioData();
						int byteRead = audioBuffer.length;

							if (audioBuffer == null) {// 收不到客户端数据，
								continue;
							}
							// Payloads of any other length are skipped. A 21-byte frame decodes
							// into 160 samples, which are written to the track in full.
							if (audioBuffer.length == amrFrameSize) {
								OpencoreAmr.decoderDecode(amrdecoder,
										audioBuffer, playaudioData, amrinputFormat);	
								int playNUM=playaudioData.length;
								track.write(playaudioData, 0, playNUM);

							}
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				alawRunning = false;
			} finally {
				track.release();
				OpencoreAmr.decoderExit(amrdecoder);
				if (null != input) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	private void alaw_play() {

		new Thread(alaw_decode).start();

	}

	public void stop() {
		alawRunning = false;
	}
	
	public void setEcho(boolean flag){
		this.isEchoSurpot=flag;
	}

}
