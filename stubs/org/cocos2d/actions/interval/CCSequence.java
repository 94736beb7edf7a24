package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: runs its actions in
 * turn, the time one leaves over going to the next. As in the engine, the actions due in a frame
 * all run, even when one of them stops the sequence.
 */
public class CCSequence extends CCAction {
	private final CCAction[] actions;
	private int current;

	private CCSequence(CCAction[] actions) {
		super(0);
		this.actions = actions;
	}

	public static CCSequence actions(CCAction... actions) {
		return new CCSequence(actions);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		current = 0;
		actions[0].start(node);
	}

	@Override
	public float step(float dt) {
		CCNode node = target;
		while (current < actions.length) {
			dt = actions[current].step(dt);
			if (dt < 0)
				return -1;
			if (++current < actions.length)
				actions[current].start(node);
		}
		return dt;
	}
}
