/*
 * Wraps a one-stream SoundPool that holds a single loaded sound resource. play() does nothing
 * until the pool reports that loading is complete.
 */
package com.weldera.bhu.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class MysoundPlay {
	SoundPool soundPlay;
	boolean isLoad;
	int soundid;
	public MysoundPlay(Context ctx,int id){
		soundPlay=new SoundPool(1, AudioManager.STREAM_SYSTEM, 10);
		soundid=soundPlay.load(ctx, id, 0);
		soundPlay.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				isLoad=true;
				
			}
		});
	}
	public void play(){
		if(isLoad){
			// Plays at full volume on both channels, with no loop, at 1.4 times normal speed.
			soundPlay.play(soundid, 1, 1, 0, 0, 1.4f);
		}
	}
	public void release(){
		soundPlay.release();
	}
}
