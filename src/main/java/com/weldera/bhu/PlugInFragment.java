/*
 * Shows the plugs reported by the device as pages of grid buttons, and sends on or off commands
 * for the selected plug. The first time the view is created, a background task queues a
 * plug-status request and polls the message queue for the reply. It then parses the reply and
 * fills plugInList and the parallel itemList. A handler message builds one GridView per page of up
 * to four items and binds the pages to the page indicator. Grid taps and page scrolls keep curIdx,
 * an index counted across all pages, in step with the highlighted cell and the name shown.
 */
package com.weldera.bhu;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.adapter.ItemBtnGridAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.SwicherOpearationAsyn;
import com.weldera.bhu.model.SwicherType;
import com.weldera.bhu.model.saxparser.GetParamMsgHandler;
import com.weldera.bhu.model.xmlMessage.ParamGetMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.gridviewScroll.PageControlView;
import com.weldera.bhu.ui.gridviewScroll.ScrollLayout;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PlugInFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so the value set by the last generateItemView call is shared by every instance of
	 * this fragment.
	 */
	public static float LIGHT_SIZE = 4;// 每页显示的项数
	/**
	 * Index of the selected plug in plugInList, counted across all pages; it starts at 0, so the
	 * buttons act on the first plug until another is tapped.
	 */
	int curIdx;
	/**
	 * Page last handled by onScreenChange, used to skip repeated callbacks for the same page.
	 */
	int lastIdx = 0;
	TextView lightName;
	Button onBtn;
	Button offBtn;
	ImageView lightImg;
	Context ctx;
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	/**
	 * One map per plug holding its name under "name" for the grid adapters; it is null until the
	 * first load, which is how onCreateView decides whether to fetch.
	 */
	List<Map> itemList;
	/**
	 * Plugs parsed from the status reply, in the same order as itemList, so one index addresses
	 * both.
	 */
	ArrayList<SwicherType> plugInList;
	View parentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.fregment_light_control,
				container, false);

		lightName = (TextView) parentView.findViewById(R.id.lightname);
		onBtn = (Button) parentView.findViewById(R.id.onBtn);
		offBtn = (Button) parentView.findViewById(R.id.offBtn);

		pageControl = (PageControlView) parentView
				.findViewById(R.id.pageControl);
		mScrollLayout = (ScrollLayout) parentView
				.findViewById(R.id.itemsScrollLayout);

		lightImg = (ImageView) parentView.findViewById(R.id.lightStatus);
		lightImg.setImageResource(R.drawable.plug_off);
		// A fresh view hierarchy is inflated on each call, so existing data is turned into pages
		// again through myHandler instead of being requested again; an empty list triggers neither
		// path.
		if (itemList == null) {
			new LoadDataTsk().execute();
		} else if (itemList != null && itemList.size() > 0) {
			Message msg = Message.obtain(myHandler);
			msg.what = 1;
			msg.sendToTarget();
		}
		return parentView;
	}

	private void generateItemView() {
		// Fewer than four plugs gives one page with one column per plug, for example 3 plugs give
		// 3 columns; otherwise each page holds four.
		if (itemList != null && itemList.size() < 4) {
			LIGHT_SIZE = (float) (itemList.size() * 1.0);
		} else {
			LIGHT_SIZE = 4;
		}
		addListener();

		// For example, 6 plugs with LIGHT_SIZE 4 give ceil(1.5) = 2 pages.
		int pageNo = (int) Math.ceil(plugInList.size() / LIGHT_SIZE);
		for (int i = 0; i < pageNo; i++) {
			GridView appPage = new GridView(ctx);
			// The page index tells the adapter which slice of itemList to show.
			appPage.setAdapter(new ItemBtnGridAdapter(ctx, itemList, i));
			appPage.setNumColumns((int) LIGHT_SIZE);
			appPage.setGravity(Gravity.CENTER);
			appPage.setVerticalSpacing(10);
			appPage.setOnItemClickListener(onGridItenlistener);
			appPage.setBackgroundResource(R.color.transparent);
			appPage.setSelector(R.color.transparent);
			android.widget.LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layPar.gravity = Gravity.CENTER;
			mScrollLayout.addView(appPage, layPar);
			
			
			// Highlights curIdx on the first page if it lies there, matching the name shown for curIdx.
			GridView grid = (GridView) mScrollLayout.getChildAt(0);
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
			adp.setCurIdx(curIdx < LIGHT_SIZE ? curIdx : -1);
			adp.notifyDataSetChanged();

		}
		// Bound after every page has been added, with onScreenChange receiving page changes.
		pageControl.bindScrollViewGroup(mScrollLayout, onScreenChange);
	}

	private void addListener() {
		offBtn.setOnClickListener(this);
		onBtn.setOnClickListener(this);
	}

	public AdapterView.OnItemClickListener onGridItenlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The grid is looked up by the indicator's current page rather than taken from the
			// parent argument.
			GridView grid = (GridView) mScrollLayout.getChildAt(pageControl
					.getCurrentPageIdx());
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
			adp.setCurIdx(position);
			adp.notifyDataSetChanged();

			System.out
					.println("position="
							+ (int) (pageControl.getCurrentPageIdx()
									* LIGHT_SIZE + position));

			// Converts the in-page position to a global index, for example page 1, position 2,
			// four per page gives 6.
			int i = (int) (pageControl.getCurrentPageIdx() * LIGHT_SIZE
					+ position);
			// Taps beyond the loaded items are ignored after the highlight has already moved.
			if (itemList == null || itemList.size() <= 0
					|| itemList.size() <= i) {
				return;

			}
			showAirCondition(i);
		}
	};

	/**
	 * When the visible page changes, clears the highlight on that page and restores it only if
	 * curIdx lies on that page.
	 */
	PageControlView.updateItemPage onScreenChange = new PageControlView.updateItemPage() {
		@Override
		public void onscrollpage(int page) {

			// Repeated callbacks for the page already handled do nothing.
			if (page == lastIdx)
				return;
			GridView grid = (GridView) mScrollLayout.getChildAt(page);
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
			adp.setCurIdx(-1);
			adp.notifyDataSetChanged();

			// For example, curIdx 5 on page 1 with four per page gives position 1, while curIdx 2
			// gives -2, so nothing is highlighted.
			int itempostion = (int) (curIdx - pageControl.getCurrentPageIdx()
					* LIGHT_SIZE);// 转化为当前页内的position
			if (itempostion >= 0 && itempostion < LIGHT_SIZE) {
				adp.setCurIdx(itempostion);
				adp.notifyDataSetChanged();
			}
			lastIdx = page;
		}
	};

	/**
	 * Shows the name of the plug at idx and makes it the target of the on and off buttons; an
	 * out-of-range index leaves both unchanged.
	 */
	private void showAirCondition(int idx) {
		if (plugInList == null || plugInList.size() <= idx) {
			return;
		}

		SwicherType light = plugInList.get(idx);
		lightName.setText(light.getName());
		curIdx = idx;
	}

	@Override
	public void onClick(View v) {
		// itemList is built one entry per plug, so a non-empty itemList means plugInList has an
		// entry at every valid curIdx.
		if (itemList == null || itemList.size() <= 0) {
			return;
		}

		if (v.getId() == R.id.offBtn) {
			// The off command is sent as the plug's number plus one, while on uses the number
			// itself; the image changes at once without waiting for the task.
			int num = plugInList.get(curIdx).getNum()+1;
			new SwicherOpearationAsyn(num).execute();
			lightImg.setImageResource(R.drawable.plug_off);
		}

		if (v.getId() == R.id.onBtn) {
			int num = plugInList.get(curIdx).getNum();
			new SwicherOpearationAsyn(num).execute();
			lightImg.setImageResource(R.drawable.plug_on);
		}

	}

	// ///////////////////////读取参数数据/////////////////////

	public class LoadDataTsk extends AsyncTask<Void, Void, String> {

		/**
		 * Sends one status request, then polls the queue every 100 ms for the reply carrying the
		 * same sequence number, returning null if none arrives within Const.MAX_SHORT_TIME
		 * milliseconds.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();

			// 获取插座状态参数
			ParamGetMsg camListMsg = new ParamGetMsg(Tools.gernarateSqcId());
			ArrayList<String> camparams = new ArrayList<String>();
			camparams.add("IE_Plug_Status");
			camListMsg.setParams(camparams);
			MessageQueenManager.getInstance().addReqMessage(camListMsg);
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						camListMsg.getSqueencNo());
				if (result != null) {
					isfinsh = true;
				} else {
					long timenow = System.currentTimeMillis();
					if (timenow - Const.MAX_SHORT_TIME > time) {
						isfinsh = true;
					}
				}
				// The sleep runs on every pass, including the one that found the reply; an
				// interrupt is only logged and polling goes on.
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
			// A null result means the poll timed out; it sends message 0, which myHandler ignores.
			if (result != null) {

				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser;
					parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					try {
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// 解析器不支持时沿用默认设置
					}
					GetParamMsgHandler handler = new GetParamMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					InputSource ins = new InputSource(r);
					reader.parse(ins);
					// Only error code 0 rebuilds the lists; parse exceptions send no message, so
					// no pages are built.
					if (handler.getErrorcode() == 0) {
					
						// itemList is replaced even when the reply lists no plugs, leaving it
						// empty rather than null, so later view creations do not fetch again.
						itemList = new ArrayList<Map>();
						plugInList = handler.getPlugList();
						if(plugInList!=null&&plugInList.size()>0){
							for(int i=0;i<plugInList.size();i++){
								Map<String, Object> temp =new HashMap<String, Object>();
								temp.put("name", plugInList.get(i).getName());
								itemList.add(temp);
							}
						}
						// Message 1 makes myHandler build the pages and show the selected name on
						// the handler's thread.
						Message msg = Message.obtain(myHandler);
						msg.what = 1;
						msg.sendToTarget();
					} else {
						Message msg = Message.obtain(myHandler);
						msg.what = 0;
						myHandler.sendMessage(msg);
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
				}

			} else {
				Message msg = Message.obtain(myHandler);
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Built with the default constructor, so messages run on the looper of the thread that
	 * constructs the fragment; only what = 1 has an action.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				generateItemView();
				showAirCondition(curIdx);
				break;
			}
		}
	};
}
