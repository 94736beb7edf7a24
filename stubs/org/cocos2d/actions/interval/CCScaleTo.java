package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: scales a node to a
 * factor.
 */
public class CCScaleTo extends CCAction {
	private final float end;
	private float begin;

	private CCScaleTo(float duration, float end) {
		super(duration);
		this.end = end;
	}

	public static CCScaleTo action(float duration, float scale) {
		return new CCScaleTo(duration, scale);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		// Unlike the engine, the Y scale also starts from scaleX.
		begin = node.getScaleX();
	}

	@Override
	protected void update(float t) {
		target.setScale(begin + (end - begin) * t);
	}
}
