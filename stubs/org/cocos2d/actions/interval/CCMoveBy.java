package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: moves a node by an
 * offset, adding each frame's share to wherever the node is, so other moves add up with it.
 */
public class CCMoveBy extends CCAction {
	private final CGPoint delta;
	private float done;

	private CCMoveBy(float duration, CGPoint delta) {
		super(duration);
		this.delta = delta;
	}

	public static CCMoveBy action(float duration, CGPoint delta) {
		return new CCMoveBy(duration, delta);
	}

	@Override
	public void start(CCNode node) {
		super.start(node);
		done = 0;
	}

	@Override
	protected void update(float t) {
		CGPoint p = target.getPosition();
		// The engine instead sets start plus delta times t.
		target.setPosition(p.x + delta.x * (t - done), p.y + delta.y * (t - done));
		done = t;
	}
}
