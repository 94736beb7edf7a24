package com.alvifen.buttonsgamelivymaddiefans.game;

/**
 * The game's state: level, score, the levels done and the previews not to show again.
 */
public class GameDoc {
	/**
	 * Sizes both arrays. Index i is level i + 1, so level 1 is saved as IS_SUCCESS0 and level 13
	 * as IS_SUCCESS12.
	 */
	private static final int LEVEL_COUNT = 13;

	/**
	 * Static, so mute survives uninitialize and a new doc. Each launch keeps whatever the last run
	 * set.
	 */
	public static boolean m_bSoundMute = false;
	public static boolean m_bEffectMute = false;

	/**
	 * Null before initialize and after uninitialize, and sharedDoc() returns it as is.
	 */
	private static GameDoc _sharedDoc = null;

	public int m_nLevel = 1;
	public int m_nScore = 0;
	public boolean[] isSuccess = new boolean[LEVEL_COUNT];
	/**
	 * Starts all false on every initialize. Unlike isSuccess, nothing here loads it from the saved
	 * settings.
	 */
	public boolean[] isDontShow = new boolean[LEVEL_COUNT];
	private GameState m_State = GameState.STATE_NON_PLAYING;

	/**
	 * Needs the director's activity, for the saved settings and the sounds.
	 */
	public static void initialize() {
		// The doc must exist before the loop fills isSuccess. The reads go through the director's
		// activity.
		_sharedDoc = new GameDoc();
		for (int i = 0; i < LEVEL_COUNT; i++)
			_sharedDoc.isSuccess[i] = GameSetting.getBooleanValue(String.format("IS_SUCCESS%d", i), false);
		SoundManager.initialize();
	}

	/**
	 * Releases the sounds before dropping the doc. sharedDoc() then gives null until the next
	 * initialize.
	 */
	public static void uninitialize() {
		SoundManager.release();
		_sharedDoc = null;
	}

	public static GameDoc sharedDoc() {
		return _sharedDoc;
	}

	public void startGame() {
		m_State = GameState.STATE_PLAYING;
	}

	public void pauseGame() {
		m_State = GameState.STATE_PAUSED;
	}

	public void resumeGame() {
		m_State = GameState.STATE_PLAYING;
	}

	public void gameOver() {
		m_State = GameState.STATE_GAMEOVER;
	}

	/**
	 * A new game: level 1, score 0.
	 */
	public void resetGame() {
		m_nLevel = 1;
		m_nScore = 0;
		// Not PLAYING yet: startGame must still follow. isSuccess and isDontShow are kept.
		m_State = GameState.STATE_BEFORE_PLAYING;
	}

	/**
	 * Levels count from 1, so the matching isSuccess index is m_nLevel - 1.
	 */
	public void levelUp() {
		m_nLevel++;
	}
}
