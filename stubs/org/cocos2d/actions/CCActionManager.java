package org.cocos2d.actions;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: stops actions across
 * the running scene.
 */
public class CCActionManager {
	private static final CCActionManager sharedManager = new CCActionManager();

	public static CCActionManager sharedManager() {
		return sharedManager;
	}

	public void removeAllActions() {
		// Only the running scene's nodes; the engine clears every target.
		removeAllActions(CCDirector.sharedDirector().getRunningScene());
	}

	private void removeAllActions(CCNode node) {
		if (node == null)
			return;
		node.stopAllActions();
		for (CCNode child : node.getChildren())
			removeAllActions(child);
	}
}
