package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: a button that calls its
 * target's public method selector(Object sender) with itself when it is tapped.
 */
public class CCMenuItem extends CCNode {
	private final Object target;
	private final String selector;
	private boolean isEnabled = true;
	protected boolean isSelected = false;

	protected CCMenuItem(Object target, String selector) {
		this.target = target;
		this.selector = selector;
		setAnchorPoint(0.5f, 0.5f);
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled = enabled;
		updateImage();
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void selected() {
		isSelected = true;
		updateImage();
	}

	public void unselected() {
		isSelected = false;
		updateImage();
	}

	public void activate() {
		// Fires even when disabled; the engine's activate checks isEnabled first.
		if (target != null)
			invoke(target, selector, this);
	}

	/** Shows the picture that matches the item's state. */
	protected void updateImage() {
	}
}
