/*
 * Wraps the caller's list directly, without copying, so changes to that list appear on the next
 * refresh. Each cell shows the bean's iconIdenty as its image and its name as its label.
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

/**
 * Grid of icons with their names, one cell per IconNameBean.
 */
public class GridViewAdapter extends BaseAdapter {

	private final Context ctx;
	private final ArrayList<IconNameBean> items;

	public GridViewAdapter(Context context, ArrayList<IconNameBean> list) {
		ctx = context;
		// The list is shared rather than copied, and a null list makes getCount throw.
		items = list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused, and both views are set on every call, so a cell never keeps
		// the previous item's icon or name.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.gridview_item, parent, false);
		}
		IconNameBean bean = items.get(position);
		((ImageView) convertView.findViewById(R.id.item_img)).setImageResource(bean.iconIdenty);
		((TextView) convertView.findViewById(R.id.item_name)).setText(bean.name);
		return convertView;
	}
}
