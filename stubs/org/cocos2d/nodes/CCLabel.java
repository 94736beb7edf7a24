package org.cocos2d.nodes;

import android.graphics.Typeface;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: a line of text in a font
 * from the assets. It keeps the text, font and colour and draws nothing, at any size.
 */
public class CCLabel extends CCSprite {
	private String string;
	private final Typeface typeface;

	private CCLabel(String string, String fontName, float fontSize) {
		this.string = string;
		this.typeface = Typeface.createFromAsset(CCDirector.sharedDirector().getActivity().getAssets(), fontName);
	}

	public static CCLabel makeLabel(String string, String fontName, float fontSize) {
		return new CCLabel(string, fontName, fontSize);
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}
}
