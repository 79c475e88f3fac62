/*
 * Lists cameras by name, each row with a video button and a photo button that open the monitor and
 * snapshot screens for that camera. Rows are recycled through a ViewHolder kept in the view tag.
 * Both click listeners are rebuilt on every bind, so they refer to the row's current position. The
 * intents carry the camera's URL, its name and its list index as the channel.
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

import com.weldera.bhu.MonitorVideoActivity;
import com.weldera.bhu.R;
import com.weldera.bhu.SnapPhotosGridAcivity;
import com.weldera.bhu.model.CamType;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;

public class CamNameListAdapter extends BaseAdapter {

	Context ctx;
	private ArrayList<CamType> camNameList;

	public CamNameListAdapter(Context fromctx,
			ArrayList<CamType> nameList) {
		ctx = fromctx;
		this.camNameList = nameList;
	}

	@Override
	public int getCount() {
		return camNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return camNameList.get(position);
	}
	
	/**
	 * Returns the adapter's own list, so changes made through it show up once the adapter is
	 * notified.
	 */
	public ArrayList<CamType> getAdapterList()
	{
		return camNameList;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured for the listeners, which run later and look the camera up again at click time.
		final int idx = position;
		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.alarm_list_item, parent, false);
			holder = new ViewHolder();
			holder.photoimg = (ImageView) convertView
					.findViewById(R.id.photo_img);
			holder.videoImg = (ImageView) convertView
					.findViewById(R.id.video_img);
			holder.txt = (TextView) convertView.findViewById(R.id.alarm_name);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}


		holder.txt.setText((camNameList.get(position)).getCamName());

		holder.videoImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent videoPlay = new Intent(ctx, MonitorVideoActivity.class);
				videoPlay.putExtra(Const.INTENT_VIDEO_URL, camNameList.get(idx)
						.getUrl());
				videoPlay.putExtra(Const.INTENT_CAM_NAME, camNameList.get(idx)
						.getCamName());
				// The index is sent both as the channel and, below, as a power of two: index 3
				// gives mask 8.
				videoPlay.putExtra(Const.INTENT_CAM_CHANNEL, idx);
				// channel bit mask: one bit per camera index
				videoPlay.putExtra(Const.INTENT_MEDIA_LINES,
						(int) Math.pow(2, idx));
				ctx.startActivity(videoPlay);
			
			}
		});

		holder.photoimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the video intent, this one carries no media-lines mask, only the index as
				// channel.
				Intent snap = new Intent(ctx, SnapPhotosGridAcivity.class);
				snap.putExtra(Const.INTENT_VIDEO_URL, camNameList.get(idx)
						.getUrl());
				snap.putExtra(Const.INTENT_CAM_NAME, camNameList.get(idx)
						.getCamName());
				snap.putExtra(Const.INTENT_CAM_CHANNEL, idx);

				ctx.startActivity(snap);			
			}
		});

		return convertView;
	}

	public class ViewHolder {

		ImageView  photoimg;
		ImageView videoImg;
		TextView txt;

	}

}
