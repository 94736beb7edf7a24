/*
 * Reads and writes saved ints and booleans in the private preferences of the director's activity,
 * looked up on each call, so each call needs the director to hold an activity.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2d.nodes.CCDirector;

/**
 * Saved settings, kept in the activity's preferences so they survive a restart.
 */
public class GameSetting {

	private static SharedPreferences preferences() {
		return CCDirector.sharedDirector().getActivity().getPreferences(Context.MODE_PRIVATE);
	}

	public static int getIntValue(String key, int defValue) {
		return preferences().getInt(key, defValue);
	}

	public static boolean getBooleanValue(String key, boolean defValue) {
		return preferences().getBoolean(key, defValue);
	}

	public static void putValue(String key, int value) {
		// apply makes the value readable at once and writes it to disk in the background.
		preferences().edit().putInt(key, value).apply();
	}

	public static void putValue(String key, boolean value) {
		preferences().edit().putBoolean(key, value).apply();
	}
}
