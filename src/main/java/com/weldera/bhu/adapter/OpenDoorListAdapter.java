/*
 * Shows door-opening records as rows holding the time, the name with its open way, and photo and
 * video buttons. Each button appears only when the record has an action of the matching channel
 * type. The record list is the caller's own list, which clear empties and addAlarmList trims and
 * extends. A button click builds an intent from the record at the bound position: the photo intent
 * asks for a window ending at the event time, the video intent for the event time alone. Each also
 * carries the record's pid and a channel number.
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
import com.weldera.bhu.model.DoorInfoType;
import com.weldera.bhu.util.Const;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OpenDoorListAdapter extends BaseAdapter {

	Context ctx;
	private ArrayList<DoorInfoType> alarmInfoList;
	/**
	 * One holder field is shared by all rows; getView reassigns it on every call before using it.
	 */
	ViewHolder holder;

	public OpenDoorListAdapter(Context fromctx,
			ArrayList<DoorInfoType> alarmInfoList) {
		ctx = fromctx;
		this.alarmInfoList = alarmInfoList;
	}

	@Override
	public int getCount() {
		return alarmInfoList.size();
	}

	public void setAlarmList(ArrayList<DoorInfoType> fromalarmInfoList) {
		// Swaps the reference, so later edits go to the new list.
		alarmInfoList = fromalarmInfoList;

	}

	public void clear() {
		if (alarmInfoList != null) {
			alarmInfoList.clear();

		}

	}

	public void addAlarmList(ArrayList<DoorInfoType> fromalarmInfoList) {
		// drop the oldest entries once the list grows past 50
		if (alarmInfoList.size() > 50) {
			// Checked once per call: 51 entries lose 10, leaving 41 before the append, while
			// exactly 50 trim nothing, and a large batch can still leave more than 50.
			for (int i = 0; i < 10; i++) {
				alarmInfoList.remove(0);
			}
		}
		alarmInfoList.addAll(fromalarmInfoList);
	}

	@Override
	public Object getItem(int position) {
		return alarmInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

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
		final DoorInfoType alarmInfo = alarmInfoList.get(position);

		holder.txt.setText(alarmInfo.getTime());
		holder.name.setText(alarmInfo.getName()+"   "+alarmInfo.getOpenWay());
		ArrayList<AlarmAction> actions = alarmInfo.getAlarmActions();
		// Both buttons are hidden first because rows are recycled and a previous record's buttons
		// would otherwise stay visible.
		holder.photoImg.setVisibility(View.GONE);
		holder.videoImg.setVisibility(View.GONE);
		if (actions != null && actions.size() > 0) {
			for (int i = 0; i < actions.size(); i++) {
				// Channel type "1" shows the photo button and "3" the video button.
				if (actions.get(i).getChannelType().equalsIgnoreCase("1")) {
					holder.photoImg.setVisibility(View.VISIBLE);
				}
				if (actions.get(i).getChannelType().equalsIgnoreCase("3")) {
					holder.videoImg.setVisibility(View.VISIBLE);
				}

			}
		}
		holder.photoImg.setFocusable(false);
		// New listeners on each bind tie the buttons to this row's current position.
		holder.photoImg.setOnClickListener(new PhotoButtononclickListener(
				position));
		holder.videoImg.setOnClickListener(new videoButtonListener(position));
		return convertView;
	}

	public class ViewHolder {

		TextView txt;
		TextView name;
		ImageView photoImg;
		ImageView videoImg;

	}

	class PhotoButtononclickListener implements View.OnClickListener {
		int position;

		public PhotoButtononclickListener(int p) {
			position = p;
		}

		@Override
		public void onClick(View v) {

			Intent photoIntent = new Intent(ctx, PhotosGridAcivity.class);

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			long startTimeLong = 0;
			try {
				// The time must match the pattern; if parsing fails the start stays 0, so the
				// window starts two seconds before the epoch.
				startTimeLong = formatter.parse(
						alarmInfoList.get(position).getTime()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();

			}

			// photos start two seconds before the event
			startTimeLong = startTimeLong - 2000;

			// An event at 12:00:05 gives a start of 12:00:03, and the end stays the unchanged
			// event time.
			Date startTime = new Date(startTimeLong);
			String startTimeStr = formatter.format(startTime);

			photoIntent.putExtra(Const.INTENT_START_TIME, startTimeStr);
			photoIntent.putExtra(Const.INTENT_END_TIME, alarmInfoList
					.get(position).getTime());
			photoIntent
					.putExtra(Const.INTENT_PUID, alarmInfoList.get(position).getPid());
			if (alarmInfoList
					.get(position).getAlarmActions()
					.size() > 0) {
				// When several actions have channel type 1, each putExtra overwrites the last, so
				// the last matching channel number is sent; with none, no media-lines extra is
				// added.
				for (int i = 0; i < alarmInfoList
						.get(position)
						.getAlarmActions().size(); i++) {
					if (alarmInfoList
							.get(position)
							.getAlarmActions()
							.get(i).getChannelType()
							.equalsIgnoreCase("1")) {
						photoIntent.putExtra(Const.INTENT_MEDIA_LINES,
								alarmInfoList
										.get(position)
										.getAlarmActions().get(i)
										.getChannelNo());

					}

				}

			}

			ctx.startActivity(photoIntent);
		}

	}

	class videoButtonListener implements View.OnClickListener {

		int position;

		public videoButtonListener(int positon) {
			position = positon;
		}

		@Override
		public void onClick(View v) {

			Intent videoListIntent = new Intent(ctx, AlarmVedioList.class);
			// Start and end are both the event time, so the list screen gets an unwidened window.
			videoListIntent.putExtra(Const.INTENT_START_TIME, alarmInfoList
					.get(position).getTime());
			videoListIntent.putExtra(Const.INTENT_END_TIME, alarmInfoList
					.get(position).getTime());
			videoListIntent.putExtra(Const.INTENT_PUID, alarmInfoList
					.get(position).getPid());
			if (alarmInfoList
					.get(position).getAlarmActions()
					.size() > 0) {
				// Same search as for photos but on channel type 3; the last match wins.
				for (int i = 0; i < alarmInfoList
						.get(position)
						.getAlarmActions().size(); i++) {
					if (alarmInfoList
							.get(position)
							.getAlarmActions()
							.get(i).getChannelType()
							.equalsIgnoreCase("3")) {
						videoListIntent.putExtra(Const.INTENT_MEDIA_LINES,
								alarmInfoList
										.get(position)
										.getAlarmActions().get(i)
										.getChannelNo());

					}

				}

			}

			ctx.startActivity(videoListIntent);

		}

	}
}
