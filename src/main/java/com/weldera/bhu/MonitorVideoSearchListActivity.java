/*
 * Lets the user pick a start and end time, asks the device through the message queue for recorded
 * video files in that range on one line, and lists them in a pull-to-refresh list whose rows open
 * CamVideoActivity with an RTSP URL. search() resets paging and both lists, then starts a
 * GetDataTask. A pull on the list starts another task that continues from getNextstartTimeStr,
 * which each successful reply moves forward. The task waits for the reply in the background,
 * parses it with a SAX handler, builds the URL list and the adapter's row text on the main thread,
 * and reports the outcome to uiHandler as a numeric code. photoUrlsList and the adapter must stay
 * in the same order, because a tapped row's position indexes the URL list.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldera.bhu.adapter.AlarmVideoListAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.saxparser.MediaListMsgHandler;
import com.weldera.bhu.model.xmlMessage.FileReqryMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.DateTimePickDialogUtil;
import com.weldera.bhu.ui.TimeEditSearch;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.FormatTransfer;
import com.weldera.bhu.util.Tools;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MonitorVideoSearchListActivity extends BaseActivity {
	
	EditText startTimeInput, endTimeInput;
	ImageButton searchImgBtn;
	AlarmVideoListAdapter alarmInfoAdapter;
	ListView alarmListview;
	boolean hasMore;
	LinearLayout titleParent;
	LinearLayout titleLayout;
	ImageView titltImg;
	boolean isPullRefresh=false;
	/**
	 * Paging gate: search() sets it to 0, and 0 lets every refresh fetch another page; a positive
	 * value allows fetching only while curpage is not above it.
	 */
	int tolpage;
	int curpage=1;
	/**
	 * Epoch milliseconds parsed from the two inputs; each GetDataTask copies them when it is
	 * created.
	 */
	long startTimeScds;
	long endTimeScds;
	int lineNo;
	int channelNo;
	/**
	 * Start of the next page in yyyy-MM-dd HH:mm:ss form. search() sets it to the chosen start,
	 * and each successful reply replaces it with the handler's endTime, so a pull asks for the
	 * range after what is already shown.
	 */
	String getNextstartTimeStr;
	GetDataTask dataTask;
	PullToRefreshListView mPullListView;
	/**
	 * Playback URLs in the same order as the adapter's rows; search() clears both together.
	 */
	ArrayList<String>photoUrlsList;
	
	
	@Override
	protected void clean() {
		
	}

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		
		// Line and channel come from the launching intent and default to 0; lineNo goes into each
		// request and channelNo is passed on to the player.
		lineNo=getIntent().getIntExtra(Const.INTENT_MEDIA_LINES, 0);
		channelNo=getIntent().getIntExtra(Const.INTENT_CAM_CHANNEL, 0);
		initUI();
		photoUrlsList=new ArrayList<String>();
		addListener();
		// A pull fetches the next page from the current getNextstartTimeStr, and isPullRefresh
		// keeps an empty or failed reply from changing the shown status. When paging allows no
		// further fetch, the refresh indicator is closed at once so it does not keep spinning.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
					isPullRefresh=true;
					if(tolpage>-1){
						if(tolpage==0||curpage<=tolpage){
							dataTask=new GetDataTask();
							dataTask.execute();
						}else{
							mPullListView.onRefreshComplete();
						}
					}else{
						mPullListView.onRefreshComplete();
					}
				}
		});
	}

	private void initUI() {
		tittle_txt.setText(R.string.record_search);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.search_pull_refresh_listview, null);
		contentLayout.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		TimeEditSearch searchBar=(TimeEditSearch)layout.findViewById(R.id.searchBar);
		
		startTimeInput=searchBar.getStartEdit();
		endTimeInput=searchBar.getEndEdit();
		searchImgBtn=searchBar.getSearchBtn();
	
		alarmInfoAdapter=new AlarmVideoListAdapter(this);
		
		mPullListView=(PullToRefreshListView)layout.findViewById(R.id.pull_refresh_list);
		// The adapter and the row listener go on the inner ListView held by the pull-to-refresh
		// wrapper.
		alarmListview =mPullListView.getRefreshableView();
		alarmListview.setSelector(R.color.transparent);
		alarmListview.setDividerHeight(2);
		alarmListview.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		alarmListview.setFadingEdgeLength(0);
		alarmListview.setAdapter(alarmInfoAdapter);
	}


	private void addListener() {
		startTimeInput.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clearing the input type keeps the soft keyboard from opening, so the time comes
				// from the picker; returning false lets the touch reach the click listener that
				// opens it.
				startTimeInput.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
		endTimeInput.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				endTimeInput.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
	
		searchImgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!startTimeInput.getText().toString().equalsIgnoreCase("")&&!endTimeInput.getText().toString().equalsIgnoreCase("")){
					search();
				}else{
					UtilUI.showToast(MonitorVideoSearchListActivity.this, getResources().getString(R.string.compelet_search_time));
				}
				}
		});
		
		startTimeInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker starts at the current time and writes the chosen value into the field
				// it is given.
				DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(MonitorVideoSearchListActivity.this,Tools.getCurTime(MonitorVideoSearchListActivity.this));
				dateTimePicKDialog.dateTimePicKDialog(startTimeInput);
			}
		});
		
		endTimeInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(MonitorVideoSearchListActivity.this,Tools.getCurTime(MonitorVideoSearchListActivity.this));
				dateTimePicKDialog.dateTimePicKDialog(endTimeInput);
			}
		});
		
		alarmListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes photoUrlsList directly, which relies on each result
				// adding one URL and one row in the same order.
				String url=photoUrlsList.get(position);
				Intent camIntent=new Intent(MonitorVideoSearchListActivity.this,CamVideoActivity.class);
				camIntent.putExtra(Const.INTENT_VIDEO_URL, url);
				camIntent.putExtra(Const.INTENT_CAM_CHANNEL, channelNo);
				startActivity(camIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Result code 100 is set before finishing, both here and on the back key.
		if(v.getId()==R.id.leftOut){
			this.setResult(100);
			this.finish();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.setResult(100);
				this.finish();
		}
		// The back key event is still passed to the superclass after finish().
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Starts the first page of a new search: paging state is reset and the shown results are
	 * cleared before the request goes out.
	 */
	private void search(){
		if(!startTimeInput.getText().toString().equalsIgnoreCase("")&&!endTimeInput.getText().toString().equalsIgnoreCase("")){
			isPullRefresh=false;
			tolpage=0;
			curpage=1;
			
			// The pattern must match the text the picker writes into the fields. On a parse
			// failure no search is run.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH:mm");
			Date date;
			try {
				date = formatter.parse(startTimeInput.getText().toString());
				startTimeScds=date.getTime();
				date=formatter.parse(endTimeInput.getText().toString());
				endTimeScds=date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				return;
			}
			
			if(alarmInfoAdapter!=null){
				photoUrlsList.clear();
				alarmInfoAdapter.clearList();
				alarmInfoAdapter.notifyDataSetChanged();
			}
			if(tolpage>-1){
					if(tolpage==0||curpage<=tolpage){
						// The parsed start time is reformatted as the first page's start string;
						// the end time is formatted inside the task.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date startTime = new Date(startTimeScds);
						getNextstartTimeStr=format.format(startTime);
						// A page still on its way belongs to the last search: it is dropped.
						if(dataTask!=null)
							dataTask.cancel(false);
						dataTask=new GetDataTask();
						dataTask.execute();
						
						setLoading();
					}
				}
		}else{
			UtilUI.showToast(this, getResources().getString(R.string.compelet_search_time));
		}
	}
	/**
	 * Fetches one page: the request, the wait and the parsing run off the main thread, and
	 * onPostExecute updates the lists on it.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<String>>
	{
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH:mm");
		/**
		 * The times are copied when the task is built, so a later search does not change a request
		 * already under way.
		 */
		long startTimeScends=startTimeScds;
		long endTimeScends=endTimeScds;
		/**
		 * Set only when no reply was parsed and the network is down, so onPostExecute reports code
		 * 2 instead of 0.
		 */
		boolean netError = false;

		public GetDataTask()
		{
			
		}
		@Override
		protected ArrayList<String> doInBackground(Void... params)
		{
			ArrayList<String>resulturls=null;
			String startTimeStr;
			String endTimeStr;
			Message msgError;
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startTime = new Date(startTimeScends);
			Date endTime = new Date(endTimeScends);
			// With no start string there is nothing to ask for, and the task returns null.
			if(getNextstartTimeStr!=null&&!getNextstartTimeStr.equalsIgnoreCase("")){
				String result=null;
				boolean isfinsh=false;
				startTimeStr=getNextstartTimeStr;
				endTimeStr=format.format(endTime);
				// The reply is matched to this request by its sequence number, which searchSqcId
				// looks up in the shared queue.
				FileReqryMsg msg=new FileReqryMsg("0", Tools.gernarateSqcId(), 3, lineNo, startTimeStr, endTimeStr);
				MessageQueenManager.getInstance().addReqMessage(msg);
				long time =System.currentTimeMillis();
				// Polls every 100 ms until a reply appears or more than Const.MAX_LONG_TIME
				// milliseconds pass since sending; the sleep also runs once after a reply is
				// found.
				while(!isfinsh)
				{
					result=MessageQueenManager.getInstance().searchSqcId(msg.getSqueencNo());
					if(result!=null)
						isfinsh=true;
					else
					{
						long timenow=System.currentTimeMillis();
						
						if(timenow-Const.MAX_LONG_TIME>time)
						{
							//超时
							isfinsh=true;
						}
					}
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// A cancelled task skips parsing, so a stale reply never moves
				// getNextstartTimeStr; AsyncTask also calls onCancelled rather than onPostExecute
				// for it.
				if(result!=null&&!isCancelled()){
					
					try{
						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser parser=factory.newSAXParser();
						XMLReader reader=parser.getXMLReader();
						// external entities are never resolved
						reader.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});
					
						MediaListMsgHandler handler=new MediaListMsgHandler();
					
						reader.setContentHandler(handler);
						StringReader r=new StringReader(result);
					
						reader.parse(new InputSource(r));
						
						// Error code 0 means success: the handler's URLs become the result and its
						// endTime becomes the next page's start. Any other code sends code 0 to
						// uiHandler unless this is a pull refresh.
						if(handler.getErrorCode()==0){
								hasMore=handler.hasMore();
								resulturls=handler.getUrls();
								getNextstartTimeStr=handler.endTime;
						}else{
							if(!isPullRefresh){
								 msgError=new Message();
								 msgError.what=0;
								 uiHandler.sendMessage(msgError);
							}
						}
				}catch(Exception e){
					resulturls=null;
				}
			}else{
				// The network is checked only when no reply arrived or the task was cancelled; a
				// lost connection also marks the application's socket as disconnected.
				if(!Tools.isNetworkConnected(MonitorVideoSearchListActivity.this)){
					netError = true;
					BHUApplication.getInstance().setconnectSocket(false);
				}
			}
				return resulturls;
			}else{
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result)
		{
			if(result!=null&&result.size()>0){
				ArrayList<String>hintArr=new ArrayList<String>();
				for(int i=0;i<result.size();i++){
					String[]lineUrl=result.get(i).split("\\|");
					photoUrlsList.add("rtsp://"+BHUApplication.getInstance().getHostSocket()+"/"+lineUrl[0]+"/"+lineUrl[1]);
					if(lineUrl[1]!=null){
						String[] times=lineUrl[1].split("-");
						if(times!=null&&times.length>0){
							String timeStr=times[0];
						}
						if(times!=null&&times.length==2){
							String begintime=FormatTransfer.ToStrLong(times[0]);
							String endTime=FormatTransfer.ToStrLong(times[1]);
							hintArr.add(begintime+"--"+endTime);
						}else{
							hintArr.add(FormatTransfer.ToStrLong(result.get(i))+"--");
						}
					}
				}
				alarmInfoAdapter.addVideoList(hintArr);
				mPullListView.onRefreshComplete();
				// Code 1 tells uiHandler the data is ready to be shown.
				Message msg = new Message();
				msg.what = 1;
				uiHandler.sendMessage(msg);
			}else{
				// A pull refresh that brings nothing leaves the shown status alone; a new search
				// reports a network error (2) or no data (0).
				if(!isPullRefresh){
					Message msg = new Message();
					msg.what= netError ? 2 : 0;
					uiHandler.sendMessage(msg);
				}
				mPullListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Maps result codes to page states: 0 no data, 1 data shown with the adapter refreshed, 2
	 * network error, 3 parse error. Messages sent from doInBackground are handled on the thread
	 * this handler was created on.
	 */
	Handler uiHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
			{
				setNodata();
				break;
			}
				
			case 1:
			{
				setDataSucc();
				if(alarmInfoAdapter!=null)
					alarmInfoAdapter.notifyDataSetChanged();
				break;
			}
			case 2:
			{
				setNetError();
				break;
			}
			case 3:
			{
				setParserErorr();
				break;
			}
			
			}
			
		}
		
		

	};

}
