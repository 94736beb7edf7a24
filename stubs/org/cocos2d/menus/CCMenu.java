package org.cocos2d.menus;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: a layer of menu items,
 * which takes the touches that land on its visible, enabled items.
 */
public class CCMenu extends CCLayer {
	public static CCMenu menu(CCMenuItem... items) {
		CCMenu menu = new CCMenu();
		for (CCMenuItem item : items)
			menu.addChild(item);
		// Left at the origin; the engine centres a new menu in the window.
		return menu;
	}

	@Override
	public CCMenuItem menuItemAt(CGPoint p) {
		CGPoint local = convertToNodeSpace(p);
		for (int i = children.size() - 1; visible && i >= 0; i--) {
			CCMenuItem item = (CCMenuItem) children.get(i);
			if (item.getVisible() && item.isEnabled() && CGRect.containsPoint(item.getBoundingBox(), local))
				return item;
		}
		return null;
	}
}
