/*
 * Searches daily alarms between a start and an end time and shows them page by page in a
 * pull-to-refresh list. A search, started by the button or by intent extras, resets the paging
 * state and clears the adapter. It then runs GetDataTask, which sends an AlarmAskMsg for the
 * current page through MessageQueenManager and polls for the reply by sequence id. onPostExecute
 * parses the XML reply with DailyAlarmMsgHandler and advances the paging state. It then replaces
 * the adapter or appends to it, and sends uiHandler a code from 0 to 3 that picks the status view.
 * isPullRefresh, tolpage and curpage are shared by search, the refresh listener and the task.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldera.bhu.adapter.AlarmTwolineListAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.model.saxparser.DailyAlarmMsgHandler;
import com.weldera.bhu.model.xmlMessage.AlarmAskMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.DateTimePickDialogUtil;
import com.weldera.bhu.ui.TimeEditSearch;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AlarmSearchListActivity extends BaseActivity {

	PullToRefreshListView mPullListView;
	LinearLayout titleLayout;
	LinearLayout titleParent;
	ImageView titltImg;
	EditText startTimeInput;
	EditText endTimeInput;
	ImageButton searchImgBtn;
	ListView alarmListview;
	AlarmTwolineListAdapter alarmInfoAdapter;
	ArrayList<AlarmInfoType> alarmInfoList;
	Long startTimeScds;
	Long endTimeScds;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		String fromStartStr=getIntent().getStringExtra(Const.INTENT_START_TIME);
		String fromEndStr=getIntent().getStringExtra(Const.INTENT_END_TIME);
		initUI();
		addListener();
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullRefresh=true;
				// tolpage -1 stops paging after an error or empty reply, 0 means no total is known
				// yet so the request goes out, and otherwise curpage must not pass the total. For
				// example, after page 3 of 3 curpage is 4, so a pull only ends the refresh
				// animation.
				if(tolpage>-1&&(tolpage==0||curpage<=tolpage)){
					GetDataTask tsk=new GetDataTask(startTimeInput.getText().toString(),endTimeInput.getText().toString());
					tsk.execute();
				}
				else
					mPullListView.onRefreshComplete();
			}
		});
		// An immediate search runs only when both extras are present and non-empty; otherwise the
		// user fills the fields and presses search.
		if(fromStartStr!=null&&!fromStartStr.equalsIgnoreCase("")&&fromEndStr!=null&&!fromEndStr.equalsIgnoreCase("")){
			startTimeInput.setText(fromStartStr);
			endTimeInput.setText(fromEndStr);
			search();
		}
	}

	private void initUI() {
		tittle_txt.setText(R.string.alarm_search);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.search_pull_refresh_listview, null);
		LinearLayout.LayoutParams layParm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		contentLayout.addView(v, layParm);
		TimeEditSearch searchBar = (TimeEditSearch) v
				.findViewById(R.id.searchBar);
		startTimeInput = searchBar.getStartEdit();
		endTimeInput = searchBar.getEndEdit();
		searchImgBtn = searchBar.getSearchBtn();
		mPullListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		alarmListview = mPullListView.getRefreshableView();
		alarmListview.setSelector(R.color.transparent);
		alarmListview.setDividerHeight(2);
		alarmListview.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		alarmListview.setFadingEdgeLength(0);
	}

	private void addListener() {
		startTimeInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// TYPE_NULL stops keyboard text entry so the field is filled from the picker;
				// returning false lets the touch go on to the click listener.
				startTimeInput.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});

		endTimeInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				endTimeInput.setInputType(InputType.TYPE_NULL);
				return false;
			}
		});
		// 添加查询点击事件
		searchImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!startTimeInput.getText().toString().equalsIgnoreCase("")
						&& !endTimeInput.getText().toString().equalsIgnoreCase(""))
					search();
				else{
					UtilUI.showToast(AlarmSearchListActivity.this, getResources().getString(R.string.compelet_search_time));
				}
			}
		});
		// 添加开始日期选择事件
		startTimeInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AlarmSearchListActivity.this, Tools
								.getCurTime(AlarmSearchListActivity.this));
				dateTimePicKDialog.dateTimePicKDialog(startTimeInput);
			}
		});
		// 添加结束日期时间选择事件
		endTimeInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AlarmSearchListActivity.this, Tools
								.getCurTime(AlarmSearchListActivity.this));
				dateTimePicKDialog.dateTimePicKDialog(endTimeInput);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	boolean isPullRefresh=false;
	int tolpage;
	int curpage=1;
	/**
	 * Resets paging for a new range: isPullRefresh false makes the reply replace the adapter, and
	 * tolpage 0 with curpage 1 requests the first page.
	 */
	private void search(){
		if (!startTimeInput.getText().toString().equalsIgnoreCase("")
				&& !endTimeInput.getText().toString().equalsIgnoreCase("")){
			isPullRefresh=false;
			tolpage=0;
			curpage=1;
			// Clears old rows at once, so results from a previous range are not shown while the
			// new request is pending.
			if(alarmInfoAdapter!=null){
				alarmInfoAdapter.clear();
				alarmInfoAdapter.notifyDataSetChanged();
			}
			// Right after the reset, tolpage is 0, so this check passes.
			if(tolpage>-1)
				if(tolpage==0||curpage<=tolpage){
					GetDataTask tsk=new GetDataTask(startTimeInput.getText().toString(),endTimeInput.getText().toString());
					tsk.execute();
					// The loading view is shown only for a fresh search, not for pulls.
					setLoading();
				}
		}
		else
			UtilUI.showToast(AlarmSearchListActivity.this, getResources().getString(R.string.compelet_search_time));
	}
	
	@Override
	protected void clean() {
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		long startTimeScends;
		long endTimeScends;
		boolean timeValid = true;
		/**
		 * Field text must match this pattern: year, month and day with no separators, then hour,
		 * colon, minute. If parsing fails, no request is sent.
		 */
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH:mm");
		/**
		 * Runs on the calling thread. If either parse throws, timeValid becomes false,
		 * doInBackground returns null, and onPostExecute takes the null-result branch.
		 */
		public GetDataTask(String startTimeStr,String endTimeStr){
			try{
				startTimeScends=formatter.parse(startTimeStr).getTime();
				endTimeScends=formatter.parse(endTimeStr).getTime();
			}catch(ParseException e){
				timeValid = false;
				e.printStackTrace();
			}
			
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh=false;
			if(!timeValid)
				return null;
			BHUApplication.getInstance().getConnect();
			Date startTime=new Date(startTimeScends);
			Date endTime=new Date(endTimeScends);
			// The fields hold minutes only, so the seconds in the sent start and end times are
			// always 00.
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			AlarmAskMsg msg=new AlarmAskMsg(AlarmAskMsg.Alarm_Daily,Tools.gernarateSqcId());
			msg.setStartTime(format.format(startTime));
			msg.setEndTime(format.format(endTime));
			// curpage is read from the activity when the request is built, so it is the value set
			// by search or by the last successful reply.
			msg.setCurPage(curpage);
			MessageQueenManager.getInstance().addReqMessage(msg);
			// The reply is polled every 100 ms. The loop ends once elapsed milliseconds exceed
			// Const.MAX_SHORT_TIME, and result stays null on timeout. The sleep also runs once
			// after a reply is found.
			long time=System.currentTimeMillis();
			// poll for the reply until it arrives or the timeout passes
			while(isfinsh==false){
				result=MessageQueenManager.getInstance().searchSqcId(msg.getSqueencNo());
				if(result!=null)
					isfinsh=true;
				else{
					long timenow=System.currentTimeMillis();
					if(timenow-Const.MAX_SHORT_TIME>time)
						isfinsh=true;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList<AlarmInfoType> list=new ArrayList<AlarmInfoType>();
			if (result != null) {
				try{
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					try {
						// External entities are turned off where the parser allows it; a parser
						// that rejects either feature still parses the reply.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// parser does not support these features
					}

					DailyAlarmMsgHandler handler = new DailyAlarmMsgHandler();
					reader.setContentHandler(handler);

					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					// Error code 0 means success. The next page is the reply's page plus one, so a
					// reply for page 2 of 5 sets curpage 3 and tolpage 5.
					if (handler.getErrorCode()==0) {
						Message msg = new Message();
						msg.what = 1;
						curpage=handler.getCurPage()+1;
						tolpage=handler.getTotPage();
						uiHandler.sendMessage(msg);
						alarmInfoList=handler.getAlarmList();
						// A fresh search replaces the adapter. A pull appends to the existing one,
						// or creates it with the page if none exists.
						if(isPullRefresh==false){
							alarmInfoAdapter=null;
							alarmInfoAdapter = new AlarmTwolineListAdapter(
									AlarmSearchListActivity.this, alarmInfoList);
							alarmListview.setAdapter(alarmInfoAdapter);
						}
						else{
							if(alarmInfoAdapter==null){
								alarmInfoAdapter = new AlarmTwolineListAdapter(
										AlarmSearchListActivity.this, alarmInfoList);
								alarmListview.setAdapter(alarmInfoAdapter);
							}
							else
								alarmInfoAdapter.addAlarmList(alarmInfoList);
							alarmInfoAdapter.notifyDataSetChanged();
						}
					} else {
						// Any nonzero error code sets tolpage to -1, so later pulls only end the
						// refresh until a new search. The no-data view is shown only for a fresh
						// search, so rows already loaded by earlier pulls stay visible.
						tolpage=-1;
						if(isPullRefresh==false){
							Message msg = new Message();
							msg.what = 0;
							uiHandler.sendMessage(msg);							
						}
						mPullListView.onRefreshComplete();
					}
					// Ends the refresh on both the success and the error-code path; on the error
					// path it has already been called once.
					mPullListView.onRefreshComplete();
				}catch (ParserConfigurationException e) {
					// All three catch blocks do the same thing: on a fresh search they show the
					// parser-error view (code 3), and in every case they end the refresh. Only the
					// last one does not print the trace.
					if(isPullRefresh==false){
						Message msg = new Message();
						msg.what = 3;
						uiHandler.sendMessage(msg);						
					}
					mPullListView.onRefreshComplete();
					e.printStackTrace();
				}catch (SAXException e) {
					if(isPullRefresh==false){
						Message msg = new Message();
						msg.what = 3;
						uiHandler.sendMessage(msg);						
					}
					mPullListView.onRefreshComplete();
					e.printStackTrace();
				}catch(Exception e){
					if(isPullRefresh==false){
						Message msg = new Message();
						msg.what = 3;
						uiHandler.sendMessage(msg);						
					}
					mPullListView.onRefreshComplete();
				}

			} else if(result==null){
				if(isPullRefresh==false){
					Message msg = new Message();
					msg.what = Tools.isNetworkConnected(AlarmSearchListActivity.this) ? 0 : 2;
					uiHandler.sendMessage(msg);
					tolpage=-1;
				}
				mPullListView.onRefreshComplete();	
				// Without a network connection the application's socket flag is set to false.
				if(!Tools.isNetworkConnected(AlarmSearchListActivity.this))
					BHUApplication.getInstance().setconnectSocket(false);	
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Created on the activity's thread, so the status methods run on the UI thread. Codes: 0 no
	 * data, 1 success, 2 network error, 3 parse error; any other code is ignored.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setNodata();
				break;
			case 1:
				setDataSucc();
				break;
			case 2:
				setNetError();
				break;
			case 3:
				setParserErorr();
				break;
			}
		}
	};
}
