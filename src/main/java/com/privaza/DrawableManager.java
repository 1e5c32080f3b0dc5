package com.privaza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a picture on its own thread and shows it in the view on the main thread.
 */
public class DrawableManager {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * A failed load leaves the view as it was. When the view is tagged with a url, as the
	 * adapters' recycled views are, the picture is shown only while that tag is still this url.
	 */
	public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(urlString).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					UtilsLog.Log("DrawableManager", "no picture at " + urlString + ": " + e);
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						Object tag = imageView.getTag();
						if (bitmap != null && (tag == null || tag.equals(urlString))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
