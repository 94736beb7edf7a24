package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: repeats an action until
 * it is stopped.
 */
public class CCRepeatForever extends CCAction {
	private final CCAction other;

	private CCRepeatForever(CCAction other) {
		super(Float.POSITIVE_INFINITY);
		this.other = other;
	}

	public static CCRepeatForever action(CCAction other) {
		return new CCRepeatForever(other);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		other.start(node);
	}

	@Override
	public float step(float dt) {
		if (other.step(dt) >= 0 && target != null)
			other.start(target);
		return -1;
	}
}
