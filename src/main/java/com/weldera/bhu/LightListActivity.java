/*
 * Shows a list of lights, each with on and off buttons, built from the device's lamp status. On
 * create, the screen builds its layout, shows a loading state and starts LoadDataTsk. That task
 * queues a parameter request for IE_Lamp_Status and polls the message queue for a reply matching
 * its sequence id until one arrives or a time limit passes. The reply XML is parsed on the UI
 * thread. On success, the parsed list becomes LightList and backs a new LightAdapter, and a
 * handler switches the screen to its data, no-data or network-error state. A button tap starts
 * LightOpearation, which queues a command carrying a light's number.
 */
package com.weldera.bhu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.SwicherType;
import com.weldera.bhu.model.saxparser.GetParamMsgHandler;
import com.weldera.bhu.model.xmlMessage.CommandAskMsg;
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LightListActivity extends BaseActivity {

	ListView lightListview;
	String title;
	/**
	 * Null until a successful parse assigns it, and the adapter reads it on every call, so an
	 * adapter is only created after it is set.
	 */
	ArrayList<SwicherType> LightList;
	LightAdapter lightAdapter; 
	
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		initUI();
		addListener();
		
		// Started after initUI because onPostExecute writes to lightListview.
		new LoadDataTsk().execute();
		
	}

	
	private void initUI() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		title = getString(R.string.light_ctr);
		tittle_txt.setText(title);
		View layout = inflater.inflate(R.layout.light_show_list, null);
		contentLayout.addView(layout);
		
		lightListview = (ListView) findViewById(R.id.light_list);
		
		// Called before the request starts; LoadDataTsk later calls setDataSucc, setNodata or
		// setNetError through its handler.
		setLoading();
	}
	
	private void addListener() {
		
	}
	@Override
	protected void clean() {

	}
	
	class LightAdapter extends BaseAdapter {

		ViewHolder holder;

		@Override
		public int getCount() {
			return LightList.size();
		}

		@Override
		public Object getItem(int position) {
			return LightList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated and its three views cached in a ViewHolder tag only when no
			// recycled row is given; a recycled row reuses its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(LightListActivity.this).inflate(R.layout.light_item,
								parent, false);
				holder = new ViewHolder();
				holder.onBtn = (Button) convertView.findViewById(R.id.open);
				holder.offBtn = (Button) convertView.findViewById(R.id.close);
				holder.txt = (TextView) convertView.findViewById(R.id.light_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(LightList.get(position).getName());

			// Listeners are set again on each bind, so a recycled row's buttons act on the light
			// now at this position.
			final int idx = position;
			holder.onBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// For a light whose number is 5, the on button sends "5" and the off button
					// sends "6".
					int num = LightList.get(idx).getNum();
					new LightOpearation(num).execute();
				
				}	
			 });
			
			holder.offBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// the "off" command is the number following the "on" command
					int num = LightList.get(idx).getNum()+1;
					new LightOpearation(num).execute();
				
				}	
			 });
			
			return convertView;
		}
		
		public class ViewHolder {
			Button onBtn;
			Button offBtn;
			TextView txt;
		}
	}
	
	class LightOpearation extends AsyncTask<Void, Void, Void> {

		/**
		 * Decimal string of the command number, set as the message info.
		 */
		String operInfoNum;
		
		public LightOpearation(int num){
			operInfoNum = String.valueOf(num);
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			// Each command gets a fresh sequence id; this task only enqueues it and, unlike
			// LoadDataTsk, neither waits for nor reads a reply.
			CommandAskMsg lightOprMsg = new CommandAskMsg(2,14,Const.MSG_CMD_REQ, Tools.gernarateSqcId());
			lightOprMsg.setInfo(operInfoNum);
			
			MessageQueenManager.getInstance().addReqMessage(lightOprMsg);
			
			return null;
		}
       
	}
	
	public class LoadDataTsk extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... args0) {
			boolean isfinsh = false;
			String result = null;
			BHUApplication.getInstance().getConnect();
			ParamGetMsg camListMsg = new ParamGetMsg(Tools.gernarateSqcId());
			ArrayList<String> camparams = new ArrayList<String>();
			camparams.add("IE_Lamp_Status");
			camListMsg.setParams(camparams);
			MessageQueenManager.getInstance().addReqMessage(camListMsg);

			// Polls every 100 ms for a reply with this request's sequence id. It stops once one is
			// found or once more than Const.MAX_SHORT_TIME milliseconds have passed since queuing;
			// on timeout, result stays null.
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
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interruption is only logged, and polling goes on.
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * Created when the task is constructed in _oncreat, so it runs on that thread. Code 0
		 * shows no data, 1 shows the list, 2 shows a network error, and other codes are ignored.
		 */
		Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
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

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so parsing and adapter setup happen there.
			if (result != null) {
				SAXParserFactory factory;
				factory = SAXParserFactory.newInstance();
				SAXParser parser;
				try {
					parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// never resolve external entities from the received XML
					reader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					GetParamMsgHandler handler = new GetParamMsgHandler();
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					InputSource s = new InputSource(r);
					reader.parse(s);
					// An error code of 0 means success; any other value shows the no-data state
					// and leaves LightList unchanged.
					if(handler.getErrorcode()==0){
						Message msg = new Message();
						msg.what = 1;
						LightList = handler.getLightList();
						// A new adapter is set, rather than only notifying the old one, so the
						// list binds to the newly assigned LightList.
						lightAdapter = new LightAdapter();
						lightListview.setAdapter(lightAdapter);
						lightAdapter.notifyDataSetChanged();
						myHandler.sendMessage(msg);
					}else{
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
					// Each of the three parse failures ends in the no-data state; this one is not
					// logged.
					myHandler.sendEmptyMessage(0);
				}
			} else {
				// With no reply, a connected network is treated as no data. Otherwise the screen
				// shows a network error and the application's socket flag is cleared through
				// setconnectSocket(false).
				if(Tools.isNetworkConnected(LightListActivity.this)){
					Message msg = new Message();
					msg.what = 0;
					myHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
					BHUApplication.getInstance().setconnectSocket(false);
				}
			}
		}

	}
	
}
