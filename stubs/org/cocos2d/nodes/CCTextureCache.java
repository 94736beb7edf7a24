package org.cocos2d.nodes;

import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves: loads each picture of
 * the assets once and keeps it by name until it is removed.
 */
public class CCTextureCache {
	private static final CCTextureCache sharedCache = new CCTextureCache();
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return sharedCache;
	}

	public CCTexture2D addImage(String name) {
		CCTexture2D texture = textures.get(name);
		if (texture == null) {
			texture = new CCTexture2D(CCDirector.sharedDirector().getActivity().getAssets(), name);
			textures.put(name, texture);
		}
		return texture;
	}

	public void removeTexture(CCTexture2D texture) {
		textures.values().remove(texture);
	}

	public void removeAllTextures() {
		textures.clear();
	}
}
