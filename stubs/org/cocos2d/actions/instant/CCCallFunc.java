package org.cocos2d.actions.instant;

import android.util.Log;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: calls the target's
 * public method of that name with no arguments. As in the engine, a method that throws is logged
 * and the sequence it is part of goes on.
 */
public class CCCallFunc extends CCAction {
	private final Object targetCallback;
	private final String selector;

	private CCCallFunc(Object target, String selector) {
		super(0);
		this.targetCallback = target;
		this.selector = selector;
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	@Override
	protected void update(float t) {
		try {
			CCNode.invoke(targetCallback, selector, null);
		} catch (RuntimeException e) {
			Log.e("CCCallFunc", selector, e);
		}
	}
}
