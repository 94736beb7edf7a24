package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: the root of what the
 * director runs.
 */
public class CCScene extends CCNode {
	public static CCScene node() {
		// Size stays zero here; the engine gives a scene the window's size.
		return new CCScene();
	}
}
