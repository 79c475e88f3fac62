// Stand-in for com.lidroid.xutils.BitmapUtils (xUtils): shows pictures in views. A picture is
// taken from a memory cache, else from a local file or the disk cache directory, else fetched
// by the configured Downloader into the disk cache directory; decoding runs on a background
// thread and the callback is told the result on the UI thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.download.Downloader;
import com.lidroid.xutils.util.LogUtils;

import greendroid.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context mContext;
	private final File mDiskCacheDir;
	private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();
	private final Map<View, BitmapLoadTask<?>> mTasks = new WeakHashMap<View, BitmapLoadTask<?>>();
	private final LruCache<String, Bitmap> mMemoryCache;
	private Downloader mDownloader;

	public BitmapUtils(Context context, String diskCachePath) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		mDiskCacheDir = new File(diskCachePath);
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public BitmapUtils configDownloader(Downloader downloader) {
		mDownloader = downloader;
		return this;
	}

	@SuppressWarnings("deprecation")
	public BitmapUtils configDefaultLoadingImage(int resId) {
		mConfig.setLoadingDrawable(mContext.getResources().getDrawable(resId));
		return this;
	}

	@SuppressWarnings("deprecation")
	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		mConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		mConfig.setBitmapConfig(config);
		return this;
	}

	public <T extends View> void display(T container, String uri, SimpleBitmapLoadCallBack<T> callBack) {
		synchronized (mTasks) {
			BitmapLoadTask<?> old = mTasks.remove(container);
			if (old != null) {
				old.cancel(false);
			}
		}
		if (uri == null || uri.length() == 0) {
			callBack.onLoadFailed(container, uri, mConfig.getLoadFailedDrawable());
			return;
		}
		Bitmap cached = mMemoryCache.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, mConfig, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		setDrawable(container, mConfig.getLoadingDrawable());
		BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, callBack);
		synchronized (mTasks) {
			mTasks.put(container, task);
		}
		task.executeOnExecutor(EXECUTOR);
	}

	@SuppressWarnings("deprecation")
	private static void setDrawable(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Loads one picture for one container. A task stops mattering once it is cancelled or its
	 * container has been handed another picture.
	 */
	public class BitmapLoadTask<T extends View> extends AsyncTask<Void, Long, Bitmap> {
		private final WeakReference<T> mContainer;
		private final String mUri;
		private final SimpleBitmapLoadCallBack<T> mCallBack;
		private BitmapLoadFrom mFrom = BitmapLoadFrom.DISK_CACHE;

		BitmapLoadTask(T container, String uri, SimpleBitmapLoadCallBack<T> callBack) {
			mContainer = new WeakReference<T>(container);
			mUri = uri;
			mCallBack = callBack;
		}

		/**
		 * The container this task still loads for, or null if it is gone or shows another picture.
		 */
		public T getTargetContainer() {
			T container = mContainer.get();
			synchronized (mTasks) {
				return container != null && mTasks.get(container) == this ? container : null;
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = new File(mUri);
			if (!mUri.startsWith("/") || !file.isFile()) {
				file = new File(mDiskCacheDir, Md5Util.md5(mUri));
				if (!file.isFile() && !download(file)) {
					return null;
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = mConfig.getBitmapConfig();
			// The file is decoded at full size with no sampling, whereas xUtils scales a large
			// picture down to the configured maximum size.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null && mFrom == BitmapLoadFrom.URI) {
				file.delete();
			}
			return bitmap;
		}

		private boolean download(File file) {
			if (mDownloader == null || isCancelled() || getTargetContainer() == null) {
				return false;
			}
			mFrom = BitmapLoadFrom.URI;
			mDiskCacheDir.mkdirs();
			File tmp = null;
			long expiry = -1;
			try {
				tmp = File.createTempFile(file.getName(), ".tmp", mDiskCacheDir);
				OutputStream out = new FileOutputStream(tmp);
				try {
					expiry = mDownloader.downloadToStream(mUri, out, this);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (tmp == null) {
				return false;
			}
			if (expiry < 0 || !tmp.renameTo(file)) {
				tmp.delete();
				return false;
			}
			// onLoading is called once, after the whole file is in the disk cache, with total and
			// current both equal to the file length, whereas in xUtils the downloader reports
			// progress while it fetches.
			publishProgress(file.length());
			return true;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			T container = getTargetContainer();
			if (container != null) {
				mCallBack.onLoading(container, mUri, mConfig, values[0], values[0]);
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			T container = getTargetContainer();
			if (container == null) {
				return;
			}
			synchronized (mTasks) {
				mTasks.remove(container);
			}
			if (bitmap != null) {
				mMemoryCache.put(mUri, bitmap);
				mCallBack.onLoadCompleted(container, mUri, bitmap, mConfig, mFrom);
			} else {
				mCallBack.onLoadFailed(container, mUri, mConfig.getLoadFailedDrawable());
			}
		}
	}
}
