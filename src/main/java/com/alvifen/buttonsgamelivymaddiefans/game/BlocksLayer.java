/*
 * Shows a grid of twelve special-block buttons, each enabled only when the saved IS_SUCCESS flag
 * for its index is set. Tapping a button pushes a ButtonHelpLayer chosen by that button's tag, and
 * the back button pops this layer.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.project.Common.Macros;

public class BlocksLayer extends CCLayer {

	/**
	 * Order follows BLOCK_TYPE from BT_bomb onward and matches ButtonHelpLayer's help images,
	 * because each array index becomes the tag passed there.
	 */
	private String[] btnName = { 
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
		"roll3.png",
	};

	private CCMenuItemImage[] m_Btns = new CCMenuItemImage[12];
	private CCSprite background = CCSprite.sprite("backset2.png");
	private CCMenuItemImage btBack;

	public BlocksLayer() {
		Macros.LOCATE_NODE_CENTER(this, background);
		float deltaX = 83;
		float deltaY = 75;

		for(int i=0; i<btnName.length; i++) {
			m_Btns[i] = CCMenuItemImage.item(btnName[i], btnName[i], "block--.png", this, "selBtn");
			m_Btns[i].setTag(i);
			// Three columns 83 apart and rows 75 apart, counted from the top left. For i=4 this
			// gives column 1 and row 1, so x=52+83=135 and y=388-75=313.
			Macros.LOCATE_NODE(m_Btns[i], 52 + i%3*deltaX, 388 - i/3*deltaY);
			m_Btns[i].setIsEnabled(GameSetting.getBooleanValue(String.format("IS_SUCCESS%d", i), false));
			m_Btns[i].setAnchorPoint(0, 1);
		}

		CCMenu menu = CCMenu.menu(m_Btns);
		menu.setPosition(0, 0);
		addChild(menu);

		// back button
		btBack = CCMenuItemImage.item("backdef.png","backsel.png", this, "selBack");
		btBack.setAnchorPoint(0, 1);
		Macros.LOCATE_NODE(btBack, 233, 56);

		CCMenu menu1 = CCMenu.menu(btBack);
		Macros.POSITION_NODE(menu1, 0, 0);
		addChild(menu1);

	}

	public void selBtn(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		// The tag set in the constructor, 0 to 11, selects the help image shown.
		Macros.PUSH_LAYER(new ButtonHelpLayer(((CCMenuItem)sender).getTag()));
	}

	public void selBack(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		Macros.POP_LAYER();
	}
}
