/*
 * Shows the launch image centered, then after a 0.5 second delay replaces itself with the main
 * menu, fading through black over 0.3 seconds.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;
import org.project.Common.Macros;

public class SplashLayer extends CCLayer
{
	public SplashLayer()
	{
		CCSprite sprtBack = CCSprite.sprite("Default.png");
		Macros.LOCATE_NODE_CENTER(this, sprtBack);
		
		// CCCallFunc finds callEnd by its name string, so renaming the method breaks the
		// transition.
		runAction(CCSequence.actions(CCDelayTime.action(0.5f), CCCallFunc.action(this, "callEnd")));
			
	}
	public void callEnd()
	{
		Macros.REPLACE_LAYER_WITH_FADE(this, new MenuLayer(),0.3f, ccColor3B.ccBLACK);
	}
}
