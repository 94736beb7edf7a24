/*
 * A cocos2d sprite that records its block kind and takes its image from a fixed list indexed by
 * that kind's ordinal. Keeping the kind lets restoreTexture set the same image back later through
 * the shared texture cache.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGRect;
import org.project.Common.Macros;

public class BlockSprite extends CCSprite {
	/**
	 * Indexed by BLOCK_TYPE ordinal, so entry 0 is BT_blue and entry 18 is BT_rolling; BT_none
	 * (ordinal 19) has no entry and must not reach the constructor or restoreTexture.
	 */
	private static String[] blockNames = {
		"blue.png",
		"green.png",
		"orange.png",
		"pink.png",
		"purp.png",
		"red.png",
		"yellow.png",
		"bomb.png",
		"lightning.png",
		"minus_5.png",
		"ice.png",
		"plus_5.png",
		"arrow.png",
		"minus_10.png",
		"inv.png",
		"plus_10.png",
		"lock.png",
		"clock.png",
		"roll1.png",
    };

	public BLOCK_TYPE m_Type = BLOCK_TYPE.BT_none;
	
	public BlockSprite(BLOCK_TYPE nType) {
		super(blockNames[nType.ordinal()]);
		m_Type = nType;
		Macros.CORRECT_SCALE(this);
	}

	/**
	 * nType is a BLOCK_TYPE ordinal, so 7 gives BT_bomb.
	 */
	public static BlockSprite sprite(int nType) {
		return new BlockSprite(BLOCK_TYPE.values()[nType]);
	}
	
	public static BlockSprite sprite(BLOCK_TYPE nType) {
		return new BlockSprite(nType);
	}
	
	public CGRect getRect() {
		return getBoundingBox();
	}

	public void restoreTexture() {
		this.setTexture(CCTextureCache.sharedTextureCache().addImage(blockNames[m_Type.ordinal()]));
	}
}
