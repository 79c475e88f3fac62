/*
 * Shows alarm type names, each with a count bubble. The constructor copies a name-to-count map
 * into a list in the map's iteration order, which HashMap does not fix. setState later refreshes
 * counts for names already in the list, and getView shows the bubble only when a count is above
 * zero.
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
import java.util.HashMap;
import java.util.Iterator;

public class AlarmTypeListAdapter extends  BaseAdapter{
	
	Context ctx;
	private ArrayList<NameCount> strBooleanList;
	
	public AlarmTypeListAdapter(Context ctx,HashMap<String, Integer> hashValue) {
		this.ctx = ctx;
		strBooleanList = new ArrayList<NameCount>();
		for (Iterator<String> iterator = hashValue.keySet().iterator(); iterator
				.hasNext();) {
			String nameKey = iterator.next();
			// Unboxing a null value from the map throws here.
			int haschild = hashValue.get(nameKey);
			strBooleanList.add(new NameCount(nameKey, haschild));
		}

	}

	public int getCount() {
		return strBooleanList.size();
	}
	
	/**
	 * Names missing from the new map keep their old count, and map keys not already listed are
	 * ignored. Each updated entry is replaced with a new NameCount rather than edited.
	 */
	public void setState(HashMap<String, Integer> hashValue) {

		for (int i = 0; i < strBooleanList.size(); i++) {
			if (hashValue.get(strBooleanList.get(i).name) != null) {
				int num = hashValue.get(strBooleanList.get(i).name);
				strBooleanList.set(i, new NameCount(strBooleanList.get(i).name, num));
			}
		}
	}

	public Object getItem(int position) {
		return strBooleanList.get(position);
	}

	/**
	 * Returns the live list, so any changes the caller makes show up in the adapter.
	 */
	public ArrayList<NameCount> getAdapterList() {
		return strBooleanList;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.bubble_type_list_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.arrow);
			holder.txt = (TextView) convertView.findViewById(R.id.alarm_name);
			holder.bubble = (TextView) convertView.findViewById(R.id.bubbleNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txt.setText(strBooleanList.get(position).name);
		int num = strBooleanList.get(position).count;
		// A count of 0 or less hides the bubble; a count of 3 shows "3".
		if(num>0){
			holder.bubble.setText(String.valueOf(num));
			holder.bubble.setVisibility(View.VISIBLE);	
		}else{
			holder.bubble.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	public class ViewHolder {
		TextView txt;
		ImageView img;
		TextView bubble;
	}
}
