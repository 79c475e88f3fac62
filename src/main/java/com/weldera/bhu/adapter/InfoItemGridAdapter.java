/*
 * At construction, copies one page's slice of the caller's map list and then serves only that
 * slice. Each cell binds the map's "icon" and "name" entries to gridview_item. Later changes to
 * the full list do not reach an adapter that is already built.
 */
package com.weldera.bhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldera.bhu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the main screen's function grid: items page*PAGE_SIZE up to
 * (page+1)*PAGE_SIZE-1, each an icon ("icon", a drawable id) over its name ("name").
 */
public class InfoItemGridAdapter extends BaseAdapter {

	/** Items per page, MainItemActivity's APP_PAGE_SIZE. */
	public static final int PAGE_SIZE = 6;

	private final Context ctx;
	/**
	 * Raw Maps are used, so the values must be checked before use, as getView does.
	 */
	private final List<Map> pageList = new ArrayList<Map>();

	public InfoItemGridAdapter(Context context, List<Map> list, int page) {
		ctx = context;
		// The last page may be partial. With 14 items, page 2 starts at 12 and ends at min(14, 18)
		// = 14, giving indexes 12 and 13. A page that starts past the list leaves the adapter
		// empty.
		int end = Math.min(list.size(), (page + 1) * PAGE_SIZE);
		for (int i = page * PAGE_SIZE; i < end; i++) {
			pageList.add(list.get(i));
		}
	}

	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public Object getItem(int position) {
		return pageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.gridview_item, parent, false);
		}
		Map item = pageList.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_img);
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		Object iconId = item.get("icon");
		// A missing or non-Integer icon sets no image on this cell.
		if (iconId instanceof Integer) {
			icon.setImageResource((Integer) iconId);
		}
		Object text = item.get("name");
		// A missing name shows empty text instead of "null"; any other value is shown through
		// toString.
		name.setText(text == null ? "" : text.toString());
		return convertView;
	}
}
