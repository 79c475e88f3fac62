/*
 * Shows the device's lights as a paged grid of buttons and switches the selected one on or off.
 * The first time, onCreateView starts LoadDataTsk, which sends an IE_Lamp_Status request through
 * MessageQueenManager and polls for the reply. It parses the reply with a SAX handler into
 * LightList and a parallel itemList of name maps, then posts message 1. The handler builds one
 * GridView page per LIGHT_SIZE lights and shows the current light's name. curIdx holds the global
 * index of the selected light and is shared by grid taps, page scrolls and the on/off buttons.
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

public class LightFragment extends Fragment implements View.OnClickListener {

	Context ctx;
	View parentView;
	List<Map> itemList;
	/**
	 * Lights per grid page and also the column count. It is public static, so it is shared across
	 * instances. generateItemView sets it to the light count when below 4, else 4.
	 */
	public static float LIGHT_SIZE = 4;
	ArrayList<SwicherType> LightList;
	TextView lightName;
	Button offBtn;
	Button onBtn;
	ImageView lightImg;
	// GRIDVIEW
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	/**
	 * curIdx is a global index into LightList, not a position on a page; lastIdx is the last page
	 * handled by onScreenChange.
	 */
	int curIdx;
	int lastIdx = 0;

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

		// A retained itemList, for example when the view is recreated, skips the network load and
		// rebuilds the grid from it directly.
		if (itemList == null) {
			new LoadDataTsk().execute();
		} else {
			if (itemList != null && itemList.size() > 0) {

				Message msg = Message.obtain(myHandler);
				msg.what = 1;
				msg.sendToTarget();
			}

		}

		return parentView;
	}

	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				generateItemView();
				showLight(curIdx);
				break;

			}
		}

	};

	/**
	 * Example: 10 lights give LIGHT_SIZE 4 and ceil(10/4)=3 pages; 3 lights give LIGHT_SIZE 3 and
	 * one page of three columns. Each page's adapter gets the whole itemList plus its page index.
	 */
	private void generateItemView() {
		if (itemList != null && itemList.size() < 4) {
			LIGHT_SIZE = (float) (itemList.size() * 1.0);
		} else {
			LIGHT_SIZE = 4;
		}
		// this is for the Item Message
		addListener();
		int pageNo = (int) Math.ceil(LightList.size() / LIGHT_SIZE);
		// GENERATE THE GRIDVIEW FOR PAGES
		for (int i = 0; i < pageNo; i++) {
			GridView appPage = new GridView(ctx);
			appPage.setAdapter(new ItemBtnGridAdapter(ctx, itemList, i));
			appPage.setNumColumns((int) LIGHT_SIZE);
			appPage.setGravity(Gravity.CENTER);
			appPage.setVerticalSpacing(10);
			appPage.setOnItemClickListener(onGridItenlistener);
			appPage.setBackgroundResource(R.color.transparent);
			appPage.setSelector(R.color.transparent);
			LinearLayout.LayoutParams layPar = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layPar.gravity = Gravity.CENTER;
			mScrollLayout.addView(appPage, layPar);

			// Highlights curIdx on page 0 if it lies there, matching the label shown for curIdx.
			GridView grid = (GridView) mScrollLayout.getChildAt(0);
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
			adp.setCurIdx(curIdx < LIGHT_SIZE ? curIdx : -1);
			adp.notifyDataSetChanged();

		}

		// ADD CONTROL TO GRIDVIEW
		pageControl.bindScrollViewGroup(mScrollLayout, onScreenChange);
	}

	private void addListener() {
		offBtn.setOnClickListener(this);
		onBtn.setOnClickListener(this);
	}

	/**
	 * Converts a tap on the visible page to a global index: with LIGHT_SIZE 4, position 2 on page
	 * 1 gives 4*1+2=6. Indexes past the end of itemList are ignored for the name label.
	 */
	public AdapterView.OnItemClickListener onGridItenlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GridView grid = (GridView) mScrollLayout
					.getChildAt(pageControl.getCurrentPageIdx());
			ItemBtnGridAdapter adp = (ItemBtnGridAdapter) grid.getAdapter();
			adp.setCurIdx(position);
			adp.notifyDataSetChanged();

			System.out.println("position="
					+ (int) (LIGHT_SIZE * pageControl.getCurrentPageIdx() + position));

			int showIdx = (int) (LIGHT_SIZE * pageControl.getCurrentPageIdx() + position);

			if (itemList != null && itemList.size() > 0) {
				if (itemList.size() > showIdx) {
					showLight(showIdx);
				}

			}

		}
	};

	/**
	 * Out-of-range indexes are ignored and leave curIdx unchanged.
	 */
	private void showLight(int idx) {
		if (LightList != null && LightList.size() > idx) {
			SwicherType light = LightList.get(idx);

			lightName.setText(light.getName());

			curIdx = idx;

		}
	}

	/**
	 * On a page change, clears the new page's highlight, then highlights curIdx again if it lies
	 * on that page. With LIGHT_SIZE 4 on page 1, curIdx 6 gives position 2, while curIdx 1 gives
	 * -3 and stays cleared. The position uses pageControl's current index rather than the page
	 * argument.
	 */
	PageControlView.updateItemPage onScreenChange = new PageControlView.updateItemPage() {

		@Override
		public void onscrollpage(int page) {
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

				lastIdx = page;
			}

		}
	};

	/**
	 * Off sends the selected light's number plus one, and on sends the number itself; for number
	 * 6, on sends 6 and off sends 7. The lamp image changes right away, without waiting for the
	 * operation's result.
	 */
	@Override
	public void onClick(View v) {

		if (itemList != null && itemList.size() > 0) {

			if (v.getId() == R.id.offBtn) {
				int num = LightList.get(curIdx).getNum() + 1;
				new SwicherOpearationAsyn(num).execute();
				lightImg.setImageResource(R.drawable.light_off);
			}

			if (v.getId() == R.id.onBtn) {
				int num = LightList.get(curIdx).getNum();
				new SwicherOpearationAsyn(num).execute();
				lightImg.setImageResource(R.drawable.light_on);

			}

		}

	}

	/**
	 * Loads the light list once; its result reaches the UI only through myHandler messages.
	 */
	public class LoadDataTsk extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();

			ParamGetMsg camListMsg = new ParamGetMsg(
					Tools.gernarateSqcId());
			ArrayList<String> camparams = new ArrayList<String>();
			camparams.add("IE_Lamp_Status");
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
			// Runs on the main thread. With error code 0 it builds LightList and an itemList
			// holding one name map per light, in the same order, so a grid index is also a
			// LightList index. A non-zero code or a null reply posts message 0, which myHandler
			// has no case for; parse exceptions are only printed or dropped.
			if (result != null) {

				SAXParserFactory factory;
				factory = SAXParserFactory.newInstance();
				SAXParser parser;
				try {
					parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// never resolve external entities from the device response
					reader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					GetParamMsgHandler handler = new GetParamMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));

					if (handler.getErrorcode() == 0) {

						itemList = new ArrayList<Map>();
						LightList = handler.getLightList();
						if (LightList != null && LightList.size() > 0) {

							for (int i = 0; i < LightList.size(); i++) {
								Map<String, Object> temp = new HashMap();

								temp.put("name", LightList.get(i).getName());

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

}
