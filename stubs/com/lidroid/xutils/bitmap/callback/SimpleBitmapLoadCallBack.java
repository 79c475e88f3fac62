// Stand-in for com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack (xUtils): the
// callbacks BitmapUtils.display calls; by default a loaded bitmap or the failure image is shown in
// the container (as its image for an ImageView, else as its background).
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class SimpleBitmapLoadCallBack<T extends View> {

	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total,
			long current) {
	}

	public void onLoadCompleted(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
	}

	public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
		setDrawable(container, failedDrawable);
	}

	@SuppressWarnings("deprecation")
	private static void setDrawable(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}
}
