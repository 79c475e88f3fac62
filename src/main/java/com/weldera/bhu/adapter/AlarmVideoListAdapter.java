/*
 * Keeps its own list of row strings: addVideoList appends to it and clearList empties it. getView
 * binds the string at each position to a new or recycled row. Neither method notifies the list
 * view, so the caller must refresh it after changes.
 */
package com.weldera.bhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldera.bhu.R;

import java.util.ArrayList;

/**
 * List of recorded videos, one row per time-range text. Rows are appended page by page, so a row
 * position matches the caller's own URL list.
 */
public class AlarmVideoListAdapter extends BaseAdapter {

	private final Context ctx;
	/**
	 * This list belongs to the adapter; addAll copies the elements in, so later changes to a
	 * passed list do not show.
	 */
	private final ArrayList<String> videoList = new ArrayList<String>();

	public AlarmVideoListAdapter(Context context) {
		ctx = context;
	}

	public void addVideoList(ArrayList<String> list) {
		// A null page is ignored and leaves the rows unchanged.
		if (list != null) {
			videoList.addAll(list);
		}
	}

	public void clearList() {
		videoList.clear();
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with false takes its layout params without attaching the row,
			// because the list attaches rows itself.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.record_video_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.record_video_name)).setText(videoList.get(position));
		return convertView;
	}
}
