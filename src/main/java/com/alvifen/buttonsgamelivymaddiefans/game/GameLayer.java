/*
 * Runs one round of a three-column matching game as a cocos2d layer: the player drags the left and
 * right columns up and down, the middle column normally steps one row at a time on a timer, and a
 * tap on the middle column tests the three blocks in the tapped row. resetGame builds the columns
 * for doc.m_nLevel, with loadBlocks plus one loadBlockN that seeds the middle column with special
 * blocks. onTime, scheduled every frame, counts down 150 seconds and starts each middle step. A
 * match freezes input through isAllTimeMoveStop, slides the side blocks together and calls
 * processEffect, whose effect sequences queue the removal or restore callbacks that later lift the
 * freeze; leftBlock, middleBlock and rightBlock carry the matched trio from compareResult to those
 * callbacks. removeLeftBlock ends the level when no pairs remain, and the round ends with a
 * game-over popup when time runs out or when the pair count passes 99 after pairs are added.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.project.Common.Macros;
import org.project.Common.MathUtils;

import com.alvifen.buttonsgamelivymaddiefans.R;

public class GameLayer extends CCLayer { 
	/**
	 * Single-instance pointer set by the constructor; sharedGameLayer returns the most recently
	 * built layer, or null before the first one.
	 */
	private static GameLayer _sharedGameLayer = null;	
    
    public static GameLayer sharedGameLayer() {
    	return _sharedGameLayer;
    }
    
    /**
     * Shared game document holding the level, the carried-over score, the pause hooks and the
     * per-level success and preview flags.
     */
    private GameDoc doc;
    private CCSprite background;
    /**
     * The three columns, each ordered bottom to top when laid out, element j sitting at y =
     * -BLOCK_HEIGHT/2 + BLOCK_HEIGHT*j. The left and right lists are created as the same multiset
     * of types, so every left block starts with a right block of its type somewhere in the other
     * column.
     */
    private ArrayList<BlockSprite> leftBlocks;
    private ArrayList<BlockSprite> middleBlocks;
    private ArrayList<BlockSprite> rightBlocks;
    /**
     * Pairs left to clear; it is reset to leftBlocks.size() after each removal or addition and
     * shown in lbPairCount.
     */
    private int pairCount;
    /**
     * Score for this play, seeded from doc.m_nScore on reset and written back to the document only
     * when a level completes.
     */
    private int curGameScore;    
    private CCMenuItemImage btPause;
	private CCLabel lbTime;
	private CCLabel lbPairCount;
	private CCLabel lbScore;
	private GameOverSprite spGameOver = null;
	private GamePauseSprite spPause = null;
	/**
	 * Seconds between middle-column steps: 1.0 at level 1, falling by 0.03 per level, so 0.64 at
	 * level 13.
	 */
	private float moveTimeDelta;
	/**
	 * Seconds left in the round; resetGame sets it to 150 and onTime subtracts each frame's time.
	 */
	private float timeCount;
	/**
	 * Warning threshold: each time timeCount drops below it, it falls by one, so the red timer and
	 * warning sound repeat once a second through the last 20 seconds.
	 */
	private float buzzTime = 20.0f;
	/**
	 * Matches in a row since the last side-column drag; processEffect turns it into a bonus of
	 * 100, 200, 500 and then 1000 per match.
	 */
	private int flagContinueSum;

	/**
	 * Effect animations, built by loadEffectAnimation only for the levels that use them; aniArrow
	 * is instead built on each arrow effect and released by endEffectArrow.
	 */
	private CCAnimation aniBomb;
	private CCAnimation aniLight;
	private CCAnimation aniArrow;
	private CCAnimation aniIce;
	private CCAnimation aniInvisible;
	private CCAnimation aniRolling = null;
	private CCAnimation aniSparkle;
    /**
     * Effect sprites created when an effect starts and removed by its hide or stop callback;
     * effectLockT and effectLockB are created on demand and nulled by stopEffectLock.
     */
    private CCSprite effectSparkle;
    private CCSprite effectLockT;
    private CCSprite effectLockB;
	private CCSprite effectBomb;
	private CCSprite effectLight;
	/**
	 * Pop-up sprites. popMinus5 and popPlus5 are created on each use, while the two arrows,
	 * popPlus10 and popMinus10 are made hidden by loadEffectAnimation and reused.
	 */
	private CCSprite popMinus5;
	private CCSprite popPlus5;
	private CCSprite popArrowDown;
	private CCSprite popArrowUp;
	private CCSprite popPlus10;
	private CCSprite popMinus10;	
	
    /**
     * One grid row and column in real units, converted from 68 logical units; every layout, snap
     * and wrap computation steps in multiples of these.
     */
    private final float BLOCK_WIDTH = Macros.LOGICAL_TO_REAL_X(68);
    private final float BLOCK_HEIGHT = Macros.LOGICAL_TO_REAL_Y(68);
    /**
     * Speed of automatic column motion in real units per second, used by the middle step, the
     * lightning scroll and the two fill callbacks.
     */
    private final float VELOCITY_Y = Macros.LOGICAL_TO_REAL_Y(400);
    /**
     * How far a matched side block slides toward the middle column; restoreLRBlock and the plus
     * effects slide it back by the same amount.
     */
    private final float ACTION_MOVE_DELTA_X = Macros.LOGICAL_TO_REAL_X(58.75f);
    /**
     * Inset of the side columns from the screen edges, added to positions without logical-to-real
     * conversion.
     */
    private final int lrMargin = 20;
    
    /**
     * Time since the last middle step; onTime starts a step once it exceeds moveTimeDelta, and
     * several callbacks zero it so the next step waits a full interval.
     */
    private float sumTime = 0.0f;    
    /**
     * Direction of middle-column motion, true for downward; effectArrow toggles it.
     */
    private boolean isMoveDown;
    /**
     * Distance covered by the middle step in progress; the step ends once it passes one row.
     */
    float sumMidMove = 0.0f;
    /**
     * Last touch y on each side, so each move event shifts the column by the difference from the
     * previous event.
     */
    private float prevTouchPosY_L = 0.0f;
    private float prevTouchPosY_R = 0.0f;
    /**
     * Total distance of the current side drag; compareResult gives up while the side it probes
     * holds a nonzero sum. onTimeFillRight also uses moveSum_R as its own step counter.
     */
    private float moveSum_L = 0.0f;
    private float moveSum_R = 0.0f;
    /**
     * Distance covered by the left fill step in progress.
     */
    private float fillmoveSum_L = 0.0f;
    /**
     * Drag distance modulo one row, kept so onTimeLeftMove and onTimeRightMove can snap the column
     * to the nearest row.
     */
    private float endMove_L = 0.0f;
    private float endMove_R = 0.0f;
    /**
     * True while a column is at rest; compareResult only tests a row when all three are.
     */
    private boolean isStop_L = true;
    private boolean isStop_R = true;
    private boolean isStop_M = true;
    /**
     * True once a drag began on that side while its column was at rest; the release handlers only
     * snap a column whose flag is set.
     */
    private boolean isTouchedTrue_L;
    private boolean isTouchedTrue_R;
    /**
     * The trio found at the tapped row by compareResult. Effect callbacks and the remove methods
     * read these after the match animation, so they have to stay set until those callbacks run.
     */
    private BlockSprite leftBlock = null;
    private BlockSprite rightBlock = null;
    private BlockSprite middleBlock = null;
    /**
     * Index of each selected block within its list, recorded when compareResult finds it.
     */
    int leftBlockIndex = 0;
    int rightBlockIndex = 0;
    int middleBlockIndex = 0;
    /**
     * y of the block last removed from each column; blocks above it move down one row to close the
     * gap.
     */
    private float dedPosMove_L = 0.0f;
    private float dedPosMove_M = 0.0f;
    private float dedPosMove_R = 0.0f;
    /**
     * Freeze flag: while true, touches are ignored, the middle column does not step and
     * compareResult does nothing. Matches and game over set it; removeLeftBlock, restoreLRBlock,
     * selcontinueGame and onTimeFillLeft clear it.
     */
    private boolean isAllTimeMoveStop = false;
    /**
     * True while the clock countdown runs; onTime skips middle steps meanwhile.
     */
    private boolean isActiveClock = false;
    /**
     * Index of the background track, added to R.raw.a_back_music to pick the resource; it cycles
     * below m_MaxSoundId.
     */
    private int m_currentSoundId = 0;
    private int m_MaxSoundId = 0;
    /**
     * True while the pause button may pause play; false while paused and after game over.
     */
    private boolean isGaming = false;
    /**
     * Countdown digits left, set to 9 by effectClock and decremented by showClock.
     */
    private int nClock = 0;
    
    /**
     * Builds the HUD before resetGame, since resetGame recolours lbTime and fills lbPairCount.
     * initArrays nulls the lists so the first removeOldBlocks finds nothing to clear, and the
     * score is taken from the document before doc.startGame and the board setup.
     */
    public GameLayer(){
    	BombButtons.app.hideBanner();
    	_sharedGameLayer = this;
		
		doc = GameDoc.sharedDoc();
		setIsTouchEnabled(true);				
		loadTopPanel(); 
		loadEffectAnimation();
		initArrays();
		curGameScore = doc.m_nScore;
		doc.startGame();
		resetGame();
		isGaming = true;
		updateScore();
		updateTime();
		// Drops the current background texture from the shared cache once the first board is
		// built; loadBackground does the same with the old texture when it swaps.
		removeCache();
    }
	
    /**
     * Picks one of four backdrop textures from a random draw, where 0 and 1 both select the first.
     * On later calls the previous texture is evicted from the shared cache and replaced on the
     * existing sprite; the first call creates the sprite, anchored at its centre, and centres it
     * on the layer.
     */
    private void loadBackground() {
    	CCTexture2D texture = null;
    	int randNum = MathUtils.random(4);
    	switch (randNum) {
		case 0:
		case 1:
			texture = CCTextureCache.sharedTextureCache().addImage("backset1.png");
			break;
		case 2:
			texture = CCTextureCache.sharedTextureCache().addImage("backset2.png");
			break;
		case 3:
			texture = CCTextureCache.sharedTextureCache().addImage("backset3.png");
			break;
		case 4:
			texture = CCTextureCache.sharedTextureCache().addImage("backset4.png");
			break;
		default:
			break;
		}
    	if (background != null) {
			CCTextureCache.sharedTextureCache().removeTexture(background.getTexture());
			background.setTexture(texture);
		} else {			
			background = CCSprite.sprite(texture);
	    	background.setAnchorPoint(0.5f, 0.5f);
	    	Macros.LOCATE_NODE_CENTER(this, background);
		}
    }
    
    /**
     * Top bar image with three tab images at fixed offsets inside it; the labels made in
     * loadTopPanel sit over these tabs.
     */
    private class TopPanelSprite extends CCSprite {
    	public TopPanelSprite() {
			super("top-bar1.png");
			CCSprite spScore = CCSprite.sprite("tab1.png");
			spScore.setAnchorPoint(0.0f, 0.0f);
			spScore.setPosition(4.0f, 21.0f);
			addChild(spScore);
			
			CCSprite spBlockSet = CCSprite.sprite("tab2.png");
			spBlockSet.setAnchorPoint(0.0f, 0.0f);
			spBlockSet.setPosition(116.0f, 21.0f);
			addChild(spBlockSet);
			
			CCSprite spTime = CCSprite.sprite("tab3.png");
			spTime.setAnchorPoint(0.0f, 0.0f);
			spTime.setPosition(218.0f, 21.0f);
			addChild(spTime);
		}
    }
    
    /**
     * Adds the top bar anchored by its top-left corner at the logical top edge, the pause button
     * inset 3 units from the top-right corner, and the score, pair and time labels at logical y
     * 455, all at z 5 so they draw over the blocks.
     */
    private void loadTopPanel() {
    	TopPanelSprite spTopPanel = new TopPanelSprite();
    	spTopPanel.setAnchorPoint(0.0f, 1.0f);
    	Macros.LOCATE_NODE(spTopPanel, 0.0f, Macros.m_szLogical.height);
    	addChild(spTopPanel, 5);
    	
    	
    	btPause = CCMenuItemImage.item("pausedef.png", "pausesel.png", this, "selPause");
    	btPause.setAnchorPoint(1.0f, 1.0f);
    	Macros.LOCATE_NODE(btPause, Macros.m_szLogical.width - 3.0f, Macros.m_szLogical.height - 3.0f);
    	
		// The menu is placed at the origin so the pause item's position reads as layer
		// coordinates.
		CCMenu menu = CCMenu.menu(btPause);
		menu.setPosition(0, 0);
		addChild(menu, 5);
    	
		// Labels start as a single space and are filled by updateScore, updatePairCount and
		// updateTime.
		lbScore = Macros.MAKE_LABEL(" ", "arial.ttf", 15, ccColor3B.ccWHITE);
		lbScore.setAnchorPoint(0.0f, 0.0f);
		Macros.LOCATE_NODE(lbScore, 51.0f, 455.0f);
		addChild(lbScore, 5);
		
		lbPairCount = Macros.MAKE_LABEL(" ", "arial.ttf", 15, ccColor3B.ccWHITE);
		lbPairCount.setAnchorPoint(0.0f, 0.0f);
		Macros.LOCATE_NODE(lbPairCount, 194.0f, 455.0f);
		addChild(lbPairCount, 5);
		
		lbTime = Macros.MAKE_LABEL(" ", "arial.ttf", 15, ccColor3B.ccWHITE);
		lbTime.setAnchorPoint(0.0f, 0.0f);
		Macros.LOCATE_NODE(lbTime, 256.0f, 455.0f);
		addChild(lbTime, 5);
    }
    
    /**
     * Loads the animations the level's blocks need. For example level 13 loads rolling, invisible,
     * ice, lightning, bomb and sparkle, level 4 loads lightning, bomb and sparkle, and a level
     * outside 1 to 13 loads none.
     */
    private void loadEffectAnimation() {
    	int i;
    	
		// each level also loads the animations used by all lower levels
		switch (doc.m_nLevel) {
		case 13:
			aniRolling = CCAnimation.animation("Rolling");
			for (i = 1; i <= 7; i++) {
				aniRolling.addFrame(String.format("roll%d.png", i));
			}
		case 9:
		case 10:
		case 11:
		case 12:
			aniInvisible = CCAnimation.animation("Invisible");
			for (i = 1; i <= 10; i++) {
				aniInvisible.addFrame(String.format("Ia%d.png", i));
			}
		case 5:
		case 6:
		case 7:
		case 8:
			aniIce = CCAnimation.animation("Ice");
			for (i = 1; i <= 7; i++) {
				aniIce.addFrame(String.format("ice-animation%d.png", i));
			}
		case 3:
		case 4:
			aniLight = CCAnimation.animation("Light");
			for (i = 0; i <= 10; i++) {
				aniLight.addFrame(String.format("lightning anim_%05d.png", i));
			}
		case 2:
			aniBomb = CCAnimation.animation("Bomb");
			for (i = 7; i <= 13; i++) {
				aniBomb.addFrame(String.format("Comp-1_%05d.png", i));
			}		
		case 1:
			aniSparkle = CCAnimation.animation("Sparkle");
			for (i = 0; i <= 4; i++) {
				aniSparkle.addFrame(String.format("sparkle_%05d.png", i));
			}
		default:
			break;
		}
		
		// Each call adds a fresh hidden set of these four pop sprites and points the fields at the
		// new ones; only the arrows are centred here, the plus10 and minus10 pops are moved to the
		// middle block when shown.
		popArrowDown = CCSprite.sprite("arrow-down.png");
		Macros.LOCATE_NODE_CENTER(popArrowDown);
		addChild(popArrowDown, 3);
		popArrowDown.setVisible(false);
		
		popArrowUp = CCSprite.sprite("arrow-up.png");
		Macros.LOCATE_NODE_CENTER(popArrowUp);
		addChild(popArrowUp, 3);
		popArrowUp.setVisible(false);
		
		popPlus10 = CCSprite.sprite("pop+10.png");
		addChild(popPlus10, 3);
		popPlus10.setVisible(false);
		
		popMinus10 = CCSprite.sprite("minus10.png");
		addChild(popMinus10, 3);
		popMinus10.setVisible(false);		
    }
    
    /**
     * Nulls the three column lists so removeOldBlocks skips them before the first board exists.
     */
    private void initArrays() {
    	leftBlocks = null;
    	middleBlocks = null;
    	rightBlocks = null;   	
    }
    
    /**
     * Stops and detaches every block of each column, then nulls the lists; a null or empty list is
     * skipped, so this also runs before the first board exists.
     */
    private void removeOldBlocks() {
    	int i;
    	if (leftBlocks != null) {			
			if (leftBlocks.size() > 0) {
				BlockSprite curBlock;
				int arrayCount = leftBlocks.size();
				for (i = 0; i < arrayCount; i++) {
					curBlock = leftBlocks.get(i);
					curBlock.stopAllActions();
					curBlock.removeFromParentAndCleanup(true);
				}
				leftBlocks.clear();
			}
		}
    	leftBlocks = null;
    	
    	if (middleBlocks != null) {			
			if (middleBlocks.size() > 0) {
				BlockSprite curBlock;
				int arrayCount = middleBlocks.size();
				for (i = 0; i < arrayCount; i++) {
					curBlock = middleBlocks.get(i);
					curBlock.stopAllActions();
					curBlock.removeFromParentAndCleanup(true);
				}
				middleBlocks.clear();
			}
		}
    	middleBlocks = null;
    	
    	if (rightBlocks != null) {			
			if (rightBlocks.size() > 0) {
				BlockSprite curBlock;
				int arrayCount = rightBlocks.size();
				for (i = 0; i < arrayCount; i++) {
					curBlock = rightBlocks.get(i);
					curBlock.stopAllActions();
					curBlock.removeFromParentAndCleanup(true);
				}
				rightBlocks.clear();
			}
		}
    	rightBlocks = null;
    }
    
    /**
     * Level 1: inserts pairCount blocks of random type at indices 0, 2, 4 and so on. Each insert
     * lands in front of a shuffled block, so new and shuffled blocks alternate and the middle
     * column ends with 2 * pairCount blocks, 50 for 25 pairs.
     */
    private void loadBlock1() {
		int i;
		BlockSprite newBlock;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(MathUtils.random(6));
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			index += 2;		
		}
	}
    
    /**
     * Level 2: the same interleaving as level 1, with a bomb in front of each shuffled block.
     */
    private void loadBlock2() {
		int i;
		BlockSprite newBlock;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			index += 2;		
		}
	}

    /**
     * Level 3: puts a bomb and a lightning block in front of each shuffled block. The index
     * advances three per loop, one past the two inserts, so the column reads bomb, lightning,
     * first shuffled, bomb, lightning, second shuffled, and so on.
     */
    private void loadBlock3() {
		int i;
		BlockSprite newBlock;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			index += 2;
		}
	}

    /**
     * Level 4: the level 3 pattern plus one minus5 right after the first lightning whose index
     * passes 10. Lightning indices run 1, 4, 7, 10, 13, so the minus5 lands at 14, in the fifth
     * group.
     */
    private void loadBlock4() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus5);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
			}			
			index += 2;
		}
	}

    /**
     * Level 5: groups of lightning, bomb and ice before each shuffled block, with one minus5 after
     * the first bomb whose index passes 10. Bomb indices run 1, 5, 9, 13, so the minus5 lands at
     * 14 and that group's ice at 15. In this and the later loaders each group ends on one shuffled
     * block, so an insert index never passes the list size.
     */
    private void loadBlock5() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus5);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
			}
			
			++index;
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_ice);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);			
			index += 2;
		}
	}

    /**
     * Level 6: groups of lightning, bomb, the one-off minus5, ice, bomb and plus5 before each
     * shuffled block.
     */
    private void loadBlock6() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus5);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
			}
			
			++index;
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_ice);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus5);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);			
			index += 2;
		}
	}

    /**
     * Level 7: like level 6 with an arrow in place of the second bomb.
     */
    private void loadBlock7() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus5);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
			}
			
			++index;
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_ice);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_arrow);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus5);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);			
			index += 2;
		}
	}

    /**
     * Level 8: the level 7 groups, with the one-off block chosen between minus5 and minus10 by a
     * random draw.
     */
    private void loadBlock8() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				// Draws below 5 give minus5 and any other draw minus10; a negative draw is made
				// positive first.
				int randNum = MathUtils.random(9);
				if (randNum < 0)
					randNum *= -1;
				if (randNum < 5) 
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus5);
				else
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus10);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
			}
			
			++index;
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_ice);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_arrow);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus5);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);			
			index += 2;
		}
	}

    /**
     * Level 9: groups of lightning, bomb, the one-off minus block, ice, arrow, plus5, bomb and
     * invisible.
     */
    private void loadBlock9() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				int randNum = MathUtils.random(9);
				if (randNum < 0)
					randNum *= -1;
				if (randNum < 5) 
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus5);
				else
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus10);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
			}
			
			++index;
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_ice);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_arrow);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus5);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_invisible);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);			
			index += 2;
		}
	}

    /**
     * Level 10: the level 9 groups followed by a plus10.
     */
    private void loadBlock10() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				int randNum = MathUtils.random(9);
				if (randNum < 0)
					randNum *= -1;
				if (randNum < 5) 
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus5);
				else
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus10);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
			}
			
			++index;
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_ice);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_arrow);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus5);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_invisible);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus10);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			index += 2;
		}
	}

    /**
     * Level 11: groups of lightning, bomb, the one-off minus block, ice, arrow, lock, bomb, plus5,
     * invisible, bomb and plus10.
     */
    private void loadBlock11() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				int randNum = MathUtils.random(9);
				if (randNum < 0)
					randNum *= -1;
				if (randNum < 5) 
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus5);
				else
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus10);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
			}
			
			++index;
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_ice);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_arrow);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;

			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lock);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus5);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_invisible);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus10);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			index += 2;
		}
	}
    
    /**
     * Level 12: the level 11 groups followed by a clock; with 40 pairs and eleven specials per
     * group the middle column holds 40 + 440 + 1 = 481 blocks.
     */
    private void loadBlock12() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				int randNum = MathUtils.random(9);
				if (randNum < 0)
					randNum *= -1;
				if (randNum < 5) 
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus5);
				else
					newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_minus10);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
			}
			
			++index;
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_ice);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_arrow);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;

			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lock);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus5);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_invisible);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus10);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;

			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_clock);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			index += 2;
		}
	}
    
    /**
     * Level 13: the level 12 groups with the lock moved after the second bomb, and a rolling block
     * in place of the one-off minus block.
     */
    private void loadBlock13() {
		int i;
		BlockSprite newBlock;
		boolean isMinusBlockAdded = false;
		int index = 0;
		
		for (i = 0; i < pairCount; i++) {
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lightning);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
						
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);

			if (!isMinusBlockAdded && index > 10) {
				isMinusBlockAdded = true;
				++index;
				
				newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_rolling);
				addChild(newBlock);
				middleBlocks.add(index, newBlock);
				// The rolling block animates from the start, so aniRolling must already be loaded,
				// which loadEffectAnimation does for level 13; the animate action is copied
				// because one action instance runs on one node.
				newBlock.runAction(CCRepeatForever.action(CCAnimate.action(0.3f, aniRolling, false).copy()));
			}
			
			++index;
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_ice);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_arrow);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;

			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_lock);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus5);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_invisible);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_bomb);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;
			
			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_plus10);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			++index;

			newBlock = BlockSprite.sprite(BLOCK_TYPE.BT_clock);
			addChild(newBlock);
			middleBlocks.add(index, newBlock);
			index += 2;
		}
	}
    
    /**
     * Builds all three columns for pairCount pairs. Each random type gives one left block plus a
     * right and a middle copy; the copies are shuffled by drawing random remaining elements, so
     * both side columns hold the same types in different orders. The level loader then inserts
     * special blocks into the middle list, which is why the middle column is laid out only after
     * it.
     */
    private void loadBlocks() {
    	BlockSprite newBlock, getBlock;
    	int tempArrayCount;
    	
    	leftBlocks = new ArrayList<BlockSprite>();		
    	ArrayList<BlockSprite> tmpRightBlocks = new ArrayList<BlockSprite>();
    	ArrayList<BlockSprite> tmpMiddleBlocks = new ArrayList<BlockSprite>();
    	middleBlocks = new ArrayList<BlockSprite>();
    	rightBlocks = new ArrayList<BlockSprite>();
    	
    	float posHeight;
		int i;
		
		for (i = 0; i < pairCount; i++) {
			int randNum = MathUtils.random(6);
			newBlock = BlockSprite.sprite(randNum);			
			// Left row i is centred at -BLOCK_HEIGHT/2 + BLOCK_HEIGHT*i, so row 0 sits half below
			// the screen and the rows the player taps start at row 1.
			newBlock.setPosition(BLOCK_WIDTH / 2.0f + lrMargin, -BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * i);
			addChild(newBlock);			
			leftBlocks.add(newBlock);
			
			tmpRightBlocks.add(BlockSprite.sprite(randNum));
			tmpMiddleBlocks.add(BlockSprite.sprite(randNum));
		}
		
		// Takes a random remaining copy, adds it to the layer and the column, and removes it from
		// the pool by identity; the loop re-reads the pool size and ends when it is empty.
		for (tempArrayCount = tmpRightBlocks.size(); tempArrayCount > 0; tempArrayCount = tmpRightBlocks.size()) {
			getBlock = tmpRightBlocks.get(MathUtils.random(tempArrayCount - 1));
			addChild(getBlock);
			rightBlocks.add(getBlock);
			tmpRightBlocks.remove(getBlock);
		}
		tmpRightBlocks.clear();
		
		posHeight = -BLOCK_HEIGHT / 2.0f;
		for (BlockSprite sprtBlock : rightBlocks) {
			sprtBlock.setPosition(Macros.m_szWindow.width - BLOCK_WIDTH / 2.0f - lrMargin, posHeight);
			posHeight += BLOCK_HEIGHT;
		}
		
		
		for (tempArrayCount = tmpMiddleBlocks.size(); tempArrayCount != 0; tempArrayCount = tmpMiddleBlocks.size()) {
			getBlock = tmpMiddleBlocks.get(MathUtils.random(tempArrayCount - 1));
			addChild(getBlock);
			middleBlocks.add(getBlock);
			tmpMiddleBlocks.remove(getBlock);
		}
		tmpMiddleBlocks.clear();
		
		// Levels outside 1 to 13 add no special blocks.
		switch (doc.m_nLevel) {
		case 1: loadBlock1(); 	break;
		case 2: loadBlock2(); 	break;
		case 3: loadBlock3(); 	break;
		case 4: loadBlock4(); 	break;
		case 5: loadBlock5();	break;
		case 6: loadBlock6(); 	break;
		case 7: loadBlock7(); 	break;
		case 8: loadBlock8(); 	break;
		case 9: loadBlock9(); 	break;
		case 10: loadBlock10(); 	break;
		case 11: loadBlock11(); 	break;
		case 12: loadBlock12(); 	break;
		case 13: loadBlock13(); 	break;
		default:
			break;
		}
		
		posHeight = -BLOCK_HEIGHT / 2.0f;
		for (BlockSprite sprtBlock : middleBlocks) {
			sprtBlock.setPosition(Macros.m_szWindow.width / 2.0f, posHeight);
			posHeight += BLOCK_HEIGHT;
		}
    }
    
    /**
     * Shows the level banner: each sprite fades in and out over two seconds while a second action,
     * running at the same time, scales it from half to full size and back. Levels below 10 use one
     * digit image; levels 10 to 13 use the image 1 and then the image for level % 10, so level 12
     * shows 1 and 2.
     */
    private void showLevel() {
		CCSequence seq, seq1;
		CCSprite popLevel = CCSprite.sprite("Level.png");
		Macros.LOCATE_NODE(popLevel, 120.0f, Macros.m_szLogical.height / 2);
		addChild(popLevel, 3);
		popLevel.setOpacity(0);
		popLevel.setScale(Macros.LOGICAL_TO_REAL_X(0.5f));
		
		seq = CCSequence.actions(CCFadeIn.action(1f), CCFadeOut.action(1f));
		seq1 = CCSequence.actions(CCScaleTo.action(1f, Macros.LOGICAL_TO_REAL_X(1.0f)), CCScaleTo.action(1f, Macros.LOGICAL_TO_REAL_X(0.5f)));
		popLevel.runAction(seq);
		popLevel.runAction(seq1);
		
		if (doc.m_nLevel < 10) {
			CCSprite realSprite = CCSprite.sprite(String.format("%d.png", doc.m_nLevel));
			Macros.LOCATE_NODE_CENTER(realSprite);
			addChild(realSprite, 3);
			realSprite.setOpacity(0);
			realSprite.setScale(Macros.LOGICAL_TO_REAL_X(0.5f));
			Macros.POSITION_NODE(realSprite, 240.0f, Macros.m_ptCenter.y);
			realSprite.runAction(CCSequence.actions(CCFadeIn.action(1f), CCFadeOut.action(1f)));
			realSprite.runAction(CCSequence.actions(CCScaleTo.action(1f, Macros.LOGICAL_TO_REAL_X(1.0f)), CCScaleTo.action(1f, Macros.LOGICAL_TO_REAL_X(0.5f))));
		} else {
			CCSprite firstSp = CCSprite.sprite("1.png");
			Macros.LOCATE_NODE_CENTER(firstSp);
			addChild(firstSp, 3);
			firstSp.setOpacity(0);
			firstSp.setScale(Macros.LOGICAL_TO_REAL_X(0.5f));
			Macros.POSITION_NODE(firstSp, 230.0f, Macros.m_ptCenter.y);
			firstSp.runAction(CCSequence.actions(CCFadeIn.action(1f), CCFadeOut.action(1f)));
			firstSp.runAction(CCSequence.actions(CCScaleTo.action(1f, Macros.LOGICAL_TO_REAL_X(1.0f)), CCScaleTo.action(1f, Macros.LOGICAL_TO_REAL_X(0.5f))));
			
			CCSprite secSp = CCSprite.sprite(String.format("%d.png", doc.m_nLevel % 10));
			Macros.LOCATE_NODE_CENTER(secSp);
			addChild(secSp, 3);
			secSp.setOpacity(0);
			secSp.setScale(Macros.LOGICAL_TO_REAL_X(0.5f));
			Macros.POSITION_NODE(secSp, 275.0f, Macros.m_ptCenter.y);
			secSp.runAction(CCSequence.actions(CCFadeIn.action(1f), CCFadeOut.action(1f)));
			secSp.runAction(CCSequence.actions(CCScaleTo.action(1f, Macros.LOGICAL_TO_REAL_X(1.0f)), CCScaleTo.action(1f, Macros.LOGICAL_TO_REAL_X(0.5f))));
		}
	}
    
    /**
     * Starts a level from doc.m_nLevel: clears the old board, resets every motion, drag and effect
     * flag, chooses the pair count, starts the music, shows the banner, builds the columns and
     * schedules onTime. removeOldBlocks has to precede loadBlocks, and loadBlocks has to follow
     * the pair-count choice it reads.
     */
    private void resetGame() {
		curGameScore = doc.m_nScore;
		removeOldBlocks();
		moveTimeDelta = 1.0f - 0.03f * (doc.m_nLevel - 1);
		isTouchedTrue_L = false;
		isTouchedTrue_R = false;
		timeCount = 150.0f;
		isMoveDown = true;
		sumTime = 0.0f;
		sumMidMove = 0.0f;
		prevTouchPosY_L = 0.0f;
		prevTouchPosY_R = 0.0f;
		moveSum_L = 0.0f;
		moveSum_R = 0.0f;
		fillmoveSum_L = 0.0f;
		endMove_L = 0.0f;
		endMove_R = 0.0f;
		isStop_L = true;
  		isStop_R = true;
		isStop_M = true;
		leftBlock = null;
		rightBlock = null;
		middleBlock = null;
		leftBlockIndex = 0;
		rightBlockIndex = 0;
		middleBlockIndex = 0;
		dedPosMove_L = 0.0f;
		dedPosMove_M = 0.0f;
		dedPosMove_R = 0.0f;
		buzzTime = 20.0f;
		isAllTimeMoveStop = false;
		isActiveClock = false;
		lbTime.setColor(ccColor3B.ccWHITE);
		flagContinueSum = 0;
		loadBackground();
		// Pair counts by level: 25 at level 1, 30 at levels 2 to 7, 35 at 8 to 11 and 40 from 12
		// on.
		if (doc.m_nLevel >= 12) {
			pairCount = 40;
			m_MaxSoundId = 5;
		} 
		else if (doc.m_nLevel >= 8) {
			pairCount = 35;
			m_MaxSoundId = 4;
		} 
		else if (doc.m_nLevel >= 5) {
			pairCount = 30;
			m_MaxSoundId = 3;
		} 
		else if (doc.m_nLevel >= 2) {
			pairCount = 30;
			m_MaxSoundId = 2;
		} 
		else {
			pairCount = 25;
			m_MaxSoundId = 1;
		}
		// only the first music track is used
		m_MaxSoundId = 1;
		if (!GameDoc.m_bSoundMute) {
			// The track is the first music resource id plus the current index.
			SoundManager.sharedSoundManager().playMusic(R.raw.a_back_music + m_currentSoundId, false);
			SoundManager.sharedSoundManager().setSoundVolume(1.0f);
		}
		showLevel();
		updatePairCount();
		loadBlocks();
		// Scheduling by name alone calls onTime every frame.
		schedule("onTime"); 	
		
    }
    
    /**
     * Moves left blocks above dedPosMove_L down at VELOCITY_Y until one row in total has been
     * covered, trimming the last move so the sum is exactly BLOCK_HEIGHT. Taking 68 and 400 units
     * at 60 frames a second, each frame moves about 6.7; the eleventh would reach 73.3, so it
     * moves 5.3 less. Finishing clears the freeze and unschedules itself.
     */
    public void onTimeFillLeft(float delta) {
		boolean isStop = false;
		int j;
		BlockSprite curBlock;
		int arrayCount = leftBlocks.size();
		float moveDelta = VELOCITY_Y * delta;
		fillmoveSum_L += moveDelta;
		if (fillmoveSum_L >= BLOCK_HEIGHT) {
			moveDelta -= fillmoveSum_L - BLOCK_HEIGHT;
			isStop = true;
		}
		moveDelta *= -1.0f;
		for (j = 0; j < arrayCount; j++) {
			curBlock = leftBlocks.get(j);
			if (curBlock.getPosition().y > dedPosMove_L)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + moveDelta);
		}
		if (isStop) {
			isAllTimeMoveStop = false;
			fillmoveSum_L = 0.0f;
			unschedule("onTimeFillLeft");
		}
	}
    
    /**
     * Right-column counterpart of onTimeFillLeft; it counts with moveSum_R, which it zeroes at the
     * end, and leaves the freeze flag unchanged.
     */
    public void onTimeFillRight(float delta) {
		boolean isStop = false;
		int j;
		BlockSprite curBlock;
		int arrayCount = rightBlocks.size();
		float moveDelta = VELOCITY_Y * delta;
		moveSum_R += moveDelta;
		if (moveSum_R >= BLOCK_HEIGHT) {
			moveDelta -= moveSum_R - BLOCK_HEIGHT;
			isStop = true;
		}
		moveDelta *= -1.0f;
		for (j = 0; j < arrayCount; j++) {
			curBlock = rightBlocks.get(j);
			if (curBlock.getPosition().y > dedPosMove_R)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + moveDelta);
		}

		if (isStop) {
			moveSum_R = 0.0f;
			unschedule("onTimeFillRight");
		}
	}
    
    /**
     * Scrolls the whole middle column every frame while the lightning effect runs, in the current
     * direction and with no one-row limit. A block whose top falls below -BLOCK_HEIGHT is lifted
     * by the column's full height, and one whose top passes BLOCK_HEIGHT * (count - 1) drops by
     * it, so the column loops.
     */
    public void onTimeEffectLight(float delta) {
		int j;	
    	BlockSprite curBlock;
		int arrayCount = middleBlocks.size();
		float moveDelta = VELOCITY_Y * delta;	
		if (isMoveDown) 
			moveDelta *= -1.0f;
		
		for (j = 0; j < arrayCount; j++) {
			curBlock = middleBlocks.get(j);
			curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + moveDelta);
			if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f < -BLOCK_HEIGHT)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT * arrayCount);
			else if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f > BLOCK_HEIGHT * (arrayCount - 1))					
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT * arrayCount);
		}
	}

    /**
     * One middle step: moves the column one row in the current direction over several frames,
     * wrapping blocks as onTimeEffectLight does. The move that crosses one row is cut back so the
     * total is exactly BLOCK_HEIGHT, and isStop_M then lets compareResult run again.
     */
    public void onTimeMiddleMove(float delta) {
		int j, arrayCount;
		float moveDelta;
		BlockSprite curBlock;
		arrayCount = middleBlocks.size();
		moveDelta = VELOCITY_Y * delta;
		sumMidMove += moveDelta;
		if (sumMidMove > BLOCK_HEIGHT) {
			moveDelta -= sumMidMove - BLOCK_HEIGHT;
			isStop_M = true;
		}
		if (isMoveDown) 
			moveDelta *= -1.0f;

		for (j = 0; j < arrayCount; j++) {
			curBlock = middleBlocks.get(j);
			curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + moveDelta);
			if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f < -BLOCK_HEIGHT)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT * arrayCount);
			else if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f > BLOCK_HEIGHT * (arrayCount - 1))
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT * arrayCount);
		}
		if (isStop_M) {
			sumMidMove = 0.0f;
			unschedule("onTimeMiddleMove");
		}
	}
    
    /**
     * Snaps the left column to a whole row after a drag, using endMove_L. Under half a row the
     * drag is undone and from half a row on it is completed. With a row of 68, a drag of +150
     * leaves 14, so the column moves down 14 to a net two rows up; a drag of -100 leaves -32, so
     * it moves up 32 to a net one row down.
     */
    private void onTimeLeftMove() {
		int arrayCount;
		int j;
		BlockSprite curBlock;
		float moveDelta;
		arrayCount = leftBlocks.size();
		if (isAllTimeMoveStop)
			return;
		moveDelta = 0.0f;
		// Downward cases: a small upward remainder is undone, or a large downward one is completed
		// to a full row, e.g. -50 moves down 18 more.
		if (endMove_L < BLOCK_HEIGHT / 2.0f && endMove_L >= 0.0f || endMove_L < -BLOCK_HEIGHT / 2.0f && endMove_L >= -BLOCK_HEIGHT) {
			if (endMove_L < BLOCK_HEIGHT / 2.0f && endMove_L >= 0.0f) {
				moveDelta = endMove_L;
				endMove_L = 0.0f;
			} 
			else if (endMove_L < -BLOCK_HEIGHT / 2.0f && endMove_L >= -BLOCK_HEIGHT) {
				moveDelta = BLOCK_HEIGHT + endMove_L;
				endMove_L = 0.0f;
			}
			for (j = 0; j < arrayCount; j++) {
				curBlock = leftBlocks.get(j);
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - moveDelta);
			}
		} 
		else {
			// Upward cases: a large upward remainder is completed, e.g. 50 moves up 18 more, or a
			// small downward one is undone.
			if (endMove_L >= BLOCK_HEIGHT / 2.0f && endMove_L < BLOCK_HEIGHT) {
				moveDelta = BLOCK_HEIGHT - endMove_L;
				endMove_L = 0.0f;
			} 
			else if (endMove_L >= -BLOCK_HEIGHT / 2.0f && endMove_L < 0.0f) {
				moveDelta = -endMove_L;
				endMove_L = 0.0f;
			}
			for (j = 0; j < arrayCount; j++) {
				curBlock = leftBlocks.get(j);
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + moveDelta);
			}
		}
		// Marks the column at rest so a new drag and compareResult may use it.
		isStop_L = true;
	}
    
    /**
     * Right-column mirror of onTimeLeftMove with the same four remainder cases.
     */
    private void onTimeRightMove() {
		int j;
		BlockSprite curBlock;
        float moveDelta;
        
		int arrayCount = rightBlocks.size();	
		if (isAllTimeMoveStop) 
			return;		
		
		moveDelta = 0.0f;
		if (endMove_R < BLOCK_HEIGHT / 2.0f && endMove_R >= 0.0f || endMove_R < -BLOCK_HEIGHT / 2.0f && endMove_R >= -BLOCK_HEIGHT) {
			if (endMove_R < BLOCK_HEIGHT / 2.0f && endMove_R >= 0.0f) {
				moveDelta = endMove_R;
				endMove_R = 0.0f;
			} 
			else if (endMove_R < -BLOCK_HEIGHT / 2.0f && endMove_R >= -BLOCK_HEIGHT) {
				moveDelta = BLOCK_HEIGHT + endMove_R;
				endMove_R = 0.0f;
			}
			for (j = 0; j < arrayCount; j++) {
				curBlock = rightBlocks.get(j);
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - moveDelta);
			}
		} 
		else {
			if (endMove_R >= BLOCK_HEIGHT / 2.0f && endMove_R < BLOCK_HEIGHT) {
				moveDelta = BLOCK_HEIGHT - endMove_R;
				endMove_R = 0.0f;
			} 
			else if (endMove_R >= -BLOCK_HEIGHT / 2.0f && endMove_R < 0.0f) {
				moveDelta = -endMove_R;
				endMove_R = 0.0f;
			}
			for (j = 0; j < arrayCount; j++) {
				curBlock = rightBlocks.get(j);
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + moveDelta);
			}
		}
		isStop_R = true;
	}
    
    /**
     * Ends the round because more than 99 pairs are on the board: saves a new high score, stops
     * the countdown, shows the 99-block game-over popup at z 7 and disables pause.
     */
    private void gameover99Blocks() {
		isGaming = false;
		if (!GameDoc.m_bEffectMute) 
			SoundManager.sharedSoundManager().playEffect(R.raw.gameover);
		
		if (curGameScore > GameSetting.getIntValue("HIGH_SCORE", 0)) 
			GameSetting.putValue("HIGH_SCORE", curGameScore);

		// Like the timed game over, this blocks touches until the game-over menu is used.
		isAllTimeMoveStop = true;
		unschedule("onTime");
		spGameOver = new GameOverSprite(this, true);
		Macros.LOCATE_NODE_CENTER(spGameOver);
		addChild(spGameOver, 7);
		btPause.setIsEnabled(false);
		BombButtons.app.showInterstitialAds();
	}
    
    /**
     * Game-over popup over a half-black backdrop drawn behind it; its buttons call selReplaygame
     * and selMainmenuGameover on the layer passed in. The 99-block version adds a message image
     * and sets its two buttons lower to make room.
     */
    private class GameOverSprite extends CCSprite {

		public GameOverSprite(GameLayer parent, boolean is99Over) {
			super("game over.png");
			CCMenuItemImage btReplayGame99;
			CCMenuItemImage btMainmenuGameOver99;
			CCMenu menuGameover;
			CCMenuItemImage btReplayGame;
			CCMenuItemImage btMainmenuGameOver;
			CCSprite bgblack = CCSprite.sprite("halfblack.png");
			bgblack.setAnchorPoint(0.5f, 0.5f);
			bgblack.setPosition(104.0f, 97.5f);
			addChild(bgblack, -1);
			
			if (is99Over) {
				CCSprite sp99Block = CCSprite.sprite("99-white.png");
				sp99Block.setAnchorPoint(0.5f, 1.0f);
				sp99Block.setPosition(104.0f, 136.0f);
				addChild(sp99Block);
				
				btReplayGame99 = CCMenuItemImage.item("replay-def.png", "replay-sel.png", parent, "selReplaygame");
				btReplayGame99.setAnchorPoint(0.5f, 1.0f);
				btReplayGame99.setPosition(104.0f, 90.0f);
				
				btMainmenuGameOver99 = CCMenuItemImage.item("main-menu-def.png", "main-menu-sel.png", parent, "selMainmenuGameover");
				btMainmenuGameOver99.setAnchorPoint(0.5f, 1.0f);
				btMainmenuGameOver99.setPosition(104.0f, 55.0f);
				
				menuGameover = CCMenu.menu(btReplayGame99, btMainmenuGameOver99);
				menuGameover.setPosition(0.0f, 0.0f);
				addChild(menuGameover);

			} 
			else {
				btReplayGame = CCMenuItemImage.item("replay-def.png", "replay-sel.png", parent, "selReplaygame");
				btReplayGame.setAnchorPoint(0.5f, 1.0f);
				btReplayGame.setPosition(104.0f, 110.0f);
				
				btMainmenuGameOver = CCMenuItemImage.item("main-menu-def.png", "main-menu-sel.png", parent, "selMainmenuGameover");
				btMainmenuGameOver.setAnchorPoint(0.5f, 1.0f);
				btMainmenuGameOver.setPosition(104.0f, 65.0f);
				
				menuGameover = CCMenu.menu(btReplayGame, btMainmenuGameOver);
				menuGameover.setPosition(0.0f, 0.0f);
				addChild(menuGameover);
			}
		}
	}
    
    /**
     * Per-frame clock for the round: counts down, gives the last-20-seconds warning, starts a
     * middle step every moveTimeDelta seconds, restarts music when a track ends, and ends the
     * round when the time goes below zero.
     */
    public void onTime(float dt) {
    	timeCount -= dt;
		updateTime();		
		if (timeCount < buzzTime) {
			--buzzTime;
			lbTime.setColor(ccColor3B.ccRED);			
			if (!GameDoc.m_bEffectMute) 
				SoundManager.sharedSoundManager().playEffect(R.raw.time_running_out);
		}
		
		sumTime += dt;	
		if (sumTime > moveTimeDelta) {
			sumTime = 0.0f;
			// A step starts only when neither the clock countdown nor a freeze is active; sumTime
			// restarts from zero either way.
			if (!isActiveClock && !isAllTimeMoveStop) {
				isStop_M = false;
				schedule("onTimeMiddleMove");
			}
		}
		// When a track ends, the next index wraps at m_MaxSoundId; as that is 1, track 0 is
		// replayed.
		if (!GameDoc.m_bSoundMute && !SoundManager.sharedSoundManager().isPlaying()) {	
			++m_currentSoundId;
			if (m_currentSoundId >= m_MaxSoundId)
				m_currentSoundId = 0;
			SoundManager.sharedSoundManager().playMusic(R.raw.a_back_music + m_currentSoundId, false);
		}
		
		// Time out: unschedules every callback and stops the layer's own actions, then queues the
		// teardown callback that matches the type of any middle block still selected, so that
		// effect's sprites and state are cleared.
		if (timeCount < 0.0f) {	
			unscheduleAllSelectors();
			stopAllActions();
			
			if (middleBlock != null) {
				switch (middleBlock.m_Type) {
				case BT_blue:
				case BT_green:
				case BT_orange:
				case BT_pink:
				case BT_purp:
				case BT_red:
				case BT_yellow:
					runAction(CCCallFunc.action(this, "hideEffectSpakle"));
					break;
				case BT_bomb:
					runAction(CCCallFunc.action(this, "hideEffectBomb"));
					break;
				case BT_lightning:
					runAction(CCCallFunc.action(this, "selStopLightAnimation"));
					break;
				case BT_minus5:
					runAction(CCCallFunc.action(this, "hideEffectMinus5"));
					break;
				case BT_ice:
					runAction(CCCallFunc.action(this, "stopIceAnimation"));
					break;
				case BT_plus5:
					runAction(CCCallFunc.action(this, "stopPlus5"));
					break;
				case BT_arrow:
					runAction(CCCallFunc.action(this, "endEffectArrow"));
					break;
				case BT_minus10:
					runAction(CCCallFunc.action(this, "hideEffectMinus10"));
					break;
				case BT_invisible:
					runAction(CCCallFunc.action(this, "stopInvisibleAnimation"));
					break;
				case BT_plus10:
					runAction(CCCallFunc.action(this, "stopPlus10"));
					break;
				case BT_lock:
					runAction(CCCallFunc.action(this, "stopEffectLock"));
					break;
				case BT_clock:
					runAction(CCCallFunc.action(this, "endClock"));
					break;
				default:
					break;
				}
			}
			if (!GameDoc.m_bEffectMute)
				SoundManager.sharedSoundManager().playEffect(R.raw.gameover);
			
			// Then saves a high score, freezes input and shows the timed-out game-over popup with
			// pause disabled.
			SoundManager.sharedSoundManager().pauseMusic();
			if (curGameScore > GameSetting.getIntValue("HIGH_SCORE", 0))
				GameSetting.putValue("HIGH_SCORE", curGameScore);
			isAllTimeMoveStop = true;
			unschedule("onTime");
			isGaming = false;
			
			
			
			spGameOver = new GameOverSprite(this, false);
			Macros.LOCATE_NODE_CENTER(spGameOver);
			addChild(spGameOver, 7);
			btPause.setIsEnabled(false);
		}		
	}
    
    /**
     * Replays from the game-over popup. doc.resetGame runs before resetGame so the board is built
     * from the reset document, and the score is then set to zero whatever doc.m_nScore held.
     */
    public void selReplaygame(Object sender) {
		btPause.setIsEnabled(true);
		removeChild(spGameOver, true);
		doc.resetGame();
		resetGame();
		
		isGaming = true;
		curGameScore = 0;
		updateScore();
	}
    
    /**
     * Leaves for the menu from game over, reporting the game over to the document before resetting
     * it.
     */
    public void selMainmenuGameover(Object sender) {
		removeChild(spGameOver, true);
		isGaming = false;		
		doc.gameOver();
		doc.resetGame();
		Macros.REPLACE_LAYER_WITH_FADE(this, new MenuLayer(), 0.3f, ccColor3B.ccBLACK);		
	}
    
    /**
     * Pads to seven digits, so 1234 shows 0001234; a negative score keeps its sign inside the
     * width, -500 showing -000500.
     */
    private void updateScore() {
		lbScore.setString(String.format("%07d", curGameScore));
	}
	
	private void updatePairCount() {
		lbPairCount.setString(String.format("%d", pairCount));
	}

	/**
	 * timeCount is cast to int before dividing, so 125.7 seconds shows 2:05 and a value just below
	 * zero shows 0:00.
	 */
	private void updateTime() {
		int minut = (int) timeCount / 60;
		int sec = (int) timeCount % 60;
		lbTime.setString(String.format("%d:%02d", minut, sec));
	}

	/**
	 * From the pause popup: pushes the unlocked-blocks screen over the game.
	 */
	public void selBlockUnlocked(Object sender) {
		if (!GameDoc.m_bEffectMute) 
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		
		Macros.PUSH_LAYER(new BlocksLayer());
	}

	/**
	 * Resumes from the pause popup. If an effect was in progress, frozen with a middle block still
	 * selected, its sound plays again, types with an ordinal up to BT_yellow getting the sparkle.
	 * The popup is then removed and onTime rescheduled, so the countdown continues from where it
	 * stopped.
	 */
	public void selPlay(Object sender) {
		isGaming = true;
		doc.resumeGame();		
		if (!GameDoc.m_bSoundMute)
			SoundManager.sharedSoundManager().resumeMusic();			
		if (!GameDoc.m_bEffectMute) {
			if (isAllTimeMoveStop && middleBlock != null) {
				if (middleBlock.m_Type == BLOCK_TYPE.BT_lightning)
					SoundManager.sharedSoundManager().playEffect(R.raw.electricity);
				if (middleBlock.m_Type == BLOCK_TYPE.BT_ice)
					SoundManager.sharedSoundManager().playEffect(R.raw.ice);
				if (middleBlock.m_Type == BLOCK_TYPE.BT_invisible)
					SoundManager.sharedSoundManager().playEffect(R.raw.invisible_block);
				if (middleBlock.m_Type == BLOCK_TYPE.BT_bomb) 
					SoundManager.sharedSoundManager().playEffect(R.raw.bomb1);
				if (middleBlock.m_Type == BLOCK_TYPE.BT_arrow) 
					SoundManager.sharedSoundManager().playEffect(R.raw.arrow);
				if (middleBlock.m_Type.ordinal() <= BLOCK_TYPE.BT_yellow.ordinal()){
					SoundManager.sharedSoundManager().playEffect(R.raw.sparkles);
				}
			}			
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		}		
		setIsTouchEnabled(true);			
		btPause.setIsEnabled(true);
		spPause.removeFromParentAndCleanup(true);		
		schedule("onTime");	
		
	}
	
	/**
	 * Leaves for the menu from the pause confirmation, saving a high score first and resetting the
	 * document.
	 */
	public void goMainMenu(Object sender) {
		BombButtons.app.showBanner();
		if (curGameScore > GameSetting.getIntValue("HIGH_SCORE", 0))
			GameSetting.putValue("HIGH_SCORE", curGameScore);
		
		doc.resetGame();
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		
		spPause.removeFromParentAndCleanup(true);	
			
		Macros.REPLACE_LAYER_WITH_FADE(this, new MenuLayer(), 0.3f, ccColor3B.ccBLACK);		
	}
	
	/**
	 * Pauses only while isGaming is set, so a second tap or a tap after game over does nothing. It
	 * replays an in-progress effect's sound as selPlay does, with bomb and sparkle played three
	 * times, stops the countdown by unscheduling onTime and shows the pause popup.
	 */
	public void selPause(Object sender) {
		if (isGaming) {
			setIsTouchEnabled(false);
			isGaming = false;
			doc.pauseGame();
			if (!GameDoc.m_bEffectMute) {
				if (isAllTimeMoveStop && middleBlock != null) {
					if (middleBlock.m_Type == BLOCK_TYPE.BT_lightning)
						SoundManager.sharedSoundManager().playEffect(R.raw.electricity);
					if (middleBlock.m_Type == BLOCK_TYPE.BT_ice)
						SoundManager.sharedSoundManager().playEffect(R.raw.ice);
					if (middleBlock.m_Type == BLOCK_TYPE.BT_invisible)
						SoundManager.sharedSoundManager().playEffect(R.raw.invisible_block);
					if (middleBlock.m_Type == BLOCK_TYPE.BT_bomb) {
						for (int i = 0; i < 3; i++)
							SoundManager.sharedSoundManager().playEffect(R.raw.bomb1);
					}
					if (middleBlock.m_Type == BLOCK_TYPE.BT_arrow) 
						SoundManager.sharedSoundManager().playEffect(R.raw.arrow);
					if (middleBlock.m_Type.ordinal() <= BLOCK_TYPE.BT_yellow.ordinal()){
						for (int i = 0; i < 3; i++)
							SoundManager.sharedSoundManager().playEffect(R.raw.sparkles);
					}
				}
				SoundManager.sharedSoundManager().playEffect(R.raw.pause);
			}
			if (!GameDoc.m_bSoundMute)				
				SoundManager.sharedSoundManager().pauseMusic();
			btPause.setIsEnabled(false);		
			spPause = new GamePauseSprite(this);
			Macros.LOCATE_NODE_CENTER(spPause);
			addChild(spPause, 5);
			unschedule("onTime");
		}
	}
    
    /**
     * Pause popup with resume, unlocked-blocks and main-menu buttons; the main-menu button asks
     * for confirmation inside the popup before calling goMainMenu on the layer.
     */
    private class GamePauseSprite extends CCSprite {
    	GameLayer m_parent = null;
    	CCSprite sureText = null;
    	CCMenuItemImage btYes;
		CCMenuItemImage btNo;
		CCMenu menu = null;
		
		public GamePauseSprite(GameLayer parent) {
			super("pausedpop.png");
			m_parent = parent;
			CCSprite bgblack = CCSprite.sprite("halfblack.png");
			bgblack.setAnchorPoint(0.5f, 0.5f);
			bgblack.setPosition(104.0f, 97.5f);
			addChild(bgblack, -1);
			
			CCMenuItemImage btBlocksUnlocked = CCMenuItemImage.item("unlockeddef.png", "unlockedsel.png", parent, "selBlockUnlocked");
			btBlocksUnlocked.setAnchorPoint(0.5f, 0.0f);
			btBlocksUnlocked.setPosition(104.0f, 70.0f);
			
			CCMenuItemImage btMainMenu = CCMenuItemImage.item("main-menu-def.png", "main-menu-sel.png", this, "selMainMenu");
			btMainMenu.setAnchorPoint(0.5f, 0.0f);
			btMainMenu.setPosition(104.0f, 35.0f);
			
			CCMenuItemImage btPlay = CCMenuItemImage.item("resume.png", "resumesel.png", parent, "selPlay");
			btPlay.setAnchorPoint(0.5f, 0.0f);
			btPlay.setPosition(104.0f, 105.0f);
			
			menu = CCMenu.menu(btBlocksUnlocked, btMainMenu, btPlay);
			menu.setPosition(0.0f, 0.0f);
			addChild(menu);
		}
		
		/**
		 * Adds the confirmation text and the yes and no buttons, and hides the first menu so only
		 * yes or no can be tapped.
		 */
		public void selMainMenu(Object sender) {	
			if (!GameDoc.m_bEffectMute) 
				SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
			
			sureText = CCSprite.sprite("Are-you-sure.png");
			sureText.setAnchorPoint(0.5f, 1.0f);
			sureText.setPosition(104.0f, 110.0f);
			addChild(sureText);
			
			btYes = CCMenuItemImage.item("yes-white.png", "yes.png", m_parent, "goMainMenu");
			btYes.setAnchorPoint(0.0f, 1.0f);
			btYes.setPosition(50.0f, 65.0f);
			
			btNo = CCMenuItemImage.item("no-white.png", "no.png", this, "selNo");
			btNo.setAnchorPoint(1.0f, 1.0f);
			btNo.setPosition(158.0f, 65.0f);
			
			CCMenu menuConfirm = CCMenu.menu(btYes, btNo);
			menuConfirm.setPosition(0.0f, 0.0f);			
			addChild(menuConfirm);
			
			menu.setVisible(false);
		}
		
		/**
		 * Removes the confirmation text and both buttons and shows the first menu again.
		 */
		public void selNo(Object sender) {
			if (!GameDoc.m_bEffectMute)
				SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
			
			sureText.removeFromParentAndCleanup(true);
			btYes.removeFromParentAndCleanup(true);
			btNo.removeFromParentAndCleanup(true);				
			menu.setVisible(true);
		}
    }
    
	/**
	 * Removes the sparkle sprite, both at the end of the sparkle sequence and in the time-out
	 * teardown for the colour types.
	 */
	public void hideEffectSpakle() {
        effectSparkle.removeFromParentAndCleanup(true);
    }
	
	/**
	 * Plays the sparkle over the middle block and, once the 0.3 second animation ends, removes the
	 * right, middle and left blocks. The left removal goes last because it may end the level and
	 * reset middleBlock and leftBlock, while the middle removal reads leftBlock's position.
	 */
	private void effectSparkle() {
		CCAnimate animate;
	    CCSequence seq;
	    
	    if (!GameDoc.m_bEffectMute)
		    SoundManager.sharedSoundManager().playEffect(R.raw.sparkles);
	    
	    effectSparkle = CCSprite.sprite("sparkle_00000.png");
	    addChild(effectSparkle, 3);
	    Macros.CORRECT_SCALE(effectSparkle);
		effectSparkle.setPosition(middleBlock.getPosition());
		animate = CCAnimate.action(0.3f, aniSparkle, false);
		seq = CCSequence.actions(animate.copy(), 
									CCCallFunc.action(this, "removeRightBlock"), 
									CCCallFunc.action(this, "removeMiddleBlock"), 
									CCCallFunc.action(this, "removeLeftBlock"),
									CCCallFunc.action(this, "hideEffectSpakle"));
		effectSparkle.runAction(seq);
	}	
	
	/**
	 * Removes the bomb sprite at the end of its sequence or in the time-out teardown.
	 */
	public void hideEffectBomb() {
        effectBomb.removeFromParentAndCleanup(true);
    }
	
	/**
	 * Bomb counterpart of effectSparkle, with the same removal order.
	 */
	private void effectBomb() {
		CCAnimate animate;
	    CCSequence seq;
	    
	    if (!GameDoc.m_bEffectMute)
		    SoundManager.sharedSoundManager().playEffect(R.raw.bomb1);
	   	    
	    effectBomb = CCSprite.sprite("Comp-1_00000.png");
	    addChild(effectBomb, 3);
	    Macros.CORRECT_SCALE(effectBomb);
		effectBomb.setPosition(middleBlock.getPosition());
		animate = CCAnimate.action(0.3f, aniBomb, false);
		seq = CCSequence.actions(animate.copy(), 
									CCCallFunc.action(this, "removeRightBlock"), 
									CCCallFunc.action(this, "removeMiddleBlock"), 
									CCCallFunc.action(this, "removeLeftBlock"),
									CCCallFunc.action(this, "hideEffectBomb"));
		effectBomb.runAction(seq);
	}
    
    /**
     * Ends the lightning effect: stops the free scroll, restores the middle block's look and drops
     * the selection so the block stays in the column, then lays the middle column back on the grid
     * from -BLOCK_HEIGHT/2, since the scroll left it between rows.
     */
    public void selStopLightAnimation() {
		unschedule("onTimeEffectLight");
		middleBlock.stopAllActions();	
		middleBlock.setOpacity(255);
		middleBlock.setVisible(true);				
		middleBlock = null;
		
		int middleArrayCount = middleBlocks.size();
		float posHeight = -BLOCK_HEIGHT / 2.0f;
		for (int i = 0; i < middleArrayCount; i++) {
			BlockSprite getBlock = middleBlocks.get(i);
			getBlock.setPosition(Macros.m_szWindow.width / 2.0f, posHeight);
			posHeight += BLOCK_HEIGHT;
		}
		
		effectLight.stopAllActions();
		effectLight.removeFromParentAndCleanup(true);
	}
	
	/**
	 * Returns a matched pair when the effect keeps it on the board: unfreezes, restarts the step
	 * timer, and slides the left block back left and the right block back right, calling
	 * selcontinueGame when the right slide ends.
	 */
	public void restoreLRBlock() {
		isAllTimeMoveStop = false;
		sumTime = 0;
		leftBlock.runAction(CCMoveBy.action(0.1f, CGPoint.ccp(-ACTION_MOVE_DELTA_X, 0)));		
		CCSequence seq = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(ACTION_MOVE_DELTA_X, 0)),
				CCCallFunc.action(this, "selcontinueGame"));
		
		rightBlock.runAction(seq);
		
	}
	
	/**
	 * Lightning: plays a looping animation over the screen while the middle column scrolls freely,
	 * then after 6 seconds stops the scroll and returns the pair.
	 */
	private void effectLight() {
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.electricity);
		
		effectLight = CCSprite.sprite("lightning anim_00000.png");
		Macros.LOCATE_NODE_CENTER(effectLight);
		// The sprite is centred and scaled to twice its current scale on both axes.
		effectLight.setScaleX(effectLight.getScaleX() * 2.0f);
		effectLight.setScaleY(effectLight.getScaleY() * 2.0f);
		addChild(effectLight, 3);
		
		sumTime = 0;
		schedule("onTimeEffectLight");
		effectLight.runAction(CCRepeatForever.action(CCAnimate.action(0.3f, aniLight, false)));
		CCSequence seq = CCSequence.actions(CCDelayTime.action(6f), CCCallFunc.action(this, "selStopLightAnimation"), CCCallFunc.action(this, "restoreLRBlock"));
		runAction(seq);
	}
	
	/**
	 * This removes the current trio and then up to four more pairs, five in total. Each extra pair
	 * is the last left block with the first right block of the same type. The level can end
	 * partway through, in removeLeftBlock, and the loop then stops.
	 */
	public void minus5Blocks() {
		int i, j;
		int rightArrayCount;
		// Ending the level empties this list, even when the next level is loaded at once.
		ArrayList<BlockSprite> levelBlocks = leftBlocks;
		
		removeRightBlock();
		removeMiddleBlock();
		removeLeftBlock();
		for (j = 0; j < 4 && !levelBlocks.isEmpty(); j++) {
			leftBlock = leftBlocks.get(leftBlocks.size() - 1);
			rightArrayCount = rightBlocks.size();
			for (i = 0; i < rightArrayCount; i++) {						
				rightBlock = rightBlocks.get(i);
				if (leftBlock.m_Type == rightBlock.m_Type) {
					removeRightBlock();
					break;
				}
			}
			removeLeftBlock();
		}
	}
	
	/**
	 * Removes the minus5 pop at the end of its sequence or in the time-out teardown.
	 */
	public void hideEffectMinus5() {
        popMinus5.removeFromParentAndCleanup(true);
    }
	
	/**
	 * removeMiddleBlock is queued after minus5Blocks, which has already removed the middle block,
	 * so it finds middleBlock null and does nothing.
	 */
	private void effectMinus5() {
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.pop_up_good);
		
		popMinus5 = CCSprite.sprite("minus5.png");
		addChild(popMinus5, 3);
		popMinus5.setOpacity(0);
		popMinus5.setPosition(middleBlock.getPosition());
		
		CCSequence seq = CCSequence.actions(CCFadeIn.action(0.5f), CCFadeOut.action(0.5f), 
											CCCallFunc.action(this, "minus5Blocks"),
											CCCallFunc.action(this, "removeMiddleBlock"),
											CCCallFunc.action(this, "hideEffectMinus5"), 
											CCCallFunc.action(this, "selcontinueGame"));
		popMinus5.runAction(seq);
	}
    
	/**
	 * Ends the invisible effect: restores and deselects the middle block, then stops the animation
	 * and calls restoreTexture on every block, also making the middle blocks visible again. The
	 * side lists are walked with the left count, so both have to be the same length.
	 */
	public void stopInvisibleAnimation() {
		middleBlock.stopAllActions();	
		middleBlock.setOpacity(255);
		middleBlock.setVisible(true);				
		middleBlock = null;
		
		BlockSprite curBlock;
		int leftArrayCount = leftBlocks.size();
		int i;
		
		for (i = 0; i< leftArrayCount; i++) {
			curBlock = leftBlocks.get(i);
			curBlock.stopAllActions();
			curBlock.restoreTexture();
			
			curBlock = rightBlocks.get(i);
			curBlock.stopAllActions();
			curBlock.restoreTexture();			
		}
		
		int middleArrayCount = middleBlocks.size();
		for (i = 0; i < middleArrayCount; i++) {
			curBlock = middleBlocks.get(i);		
			
			curBlock.setVisible(true);
			curBlock.stopAllActions();				
			curBlock.restoreTexture();
		}
	}
	
	/**
	 * Ends the ice effect the same way as stopInvisibleAnimation, without the visibility reset of
	 * the middle blocks.
	 */
	public void stopIceAnimation() {
		middleBlock.stopAllActions();	
		middleBlock.setOpacity(255);
		middleBlock.setVisible(true);				
		middleBlock = null;
		
		BlockSprite curBlock;
		int leftArrayCount = leftBlocks.size();
		int i;
		
		for (i = 0; i< leftArrayCount; i++) {
			curBlock = leftBlocks.get(i);
			curBlock.stopAllActions();
			curBlock.restoreTexture();
			
			curBlock = rightBlocks.get(i);
			curBlock.stopAllActions();
			curBlock.restoreTexture();			
		}
		
		int middleArrayCount = middleBlocks.size();
		for (i = 0; i < middleArrayCount; i++) {
			curBlock = middleBlocks.get(i);			
			curBlock.stopAllActions();				
			curBlock.restoreTexture();
		}
	}	
	
	/**
	 * Ice: loops the ice animation on every block of all three columns for 6 seconds, then stops
	 * it and returns the pair. The action is copied for each block because one action instance
	 * runs on one node.
	 */
	private void effectIce() {
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.ice);
		
		BlockSprite curBlock;
		int leftArrayCount = leftBlocks.size();
		int i;
		for (i = 0; i< leftArrayCount; i++) {
			curBlock = leftBlocks.get(i);
			curBlock.runAction(CCRepeatForever.action(CCAnimate.action(0.3f, aniIce, true).copy()));
			
			curBlock = rightBlocks.get(i);
			curBlock.runAction(CCRepeatForever.action(CCAnimate.action(0.3f, aniIce, true).copy()));			
		}
		
		int middleArrayCount = middleBlocks.size();
		for (i = 0; i < middleArrayCount; i++) {
			curBlock = middleBlocks.get(i);
			curBlock.runAction(CCRepeatForever.action(CCAnimate.action(0.3f, aniIce, true).copy()));
		}
		
		CCSequence seq = CCSequence.actions(CCDelayTime.action(6f), CCCallFunc.action(this, "stopIceAnimation"), CCCallFunc.action(this, "restoreLRBlock"));
		runAction(seq);
	}
	
	/**
	 * Adds five pairs: each drawn type goes to a new left and a new right block, inserted at
	 * separate random indices, so a pair need not share a row. Each block then passes through
	 * blocksResort to bring any block outside the column's band back in, and more than 99 pairs
	 * ends the round.
	 */
	public void selRealPlus5Blocks() {
		int i;
		for (i = 0; i < 5; i++) {
			int randNum = MathUtils.random(6);
			BlockSprite newBlock = BlockSprite.sprite(randNum);
			BlockSprite newBlock1 = BlockSprite.sprite(randNum);
			addChild(newBlock);
			addChild(newBlock1);
			int arrayCount = leftBlocks.size();
			
			randNum = MathUtils.random(arrayCount - 1);			
			leftBlocks.add(randNum, newBlock);
			randNum = MathUtils.random(rightBlocks.size() - 1);			
			rightBlocks.add(randNum, newBlock1);
		}
		
		int arrayCount = leftBlocks.size();
		for (i = 0; i < arrayCount; i++) {
			BlockSprite curBlock = leftBlocks.get(i);						
			blocksResort(curBlock, arrayCount, false);
			
			curBlock = rightBlocks.get(i);						
			blocksResort(curBlock, arrayCount, false);
		}
		
		pairCount = leftBlocks.size();
		updatePairCount();
		
		if (arrayCount > 99)
			gameover99Blocks();
	}
	
	/**
	 * The side blocks slide back out first. The pairs are added only once the right block has
	 * returned, after the game goes on, so that a game over from them holds.
	 */
	public void plus5Blocks() {
		leftBlock.runAction(CCMoveBy.action(0.1f, CGPoint.ccp(-ACTION_MOVE_DELTA_X, 0)));
				
		CCSequence seq = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(ACTION_MOVE_DELTA_X, 0)),
				CCCallFunc.action(this, "selcontinueGame"), CCCallFunc.action(this, "selRealPlus5Blocks")
				);
		rightBlock.runAction(seq);			
	}
	
	/**
	 * Stops and removes the plus5 pop; used in the time-out teardown.
	 */
	public void stopPlus5() {
		popPlus5.stopAllActions();
		popPlus5.removeFromParentAndCleanup(true);
	}
	
	/**
	 * Plus5: shows the pop at the middle block, then restores and deselects the plus5 block so it
	 * stays in the column; after the one-second fade plus5Blocks returns the pair and adds the
	 * blocks.
	 */
	private void effectPlus5() {
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.pop_up_bad);
		
		popPlus5 = CCSprite.sprite("pop+5.png");
		addChild(popPlus5, 3);
		popPlus5.setOpacity(0);
		popPlus5.setPosition(middleBlock.getPosition());
		
		middleBlock.stopAllActions();
		middleBlock.setOpacity(255);
		middleBlock.setVisible(true);		
		middleBlock = null;
		
		CCSequence seq = CCSequence.actions(CCFadeIn.action(0.5f), 
								CCFadeOut.action(0.5f), 
								CCCallFunc.action(this, "plus5Blocks"));
		popPlus5.runAction(seq);
	}
	
	/**
	 * Hides both arrow pops and releases the animation built by effectArrow.
	 */
	public void endEffectArrow() {
		popArrowUp.stopAllActions();
		popArrowDown.stopAllActions();
		popArrowDown.setVisible(false);
		popArrowUp.setVisible(false);
		aniArrow.removeItself();
	}
	
	/**
	 * Arrow: reverses the middle column's direction, plays the arrow frames once on the block and
	 * shows the pop for the new direction. After the one-second fade it removes the middle, right
	 * and left blocks, left last.
	 */
	private void effectArrow() {
		if (!GameDoc.m_bEffectMute) 
			SoundManager.sharedSoundManager().playEffect(R.raw.arrow);
				
		isMoveDown = !isMoveDown;
		
		// The arrow animation is built on each use rather than in loadEffectAnimation.
		aniArrow = CCAnimation.animation("Arrow");
    	for (int i = 1; i <= 4; i++) {
    		aniArrow.addFrame(String.format("arrow%d.png", i));
		}
    	
    	middleBlock.stopAllActions();
    	middleBlock.setOpacity(255);
		middleBlock.setVisible(true);		
		middleBlock.runAction(CCAnimate.action(0.1f, aniArrow, false).copy());
		
		if (isMoveDown) {
			popArrowDown.setVisible(true);
			popArrowDown.setOpacity(0);			
			CCSequence seq = CCSequence.actions(CCFadeIn.action(0.5f), CCFadeOut.action(0.5f), CCCallFunc.action(this, "endEffectArrow"), 
												CCCallFunc.action(this, "removeMiddleBlock"), CCCallFunc.action(this, "removeRightBlock"), CCCallFunc.action(this, "removeLeftBlock"));
			popArrowDown.runAction(seq);
		} else {
			popArrowUp.setVisible(true);
			popArrowUp.setOpacity(0);
			CCSequence seq = CCSequence.actions(CCFadeIn.action(0.5f), CCFadeOut.action(0.5f), CCCallFunc.action(this, "endEffectArrow"), 
												CCCallFunc.action(this, "removeMiddleBlock"), CCCallFunc.action(this, "removeRightBlock"), CCCallFunc.action(this, "removeLeftBlock"));
			popArrowUp.runAction(seq);
		}
	}
	
	/**
	 * Same removal as minus5Blocks but with up to nine extra pairs, ten in total, stopping early
	 * if the level ends.
	 */
	public void minus10Blocks() {
		int i, j;
		int rightArrayCount;
		// Ending the level empties this list, even when the next level is loaded at once.
		ArrayList<BlockSprite> levelBlocks = leftBlocks;
		
		removeRightBlock();
		removeMiddleBlock();
		removeLeftBlock();
		for (j = 0; j < 9 && !levelBlocks.isEmpty(); j++) {
			leftBlock = leftBlocks.get(leftBlocks.size() - 1);
			rightArrayCount = rightBlocks.size();
			for (i = 0; i < rightArrayCount; i++) {						
				rightBlock = rightBlocks.get(i);
				if (leftBlock.m_Type == rightBlock.m_Type) {
					removeRightBlock();
					break;
				}
			}
			removeLeftBlock();
		}
	}
	
	/**
	 * Hides the reusable minus10 pop instead of removing it, since loadEffectAnimation creates it
	 * only once per call.
	 */
	public void hideEffectMinus10() {
		popMinus10.stopAllActions();		
		popMinus10.setVisible(false);
	}
	
	/**
	 * Minus10: fades the reusable pop in and out at the middle block, then removes ten pairs,
	 * hides the pop and lets play go on.
	 */
	private void effectMinus10() {
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.pop_up_good);
		
		popMinus10.setVisible(true);
		popMinus10.setOpacity(0);
		popMinus10.setPosition(middleBlock.getPosition());
		CCSequence seq = CCSequence.actions(CCFadeIn.action(0.5f), 
											CCFadeOut.action(0.5f), 
											CCCallFunc.action(this, "minus10Blocks"),
											CCCallFunc.action(this, "removeMiddleBlock"),
											CCCallFunc.action(this, "hideEffectMinus10"), 
											CCCallFunc.action(this, "selcontinueGame"));
		popMinus10.runAction(seq);
	}
	
	/**
	 * Invisible: loops the invisible animation on every block of all three columns for 6 seconds,
	 * then restores them and returns the pair.
	 */
	private void effectInvisible() {
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.invisible_block);
		
		BlockSprite curBlock;
		int leftArrayCount = leftBlocks.size();
		int i;
		for (i = 0; i< leftArrayCount; i++) {
			curBlock = leftBlocks.get(i);
			curBlock.runAction(CCRepeatForever.action(CCAnimate.action(0.3f, aniInvisible, true).copy()));
			
			curBlock = rightBlocks.get(i);
			curBlock.runAction(CCRepeatForever.action(CCAnimate.action(0.3f, aniInvisible, true).copy()));			
		}
		
		int middleArrayCount = middleBlocks.size();
		for (i = 0; i < middleArrayCount; i++) {
			curBlock = middleBlocks.get(i);
			curBlock.runAction(CCRepeatForever.action(CCAnimate.action(0.3f, aniInvisible, true).copy()));
		}
		
		CCSequence seq = CCSequence.actions(CCDelayTime.action(6f), 
											CCCallFunc.action(this, "stopInvisibleAnimation"), 
											CCCallFunc.action(this, "restoreLRBlock"));
		runAction(seq);
	}
	
	/**
	 * This adds ten matching pairs at random positions and re-lays both columns from half a row
	 * below the bottom, lrMargin in from the edges as loadBlocks lays them. A column of five or
	 * fewer is lifted by two rows. More than 99 pairs ends the game.
	 */
	public void selRealPlus10Blocks() {
		int i;
		for (i = 0; i < 10; i++) {
			int randNum = MathUtils.random(6);
			BlockSprite newBlock = BlockSprite.sprite(randNum);
			BlockSprite newBlock1 = BlockSprite.sprite(randNum);
			addChild(newBlock);
			addChild(newBlock1);
			int arrayCount = leftBlocks.size();
			
			randNum = MathUtils.random(arrayCount - 1);			
			leftBlocks.add(randNum, newBlock);
			randNum = MathUtils.random(rightBlocks.size() - 1);			
			rightBlocks.add(randNum, newBlock1);
		}
		
		int arrayCount = leftBlocks.size();
		// With 12 pairs and a row of 68, left row i goes to y = -34 + 68i, the top pair at 714.
		float posY = -BLOCK_HEIGHT / 2.0f;
		for (i = 0; i < arrayCount; i++) {
			BlockSprite curBlock = leftBlocks.get(i);
			if (arrayCount > 5) {
				curBlock.setPosition(BLOCK_WIDTH / 2.0f + lrMargin, posY);
				
				curBlock = rightBlocks.get(i);
				curBlock.setPosition(Macros.m_szWindow.width - BLOCK_WIDTH / 2.0f - lrMargin, posY);
			} else {
				curBlock.setPosition(BLOCK_WIDTH / 2.0f + lrMargin, BLOCK_HEIGHT * 2.0f + posY);
				
				curBlock = rightBlocks.get(i);
				curBlock.setPosition(Macros.m_szWindow.width - BLOCK_WIDTH / 2.0f - lrMargin, BLOCK_HEIGHT * 2.0f + posY);
			}
			posY += BLOCK_HEIGHT;			
		}
		
		pairCount = leftBlocks.size();
		updatePairCount();	
		popPlus10.setVisible(false);
		
		if (arrayCount > 99)
			gameover99Blocks();
	
	}

	/**
	 * Like plus5Blocks: slides the pair back out and continues play before selRealPlus10Blocks
	 * adds the ten pairs.
	 */
	public void plus10Blocks() {
		leftBlock.runAction(CCMoveBy.action(0.1f, CGPoint.ccp(-ACTION_MOVE_DELTA_X, 0)));
			
		CCSequence seq = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(ACTION_MOVE_DELTA_X, 0)),
				CCCallFunc.action(this, "selcontinueGame"),
				CCCallFunc.action(this, "selRealPlus10Blocks")
				);
		rightBlock.runAction(seq);	
	}
	
	/**
	 * Unfreezes play and restarts the middle step's distance count.
	 */
	public void selcontinueGame() {
		isAllTimeMoveStop = false;
		sumMidMove = 0;
	}
	
	/**
	 * Stops and hides the reusable plus10 pop; used in the time-out teardown.
	 */
	public void stopPlus10() {		
		popPlus10.stopAllActions();
		popPlus10.setVisible(false);
	}
	
	/**
	 * Plus10 for the rolling block: shows the pop at the position saved before the rolling block
	 * was queued for removal, and leaves middleBlock alone.
	 */
	private void effectPlus10(CGPoint middleBlockPos) {
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.pop_up_bad);
		
		popPlus10.setVisible(true);
		popPlus10.setOpacity(0);
		popPlus10.setPosition(middleBlockPos);
		
		CCSequence seq = CCSequence.actions(CCFadeIn.action(0.5f), 
											CCFadeOut.action(0.5f), 
											CCCallFunc.action(this, "plus10Blocks"));
		popPlus10.runAction(seq);
	}
	
	/**
	 * Plus10: shows the pop at the plus10 block, restores and deselects it so it stays in the
	 * column, then plus10Blocks returns the pair and adds the blocks.
	 */
	private void effectPlus10() {
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.pop_up_bad);
		
		popPlus10.setVisible(true);
		popPlus10.setOpacity(0);
		popPlus10.setPosition(middleBlock.getPosition());
		
		middleBlock.stopAllActions();
		middleBlock.setOpacity(255);
		middleBlock.setVisible(true);		
		middleBlock = null;
		
		CCSequence seq = CCSequence.actions(CCFadeIn.action(0.5f), 
								CCFadeOut.action(0.5f), 
								CCCallFunc.action(this, "plus10Blocks"));
		popPlus10.runAction(seq);
	}
	
	/**
	 * Closes the lock: creates the two halves on first use, the top half anchored by its bottom
	 * edge at the screen top and the bottom half by its top edge at the screen bottom, then slides
	 * them over 0.3 seconds to leave one row open around mid-height. With a window 480 high and a
	 * row of 68 the edges stop at 274 and 206.
	 */
	public void lockClose() {
		if (!GameDoc.m_bEffectMute)			
			SoundManager.sharedSoundManager().playEffect(R.raw.lock_block);
		
		if (effectLockT == null) {
	    	effectLockT = CCSprite.sprite("MC-125616090-2.png");
			effectLockT.setAnchorPoint(0.0f, 0.0f);
			Macros.LOCATE_NODE(effectLockT, 0.0f, Macros.m_szLogical.height);
	    	addChild(effectLockT, 3);
		}
		if (effectLockB == null) {
	    	effectLockB = CCSprite.sprite("MC-125616090-1.png");
			effectLockB.setAnchorPoint(0.0f, 1.0f);
			Macros.LOCATE_NODE(effectLockB, 0.0f, 0.0f);
	    	addChild(effectLockB, 3);  
		}
	    
		effectLockT.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(0, Macros.m_szWindow.height / 2.0f + BLOCK_HEIGHT / 2.0f)));
	    effectLockB.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(0, Macros.m_szWindow.height / 2.0f - BLOCK_HEIGHT / 2.0f)));		
	}
	
	/**
	 * Slides the two halves back to the screen edges.
	 */
	public void lockOpen() {
		if (!GameDoc.m_bEffectMute)			
			SoundManager.sharedSoundManager().playEffect(R.raw.lock_block);
		
	    effectLockT.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(0, Macros.m_szWindow.height)));
	    effectLockB.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(0, 0)));
	}
	
	/**
	 * Removes and nulls both halves so the next lockClose creates them again; a half that is
	 * already null is skipped.
	 */
	public void stopEffectLock() {
		if (effectLockT != null) {
			effectLockT.stopAllActions();
		    effectLockT.removeFromParentAndCleanup(true);
		    effectLockT = null;
		}
		if (effectLockB != null) {
			effectLockB.stopAllActions();
		    effectLockB.removeFromParentAndCleanup(true);
		    effectLockB = null;
		}
	}
	
	/**
	 * Lock: deselects the lock block so it stays, closes the lock, returns the pair at once so
	 * play goes on with most of the screen covered, and opens the lock and removes its halves
	 * after 8 seconds.
	 */
	private void effectLock() {
		middleBlock.stopAllActions();
		middleBlock.setOpacity(255);
		middleBlock.setVisible(true);		
		middleBlock = null;
			
		CCSequence seq = CCSequence.actions(
			CCCallFunc.action(this, "lockClose"), 
			CCCallFunc.action(this, "restoreLRBlock"), 
			CCDelayTime.action(8f),
			CCCallFunc.action(this, "lockOpen"), 
			CCCallFunc.action(this, "stopEffectLock")
		);
		runAction(seq);
	}
	
	/**
	 * Countdown step: ticks and decrements nClock, and while it is still positive shows that digit
	 * for one second, then calls itself again. Starting from 9, digits 8 down to 1 appear, and the
	 * ninth call, at zero, ends the clock. The digits use the same images as the level banner.
	 */
	public void showClock() {
		if (!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.clock_tick);
		
		--nClock;
		if (nClock <= 0)
			isActiveClock = false;
		else {
			CCSprite sprtClock = CCSprite.sprite(String.format("%d.png", nClock));
	        Macros.LOCATE_NODE_CENTER(sprtClock);
	        addChild(sprtClock, 3);
	        
	        sprtClock.setOpacity(0);
	        CCSequence seq = CCSequence.actions(CCFadeIn.action(0.5f), CCFadeOut.action(0.5f), CCCallFunc.action(this, "showClock"));
		    sprtClock.runAction(seq);
		}
	}

	/**
	 * Clock: stops middle steps through isActiveClock and starts the countdown, then removes the
	 * right, middle and left blocks straight away.
	 */
	private void effectClock() {
		nClock = 9;
		isActiveClock = true;
		CCSequence seq = CCSequence.actions(
			CCCallFunc.action(this, "showClock"), 
			CCCallFunc.action(this, "removeRightBlock"), 
			CCCallFunc.action(this, "removeMiddleBlock"), 
			CCCallFunc.action(this, "removeLeftBlock")
		);
		runAction(seq);
	}
	
	/**
	 * Rolling: a random draw below 5 removes the rolling block and runs plus10 at its position,
	 * any other draw runs minus10. The position is read first because removeMiddleBlock nulls
	 * middleBlock.
	 */
	private void effectRolling() {
		int randNum = MathUtils.random(9);
		if (randNum < 5) {
			CGPoint midPos = middleBlock.getPosition();
			runAction(CCCallFunc.action(this, "removeMiddleBlock"));
			effectPlus10(midPos);
		}
		else
			effectMinus10();
	}
	
	/**
	 * Runs from the left block's match sequence once its slide ends, applying the middle block's
	 * effect and score. Colour and bomb matches pay 100, 200, 500 and then 1000 for each further
	 * match in a chain, so four in a row without a drag give 1800; special blocks change the score
	 * by a fixed amount and leave the chain alone.
	 */
	public void processEffect() {
		switch (middleBlock.m_Type) {
		case BT_blue:
			effectSparkle();
			if (flagContinueSum >= 3)
				curGameScore += 1000;
			else if (flagContinueSum == 2)
				curGameScore += 500;
			else if (flagContinueSum == 1)
				curGameScore += 200;
			else if (flagContinueSum == 0)
				curGameScore += 100;
			++flagContinueSum;
			break;
			
		case BT_green:
			effectSparkle();
			if (flagContinueSum >= 3)
				curGameScore += 1000;
			else if (flagContinueSum == 2)
				curGameScore += 500;
			else if (flagContinueSum == 1)
				curGameScore += 200;
			else if (flagContinueSum == 0)
				curGameScore += 100;
			++flagContinueSum;
			break;
			
		case BT_orange:
			effectSparkle();
			if (flagContinueSum >= 3)
				curGameScore += 1000;
			else if (flagContinueSum == 2)
				curGameScore += 500;
			else if (flagContinueSum == 1)
				curGameScore += 200;
			else if (flagContinueSum == 0)
				curGameScore += 100;
			++flagContinueSum;
			break;
			
		case BT_pink:
			effectSparkle();
			if (flagContinueSum >= 3)
				curGameScore += 1000;
			else if (flagContinueSum == 2)
				curGameScore += 500;
			else if (flagContinueSum == 1)
				curGameScore += 200;
			else if (flagContinueSum == 0)
				curGameScore += 100;
			++flagContinueSum;
			break;
			
		case BT_purp:
			effectSparkle();
			if (flagContinueSum >= 3)
				curGameScore += 1000;
			else if (flagContinueSum == 2)
				curGameScore += 500;
			else if (flagContinueSum == 1)
				curGameScore += 200;
			else if (flagContinueSum == 0)
				curGameScore += 100;
			++flagContinueSum;
			break;
			
		case BT_red:
			effectSparkle();
			if (flagContinueSum >= 3)
				curGameScore += 1000;
			else if (flagContinueSum == 2)
				curGameScore += 500;
			else if (flagContinueSum == 1)
				curGameScore += 200;
			else if (flagContinueSum == 0)
				curGameScore += 100;
			++flagContinueSum;
			break;
			
		case BT_yellow:
			effectSparkle();
			if (flagContinueSum >= 3)
				curGameScore += 1000;
			else if (flagContinueSum == 2)
				curGameScore += 500;
			else if (flagContinueSum == 1)
				curGameScore += 200;
			else if (flagContinueSum == 0)
				curGameScore += 100;
			++flagContinueSum;
			break;
		case BT_bomb:
			effectBomb();
			if (flagContinueSum >= 3) 
				curGameScore += 1000;
			else if (flagContinueSum == 2)
				curGameScore += 500;
			else if (flagContinueSum == 1)
				curGameScore += 200;
			else if (flagContinueSum == 0)
				curGameScore += 100;
			++flagContinueSum;
			break;
		// Lightning, ice, plus5, invisible, plus10 and lock each cost 500; minus5, arrow, minus10,
		// clock and rolling each add 100.
		case BT_lightning:
			effectLight();
			curGameScore -= 500;
			break;
		case BT_minus5:
			effectMinus5();
			curGameScore += 100;
			break;
		case BT_ice:
			effectIce();
			curGameScore -= 500;
			break;
		case BT_plus5:
			effectPlus5();
			curGameScore -= 500;
			break;
		case BT_arrow:
			effectArrow();
			curGameScore += 100;
			break;
		case BT_minus10: 
			effectMinus10();
			curGameScore += 100;
			break;
		case BT_invisible:
			effectInvisible();
			curGameScore -= 500;
			break;
		case BT_plus10: 
			effectPlus10();
			curGameScore -= 500;
			break;
		case BT_lock: 
			effectLock();
			curGameScore -= 500;
			break;
		case BT_clock:
			effectClock();
			curGameScore += 100;
			break;
		case BT_rolling:
			effectRolling();
			curGameScore += 100;
			break;
		default:
			break;
		}
		updateScore();
	}

	/**
	 * Completes the level: stores the score in the document, saves a high score, stops the layer's
	 * actions, the countdown and the middle step, and records the level as won, persisted under
	 * IS_SUCCESS plus the zero-based level, e.g. IS_SUCCESS2 for level 3. It then opens the
	 * preview screen unless that level's preview is turned off, in which case a level below 13
	 * advances in place.
	 */
	private void levelComplete() {
		doc.m_nScore = curGameScore;
		if (curGameScore > GameSetting.getIntValue("HIGH_SCORE", 0)) 
			GameSetting.putValue("HIGH_SCORE", curGameScore);
		
		stopAllActions();
		unschedule("onTime");
		unschedule("onTimeMiddleMove");
		if (!doc.isSuccess[doc.m_nLevel - 1]) {
			doc.isSuccess[doc.m_nLevel - 1] = true;
			GameSetting.putValue(String.format("IS_SUCCESS%d", doc.m_nLevel - 1), true);
		}
		
		if (!doc.isDontShow[doc.m_nLevel - 1]) {
			Macros.REPLACE_LAYER_WITH_FADE(this, new PreviewLayer(), 0.3f, ccColor3B.ccBLACK);
		} else {
			if (doc.m_nLevel < 13) {
				doc.levelUp();
				// Animations load before resetGame because the level 13 loader inside it needs
				// aniRolling.
				loadEffectAnimation();
				resetGame();
			}			
		}
	}	
	
	/**
	 * Removes the selected left block, ending the level once no pairs remain. Otherwise the column
	 * shifts up one row whenever it shrinks to 7, 5 or 3 blocks, matching the higher bands in
	 * blocksResort, and blocks above the removed slot drop one row to close the gap; a single
	 * block goes on the fourth tap row. Clearing the freeze at the end is what lets play continue
	 * after effects that remove the pair.
	 */
	public void removeLeftBlock() {
		int i;
		BlockSprite curBlock; 
		dedPosMove_L = leftBlock.getPosition().y;
		leftBlock.stopAllActions();
		leftBlock.removeFromParentAndCleanup(true);
		leftBlocks.remove(leftBlock);
		
		pairCount = leftBlocks.size();		
		updatePairCount();				
		// Removing the last pair ends the level right away. Callers that loop over several
		// removals must stop once the list they remove from is empty.
		if (pairCount == 0) {
			isAllTimeMoveStop = true;
			sumTime = 0;
			levelComplete();
		} else {
			int arrayLenght = leftBlocks.size();
			if (arrayLenght == 7) {
				// The removed slot moves up with the column, so the gap test compares against its
				// new height.
				dedPosMove_L += BLOCK_HEIGHT;
				for (i = 0; i < arrayLenght; i++) {
					curBlock = leftBlocks.get(i);
					curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT);
				}
			} else if (arrayLenght == 5) {
				dedPosMove_L += BLOCK_HEIGHT;
				for (i = 0; i < arrayLenght; i++) {
					curBlock = leftBlocks.get(i);
					curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT);
				}
			} else if (arrayLenght == 3) {
				dedPosMove_L += BLOCK_HEIGHT;
				for (i = 0; i < arrayLenght; i++) {
					curBlock = leftBlocks.get(i);
					curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT);
				}
			}
			
			if (leftBlocks.size() == 1) {
				curBlock = leftBlocks.get(leftBlocks.size() - 1);
				// BLOCK_HEIGHT/2 + 3 rows is the centre of the fourth tap row, inside the
				// one-block band of blocksResort.
				curBlock.setPosition(curBlock.getPosition().x, BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3);
				moveSum_L = 0.0f;
				endMove_L = 0.0f;
				isStop_L = true;
			} else {
				int arrayCount = leftBlocks.size();
				for (i = 0; i < arrayCount; i++) {
					curBlock = leftBlocks.get(i);
					if (curBlock.getPosition().y > dedPosMove_L)
						curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT);
				}
			}
			isAllTimeMoveStop = false;
			sumTime = 0;
		}
	}

	/**
	 * Precondition: leftBlock is set. The left block's height is used as the reference row for
	 * closing the gap in the middle column. After the call middleBlock is null, so it must run after
	 * anything that still reads it; a second call then does nothing.
	 */
	public void removeMiddleBlock() {
		BlockSprite curBlock;
		int i, arrayCount;
		
		if (middleBlock == null)
			return;
		dedPosMove_M = leftBlock.getPosition().y;
		middleBlock.stopAllActions();
		middleBlock.removeFromParentAndCleanup(true);
		middleBlocks.remove(middleBlock);
		middleBlock = null;
		// Restarts the step timer so the next middle step waits a full interval.
		sumTime = 0;
		
		arrayCount = middleBlocks.size();			
		for (i = 0; i < arrayCount; i++) {
			curBlock = middleBlocks.get(i);
			if (curBlock.getPosition().y > dedPosMove_M)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT);
		}
	}

	/**
	 * Right-column counterpart of removeLeftBlock, without the pair count or the level end; an
	 * emptied column gets no further work.
	 */
	public void removeRightBlock() {
		BlockSprite curBlock;
		int arrayLenght, i, arrayCount;
		dedPosMove_R = rightBlock.getPosition().y;
		rightBlock.stopAllActions();
		rightBlock.removeFromParentAndCleanup(true);
		rightBlocks.remove(rightBlock);
		
		if (rightBlocks.size() != 0) {
			arrayLenght = rightBlocks.size();
			if (arrayLenght == 7) {
				dedPosMove_R += BLOCK_HEIGHT;
				for (i = 0; i < arrayLenght; i++) {
					curBlock = rightBlocks.get(i);
					curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT);
				}
			} else if (arrayLenght == 5) {
				dedPosMove_R += BLOCK_HEIGHT;
				for (i = 0; i < arrayLenght; i++) {
					curBlock = rightBlocks.get(i);
					curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT);
				}
			} else if (arrayLenght == 3) {
				dedPosMove_R += BLOCK_HEIGHT;
				for (i = 0; i < arrayLenght; i++) {
					curBlock = rightBlocks.get(i);
					curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT);
				}
			} 
			
			if (rightBlocks.size() == 1) {
				curBlock = rightBlocks.get(0);
				curBlock.setPosition(curBlock.getPosition().x, BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3);
				moveSum_R = 0.0f;
				endMove_R = 0.0f;
				isStop_R = true;
			} else {		
				arrayCount = rightBlocks.size();			
				for (i = 0; i < arrayCount; i++) {
					curBlock = rightBlocks.get(i);
					if (curBlock.getPosition().y > dedPosMove_R)
						curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT);
				}
				moveSum_R = 0.0f;
			}
		}
	}
	
	/**
	 * Tests the tapped row centred at rateY, only while all three columns rest and play is not
	 * frozen. It finds the block containing the row in each column, giving up if a side drag is
	 * under way, and needs left and right blocks of one type plus some middle block. Level 1
	 * accepts only a three-way match; later levels also accept any middle type past BT_yellow. An
	 * accepted match freezes play and slides both side blocks toward the middle, the left one then
	 * calling processEffect.
	 */
	private void compareResult(float rateY) {
		float tmpX;
		BlockSprite curBlock;		
		// BT_none marks a column where no block contains the row.
		BLOCK_TYPE leftBlockType = BLOCK_TYPE.BT_none;
		BLOCK_TYPE rightBlockType = BLOCK_TYPE.BT_none;
		BLOCK_TYPE middleBlockType = BLOCK_TYPE.BT_none;
		int arrayCount;
		int i;
		if (isStop_M && isStop_L && isStop_R && !isAllTimeMoveStop) {
			middleBlock = null;
			leftBlock = null;
			rightBlock = null;
			tmpX = 0.0f;
			for (i = 0; i < 2; i++) {
				if (i == 0)
					tmpX = BLOCK_WIDTH / 2.0f;
				else
					tmpX = Macros.m_szWindow.width - BLOCK_WIDTH / 2.0f;
				
				if (i == 0) {
					arrayCount = leftBlocks.size();
					for (int j = 0; j < arrayCount; j++) {
						curBlock = leftBlocks.get(j);
						// A drag still under way on this side makes the whole test give up.
						if (moveSum_L != 0.0f || !isStop_L)
							return;										
						if (CGRect.containsPoint(curBlock.getRect(), CGPoint.ccp(tmpX, rateY))) {
							leftBlockType = curBlock.m_Type;
							leftBlock = curBlock;
							leftBlockIndex = j;
							break;
						}
					}
				} else {
					arrayCount = rightBlocks.size();
					for (int j = 0; j < arrayCount; j++) {
						curBlock = rightBlocks.get(j);
						if (moveSum_R != 0.0f || !isStop_R)
							return;										
						if (CGRect.containsPoint(curBlock.getRect(), CGPoint.ccp(tmpX, rateY))) {
							rightBlockType = curBlock.m_Type;
							rightBlock = curBlock;
							rightBlockIndex = j;
							break;
						}
					}
				}				
			}
			
			arrayCount = middleBlocks.size();
			for (i = 0; i < arrayCount; i++) {
				curBlock = middleBlocks.get(i);
				if (CGRect.containsPoint(curBlock.getRect(), CGPoint.ccp(Macros.m_szWindow.width / 2.0f, rateY))) {
					middleBlockType = curBlock.m_Type;
					middleBlock = curBlock;
					middleBlockIndex = i;
					break;
				}
			}	
			
			if (leftBlockType != BLOCK_TYPE.BT_none && rightBlockType != BLOCK_TYPE.BT_none && middleBlock != null && leftBlock != null && rightBlock != null 
				&& (leftBlockType == rightBlockType) 
				&& (middleBlock != null)) {
				
				// Default sequences: both sides slide in and fade, processEffect running once the
				// left slide ends.
				CCSequence seq1 = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(ACTION_MOVE_DELTA_X, 0)), CCCallFunc.action(this, "processEffect"), CCFadeOut.action(0.2f));
				CCSequence seq2 = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(-ACTION_MOVE_DELTA_X, 0)), CCFadeOut.action(0.2f));
				
				// At level 1 a middle block of another type starts nothing.
				if (doc.m_nLevel == 1) {
					if (leftBlockType == middleBlockType) {
						isAllTimeMoveStop = true;
						
						seq1 = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(ACTION_MOVE_DELTA_X, 0)), CCCallFunc.action(this, "processEffect"), CCFadeOut.action(0.2f));
						seq2 = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(-ACTION_MOVE_DELTA_X, 0)), CCFadeOut.action(0.2f));
						
						leftBlock.runAction(seq1);						
						rightBlock.runAction(seq2);						
						middleBlock.runAction(CCFadeOut.action(0.3f));
					}
					return;
				}
				else if (leftBlockType == middleBlockType || middleBlockType.ordinal() > BLOCK_TYPE.BT_yellow.ordinal()) {
					isAllTimeMoveStop = true;
					// These types may leave the pair on the board, so the side blocks slide in
					// without fading and the middle block stays visible; restoreLRBlock or the
					// plus effects slide them back.
					if (middleBlockType == BLOCK_TYPE.BT_lightning 
					 || middleBlockType == BLOCK_TYPE.BT_ice 
					 || middleBlockType == BLOCK_TYPE.BT_plus5 
					 || middleBlockType == BLOCK_TYPE.BT_invisible 
					 || middleBlockType == BLOCK_TYPE.BT_plus10 
					 || middleBlockType == BLOCK_TYPE.BT_lock
					 || middleBlockType == BLOCK_TYPE.BT_rolling) {
						seq1 = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(ACTION_MOVE_DELTA_X, 0)), CCCallFunc.action(this, "processEffect"));
						seq2 = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(-ACTION_MOVE_DELTA_X, 0)));
					} else {
						// The remaining accepted types remove the trio, so all three fade.
						seq1 = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(ACTION_MOVE_DELTA_X, 0)), CCCallFunc.action(this, "processEffect"), CCFadeOut.action(0.2f));
						seq2 = CCSequence.actions(CCMoveBy.action(0.1f, CGPoint.ccp(-ACTION_MOVE_DELTA_X, 0)), CCFadeOut.action(0.2f));
						middleBlock.runAction(CCFadeOut.action(0.3f));
					}					
					leftBlock.runAction(seq1);					
					rightBlock.runAction(seq2);
				}
				else {
					// A middle block that neither matches nor is special clears the selection and
					// leaves play running.
					leftBlock = null;
					rightBlock = null;
					middleBlock = null;
					return;
				}
			}
			else
				return;			
		}
	}
	
	/**
	 * Wraps a block into its column's vertical band, one column height tall, whose lower edge is
	 * -BLOCK_HEIGHT/2 plus 4, 3, 2, 1 or 0 rows for counts of 1, up to 3, up to 5, up to 7 and
	 * more. A block whose top is below the band moves up by count rows, one above it moves down by
	 * count rows. With 30 blocks of 68 the band runs from -34 to 2006, and a top at -40 moves up
	 * 2040.
	 */
	private void blocksResort(BlockSprite curBlock, int arrayCount, boolean isSnap) {
		if (arrayCount == 1) {
			if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f < -BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 4)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT * arrayCount);
			else if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f > BLOCK_HEIGHT * (arrayCount - 1) + BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 4)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT * arrayCount);
		} 
		else if (arrayCount <= 3) {
			if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f < -BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT * arrayCount);
			else if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f > BLOCK_HEIGHT * (arrayCount - 1) + BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT * arrayCount);
		} 
		else if (arrayCount <= 5) {
			if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f < -BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 2)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT * arrayCount);
			else if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f > BLOCK_HEIGHT * (arrayCount - 1) + BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 2)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT * arrayCount);
		} 
		else if (arrayCount <= 7) {
			if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f < -BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT * arrayCount);
			else if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f > BLOCK_HEIGHT * (arrayCount - 1) + BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT)
				curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT * arrayCount);
		} 
		else if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f < -BLOCK_HEIGHT / 2.0f) {
			
			curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + BLOCK_HEIGHT * arrayCount);
		} else if (curBlock.getPosition().y + curBlock.getRect().size.height / 2.0f > BLOCK_HEIGHT * (arrayCount - 1) + BLOCK_HEIGHT / 2.0f){
			curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y - BLOCK_HEIGHT * arrayCount);
		}
		
		// Snapping to the grid happens only on request; every call in this class passes false.
		if (isSnap)
			processAccuracy(curBlock);
	}
	
	/**
	 * Rounds a block's y to the nearest row centre -BLOCK_HEIGHT/2 + n * BLOCK_HEIGHT, working on
	 * y + BLOCK_HEIGHT/2 with integer division. With a row of 68, y = 100 gives 134, quotient 1
	 * and remainder 66, above 34, so y becomes 102; y = -80 gives -46, quotient 0 and remainder
	 * -46, not above -34, so y becomes -102.
	 */
	private void processAccuracy(BlockSprite curBlock) {
		int sang, mod;
		float realY;
		float nowPosY = curBlock.getPosition().y;
		float compareY = nowPosY + BLOCK_HEIGHT / 2.0f;
		if (compareY > 0) {
			sang = ((int)compareY / (int)BLOCK_HEIGHT);
			mod = (int)compareY % (int)BLOCK_HEIGHT;
			if (mod > (int)(BLOCK_HEIGHT / 2.0f))
				realY = BLOCK_HEIGHT * (sang + 1) - BLOCK_HEIGHT / 2.0f;			
			else
				realY = BLOCK_HEIGHT * sang - BLOCK_HEIGHT / 2.0f;
			curBlock.setPosition(curBlock.getPosition().x, realY);
		} else {
			// Integer division truncates toward zero, so for negative values the rounding test is
			// mirrored.
			sang = (int)compareY / (int)BLOCK_HEIGHT;
			mod = (int)compareY % (int)BLOCK_HEIGHT;
			if (mod > (int)(-BLOCK_HEIGHT / 2.0f))
				realY = BLOCK_HEIGHT * sang - BLOCK_HEIGHT / 2.0f;			
			else
				realY = BLOCK_HEIGHT * (sang - 1) - BLOCK_HEIGHT / 2.0f;
			curBlock.setPosition(curBlock.getPosition().x, realY);
		}
	}
	
    /**
     * Starts a side drag when a finger lands in a side strip while that column rests, or tests a
     * row when it lands in the middle strip. Every pointer in the event is handled, and a frozen
     * game ignores the event.
     */
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
		int iPoint;
		CGPoint touchPoint;
		int i;
        
		if (isAllTimeMoveStop)
			return false;

        for (iPoint = 0; iPoint < event.getPointerCount(); iPoint++) {    
	        touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(iPoint), event.getY(iPoint)));
			if (touchPoint.x < BLOCK_WIDTH && touchPoint.x > 0) {
				if (isStop_L) {
					prevTouchPosY_L = touchPoint.y;
					isTouchedTrue_L = true;
				}				
			} 
			else if (touchPoint.x > Macros.m_szWindow.width - BLOCK_WIDTH && touchPoint.x < Macros.m_szWindow.width) {
				if (isStop_R) {
					prevTouchPosY_R = touchPoint.y;
					isTouchedTrue_R = true;
				}				
			} 
			else if (touchPoint.x > Macros.m_szWindow.width / 2.0f - BLOCK_WIDTH / 2.0f && touchPoint.x < Macros.m_szWindow.width / 2.0f + BLOCK_WIDTH / 2.0f) {					
				// Picks whichever of the seven tap-row centres BLOCK_HEIGHT/2 + i * BLOCK_HEIGHT
				// is nearest the touch; with a row of 68, a touch at 150 is 48 from 102 and 20
				// from 170, so row 170 is tested.
				float delta = Macros.m_szWindow.height;
				float rateY = 0;
				for (i = 0; i < 7; i++) {
					int curDelta = (int)Math.abs((int)touchPoint.y - (BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * i));
					if ((int)delta > curDelta) {
						delta = curDelta;
						rateY = BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * i;
					}						
				}					
				compareResult(rateY);
			}
        }
        return true;
	}

    /**
     * Drags a side column by the change in touch y, wrapping each block with blocksResort. A
     * finger that leaves the left strip toward the middle, or enters the 10 units at the screen
     * edge, ends the drag as a release would; the right side mirrors this.
     */
    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
		int iPoint;
		CGPoint touchPoint;
		int i;
		float deltaY;
		int arrayCount;
		BlockSprite curBlock;
		
		if (isAllTimeMoveStop)
			return false;
        
        for (iPoint = 0; iPoint < event.getPointerCount(); iPoint++) {    
	        touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(iPoint), event.getY(iPoint)));
			if (touchPoint.x <= BLOCK_WIDTH && touchPoint.x > 10.0f) {
				if (isTouchedTrue_L && isStop_L) {				
					if (!GameDoc.m_bEffectMute) {
						if (!SoundManager.mpBlockMoved.isPlaying())
							SoundManager.mpBlockMoved.start();
					}
					// Any side drag ends the run of consecutive matches.
					flagContinueSum = 0;
					deltaY = touchPoint.y - prevTouchPosY_L;
					moveSum_L += deltaY;
					arrayCount = leftBlocks.size();					
					for (i = 0; i < arrayCount; i++) {
						curBlock = leftBlocks.get(i);
						curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + deltaY);
						blocksResort(curBlock, arrayCount, false);
					}
					prevTouchPosY_L = touchPoint.y;
				}
			} 
			else if ((touchPoint.x > BLOCK_WIDTH && touchPoint.x < BLOCK_WIDTH + ACTION_MOVE_DELTA_X) || (touchPoint.x >= 0 && touchPoint.x < 10.0f)) {
				if (isTouchedTrue_L) {
					isTouchedTrue_L = false;
					if (isStop_L) {
						// A lone block is put back on the fourth tap row instead of being snapped.
						if (leftBlocks.size() == 1) {
							curBlock = leftBlocks.get(leftBlocks.size() - 1);
							curBlock.setPosition(curBlock.getPosition().x, BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3);
							moveSum_L = 0.0f;
							endMove_L = 0.0f;
							isStop_L = true;
						} 
						else {
							// The remainder is taken on truncated ints and keeps the drag's sign,
							// so -100 gives -32.
							endMove_L = (int) moveSum_L % (int) BLOCK_HEIGHT;
							moveSum_L = 0.0f;
							isStop_L = false;
							onTimeLeftMove();							
						}
					}
				}
			} 
			else if (touchPoint.x > Macros.m_szWindow.width - BLOCK_WIDTH && touchPoint.x < Macros.m_szWindow.width - 10.0f) {
				if (isTouchedTrue_R && isStop_R) {
					if (!GameDoc.m_bEffectMute) {
						if (!SoundManager.mpBlockMoved.isPlaying())
							SoundManager.mpBlockMoved.start();
					}
					
					flagContinueSum = 0;
					deltaY = touchPoint.y - prevTouchPosY_R;
					moveSum_R += deltaY;
					arrayCount = rightBlocks.size();
					for (i = 0; i < arrayCount; i++) {
						curBlock = rightBlocks.get(i);
						curBlock.setPosition(curBlock.getPosition().x, curBlock.getPosition().y + deltaY);
						blocksResort(curBlock, arrayCount, false);
					}
					prevTouchPosY_R = touchPoint.y;
				}
			} 
			else if ((touchPoint.x > Macros.m_szWindow.width - BLOCK_WIDTH - ACTION_MOVE_DELTA_X && touchPoint.x < Macros.m_szWindow.width - BLOCK_WIDTH) 
					|| (touchPoint.x > Macros.m_szWindow.width - 10.0f && touchPoint.x < Macros.m_szWindow.width)) {
				if (isTouchedTrue_R) {
					isTouchedTrue_R = false;
					if (isStop_R) {
						if (rightBlocks.size() == 1) {
							curBlock = rightBlocks.get(0);
							curBlock.setPosition(curBlock.getPosition().x, BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3);
							moveSum_R = 0.0f;
							endMove_R = 0.0f;
							isStop_R = true;
						} 
						else {
							endMove_R = (int) moveSum_R % (int) BLOCK_HEIGHT;
							moveSum_R = 0.0f;
							isStop_R = false;
							onTimeRightMove();							
						}
					}
				}
			}	
        }
        return true;
	}


    /**
     * Treats a cancelled touch in a side strip as a release, snapping the dragged column.
     */
    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
		int iPoint;
		CGPoint touchPoint;
		BlockSprite curBlock;
		
		if (isAllTimeMoveStop)
			return false;

		for (iPoint = 0; iPoint < event.getPointerCount(); iPoint++) {    
	        touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(iPoint), event.getY(iPoint)));
			if (touchPoint.x < BLOCK_WIDTH && touchPoint.x > 0) {
				if (isTouchedTrue_L) {	
					isTouchedTrue_L = false;
					if (isStop_L) {
						if (leftBlocks.size() == 1) {
							curBlock = leftBlocks.get(0);
							curBlock.setPosition(curBlock.getPosition().x, BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3);
							moveSum_L = 0.0f;
							endMove_L = 0.0f;
							isStop_L = true;
						} 
						else {
							endMove_L = (int) moveSum_L % (int) BLOCK_HEIGHT;
							moveSum_L = 0.0f;
							isStop_L = false;
							onTimeLeftMove();							
						}
					}					
				}
			} 
			else if (touchPoint.x > Macros.m_szWindow.width - BLOCK_WIDTH && touchPoint.x < Macros.m_szWindow.width) {
				if (isTouchedTrue_R) {
					isTouchedTrue_R = false;
					if (isStop_R) {
						if (rightBlocks.size() == 1) {
							curBlock = rightBlocks.get(0);
							curBlock.setPosition(curBlock.getPosition().x, BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3);
							moveSum_R = 0.0f;
							endMove_R = 0.0f;
							isStop_R = true;
						} else {
							endMove_R = (int) moveSum_R % (int) BLOCK_HEIGHT;
							moveSum_R = 0.0f;
							isStop_R = false;
							onTimeRightMove();							
						}
					}
				}
			}
		}
		return true;
	}

    /**
     * Snaps a dragged column when its finger lifts in that side's strip, widened toward the middle
     * by ACTION_MOVE_DELTA_X.
     */
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
		int iPoint;
		CGPoint touchPoint;
		BlockSprite curBlock;
		
		if (isAllTimeMoveStop)
			return false;
        
        for (iPoint = 0; iPoint < event.getPointerCount(); iPoint++) {    
	        touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(iPoint), event.getY(iPoint)));    	
			if (touchPoint.x < BLOCK_WIDTH + ACTION_MOVE_DELTA_X && touchPoint.x >= 0) {
				if (isTouchedTrue_L) {					
					isTouchedTrue_L = false;
					if (isStop_L) {
						if (leftBlocks.size() == 1) {
							curBlock = leftBlocks.get(leftBlocks.size() - 1);
							curBlock.setPosition(curBlock.getPosition().x, BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3);
							moveSum_L = 0.0f;
							endMove_L = 0.0f;
							isStop_L = true;
						} else {
							endMove_L = (int) moveSum_L % (int) BLOCK_HEIGHT;
							moveSum_L = 0.0f;
							isStop_L = false;
							onTimeLeftMove();							
						}
					}					
				}
			} 
			else if (touchPoint.x > Macros.m_szWindow.width - BLOCK_WIDTH - ACTION_MOVE_DELTA_X && touchPoint.x <= Macros.m_szWindow.width) {
				if (isTouchedTrue_R) {
					isTouchedTrue_R = false;
					if (isStop_R) {
						if (rightBlocks.size() == 1) {
							curBlock = rightBlocks.get(0);
							curBlock.setPosition(curBlock.getPosition().x, BLOCK_HEIGHT / 2.0f + BLOCK_HEIGHT * 3);
							moveSum_R = 0.0f;
							endMove_R = 0.0f;
							isStop_R = true;
						} 
						else {
							endMove_R = (int) moveSum_R % (int) BLOCK_HEIGHT;
							moveSum_R = 0.0f;
							isStop_R = false;
							onTimeRightMove();							
						}
					}
				}
			}	
        }
        return true;
	}
    
    /**
     * Evicts a sprite's texture from the shared texture cache.
     */
    private void removeSpriteCache(CCSprite sp) {
    	CCTextureCache.sharedTextureCache().removeTexture(sp.getTexture());
    }
   
    private void removeCache() {    	
    	removeSpriteCache(background);
    }
    
    /**
     * After the layer leaves the stage, asks the VM for a garbage collection.
     */
    @Override
	public void onExit() {    	
		super.onExit();
		System.gc();
    }
}
