/*
 * Reads a device's video configuration, shows one expandable row per channel with a
 * picture-quality seek bar, and writes the edited settings back. loadData starts
 * LocalConfigReadAsyn with this activity as its onGetDataSucc callback, and getData parses the
 * returned text on a worker thread. The parse results go into hashVideoMain, keyList and
 * expandHashMap, and message 1 to mHandler then builds the adapter on the UI thread. Seek-bar
 * moves replace entries in hashVideoMain in place. The right button saves that map on another
 * thread and reports back through mHandler: -29 finishes the activity, and 0 shows a hint.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigType;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigVideoParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.util.ConfigUtil;
import com.weldera.bhu.util.IniEditor;

import java.util.ArrayList;
import java.util.HashMap;

public class LanDeviceVideoSetListActivity extends BaseActivity implements AdapterView.OnItemClickListener,onGetDataSucc {

	ListView listview;
	ViewGroup foot;
	Context ctx;
	int curDeviceIdx;
	String tittle;
	LocalConfigReadAsyn getConfigAsy;
	IniEditor ini;
	String myConfig;

	static ArrayList<ConfigType.VIDEO_CONFIG> vedioList;
	/**
	 * Encode settings keyed by channel key; only hashVideoMain is shown, edited and saved here.
	 */
	HashMap<Integer,ConfigType.VIDEO_ENCODE> hashVideojpeg;
	HashMap<Integer,ConfigType.VIDEO_ENCODE> hashVideoMain;
	HashMap<Integer,ConfigType.VIDEO_ENCODE> hashVideoSub;
	/**
	 * Maps a list position to its channel key, in parser order.
	 */
	ArrayList<Integer> keyList;
	
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx=this;
		initUI();
		addListener();
		// getView indexes this array by quality level, so it must be set before any row is drawn.
		quatitys=getResources().getStringArray(R.array.cam_quatity_str);
		loadData();
	}
	
	/**
	 * Cancels any running read first, so a late result from an earlier task cannot arrive
	 * alongside a new one.
	 */
	private void loadData() {
		if (getConfigAsy != null) {
			getConfigAsy.cancel(true);
			getConfigAsy = null;
		}
		String host=BHUApplication.getInstance().getDeviceHost();
		int port=BHUApplication.getInstance().getDevicePort();
		// Without a known host and port no read starts, and the list stays empty.
		if((host==null)||(port==0)){
			return;
		}
		
		// mHandler is passed for progress and result messages, and this activity receives the
		// config text through getData.
		getConfigAsy = new LocalConfigReadAsyn(mHandler,ctx,getResources().getString(R.string.search_now)+getResources().getString(R.string.cam_list),this);
		getConfigAsy.execute();
	}


	private void initUI() {
		showRight();
		setRightResource(R.drawable.save_ok);
		tittle_txt.setText(R.string.device_camsetting);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.device_user_list, null);
		listview = (ListView) layout.findViewById(R.id.list);
		listview.setDivider(null);
		listview.setDividerHeight(15);
		contentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));

	}

	private void addListener() {
		listview.setOnItemClickListener(this);
	}

	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.rightOut){
			// Saving runs off the UI thread, and each outcome is posted to mHandler because only
			// the UI thread may touch views.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// An empty or unparsed map is reported as a failed save rather than written.
					if(hashVideoMain!=null&&hashVideoMain.size()>0){
						boolean isSave= new ConfigVideoParser(LanDeviceVideoSetListActivity.this).saveVideoConfig(myConfig,hashVideoMain);
						if(isSave){
							Message msg=Message.obtain(mHandler);
							msg.what=-29;
							msg.sendToTarget();
						}else{
							Message msg=Message.obtain(mHandler);
							msg.what=0;
							msg.obj=getString(R.string.save)+getString(R.string.device_setting)+getString(R.string.fail);
							msg.sendToTarget();
						}
					}else{
						Message msg=Message.obtain(mHandler);
						msg.what=0;
						msg.obj=getString(R.string.save)+getString(R.string.device_setting)+getString(R.string.fail);
						msg.sendToTarget();
					}
					
				}
			}).start();
		}
	}
	

	@Override
	protected void clean() {

	}

	/**
	 * Message 0 shows msg.obj as hint text, -29 closes after a successful save, and 1 attaches a
	 * fresh adapter once parsing has filled the maps.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setHintText((String) msg.obj);
				break;
			case -29:
				LanDeviceVideoSetListActivity.this.finish();
				break;
			case 1:
				setDataSucc();
				listview.setVisibility(View.VISIBLE);
				terminalAdaper=new VedioListAdapter(ctx);
				listview.setAdapter(terminalAdaper);
				listItemheight= listview.getMeasuredHeight(); 
				terminalAdaper.notifyDataSetChanged();
				break;
			}
		}
	};
	
	
	VedioListAdapter terminalAdaper;
	
	
	public class VedioListAdapter extends BaseAdapter {
		Context ctx;

		public VedioListAdapter(Context context) {
			ctx = context;
		}

		@Override
		public int getCount() {
			// The row count follows the parsed main-stream map, so it is zero until getData
			// finishes.
			return hashVideoMain != null ? hashVideoMain.size() : 0;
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
		public View getView(final int idx, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row gets
			// listeners bound to its own idx and key.
			View view = LayoutInflater.from(ctx).inflate(R.layout.device_videosetting_list_item, parent, false);
			TextView userTitle=(TextView) view.findViewById(R.id.user_item_name);
			ImageView userIcon=(ImageView) view.findViewById(R.id.user_icon);
			ImageView arrImg=(ImageView) view.findViewById(R.id.expand);
			
			TextView quatityRecord=(TextView) view.findViewById(R.id.recordValueStr);
			SeekBar recordPrg=(SeekBar) view.findViewById(R.id.seekRecord);
			
			ViewGroup itemExpanLayout=(ViewGroup) view.findViewById(R.id.camSettingInfo);
			ViewGroup clicklayout=(ViewGroup) view.findViewById(R.id.athome_server_cell_main_bg);
			ViewGroup editLayout=(ViewGroup) view.findViewById(R.id.athome_server_cell_edit_bg);
			// If keyList has no entry for idx, the key stays 0 and the title reads channel 0.
			int key=0;
			// Unboxing needs an entry for every position; getData puts false for positions 0 to
			// size-1.
			if (expandHashMap.get(idx)) {
				itemExpanLayout.setVisibility(View.VISIBLE);
				arrImg.setImageResource(R.drawable.down_arr);
			} else {
				itemExpanLayout.setVisibility(View.GONE);
				arrImg.setImageResource(R.drawable.right_arr);
			}
			if(keyList!=null&&keyList.size()>idx){
				key=keyList.get(idx);
				if(hashVideoMain!=null&&hashVideoMain.get(key)!=null){
					int quatity=hashVideoMain.get(key).picture_quality;
					
					// Quality is 1-based while the array and seek bar are 0-based: quality 3 shows
					// quatitys[2] with progress 2. A value of 0 or one beyond the array leaves the
					// row's defaults.
					if(quatity>0&&quatitys.length>=quatity){
						quatityRecord.setText(quatitys[quatity-1]);
						recordPrg.setProgress(quatity-1);
					}
				}
			}
			
			
			final int finalKey=key;
			userTitle.setText(getString(R.string.channel)+key);
			
			clicklayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeItem(idx);
					notifyDataSetChanged();
				}
			});
			recordPrg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Redrawing after the drag ends rebuilds the rows, so the label shows the new
					// quality text.
					notifyDataSetChanged();
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					ConfigType.VIDEO_ENCODE camVideo= hashVideoMain.get(finalKey);
					// Progress is turned back into a 1-based level, so progress 2 becomes level 3,
					// and the returned entry replaces the old one under the same key.
					camVideo=ConfigUtil.setLevel(progress+1, camVideo);
					hashVideoMain.put(finalKey, camVideo);
				}
			});
			
			return view;
		}
		
		public class ViewHolder{
			TextView userTitle;
			ViewGroup itemExpanLayout;
		}
	}
	
	public class UserItemBean{
		public ConfigType.USER_CONFIG user;
		public boolean isExpand;
	}
	int listItemheight;
	HashMap<Integer,Boolean> expandHashMap;
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int idx, long id) {
		// Row taps toggle the same state as the header click inside each row.
		changeItem(idx);
		terminalAdaper.notifyDataSetChanged();
	}

	 // toggles the expanded state of the row at the given position
	 private void changeItem(int idex) {  
         // Unboxing throws if no entry exists for this position, so the index must lie within the
         // parsed rows.
         boolean flag = expandHashMap.get(idex);  
         if (flag) {  
             flag = false;  
         } else {  
             flag = true;  
         }  
         if (flag) {  
             // Only expanding a row sets this, and collapsing never resets it.
             listview.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);  
         }  

         expandHashMap.put(idex, flag);
	 }
	 String[] quatitys;
	 
	
	@Override
	public void getData(String timeGetStr) {
		// The raw text is kept so the save can rewrite it with the edited main-stream map.
		myConfig=timeGetStr;
		// Fresh empty maps are installed at once, so until parsing ends the adapter counts zero
		// rows.
		hashVideojpeg=new HashMap<Integer, ConfigType.VIDEO_ENCODE>();
		hashVideoMain=new HashMap<Integer, ConfigType.VIDEO_ENCODE>();
		hashVideoSub=new HashMap<Integer, ConfigType.VIDEO_ENCODE>();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ConfigVideoParser vedioparser=new ConfigVideoParser(LanDeviceVideoSetListActivity.this);
				vedioparser.parserVideos(myConfig);
				// A new map is built for each parse, so the expansion state of earlier rows is
				// dropped.
				expandHashMap = new HashMap<Integer, Boolean>(); 
				if(vedioparser.hashVideoMain!=null&&vedioparser.hashVideoMain.size()>0){
					// One collapsed flag per entry, indexed by position to match keyList rather
					// than by channel key.
					for(int i=0;i<vedioparser.hashVideoMain.size();i++){
				         expandHashMap.put(i, false);  
					}
					hashVideoMain=vedioparser.hashVideoMain;
					keyList=(ArrayList<Integer>) vedioparser.keys;
					hashVideojpeg=(HashMap<Integer, ConfigType.VIDEO_ENCODE>) vedioparser.hashVideojpeg;
					hashVideoSub=(HashMap<Integer, ConfigType.VIDEO_ENCODE>) vedioparser.hashVideoSub;
					Message msg=Message.obtain(mHandler);
					msg.what=1;
					msg.sendToTarget();
				}else{
					// When no main-stream entries are parsed, a failure hint is shown and no
					// adapter is attached.
					Message msg=Message.obtain(mHandler);
					msg.what=0;
					msg.obj=ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
			}
		}).start();
	}
}
