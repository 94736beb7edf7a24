package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: shows an animation's
 * frames in turn on a sprite and, when asked, puts its own picture back at the end.
 */
public class CCAnimate extends CCAction {
	private final CCAnimation animation;
	private final boolean restoreOriginalFrame;
	private CCTexture2D originalFrame;

	private CCAnimate(float duration, CCAnimation animation, boolean restoreOriginalFrame) {
		super(duration);
		this.animation = animation;
		this.restoreOriginalFrame = restoreOriginalFrame;
	}

	public static CCAnimate action(float duration, CCAnimation animation, boolean restoreOriginalFrame) {
		return new CCAnimate(duration, animation, restoreOriginalFrame);
	}

	public CCAnimate copy() {
		return new CCAnimate(duration, animation, restoreOriginalFrame);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		originalFrame = ((CCSprite) node).getTexture();
	}

	@Override
	protected void update(float t) {
		int count = animation.frames.size();
		// The original picture comes back only on finishing; the engine also restores it when
		// stopped early.
		if (t >= 1 && restoreOriginalFrame)
			((CCSprite) target).setTexture(originalFrame);
		else if (count > 0)
			((CCSprite) target).setTexture(animation.frames.get(Math.min((int) (t * count), count - 1)));
	}
}
