/*
 * Shows a grid of images whose list entries map to cached files, while a background thread fetches
 * each entry in turn and asks the grid to redraw that cell. Callers add entries with addArrayList
 * or insertArrayListAt, which set the fromidx..toIdx window. The Download thread started by the
 * grid constructor takes fromidx under the adapter lock, fetches it through SyncImageLoader, posts
 * its index to uiUpdate and moves the window on. uiUpdate runs on the thread that built the
 * adapter and rebinds the visible cell through the shared static bitmapUtils. getView shows the
 * cached file when it exists and a default image otherwise.
 */
package com.weldera.bhu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.weldera.bhu.R;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.FileUtil;
import com.weldera.bhu.util.SyncImageLoader;
import com.weldera.bhu.util.Tools;

import java.util.ArrayList;

public class SynchronizationGridPicAdapter extends BaseAdapter {
	ArrayList<String> urlTime;
	GridView mGrid;
	Context ctx;
	SyncImageLoader syncImageLoader;
	Activity activity;
	private LayoutInflater mInflater;
	int screenW, screenH;
	/**
	 * Computed from the screen size and used in getView to size every cell from Const.PHOTO_WIDTH
	 * and PHOTO_HEIGHT, so cells keep the photo's shape on any screen.
	 */
	float scale;
	/**
	 * Cleared by the download thread while it holds a window entry and set again on each pass that
	 * finds nothing to fetch.
	 */
	public boolean isDownloadIddle = true;
	/**
	 * Static, so every instance shares one loader; each grid constructor replaces it with a
	 * freshly configured one.
	 */
	public static BitmapUtils bitmapUtils;
	/**
	 * Start of the download window; -1 means no window, so the thread idles. toIdx is the last
	 * index the thread will try, inclusive.
	 */
	int fromidx = -1;
	int toIdx;

