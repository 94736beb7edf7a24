package com.alvifen.buttonsgamelivymaddiefans.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.project.Common.Macros;
import org.project.Common.MathUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game through Robolectric and acts on it as a player does: taps and drags on the
 * game's view, and time passing. Places are logical (320x480) unless said otherwise.
 */
class Game {
	final ActivityController<BombButtons> controller;
	final BombButtons activity;

	/** Launches the app; the splash shows. Every run deals the same boards. */
	Game() {
		// Seeded before launch so the first board depends on nothing before it. Tests may reseed
		// before Play.
		seed(1);
		// The mute flags are static and would carry over from an earlier test.
		GameDoc.m_bSoundMute = false;
		GameDoc.m_bEffectMute = false;
		// Robolectric decodes no audio. Every sound reports 1000 ms and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(BombButtons.class).setup();
		activity = controller.get();
	}

	/** Launches the app and waits for the main menu. */
	static Game atMenu() {
		Game game = new Game();
		// The splash is over by 850 ms.
		game.advance(1000);
		return game;
	}

	/** Fixes what the next boards hold, so a test plays the same game each time. */
	static void seed(long seed) {
		try {
			// Must match the private static field of MathUtils, which is read with get(null).
			Field random = MathUtils.class.getDeclaredField("random");
			random.setAccessible(true);
			((Random) random.get(null)).setSeed(seed);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void advance(long millis) {
		// Runs the main looper's due tasks and moves its clock on. The game's frames run there.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The layer the director runs, or null during a fade. */
	CCNode layer() {
		List<CCNode> children = CCDirector.sharedDirector().getRunningScene().getChildren();
		return children.isEmpty() ? null : children.get(0);
	}

	/** A touch at a point of the window, from its bottom-left corner, in pixels. */
	void touch(int action, float x, float y) {
		// MotionEvent counts y from the top, and these points count from the bottom.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, Macros.m_szWindow.height - y, 0);
		activity.glSurfaceView.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y) {
		tapAt(Macros.LOGICAL_TO_REAL_X(x), Macros.LOGICAL_TO_REAL_Y(y));
	}

	/** A tap at a point of the window, in pixels. */
	void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A tap on a pop-up of the game (208x195, at the centre), at a point of the pop-up. */
	void tapPopup(float x, float y) {
		// The pop-up's bottom-left is at (56, 142.5), so tapPopup(104, 50) taps (160, 192.5).
		tap(160 + x - 104, 240 + y - 97.5f);
	}

	/** Taps Play on the main menu and waits for the board, before its first frame. */
	GameLayer play() {
		tap(73, 190);
		return (GameLayer) await(GameLayer.class);
	}

	/** Plays a level from the main menu. */
	GameLayer play(int level) {
		// Set before Play so the board deals that level. The doc must already exist.
		GameDoc.sharedDoc().m_nLevel = level;
		return play();
	}

	/** Lets time pass, frame by frame, until a layer of that class runs. */
	CCNode await(Class<?> layerClass) {
		// At most 100 frames of 16 ms. Returns whatever layer runs then, so callers check its
		// class.
		for (int i = 0; i < 100 && !layerClass.isInstance(layer()); i++)
			advance(16);
		return layer();
	}

	/** Pause, Main menu, Yes: back to the main menu. */
	void quit() {
		tap(301, 461);
		tapPopup(104, 50);
		tapPopup(75, 50);
		await(MenuLayer.class);
	}

	void close() {
		controller.pause().stop().destroy();
	}

	/** Drags from one height to another at x, in pixels, in small steps, and lets go. */
	void drag(float x, float fromY, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, fromY);
		// Moves of at most 20 px, plus one, ending on toY. A 100 px drag makes 6 moves.
		int steps = (int) Math.ceil(Math.abs(toY - fromY) / 20) + 1;
		for (int i = 1; i <= steps; i++)
			touch(MotionEvent.ACTION_MOVE, x, Math.round(fromY + (toY - fromY) * i / steps));
		touch(MotionEvent.ACTION_UP, x, toY);
	}

	float blockSize() {
		return Macros.LOGICAL_TO_REAL_Y(68);
	}

	/** The centre height of a visible row, 0 at the bottom, in pixels. */
	float rowY(int row) {
		// At a Y scale of 1, row 0 is at 34 and row 3 at 238.
		return blockSize() / 2 + blockSize() * row;
	}

	/** The x, in pixels, at which a column's blocks are tested: 0 left, 1 middle, 2 right. */
	float columnX(int column) {
		float width = Macros.LOGICAL_TO_REAL_X(68);
		// The side columns are centred half a block in from the edges.
		return column == 0 ? width / 2 : column == 1 ? Macros.m_szWindow.width / 2 : Macros.m_szWindow.width - width / 2;
	}

	List<BlockSprite> blocks(int column) {
		List<BlockSprite> blocks = new ArrayList<BlockSprite>();
		for (CCNode node : layer().getChildren()) {
			// Within 30 logical px of the column's x.
			if (node instanceof BlockSprite && Math.abs(node.getPosition().x - columnX(column)) < Macros.LOGICAL_TO_REAL_X(30))
				blocks.add((BlockSprite) node);
		}
		return blocks;
	}

	/** The block of a column at a point's height, or null. */
	BlockSprite blockAt(int column, float y) {
		for (BlockSprite block : blocks(column)) {
			if (CGRect.containsPoint(block.getRect(), CGPoint.ccp(columnX(column), y)))
				return block;
		}
		return null;
	}

	/** A sprite of the running layer showing a picture, or null. */
	CCSprite sprite(String picture) {
		for (CCNode node : layer().getChildren()) {
			// Sprites without a texture are skipped.
			if (node instanceof CCSprite && ((CCSprite) node).getTexture() != null && ((CCSprite) node).getTexture().name.equals(picture))
				return (CCSprite) node;
		}
		return null;
	}

	/** Waits until the middle column rests on the rows. */
	void settle() {
		for (int i = 0; i < 100 && !atRest(); i++)
			advance(16);
	}

	boolean atRest() {
		for (BlockSprite block : blocks(1)) {
			// Distance of the block's bottom edge above a row line, kept in 0 to blockSize even
			// below 0. y 238 gives 0 (at rest); y 250 gives 12.
			float offset = ((block.getPosition().y + blockSize() / 2) % blockSize() + blockSize()) % blockSize();
			if (offset > 0.5f && offset < blockSize() - 0.5f)
				return false;
		}
		return true;
	}

	/** Drags a side column (0 or 2) the shortest way round until the block stands at height y. */
	void bring(int column, BlockSprite block, float y) {
		// One full turn of the column.
		float period = blocks(column).size() * blockSize();
		float distance = y - block.getPosition().y;
		// Goes the shorter way round. With 25 blocks the period is 1700, so 1500 becomes -200.
		distance -= period * Math.round(distance / period);
		float x = column == 0 ? 30 : Macros.m_szWindow.width - 30;
		while (Math.abs(distance) > 1) {
			// At most 5 rows per drag. Starting at 60 upwards or 420 downwards keeps both ends
			// within 80 to 400.
			float step = Math.max(-5 * blockSize(), Math.min(5 * blockSize(), distance));
			float from = step > 0 ? 60 : 420;
			drag(x, from, from + step);
			distance -= step;
		}
	}

	BlockSprite find(int column, BLOCK_TYPE type) {
		for (BlockSprite block : blocks(column)) {
			if (block.m_Type == type)
				return block;
		}
		return null;
	}

	/** Brings blocks of a colour to a row on both sides, if both sides have one that can go there. */
	boolean line(int row, BLOCK_TYPE colour) {
		BlockSprite left = find(0, colour), right = find(2, colour);
		if (left == null || right == null)
			return false;
		bring(0, left, rowY(row));
		bring(2, right, rowY(row));
		// True only if both blocks ended up in that row.
		return blockAt(0, rowY(row)) == left && blockAt(2, rowY(row)) == right;
	}

	/** Lines up a pair of any colour at a row, the left block's there if it has one. */
	boolean pairUp(int row) {
		BlockSprite left = blockAt(0, rowY(row));
		return line(row, (left != null ? left : blocks(0).get(0)).m_Type);
	}

	/** Waits for a middle block of a type to rest in a visible row, and gives the row. */
	int waitFor(BLOCK_TYPE type) {
		// Up to 300 waits of 300 ms, each after settling.
		for (int tries = 0; tries < 300; tries++) {
			settle();
			for (int row = 0; row < 7; row++) {
				BlockSprite middle = blockAt(1, rowY(row));
				if (middle != null && middle.m_Type == type)
					return row;
			}
			advance(300);
		}
		throw new AssertionError("no " + type);
	}

	/** Lines up a pair at a row and taps the middle there. */
	void match(int row) {
		pairUp(row);
		tapAt(columnX(1), rowY(row));
	}

	/**
	 * Matches rows until the pair count is down to pairs or the level is over: rows whose middle
	 * block is a colour, a bomb, an arrow or a clock, lined up by dragging.
	 */
	void clear(int pairs) {
		int level = GameDoc.sharedDoc().m_nLevel;
		// Also stops when the level changes or another layer runs, such as game over or the
		// preview. At most 500 tries.
		for (int tries = 0; tries < 500 && layer() instanceof GameLayer && GameDoc.sharedDoc().m_nLevel == level
				&& Integer.parseInt(pairs()) > pairs; tries++) {
			settle();
			BLOCK_TYPE matched = null;
			for (int row = 0; row < 7 && matched == null; row++) {
				BlockSprite middle = blockAt(1, rowY(row));
				if (middle == null)
					continue;
				BLOCK_TYPE type = middle.m_Type;
				// Colours need the sides' colour. Bomb, arrow and clock take any pair.
				if (type.ordinal() <= BLOCK_TYPE.BT_yellow.ordinal() ? line(row, type)
						: (type == BLOCK_TYPE.BT_bomb || type == BLOCK_TYPE.BT_arrow || type == BLOCK_TYPE.BT_clock) && pairUp(row)) {
					matched = type;
					tapAt(columnX(1), rowY(row));
				}
			}
			// An arrow match needs 1300 ms to play out, other matches 600. With no match it waits
			// 300.
			advance(matched == null ? 300 : matched == BLOCK_TYPE.BT_arrow ? 1300 : 600);
		}
	}

	/** The game's top bar: score, pair count, time. */
	List<CCLabel> labels() {
		// The order of the layer's labels is score, pairs, time.
		List<CCLabel> labels = new ArrayList<CCLabel>();
		for (CCNode node : layer().getChildren()) {
			if (node instanceof CCLabel)
				labels.add((CCLabel) node);
		}
		return labels;
	}

	String score() {
		return labels().get(0).getString();
	}

	String pairs() {
		return labels().get(1).getString();
	}

	String time() {
		return labels().get(2).getString();
	}
}
