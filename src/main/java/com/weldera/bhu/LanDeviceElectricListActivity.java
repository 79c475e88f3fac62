/*
 * Shows and edits the device's electric-appliance configuration entries, which are handled in
 * pairs. loadData starts LocalConfigReadAsyn, whose getData callback parses the config text on a
 * worker thread. It splits the entries into the enabled usedElectricList and the disabled
 * unusedElectrictack queue, then signals mHandler to build the list. Each row stands for two
 * consecutive used entries: tapping a row, the new button and a long press edit, add or disable a
 * pair, and LanDeviceElectricModifyActivity returns the edited entry through onActivityResult.
 * Saving merges both collections back into allElectricList and writes them against the loaded
 * config text on a worker thread before finishing.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigElectric;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigElectricParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.IniEditor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *  电器列表
 */
public class LanDeviceElectricListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, onGetDataSucc, AdapterView.OnItemLongClickListener {
	
	
	Context ctx;
	Button newBtn;
	String tittle;
	EditText pswInput;
	CustomDialog addTerminalDialog;
	IniEditor ini;
	boolean isAddTag;	
	TextView dialog_tiitle,dialog_head;
	ViewGroup foot;
	int listItemheight;
	ListView listview;
	alarmListAdapter terminalAdaper;
	LocalConfigReadAsyn getAlarmConfig;
	/**
	 * Raw config text from the last read; saveConfig passes it back to the parser together with
	 * the rebuilt list.
	 */
	String myConfig;
	/**
	 * Static, so the lists outlive a single instance; getData replaces all three collections on
	 * every load, and saveConfig reads allElectricList from a worker thread.
	 */
	static ArrayList<ConfigElectric> allElectricList;
	public static ArrayList<ConfigElectric> usedElectricList;
	/**
	 * Disabled entries waiting to be used; the new button draws section numbers from its head, and
	 * disabling or deleting a pair returns both entries to its tail.
	 */
	public BlockingQueue<ConfigElectric> unusedElectrictack;
	int curDeviceIdx;
	int userIdx;
	
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		
		
		ctx = this;
		initUI();		
		addListener();	
				
