/*
 * Shows a grid of images that the xUtils bitmapUtils loads directly from each list entry,
 * alongside a separate TFTP-based download path. When run, Download fetches the entry at fromidx
 * from the local host's TFTP port and checks it through SyncImageLoader. On failure it retries
 * once and records the index in imgErrorMap, then posts the index to uiUpdate and advances
 * fromidx. uiUpdate finds the cell tagged with that index and shows the SD-card copy or an error
 * image. addArrayList and insertArrayListAt set the fromidx..toIdx window, and clearMap drops the
 * loader cache and the failure record.
 */
package com.weldera.bhu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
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
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.BHUPreference;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.SyncImageLoader;
import com.weldera.bhu.util.Tools;

import greendroid.util.SDcardFileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.TFTPDownLoad;

public class XutilsGridPicAdapter extends BaseAdapter {
	ArrayList<String> urlTime;
	GridView mGrid;
	Context ctx;
	SyncImageLoader syncImageLoader;
	Activity activity;
	private LayoutInflater mInflater;
	int screenW, screenH;
	float scale;
	public boolean isDownloadIddle = true;
	/**
	 * Static and shared by all instances; the grid constructor replaces it, and getView needs it
	 * set before the first row is drawn.
	 */
	public static BitmapUtils bitmapUtils;
	/**
	 * -1 means no window; toIdx is the last index the thread tries, inclusive.
	 */
	int fromidx = -1;
	int toIdx;

	public XutilsGridPicAdapter(Activity act, Context context, GridView grid) {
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

		// 配置缓存路径

		bitmapUtils = BitmapHelp.getBitmapUtils(ctx, SDcardFileUtil.getSDCardDirectory() + "/BHU/img/");
		// Rows show default_img while loading and img_loading_error when a load fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_loading_error);
		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory at the cost of
		// transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

	}

	/**
	 * The list is shared with the caller, not copied; grid and bitmapUtils are left unset.
	 */
	public XutilsGridPicAdapter(Context context,
			ArrayList<String> fromUrlNamemap) {
		super();
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
		urlTime = fromUrlNamemap;
		syncImageLoader = new SyncImageLoader();
		screenH = context.getResources().getDisplayMetrics().heightPixels;
		screenW = context.getResources().getDisplayMetrics().widthPixels;
		scale = Tools.getScaleRate(screenW, screenH, Const.PHOTO_WIDTH,
				Const.PHOTO_HEIGHT);
	}

	/**
	 * The new window starts at the previous toIdx rather than the list size: from toIdx 0, adding
	 * 5 gives 0..5, then adding 3 gives 5..8. The thread's size check keeps reads below the list
	 * size.
	 */
	public void addArrayList(ArrayList<String> list) {
		fromidx = toIdx;
		urlTime.addAll(list);
		toIdx = fromidx + list.size();
	}

	/**
	 * Inserting 3 entries at 10 gives the window 10..12; an idx past the list size makes addAll
	 * throw.
	 */
	public void insertArrayListAt(int idx, ArrayList<String> list) {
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

	/**
	 * Empties the list but keeps fromidx and toIdx, so the next addArrayList starts at the old
	 * toIdx.
	 */
	public void cleanList() {
		urlTime.clear();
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
		// The entry itself is passed as the URI, so it must be a path or URL that xUtils can load;
		// the result comes back through CustomBitmapLoadCallBack.
		bitmapUtils.display(holder.imageView, urlTime.get(position),
				new CustomBitmapLoadCallBack(holder));

		if (Const.IS_DEBUG) {
			Log.i("Synchronization", " getview position" + position);
		}

		return convertView;
	}

	// 以淡入淡出方式显示图片
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

	/**
	 * Cross-fades from transparent to the bitmap over 500 ms, so the image appears gradually
	 * instead of popping in.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
				TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
		
	}

	/**
	 * Read by Download on each pass: stopDownImg ends its loop, and resumeDown only clears the
	 * flag.
	 */
	boolean isStopRun;

	public void stopDownImg() {
		isStopRun = true;

	}

	public void resumeDown() {
		isStopRun = false;
	}

	/**
	 * Maps a list index to 1 when its first load failed and a second TFTP fetch was made; clearMap
	 * empties it.
	 */
	HashMap<Integer, Integer> imgErrorMap = new HashMap<Integer, Integer>();

	/**
	 * 下载线程
	 * 
	 */
	class Download implements Runnable {
		@Override
		public void run() {
			while (!isStopRun) {
				// Fetch only while fromidx is inside the inclusive window and below the list size;
				// otherwise mark the thread idle and wait.
				if (fromidx > -1 && fromidx < toIdx + 1
						&& urlTime.size() > fromidx) {
					isDownloadIddle = false;
					TFTPDownLoad tftpdown = new TFTPDownLoad();
					if (urlTime.size() > fromidx) {
						// Fetches from the local host's TFTP port, using the entry both as the
						// remote name and as the local target.
						tftpdown.download(BHUPreference.getlocalhost(),
								BHUApplication.getInstance().getUdpTFTPPort(),
								urlTime.get(fromidx), urlTime.get(fromidx),
								true);
						Log.i("Synchronization", "Start download index"
								+ fromidx + "  " + urlTime.get(fromidx));

						Drawable draw = null;
						try {
							// A null drawable, including the case where loading throws
							// IOException, counts as a failed download and triggers the retry
							// below.
							draw = SyncImageLoader.loadImageFromUrl(urlTime
									.get(fromidx));

						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// 如果下载失败则重新下载
						if (draw == null) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Records the failure before the second fetch, whether or not that
							// fetch succeeds.
							imgErrorMap.put(fromidx, 1);
							Log.e("Synchronization", "reload" + fromidx);
							tftpdown.download(BHUPreference.getlocalhost(),
									BHUApplication.getInstance()
											.getUdpTFTPPort(),
									urlTime.get(fromidx), urlTime.get(fromidx),
									true);
						}

						Log.i("Synchronization", "end download index"
								+ fromidx + "  " + urlTime.get(fromidx));
						// Message.what carries the list index to the UI handler.
						uiUpdate.sendEmptyMessage(fromidx);
					}
					// Advances even after a failed retry, so one bad entry does not stall the rest
					// of the window.
					fromidx = fromidx + 1;
				} else
					isDownloadIddle = true;
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}
		}
	}

	Handler uiUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int index = msg.what;
			// Looks up the grid child whose tag equals the index; nothing happens if no child has
			// that tag.
			View view = mGrid.findViewWithTag(index);
			if (view != null) {
				ImageView iv = ((ImageView) view
						.findViewById(R.id.async_image));
				Drawable draw = null;
				try {
					// Reads the saved copy from the SD card; an IOException leaves draw null, so
					// the error image is shown.
					draw = SyncImageLoader.getSDcardDraw(urlTime.get(index));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {

				}
				if (draw != null) {
					iv.setImageDrawable(draw);
				} else {
					iv.setImageResource(R.drawable.img_loading_error);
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
			container.setImageDrawable(new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	public void clearMap() {
		// Drops the loader's image cache and the record of failed loads.
		syncImageLoader.cleanSystemImageCache();
		if (imgErrorMap != null) {
			imgErrorMap.clear();
		}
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
