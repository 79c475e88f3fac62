/*
 * Backs a list of alarm records in which each row shows the alarm's start and end time and a photo
 * or video icon, depending on the alarm's actions. Tapping an icon opens the photo grid or the
 * alarm video list for that alarm's device. The time range is widened by five seconds on each
 * side, and the channel number of the matching action goes with it. The adapter holds the caller's
 * ArrayList directly, so clear() and addAlarmList() change that list.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AlarmInfoListAdapter extends BaseAdapter {

	Context ctx;
	private ArrayList<AlarmInfoType> alarmInfoList;
	/**
	 * Holds the row bound most recently; getView overwrites it on every call.
	 */
	ViewHolder holder;

	public AlarmInfoListAdapter(Context ctx,
			ArrayList<AlarmInfoType> alarmInfoList) {
		this.ctx = ctx;
		this.alarmInfoList = alarmInfoList;
	}

	@Override
	public int getCount() {
		return alarmInfoList.size();
	}

	/**
	 * Swaps in another list reference; later calls work on the new list.
	 */
	public void setAlarmList(ArrayList<AlarmInfoType> alarmInfoList) {
		this.alarmInfoList = alarmInfoList;
	}

	public void clear() {
		if (alarmInfoList != null) {
			alarmInfoList.clear();
		}
	}

	/**
	 * Requires a non-null current list. Above 50 entries it drops the oldest 10 before appending:
	 * 51 entries plus 5 new leaves 46, while 50 entries plus 5 new leaves 55.
	 */
	public void addAlarmList(ArrayList<AlarmInfoType> alarmInfoList) {
		if (this.alarmInfoList.size() > 50) {
			for (int i = 0; i < 10; i++) {
				this.alarmInfoList.remove(0);
			}
		}
		this.alarmInfoList.addAll(alarmInfoList);
	}

	@Override
	public Object getItem(int position) {
		return alarmInfoList.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.alarm_list_item, parent, false);
			holder = new ViewHolder();
			holder.videoImg = (ImageView) convertView
					.findViewById(R.id.video_img);
			holder.photoImg = (ImageView) convertView
					.findViewById(R.id.photo_img);
			holder.txt = (TextView) convertView.findViewById(R.id.alarm_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlarmInfoType alarmInfo = alarmInfoList.get(position);

		// Cuts the first five characters of each time, which are the year and dash in "yyyy-MM-dd
		// HH:mm:ss" text. Times that are null, empty, or five characters or fewer show as empty on
		// their side of "--".
		String beginTimeStr = "";
		String endTimeStr = "";
		if(alarmInfo.getAlarmStartTime() !=null && !alarmInfo.getAlarmStartTime().equalsIgnoreCase("") && alarmInfo.getAlarmStartTime().length()>5){
			beginTimeStr = alarmInfo.getAlarmStartTime().substring(5);
		}
		if(alarmInfo.getAlarmEndTime() !=null && !alarmInfo.getAlarmEndTime().equalsIgnoreCase("") && alarmInfo.getAlarmEndTime().length()>5){
			endTimeStr = alarmInfo.getAlarmEndTime().substring(5);
		}
		holder.txt.setText(beginTimeStr+"--"+endTimeStr);

		ArrayList<AlarmAction> actions = alarmInfo
				.getAlarmActions();

		// Both icons are hidden first because a recycled row may carry visibility from another
		// alarm. Channel type "1" then shows the photo icon and "3" shows the video icon.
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
		// Listeners are rebound on every bind so a recycled row opens the alarm at its current
		// position.
		holder.photoImg.setOnClickListener(new PhotoButtononclickListener(
				position));

		holder.videoImg
				.setOnClickListener(new videoButtonListener(position));

		return convertView;
	}

	class videoButtonListener implements View.OnClickListener {

		int position;

		public videoButtonListener(int positon) {
			this.position = positon;
		}

		public void onClick(View v) {

			Intent videoListIntent = new Intent(ctx,
					AlarmVedioList.class);
			String startTime =alarmInfoList.get(
					position).getAlarmStartTime();
			String endTime = alarmInfoList.get(
					position).getAlarmEndTime();
			
			// Parsing and re-formatting use the same pattern in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			try {
				// Empty times are passed on unchanged; otherwise start moves 5000 ms earlier and
				// end 5000 ms later, so a 10:00:00 to 10:00:05 alarm becomes 09:59:55 to 10:00:10
				// on the same day. If parsing fails, the strings keep whatever value they had
				// reached, so start may be shifted while end is not.
				if(!startTime.equalsIgnoreCase("")){
					long startTimeScends = formatter.parse(startTime).getTime();
					startTime = formatter.format(startTimeScends-5000);
				}
				if(!endTime.equalsIgnoreCase("")){
					long endTimeScends = formatter.parse(endTime).getTime();
					endTime = formatter.format(endTimeScends+5000);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			videoListIntent.putExtra(Const.INTENT_START_TIME, startTime);
			videoListIntent.putExtra(Const.INTENT_END_TIME, endTime);
			videoListIntent.putExtra(Const.INTENT_PUID,
					alarmInfoList.get(position).getPid());
			// Calls size(), so getAlarmActions() must be non-null here. If several actions are
			// video channels, the last one's channel number wins because putExtra overwrites the
			// key.
			if (alarmInfoList.get(position).getAlarmActions().size() > 0) {

				for (int i = 0; i < alarmInfoList.get(position).getAlarmActions()
						.size(); i++) {
					if (alarmInfoList
							.get(position).getAlarmActions().get(i)
							.getChannelType().equalsIgnoreCase("3")) {
						videoListIntent.putExtra(
								Const.INTENT_MEDIA_LINES,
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

	class PhotoButtononclickListener implements View.OnClickListener {

		int position;

		public PhotoButtononclickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {

			Intent photoIntent = new Intent(ctx,
					PhotosGridAcivity.class);
			String startTime =alarmInfoList.get(
					position).getAlarmStartTime();
			String endTime = alarmInfoList.get(
					position).getAlarmEndTime();
			
			// The same five-second widening as the video listener, applied to the photo search
			// range.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			try {
				if(!startTime.equalsIgnoreCase("")){
					long startTimeScends = formatter.parse(startTime).getTime();
					startTime = formatter.format(startTimeScends-5000);
				}
				if(!endTime.equalsIgnoreCase("")){
					long endTimeScends = formatter.parse(endTime).getTime();
					endTime = formatter.format(endTimeScends+5000);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			photoIntent.putExtra(Const.INTENT_START_TIME,
					startTime);
			photoIntent.putExtra(Const.INTENT_END_TIME,endTime);
			photoIntent.putExtra(Const.INTENT_PUID,
					alarmInfoList.get(position).getPid());
			// Type "1" actions supply the channel, and the last match is the one sent.
			if (alarmInfoList.get(position).getAlarmActions().size() > 0) {

				for (int i = 0; i < alarmInfoList.get(position).getAlarmActions()
						.size(); i++) {
					if (alarmInfoList
							.get(position).getAlarmActions().get(i)
							.getChannelType().equalsIgnoreCase("1")) {
						photoIntent.putExtra(
								Const.INTENT_MEDIA_LINES,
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

	/**
	 * Caches a row's views in the row tag so findViewById runs only when a row is inflated.
	 */
	public class ViewHolder {
		TextView txt;
		ImageView videoImg;
		ImageView photoImg;
	}

}
