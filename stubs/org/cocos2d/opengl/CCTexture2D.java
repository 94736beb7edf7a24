package org.cocos2d.opengl;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves and whose textures need
 * OpenGL: a picture of the assets, of which only the pixel size is read.
 */
public class CCTexture2D {
	public final String name;
	public final int width, height;

	public CCTexture2D(AssetManager assets, String name) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = assets.open(name);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("missing picture " + name, e);
		}
		this.name = name;
		this.width = options.outWidth;
		this.height = options.outHeight;
	}
}
