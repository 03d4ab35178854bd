/*
 * Loads one raw sound into a SoundPool limited to two simultaneous streams on the music stream,
 * then plays it on request at full left and right volume, once, at normal rate.
 */
package com.evrara.apmsticker.configuration;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.evrara.apmsticker.R;

public class SoundPlayer {
	
	private SoundPool soundPool;
	private int soundId;

	public SoundPlayer(Context context) {
		try {
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// Writes the current music volume back unchanged, with flags 0.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
					audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
			soundId = soundPool.load(context, R.raw.apm_flag, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void play() {
		soundPool.play(soundId, 1, 1,
				0, 0, 1);
	}
}
