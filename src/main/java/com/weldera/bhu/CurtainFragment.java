/*
 * Loads the curtain list from the server, shows it as pages of selectable grid buttons, and sends
 * open or close commands for the selected curtain. onCreateView starts LoadDataTsk, which queues a
 * status request, polls for the reply off the UI thread and then parses it into curtainList and
 * itemList. It then posts MSG_SUCC_ENV to myHandler, which builds the pages and shows the selected
 * name. curIdx holds the selected curtain as an index across all pages, and a grid position on a
 * page converts to it as position + page * LIGHT_SIZE. The on and off buttons and the page-change
 * callback all read curIdx, so a load must have filled curtainList before they act.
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CurtainFragment extends Fragment implements View.OnClickListener {
	/**
	 * Number of columns and items per page. It is static, so every instance shares it, and
	 * generateItemView resets it on each build.
	 */
	public static float LIGHT_SIZE = 4;
	private static final int MSG_FAIL_ENV = 0;
	private static final int MSG_SUCC_ENV = 1;
	View parentView;
	Context ctx;
	/**
	 * One map per curtain, holding its name under "name", built in the same order as curtainList
	 * so an index means the same curtain in both lists.
	 */
	List<Map> itemList;
	TextView curtainName;
	Button offBtn, onBtn;
	ImageView curtainImg;
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	ArrayList<SwicherType> curtainList;
	int curIdx;
	/**
	 * Page shown before the latest scroll, so onScreenChange only redraws when the page actually
	 * changes.
	 */
	int lastIdx;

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
		curtainName = (TextView) parentView.findViewById(R.id.lightname);
		onBtn = (Button) parentView.findViewById(R.id.onBtn);
		offBtn = (Button) parentView.findViewById(R.id.offBtn);

		pageControl = (PageControlView) parentView
				.findViewById(R.id.pageControl);
		mScrollLayout = (ScrollLayout) parentView
				.findViewById(R.id.itemsScrollLayout);
		curtainImg = (ImageView) parentView.findViewById(R.id.lightStatus);
		curtainImg.setImageResource(R.drawable.curtain_off);
		// A fresh fragment has no data and loads it. When the view is recreated with the lists
		// already loaded, the cached data is replayed through myHandler instead of asking the
		// server again. An empty loaded list does neither.
		if (itemList == null) {
			new LoadDataTsk().execute();
		} else if (itemList != null && itemList.size() > 0) {
			Message msg = Message.obtain(myHandler);
			msg.what = MSG_SUCC_ENV;
			msg.sendToTarget();
		}

		return parentView;
	}

	private void generateItemView() {// 构造界面
		// Fewer than four curtains make one page whose column count equals the count, e.g. 3
		// curtains give 3 columns; four or more use four per page.
		if (itemList != null && itemList.size() < 4)
			LIGHT_SIZE = (float) (itemList.size() * 1.0);
		else
			LIGHT_SIZE = 4;
		addListener();
		// Number of pages, rounded up: 6 curtains with 4 per page give ceil(1.5) = 2 pages.
		int pageNo = (int) Math.ceil(curtainList.size() / LIGHT_SIZE);// 算出屏幕
		for (int i = 0; i < pageNo; i++) { // 生成屏幕列配置
			GridView appPage = new GridView(ctx);
			// Each page's adapter gets the full item list together with its page index i.
			appPage.setAdapter(new ItemBtnGridAdapter(ctx, itemList, i));
			appPage.setNumColumns((int) LIGHT_SIZE);
			appPage.setGravity(Gravity.CENTER);
			appPage.setVerticalSpacing(10);
			appPage.setOnItemClickListener(onGridItenlistener);
			appPage.setBackgroundResource(R.color.transparent);
			appPage.setSelector(R.color.transparent);

			LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layPar.gravity = Gravity.CENTER;
			mScrollLayout.addView(appPage, layPar);
			// Each pass re-marks curIdx on the first page as selected if it lies there, whichever
			// page was just added.
			GridView grid = (GridView) mScrollLayout.getChildAt(0);
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
			// The first page highlights curIdx only when curIdx lies within that page; -1 is
			// passed otherwise.
			adp.setCurIdx(curIdx < LIGHT_SIZE ? curIdx : -1);
			adp.notifyDataSetChanged();
		}
		// Bound only after every page has been added, so the page control sees the final page
		// count and reports page changes to onScreenChange.
		pageControl.bindScrollViewGroup(mScrollLayout, onScreenChange);

	}

	private void addListener() {
		offBtn.setOnClickListener(this);
		onBtn.setOnClickListener(this);

	}

	public AdapterView.OnItemClickListener onGridItenlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Highlights the tapped cell on the visible page, then turns it into a global index,
			// e.g. position 1 on page 1 with 4 per page gives 5. The size check skips taps on
			// cells past the last curtain.
			GridView grid = (GridView) mScrollLayout
					.getChildAt(pageControl.getCurrentPageIdx());
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
			adp.setCurIdx(position);
			adp.notifyDataSetChanged();
			System.out
					.println("position="
							+ (int) (position + pageControl.getCurrentPageIdx()
									* LIGHT_SIZE));
			int i = (int) (position + pageControl.getCurrentPageIdx()
					* LIGHT_SIZE);
			if (itemList != null && itemList.size() > 0
					&& itemList.size() > i) {
				showAirCondition(i);
			}
		}
	};

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// MSG_FAIL_ENV has no case here, so a failed or timed-out load leaves the screen
			// unbuilt.
			switch (msg.what) {
			case MSG_SUCC_ENV:
				generateItemView();
				showAirCondition(curIdx);
				break;

			}
		}
	};

	private void showAirCondition(int idx) {
		// An index at or beyond the list size is ignored, leaving the label and curIdx as they
		// were.
		if (curtainList != null && curtainList.size() > idx) {
			SwicherType light = curtainList.get(idx);
			curtainName.setText(light.getName());
			curIdx = idx;
		}
	}

	@Override
	public void onClick(View v) {
		// Each curtain uses two adjacent switch numbers: its own number opens it and the next one
		// closes it, e.g. number 7 sends 7 to open and 8 to close. The image changes as soon as
		// the command starts, without waiting for its result.
		if (itemList != null && itemList.size() > 0) {
			if (v.getId() == R.id.offBtn) {
				int num = curtainList.get(curIdx).getNum() + 1;
				new SwicherOpearationAsyn(num).execute();
				curtainImg.setImageResource(R.drawable.curtain_off);
			}
			if (v.getId() == R.id.onBtn) {
				int num = curtainList.get(curIdx).getNum();
				new SwicherOpearationAsyn(num).execute();
				curtainImg.setImageResource(R.drawable.curtain_open);
			}
		}
	}

	public class LoadDataTsk extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread. It queues a parameter request for IE_Curtain_Status under a
			// fresh sequence ID, then checks the reply queue for that ID every 100 ms. It stops
			// when a reply turns up or when more than Const.MAX_SHORT_TIME milliseconds have
			// passed, and returns null on timeout.
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			ParamGetMsg camListMsg = new ParamGetMsg(Tools.gernarateSqcId());
			ArrayList<String> camparams = new ArrayList<String>();
			camparams.add("IE_Curtain_Status");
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
					if ((timenow - Const.MAX_SHORT_TIME) > time) {
						isfinsh = true;
					}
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
			// Parsing runs on the UI thread, the same thread on which myHandler reads the lists.
			if (result != null) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// external entities are never loaded
					reader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId,
								String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					GetParamMsgHandler handler = new GetParamMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					// Only error code 0 replaces the lists; any other code sends MSG_FAIL_ENV. A
					// success with no curtains still posts MSG_SUCC_ENV, leaving an empty
					// itemList.
					if (handler.getErrorcode() == 0) {
						itemList = new ArrayList<Map>();
						curtainList = handler.getCurtainList();
						if (curtainList != null && curtainList.size() > 0) {
							for (int i = 0; i < curtainList.size(); i++) {
								Map<String, Object> temp = new HashMap<String, Object>();
								temp.put("name", curtainList.get(i).getName());
								itemList.add(temp);
							}

						}
						Message msg = Message.obtain(myHandler);
						msg.what = MSG_SUCC_ENV;
						msg.sendToTarget();
					} else {
						Message msg = Message.obtain(myHandler);
						msg.what = MSG_FAIL_ENV;
						myHandler.sendMessage(msg);
					}
				} catch (ParserConfigurationException e) {
					// Parse and read failures post no message, so the screen stays unbuilt.
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
				}
			} else {
				Message msg = Message.obtain(myHandler);
				msg.what = MSG_FAIL_ENV;
				myHandler.sendMessage(msg);
			}
		}
	}

	PageControlView.updateItemPage onScreenChange = new PageControlView.updateItemPage() {
		@Override
		public void onscrollpage(int page) {
			// Runs only on a real page change. It clears the new page's highlight, then re-marks
			// curIdx if it falls on the current page, e.g. curIdx 5 on page 1 with 4 per page
			// gives cell 1, while curIdx 2 gives -2 and the page stays cleared.
			if (page != lastIdx) {
				GridView grid = (GridView) mScrollLayout.getChildAt(page);
				ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
				adp.setCurIdx(-1);
				adp.notifyDataSetChanged();
				int itempostion = (int) (curIdx - pageControl
						.getCurrentPageIdx() * LIGHT_SIZE);
				if (itempostion >= 0 && itempostion < LIGHT_SIZE) {
					adp.setCurIdx(itempostion);
					adp.notifyDataSetChanged();
				}
				lastIdx = (page);
			}
		}
	};
}
