package org.cocos2d.types;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: a size.
 */
public class CGSize {
	public float width, height;

	public static CGSize make(float width, float height) {
		CGSize s = new CGSize();
		s.width = width;
		s.height = height;
		return s;
	}
}
