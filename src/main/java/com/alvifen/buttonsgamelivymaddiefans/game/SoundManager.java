/*
 * Wraps cocos2d's SoundEngine for the game: a lazily created shared instance forwards music and
 * effect calls to the engine, passing the activity held by CCDirector. initialize preloads the
 * background track and the effect clips, and it creates a separate MediaPlayer for the block-moved
 * sound. initialize must run after the director has its activity and before release, which stops
 * and frees both. Volume changes act on the engine globally, so whichever of setSoundVolume,
 * setMute or setEffectMute runs last decides the level.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import android.media.MediaPlayer;
import android.util.Log;

import com.alvifen.buttonsgamelivymaddiefans.R;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

public class SoundManager {
	/**
	 * Created on the first call to sharedSoundManager; release checks it to decide whether
	 * anything needs freeing.
	 */
	public static SoundManager _sharedSoundManager = null;
	/**
	 * Played through Android's MediaPlayer rather than SoundEngine, so release has to stop and
	 * free it on its own.
	 */
	public static MediaPlayer mpBlockMoved = null;
	
	/**
	 * Not synchronized. The first caller creates the instance, and its constructor sets both the
	 * sound and effects volumes to 1.0.
	 */
	public static SoundManager sharedSoundManager(){
		
		if( null == _sharedSoundManager ) {
			_sharedSoundManager = new SoundManager();
		}
		return _sharedSoundManager;
	}
	
	public static void initialize() {
		// The background track is preloaded as a sound while the rest are preloaded as effects,
		// matching the split between playMusic and playEffect.
		SoundEngine.sharedEngine().preloadSound(CCDirector.sharedDirector().getActivity(), R.raw.a_back_music);
		
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.arrow);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.bomb1);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.clock_tick);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.electricity);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.gameover);
		
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.ice);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.invisible_block);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.lock_block);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.pause);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.play_and_back_button);
		
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.pop_up_bad);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.pop_up_good);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.sparkles);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.sharedDirector().getActivity(), R.raw.time_running_out);
		
		mpBlockMoved = MediaPlayer.create(CCDirector.sharedDirector().getActivity(), R.raw.color_blocks_moved);
		
	}
	
	/**
	 * Does nothing unless the shared instance exists; otherwise it stops music, frees the engine's
	 * sounds, then stops and releases the MediaPlayer.
	 */
	public static void release() {
		if( _sharedSoundManager!=null ) {
			SoundEngine.sharedEngine().stopSound();
			SoundEngine.sharedEngine().realesAllSounds();
			mpBlockMoved.stop();
			mpBlockMoved.release();
		}
	}
	
	public SoundManager(){
        setSoundVolume(1.0f);
		setEffectVolume(1.0f);		
	}
	
	public void playMusic(int soundId,boolean fRepeat) {
		// fRepeat is handed to the engine to decide whether the track loops.
		SoundEngine.sharedEngine().playSound(CCDirector.sharedDirector().getActivity(), soundId, fRepeat);
	}
	
	public void stopMusic() {
		SoundEngine.sharedEngine().stopSound();
	}
	
	public void pauseMusic() {
		SoundEngine.sharedEngine().pauseSound();
	}
	
	public void resumeMusic() {
		SoundEngine.sharedEngine().resumeSound();
	}
	
	public void setSoundVolume(float fVolume) {
		SoundEngine.sharedEngine().setSoundVolume(fVolume);
	}
	
	/**
	 * Maps the flag to a volume of 0.0 or 1.0, replacing any earlier level such as the 0.2 set by
	 * the preview screen.
	 */
	public void setMute(boolean bMute) {
		Log.e("Sound is muted--------------------------- %d",bMute ? "mute" : "play");
		if ( bMute )
			SoundEngine.sharedEngine().setSoundVolume(0.0f);
		else		
			SoundEngine.sharedEngine().setSoundVolume(1.0f);
	}
	
	/**
	 * Same 0.0 or 1.0 mapping, applied to the effects volume instead of the sound volume.
	 */
	public void setEffectMute(boolean bMute) {
		if ( bMute )
			SoundEngine.sharedEngine().setEffectsVolume(0.0f);
		else		
			SoundEngine.sharedEngine().setEffectsVolume(1.0f);
	}
	
	public boolean isMute() {
		return SoundEngine.sharedEngine().isMute();
	}
	
	public boolean isPlaying() {
		return SoundEngine.sharedEngine().isPlaying();
	}
	
	public void playEffect(int effectId) {
		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), effectId);
	}
	
	public void setEffectVolume(float fVolume) {
		SoundEngine.sharedEngine().setEffectsVolume(fVolume);
		
	}
}
