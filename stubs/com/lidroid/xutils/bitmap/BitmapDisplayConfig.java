// Stand-in for com.lidroid.xutils.bitmap.BitmapDisplayConfig (xUtils): the placeholder images and
// bitmap format used when showing a picture.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Only three settings are held here; the xUtils config also carries a maximum size, an animation
 * and auto-rotation.
 */
public class BitmapDisplayConfig {
	Drawable loadingDrawable;
	Drawable loadFailedDrawable;
	Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable drawable) {
		loadingDrawable = drawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable drawable) {
		loadFailedDrawable = drawable;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}
}
