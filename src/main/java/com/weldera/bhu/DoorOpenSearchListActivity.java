/*
 * Drives a paged search of door-opening history between two picked times and shows the results in
 * a pull-to-refresh list. A tap on the search button resets paging and starts a GetDataTask for
 * page 1. Each later pull gesture starts another task for the next page while the server's page
 * count allows it. Each task sends an AlarmAskMsg through the shared MessageQueenManager and polls
 * for the reply by sequence number. onPostExecute parses the XML reply, updates curpage and
 * tolpage, fills or extends the adapter, and sends a status code to uiHandler, which picks the
 * screen state.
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
import com.weldera.bhu.adapter.OpenDoorListAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.DoorInfoType;
import com.weldera.bhu.model.saxparser.DailyDoorMsgHandler;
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
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DoorOpenSearchListActivity extends BaseActivity{
	PullToRefreshListView mPullListView;

	ListView alarmListview;
	ArrayList<DoorInfoType> alarmInfoList;
	OpenDoorListAdapter alarmInfoAdapter;
	EditText startTimeInput;
	EditText endTimeInput;

	ImageButton searchImgBtn;
	Long startTimeScds;
	Long endTimeScds;

	ImageView titltImg;
	LinearLayout titleParent;
	LinearLayout titleLayout;
	/**
	 * Total page count reported by the server; 0 means no reply has set it yet, and -1 stops any
	 * further pull loads after an error or empty reply.
	 */
	int tolpage;
	/**
	 * True when the running load came from the pull gesture, so results are appended and no status
	 * screen is shown; false for a fresh search.
	 */
	boolean isPullRefresh=false;
	/**
	 * Next page to request, set to one past the page the server last returned.
	 */
	int curpage = 1;
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		initUI();
		addListener();
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Set before the task starts because onPostExecute reads it to choose between
				// appending rows and replacing the adapter.
				isPullRefresh = true;

				// 还有未加载的页时继续请求下一页
				if ((tolpage > -1)
						&& ((tolpage == 0) || (curpage <= tolpage))) {

					// Example: after the server returns curPage 2 of totPage 3, curpage is 3 and
					// tolpage is 3, so a pull requests page 3; after that reply curpage is 4, so
					// the next pull only ends the refresh animation.
					new GetDataTask(startTimeInput.getText()
							.toString(), endTimeInput.getText()
							.toString()).execute();
				} else {
					mPullListView.onRefreshComplete();
				}
			}
		});
	}
	
	private void initUI(){
		tittle_txt.setText(R.string.history_open_door);//设置标题

		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View layout=inflater.inflate(R.layout.search_pull_refresh_listview, null);
		// The inflated search layout fills the content area supplied by BaseActivity.
		contentLayout.addView(layout,new LinearLayout. LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		TimeEditSearch searchBar = (TimeEditSearch)layout.findViewById(R.id.searchBar);
		startTimeInput =  searchBar.getStartEdit();
		
		endTimeInput =  searchBar.getEndEdit();
		
		searchImgBtn = searchBar.getSearchBtn();
		
		
		mPullListView = (PullToRefreshListView)layout. findViewById(R.id.pull_refresh_list);
		alarmListview=mPullListView.getRefreshableView();
		alarmListview.setSelector(R.color.transparent);
		alarmListview.setDividerHeight(2);
		alarmListview.setCacheColorHint(android.graphics.Color.TRANSPARENT);// 虚拟滚动
		alarmListview.setFadingEdgeLength(0);// 渐隐边缘效果去掉

	}
	/**
	 * Builds the clock time with localized year, month and day suffixes; the month needs +1
	 * because Calendar months start at 0, and minutes are not zero-padded, so 9:05 becomes "9:5".
	 */
	private String getCurTime() {
		StringBuffer buf = new StringBuffer();
		Calendar c = Calendar.getInstance();
		buf.append(c.get(Calendar.YEAR)).append(getString(R.string.year))
				.append(c.get(Calendar.MONTH) + 1)
				.append(getString(R.string.month)).append(c.get(Calendar.DATE))
				.append(getString(R.string.day));
		buf.append(" ");
		buf.append(c.get(Calendar.HOUR_OF_DAY)).append(":")
				.append(c.get(Calendar.MINUTE));
		return buf.toString();
	}
	
	private void addListener() {

		searchImgBtn.setOnClickListener(this);

		startTimeInput.setOnTouchListener(new View.OnTouchListener() {// startTimeInput 常态不能输入
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Clearing the input type on every touch keeps the soft keyboard from
						// opening; returning false lets the click listener below still open the
						// date-time picker.
						startTimeInput.setInputType(InputType.TYPE_NULL);
						return false;
					}
				});
		endTimeInput.setOnTouchListener(new View.OnTouchListener() {// endtTimeInput 常态不能输入
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						endTimeInput.setInputType(InputType.TYPE_NULL);
						return false;
					}
				});


		searchImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Searching needs both times to be set; otherwise a toast asks the user to
				// complete them.
				if (!startTimeInput.getText().toString()
						.equalsIgnoreCase("")
						&& !endTimeInput.getText().toString()
								.equalsIgnoreCase("")) {
					// A fresh search starts from page 1 with unknown page count, and the old rows
					// are cleared before the new task runs.
					isPullRefresh=false;
					tolpage = 0;
					curpage = 1;
					if (null != alarmInfoAdapter) {
						alarmInfoAdapter.clear();
						alarmInfoAdapter.notifyDataSetChanged();
					}
					if ((tolpage > -1)
							&& ((tolpage == 0) || (curpage <= tolpage))) {
						GetDataTask tsk = new GetDataTask(startTimeInput
								.getText().toString(), endTimeInput
								.getText().toString());
						tsk.execute();
						// Shows the loading state until onPostExecute sends a status code to
						// uiHandler.
						setLoading();
					}

				
				} else {
					UtilUI.showToast(
							DoorOpenSearchListActivity.this,
							getResources().getString(
									R.string.compelet_search_time));
				}
			}
		});
		startTimeInput.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The picker is seeded with the current time and writes the chosen value back into
				// the field passed to it.
				DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(
						DoorOpenSearchListActivity.this,Tools.getCurTime(DoorOpenSearchListActivity.this));
				dateTimePicKDialog.dateTimePicKDialog(startTimeInput);
			}
			
		});
		endTimeInput.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(
						DoorOpenSearchListActivity.this,Tools.getCurTime(DoorOpenSearchListActivity.this));
				dateTimePicKDialog.dateTimePicKDialog(endTimeInput);
			}
			
		});

	}
	
	

	/**
	 * Runs one page request: the constructor parses the two field texts, doInBackground sends the
	 * request and waits for the reply, and onPostExecute turns the reply into list rows and a
	 * status code on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		SimpleDateFormat formatter ;
		long startTimeScends;
		long endTimeScends;
		boolean timeValid = true;

		public GetDataTask(String startTimeStr, String endTimeStr) {
			// The field texts must match this pattern; if either fails to parse, timeValid becomes
			// false and doInBackground returns null, which onPostExecute handles like a missing
			// reply.
			formatter = new SimpleDateFormat("yyyyMMddHH:mm");
			try {
				startTimeScends = formatter.parse(startTimeStr).getTime();
				endTimeScends = formatter.parse(endTimeStr).getTime();
			} catch (ParseException e) {
				timeValid = false;
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {


			String result = null;
			boolean isfinsh = false;
			if (!timeValid) {
				return null;
			}
			
			BHUApplication.getInstance().getConnect();
			
			Date startTime = new Date(startTimeScends);
			Date endTime = new Date(endTimeScends);
			// Re-formats the parsed times into the form the request message carries.
			SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

			// The generated sequence number is what the polling loop uses to find this request's
			// reply among queued responses.
			AlarmAskMsg msg = new AlarmAskMsg(AlarmAskMsg.Door_Daily,
					Tools.gernarateSqcId());
			msg.setStartTime(format.format(startTime));
			msg.setEndTime(format.format(endTime));
			// curpage is read from the activity when the task runs on the background thread, not
			// when the task is built.
			msg.setCurPage(curpage);

			MessageQueenManager.getInstance().addReqMessage(msg);

			// Start of the wait; the loop ends once a reply arrives or Const.MAX_SHORT_TIME
			// milliseconds have passed, and a timeout returns null.
			long time = System.currentTimeMillis();
			
			// 轮询应答队列，直到收到结果或超时
			while (isfinsh == false) {
				result = MessageQueenManager.getInstance().searchSqcId(
						msg.getSqueencNo());
				if (result != null) {
					isfinsh = true;
				}else{
					long timenow = System.currentTimeMillis();
					if(timenow -Const.MAX_SHORT_TIME > time){
						isfinsh = true;
					}
					
				}

				try {
					// The 100 ms sleep runs on every pass, including the one that found the reply.
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			ArrayList<DoorInfoType> list = new ArrayList<DoorInfoType>();

			if (result != null) {
				DailyDoorMsgHandler handler;
				try {
					SAXParserFactory factory = SAXParserFactory
							.newInstance();
					SAXParser parser;
					parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// 不解析外部实体
					reader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					handler = new DailyDoorMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));

					// An error code of 0 marks a good reply; any other code is treated as no data.
					if (handler.getErrorCode() == 0) {

						Message msg = new Message();
						msg.what = 1;
						// Example: a reply with curPage 1 and totPage 4 sets curpage to 2 and
						// tolpage to 4, so three more pull loads are allowed.
						curpage = handler.getCurPage() + 1;
						tolpage = handler.getTotPage();
						uiHandler.sendMessage(msg);
						
						alarmInfoList = handler.getAlarmList();
						// A fresh search replaces the adapter with one built on the new rows; a
						// pull load appends to the existing adapter, or builds one if none exists
						// yet.
						if(!isPullRefresh){

							alarmInfoAdapter = null;
							alarmInfoAdapter = new OpenDoorListAdapter(
									DoorOpenSearchListActivity.this,
									alarmInfoList);
							alarmListview.setAdapter(alarmInfoAdapter);
							alarmInfoAdapter.notifyDataSetChanged();
						}else{
							if(alarmInfoAdapter==null){
								alarmInfoAdapter = new OpenDoorListAdapter(
								DoorOpenSearchListActivity.this,
								alarmInfoList);
								alarmListview.setAdapter(alarmInfoAdapter);
							}else
								alarmInfoAdapter.addAlarmList(alarmInfoList);
							alarmInfoAdapter.notifyDataSetChanged();
						}

					} else {

						// -1 blocks further pull loads; the no-data screen appears only for a
						// fresh search, so a failed pull keeps the rows already shown.
						tolpage = -1;
						if(!isPullRefresh){
							Message msgError = new Message();
							msgError.what = 0;
							uiHandler.sendMessage(msgError);
						}
						mPullListView.onRefreshComplete();
					}
					// The refresh indicator is stopped on the success and error-code paths alike.
					mPullListView.onRefreshComplete();

				} catch (ParserConfigurationException e) {
					if(!isPullRefresh){
						Message msg = new Message();
						msg.what = 3;
						uiHandler.sendMessage(msg);
					}
					mPullListView.onRefreshComplete();
					e.printStackTrace();
				} catch (SAXException e) {
					if(!isPullRefresh){
						Message msg = new Message();
						msg.what = 3;
						uiHandler.sendMessage(msg);
					}
					mPullListView.onRefreshComplete();
					e.printStackTrace();

				} catch (Exception e) {
					if(!isPullRefresh){
						Message msgError = new Message();
						msgError.what = 3;
						uiHandler.sendMessage(msgError);
					}
					mPullListView.onRefreshComplete();
				}
			} else if (result == null) {
				if(!isPullRefresh){
					Message msg = new Message();
					// A missing reply shows no data while the network is up, and a network error
					// (code 2) when it is down.
					msg.what = Tools.isNetworkConnected(DoorOpenSearchListActivity.this) ? 0 : 2;
					uiHandler.sendMessage(msg);
					tolpage = -1;
				}
				mPullListView.onRefreshComplete();

				// When the device has no network, the application is told its socket is
				// disconnected.
				if(!Tools.isNetworkConnected(DoorOpenSearchListActivity.this)){
					BHUApplication.getInstance().setconnectSocket(false);
				}
			

			}

			super.onPostExecute(result);
		}


	}
	/**
	 * Maps status codes from onPostExecute to screen states: 0 no data, 1 success, 2 network
	 * error, 3 parse error; created on the activity's thread, so messages are handled on the UI
	 * thread.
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
	@Override
	protected void clean() {
		if(alarmInfoList!=null){
			alarmInfoList.clear();
		}
	}



}
