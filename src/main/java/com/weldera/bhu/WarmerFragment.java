/*
 * Lists the device's warmers as pages of name buttons and switches the selected one on or off. On
 * first view, LoadDataTsk queues an IE_Warmer_Status request, polls for the reply by sequence
 * number, and parses its XML into warmerList plus an itemList of names in the same order, then
 * posts message 1. The handler then builds the grid pages and shows the current warmer's name.
 * Grid taps and page changes update curIdx and the highlighted cell. The on and off buttons start
 * a SwicherOpearationAsyn for curIdx's warmer.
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

public class WarmerFragment extends Fragment implements View.OnClickListener {

	  /**
	   * Sets both the items per page and the grid columns. It is static, so every instance shares
	   * the last value generateItemView set.
	   */
	  public static float LIGHT_SIZE = 4f;
	
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	ArrayList<SwicherType> warmerList;
	/**
	 * One map per warmer, keyed "name". It stays null until a reply parses with error code 0, and
	 * the button clicks and the reload check both depend on it.
	 */
	List<Map> itemList;

	Context ctx;
	View parentView;
	TextView curtainName;
	Button onBtn;
	Button offBtn;
	ImageView curtainImg;
	int lastIdx = 0;
	int curIdx;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.ctx = this.getActivity().getApplicationContext();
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
		curtainImg.setImageResource(R.drawable.warmer_off);

		// itemList outlives the view while the fragment instance lives, so a recreated view reuses
		// it via message 1 instead of querying the device again.
		if (itemList == null) {
			new LoadDataTsk().execute();
		}
		if (itemList != null && itemList.size() > 0) {
			Message msg = Message.obtain(myHandler);
			msg.what = 1;
			msg.sendToTarget();
		}

		return parentView;
	}

	public class LoadDataTsk extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			ParamGetMsg camListMsg = new ParamGetMsg(Tools.gernarateSqcId());
			ArrayList<String> camparams = new ArrayList<String>();
			camparams.add("IE_Warmer_Status");
			camListMsg.setParams(camparams);
			MessageQueenManager.getInstance().addReqMessage(camListMsg);

			// Polls every 100 ms until the reply for this sequence number appears or
			// Const.MAX_SHORT_TIME ms pass. With a 3000 ms limit that is about 30 checks before
			// returning null.
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						camListMsg.getSqueencNo());
				if (null != result) {
					isfinsh = true;
				} else {
					long timenow = System.currentTimeMillis();
					if (timenow - Const.MAX_SHORT_TIME > time) {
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

			if (result != null) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					GetParamMsgHandler handler = new GetParamMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					// On error code 0, itemList is replaced even when no warmers came back, and
					// message 1 is posted. A nonzero code or a null reply posts message 0, which
					// the handler ignores. A parse exception posts nothing.
					if (handler.getErrorcode() == 0) {
						itemList = new ArrayList<Map>();
						warmerList = handler.getWarmerList();
						if (warmerList != null && warmerList.size() > 0) {
							for (int i = 0; i < warmerList.size(); i++) {
								Map<String, Object> temp = new HashMap<String, Object>();
								temp.put("name", warmerList.get(i).getName());

								itemList.add(temp);
							}
						}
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
	 * Only message 1 acts: it builds the pages and shows curIdx's name, which is warmer 0 on first
	 * load.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				generateItemView();
				showAirCondition(curIdx);
				break;
			default:
				break;
			}
		}
	};

	private void generateItemView() {

		// Fewer than 4 items shrink the columns to fit, e.g. 3 warmers give 3 columns on one page;
		// otherwise there are 4 per page.
		if (itemList != null && itemList.size() < 4) {
			WarmerFragment.LIGHT_SIZE = (float) (itemList.size() * 1.0);
		} else {
			WarmerFragment.LIGHT_SIZE = 4;
		}
		addListener();
		// Rounds up, e.g. 10 warmers at 4 per page give ceil(2.5) = 3 pages, and each adapter gets
		// the full itemList plus its page index. With no warmers LIGHT_SIZE is 0, 0/0f is NaN and
		// the cast yields 0 pages.
		int pageNo = (int) Math.ceil(warmerList.size() / LIGHT_SIZE);
		for (int i = 0; i < pageNo; i++) {

			GridView appPage = new GridView(ctx);
			ItemBtnGridAdapter appAdapter = new ItemBtnGridAdapter(ctx,
					itemList, i);
			appPage.setAdapter(appAdapter);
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

			// Marks curIdx on page 0 as selected if it lies there, matching the name shown for curIdx.
			GridView grid = (GridView) mScrollLayout.getChildAt(0);
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
			adp.setCurIdx(curIdx < LIGHT_SIZE ? curIdx : -1);
			adp.notifyDataSetChanged();
		}

		pageControl.bindScrollViewGroup(mScrollLayout, onScreenChange);
	}

	public AdapterView.OnItemClickListener onGridItenlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position counts from the tapped page, so the global index is page × LIGHT_SIZE +
			// position, e.g. page 1, cell 2, 4 per page gives 6.
			GridView grid = (GridView) mScrollLayout
					.getChildAt(pageControl.getCurrentPageIdx());
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
			adp.setCurIdx(position);
			adp.notifyDataSetChanged();

			System.out
					.println("position="
							+ (int) (pageControl.getCurrentPageIdx()
									* LIGHT_SIZE + position));
			int i = (int) (pageControl.getCurrentPageIdx() * LIGHT_SIZE + position);

			if (itemList != null && itemList.size() > 0
					&& itemList.size() > i) {
				showAirCondition(i);
			}
		}

	};

	private void addListener() {
		 offBtn.setOnClickListener(this);
		 onBtn.setOnClickListener(this);

	}

	/**
	 * Updates the shown name and curIdx only for an index inside warmerList; otherwise nothing
	 * changes.
	 */
	private void showAirCondition(int idx) {

		if (warmerList != null && warmerList.size() > idx) {
			SwicherType light = warmerList.get(idx);
			curtainName.setText(light.getName());
			this.curIdx = idx;
		}
	}

	PageControlView.updateItemPage onScreenChange = new PageControlView.updateItemPage() {
		public void onscrollpage(int page) {
			// On a real page change the page's highlight is cleared, then curIdx is re-marked if
			// it lies there, e.g. curIdx 5 with 4 per page marks cell 1 of page 1.
			if (page != lastIdx) {
				GridView grid = (GridView) mScrollLayout.getChildAt(page);
				ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
				adp.setCurIdx(-1);
				adp.notifyDataSetChanged();
				int itempostion = (int) (curIdx
						- pageControl.getCurrentPageIdx() * LIGHT_SIZE);
				if (itempostion >= 0 && itempostion < LIGHT_SIZE) {
					adp.setCurIdx(itempostion);
					adp.notifyDataSetChanged();
				}
				lastIdx = page;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Off sends the selected warmer's number plus one and on sends the number itself. The
		// status image changes at once, without waiting for a result.
		if (itemList != null && itemList.size() > 0) {
			if (v.getId() == R.id.offBtn) {
				int num = warmerList.get(curIdx).getNum() + 1;
				new SwicherOpearationAsyn(num).execute();
				curtainImg.setImageResource(R.drawable.warmer_off);
			}
			if (v.getId() == R.id.onBtn) {
				int num = warmerList.get(curIdx).getNum();
				new SwicherOpearationAsyn(num).execute();
				curtainImg.setImageResource(R.drawable.warmer_on);
			}
		}

	}

}
