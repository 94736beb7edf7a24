package org.cocos2d.nodes;

import java.util.ArrayList;

import org.cocos2d.opengl.CCTexture2D;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: the frames of an
 * animation, as pictures from the texture cache.
 */
public class CCAnimation {
	public final ArrayList<CCTexture2D> frames = new ArrayList<CCTexture2D>();

	public static CCAnimation animation(String name) {
		return new CCAnimation();
	}

	public void addFrame(String name) {
		frames.add(CCTextureCache.sharedTextureCache().addImage(name));
	}

	/** Drops the frames and their pictures from the cache. */
	public void removeItself() {
		for (CCTexture2D frame : frames)
			CCTextureCache.sharedTextureCache().removeTexture(frame);
		frames.clear();
	}
}
