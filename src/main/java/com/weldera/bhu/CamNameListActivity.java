/*
 * Fetches the device's camera list once on start and shows it in a plain ListView. GetCamListTsk
 * sends a parameter request for "IE_Cam_List" through MessageQueenManager on a background thread,
 * then polls for the reply with the same sequence number. onPostExecute parses the XML on the UI
 * thread with GetParamMsgHandler, builds a CamNameListAdapter from the camera entries and reports
 * the result through myHandler as data, no data or network error.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldera.bhu.adapter.CamNameListAdapter;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.CamType;
import com.weldera.bhu.model.saxparser.GetParamMsgHandler;
import com.weldera.bhu.model.xmlMessage.ParamGetMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CamNameListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	// xml msg CamType
	ArrayList<CamType> camList;
	/**
	 * Replaced by a new adapter each time a reply parses with error code 0.
	 */
	CamNameListAdapter camAdapter;
	// app title
	String title;
	ListView camListview;
	/**
	 * State codes match the other list screens: 0 no data, 1 data shown, 2 network error.
	 */
	Handler myHandler=new Handler(){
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
		};
	};

	
	/**
	 * A single run per screen, started from initUI after setLoading.
	 */
	class GetCamListTsk extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			ParamGetMsg camListMsg = new ParamGetMsg(Tools.gernarateSqcId());
			ArrayList<String> camparams = new ArrayList<String>();
			camparams.add("IE_Cam_List");
			camListMsg.setParams(camparams);
			MessageQueenManager.getInstance().addReqMessage(camListMsg);
			long time = System.currentTimeMillis();
			// Checks the queue every 100 ms and gives up after more than Const.MAX_SHORT_TIME ms,
			// returning null.
			while (!isfinsh) {
				// 判建队列中是否有结果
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
			// Parsing happens here on the UI thread, so a large reply delays the UI.
			if (result != null) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// 解析器
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					GetParamMsgHandler handler = new GetParamMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					// Error code 0 means the camera list is valid; the adapter is attached before
					// the success state is shown.
					if (handler.getErrorcode() == 0) {
						// 返回0已设置
						Message msg = new Message();
						msg.what = 1;
						camList = handler.getCamList();
						camAdapter = new CamNameListAdapter(
								CamNameListActivity.this, camList);
						camListview.setAdapter(camAdapter);
						camAdapter.notifyDataSetChanged();
						myHandler.sendMessage(msg);
					} else {
						// 未获取到结果
						Message msg = new Message();
						msg.what = 0;
						myHandler.sendMessage(msg);
					}
				} catch (ParserConfigurationException e) {

					e.printStackTrace();
					myHandler.sendEmptyMessage(0);
				} catch (SAXException e) {

					e.printStackTrace();
					myHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					myHandler.sendEmptyMessage(0);
				}
			} else {
				// With no reply, a live network means no data; a down network means a network
				// error and the socket is marked disconnected.
				if (Tools.isNetworkConnected(CamNameListActivity.this)) {
					// 未获取到结果
					Message msg = new Message();
					msg.what = 0;
					myHandler.sendMessage(msg);
				} else {
					// 未获取到结果
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
					BHUApplication.getInstance().setconnectSocket(false);
				}
			}
		}
	}

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		initUI();
		addListener();

	}

	private void initUI() {
		// 添加布局
		title=getString(R.string.cam_list);
		tittle_txt.setText(title);
		View listlayout=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list, null);
		camListview=(ListView) listlayout.findViewById(R.id.list);
		contentLayout.addView(listlayout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		// The loading state must be shown before the task starts, since the task's result replaces
		// it.
		setLoading();
		new GetCamListTsk().execute();
	}

	private void addListener() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void clean() {

	}

}
