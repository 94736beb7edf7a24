/*
 * Main menu with play, high-score, how-to-play and social buttons. It also has a slide-out option
 * panel whose sound and effect toggles read and flip GameDoc's mute flags and apply them to
 * SoundManager. The high-score panel is a hidden overlay: opening it disables most main buttons
 * and enables its own back button, and selBack reverses this. Play and how-to-play replace this
 * layer with a fade, and the background music starts here when sound is not muted.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.project.Common.Macros;

public class MenuLayer extends CCLayer {

	CCMenuItemImage btPlay, btHightScore, btHowToPlay;
	CCMenuItemToggle btOption, btSound, btEffect;

	private CCSprite option;
	/**
	 * True while the option panel is slid out, and it decides the direction of the next 58-unit
	 * slide.
	 */
	private boolean isOptionShow = false;

	private CCSprite highScore;
	CCLabel lbHighScore;
	CCMenuItemImage btBack;

	public MenuLayer() {
		CCSprite sprtBackground = CCSprite.sprite("mainmenuscreen.png");
		Macros.LOCATE_NODE_CENTER(this, sprtBackground);

		// play button
		btPlay = CCMenuItemImage.item("playdef.png","playdsel.png", this, "selPlay");
		btPlay.setAnchorPoint(0, 0);
		Macros.LOCATE_NODE(btPlay, 18, 170);
		
		// high score button
		btHightScore = CCMenuItemImage.item("highdef.png","highsel.png", this, "selHightScore");
		btHightScore.setAnchorPoint(0, 0);
		Macros.LOCATE_NODE(btHightScore, 57, 124);
		
		// how to play button
		btHowToPlay = CCMenuItemImage.item("How-to-play.png","how-to-playsel.png", this, "selHowToPlay");
		btHowToPlay.setAnchorPoint(0, 0);
		Macros.LOCATE_NODE(btHowToPlay, 109, 80);
		
		// social button
		CCMenuItemImage btSocial = CCMenuItemImage.item("social-in.png","social-insel.png", this, "selSocial");
		btSocial.setAnchorPoint(0, 0);
		Macros.LOCATE_NODE(btSocial, 13, 18);

		CCMenu menu = CCMenu.menu(btPlay, btHightScore, btHowToPlay, btSocial);
		menu.setPosition(0, 0);
		addChild(menu);

		// option panel
		option = CCSprite.sprite("sound-out.png");
		option.setAnchorPoint(0, 0);
		Macros.LOCATE_NODE(this, option, 284, 17);
		isOptionShow = false;

		// Both states share one image, so this toggle only serves as the tap target for selOption.
		btOption = CCMenuItemToggle.item(this, "selOption", 
			CCMenuItemImage.item("setting_togle.png", "setting_togle.png"),
			CCMenuItemImage.item("setting_togle.png", "setting_togle.png"));
		btOption.setAnchorPoint(0.5f, 0.5f);
		btOption.setPosition(14, 13);
		btSound = CCMenuItemToggle.item(this, "selSound",
			CCMenuItemImage.item("s-on.png", "s-on.png"), 
			CCMenuItemImage.item("s-off.png", "s-off.png"));
		btSound.setAnchorPoint(0.5f, 0.5f);
		btSound.setPosition(80, 13);
		// Toggle index 0 shows the on image and index 1 the off image, so a muted flag selects
		// index 1.
		btSound.setSelectedIndex(GameDoc.m_bSoundMute?1:0);
		btEffect = CCMenuItemToggle.item(this, "selEffect", 
			CCMenuItemImage.item("m-on.png", "m-on.png"), 
			CCMenuItemImage.item("m-off.png", "m-off.png"));
		btEffect.setAnchorPoint(0.5f, 0.5f);
		btEffect.setPosition(50, 13);
		btEffect.setSelectedIndex(GameDoc.m_bEffectMute?1:0);

		CCMenu menuOption = CCMenu.menu(btOption, btSound, btEffect);
		menuOption.setPosition(0, 0);
		option.addChild(menuOption);

		// high score panel
		highScore = CCSprite.sprite("highscore.png");
		Macros.LOCATE_NODE_CENTER(this, highScore);
		highScore.setVisible(false);
		
		// Reads the stored HIGH_SCORE once, at construction, falling back to 0 if none is saved;
		// the label is centred on the panel.
		lbHighScore = Macros.MAKE_LABEL(String.valueOf(GameSetting.getIntValue("HIGH_SCORE", 0)), "arial.ttf", 20, ccColor3B.ccWHITE);
		CGSize panelSize = highScore.getContentSize();
		lbHighScore.setPosition(panelSize.width/2, panelSize.height/2);
		highScore.addChild(lbHighScore);
		
		btBack = CCMenuItemImage.item("backdef.png","backsel.png", this, "selBack");
		btBack.setAnchorPoint(0, 0);
		btBack.setPosition(140, 23);
		// Disabled until selHightScore opens the panel, so the hidden back button cannot fire.
		btBack.setIsEnabled(false);
		
		CCMenu menuHighScore = CCMenu.menu(btBack);
		menuHighScore.setPosition(0, 0);
		highScore.addChild(menuHighScore);
		
		// Music starts here only when sound is not muted; else selSound starts it on unmuting.
		if(!GameDoc.m_bSoundMute) {
			SoundManager.sharedSoundManager().setSoundVolume(1);
			SoundManager.sharedSoundManager().playMusic(R.raw.a_back_music, true);
		}
	}

	public void selBack(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		highScore.setVisible(false);
		btPlay.setIsEnabled(true);
		btHightScore.setIsEnabled(true);
		btHowToPlay.setIsEnabled(true);
		btOption.setIsEnabled(true);
		btSound.setIsEnabled(true);
		btBack.setIsEnabled(false);
	}

	public void selOption(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		if(isOptionShow == false) {
			isOptionShow = true;
			// CCMoveBy is relative, so each slide starts from the current position. isOptionShow
			// keeps the left and right moves alternating, so the panel returns to where it
			// started.
			option.runAction(CCMoveBy.action(0.3f, CGPoint.ccp(Macros.LOGICAL_TO_REAL_X(-58), 0)));
		}
		else {
			isOptionShow = false;
			option.runAction(CCMoveBy.action(0.3f, CGPoint.ccp(Macros.LOGICAL_TO_REAL_X(58), 0)));
		}
	}

	public void selEffect(Object sender) {
		// The click uses the flag before it is flipped, so turning effects off still clicks while
		// turning them on is silent.
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		GameDoc.m_bEffectMute = !GameDoc.m_bEffectMute;
		SoundManager.sharedSoundManager().setEffectMute(GameDoc.m_bEffectMute);
	}

	public void selSound(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		GameDoc.m_bSoundMute = !GameDoc.m_bSoundMute;
		SoundManager.sharedSoundManager().setMute(GameDoc.m_bSoundMute);
		// Starts the music only when none is playing, so unmuting during playback leaves the
		// current track running.
		if(!GameDoc.m_bSoundMute && !SoundManager.sharedSoundManager().isPlaying())
			SoundManager.sharedSoundManager().playMusic(R.raw.a_back_music, true);
	}

	public void selHowToPlay(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		Macros.REPLACE_LAYER_WITH_FADE(this, new HelpLayer(), 0.3f, ccColor3B.ccBLACK);
	}

	public void selHightScore(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		// The panel's child label and back menu become visible along with it.
		highScore.setVisible(true);
		btBack.setVisible(true);

		btPlay.setIsEnabled(false);
		btHightScore.setIsEnabled(false);
		btHowToPlay.setIsEnabled(false);
		btOption.setIsEnabled(false);
		btSound.setIsEnabled(false);
		btBack.setIsEnabled(true);
	}

	public void selPlay(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		// Starts a new GameLayer, replacing this layer with a 0.3-second fade through black.
		Macros.REPLACE_LAYER_WITH_FADE(this, new GameLayer(), 0.3f, ccColor3B.ccBLACK);
	}

	public void selSocial(Object sender) {
		if(!GameDoc.m_bEffectMute)
			SoundManager.sharedSoundManager().playEffect(R.raw.play_and_back_button);
		// Tapping social also slides an open option panel back in, keeping isOptionShow in step
		// with the panel's position.
		if(isOptionShow == true) {
			isOptionShow = false;
			option.runAction(CCMoveBy.action(0.3f, CGPoint.ccp(Macros.LOGICAL_TO_REAL_X(58), 0)));
		}
	}

}
