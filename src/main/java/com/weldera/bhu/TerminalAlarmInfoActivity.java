/*
 * Lists the unread alarms of one terminal, whose id comes from Const.INTENT_LOCATION_ID. The list
 * is fetched once from BHUApplication in initData, and the inner AlarmListAdapter reads the outer
 * alarmList field directly instead of keeping its own copy. The viewDetail button opens
 * LoginDaliogActivity for the same terminal, and pressing back hands the list to
 * BHUApplication.setReadAlarmList.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.util.Const;

import java.util.ArrayList;

/*终端未读报警列表*/
public class TerminalAlarmInfoActivity extends BaseActivity {

	ListView listview;
	Button viewBtn;
	ArrayList<AlarmInfoType> alarmList;
	String terminalId;
	
	AlarmListAdapter listadpater;
	

	String titlename;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {

		titlename = getString(R.string.sel_area);
		setTitle(titlename);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_terminal_alarm_info,	null);
		listview =(ListView)layout.findViewById(R.id.list);
		viewBtn = (Button)layout.findViewById(R.id.viewDetail);
		contentLayout.addView(layout, new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// terminalId must be read before initData, which uses it as the lookup key.
		terminalId = getIntent().getStringExtra(Const.INTENT_LOCATION_ID);

		initData();
		
		viewBtn.setOnClickListener(this);
	}

	private void initData() {
		alarmList = BHUApplication.getInstance().getUnReadAlarmList(terminalId);
		// When the lookup returns null, no adapter is attached and the list stays empty; the
		// adapter's methods rely on alarmList being non-null.
		if(alarmList != null){
			listadpater = new AlarmListAdapter(this);
			listview.setAdapter(listadpater);
		}
		
	}

	@Override
	protected void clean() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.viewDetail){
			Intent loginIntent = new Intent(TerminalAlarmInfoActivity.this,LoginDaliogActivity.class);
			loginIntent.putExtra(Const.INTENT_LOCATION_ID, terminalId);
			startActivity(loginIntent);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The list is handed over as read only on the back key; leaving through viewDetail
			// does not do this.
			BHUApplication.getInstance().setReadAlarmList(alarmList);
		}
		
		
		return super.onKeyDown(keyCode, event);
	}

	public class AlarmListAdapter extends BaseAdapter {

		public class ViewHolder {
			TextView alarmTxt;
			TextView timeTxt;
		}

		Context ctx;

		public AlarmListAdapter(Context context) {
			ctx = context;
		}

		@Override
		public int getCount() {
			return alarmList.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return alarmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled; the holder is stored in its tag
			// so reused views skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_terminal_alarm_info_list, parent, false);
				holder = new ViewHolder();

				holder.alarmTxt = (TextView) convertView.findViewById(R.id.alarmName);
				holder.timeTxt = (TextView) convertView.findViewById(R.id.time);
				

			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			AlarmInfoType alarm = alarmList.get(position);
			String timeStart =alarm.getAlarmStartTime();
			String timeEnd = alarm.getAlarmEndTime();
			// Each row shows the alarm type name and its start time.
			holder.alarmTxt.setText(alarm.getAlarmTypeName());
			holder.timeTxt.setText(timeStart);
			return convertView;
		}

	}

}
