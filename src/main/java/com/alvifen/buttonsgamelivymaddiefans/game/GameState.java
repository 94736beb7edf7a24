/*
 * Game session stages, from not playing to paused and game over.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

enum GameState {
	STATE_NON_PLAYING,
	STATE_BEFORE_PLAYING,
	STATE_PLAYING,
	STATE_PAUSED,
	STATE_GAMEOVER
}
