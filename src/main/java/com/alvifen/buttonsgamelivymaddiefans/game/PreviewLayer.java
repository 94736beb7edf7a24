/*
 * Shows the help screen for the current level, chosen from GameDoc's shared level number, along
 * with the buttons that leave it. The constructor picks the background and builds one of two
 * menus: level 13 gets a rate button and a main-menu button, and every other level gets a "don't
 * show" toggle and a play button. Menu items name their handler methods by string, so the sel*
 * methods below are reached only through those strings and must keep those names and their single
 * Object parameter.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import com.alvifen.buttonsgamelivymaddiefans.R;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;
import org.project.Common.Macros;

public class PreviewLayer extends CCLayer
{
	/**
	 * One image per level, indexed by level minus one. Level 3 gives index 2, "help_minus5.png",
	 * and level 13 gives the last entry, "more-screen.png". A level below 1 or above 13 falls
	 * outside the array.
	 */
	private String[] backName = new String[] {"help_bomb.png",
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
										"more-screen.png"
										};
	private CCSprite dontshow;
	private CCMenuItemImage btRate, btMainmenu;
	private CCSprite background;
	private CCSprite comment;
	
	public PreviewLayer()
	{
		int levelNum = GameDoc.sharedDoc().m_nLevel;
		background = CCSprite.sprite(backName[levelNum-1]);
		Macros.LOCATE_NODE_CENTER(this, background);
		
		// Level 13 matches the final entry of backName, so it gets its own layout instead of the
		// don't-show toggle and play button.
		if (levelNum == 13) {
			comment = CCSprite.sprite("You're-5-star-black.png");
			comment.setAnchorPoint(0.5f, 1);
			Macros.LOCATE_NODE(this, comment, 160, 210);
			btRate = CCMenuItemImage.item("Rate-this-gamedef.png", "Rate-this-gamesel.png", this, "selRate");
			btRate.setAnchorPoint(0.5f, 1);
			Macros.LOCATE_NODE(btRate, 160, 133);
			btMainmenu = CCMenuItemImage.item("main-menu-def.png", "main-menu-sel.png", this, "selMainMenu");
			btMainmenu.setAnchorPoint(0.5f, 1);
			Macros.LOCATE_NODE(btMainmenu, 160, 88);
			CCMenu menu = CCMenu.menu(btRate, btMainmenu);
			// With the menu placed at the origin, the item positions set above are in this layer's
			// coordinates.
			menu.setPosition(0, 0);
			addChild(menu);
		}
		else
		{
			dontshow = CCSprite.sprite("dont-def.png");
			dontshow.setAnchorPoint(0, 0);
			Macros.LOCATE_NODE(this, dontshow, 5, 20);
			// The toggle swaps between its two images on each tap and calls selCheckDontShow,
			// which keeps the flag in GameDoc instead of reading the toggle's state.
			CCMenuItemToggle btCheck = CCMenuItemToggle.item(this, "selCheckDontShow",						
					CCMenuItemImage.item("setting_toogle.png", "setting_toogle.png"),
					CCMenuItemImage.item("check.png", "check.png"));
			btCheck.setAnchorPoint(0, 0.5f);
			Macros.LOCATE_NODE(btCheck, 161, 29);
			CCMenuItemImage btPlay = CCMenuItemImage.item("playdef.png", "playdsel.png", this, "selPlay");
			btPlay.setAnchorPoint(0, 1);
			Macros.LOCATE_NODE(btPlay, 205, 45);
			CCMenu menu = CCMenu.menu(btCheck, btPlay);
			menu.setPosition(0, 0);
			addChild(menu);
		}
		
		// Lowers the sound volume to 0.2 while the preview is shown, but only when sound is not
		// muted.
		if (GameDoc.m_bSoundMute == false) {
			SoundManager.sharedSoundManager().setSoundVolume(0.2f);
		}
	}
	public void selBack(Object sender)
	{
		if (GameDoc.m_bEffectMute == false) {
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		}
		Macros.POP_LAYER();
	}
	public void selRate(Object sender)
	{
		if (GameDoc.m_bEffectMute == false) {
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		}
	}
	public void selMainMenu(Object sender)
	{
		
		if (GameDoc.m_bEffectMute == false) {
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		}
		Macros.REPLACE_LAYER_WITH_FADE(this, new MenuLayer(), 0.3f, ccColor3B.ccBLACK);
	}
	public void selCheckDontShow(Object sender)
	{
		if (GameDoc.m_bEffectMute == false) {
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		}
		GameDoc doc = GameDoc.sharedDoc();
		// Inverts the flag for the current level on each tap, indexed by level minus one like
		// backName.
		doc.isDontShow[doc.m_nLevel-1] = !doc.isDontShow[doc.m_nLevel-1];
	}
	public void selPlay(Object sender)
	{	
		if (GameDoc.m_bEffectMute == false) {
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		}
		// levelUp runs before GameLayer is constructed, so the new layer is built against the
		// updated level.
		GameDoc.sharedDoc().levelUp();
		Macros.REPLACE_LAYER_WITH_FADE(this, new GameLayer(),0.3f, ccColor3B.ccBLACK);	
	}
}
