/*
 * Robolectric tests of the board in play, each starting a Game at the main menu and closing it
 * afterwards. They cover the middle column's timed steps, side columns that a drag turns and snaps
 * to whole rows, scoring a row of three, short columns that wrap, per-level specials and the step
 * interval per level. Game's helpers find blocks by position, so most tests wait with settle for
 * the middle column to rest before reading a row.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	private Game game;

	@After
	public void close() {
		game.close();
	}

	private static List<Float> heights(List<BlockSprite> blocks) {
		List<Float> heights = new ArrayList<Float>();
		for (BlockSprite block : blocks)
			heights.add(block.getPosition().y);
		return heights;
	}

	/** The middle block of a row whose colour the sides do not have there. */
	private BlockSprite lineOtherColour(int row) {
		// Tries each colour up to BT_yellow other than the middle block's, dragging both side
		// columns toward it, until one lines up on both sides of the row; the columns stay where
		// the last try left them.
		BlockSprite middle = game.blockAt(1, game.rowY(row));
		for (BLOCK_TYPE colour : BLOCK_TYPE.values()) {
			if (colour != middle.m_Type && colour.ordinal() <= BLOCK_TYPE.BT_yellow.ordinal() && game.line(row, colour))
				return middle;
		}
		throw new AssertionError("no other colour");
	}

	@Test
	public void middleStepsDownAndSideColumnsSnapToRows() {
		game = Game.atMenu();
		game.play();
		game.settle();
		BlockSprite block = game.blockAt(1, game.rowY(3));
		// At 500 ms the block still rests on row 3, and by 1100 ms it has stepped one row down, so
		// level 1's step falls between those times.
		game.advance(500);
		game.settle();
		assertEquals(game.rowY(3), block.getPosition().y, 0.5);
		game.advance(600);
		game.settle();
		assertEquals(game.rowY(2), block.getPosition().y, 0.5);

		List<BlockSprite> left = game.blocks(0);
		List<Float> before = heights(left);
		// A 100 pixel drag on the left column moves each block up one row of 68; a block past the
		// top wraps to the bottom, which shows as 68 - 25 * 68 for a column of 25 blocks.
		game.drag(30, 100, 200);
		for (int i = 0; i < left.size(); i++) {
			float moved = left.get(i).getPosition().y - before.get(i);
			assertTrue(Math.abs(moved - 68) < 0.01 || Math.abs(moved - 68 + 25 * 68) < 0.01);
		}
	}

	@Test
	public void matchesRemoveTheTrioAndScoreAChain() throws Exception {
		game = Game.atMenu();
		// Reseeding before play fixes the board dealt, and with it the four scores checked below.
		Game.seed(3);
		game.play();
		// Turns the right column so that the most rows near the bottom pair up, then matches
		// those rows as the middle column brings their colour, without dragging again.
		List<BlockSprite> left = game.blocks(0), right = game.blocks(2);
		left.sort(Comparator.comparing(block -> block.getPosition().y));
		right.sort(Comparator.comparing(block -> block.getPosition().y));
		// For each shift s, counts rows 1 to 10 where the left block's type equals the right block
		// s places higher in sorted order; the strict > keeps the first shift on a tie.
		int best = 0, shift = 0;
		for (int s = 0; s < 25; s++) {
			int pairs = 0;
			for (int k = 1; k <= 10; k++)
				pairs += left.get(k).m_Type == right.get((k + s) % 25).m_Type ? 1 : 0;
			if (pairs > best) {
				best = pairs;
				shift = s;
			}
		}
		game.bring(2, right.get((1 + shift) % 25), left.get(1).getPosition().y);
		List<String> scores = new ArrayList<String>();
		for (int i = 0; i < 300 && scores.size() < 4; i++) {
			game.advance(100);
			for (int row = 0; row < 7 && game.atRest(); row++) {
				BlockSprite l = game.blockAt(0, game.rowY(row)), m = game.blockAt(1, game.rowY(row)), r = game.blockAt(2, game.rowY(row));
				if (l != null && m != null && r != null && l.m_Type == m.m_Type && m.m_Type == r.m_Type) {
					game.tapAt(game.columnX(1), game.rowY(row));
					game.advance(600);
					List<?> shown = game.layer().getChildren();
					assertTrue(!shown.contains(l) && !shown.contains(m) && !shown.contains(r));
					scores.add(game.score() + " " + game.pairs());
				}
			}
		}
		// An unbroken chain scores 100, 200, 500, then 1000, giving these running totals, while
		// each match takes one pair.
		assertEquals(List.of("0000100 24", "0000300 23", "0000800 22", "0001800 21"), scores);

		game.settle();
		// The left block takes the middle's type and the right column is dragged a row at a time
		// until it differs, so the tap matches nothing and score and pairs stay.
		BlockSprite middle = game.blockAt(1, game.rowY(3));
		game.bring(0, game.find(0, middle.m_Type), game.rowY(3));
		for (int i = 0; i < 25 && game.blockAt(2, game.rowY(3)).m_Type == middle.m_Type; i++)
			game.drag(290, 100, 168);
		game.tapAt(game.columnX(1), game.rowY(3));
		game.advance(600);
		assertEquals("0001800 21", game.score() + " " + game.pairs());
	}

	@Test
	public void tapsAndDragsSnapToTheNearestRow() {
		game = Game.atMenu();
		game.play();
		// Each entry is a drag in pixels and the expected move: 100 / 68 is about 1.47 rows and
		// snaps to one row, 110 / 68 about 1.62 and snaps to two, and the same downward.
		float[][] drags = { { 100, 68 }, { 110, 136 }, { -100, -68 }, { -110, -136 } };
		BlockSprite block = game.blocks(0).get(10);
		for (float[] drag : drags) {
			float before = block.getPosition().y;
			game.drag(30, 240, 240 + drag[0]);
			assertEquals(drag[1], block.getPosition().y - before, 0.01);
		}
		game.settle();
		BlockSprite middle = game.blockAt(1, game.rowY(2));
		game.line(2, middle.m_Type);
		// A tap 30 pixels below the row's centre still takes that row, and a first match scores
		// 100.
		game.tapAt(game.columnX(1), game.rowY(2) - 30);
		game.advance(600);
		assertEquals("0000100", game.score());
	}

	@Test
	public void shortColumnsWrapWithinTheirRaisedBand() {
		game = Game.atMenu();
		game.play();
		// With five pairs left the side columns hold five blocks, and a one-row drag must keep
		// them on rows 1 to 5, wrapping inside that band.
		game.clear(5);
		assertEquals("5", game.pairs());
		game.drag(30, 100, 168);
		List<Float> heights = heights(game.blocks(0));
		heights.sort(null);
		for (int i = 0; i < 5; i++)
			assertEquals(game.rowY(i + 1), heights.get(i), 0.01);
	}

	@Test
	public void levelOneNeedsTheSameColourInTheMiddleAndLaterLevelsTakeSpecials() {
		game = Game.atMenu();
		game.play();
		game.settle();
		// On level 1 a row whose sides share a colour unlike the middle's is no match: the middle
		// block stays and the count stays 25.
		BlockSprite middle = lineOtherColour(3);
		game.tapAt(game.columnX(1), game.rowY(3));
		game.advance(600);
		assertTrue(game.layer().getChildren().contains(middle));
		assertEquals("25", game.pairs());
		game.quit();

		// From level 2 a bomb in the middle matches any lined-up pair, taking level 2's 30 pairs
		// to 29 and scoring 100.
		game.play(2);
		int row = game.waitFor(BLOCK_TYPE.BT_bomb);
		game.match(row);
		game.advance(600);
		assertEquals("29", game.pairs());
		assertEquals("0000100", game.score());
	}

	@Test
	public void draggingResetsTheChain() {
		game = Game.atMenu();
		game.play();
		// Each round drags before matching, which breaks the chain, so both matches score 100
		// rather than 100 and 200.
		for (int i = 0; i < 2; i++) {
			game.drag(30, 100, 168);
			game.drag(30, 168, 100);
			game.settle();
			game.line(3, game.blockAt(1, game.rowY(3)).m_Type);
			game.tapAt(game.columnX(1), game.rowY(3));
			game.advance(600);
		}
		assertEquals("0000200", game.score());
	}

	@Test
	public void pairCountsAndStepIntervalsFollowTheLevel() {
		game = Game.atMenu();
		// Pairs per level: 25 at level 1, 30 from 2 to 7, 35 from 8 to 11, 40 from 12.
		int[][] levels = { { 1, 25 }, { 2, 30 }, { 7, 30 }, { 8, 35 }, { 11, 35 }, { 12, 40 }, { 13, 40 } };
		for (int[] level : levels) {
			game.play(level[0]);
			assertEquals(String.valueOf(level[1]), game.pairs());
			BlockSprite block = game.blocks(1).get(0);
			List<Long> starts = new ArrayList<Long>();
			float y = block.getPosition().y;
			boolean wasMoving = true;
			// Records the time at which the middle block starts moving after standing still;
			// wasMoving starts true so a move already under way is not taken as a start.
			for (long t = 0; starts.size() < 2; t += 16) {
				game.advance(16);
				boolean moving = block.getPosition().y != y;
				if (moving && !wasMoving)
					starts.add(t);
				wasMoving = moving;
				y = block.getPosition().y;
			}
			// The step interval is 1.0 s less 0.03 s for each level above 1, e.g. 0.64 s at level
			// 13; the 0.017 tolerance allows about one 16 ms frame.
			float interval = 1.0f - 0.03f * (level[0] - 1);
			assertEquals(interval, (starts.get(1) - starts.get(0)) / 1000f, 0.017);
			game.quit();
		}
	}
}
