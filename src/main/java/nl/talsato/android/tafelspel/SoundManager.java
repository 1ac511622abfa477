package nl.talsato.android.tafelspel;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays the game's short sounds from a SoundPool, each under the index it was added with, at the
 * volume of the music stream.
 */
public class SoundManager {
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;
	private int mLoopedStreamId = 0;

	@SuppressWarnings("deprecation")
	public void initSounds(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(int index, int soundId) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
	}

	public void playSound(int index) {
		play(index, 0);
	}

	// loops until stop()
	public void playLoopedSound(int index) {
		mLoopedStreamId = play(index, -1);
	}

	private int play(int index, int loop) {
		float streamVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, loop, 1f);
	}

	public void stop() {
		if (mLoopedStreamId != 0) {
			mSoundPool.stop(mLoopedStreamId);
		}
		mSoundPool.release();
	}
}
