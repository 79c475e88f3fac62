/*
 * Shows a pull-to-refresh grid of photos for one unit (puid), starting at a time read from the
 * launching intent and fetching one fixed time window per load. GetDataTask queues a FileReqryMsg
 * on MessageQueenManager and polls for the reply by sequence number on a background thread. It
 * parses the XML with MediaListMsgHandler, then on the UI thread appends the URLs to both
 * photoUrlsList and the adapter, so grid positions match list indexes. nowCount advances only
 * after a non-empty batch, which moves the next window forward. uiHandler switches the base
 * activity between data, no-data and network-error views, and tapping a cell shows the cached
 * bitmap enlarged in bigImg.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.weldera.bhu.adapter.SynchronizationGridPicAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.saxparser.MediaListMsgHandler;
import com.weldera.bhu.model.xmlMessage.FileReqryMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import greendroid.image.ImageSDcardCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PhotosGridAcivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static String FINISH_DOWNLOAD_IMG = "END";
	

	private PullToRefreshGridView mPullRefreshGridView;

	// 自己定义
	SynchronizationGridPicAdapter aysnGridadapter;

	GridView gridview;

	ImageView bigImg;
	
	Animation zoomInAnim;
	Animation zoomOutAnim;

	private GridView mGridView;
	private String titleName;
	/**
	 * Start of the whole range in epoch milliseconds, parsed from the intent; it stays 0 when the
	 * extra is missing or cannot be parsed.
	 */
	Long startTimeScds = 0l;
	Long endTimeScds = 0l;
	String puid;

	/**
	 * Number of non-empty batches loaded so far; each one shifts the next request window forward
	 * by intervalTime seconds.
	 */
	int nowCount = 0;
	/**
	 * Length of each request window in seconds.
	 */
	int intervalTime = 5;
	int mediaType = 1;
	int lineNo = 1;
	
	/**
	 * Set by the first pull and never cleared here, so after that, empty or failed loads only end
	 * the pull instead of replacing the grid with a no-data or error view.
	 */
	boolean isPullRefresh = false;
	/**
	 * True from onPreExecute until onPostExecute, both of which run on the UI thread, so the
	 * refresh listener can refuse to start a second overlapping task.
	 */
	boolean isLoading = false;
	
	Vector<String> url = new Vector<String>();
	/**
	 * URLs in grid order; onItemClick indexes it by position, so it must receive exactly the
	 * batches given to the adapter, in the same order.
	 */
	ArrayList<String> photoUrlsList;
	
	private int num = 0;
	boolean hasMore;
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * messages sent from doInBackground are handled on the UI thread: 1 shows data, 2 the
	 * network-error view and 0 the no-data view.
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

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		titleName = getString(R.string.photo_live);

		Intent i = getIntent();
		puid = i.getStringExtra(Const.INTENT_PUID);
		lineNo = i.getIntExtra(Const.INTENT_MEDIA_LINES, 1);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Both extras use yyyy-MM-dd HH:mm:ss; a missing extra gives a null string whose
		// NullPointerException is caught, as is a bad format, so whichever value was not yet
		// assigned keeps its earlier value.
		try {
			startTimeScds = formatter.parse(
					i.getStringExtra(Const.INTENT_START_TIME)).getTime();
			endTimeScds = formatter.parse(
					i.getStringExtra(Const.INTENT_END_TIME)).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}catch(NullPointerException ex){
			ex.printStackTrace();
		}

		photoUrlsList = new ArrayList<String>();
		initUI();
		addListener();
		// The first batch is requested right away; initUI has already switched to the loading view
		// through setLoading.
		new GetDataTask().execute();
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Only one load runs at a time. While a request is pending or the adapter
						// is still downloading, the pull is ended at once so the indicator does
						// not keep spinning.
						if(aysnGridadapter.isDownloadIddle && !isLoading){
							isPullRefresh = true;
							new GetDataTask().execute();
						}
						else{
							UtilUI.showToast(PhotosGridAcivity.this, getResources().getString(R.string.loading_photo));
							mPullRefreshGridView.onRefreshComplete();
						}
						
					}

				});
	}

	/**
	 * Inflates the grid into contentLayout from BaseActivity, attaches the adapter to the inner
	 * GridView and shows the loading view; addListener relies on bigImg and mGridView being set
	 * here first.
	 */
	private void initUI() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tittle_txt.setText(titleName);

		View layout = inflater.inflate(R.layout.pull_refresh_gridview, null);
		contentLayout.addView(layout);

		mPullRefreshGridView = (PullToRefreshGridView) layout
				.findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();

		bigImg = (ImageView) findViewById(R.id.big_async_image);
		
		zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_in);
		zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_zoom_out);

		aysnGridadapter = new SynchronizationGridPicAdapter(this, this,mGridView);
		mGridView.setAdapter(aysnGridadapter);

		setLoading();
	}

	private void addListener() {
		bigImg.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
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
		// Tapping the enlarged image closes it: it is hidden and the zoom-in animation plays.
		if (v.getId() == R.id.big_async_image) {
			bigImg.setVisibility(View.GONE);
			bigImg.startAnimation(zoomInAnim);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks the tapped URL up in ImageSDcardCache; when no bitmap comes back, the tap does
		// nothing.
		if (parent == mGridView && photoUrlsList != null && photoUrlsList.size() > 0) {
			if (photoUrlsList.get(position) != null) {
				ImageSDcardCache cache = new ImageSDcardCache(this);
				Bitmap img = cache.get(photoUrlsList.get(position), false);
				if(img != null){
					bigImg.setImageBitmap(img);
					bigImg.setVisibility(View.VISIBLE);
					bigImg.startAnimation(zoomOutAnim);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initUI created the adapter.
		if(aysnGridadapter != null)
			aysnGridadapter.stopDownImg();
	}

	/**
	 * Loads one batch; the request window is computed from nowCount when the task runs, not when
	 * it is created.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<String>> {

		Long startTimeScends = startTimeScds;
		Long endTimeScends = startTimeScds;
		int mediaLines;
		ArrayList<String> resulturls = null;
		boolean netError = false;

		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			// With intervalTime 5 and nowCount 2, the window starts 10 s after startTimeScds and
			// ends 4 s later, so successive windows cover whole seconds 0..4, 5..9, 10..14 and so
			// on without overlap.
			if (caculateWethearLoading(nowCount)) {
				// 根据当前滚动到哪一组来计算偏移时间
				startTimeScends = startTimeScds + nowCount * intervalTime
						* 1000;
				// 根据间隔计算截至时间
				endTimeScends = startTimeScends + (intervalTime - 1) * 1000;
				Date startTime = new Date(startTimeScends);
				Date endTime = new Date(endTimeScends);
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// 在这里调用接口来获得资源
				FileReqryMsg msg = new FileReqryMsg(puid,
						Tools.gernarateSqcId(), mediaType, lineNo, format.format(startTime),
						format.format(endTime));
				
				// The reply is matched later by this message's sequence number, taken from
				// Tools.gernarateSqcId.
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
						SAXParserFactory faf = SAXParserFactory
								.newInstance();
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
						// A non-zero error code means the device answered without a list;
						// resulturls stays null, so onPostExecute also treats the batch as empty.
						if( handler.getErrorCode() == 0){
							hasMore = handler.hasMore();
							resulturls = handler.getUrls();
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
				}
				else{
					// When there is no reply, a network error is reported, and the socket marked
					// disconnected, only if the device has no network; otherwise the load shows as
					// no data.
					if(!Tools.isNetworkConnected(PhotosGridAcivity.this)){
						netError = true;
						BHUApplication.getInstance().setconnectSocket(false);
					}
				}
			}
			return resulturls;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			isLoading = false;
			// Only a non-empty batch advances nowCount; an empty or failed one leaves it
			// unchanged, so the next pull asks for the same window again.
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
				// A failed pull leaves the current grid visible; every path ends the pull so the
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
