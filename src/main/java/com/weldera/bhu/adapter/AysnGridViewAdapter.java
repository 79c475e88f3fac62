/*
 * Feeds a GridView with one image cell per URL string, sizing each cell from a screen-derived
 * scale and asking SyncImageLoader for each picture by position. Every cell is tagged with its
 * position, and the load callback finds the cell by that tag before setting the drawable. While
 * the grid is dragged or flung the scroll listener calls lock. When scrolling settles, loadImage
 * limits loading to the visible range and unlocks. Only the constructor that receives the grid
 * attaches that scroll listener.
 */
package com.weldera.bhu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.R;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.SyncImageLoader;
import com.weldera.bhu.util.Tools;

import java.util.ArrayList;

public class AysnGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	GridView mGrid;
	/**
	 * The URL list; each position in it is both the adapter item and the key handed to the image
	 * loader.
	 */
	ArrayList<String> urlTime;

	Activity activity;
	Context ctx;
	int screenH;
	int screenW;
	/**
	 * Factor from Tools.getScaleRate, multiplied by the photo constants to give each cell's pixel
	 * size.
	 */
	float scale;
	SyncImageLoader syncImageLoader;
	boolean isFinishDownload;

	public AysnGridViewAdapter(Activity act, Context context, GridView grid) {

		mGrid = grid;
		ctx = context;
		mInflater = LayoutInflater.from(context);
		urlTime = new ArrayList<String>();
		syncImageLoader = new SyncImageLoader();

		mGrid.setOnScrollListener(onScrollListener);

		activity = act;
		screenH = Tools.getH(activity);
		screenW = Tools.getW(activity);

		scale = Tools.getScaleRate(screenW, screenH, Const.PHOTO_WIDTH,
				Const.PHOTO_HEIGHT);

	}

	/**
	 * Keeps the caller's list itself, leaves mGrid unset and attaches no scroll listener; getView
	 * fills mGrid from its parent.
	 */
	public AysnGridViewAdapter(Context context, ArrayList<String> fromUrlNamemap) {

		ctx = context;
		mInflater = LayoutInflater.from(context);
		urlTime = fromUrlNamemap;
		syncImageLoader = new SyncImageLoader();
		screenH = context.getResources().getDisplayMetrics().heightPixels;
		screenW = context.getResources().getDisplayMetrics().widthPixels;
		scale = Tools.getScaleRate(screenW, screenH, Const.PHOTO_WIDTH,
				Const.PHOTO_HEIGHT);

	}

	public void addArrayList(ArrayList<String> list) {
		urlTime.addAll(list);

	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Takes the grid from the first bind when none was given, so the image callback has a view
		// to search.
		if (mGrid == null && parent instanceof GridView) {
			mGrid = (GridView) parent;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aync_grid_item, null);

		}

		// the position tag lets the image callback find this cell again
		convertView.setTag(position);

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.async_image);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();

		// If scale were 1.5 and the width constant 200, the cell would be 300 pixels wide; the int
		// cast truncates any fraction.
		lp.width = (int) (scale * Const.PHOTO_WIDTH);
		lp.height = (int) (scale * Const.PHOTO_HEIGHT);
		imageView.setLayoutParams(lp);
		// The placeholder is set first so a recycled cell does not keep the previous position's
		// image until the new one arrives.
		imageView.setImageResource(R.drawable.default_img);
		syncImageLoader.loadImage(position, urlTime.get(position),
				imageLoadListener);

		return convertView;
	}

	static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onError(Integer t) {

		}

		@Override
		public void onImageLoad(Integer t, Drawable drawable) {

			// A recycled cell carries its new position tag, so a late result for an old position
			// finds no view and is dropped; a null drawable leaves the placeholder.
			View view = mGrid.findViewWithTag(t);
			if (view != null) {
				final ImageView iv = ((ImageView) view
						.findViewById(R.id.async_image));
				if (drawable != null) {

					iv.setImageDrawable(drawable);

				}

			}
		}

		@Override
		public void onImageStart(Integer t) {

		}
	};

	// GridView滚动状态的监听
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	public void loadImage() {
		int start = mGrid.getFirstVisiblePosition();
		int end = mGrid.getLastVisiblePosition();
		// Clamps the last index to the final item: with 10 items, a reported 12 becomes 9.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);

		syncImageLoader.unlock();
	}

	public void clean() {
		syncImageLoader.cleanSystemImageCache();
	}

}
