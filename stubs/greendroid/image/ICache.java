// Stand-in for greendroid.image.ICache (a GreenDroid fork): a bitmap cache keyed by picture
// address.
package greendroid.image;

import android.graphics.Bitmap;

public interface ICache {
	/**
	 * The bitmap for url, or null. Callers pass false for the flag, which these caches do not use.
	 */
	Bitmap get(String url, boolean flag);
}
