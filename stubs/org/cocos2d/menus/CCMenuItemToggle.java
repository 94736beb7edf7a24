package org.cocos2d.menus;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: a menu item that shows
 * one of its items and moves to the next each time it is tapped, before calling its target.
 */
public class CCMenuItemToggle extends CCMenuItem {
	private final CCMenuItem[] items;
	private int selectedIndex;

	private CCMenuItemToggle(Object target, String selector, CCMenuItem[] items) {
		super(target, selector);
		this.items = items;
		for (CCMenuItem item : items) {
			item.setAnchorPoint(0, 0);
			addChild(item);
		}
		setSelectedIndex(0);
	}

	public static CCMenuItemToggle item(Object target, String selector, CCMenuItem... items) {
		return new CCMenuItemToggle(target, selector, items);
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		for (int i = 0; i < items.length; i++)
			items[i].setVisible(i == index);
		setContentSize(items[index].getContentSize());
	}

	@Override
	public void activate() {
		setSelectedIndex((selectedIndex + 1) % items.length);
		super.activate();
	}
}
