/*
 * Robolectric tests of the special blocks: each plays a level, waits for the special to rest in
 * the middle column, lines up a pair beside it and taps it, then checks the effect once its
 * animation time has passed. Some tests run several levels on one Game, quitting to the menu
 * between them.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
	private Game game;

	@After
	public void close() {
		game.close();
	}

	/** Plays a level until a special block can be matched, and matches it. */
	private int matchSpecial(int level, BLOCK_TYPE type) {
		// The first call launches the app; later calls in the same test go on from the menu that
		// quit left.
		if (game == null)
			game = Game.atMenu();
		game.play(level);
		int row = game.waitFor(type);
		game.match(row);
		return row;
	}

	@Test
	public void minus5AndMinus10RemoveFiveAndTenPairs() {
		matchSpecial(4, BLOCK_TYPE.BT_minus5);
		// 30 - 5 and 35 - 10 both leave 25, so the match takes the special's pairs and no more;
		// the log check asserts that the CCCallFunc actions logged nothing.
		game.advance(1300);
		assertEquals("25", game.pairs());
		game.quit();
		matchSpecial(8, BLOCK_TYPE.BT_minus10);
		game.advance(1300);
		assertEquals("25", game.pairs());
		assertTrue(ShadowLog.getLogsForTag("CCCallFunc").isEmpty());
	}

	@Test
	public void minus5TakingTheLastPairsEndsTheLevelOnly() {
		game = Game.atMenu();
		// Index 3 is level 4, so finishing it skips the preview and goes straight on to level 5
		// with its 30 pairs.
		GameDoc.sharedDoc().isDontShow[3] = true;
		game.play(4);
		game.clear(3);
		int row;
		// Waits on until the minus5 row has a left block, as the short side column can leave that
		// row empty.
		while (game.blockAt(0, game.rowY(row = game.waitFor(BLOCK_TYPE.BT_minus5))) == null)
			game.advance(300);
		game.match(row);
		game.advance(1300);
		assertEquals(5, GameDoc.sharedDoc().m_nLevel);
		assertEquals("30", game.pairs());
		assertTrue(ShadowLog.getLogsForTag("CCCallFunc").isEmpty());
	}

	@Test
	public void plus5AddsFivePairsAndKeepsTheBlock() {
		int row = matchSpecial(6, BLOCK_TYPE.BT_plus5);
		BlockSprite plus5 = game.blockAt(1, game.rowY(row));
		game.advance(1300);
		assertEquals("35", game.pairs());
		assertTrue(game.layer().getChildren().contains(plus5));
	}

	@Test
	public void arrowReversesTheMiddleColumn() {
		matchSpecial(7, BLOCK_TYPE.BT_arrow);
		game.advance(1300);
		game.settle();
		BlockSprite block = game.blockAt(1, game.rowY(3));
		game.advance(900);
		game.settle();
		assertEquals(game.rowY(4), block.getPosition().y, 0.5);
	}

	@Test
	public void lockCoversTheBoardThenOpens() {
		matchSpecial(11, BLOCK_TYPE.BT_lock);
		game.advance(500);
		// Half a second in, the two cover sprites stand 34 above and below the centre 240; by 9 s
		// both are gone.
		assertEquals(240 + 34, game.sprite("MC-125616090-2.png").getPosition().y, 0.01);
		assertEquals(240 - 34, game.sprite("MC-125616090-1.png").getPosition().y, 0.01);
		game.advance(8500);
		assertNull(game.sprite("MC-125616090-2.png"));
		assertNull(game.sprite("MC-125616090-1.png"));
	}

	@Test
	public void lightningIceAndInvisibleHoldTheBoardForSixSeconds() {
		int[] levels = { 3, 5, 9 };
		BLOCK_TYPE[] types = { BLOCK_TYPE.BT_lightning, BLOCK_TYPE.BT_ice, BLOCK_TYPE.BT_invisible };
		for (int i = 0; i < 3; i++) {
			int row = matchSpecial(levels[i], types[i]);
			// other is a left block in another row, watched to see that a drag does nothing while
			// the board is held.
			BlockSprite left = game.blockAt(0, game.rowY(row)), other = game.blockAt(0, game.rowY(row == 0 ? 1 : 0));
			game.advance(1000);
			float x = left.getPosition().x, y = other.getPosition().y;
			game.drag(30, 100, 168);
			assertEquals(y, other.getPosition().y, 0.01);
			// At 6.5 s in all the hold is over: the left block has moved 58.75 left, other shows
			// its type's own picture (its name after the BT_ prefix), and a drag moves the column
			// one row again.
			game.advance(5500);
			assertEquals(x - 58.75f, left.getPosition().x, 0.01);
			assertEquals(other.m_Type.name().substring(3) + ".png", other.getTexture().name);
			game.drag(30, 100, 168);
			assertEquals(y + 68, other.getPosition().y, 0.01);
			game.settle();
			assertTrue(game.atRest());
			game.quit();
		}
	}
}
