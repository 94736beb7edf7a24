package org.cocos2d.types;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: a point.
 */
public class CGPoint {
	public float x, y;

	public static CGPoint ccp(float x, float y) {
		CGPoint p = new CGPoint();
		p.x = x;
		p.y = y;
		return p;
	}
}
