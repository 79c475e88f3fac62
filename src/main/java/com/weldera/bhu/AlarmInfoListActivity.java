/*
 * Shows the alarms of one type for the current terminal as a list ordered by alarm id. The type
 * name comes from the launching intent and is also used as the title. A list view is inflated into
 * the base content area, then LoadData runs. In the background it fetches that type's alarms for
 * the terminal found from the application's location id and login type, and passes any unread
 * subset to setReadAlarmList. On the UI thread it sorts the result and binds it to an adapter, or
 * shows the no-data view when the result is null or empty.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldera.bhu.adapter.AlarmInfoListAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AlarmInfoListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private String TAG="AlarmInfoList";

	LinearLayout tittleLayout;
	ListView alarmListview;
	AlarmInfoListAdapter alarmInfoAdapter;
	ArrayList<AlarmInfoType> alarmInfoList;
	String alarmType;
	
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		alarmType=getIntent().getStringExtra(Const.INTENT_PARAM_ALARM_ITEM_TYPENAME);
		initUI();
		addListener();
		// Must follow initUI, because onPostExecute sets the adapter on alarmListview, which
		// initUI creates.
		new LoadData().execute();
	}

	private void initUI() {
		tittle_txt.setText(alarmType);
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v=inflater.inflate(R.layout.list,null);
		alarmListview=(ListView)v.findViewById(R.id.list);
		LinearLayout.LayoutParams layParm=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		contentLayout.addView(v,layParm);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void addListener() {
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

	@Override
	protected void clean() {
		
	}
	
	class LoadData extends AsyncTask<Void, Void, ArrayList<AlarmInfoType>>{

		@Override
		protected ArrayList<AlarmInfoType> doInBackground(Void... params) {
			// Both queries use the same terminal and type and differ only in the last argument,
			// null here and "unRead" below. The full list is also stored in the field.
			alarmInfoList=BHUApplication.getInstance().getATypeAlarmListByFlag(
					BHUApplication.getInstance().getAterminal(
							BHUApplication.getInstance().getLocationId(),
							BHUApplication.getInstance().getCurLoginType()).getId(),alarmType, null);
			ArrayList<AlarmInfoType> unReadalarmInfoList=BHUApplication.getInstance().getATypeAlarmListByFlag(
					BHUApplication.getInstance().getAterminal(
							BHUApplication.getInstance().getLocationId(),
							BHUApplication.getInstance().getCurLoginType()).getId(),alarmType, "unRead");
			// setReadAlarmList is called only when at least one unread alarm came back; a null or
			// empty unread list is skipped.
			if(unReadalarmInfoList!=null&&unReadalarmInfoList.size()>0){
				BHUApplication.getInstance().setReadAlarmList(unReadalarmInfoList);
			}
			return alarmInfoList;
		}

		@Override
		protected void onPostExecute(ArrayList<AlarmInfoType> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				int len=result.size();
				AlarmInfoType[] temp=new AlarmInfoType[len];
				for(int i=0;i<len;i++){
					temp[i]=result.get(i);
				}
				// MySort returns the second id minus the first, so ids 5 and 9 compare as 9 - 5 =
				// 4, which puts 9 before 5.
				Arrays.sort(temp,new MySort());
				// The sorted array is copied back into the same list object, and the adapter is
				// built on that list.
				result.clear();
				for(int i=0;i<len;i++){
					result.add(temp[i]);
				}
				alarmInfoAdapter = new AlarmInfoListAdapter(AlarmInfoListActivity.this, result);
				alarmListview.setAdapter(alarmInfoAdapter);
				// The click listener is attached only once there is data; with an empty result no
				// adapter or listener is set.
				alarmListview.setOnItemClickListener(AlarmInfoListActivity.this);
			} else {
				setNodata();
			}
		}
	}
	/**
	 * Orders alarms by alarm id, highest first.
	 */
	public class MySort implements Comparator<AlarmInfoType> {
	    @Override
	    public int compare(AlarmInfoType object1, AlarmInfoType object2)
	    {
	        return object2.getAlarmid()-object1.getAlarmid();
	    }
	}
}
