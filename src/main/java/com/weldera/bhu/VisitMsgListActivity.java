/*
 * Lists stored visitor speech messages by time, fetched from the device through the shared message
 * queue, with play and delete actions on each row. _oncreat builds the list, shows loading and
 * starts getDataAsych, which sends a read-speech request and polls the queue for the reply
 * matching its sequence number; the reply is SAX-parsed and each '|'-separated entry is converted
 * by FormatTransfer.ToStrLong into a time string. Results reach uiHandler as codes that switch
 * screen states and refresh the adapter. Play opens RecordActivity with the row's time; delete
 * passes the row index to DelSpeechItem through delIdx.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.saxparser.CMDMsgHandler;
import com.weldera.bhu.model.xmlMessage.CommandAskMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.FormatTransfer;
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

public class VisitMsgListActivity extends BaseActivity {

	ListView speechlistview;
	/**
	 * Converted time strings, one per message; each is both the row text and the identifier sent
	 * when playing or deleting.
	 */
	ArrayList<String> timesSpeech;
	SpeechListAdapter adpter;
	String title;	
	final int MSG_CHANGE_LIST = 3;
	final int MSG_DEL_FAIL =4;
	/**
	 * Set by a delete click. DelSpeechItem reads it when it is constructed.
	 */
	int delIdx;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		initUI();
		// The list is created before the task starts because its onPostExecute adds to it.
		setLoading();
		timesSpeech = new ArrayList<String>();
		new getDataAsych().execute();

	}

	private void initUI() {
		title = getString(R.string.visitor_msg);
		tittle_txt.setText(title);
		LayoutInflater lInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View listlayout = lInflater.inflate(R.layout.list, null);

		speechlistview = (ListView) listlayout.findViewById(R.id.list);

		contentLayout.addView(listlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Codes: 0 no data, 1 first load (creates and attaches the adapter), 2 network error, 3 list
	 * changed after a delete, 4 delete failed with a toast.
	 */
	Handler uiHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			default:
				break;

			case 0:
				setNodata();
				break;

			case 1:
				setDataSucc();
				// Created only once; codes 3 and 4 use it directly, relying on a prior code 1.
				if (adpter == null) {
					adpter = new SpeechListAdapter();
					speechlistview.setAdapter(adpter);
				}

				adpter.notifyDataSetChanged();
				break;
			case 2:
				setNetError();
				break;
			case MSG_CHANGE_LIST:	
				setDataSucc();
				adpter.notifyDataSetChanged();
				break;
			case MSG_DEL_FAIL:
				setDataSucc();
				adpter.notifyDataSetChanged();
				UtilUI.showToast(VisitMsgListActivity.this,getResources().getString(R.string.failure_del));
				break;
			}

		};
	};

	class SpeechListAdapter extends BaseAdapter {

		public SpeechListAdapter() {
		}

		@Override
		public int getCount() {

			return timesSpeech.size();
		}

		@Override
		public Object getItem(int position) {
			return timesSpeech.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			TextView txt;
			ImageView playBtn;
			ImageView delBtn;
		}

		ViewHolder holder;

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Captured so both listeners act on the row bound here; recycled views get new
			// listeners on each bind.
			final int idx = position;
			if (convertView == null) {
				convertView = LayoutInflater.from(VisitMsgListActivity.this)
						.inflate(R.layout.speech_list_item, parent, false);

				holder = new ViewHolder();
				holder.delBtn = (ImageView) convertView
						.findViewById(R.id.del_img);
				holder.playBtn = (ImageView) convertView
						.findViewById(R.id.play_img);
				holder.txt = (TextView) convertView.findViewById(R.id.user_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt.setText(timesSpeech.get(position));

			holder.delBtn.setFocusable(false);
			holder.playBtn.setFocusable(false);
			holder.playBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the row's time string under the key startTime and opens the screen
					// with a bottom slide animation.
					Intent recordInt = new Intent(VisitMsgListActivity.this,
							RecordActivity.class);
					recordInt.putExtra("startTime", timesSpeech.get(idx));
					startActivity(recordInt);

					overridePendingTransition(R.anim.anim_enter_bottom,
							R.anim.anim_leave_bottom);
				}
			});
			holder.delBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					// Must be set before DelSpeechItem is created, because its constructor reads
					// this field.
					delIdx = idx;
					new DelSpeechItem().execute();
				}
			});

			return convertView;
		}

	}

	/**
	 * Captures the time string at construction, so later list changes do not alter which message
	 * is deleted.
	 */
	class DelSpeechItem extends AsyncTask<Void, Void, String> {
		String time;
		public DelSpeechItem() {
			time =timesSpeech.get(delIdx); 			
		}		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			CommandAskMsg delUserMsg = new CommandAskMsg(0,
					Const.CMD_VALUE_DEL_SPEECH, Const.MSG_CMD_REQ,
					Tools.gernarateSqcId());
			// The time string is the payload that identifies which message to delete.
			delUserMsg.setInfo(time);			
			MessageQueenManager.getInstance().addReqMessage(delUserMsg);
			// This local long shadows the field time; the field has already been used above for
			// the payload.
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						delUserMsg.getSqueencNo());
				if (result != null)
					isfinsh = true;
				else {
					long timenow = System.currentTimeMillis();					
					// Same timeout rule as the list load: give up once Const.MAX_SHORT_TIME
					// milliseconds have passed with no matching reply.
					if (timenow - Const.MAX_SHORT_TIME > time)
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
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// Do not resolve external entities in the response
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					CMDMsgHandler handler = new CMDMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					if (handler.getErrorcode() == 0) {						
						// Removes by value, so the first entry equal to the captured time is
						// removed even if positions shifted.
						timesSpeech.remove(time);
						Message msg = new Message();
						msg.what = MSG_CHANGE_LIST;
						uiHandler.sendMessage(msg);
					} else
					{
						Message msg = new Message();
						msg.what = MSG_DEL_FAIL;
						uiHandler.sendMessage(msg);
					}					
						
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(MSG_DEL_FAIL);
				} catch (SAXException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(MSG_DEL_FAIL);
				} catch (IOException e) {					
					uiHandler.sendEmptyMessage(MSG_DEL_FAIL);
				}				
			} else {
				// A delete timeout goes straight to the network error, without the connectivity
				// check the list load uses.
				Message msg = new Message();
				msg.what = 2;
				uiHandler.sendMessage(msg);
				BHUApplication.getInstance().setconnectSocket(false);
			}
		}
	}

	class getDataAsych extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			CommandAskMsg getSpeechMsg = new CommandAskMsg(0,
					Const.CMD_VALUE_READ_SPEECH, Const.MSG_CMD_REQ,
					Tools.gernarateSqcId());
			MessageQueenManager.getInstance().addReqMessage(getSpeechMsg);
			// Polls every 100 ms for the reply with this sequence number until one appears or
			// Const.MAX_SHORT_TIME milliseconds pass; a timeout returns null.
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						getSpeechMsg.getSqueencNo());
				if (result != null)
					isfinsh = true;
				else {
					long timenow = System.currentTimeMillis();
					
					if (timenow - Const.MAX_SHORT_TIME > time)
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
			if (result != null)
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// Do not resolve external entities in the response
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					CMDMsgHandler handler = new CMDMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					if (handler.getErrorcode() == 0) {
						// A null value gives null; a non-null value splits into at least one
						// element, so "x|y" gives two entries, each converted by ToStrLong.
						String times[] = handler.getValue() != null ? handler.getValue().split("\\|") : null;
						if (times != null && times.length>0) {							
							for (int i=0; i<times.length; i++)
							{
								String time = FormatTransfer.ToStrLong(times[i]);
								timesSpeech.add(time);
							}
						}
						else
						{
							// Reached in practice only for a null value, which is reported as no
							// data; the return skips the code 1 message.
							if(handler.getValue() == null)
							{
								Message msg = new Message();
								msg.what = 0;
								uiHandler.sendMessage(msg);
								return;
							}
							timesSpeech.add(FormatTransfer.ToStrLong(handler.getValue()));
						}
							
						Message msg = new Message();
						msg.what = 1;
						uiHandler.sendMessage(msg);						
					} else {
						Message msg = new Message();
						msg.what = 0;
						uiHandler.sendMessage(msg);						
					}						
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(0);
				} catch (SAXException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					uiHandler.sendEmptyMessage(0);
				}
				
			} 
			else {
				// With no reply, a connected network means no data; otherwise it shows the network
				// error and marks the application's socket as disconnected.
				if (Tools.isNetworkConnected(VisitMsgListActivity.this)) {
					Message msg = new Message();
					msg.what = 0;
					uiHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					uiHandler.sendMessage(msg);
					BHUApplication.getInstance().setconnectSocket(false);
				}
			}

		}

	}	

	

	@Override
	protected void clean() {
		// Empties the loaded times; no adapter refresh follows in this method.
		if (timesSpeech != null)
			timesSpeech.clear();
	}

}
