package org.cocos2d.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Stand-in for the cocos2d-android engine's sound engine, which no registry here serves: music
 * through Android's MediaPlayer, one piece at a time, and short effects through a SoundPool, each
 * at its own volume.
 */
public class SoundEngine {
	private static SoundEngine sharedEngine = null;

	private final HashMap<Integer, MediaPlayer> sounds = new HashMap<Integer, MediaPlayer>();
	private final HashMap<Integer, Integer> effects = new HashMap<Integer, Integer>();
	private final SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	private MediaPlayer currentSound = null;
	private boolean isPaused = false;
	private float soundsVolume = 1.0f;
	private float effectsVolume = 1.0f;

	public static SoundEngine sharedEngine() {
		if (sharedEngine == null)
			sharedEngine = new SoundEngine();
		return sharedEngine;
	}

	public void preloadSound(Context context, int resId) {
		MediaPlayer player = MediaPlayer.create(context, resId);
		if (player != null)
			sounds.put(resId, player);
	}

	public void playSound(Context context, int resId, boolean loop) {
		if (!sounds.containsKey(resId))
			preloadSound(context, resId);
		MediaPlayer player = sounds.get(resId);
		if (player == null)
			return;
		if (currentSound != null && currentSound != player && currentSound.isPlaying())
			currentSound.pause();
		currentSound = player;
		isPaused = false;
		player.setLooping(loop);
		player.setVolume(soundsVolume, soundsVolume);
		player.seekTo(0);
		player.start();
	}

	public void pauseSound() {
		if (currentSound != null && currentSound.isPlaying()) {
			currentSound.pause();
			isPaused = true;
		}
	}

	public void resumeSound() {
		if (currentSound != null && isPaused) {
			currentSound.start();
			isPaused = false;
		}
	}

	public void stopSound() {
		if (currentSound != null && currentSound.isPlaying())
			currentSound.pause();
		isPaused = false;
	}

	public boolean isPlaying() {
		return currentSound != null && currentSound.isPlaying();
	}

	public void setSoundVolume(float volume) {
		soundsVolume = volume;
		if (currentSound != null)
			currentSound.setVolume(volume, volume);
	}

	public boolean isMute() {
		return soundsVolume == 0;
	}

	public void preloadEffect(Context context, int resId) {
		effects.put(resId, soundPool.load(context, resId, 1));
	}

	public void playEffect(Context context, int resId) {
		if (!effects.containsKey(resId))
			preloadEffect(context, resId);
		soundPool.play(effects.get(resId), effectsVolume, effectsVolume, 1, 0, 1.0f);
	}

	public void setEffectsVolume(float volume) {
		effectsVolume = volume;
	}

	/** Frees every player and effect; the next sharedEngine() starts a new engine. */
	public void realesAllSounds() {
		for (MediaPlayer player : sounds.values())
			player.release();
		soundPool.release();
		sharedEngine = null;
	}
}
