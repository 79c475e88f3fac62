/*
 * Shows alarm-video recordings for one device as a pull-to-refresh list, loading them one
 * fixed-length time window at a time. onCreate reads the device id, channel bitmask and start time
 * from the Intent and starts a GetDataTask. The task sends a file query through
 * MessageQueenManager, polls for the reply and parses it into "a|b" entries. onPostExecute turns
 * each entry into an rtsp URL in videoUrlList and a time label for the adapter, then advances
 * nowCount. Every pull starts another task for the next window, and tapping a row plays the URL at
 * that position.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldera.bhu.adapter.AlarmVideoListAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.saxparser.MediaListMsgHandler;
import com.weldera.bhu.model.xmlMessage.FileReqryMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.FormatTransfer;
import com.weldera.bhu.util.MathUtil;
import com.weldera.bhu.util.Tools;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * @ClassName: AlarmVedioList
 * @Description: 告警视频列表
 * 
 */
public class AlarmVedioList extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Pull-to-refresh wrapper; its inner ListView is videoListview, and a pull starts the next
	 * window's query.
	 */
	PullToRefreshListView mPullListView;
	ListView videoListview;
	String title;
	AlarmVideoListAdapter adapter;
	/**
	 * Device id sent in each query, read from Const.INTENT_PUID.
	 */
	String puid;
	/**
	 * Start of the whole search in epoch milliseconds; each window's offset is added to it.
	 */
	Long startTimeScds;
	Long endTimeScds;
	/**
	 * Channel bitmask from the Intent, sent as-is in the query and scanned for a channel number on
	 * click.
	 */
	int media = 1;
	/**
	 * Set from the reply's more-results flag after a successful parse.
	 */
	boolean hasMore = false;

	/**
	 * Playback URLs in the order they were received; onItemClick reads it by row position.
	 */
	ArrayList<String> videoUrlList;
	
	/**
	 * Number of windows that returned results so far; it picks the window for the next query.
	 */
	int nowCount = 0;

	/**
	 * Window length in seconds, multiplied by 1000 when building the query times.
	 */
	int intervalTime = Const.DURATION_VEDIO_REQ;

	/**
	 * Media type code sent in every FileReqryMsg.
	 */
	int mediaType = 3;

	/**
	 * Runs on the thread that created the activity, so the background task can send it state
	 * changes: 0 shows no data, 1 shows the list, 2 shows a network error.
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
			}
		}
	};

	/**
	 * Once a pull has happened, empty or failed replies no longer replace the list with a no-data
	 * or error screen.
	 */
	boolean isPullRefresh = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent videoPlay = new Intent(this, CamVideoActivity.class);
		videoPlay.putExtra(Const.INTENT_VIDEO_URL, videoUrlList.get(pos));
		// Picks the index of the first element equal to 1 in the array from MathUtil.IntToBin, and
		// channel 0 if none is set.
		int[] temp = MathUtil.IntToBin(media);
		int camChannelNo = 0;
		// 发现第一个是1的路号
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] == 1) {
				camChannelNo = i;
				break;
			}
		}
		videoPlay.putExtra(Const.INTENT_CAM_CHANNEL, camChannelNo);
		startActivity(videoPlay);
	}

	@Override
	protected void _oncreat(Bundle savedInstanceState) {

		title = getString(R.string.list_alarm_video);
		Intent i = getIntent();
		// 设备UUID
		puid = i.getStringExtra(Const.INTENT_PUID);
		// 选择的视频的路的二进制 路1-路8 二进制 0维路
		media = i.getIntExtra(Const.INTENT_MEDIA_LINES, 0);
		// Start time is parsed with this pattern; if parsing fails the exception is only printed.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			// 起始时间的毫秒数 整
			startTimeScds = formatter.parse(
					i.getStringExtra(Const.INTENT_START_TIME)).getTime();
			// 结束时间毫秒数
			endTimeScds = formatter.parse(
					i.getStringExtra(Const.INTENT_END_TIME)).getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The views must exist before addListener and before the task's onPostExecute uses the
		// adapter and list.
		initUI();
		addListener();
		videoUrlList = new ArrayList<String>();

		setLoading();
		new GetDataTask().execute();
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						isPullRefresh = true;
						new GetDataTask().execute();
					}
				});
	}

	private void initUI() {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tittle_txt.setText(title);

		View layout = inflater.inflate(R.layout.pull_refresh_listview, null);
		contentLayout.addView(layout);

		mPullListView = (PullToRefreshListView) layout
				.findViewById(R.id.pull_refresh_list);
		adapter = new AlarmVideoListAdapter(this);
		videoListview = mPullListView.getRefreshableView();
		videoListview.setAdapter(adapter);

	}

	private void addListener() {
		videoListview.setOnItemClickListener(this);
	}

	@Override
	protected void clean() {

	}

	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<String>> {
		ArrayList<String> resulturls = null;
		Long startTimeScends = startTimeScds;
		Long endTimeScends = startTimeScds;
		int mediaLines;
		boolean netError = false;

		public GetDataTask() {

		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;

			BHUApplication.getInstance().getConnect();
			// Window start is startTimeScds + nowCount*intervalTime*1000 and its end is
			// intervalTime-1 seconds later; for example with intervalTime 3600 and nowCount 2, the
			// window starts 7200 s in and ends 3599 s after that.
			startTimeScends = startTimeScds + nowCount * intervalTime*1000;
			endTimeScends=startTimeScends + (intervalTime-1) * 1000;
			Date startTime = new Date(startTimeScends);
			Date endTime = new Date(endTimeScends);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			FileReqryMsg msg = new FileReqryMsg(puid, Tools.gernarateSqcId(),
					mediaType, media, format.format(startTime), format.format(endTime));
			MessageQueenManager.getInstance().addReqMessage(msg);
			long time = System.currentTimeMillis();
			// Polls the reply queue by sequence number every 100 ms and stops at a reply or after
			// more than Const.MAX_LONG_TIME ms.
			while (!isfinsh) {
				// 判建队列中是否有结果
				result = MessageQueenManager.getInstance().searchSqcId(
						msg.getSqueencNo());
				if (result != null) {
					isfinsh = true;
				} else {
					long timenow = System.currentTimeMillis();
					if (timenow - Const.MAX_LONG_TIME > time) {
						isfinsh = true;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (result != null) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// 解析器
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					MediaListMsgHandler handler = new MediaListMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					// Error code 0 means a valid list; any other code signals the end and shows no
					// data unless a pull is running.
					if (handler.getErrorCode() == 0) {
						hasMore=handler.hasMore();
						resulturls = handler.getUrls();
					} else {
						//结束标志
						if (!isPullRefresh) {
							Message msgError = new Message();
							msgError.what = 0;
							uiHandler.sendMessage(msgError);
						}

					}
				} catch (Exception e) {

					// A parse failure is treated like an empty reply.
					resulturls = null;
				}
			} else {
				resulturls = null;
				// No reply while the network is down counts as a network error and marks the
				// socket as disconnected.
				if (!Tools.isNetworkConnected(AlarmVedioList.this)) {
					netError = true;
					BHUApplication.getInstance().setconnectSocket(false);
				}
			}

			return resulturls;
		}

		/**
		 * 更新UI
		 */
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			ArrayList<String> showtime = new ArrayList<String>();
			if (result != null && result.size() > 0) {
				Message msg = new Message();
				msg.what = 1;
				uiHandler.sendMessage(msg);
				// The window only advances when it returned entries, so an empty pull retries the
				// same window.
				nowCount++;
				for (int i = 0; i < result.size(); i++) {

					// Each entry is split on "|"; the two parts become the path of an rtsp URL on
					// the LAN or remote host.
					String[] lineUrl = result.get(i).split("\\|");
					if (BHUApplication.getInstance().isUseLanType()) {
						videoUrlList.add("rtsp://"
								+ BHUApplication.getInstance()
										.getHostLanSocket() + "/" + lineUrl[0]
								+ "/" + lineUrl[1]);
					} else {
						videoUrlList.add("rtsp://"
								+ BHUApplication.getInstance().getHostSocket()
								+ "/" + lineUrl[0] + "/" + lineUrl[1]);
					}

					// The second part is read as "begin-end"; if it has no single dash, the label
					// is built from the whole entry followed by "--".
					String[] timeshow = lineUrl[1].split("-");
					if (timeshow != null && timeshow.length == 2) {
						String begintime = FormatTransfer.ToStrLong(timeshow[0]);
						String endTime = FormatTransfer.ToStrLong(timeshow[1]);
						showtime
								.add(String.valueOf(begintime) + "--" + endTime);
					} else {
						showtime.add(String.valueOf(FormatTransfer
								.ToStrLong(result.get(i))) + "--");
					}

					
				}

				if (adapter != null) {
					adapter.addVideoList(showtime);
					adapter.notifyDataSetChanged();
				}
				// Called on both branches so the pull spinner always stops.
				mPullListView.onRefreshComplete();
			}else{
				if (!isPullRefresh) {
					Message msg = new Message();
					msg.what = netError ? 2 : 0;
					uiHandler.sendMessage(msg);
				}
				mPullListView.onRefreshComplete();
			}

			super.onPostExecute(result);
		}

	}

}
