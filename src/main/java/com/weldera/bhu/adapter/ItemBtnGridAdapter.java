package com.weldera.bhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldera.bhu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the switch grids in the electric fragments: items page*PAGE_SIZE up to
 * (page+1)*PAGE_SIZE-1 of the list, each shown as a named button from its "name" key. The item at
 * curIdx (a position on this page, -1 for none) is highlighted.
 */
public class ItemBtnGridAdapter extends BaseAdapter {

	/** Items per page, the fragments' default page size. */
	public static final int PAGE_SIZE = 4;

	private final Context ctx;
	private final List<Map> pageList = new ArrayList<Map>();
	private int curIdx = -1;

	public ItemBtnGridAdapter(Context context, List<Map> list, int page) {
		ctx = context;
		int end = Math.min(list.size(), (page + 1) * PAGE_SIZE);
		for (int i = page * PAGE_SIZE; i < end; i++) {
			pageList.add(list.get(i));
		}
	}

	public void setCurIdx(int idx) {
		curIdx = idx;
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_btn_name, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		Object value = pageList.get(position).get("name");
		name.setText(value == null ? "" : value.toString());
		boolean selected = position == curIdx;
		name.setBackgroundResource(selected ? R.color.orange : R.color.grey);
		name.setTextColor(ctx.getResources().getColor(selected ? R.color.white : R.color.black));
		return convertView;
	}
}
