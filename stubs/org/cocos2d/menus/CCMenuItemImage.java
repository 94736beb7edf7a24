package org.cocos2d.menus;

import org.cocos2d.nodes.CCSprite;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: a menu item with a
 * normal picture, one shown while it is pressed and, if given, one shown while it is disabled.
 */
public class CCMenuItemImage extends CCMenuItem {
	private final CCSprite normalImage, selectedImage, disabledImage;

	private CCMenuItemImage(String normal, String selected, String disabled, Object target, String selector) {
		super(target, selector);
		normalImage = addImage(normal);
		selectedImage = addImage(selected);
		disabledImage = disabled == null ? null : addImage(disabled);
		setContentSize(normalImage.getContentSize());
		updateImage();
	}

	public static CCMenuItemImage item(String normal, String selected) {
		return new CCMenuItemImage(normal, selected, null, null, null);
	}

	public static CCMenuItemImage item(String normal, String selected, Object target, String selector) {
		return new CCMenuItemImage(normal, selected, null, target, selector);
	}

	public static CCMenuItemImage item(String normal, String selected, String disabled, Object target, String selector) {
		return new CCMenuItemImage(normal, selected, disabled, target, selector);
	}

	private CCSprite addImage(String name) {
		CCSprite image = CCSprite.sprite(name);
		image.setAnchorPoint(0, 0);
		addChild(image);
		return image;
	}

	@Override
	protected void updateImage() {
		boolean showDisabled = !isEnabled() && disabledImage != null;
		normalImage.setVisible(!showDisabled && !isSelected);
		selectedImage.setVisible(!showDisabled && isSelected);
		if (disabledImage != null)
			disabledImage.setVisible(showDisabled);
	}
}