		loadData();
	}
	
	private void loadData() {		
		// Cancels an earlier read so that only one LocalConfigReadAsyn is left to deliver getData.
		if(getAlarmConfig!=null){
			getAlarmConfig.cancel(true);
			getAlarmConfig = null;
		}
		
		String host = BHUApplication.getInstance().getDeviceHost();
		int port = BHUApplication.getInstance().getDevicePort();
		// Without a known device host and port no read starts, so the lists stay null and the save
		// button just finishes.
		if (host != null && port != 0) {
			getAlarmConfig = new LocalConfigReadAsyn(mHandler, ctx, getResources().getString(R.string.search_now)+getResources().getString(R.string.electric), this);
			getAlarmConfig.execute();
		}
	}

	private void initUI() {	
		showRight();
		setRightResource(R.drawable.save_ok);
		tittle_txt.setText(R.string.device_electric_setting);
				
		LayoutInflater layoutInflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View layout = layoutInflater.inflate(R.layout.activity_device_electric_list, null);
		listview = (ListView) layout.findViewById(R.id.device_list);
		newBtn = (Button)layout.findViewById(R.id.newBtn);
		
		contentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	private void addListener() {
		listview.setOnItemClickListener(this);
		newBtn.setOnClickListener(this);
		listview.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.rightOut) {
			// The lists are null until getData has run, so before a successful load the save
			// button simply closes the screen.
			if (usedElectricList != null && unusedElectrictack != null) {
				resetAlarmList();
				saveConfig();
			} else {
				finish();
			}
		}
		if (v.getId() == R.id.newBtn) {
			if(unusedElectrictack!=null&&unusedElectrictack.size()>0){
				// A deep copy, so clearing the name and setting enabled leave the queued entry
				// untouched; the copy keeps the head entry's section, which onActivityResult
				// relies on. No enter type is sent, so the editor returns type 0 and
				// onActivityResult takes the add branch.
				ConfigElectric alarm = copyOf(unusedElectrictack.peek());
				alarm.enabled = 1;
				alarm.name ="";
				Intent newAlarmItent = new Intent(this, LanDeviceElectricModifyActivity.class);
				Bundle budle = new Bundle();
				budle.putSerializable(Const.INTENT_ALARM_CONFIG, alarm);
				newAlarmItent.putExtras(budle);
				startActivityForResult(newAlarmItent,90);
			}else if(usedElectricList!=null&&allElectricList!=null){
				// A non-empty used list as large as the whole list means every slot is taken;
				// otherwise there was simply nothing to draw from.
				if(usedElectricList.size()==allElectricList.size()&&usedElectricList.size()>0){
					UtilUI.showToast(ctx, getString(R.string.max_electric));
				}else
				UtilUI.showToast(ctx, getString(R.string.no_electric_list));
			}else
				UtilUI.showToast(ctx, getString(R.string.no_electric_list));
		}
	}
	
	private void saveConfig() {
		// With nothing parsed there is nothing to write, so the screen just closes.
		if(allElectricList!=null&&allElectricList.size()>0){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Success posts -29 so that mHandler finishes the activity; failure posts 0
					// with a message that mHandler toasts, leaving the screen open.
					if(allElectricList!=null){
						boolean isSave = new ConfigElectricParser(LanDeviceElectricListActivity.this).saveConfig(myConfig, allElectricList);
						if(isSave){
							Message msg = Message.obtain(mHandler);
							msg.what = -29;		
							msg.sendToTarget();
						}else{
							Message msg = Message.obtain(mHandler);
							msg.what = 0;
							msg.obj=getString(R.string.save)+getString(R.string.device_setting)+getString(R.string.fail);
							msg.sendToTarget();
						}
					}
				}
			}).start();
		}else
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Const.CODE_ELECTRIC_SET_RETURN){
			Bundle bundle = data.getExtras();
			int type = bundle.getInt(Const.INTENT_ALARM_ENTER_TYPE);
			ConfigElectric alarm = (ConfigElectric) bundle.getSerializable(Const.INTENT_ELECTRIC_CONFIG);	
			// Entries sit in pairs, so the match at i is the row's first entry and i+1 is its
			// partner; the partner copies the edited fields but keeps its own section.
			if(type==1){//update
				for(int i=0;i< usedElectricList.size();i++){
					if( usedElectricList.get(i).section.equalsIgnoreCase(alarm.section)){
						//change enable
						if(alarm.enabled!=1){
							//swap used to unused
							usedElectricList.remove(i);
							// Example: used is [A s1, B s2, C s3, D s4] and A comes back disabled.
							// Removing index 0 shifts B to index 0, so the copy takes s2 and the
							// second remove drops B, leaving [C, D] and queueing both entries.
							unusedElectrictack.offer(alarm);
							
							//move the paired entry to unused as well
							ConfigElectric closeElectric = copyOf(alarm);	
							closeElectric.section = usedElectricList.get(i).section;//用开启的程序节次覆盖
							usedElectricList.remove(i);
							unusedElectrictack.offer(closeElectric);
							break;
						}else{						
							//update used
							usedElectricList.set(i, alarm);
							ConfigElectric closeElectric = copyOf(alarm);	
							closeElectric.section = usedElectricList.get(i+1).section;//用开启的程序节次覆盖
							usedElectricList.set(i+1, closeElectric);
							break;
						}													
					}
				}
			}else{//add new alarm
				//get unused alarm section number
				unusedElectrictack.poll();
				ConfigElectric tempElectric = unusedElectrictack.poll();				
										
				ConfigElectric openElectric = copyOf(alarm);			
				openElectric.section = tempElectric.section;//用开启的程序节次覆盖	
				usedElectricList.add(openElectric);
				usedElectricList.add(alarm);
				
			}
			
			// The adapter only exists after a load that found enabled entries, so the first pair
			// added after an empty load may have to create it here.
			if(terminalAdaper == null){
				terminalAdaper = new alarmListAdapter(ctx);
				listview.setAdapter(terminalAdaper);
			}
			terminalAdaper.notifyDataSetChanged();
		}
		
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void clean() {		
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Rows map to pairs, so row n shows and edits used entry 2n; enter type 1 tells the editor
		// and onActivityResult that this is an update.
		ConfigElectric alarm = usedElectricList.get(position*2);
		
		Intent newAlarmItent = new Intent(this, LanDeviceElectricModifyActivity.class);
		Bundle budle = new Bundle();
		budle.putSerializable(Const.INTENT_ALARM_CONFIG, alarm);
		budle.putSerializable(Const.INTENT_ALARM_ENTER_TYPE, 1);
		newAlarmItent.putExtras(budle);
		startActivityForResult(newAlarmItent,90);
	}

	public class alarmListAdapter extends BaseAdapter{
		Context ctx;		
		
		ViewHolder holder;
		
		public alarmListAdapter(Context ctx){
			this.ctx = ctx;			
		}

		@Override
		public int getCount() {
			// Two used entries make one row, so with an odd count the last entry has no row.
			return usedElectricList.size()/2;
		}
		
		public class ViewHolder {		
			ImageView arrImg;
			TextView userTitle,statusTxt;			
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			if(convertView==null){
				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_text_status, parent, false);
				holder = new ViewHolder();			
				holder.userTitle = (TextView) convertView.findViewById(R.id.user_item_name);
				holder.arrImg = (ImageView) convertView.findViewById(R.id.avs_status_icon);
				holder.statusTxt = (TextView) convertView.findViewById(R.id.status);				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}	
			
			// Every row shown is an enabled pair, so the status text is always the on label.
			holder.userTitle.setText(usedElectricList.get(position*2).name);		
			holder.statusTxt.setText( getString(R.string.status_on));
			return convertView;
		}	
	}

	@Override
	public void getData(String configStr) {
		myConfig = configStr;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Parsing runs off the main thread; the results reach the views only through
				// mHandler messages.
				allElectricList = new ConfigElectricParser(LanDeviceElectricListActivity.this).parser(myConfig);	
				  usedElectricList = new ArrayList<ConfigElectric>();
				unusedElectrictack = new LinkedBlockingQueue<ConfigElectric>();
				if(allElectricList!=null&&allElectricList.size()>0){ 								
					for(int i=0;i<allElectricList.size();i++){
						ConfigElectric electric = allElectricList.get(i);
						//put the enabled electric into usedElectricList 
						//others put into unusedElectrictack
						if(electric.enabled==1)
							usedElectricList.add(electric);
						else
							unusedElectrictack.offer(electric);
					}
					
					// what 1 builds the list; what 0 carries the toast text, either for no enabled
					// entries or for a failed parse.
					if(usedElectricList.size()>0){						
						Message msg = Message.obtain(mHandler);
						msg.what = 1;		
						msg.sendToTarget();							
					}else{
						Message msg = Message.obtain(mHandler);
						msg.what = 0;
						msg.obj=ctx.getResources().getString(R.string.no_alarm_list);
						msg.sendToTarget();
					}
				}else{
					Message msg = Message.obtain(mHandler);
					msg.what = 0;
					msg.obj=ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		delete(position);
		return true;
	}
	
	/**
	 * Asks for confirmation, then disables the row's pair and saves the configuration.
	 */
	private void delete(final int position) {		
		
		MMAlert.showAlert(LanDeviceElectricListActivity.this, getResources().getString(R.string.delet_alarm_conform), null, getResources().getString(R.string.del), new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 0) {	
					// the row's pair goes back to the unused entries, disabled
					for (int i = 0; i < 2; i++) {
						// Removing index 2n twice takes the row's first entry and then its
						// partner, which has shifted into the same index.
						ConfigElectric electric = usedElectricList.remove(position * 2);
						electric.enabled = 0;
						unusedElectrictack.offer(electric);
					}
					UtilUI.showToast(ctx, getString(R.string.del)+ getString(R.string.succ));	
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The queue now holds the disabled pair, so rebuilding and saving writes it
					// out, and a successful save finishes the activity.
					resetAlarmList();
					saveConfig();					
				} 
			}
		});
	}
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Messages from the worker threads in getData and saveConfig are handled here on the
			// main thread, where views may be touched.
			switch (msg.what) {	
			case 1:
				setDataSucc();
				listview.setVisibility(View.VISIBLE);		
				// A fresh adapter is set on each successful load, so a reload replaces the
				// previous rows.
				terminalAdaper = new alarmListAdapter(ctx);
				listview.setAdapter(terminalAdaper);		
				terminalAdaper.notifyDataSetChanged();
				break;
			case -28:			  
				UtilUI.showToast(ctx, getResources().getString(R.string.device_setting)+getString(R.string.succ)+getString(R.string.device_restart));	
				finish();
				break;	
			case -29:
				finish();
				break;	
			case 0:
				UtilUI.showToast(ctx, (String)msg.obj);	
				break;	
			}
		}
	};
	
	/**
	 * Rebuilds allElectricList with the used entries first, then the unused ones.
	 * unusedElectrictack keeps its entries.
	 */
	private void resetAlarmList(){
		 // This order is the order that saveConfig writes: used pairs stay adjacent, followed by
		 // the queue in its own order.
		 int size = usedElectricList.size();		
		 allElectricList = new ArrayList<ConfigElectric>();
		//add all used coleck to allAlarmList first
		 if(size>0)
			 allElectricList.addAll(usedElectricList);
		
		//add all unused coleck to allAlarmList
		 if(unusedElectrictack.size()>0){
			 allElectricList.addAll(unusedElectrictack);
		 }
	}

	/**
	 * Copies through Java serialization into a new object, so ConfigElectric must be Serializable;
	 * any failure is rethrown unchecked.
	 */
	private static ConfigElectric copyOf(ConfigElectric src) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(src);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return (ConfigElectric) in.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
