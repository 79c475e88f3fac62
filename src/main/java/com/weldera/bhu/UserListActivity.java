/*
 * Lists user names fetched from a device through the shared message queue and lets each one be
 * deleted. initUI shows a loading state and starts GetUsetListTsk, which sends a get-user-list
 * request and polls the queue for the reply carrying the same sequence number; on the UI thread
 * that reply is SAX-parsed into userNameList. Both that task and DelUser report outcomes as
 * integer codes to uiHandler, which switches between loading, no-data, error and list views and
 * refreshes the adapter. A delete click passes the row index to DelUser through the shared delIdx
 * field.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class UserListActivity extends BaseActivity {
	/**
	 * Codes 0, 1 and 2 are used as literals for no data, list loaded and network error; these two
	 * extend that set for uiHandler.
	 */
	final int MSG_CHANGE_LIST = 3;
	final int MSG_DEL_FAIL =4;
	ListView useListview;
	/**
	 * Filled by GetUsetListTsk and shrunk by DelUser, both in onPostExecute; the adapter reads it
	 * directly, so each change must be followed by notifyDataSetChanged.
	 */
	ArrayList<String> userNameList;
	/**
	 * Created lazily on the first code 1 message; codes 3 and 4 use it without a null check,
	 * relying on the list having loaded once, since delete buttons only exist on rows it shows.
	 */
	UserInfoListAdapter adpter;
	/**
	 * Set by a delete click. DelUser reads it in its constructor.
	 */
	int delIdx;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		initUI();
	}

	private void initUI() {
		setLoading();
		tittle_txt.setText(getString(R.string.list_user));
		LayoutInflater lInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View listlayout = lInflater.inflate(R.layout.list, null);

		useListview = (ListView) listlayout.findViewById(R.id.list);

		contentLayout.addView(useListview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		userNameList = new ArrayList<String>();
		new GetUsetListTsk().execute();
	}

	private void setDel() {
	}

	/**
	 * Maps result codes to screen states: 0 no data, 1 first load (creates and attaches the
	 * adapter), 2 network error, 3 list changed after a delete, 4 delete failed with a toast.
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
				if (adpter == null) {
					adpter = new UserInfoListAdapter();
					useListview.setAdapter(adpter);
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
				UtilUI.showToast(UserListActivity.this,getResources().getString(R.string.failure_del));
				break;
			}

		};
	};

	class GetUsetListTsk extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			// Obtains the shared connection before queuing; the reply is later matched only by the
			// sequence number generated for this request.
			BHUApplication.getInstance().getConnect();
			CommandAskMsg getUserMsg = new CommandAskMsg(0,
					Const.CMD_VALUE_GET_USER_LIST, Const.MSG_CMD_REQ,
					Tools.gernarateSqcId());
			MessageQueenManager.getInstance().addReqMessage(getUserMsg);
			// Polls every 100 ms until a reply with this sequence number appears or
			// Const.MAX_SHORT_TIME milliseconds have passed since sending; if that limit were
			// 5000, about 50 checks would run, and a timeout returns null.
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						getUserMsg.getSqueencNo());
				if (result != null)
					isfinsh = true;
				else {
					long timenow = System.currentTimeMillis();
					if (timenow - Const.MAX_SHORT_TIME > time)
						isfinsh = true;
				}

				try {
					// The sleep also runs after a hit, so a found reply still costs one extra 100
					// ms before returning.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null here means the poll timed out with no reply.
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
					// A zero error code means success; the value holds names separated by '|', so
					// "a|b" gives two rows and a value without '|' gives a one-element array and
					// one row.
					if (handler.getErrorcode() == 0) {
						String[] users = handler.getValue().split("\\|");
						if (users != null) {
							for (int i = 0; i < users.length; i++)
								userNameList.add(users[i]);
						} else {
							userNameList.add(handler.getValue());								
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
			} else {
				// With no reply, connectivity decides the screen: a connected network means the
				// device returned nothing (no data), otherwise it shows the network error and
				// marks the application's socket as disconnected.
				if (Tools.isNetworkConnected(UserListActivity.this)) {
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

	/**
	 * Rows mirror userNameList by index; getItemId returns 0 for every row, so positions, not ids,
	 * identify items.
	 */
	public class UserInfoListAdapter extends BaseAdapter {

		public UserInfoListAdapter() {
		}

		@Override
		public int getCount() {
			if (Const.IS_DEBUG) {
				Log.i("Uselist",
						new StringBuilder(String.valueOf(userNameList.size()))
								.toString());
			}
			return userNameList.size();
		}

		@Override
		public Object getItem(int position) {
			return userNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			TextView txt;
			Button delBtn;
		}

		/**
		 * Reassigned on every getView call, so it is meaningful only during that call.
		 */
		ViewHolder holder;

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Captured so the listener deletes the row bound here; a recycled view gets a fresh
			// listener on its next bind.
			final int idx = position;

			if (convertView == null) {
				convertView = LayoutInflater.from(UserListActivity.this)
						.inflate(R.layout.user_list_item, parent, false);

				holder = new ViewHolder();
				holder.delBtn = (Button) convertView.findViewById(R.id.del_btn);
				holder.txt = (TextView) convertView.findViewById(R.id.user_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt.setText(userNameList.get(position));

			// Kept non-focusable so the button does not take focus away from the list row.
			holder.delBtn.setFocusable(false);
			holder.delBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Must be set before DelUser is created, because its constructor reads this
					// field to pick the name.
					delIdx = idx;
					new DelUser().execute();

				}
			});

			return convertView;
		}

	}

	/**
	 * Captures the name at construction, so later list changes do not alter which user is deleted.
	 */
	class DelUser extends AsyncTask<Void, Void, String> {
		String useName;

		public DelUser() {
			useName = userNameList.get(delIdx);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows loading; every onPostExecute path sends a code whose handler replaces it.
			setLoading();				
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			boolean isfinsh = false;
			BHUApplication.getInstance().getConnect();
			CommandAskMsg delUserMsg = new CommandAskMsg(0,
					Const.CMD_VALUE_DEL_USER, Const.MSG_CMD_REQ,
					Tools.gernarateSqcId());
			// The user name travels as the request's info payload.
			delUserMsg.setInfo(useName);			
			MessageQueenManager.getInstance().addReqMessage(delUserMsg);
			long time = System.currentTimeMillis();
			while (!isfinsh) {
				result = MessageQueenManager.getInstance().searchSqcId(
						delUserMsg.getSqueencNo());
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
						// Removes by value, not index, so the first entry equal to the name goes
						// even if positions shifted meanwhile.
						userNameList.remove(useName);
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
	
	@Override
	protected void clean() {

	}
}
