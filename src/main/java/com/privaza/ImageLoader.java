package com.privaza;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads the adapters' row pictures through DrawableManager, which skips a picture whose view has
 * since been tagged with another url.
 */
public class ImageLoader {

	private final DrawableManager drawableManager = new DrawableManager();

	public ImageLoader(Context context) {
	}

	public void displayImage(String url, ImageView imageView) {
		drawableManager.fetchDrawableOnThread(url, imageView);
	}
}
