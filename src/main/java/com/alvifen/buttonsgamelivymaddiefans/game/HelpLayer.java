/*
 * Two-page how-to-play screen. Page one and a Next button show first. Next swaps in page two and a
 * Main Menu button at the same spot, and that button fades back to a new MenuLayer. Both pages and
 * both buttons are built up front, and only their visibility changes.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;
import org.project.Common.Macros;

public class HelpLayer extends CCLayer {

	private CCSprite back1 = CCSprite.sprite("how_to_play_1.png");
	private CCSprite back2;
	private CCMenuItemImage btNext;
	private CCMenuItemImage btMainmenu;
	private boolean isMainMenu = false;

	public HelpLayer() {
		Macros.LOCATE_NODE_CENTER(this, back1);

		back2 = CCSprite.sprite("how_to_play_2.png");
		Macros.LOCATE_NODE_CENTER(this, back2);
		back2.setVisible(false);
		isMainMenu = false;

		// next button
		btNext = CCMenuItemImage.item("next-def.png","next-sel.png", this, "selNext");
		btNext.setAnchorPoint(0.5f, 1);
		// Same position as btMainmenu; only one of the two is visible at a time.
		Macros.LOCATE_NODE(btNext, 260, 40);

		// mainmenu button
		btMainmenu = CCMenuItemImage.item("main-menu-def.png","main-menu-sel.png", this, "selMainMenu");
		btMainmenu.setAnchorPoint(0.5f, 1);
		Macros.LOCATE_NODE(btMainmenu, 260, 40);
		btMainmenu.setVisible(false);

		CCMenu menu = CCMenu.menu(btNext, btMainmenu);
		menu.setPosition(0, 0);
		addChild(menu);
	}

	public void selNext(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		back1.setVisible(false);
		back2.setVisible(true);
		btNext.setVisible(false);
		btMainmenu.setVisible(true);
	}

	public void selMainMenu(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		// Builds a fresh MenuLayer and fades to it through black over 0.3 seconds.
		Macros.REPLACE_LAYER_WITH_FADE(this, new MenuLayer(), 0.3f, ccColor3B.ccBLACK);
	}
}
