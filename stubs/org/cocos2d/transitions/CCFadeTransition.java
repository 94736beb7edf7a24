package org.cocos2d.transitions;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.ccColor3B;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: a scene that runs for
 * the fade's length, through a colour that is not drawn here, and then shows the next scene.
 */
public class CCFadeTransition extends CCScene {
	private final CCScene inScene;

	private CCFadeTransition(float duration, CCScene scene) {
		inScene = scene;
		runAction(CCSequence.actions(CCDelayTime.action(duration), CCCallFunc.action(this, "finish")));
	}

	public static CCFadeTransition transition(float duration, CCScene scene, ccColor3B color) {
		return new CCFadeTransition(duration, scene);
	}

	public void finish() {
		CCDirector.sharedDirector().replaceScene(inScene);
	}
}