	/**
	 * Only this constructor sets the grid and starts the download thread.
	 */
	public SynchronizationGridPicAdapter(Activity act, Context context,
			GridView grid) {
		super();
		mGrid = grid;
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
		urlTime = new ArrayList<String>();
		syncImageLoader = new SyncImageLoader();
		activity = act;
		screenH = Tools.getH(activity);
		screenW = Tools.getW(activity);
		scale = Tools.getScaleRate(screenW, screenH, Const.PHOTO_WIDTH,
				Const.PHOTO_HEIGHT);

		bitmapUtils = BitmapHelp.getBitmapUtils(ctx,
				FileUtil.getBasePath("/BHU/img/"));
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img);
		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory at the cost of
		// transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// 启动下载线程
		new Thread(new Download()).start();

	}

	public SynchronizationGridPicAdapter(Context context,
			ArrayList<String> fromUrlNamemap) {
		super();
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
		urlTime = fromUrlNamemap;
		screenH = context.getResources().getDisplayMetrics().heightPixels;
		screenW = context.getResources().getDisplayMetrics().widthPixels;
		scale = Tools.getScaleRate(screenW, screenH, Const.PHOTO_WIDTH,
				Const.PHOTO_HEIGHT);
		// the grid constructor's shared instance is kept; one is made only when none is yet
		if (bitmapUtils == null)
			bitmapUtils = BitmapHelp.getBitmapUtils(ctx,
					FileUtil.getBasePath("/BHU/img/"));
	}

	public synchronized void addArrayList(ArrayList<String> list) {
		// The new window starts at the old list end: adding 5 items to an empty list gives 0..5, and
		// a further 3 gives 5..8; the size check in Download keeps reads below the list size.
		fromidx = urlTime.size();
		urlTime.addAll(list);
		toIdx = fromidx + list.size();
	}

	/**
	 * Points the window at the inserted block, so the thread next fetches idx: inserting 3 entries
	 * at 10 gives fromidx 10 and toIdx 12. An idx past the list size makes addAll throw.
	 */
	public synchronized void insertArrayListAt(int idx, ArrayList<String> list) {
		fromidx = idx;
		urlTime.addAll(idx, list);
		toIdx = fromidx + list.size() - 1;
	}

	/**
	 * Appends without moving the download window, so the entry is fetched only if it falls inside
	 * the current one.
	 */
	public void addItemString(String item) {
		urlTime.add(item);
	}

	@Override
	public int getCount() {
		return urlTime.size();
	}

	@Override
	public Object getItem(int position) {
		return urlTime.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.aync_grid_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.async_image);
			holder.textView = (TextView) convertView
					.findViewById(R.id.item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast requires the image's parent in the item layout to be a LinearLayout; the cell
		// is sized to the photo dimensions times scale.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
		lp.width = (int) (scale * Const.PHOTO_WIDTH);
		lp.height = (int) (scale * Const.PHOTO_HEIGHT);
		holder.imageView.setLayoutParams(lp);

		// Only a file already at the MD5-derived path is displayed; otherwise the default image
		// stays until the download thread posts this index and uiUpdate rebinds the cell.
		if (FileUtil.isExistFile(FileUtil
				.getMd5BaseImgPath(urlTime.get(position)))) {
			bitmapUtils.display(holder.imageView, FileUtil
					.getMd5BaseImgPath(urlTime.get(position)),
					new CustomBitmapLoadCallBack(holder));
		} else {
			holder.imageView.setImageResource(R.drawable.default_img);
		}

		if (Const.IS_DEBUG) {
			Log.i("Synchronization", " getview position" + position);
		}

		return convertView;
	}

	/**
	 * Volatile so a stopDownImg call from the UI thread is seen by the download loop on its next
	 * check.
	 */
	volatile boolean isStopRun;

	public void stopDownImg() {
		isStopRun = true;

	}

	/**
	 * Only clears the flag; a Download thread that has already left its loop is not started again.
	 */
	public void resumeDown() {
		isStopRun = false;
	}

	/**
	 * 下载线程
	 * 
	 */
	class Download implements Runnable {
		@Override
		public void run() {
			while (!isStopRun) {
				int idx = -1;
				String url = null;
				// Only the pick happens under the lock, and the slow fetch runs outside it, so
				// addArrayList, insertArrayListAt and cleanList do not block behind a download.
				synchronized (SynchronizationGridPicAdapter.this) {
					if (fromidx > -1 && fromidx < toIdx + 1
							&& urlTime.size() > fromidx) {
						idx = fromidx;
						url = urlTime.get(idx);
					}
				}
				if (idx > -1) {
					isDownloadIddle = false;
					Log.i("Synchronization", "Start download index"
							+ idx + "  " + url);

					// On failure the thread waits 500 ms and tries once more; either way the index
					// is posted and the window moves on.
					if (!SyncImageLoader.isloadBitmapFromUrlSucc(url)) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.e("Synchronization", "reload" + idx);
						SyncImageLoader.isloadBitmapFromUrlSucc(url);
					}

					Log.i("Synchronization", "end download index"
							+ idx + "  " + url);
					// Message.what carries the list index to the UI handler.
					uiUpdate.sendEmptyMessage(idx);

					synchronized (SynchronizationGridPicAdapter.this) {
						// Advance only if no add, insert or clean moved the window during the
						// fetch: if insertArrayListAt set fromidx to 10 while index 3 was loading,
						// fromidx stays 10 instead of becoming 4.
						if (fromidx == idx) {
							fromidx = idx + 1;
						}
					}
				} else {
					isDownloadIddle = true;
				}
				try {
					// A 200 ms pause between passes keeps the idle loop from spinning.
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Created without a Looper argument, so messages are handled on the thread that built the
	 * adapter, which must have a Looper.
	 */
	Handler uiUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int index = msg.what;

			int visiblePos = mGrid.getFirstVisiblePosition();
			if (index != -1) {
				// Grid children cover only the visible rows, so the child index is the list index
				// minus the first visible position: first visible 12 and index 15 give child 3.
				int offSet = index - visiblePos;
				if (offSet >= 0 && offSet <= mGrid.getLastVisiblePosition()) {
					// Any failure while rebinding, such as no child at that offset, is caught and
					// dropped so a stale message does not crash the UI thread.
					try {
						View view = mGrid.getChildAt(offSet); // 得到需要更新item的view
						ViewHolder holder = (ViewHolder) view.getTag(); // 得到需要更新item的view的holder
						bitmapUtils.display(holder.imageView, FileUtil
								.getMd5BaseImgPath(urlTime.get(index)),
								new CustomBitmapLoadCallBack(holder));
					} catch (Exception e) {
					}

				}
			}
		};
	};

	public class CustomBitmapLoadCallBack extends
			SimpleBitmapLoadCallBack<ImageView> {
		private final ViewHolder holder;

		public CustomBitmapLoadCallBack(ViewHolder holder) {
			this.holder = holder;
		}

		/**
		 * Left empty so no progress is drawn while an image loads.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {

		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {

			// After the default handling, the bitmap is set as a BitmapDrawable bound to the
			// view's resources.
			super.onLoadCompleted(container, uri, bitmap, config, from);
			container.setImageDrawable(new BitmapDrawable(container
					.getResources(), bitmap));
		}
	}

	/**
	 * The window goes back to none, so the next addArrayList starts at 0.
	 */
	public synchronized void cleanList() {
		urlTime.clear();
		fromidx = -1;
		toIdx = 0;
	}

	public void clearMap() {

	}

	/**
	 * Caches a row's views in its tag so findViewById runs once per inflated row instead of on
	 * every bind.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
