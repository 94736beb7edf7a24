/*
 * Full-screen help page for one special block, chosen by index, with a back button that pops this
 * layer. On exit its background sprite is removed and cleaned up before the normal exit handling.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.project.Common.Macros;

public class ButtonHelpLayer extends CCLayer {

	/**
	 * Indexes 0 to 11 match BlocksLayer's button tags, and index 12 is a further screen. Any other
	 * levelNum throws ArrayIndexOutOfBoundsException in the constructor.
	 */
	private String[] backName = { 
		"help_bomb.png",
		"help_lightning.png",
		"help_minus5.png",
		"help_ice.png", 	
		"help_plus5.png", 
		"help_arrow.png", 
		"help_minus10.png",
		"help_invisible.png", 
		"help_plus10.png",
		"help_lock.png", 
		"help_clock.png",
		"help_rolling.png",
		"more-screen.png",
	};
	
	private CCSprite background;
	private CCMenuItemImage btBack;

	public ButtonHelpLayer(int levelNum) {
		background = CCSprite.sprite(backName[levelNum]);
		Macros.LOCATE_NODE_CENTER(this, background);

		// back button
		btBack = CCMenuItemImage.item("backdef.png","backsel.png", this, "selBack");
		btBack.setAnchorPoint(0, 1);
		Macros.LOCATE_NODE(btBack, 232, 40);
		
		CCMenu menu1 = CCMenu.menu(btBack);
		Macros.POSITION_NODE(menu1, 0, 0);
		addChild(menu1);
	}
	
	public void selBack(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		Macros.POP_LAYER();
	}
	
	@Override
	public void onExit() {
		// Cleanup true also stops the sprite's actions and scheduled callbacks as it is detached.
		background.removeFromParentAndCleanup(true);
		super.onExit();
	}
}
