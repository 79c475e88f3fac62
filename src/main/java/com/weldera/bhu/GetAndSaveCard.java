/*
 * Shows a card number fetched from the server, then sends a user-entered name with that number to
 * add the card. Each of getCardNo and SaveCardTsk builds a CommandAskMsg with a fresh sequence id
 * and queues it in MessageQueenManager. It then polls for the reply by that id, parses the reply
 * XML with CardNoMsgHandler in onPostExecute, and posts a result code to myHandler, which updates
 * the views. The shared field cardNo is assigned only when the fetch succeeds, and onClick refuses
 * to save until it is set.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.model.saxparser.CardNoMsgHandler;
import com.weldera.bhu.model.xmlMessage.CommandAskMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GetAndSaveCard extends Activity implements View.OnClickListener {
	LinearLayout loadingView;
	LinearLayout ContentView;
	TextView loadinText;
	Button saveBtn;
	Button getCardBtn;
	EditText userNameEdit;
	TextView cardNoTxt;
	String cardNo;
	/**
	 * Result codes posted to myHandler; MSG_ERROR has no case of its own and falls into the
	 * default branch, which does nothing.
	 */
	final int MSG_CARD_ERROR = 0;
	final int MSG_CARD_SUCC = 4;
	final int MSG_NETERROR = 1;
	final int MSG_ADD_CARD_SUCC = 2;
	final int MSG_ADD_CARD_ERROR = 5;
	final int MSG_ERROR = 3;
	/**
	 * Built as a field while the Activity is constructed, so it handles its messages on the UI
	 * thread, where touching views is allowed.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CARD_SUCC:
				loadingView.setVisibility(View.GONE);
				cardNoTxt.setText((String) msg.obj);
				ContentView.setVisibility(View.VISIBLE);
				break;
			// Hides the loading view's first child and replaces its text with the error; cardNo
			// stays null, so the save button keeps doing nothing.
			case MSG_CARD_ERROR:
				loadingView.getChildAt(0).setVisibility(View.GONE);
				loadinText.setText(R.string.err_get_card);
				ContentView.setVisibility(View.VISIBLE);
				break;
			case MSG_NETERROR:
				UtilUI.showToast(GetAndSaveCard.this, getResources().getString(
						R.string.net_erorr));
				break;
			case MSG_ADD_CARD_SUCC:
				UtilUI.showToast(GetAndSaveCard.this, getResources().getString(
						R.string.succ_add_card));
				// The screen closes only after a confirmed add; every failure keeps it open so the
				// user can retry.
				finish();
				break;
			case MSG_ADD_CARD_ERROR:
				UtilUI.showToast(GetAndSaveCard.this, (String)msg.obj);
				break;
			default:

				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_save_card);
		initUI();
		addListener();
		// Started after initUI, because the task's result handling reaches views that initUI
		// binds.
		new getCardNo().execute();
		DataManager.getInstance().addActivity(this);
	}

	private void initUI() {
		loadingView = (LinearLayout) findViewById(R.id.loading);
		loadinText = (TextView) findViewById(R.id.emptyText);
		ContentView = (LinearLayout) findViewById(R.id.content);
		saveBtn = (Button) findViewById(R.id.save_btn);
		cardNoTxt = (TextView) findViewById(R.id.card_no_info);
		userNameEdit = (EditText) findViewById(R.id.user_name);
	}

	private void addListener() {
		saveBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// An empty name, or no card number yet, does nothing, and no message is shown.
			if (cardNo != null && !userNameEdit.getText().toString().equalsIgnoreCase(""))
				new SaveCardTsk().execute();
			break;

		default:
			break;
		}

	}

	class SaveCardTsk extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Polls every 100 ms, and the sleep follows each check, so a reply costs up to one
			// extra sleep. For example, a reply queued at 250 ms is missed at 0, 100 and 200 ms,
			// found near 300 ms, and returned near 400 ms.
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			CommandAskMsg addCardMsg = new CommandAskMsg(0,
					Const.CMD_VALUE_ADD_CARD_NUM, Const.MSG_CMD_REQ,
					Tools.gernarateSqcId());
			// The name is read from the EditText on the background thread.
			String cardName = userNameEdit.getText().toString();
			try {
				// Encodes and decodes with the same charset, which yields the same text; if the
				// charset is unsupported, cardName keeps the raw input.
				byte[] bb = cardName.getBytes(Const.CHARACTER_FORMATER);
				cardName = new String(bb, Const.CHARACTER_FORMATER);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The request payload joins name and card number with a bar, so name A and card 12345
			// give "A|12345".
			addCardMsg.setInfo(cardName + "|" + cardNo);
			MessageQueenManager.getInstance().addReqMessage(addCardMsg);
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						addCardMsg.getSqueencNo());
				if (result != null)
					isfinsh = true;
				else {
					long timenow = System.currentTimeMillis();
					// Stops with result still null once more than Const.MAX_SHORT_TIME
					// milliseconds have passed since queuing, measured on the wall clock.
					if ((timenow - Const.MAX_SHORT_TIME) > time)
						isfinsh = true;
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
			// A null result means no reply came within the time limit.
			if (result != null) {
				SAXParserFactory factory;
				SAXParser parser;
				XMLReader reader;
				try {
					factory = SAXParserFactory.newInstance();
					parser = factory.newSAXParser();
					reader = parser.getXMLReader();
					// keep the parser from loading external entities
					try {
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						e.printStackTrace();
					}
					CardNoMsgHandler handler = new CardNoMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					// Error code 0 means the add succeeded; any other code shows the handler's
					// value as the toast text.
					if (handler.getErrorcode() == 0) {
						Message msg = new Message();
						msg.what = MSG_ADD_CARD_SUCC;
						myHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_ADD_CARD_ERROR;
						msg.obj=handler.getValue();
						myHandler.sendMessage(msg);
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(MSG_NETERROR);
				} catch (SAXException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(MSG_NETERROR);
				} catch (IOException e) {
					myHandler.sendEmptyMessage(MSG_NETERROR);
				}
			} else {
				Message msg = new Message();
				msg.what = MSG_NETERROR;
				myHandler.sendMessage(msg);
				// After a timeout, the application's socket-connected flag is cleared.
				BHUApplication.getInstance().setconnectSocket(false);
			}

		}
	}

	class getCardNo extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			CommandAskMsg getCardMsg = new CommandAskMsg(0,
					Const.CMD_VALUE_GET_CARD_NUM, Const.MSG_CMD_REQ,
					Tools.gernarateSqcId());
			MessageQueenManager.getInstance().addReqMessage(getCardMsg);
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						getCardMsg.getSqueencNo());
				if (result != null)
					isfinsh = true;
				else {
					long timenow = System.currentTimeMillis();
					if ((timenow - Const.MAX_SHORT_TIME) > time)
						isfinsh = true;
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
				SAXParserFactory factory;
				SAXParser parser;
				XMLReader reader;
				try {
					factory = SAXParserFactory.newInstance();
					parser = factory.newSAXParser();
					reader = parser.getXMLReader();
					// keep the parser from loading external entities
					try {
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						e.printStackTrace();
					}
					CardNoMsgHandler handler = new CardNoMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					if (handler.getErrorcode() == 0) {
						Message msg = new Message();
						msg.what = MSG_CARD_SUCC;
						msg.obj = handler.getValue();
						// Assigned before the message is posted, so a tap on save after the number
						// appears is accepted.
						cardNo = handler.getValue();
						myHandler.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.what = MSG_CARD_ERROR;
						myHandler.sendMessage(msg);
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(MSG_CARD_ERROR);
				} catch (SAXException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(MSG_CARD_ERROR);
				} catch (IOException e) {
					myHandler.sendEmptyMessage(MSG_CARD_ERROR);
				}

			} else {
				// On timeout, the connectivity check decides the message. With a network, it
				// reports a card error; without one, it reports a network error and clears the
				// socket flag.
				if (Tools.isNetworkConnected(GetAndSaveCard.this)) {
					Message msg = new Message();
					msg.what = MSG_CARD_ERROR;
					myHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_NETERROR;
					myHandler.sendMessage(msg);
					BHUApplication.getInstance().setconnectSocket(false);
				}
			}

		}
	}

}
