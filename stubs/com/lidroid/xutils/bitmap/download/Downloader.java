// Stand-in for com.lidroid.xutils.bitmap.download.Downloader (xUtils): fetches the data behind a
// picture address into a stream for BitmapUtils.
package com.lidroid.xutils.bitmap.download;

import com.lidroid.xutils.BitmapUtils;

import java.io.OutputStream;

public abstract class Downloader {
	private static final long DEFAULT_EXPIRY = 1000L * 60 * 60 * 24 * 30;

	/**
	 * Writes the data behind uri to outStream. Returns the time at which the data expires, or -1
	 * if nothing was downloaded.
	 */
	public abstract long downloadToStream(String uri, OutputStream outStream,
			BitmapUtils.BitmapLoadTask<?> task);

	public long getDefaultExpiry() {
		return DEFAULT_EXPIRY;
	}
}
