package com.weldera.bhu.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.BHUPreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.TFTPDownLoad;

/**
 * Loads pictures named by their device path. A picture is fetched over TFTP from the gateway into
 * the SD card image cache (FileUtil.getMd5BaseImgPath) and decoded from there; decoded pictures
 * are kept in a soft memory cache. While the loader is locked (the grid is scrolling) requests
 * wait; once unlocked, only requests whose position lies in the load limit are served.
 */
public class SyncImageLoader {

	public interface OnImageLoadListener {
		void onImageLoad(Integer t, Drawable drawable);

		void onError(Integer t);

		void onImageStart(Integer t);
	}

	private final Object lock = new Object();
	private boolean mAllowLoad = true;
	private boolean firstLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Positions start..end (inclusive) are loaded after the next unlock; others are skipped.
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void cleanSystemImageCache() {
		synchronized (imageCache) {
			imageCache.clear();
		}
	}

	public void loadImage(final Integer t, final String imageUrl, final OnImageLoadListener listener) {
		listener.onImageStart(t);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!mAllowLoad) {
					synchronized (lock) {
						try {
							while (!mAllowLoad) {
								lock.wait();
							}
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				// Before the first lock every request is served; afterwards only the visible window.
				if (firstLoad || (t >= mStartLoadLimit && t <= mStopLoadLimit)) {
					load(t, imageUrl, listener);
				}
			}
		}).start();
	}

	private void load(final Integer t, String url, final OnImageLoadListener listener) {
		Drawable d = null;
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(url);
			if (ref != null) {
				d = ref.get();
			}
		}
		if (d == null) {
			try {
				d = loadImageFromUrl(url);
			} catch (IOException e) {
				d = null;
			}
			if (d != null) {
				synchronized (imageCache) {
					imageCache.put(url, new SoftReference<Drawable>(d));
				}
			}
		}
		final Drawable result = d;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					listener.onImageLoad(t, result);
				} else {
					listener.onError(t);
				}
			}
		});
	}

	/**
	 * The cached picture, fetched over TFTP first when it is not cached. Null when it can be
	 * neither found nor fetched.
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		Drawable d = getSDcardDraw(url);
		if (d == null) {
			download(url);
			d = getSDcardDraw(url);
		}
		return d;
	}

	/**
	 * The picture from the SD card image cache, or null when it is not there.
	 */
	public static Drawable getSDcardDraw(String url) throws IOException {
		File f = new File(FileUtil.getMd5BaseImgPath(url));
		if (!f.exists()) {
			return null;
		}
		InputStream in = new FileInputStream(f);
		try {
			return Drawable.createFromStream(in, "src");
		} finally {
			in.close();
		}
	}

	/**
	 * Fetches the picture into the cache unless a decodable copy is already there. A download that
	 * is not a picture is deleted, so it is fetched again next time.
	 */
	public static boolean isloadBitmapFromUrlSucc(String url) {
		String path = FileUtil.getMd5BaseImgPath(url);
		if (FileUtil.isExistFile(path) && FileUtil.isBitmap(path)) {
			return true;
		}
		download(url);
		if (!FileUtil.isExistFile(path)) {
			return false;
		}
		FileUtil.deleteIFNotBitmap(path);
		return FileUtil.isExistFile(path);
	}

	private static boolean download(String url) {
		return new TFTPDownLoad().download(BHUPreference.getlocalhost(),
				BHUApplication.getInstance().getUdpTFTPPort(), url, url, true);
	}
}
