package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: something a node does
 * over a length of time, in seconds, stepped by the director's frames.
 */
public class CCAction {
	protected final float duration;
	private float elapsed;
	protected CCNode target;

	protected CCAction(float duration) {
		this.duration = duration;
	}

	public void start(CCNode node) {
		target = node;
		elapsed = 0;
	}

	public void stop() {
		target = null;
	}

	/** Advances the action; returns the time left over once it has ended, or -1 while it goes on. */
	public float step(float dt) {
		elapsed += dt;
		update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
		return elapsed >= duration ? elapsed - duration : -1;
	}

	/** Sets the target to the state at t, from 0 at the start to 1 at the end. */
	protected void update(float t) {
	}
}
