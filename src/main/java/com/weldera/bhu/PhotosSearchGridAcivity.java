/*
 * Lets the user search one unit's stored photos between two picked times and shows them in a
 * pull-to-refresh grid. The search button parses both inputs, resets the list and adapter, and
 * starts GetDataTask. That task queues a FileReqryMsg, polls MessageQueenManager for the reply,
 * parses it with MediaListMsgHandler and records the reply's end time. Each later pull calls
 * setNextSearchTime to move the start one second past that end time while keeping the user's end
 * time, and appends the new URLs to both photoUrlsList and the adapter so grid positions match
 * list indexes. uiHandler switches the base activity between data, no-data and network-error
 * views.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.weldera.bhu.adapter.SynchronizationGridPicAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.saxparser.MediaListMsgHandler;
import com.weldera.bhu.model.xmlMessage.FileReqryMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.DateTimePickDialogUtil;
import com.weldera.bhu.ui.TimeEditSearch;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import greendroid.image.ImageSDcardCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 按时间段搜索历史图片的页面
 * 
 */
public class PhotosSearchGridAcivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	

	private PullToRefreshGridView mPullRefreshGridView;

	// 自定义的Adapter
	SynchronizationGridPicAdapter aysnGridadapter;

	ImageView bigImg;
	
	Animation zoomInAnim;
	Animation zoomOutAnim;

	private GridView mGridView;
	private String titleName;
	/**
	 * Current request range in epoch milliseconds; both are set by the search button, and
	 * startTimeScds is also moved by setNextSearchTime.
	 */
	Long startTimeScds;
	Long endTimeScds;
	
	/**
	 * End time reported by the last successful reply of the current search. The next pull starts
	 * one second after it.
	 */
	String getNextstartTimeStr;

	String puid;

	int nowCount = 0;
	int intervalTime = 5;
	int mediaType = 1;
	int lineNo = 1;
	/**
	 * Cleared by each new search so empty or failed results show the no-data or error view; set by
	 * a pull, after which failures only end the pull.
	 */
	boolean isPullRefresh = false;

	/**
	 * URLs in grid order; onItemClick indexes it by position, so it must receive exactly the
	 * batches given to the adapter.
	 */
	ArrayList<String> photoUrlsList;
	boolean hasMore;
	/**
	 * Created on the main thread with the no-argument constructor, so messages from doInBackground
	 * run on the UI thread: 1 shows data, 2 the network-error view and 0 the no-data view.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setDataSucc();
				break;
			case 2:
				setNetError();
				break;
			case 0:
				setNodata();
				break;
			default:
				break;
			}
		}
	};

	EditText startTimeInput;

	EditText endTimeInput;

	ImageButton searchBtn;

	LinearLayout titleLayout;
	LinearLayout titleParent;

	/**
	 * Nothing is fetched on create; the grid stays empty until the search button runs a query.
	 */
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		titleName = getString(R.string.photo_live);

		Intent i = getIntent();
		puid = i.getStringExtra(Const.INTENT_PUID);
		lineNo = i.getIntExtra(Const.INTENT_MEDIA_LINES, 1);

		photoUrlsList = new ArrayList<String>();
		
		initUI();
		addListener();
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull needs the adapter idle and a previous end time, otherwise it is
						// ended at once. setNextSearchTime must run before the task is
						// constructed, because GetDataTask copies startTimeScds into its own field
						// when it is created.
						if (aysnGridadapter.isDownloadIddle) {
							isPullRefresh = true;
							if(setNextSearchTime()){
								new GetDataTask().execute();
							} else {
								mPullRefreshGridView.onRefreshComplete();
							}
						} else {
							UtilUI.showToast(
									PhotosSearchGridAcivity.this,
									getResources().getString(
											R.string.loading_photo));
							mPullRefreshGridView.onRefreshComplete();
						}

					}

				});

	}

	private void initUI() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tittle_txt.setText(R.string.photo);

		View layout = inflater.inflate(
				R.layout.photosearch_pull_refresh_gridview, null);

		contentLayout.addView(layout, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		TimeEditSearch searchBar = (TimeEditSearch) layout
				.findViewById(R.id.searchBar);
		startTimeInput = searchBar.getStartEdit();
		endTimeInput = searchBar.getEndEdit();
		searchBtn = searchBar.getSearchBtn();

		mPullRefreshGridView = (PullToRefreshGridView) layout
				.findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();

		bigImg = (ImageView) findViewById(R.id.big_async_image);
		
		zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in);
		zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out);

		// The adapter is bound to the inner GridView that the pull-to-refresh wrapper holds.
		aysnGridadapter = new SynchronizationGridPicAdapter(this, this,
				mGridView);
		mGridView.setAdapter(aysnGridadapter);

	}

	private void addListener() {
		bigImg.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		
		// Each input opens a date-time picker seeded with Tools.getCurTime, and the picker writes
		// the chosen value into that EditText.
		startTimeInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						PhotosSearchGridAcivity.this, Tools
								.getCurTime(PhotosSearchGridAcivity.this));
				dateTimePicKDialog.dateTimePicKDialog(startTimeInput);
			}
		});
		endTimeInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
						PhotosSearchGridAcivity.this, Tools
								.getCurTime(PhotosSearchGridAcivity.this));
				dateTimePicKDialog2.dateTimePicKDialog(endTimeInput);
			}
		});
		// Setting the input type to TYPE_NULL keeps the soft keyboard from opening; returning
		// false lets the touch go on to fire the click listener that opens the picker.
		startTimeInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				startTimeInput.setInputType(android.text.InputType.TYPE_NULL);
				return false;
			}
		});
		endTimeInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				endTimeInput.setInputType(android.text.InputType.TYPE_NULL);
				return false;
			}
		});

		searchBtn.setOnClickListener(this);
	}

	
	/**
	 * Returns false when no successful reply has set getNextstartTimeStr or when it does not parse
	 * as yyyy-MM-dd HH:mm:ss. Otherwise the next start is one second later: a reply ending at
	 * 10:15:30 makes the next request start at 10:15:31, so that second is not fetched twice.
	 * endTimeScds is left as the user chose it.
	 */
	private boolean setNextSearchTime(){
		boolean hascorectTime = false;
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			if(getNextstartTimeStr != null){
				Date startTime = format.parse(getNextstartTimeStr);
				startTimeScds = startTime.getTime()+1000;
				hascorectTime = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return hascorectTime;
	}
	
	
	/**
	 * 判断是否继续加载下一组，目前总是加载
	 * 
	 * @param nowCount 已加载的组数
	 * @return 是否加载
	 */
	private boolean caculateWethearLoading(int nowCount) {

		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Tapping the enlarged image hides it and plays the zoom-in animation.
		if (v.getId() == R.id.big_async_image) {
			bigImg.setVisibility(View.GONE);
			bigImg.startAnimation(zoomInAnim);
		}
		if (v == searchBtn) {
			// If either input is empty, the user is asked to fill both and nothing else happens.
			if (startTimeInput.getText().toString().equalsIgnoreCase("")
					|| endTimeInput.getText().toString().equalsIgnoreCase("")) {
				UtilUI.showToast(this, getResources().getString(
						R.string.compelet_search_time));
			} else {
				// Both inputs are parsed as yyyyMMddHH:mm, giving minute resolution. On a
				// ParseException the previous values remain and no search is run.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH:mm");
				try {
					long parsedStart = formatter.parse(startTimeInput.getText().toString()).getTime();
					endTimeScds = formatter.parse(endTimeInput.getText().toString()).getTime();
					startTimeScds = parsedStart;
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}
				// A new search starts only when the adapter has no downloads running. It clears
				// the adapter list and photoUrlsList together, clears the pull flag so errors are
				// shown, and drops the old end time so a pull cannot continue the previous search
				// before this one answers.
				if (aysnGridadapter.isDownloadIddle) {
					aysnGridadapter.cleanList();
					if (photoUrlsList != null)
						photoUrlsList.clear();
					isPullRefresh =  false;
					getNextstartTimeStr = null;
					setLoading();
					new GetDataTask().execute();
				} else {
					UtilUI.showToast(
							PhotosSearchGridAcivity.this,
							getResources().getString(
									R.string.loading_photo));
				}
				
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mGridView && photoUrlsList != null && photoUrlsList.size() > 0) {
			// The overlay is shown even when ImageSDcardCache returns null; in that case it keeps
			// the bitmap it last displayed.
			if (photoUrlsList.get(position) != null) {
				ImageSDcardCache cache = new ImageSDcardCache(this);
				Bitmap img = cache.get(photoUrlsList.get(position), false);
				if(img != null){
					bigImg.setImageBitmap(img);
				}
				
				bigImg.setVisibility(View.VISIBLE);
				bigImg.startAnimation(zoomOutAnim);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initUI created the adapter.
		if(aysnGridadapter != null)
			aysnGridadapter.stopDownImg();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Requests one batch for the whole range copied from startTimeScds and endTimeScds when the
	 * task object is created.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<String>> {

		Long startTimeScends = startTimeScds;
		Long endTimeScends = endTimeScds;
		ArrayList<String> resulturls = null;
		boolean netError = false;

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			if (caculateWethearLoading(nowCount)) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date startTime = new Date(startTimeScends);
				Date endTime = new Date(endTimeScends);
				String startTimeStr = format.format(startTime);
				String endTimeStr = format.format(endTime);

				// 在这里调用接口来获得资源
				FileReqryMsg msg = new FileReqryMsg(puid,
						Tools.gernarateSqcId(), mediaType, lineNo,
						startTimeStr, endTimeStr);

				MessageQueenManager.getInstance().addReqMessage(msg);
				long time = System.currentTimeMillis();
				// Polls every 100 ms until a reply appears or Const.MAX_LONG_TIME milliseconds
				// have passed since queuing; on timeout result stays null.
				while (!isfinsh) {
					result = MessageQueenManager.getInstance().searchSqcId(
							msg.getSqueencNo());
					if (result != null) {
						isfinsh = true;
					} else {
						long timenow = System.currentTimeMillis();
						if (timenow - Const.MAX_LONG_TIME > time)
							isfinsh = true;
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				if (result != null) {
					// 在这里解析xml文档
					try {
						SAXParserFactory faf = SAXParserFactory.newInstance();
						SAXParser sp = faf.newSAXParser();
						XMLReader reader = sp.getXMLReader();
						// 禁止读取外部实体，解析器不支持时忽略
						try {
							reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
							reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException fe) {
							fe.printStackTrace();
						}
						// 3、实例化自己的内容处理器
						MediaListMsgHandler handler = new MediaListMsgHandler();
						// 4、给解析器设置内容处理器
						reader.setContentHandler(handler);
						// 5、开始解析
						java.io.StringReader r = new java.io.StringReader(
								result);
						reader.parse(new InputSource(r));
						// On success, the reply's endTime is saved for setNextSearchTime; on a
						// non-zero error code resulturls stays null and the batch counts as empty.
						if(handler.getErrorCode() == 0){
							hasMore = handler.hasMore();
							resulturls = handler.getUrls();
							getNextstartTimeStr = handler.endTime;
						}else{
							if(!isPullRefresh){
								Message msgError = new Message();
								msgError.what = 0;
								uiHandler.sendMessage(msgError);
							}
						}
					} catch (Exception e) {
						resulturls = null;
					}

				}else{
					// When there is no reply, a network error is reported, and the socket marked
					// disconnected, only if the device has no network; otherwise it shows as no
					// data.
					if(!Tools.isNetworkConnected(PhotosSearchGridAcivity.this)){
						netError = true;
						BHUApplication.getInstance().setconnectSocket(false);
					}
				}

			}
			return resulturls;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// Non-empty batch: report success, append to photoUrlsList and the adapter in the same
			// order, and end the pull.
			if (result != null && result.size() > 0) {
				Message msg = new Message();
				msg.what = 1;
				uiHandler.sendMessage(msg);
				nowCount++;
				for (int i = 0; i < result.size(); i++)
					photoUrlsList.add(result.get(i));

				if (aysnGridadapter != null) {
					aysnGridadapter.addArrayList(result);
					aysnGridadapter.notifyDataSetChanged();
				}
				mPullRefreshGridView.onRefreshComplete();

			} else {
				// A failed pull leaves the current grid visible; both paths end the pull so the
				// indicator stops.
				if(!isPullRefresh){
					Message msg = new Message();
					msg.what = netError ? 2 : 0;
					uiHandler.sendMessage(msg);
				}
				mPullRefreshGridView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

	}
	
	
	
	@Override
	protected void clean() {
		if(photoUrlsList != null)
			photoUrlsList.clear();
		aysnGridadapter.clearMap();
	}

}
