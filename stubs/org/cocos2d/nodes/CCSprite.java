package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: a node showing a
 * picture. Its size is the picture's pixel size; opacity and colour are kept, not drawn.
 */
public class CCSprite extends CCNode {
	private CCTexture2D texture;
	private int opacity = 255;
	private ccColor3B color = ccColor3B.ccWHITE;

	public CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	public CCSprite(String name) {
		this(CCTextureCache.sharedTextureCache().addImage(name));
	}

	public CCSprite(CCTexture2D texture) {
		this();
		setTexture(texture);
	}

	public static CCSprite sprite(String name) {
		return new CCSprite(name);
	}

	public static CCSprite sprite(CCTexture2D texture) {
		return new CCSprite(texture);
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
		setContentSize(CGSize.make(texture.width, texture.height));
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public void setColor(ccColor3B color) {
		this.color = color;
	}

	public ccColor3B getColor() {
		return color;
	}
}
