/*
 * Backs a two-line alarm list in which each row shows the alarm type name, its start and end time,
 * and photo or video icons chosen from the alarm's actions. Tapping an icon opens the photo grid
 * or video list with the alarm's device id, its stored start and end times passed unchanged, and
 * the channel number of the matching action. The adapter keeps the caller's ArrayList itself, so
 * clear() and addAlarmList() edit it in place, and setAlarmList() points later calls at another
 * list.
 */
package com.weldera.bhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldera.bhu.AlarmVedioList;
import com.weldera.bhu.PhotosGridAcivity;
import com.weldera.bhu.R;
import com.weldera.bhu.model.AlarmAction;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;

public class AlarmTwolineListAdapter extends BaseAdapter {

	Context ctx;
	private ArrayList<AlarmInfoType> alarmInfoList;
	/**
	 * Holds the row bound most recently; getView overwrites it on every call.
	 */
	ViewHolder holder;

	public AlarmTwolineListAdapter(Context ctx,
			ArrayList<AlarmInfoType> alarmInfoList) {
		this.ctx = ctx;
		this.alarmInfoList = alarmInfoList;
	}

	public int getCount() {
		return alarmInfoList.size();
	}

	public void setAlarmList(ArrayList<AlarmInfoType> alarmInfoList) {
		this.alarmInfoList = alarmInfoList;
	}

	public void clear() {
		if (alarmInfoList != null) {
			alarmInfoList.clear();
		}
	}

	/**
	 * Once the list holds more than 50 entries, removes the oldest 10 and then appends all new
	 * ones; with 60 entries and 3 new, the result is 53. The current list must be non-null.
	 */
	public void addAlarmList(ArrayList<AlarmInfoType> alarmInfoList) {
		if (this.alarmInfoList.size() > 50) {
			for (int i = 0; i < 10; i++) {
				this.alarmInfoList.remove(0);
			}
		}
		this.alarmInfoList.addAll(alarmInfoList);
	}

	public Object getItem(int position) {
		return alarmInfoList.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.two_line_alarm_list_item, parent, false);
			holder = new ViewHolder();
			holder.videoImg = (ImageView) convertView
					.findViewById(R.id.video_img);
			holder.photoImg = (ImageView) convertView
					.findViewById(R.id.photo_img);
			holder.txt = (TextView) convertView.findViewById(R.id.time);
			holder.name = (TextView) convertView.findViewById(R.id.alarm_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlarmInfoType alarmInfo = alarmInfoList.get(position);

		String beginTimeStr = "";
		String endTimeStr = "";
		// Cuts the first five characters, the year and dash of "yyyy-MM-dd ..." text, so any
		// non-empty time must have at least five characters. A null or empty time shows as
		// nothing.
		if (alarmInfo.getAlarmStartTime() != null
				&& !alarmInfo.getAlarmStartTime().equalsIgnoreCase("")) {
			beginTimeStr = alarmInfo.getAlarmStartTime().substring(5);
		}
		if (alarmInfo.getAlarmEndTime() != null
				&& !alarmInfo.getAlarmEndTime().equalsIgnoreCase("")) {
			endTimeStr = alarmInfo.getAlarmEndTime().substring(5);
		}
		holder.txt.setText(beginTimeStr + "--" + endTimeStr);
		holder.name.setText(alarmInfo.getAlarmTypeName());

		ArrayList<AlarmAction> actions = alarmInfo.getAlarmActions();

		// Hidden first so a recycled row does not keep icons from an earlier alarm; type "1" then
		// shows the photo icon and "3" shows the video icon.
		holder.photoImg.setVisibility(View.GONE);
		holder.videoImg.setVisibility(View.GONE);

		if (actions != null && actions.size() > 0) {

			for (int i = 0; i < actions.size(); i++) {

				if (actions.get(i).getChannelType().equalsIgnoreCase("1")) {
					holder.photoImg.setVisibility(View.VISIBLE);
				}

				if (actions.get(i).getChannelType().equalsIgnoreCase("3")) {
					holder.videoImg.setVisibility(View.VISIBLE);
				}

			}
		}

		holder.photoImg.setFocusable(false);
		holder.photoImg.setOnClickListener(new PhotoButtononclickListener(
				position));

		// Rebound each time so the listener carries this row's current position.
		holder.videoImg.setOnClickListener(new videoButtonListener(position));

		return convertView;
	}

	class videoButtonListener implements View.OnClickListener {

		int position;

		public videoButtonListener(int positon) {
			this.position = positon;
		}

		public void onClick(View v) {

			Intent videoListIntent = new Intent(ctx, AlarmVedioList.class);
			// Times go to the next screen as stored, with no widening.
			videoListIntent.putExtra(Const.INTENT_START_TIME,
					alarmInfoList.get(position).getAlarmStartTime());
			videoListIntent.putExtra(Const.INTENT_END_TIME,
					alarmInfoList.get(position).getAlarmEndTime());
			videoListIntent.putExtra(Const.INTENT_PUID, alarmInfoList.get(
					position).getPid());
			// Null or empty actions send no channel; among several video actions, the last one's
			// channel number stays in the extra.
			if (alarmInfoList.get(position).getAlarmActions() != null
					&& alarmInfoList.get(position).getAlarmActions().size() > 0) {

				for (int i = 0; i < alarmInfoList.get(position)
						.getAlarmActions().size(); i++) {
					if (alarmInfoList.get(position).getAlarmActions().get(i)
							.getChannelType().equalsIgnoreCase("3")) {
						videoListIntent.putExtra(Const.INTENT_MEDIA_LINES,
								alarmInfoList.get(position).getAlarmActions()
										.get(i).getChannelNo());
					}
				}
			}

			ctx.startActivity(videoListIntent);

		}

	}

	class PhotoButtononclickListener implements View.OnClickListener {

		int position;

		public PhotoButtononclickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {

			Intent photoIntent = new Intent(ctx, PhotosGridAcivity.class);
			photoIntent.putExtra(Const.INTENT_START_TIME,
					alarmInfoList.get(position).getAlarmStartTime());
			photoIntent.putExtra(Const.INTENT_END_TIME,
					alarmInfoList.get(position).getAlarmEndTime());
			photoIntent.putExtra(Const.INTENT_PUID, alarmInfoList.get(position)
					.getPid());
			// Type "1" actions supply the channel, and the last match wins.
			if (alarmInfoList.get(position).getAlarmActions() != null
					&& alarmInfoList.get(position).getAlarmActions().size() > 0) {

				for (int i = 0; i < alarmInfoList.get(position)
						.getAlarmActions().size(); i++) {
					if (alarmInfoList.get(position).getAlarmActions().get(i)
							.getChannelType().equalsIgnoreCase("1")) {
						photoIntent.putExtra(Const.INTENT_MEDIA_LINES,
								alarmInfoList.get(position).getAlarmActions()
										.get(i).getChannelNo());
					}
				}
			}

			ctx.startActivity(photoIntent);

		}

	}

	/**
	 * Holds one row's views, kept in its tag so lookups happen only on inflation.
	 */
	public class ViewHolder {
		TextView txt;
		TextView name;
		ImageView videoImg;
		ImageView photoImg;
	}

}
