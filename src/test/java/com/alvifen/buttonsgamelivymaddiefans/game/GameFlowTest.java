/*
 * Robolectric tests of the flow between screens: time running out, the pair limit, pausing, the
 * blocks list, finishing levels with their previews, and how often an interstitial is asked for.
 * Pop-up buttons are tapped at points of the 208x195 pop-up through tapPopup.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
	private Game game;

	@After
	public void close() {
		game.close();
	}

	/**
	 * True when a direct child of the node is a sprite with that picture, so it looks inside a
	 * pop-up where Game.sprite looks only at the running layer.
	 */
	private static boolean shows(CCNode node, String picture) {
		for (CCNode child : node.getChildren()) {
			if (child instanceof CCSprite && ((CCSprite) child).getTexture().name.equals(picture))
				return true;
		}
		return false;
	}

	@Test
	public void timeRunsOutIntoGameOverThenReplayOrMenu() {
		game = Game.atMenu();
		game.play();
		game.settle();
		// One match before time runs out, so game over has 100 to save as the high score.
		game.line(3, game.blockAt(1, game.rowY(3)).m_Type);
		game.tapAt(game.columnX(1), game.rowY(3));
		// The clock starts at 2:30: with 25 s left the time label is still white, and with 19 s
		// left (0:19) it is red.
		game.advance(125000);
		assertSame(ccColor3B.ccWHITE, game.labels().get(2).getColor());
		game.advance(6000);
		assertTrue(game.time().startsWith("0:1"));
		assertSame(ccColor3B.ccRED, game.labels().get(2).getColor());
		game.advance(20000);
		assertNotNull(game.sprite("game over.png"));
		assertEquals(100, GameSetting.getIntValue("HIGH_SCORE", 0));

		// Replay restarts level 1 from zero; 100 ms later the clock reads 2:29.
		game.tapPopup(104, 95);
		game.advance(100);
		assertNull(game.sprite("game over.png"));
		assertEquals("0000000", game.score());
		assertEquals("25", game.pairs());
		assertEquals("2:29", game.time());
		assertEquals(1, GameDoc.sharedDoc().m_nLevel);
		// This game is left to run out too, and Main menu on its game over pop-up goes back to the
		// menu.
		game.advance(151000);
		game.tapPopup(104, 50);
		assertTrue(game.await(MenuLayer.class) instanceof MenuLayer);
	}

	@Test
	public void overNinetyNinePairsEndsTheGame() {
		game = Game.atMenu();
		game.play(10);
		// Matches plus10 blocks on level 10 until game over; passing 99 pairs ends the game at 105
		// and the pop-up shows the 99 picture.
		while (game.sprite("game over.png") == null) {
			game.match(game.waitFor(BLOCK_TYPE.BT_plus10));
			game.advance(1300);
		}
		assertTrue(shows(game.sprite("game over.png"), "99-white.png"));
		assertEquals("105", game.pairs());
		// Tries a colour or bomb match in a middle row after game over; the count must stay 105.
		for (int row : new int[] { 0, 1, 5, 6 }) {
			if (game.blockAt(1, game.rowY(row)).m_Type.ordinal() <= BLOCK_TYPE.BT_bomb.ordinal()) {
				game.match(row);
				break;
			}
		}
		game.advance(600);
		assertEquals("105", game.pairs());
		game.tapPopup(104, 40);
		assertTrue(game.await(MenuLayer.class) instanceof MenuLayer);
	}

	@Test
	public void pauseStopsTheGameUntilResumeOrMenu() {
		game = Game.atMenu();
		game.play();
		game.advance(1000);
		// 301,461 is the pause button: 2 s while paused leave the clock unchanged, and 2 s after
		// Resume take it from 2:29 to 2:27.
		game.tap(301, 461);
		CCSprite popup = game.sprite("pausedpop.png");
		String time = game.time();
		game.advance(2000);
		assertEquals(time, game.time());
		game.tapPopup(104, 120);
		assertNull(game.sprite("pausedpop.png"));
		game.advance(2000);
		assertEquals("2:27", game.time());

		game.tap(301, 461);
		popup = game.sprite("pausedpop.png");
		// Main menu asks to confirm; No hides the question and keeps the game, then Main menu and
		// Yes go to the menu, where the banner shows again.
		game.tapPopup(104, 50);
		assertTrue(shows(popup, "Are-you-sure.png"));
		game.tapPopup(133, 50);
		assertFalse(shows(popup, "Are-you-sure.png"));
		assertTrue(game.layer() instanceof GameLayer);
		game.tapPopup(104, 50);
		game.tapPopup(75, 50);
		assertTrue(game.await(MenuLayer.class) instanceof MenuLayer);
		assertEquals(View.VISIBLE, MenuTest.banner(game).getVisibility());
	}

	@Test
	public void blocksUnlockedEnablesSavedLevelsAndOpensTheirHelp() {
		game = Game.atMenu();
		// Saves level 4 as done; the blocks list, opened from the pause pop-up, must enable only
		// the item tagged 3.
		GameSetting.putValue("IS_SUCCESS3", true);
		game.play();
		game.tap(301, 461);
		game.tapPopup(104, 85);
		CCNode blocks = game.layer();
		assertTrue(blocks instanceof BlocksLayer);
		for (CCNode item : blocks.getChildren().get(1).getChildren())
			assertEquals(item.getTag() == 3, ((CCMenuItem) item).isEnabled());
		// A tap on a locked item keeps the list; the open one shows its help, whose back button
		// returns to the same list, and 268,41 returns to the game with the pause pop-up still up.
		game.tap(86, 354);
		assertSame(blocks, game.layer());
		game.tap(86, 279);
		assertTrue(game.layer() instanceof ButtonHelpLayer);
		assertNotNull(game.sprite("help_ice.png"));
		game.tap(267, 25);
		assertSame(blocks, game.layer());
		game.tap(268, 41);
		assertTrue(game.layer() instanceof GameLayer);
		assertNotNull(game.sprite("pausedpop.png"));
	}

	@Test
	public void levelCompleteSavesItAndPreviewsTheNextLevel() {
		game = Game.atMenu();
		game.play();
		// Clearing all 25 pairs completes level 1: it is saved as IS_SUCCESS0 and the preview
		// shows the bomb help for level 2.
		game.clear(0);
		assertTrue(game.await(PreviewLayer.class) instanceof PreviewLayer);
		assertTrue(GameSetting.getBooleanValue("IS_SUCCESS0", false));
		assertNotNull(game.sprite("help_bomb.png"));
		// 171,29 is tapped before 260,25 goes on to level 2; the next round relies on this preview
		// being skipped.
		game.tap(171, 29);
		game.tap(260, 25);
		game.await(GameLayer.class);
		assertEquals(2, GameDoc.sharedDoc().m_nLevel);
		assertEquals("30", game.pairs());
		game.quit();

		// Level 1's preview is not to show again: its next completion goes straight on.
		GameLayer layer = game.play();
		game.clear(0);
		assertSame(layer, game.layer());
		assertEquals(2, GameDoc.sharedDoc().m_nLevel);
		assertEquals("30", game.pairs());
		game.clear(20);
		assertEquals("20", game.pairs());
		game.quit();

		// The last level's preview offers Rate and Main menu.
		game.play();
		// Setting the level to 13 with one pair left makes the last match complete level 13, saved
		// as IS_SUCCESS12.
		game.clear(1);
		GameDoc.sharedDoc().m_nLevel = 13;
		game.clear(0);
		assertTrue(game.await(PreviewLayer.class) instanceof PreviewLayer);
		assertTrue(GameSetting.getBooleanValue("IS_SUCCESS12", false));
		assertNotNull(game.sprite("more-screen.png"));
		// 160,115 (Rate) keeps the preview, 160,73 (Main menu) leaves it.
		game.tap(160, 115);
		assertTrue(game.layer() instanceof PreviewLayer);
		game.tap(160, 73);
		assertTrue(game.await(MenuLayer.class) instanceof MenuLayer);
	}

	@Test
	public void interstitialIsAskedForOnEveryThirdCall() {
		game = Game.atMenu();
		// Launch already left one toast; two more calls add none and the third adds one.
		assertEquals(1, ShadowToast.shownToastCount());
		game.activity.showInterstitialAds();
		game.activity.showInterstitialAds();
		game.advance(100);
		assertEquals(1, ShadowToast.shownToastCount());
		game.activity.showInterstitialAds();
		game.advance(100);
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
