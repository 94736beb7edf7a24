/*
 * Robolectric tests of the launch, the main menu and the activity: splash timing, music and
 * banner, the high score panel, the options panel and its mute switches, the help pages, the back
 * key's exit dialog, pausing through the activity lifecycle, and scaling to a smaller window.
 * banner is also used by GameFlowTest.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvifen.buttonsgamelivymaddiefans.R;
import com.google.android.gms.ads.AdView;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGRect;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Game game;

	@After
	public void close() {
		game.close();
	}

	static View banner(Game game) {
		// The banner is the second child of the view group that holds the game's GL view.
		return ((ViewGroup) game.activity.glSurfaceView.getParent()).getChildAt(1);
	}

	/** What the effects' SoundPool has played. */
	static ShadowSoundPool effects() throws Exception {
		// Reads SoundEngine's private soundPool by reflection and wraps it in its Robolectric
		// shadow, which records what has been played.
		java.lang.reflect.Field pool = SoundEngine.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((android.media.SoundPool) pool.get(SoundEngine.sharedEngine()));
	}

	@Test
	public void launchShowsSplashThenMenuWithMusicBannerAndOneFailedAdRequest() {
		game = new Game();
		assertTrue(game.layer() instanceof SplashLayer);
		// The splash is still up at 450 ms and the menu runs by 850 ms.
		game.advance(450);
		assertTrue(game.layer() instanceof SplashLayer);
		game.advance(400);
		assertTrue(game.layer() instanceof MenuLayer);
		assertTrue(SoundManager.sharedSoundManager().isPlaying());
		View banner = banner(game);
		assertTrue(banner instanceof AdView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner is 50 high, and launch shows one toast, for the failed interstitial load.
		assertEquals(50, banner.getHeight());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Interstitial Ads loading failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mutedSoundKeepsTheMenuSilent() {
		game = new Game();
		// Muting during the splash, before the menu starts, keeps the music from playing.
		GameDoc.m_bSoundMute = true;
		game.advance(1000);
		assertTrue(game.layer() instanceof MenuLayer);
		assertFalse(SoundManager.sharedSoundManager().isPlaying());
	}

	@Test
	public void playOpensLevelOneWithFullClock() {
		game = Game.atMenu();
		game.play();
		assertEquals("25", game.pairs());
		assertEquals("2:30", game.time());
		assertEquals("0000000", game.score());
		// Entering play hides the banner.
		assertEquals(View.GONE, banner(game).getVisibility());
	}

	@Test
	public void highScorePanelShowsSavedScoreAfterRestartAndBlocksTheMenu() {
		game = Game.atMenu();
		// The score is saved, the app closed and launched again, and the panel must show 4321.
		GameSetting.putValue("HIGH_SCORE", 4321);
		game.close();
		game = Game.atMenu();
		MenuLayer menu = (MenuLayer) game.layer();
		CCSprite panel = game.sprite("highscore.png");
		assertFalse(panel.getVisible());
		// 112,144 opens the panel; while it is open Play at 73,190 does nothing for 400 ms, and
		// 205,178 closes it so play works again.
		game.tap(112, 144);
		assertTrue(panel.getVisible());
		assertEquals("4321", menu.lbHighScore.getString());
		game.tap(73, 190);
		game.advance(400);
		assertTrue(game.layer() == menu);
		game.tap(205, 178);
		assertFalse(panel.getVisible());
		game.play();
	}

	@Test
	public void optionsSlideAndMuteMusicAndEffects() throws Exception {
		game = Game.atMenu();
		CCSprite panel = game.sprite("sound-out.png");
		// 298,30 slides the panel from 284 to 226 over 400 ms; 306,30 mutes the music and 276,30
		// the effects.
		game.tap(298, 30);
		game.advance(400);
		assertEquals(226, panel.getPosition().x, 0.01);
		game.tap(306, 30);
		assertTrue(GameDoc.m_bSoundMute);
		assertTrue(SoundManager.sharedSoundManager().isMute());
		game.tap(276, 30);
		assertTrue(GameDoc.m_bEffectMute);
		effects().clearPlayed();
		// With effects muted, the tap that slides the panel back must play no button sound.
		game.tap(68, 38);
		game.advance(400);
		assertEquals(284, panel.getPosition().x, 0.01);
		assertFalse(effects().wasResourcePlayed(R.raw.play_and_back_button));
	}

	@Test
	public void howToPlayShowsTwoPagesThenReturns() {
		game = Game.atMenu();
		// 164,100 opens How to play; each tap at 260,25 moves on a page, and the second goes back
		// to the menu.
		game.tap(164, 100);
		game.await(HelpLayer.class);
		assertTrue(game.sprite("how_to_play_1.png").getVisible());
		assertFalse(game.sprite("how_to_play_2.png").getVisible());
		game.tap(260, 25);
		assertFalse(game.sprite("how_to_play_1.png").getVisible());
		assertTrue(game.sprite("how_to_play_2.png").getVisible());
		game.tap(260, 25);
		assertTrue(game.await(MenuLayer.class) instanceof MenuLayer);
	}

	@Test
	public void backKeyAsksBeforeExiting() {
		game = Game.atMenu();
		// No keeps the activity and the menu; Yes finishes the activity and leaves the director
		// with no running scene.
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the Game?", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(game.activity.isFinishing());
		assertTrue(game.layer() instanceof MenuLayer);
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.activity.isFinishing());
		assertNull(CCDirector.sharedDirector().getRunningScene());
	}

	@Test
	public void pausingTheActivityPausesTheGame() {
		game = Game.atMenu();
		game.play();
		game.advance(1000);
		// Pausing and resuming the activity pauses the game: the pause pop-up shows and the clock
		// stands still.
		game.controller.pause();
		game.controller.resume();
		String time = game.time();
		game.advance(2000);
		assertNotNull(game.sprite("pausedpop.png"));
		assertEquals(time, game.time());
	}

	/**
	 * On a 320x470 window the art is scaled to fill it: the back is 470 high, a block 68 * 470 /
	 * 480 (about 66.6), and the top label sits at logical 455, that is 455 * 470 / 480.
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void screensFitTheWindow() {
		game = Game.atMenu();
		CGRect back = game.sprite("mainmenuscreen.png").getBoundingBox();
		assertEquals(470, back.size.height, 0.01);
		assertEquals(320, back.size.width, 0.01);
		assertEquals(0, back.origin.y, 0.01);
		game.play();
		CGRect block = game.blocks(0).get(0).getBoundingBox();
		assertEquals(68 * 470 / 480f, block.size.height, 0.01);
		assertEquals(470, game.labels().get(0).getPosition().y * 480 / 455, 0.01);
	}
}
