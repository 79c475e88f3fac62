// Stand-in for greendroid.image.ImageMemCache (a GreenDroid fork): bitmaps read from the SD-card
// cache are kept in memory, least recently used dropped first.
package greendroid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageMemCache implements ICache {
	private final ImageSDcardCache mStore;
	private final LruCache<String, Bitmap> mCache;

	public ImageMemCache(Context context) {
		mStore = new ImageSDcardCache(context);
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@Override
	public Bitmap get(String url, boolean flag) {
		Bitmap bitmap = mCache.get(url);
		if (bitmap == null) {
			bitmap = mStore.get(url, flag);
			if (bitmap != null) {
				mCache.put(url, bitmap);
			}
		}
		return bitmap;
	}
}
