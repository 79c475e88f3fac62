/*
 * Lists the user's terminals and lets the user open, rename, add or delete them. It merges a LAN
 * UDP broadcast search with the terminal list fetched from the P2P server, and it mirrors the
 * merged result into the local terminal store. The work runs as a chain. searchDevice starts the
 * broadcast thread, and its callback feeds dealP2PList with isLocal true. That posts
 * MSG_LOAD_P2PLIST, so the handler starts GetTerminalListtsk, whose parsed response feeds
 * dealP2PList again with isLocal false. dealP2PList builds p2pterminalList and itemsList in the
 * same order, and the adapter indexes both with one position. onResume reruns the chain whenever
 * needRefresh was set by opening another screen.
 */
package com.weldera.bhu;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.bhu.adapter.IconNameBean;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.LoadAsy;
import com.weldera.bhu.asynTsk.P2PAddTerminalAsyn;
import com.weldera.bhu.asynTsk.P2PDelTerminalAsyn;
import com.weldera.bhu.db.BHUPreference;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.model.TerminalType;
import com.weldera.bhu.model.User;
import com.weldera.bhu.model.saxparser.P2PTerminalHandler;
import com.weldera.bhu.socket.LanUdpBroadcast;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.DBUtil;
import com.weldera.bhu.util.DisplayUtil;
import com.weldera.bhu.util.MyHttpClient;

import greendroid.util.Md5Util;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewSelcetLocationActivity extends BaseActivity{

	/**
	 * Log tag used by initvar.
	 */
	String TAG = "SelcetLocationActivity";
	String titlename;
	TextView dialog_tiitle;
	ListView listview;
	/**
	 * Rows shown in the list, one per entry of p2pterminalList and in the same order. Row
	 * positions and selTerminalIdx index both lists.
	 */
	ArrayList<IconNameBean> itemsList;
	/**
	 * Set to true only when the server answers HTTP 200. dealP2PList reads it to decide whether
	 * ownership flags can be evaluated.
	 */
	boolean isP2PSearchOK;
	/**
	 * Taken from the launching intent. It selects which stored account's terminals are read and
	 * written: the P2P user's name, or the local account.
	 */
	boolean isP2pLogin;
	EditText ternimalpnumInput;
	EditText nameInput;
	CustomDialog addTerminalDialog;
	/**
	 * Merged result of both searches, deduplicated by terminal id (case-insensitive). Its order
	 * defines the row order of itemsList.
	 */
	ArrayList<TerminalType> p2pterminalList;
	/**
	 * Accumulates LAN broadcast results across callbacks, deduplicated by terminal id. It stays
	 * null until the first non-empty broadcast result.
	 */
	ArrayList<TerminalType> localSearchList;
	/**
	 * Terminal list parsed from the server response. It is replaced on each non-empty response,
	 * and it marks which found terminals belong to this account.
	 */
	ArrayList<TerminalType> netWorkSearchList;
	int backTime;
	Boolean isConSucc;
	TransferManager trans;

	ViewGroup terminalPnumOuter;
	/**
	 * Set whenever another activity is started from here, so that onResume reloads both searches
	 * on return.
	 */
	boolean needRefresh;
	/**
	 * What codes for updateUI. The negative codes handled there are separate result codes for add
	 * and delete actions.
	 */
	final int MSG_LOADING = 4;
	final int MSG_LOAD_TERMINAL_SUCC = 0;

	final int MSG_ERROR = 1;
	final int MSG_NETERROR = 2;
	final int MSG_PARSER_ERROR = 3;	
	final int MSG_UPDATE_GRIDVIEW = 5;
	final int MSG_LOAD_P2PLIST = 6;
	final int DIALOG_ADD_TERMINAL = 1;
	final int DIALOG_EDIT_NAME = 2;
		
	/**
	 * Position of the row being acted on. The same value indexes itemsList and p2pterminalList.
	 */
	int selTerminalIdx;
	boolean isAddTag;
	
	terminalListAdapter gridAdapter;
	String[] menuitem;
	boolean hasNewTerminal;
	boolean p2phasTerminal;
	boolean localHasTerminal;

	/**
	 * Progress of each search. MSG_ERROR only shows the "no device" hint once both are FINISH.
	 */
	enum State {
        UNSTART, RUNNING, FINISH,
    };
    State Localstate = State.UNSTART;
    State p2pstate = State.UNSTART;
    
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		// Replaces the base content with a divider-less ListView. It reads the login mode before
		// initData starts the search chain, because dealP2PList depends on isP2pLogin.
		titlename = getString(R.string.sel_area);
		setTitle(titlename);
		showRight();
		setRightResource(R.drawable.setting);
		contentLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.list, null);
        ViewGroup listLayout = (ViewGroup) myView.findViewById(R.id.list);
        listview = (ListView)listLayout;
        listview.setDivider(null);
        contentLayout.addView(listview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT)); 
        String item = getResources().getString(R.string.p2p_psw_modify);
		menuitem = new String[1];
		menuitem[0] = item;
		isP2pLogin = getIntent().getBooleanExtra(Const.INTENT_BOOLEAN_P2P, false);
		itemsList = new ArrayList<IconNameBean>();
		initData();
	}
		
	/**
	 * Resolves the tapped row to a stored terminal by comparing display names, because rows carry
	 * only a name. If no stored name matches, an empty id is passed on. The location and login
	 * type are saved in the application before launching, so the next screen can read them.
	 */
	private void clickLocation(int idx, boolean isViewAlarmList){
		String findLocalId = "";
		String localtionName=itemsList.get(idx).name;
		ArrayList<SqliteTerminal> localTerminalList;
		if(isP2pLogin){
			localTerminalList = BHUApplication.getInstance().getTernimals(true, BHUApplication.getInstance().getP2PUser().getUserName());
		}else{
			localTerminalList = BHUApplication.getInstance().getTernimals(false, BHUApplication.getInstance().getP2PUser().getUserName());
		}
		if(localTerminalList != null && localTerminalList.size() > 0){
			int idxInLoaclDB = DBUtil.isNameInArrayList(localtionName, localTerminalList);
			if(idxInLoaclDB != -1){
				findLocalId = localTerminalList.get(idxInLoaclDB).getId();
			}
		}
		// Rows with unread alarms open the alarm list; other rows open the login dialog.
		if(isViewAlarmList){
			Intent terminalAlarmIntent = new Intent(this, TerminalAlarmInfoActivity.class);
			terminalAlarmIntent.putExtra(Const.INTENT_LOCATION_ID, findLocalId);
			BHUApplication.getInstance().saveNowLocation(findLocalId);
			BHUApplication.getInstance().saveCurLoginType(isP2pLogin);
			startActivity(terminalAlarmIntent);
			needRefresh = true;
		}else{
			Intent loginIntent = new Intent(this, LoginDaliogActivity.class);
			loginIntent.putExtra(Const.INTENT_LOCATION_ID, findLocalId);
			BHUApplication.getInstance().saveNowLocation(findLocalId);
			BHUApplication.getInstance().saveCurLoginType(isP2pLogin);
			startActivity(loginIntent);
			needRefresh = true;
		}
	}
	
	/**
	 * Raises the voice-call stream and then the default stream one step each, and stores the
	 * voice-call level as a fraction of its maximum. For example, a maximum of 5 and a level of 3
	 * after raising store 0.6.
	 */
	private void initvar(){
		    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
	        int currvolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);

	        // Multiplying by 1.0 forces floating-point division; plain int division would give 0
	        // for any level below the maximum.
	        float volumeRate = (float) (currvolume*1.0 / maxVolume);
	        BHUPreference.setVolume(volumeRate);
	        Log.i(TAG, "maxVolume:::::" + maxVolume +"currvolume"+currvolume + "volumeRate" + volumeRate);
	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch(v.getId()){
		case R.id.addTerminal_ok:
			// Renames the selected terminal in the store and in its row. The stored record is
			// located by the row's old name, so the row is updated only after that lookup. An
			// empty name shows a toast and leaves the dialog open.
			if(!nameInput.getText().toString().equalsIgnoreCase("")){
					ArrayList<SqliteTerminal> localTerminalList = BHUApplication.getInstance().getTernimals(isP2pLogin, BHUApplication.getInstance().getP2PUser().getUserName());
					int inLocalidx = DBUtil.isNameInArrayList(itemsList.get(selTerminalIdx).name, localTerminalList);
					if(inLocalidx != -1){
						SqliteTerminal localTernimal = localTerminalList.get(inLocalidx);
						localTernimal.setName(nameInput.getText().toString());
						BHUApplication.getInstance().editeAternimal(localTernimal);
						
						IconNameBean selBean = itemsList.get(selTerminalIdx);
						selBean.name = nameInput.getText().toString();
						itemsList.set(selTerminalIdx, selBean);
						gridAdapter.notifyDataSetChanged();
					}
					addTerminalDialog.dismiss();
			}else{
				UtilUI.showToast(this, getResources().getString(R.string.empty_terminal_name));
			}
			break;
		case R.id.addTerminal_cancel:
			addTerminalDialog.dismiss();
			break;
		case R.id.terminal_delete:
			addTerminalDialog.dismiss();
			showRegistWay();
			break;
		// The settings button opens the LAN device search screen and flags a reload for when the
		// user comes back.
		case R.id.rightOut:
			 Intent intent = new Intent(NewSelcetLocationActivity.this, LanDeviceSearchActivity.class);
			 startActivity(intent);
			 needRefresh = true;
			break;
		// Retry from the network-error view restarts the whole chain, beginning with the LAN
		// broadcast.
		case R.id.layout_netError_refresh:
			initP2PData();
			break;
		}
	}

	/**
	 * Shows a one-item delete menu for the row at selTerminalIdx. The stored record is removed
	 * first. In local mode the row is dropped at once via code -22. In P2P mode the server delete
	 * task is started with the stored P2P sql id, and updateUI is passed along to it.
	 */
	protected void showRegistWay() {
		String[] item = {getResources().getString(R.string.delete) };
		MMAlert.showAlert(this, getResources().getString(R.string.delete_terminal), item,
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// The lookup is by display name, so when no stored terminal carries
							// that name nothing is deleted.
							ArrayList<SqliteTerminal> localTerminalList = BHUApplication.getInstance().getTernimals(isP2pLogin, BHUApplication.getInstance().getP2PUser().getUserName());
							int inLocalidx = DBUtil.isNameInArrayList(itemsList.get(selTerminalIdx).name, localTerminalList);
							if(inLocalidx != -1){
								SqliteTerminal localTernimal = localTerminalList.get(inLocalidx);
								BHUApplication.getInstance().deleteATerminal(localTernimal);
								if(!isP2pLogin){
									updateUI.sendEmptyMessage(-22);
								}else{
									User user = BHUApplication.getInstance().getP2PUser();
									new P2PDelTerminalAsyn(NewSelcetLocationActivity.this, updateUI, String.valueOf(user.getId()), user.getPsw(),
											BHUApplication.getInstance().getP2PHost(), localTerminalList.get(inLocalidx).getP2psqlid()).execute();
								}
							}
							break;
						default:
							break;
						}
					}
				});
	}
	
	/**
	 * Offers to open device settings for the selected terminal. It hands the LAN search screen the
	 * terminal's pnum, LAN IP and LAN setting port, taken from p2pterminalList at the same index
	 * as the row.
	 */
	protected void showSetTerminal() {
		String[] item = {getResources().getString(R.string.need_set_terminal) };
		MMAlert.showAlert(this, getResources().getString(R.string.deviceSetting), item,
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							 Intent intent = new Intent(NewSelcetLocationActivity.this, LanDeviceSearchActivity.class);
							 intent.putExtra("fromDevice", true);
							 intent.putExtra("pnum", p2pterminalList.get(selTerminalIdx).getPnum());
							 intent.putExtra("host", p2pterminalList.get(selTerminalIdx).getLan_ip());
							 intent.putExtra("port", p2pterminalList.get(selTerminalIdx).getLan_setting_port());
							 startActivity(intent);
							 needRefresh = true;
							break;
						default:
							break;
						}
					}
				});
	}
	
	/**
	 * Confirms adding the terminal at idx to the P2P account. The stored copy, found by name, is
	 * deleted first. Then the add task is started with its pnum and updateUI is passed along.
	 * Nothing happens if the name is not in the store.
	 */
	protected void add2myAcount(int idx) {
		selTerminalIdx = idx;
		String[] item = {getResources().getString(R.string.add_terminal) };
		MMAlert.showAlert(this, getResources().getString(R.string.add_terminal), item,
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							 ArrayList<SqliteTerminal> localTerminalList = BHUApplication.getInstance().getTernimals(isP2pLogin, BHUApplication.getInstance().getP2PUser().getUserName());
								int inLocalidx = DBUtil.isNameInArrayList(itemsList.get(selTerminalIdx).name, localTerminalList);
								if(inLocalidx != -1){
									SqliteTerminal localTernimal = localTerminalList.get(inLocalidx);
									BHUApplication.getInstance().deleteATerminal(localTernimal);
									User user = BHUApplication.getInstance().getP2PUser();
									new P2PAddTerminalAsyn(NewSelcetLocationActivity.this, updateUI, String.valueOf(user.getId()), user.getPsw(),
											BHUApplication.getInstance().getP2PHost(), localTernimal.getPnum()).execute();
								}
							break;
						default:
							break;
						}
					}
				});
	}
	
	/**
	 * Clears the new-terminal flag so the "new terminal found" toast reflects only this round. It
	 * then shows the loading state and starts the chain.
	 */
	private void initData(){
		hasNewTerminal = false;
		setLoading();
		initP2PData();
	}

	/**
	 * Fills the list from the terminals stored under "_localUser". If none exist, it first stores
	 * one default terminal whose id and name both come from getLocalTerminalMinId and which uses
	 * the first icon. It then reads the store back so the row reflects the saved record.
	 */
	private void dealLocalList(){
		ArrayList<SqliteTerminal> localTerminalList = BHUApplication.getInstance().getTernimals(false, "_localUser");
				    	if(localTerminalList != null && localTerminalList.size() > 0){
				    		itemsList = new ArrayList<IconNameBean>();
				    		for(int i=0;i<localTerminalList.size();i++){
				    			IconNameBean beanAlert = new IconNameBean(localTerminalList.get(i).getImgId(), localTerminalList.get(i).getName());
					    		itemsList.add(beanAlert);
				    		}
				    	}else{
				    		SqliteTerminal firstTernimal = new SqliteTerminal();
							firstTernimal.setIp("www.terminal-host.example");
							firstTernimal.setPort(8080);
							firstTernimal.setPnum("");
							firstTernimal.setP2p(0);
							String tid = BHUApplication.getInstance().getLocalTerminalMinId();
							firstTernimal.setId(tid);
							firstTernimal.setImgId(localIcon[0]);
							firstTernimal.setName(tid);
							firstTernimal.setAcount("_localUser");
				    		BHUApplication.getInstance().addAterminal(firstTernimal);
				    		ArrayList<SqliteTerminal> firstLocalList = BHUApplication.getInstance().getTernimals(false, "_localUser");
				    		itemsList = new ArrayList<IconNameBean>();
				    		IconNameBean firstLocalBean = new IconNameBean(firstLocalList.get(0).getImgId(), firstLocalList.get(0).getName());
				    		itemsList.add(firstLocalBean);
				    	}
						Message msg = new Message();
						msg.what = MSG_UPDATE_GRIDVIEW;
						updateUI.sendMessage(msg);
	}

	/**
	 * Resets the server-success flag before the search, so ownership is not judged from a previous
	 * round's response.
	 */
	private void initP2PData(){
		isP2PSearchOK = false;
		searchDevice();
	}
	
	private void getP2pDevice(){
		GetTerminalListtsk getTerminal = new GetTerminalListtsk();
		getTerminal.execute();
	}
	/**
	 * Fetches the account's terminal list from the P2P server and feeds it into dealP2PList.
	 * Creating an instance marks p2pstate RUNNING, and finishing marks it FINISH, whatever the
	 * outcome.
	 */
	class GetTerminalListtsk extends LoadAsy{
		public GetTerminalListtsk(){
        	p2pstate = State.RUNNING;
        	setContext(NewSelcetLocationActivity.this, getString(R.string.update_device));
        }
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			User user = BHUApplication.getInstance().getP2PUser();

			List<NameValuePair> httpparams = new ArrayList<NameValuePair>();
			httpparams.add(new BasicNameValuePair("mid", String.valueOf(user.getId())));
			// The password is sent as its MD5 hex digest, and the account id goes as mid. Both are
			// URL-encoded as UTF-8 and appended to the host plus the terminal-list path.
			httpparams.add(new BasicNameValuePair("pwd", Md5Util.md5(user.getPsw())));
			String hostUrl = BHUApplication.getInstance().getP2PHost();
			HttpClient client = new MyHttpClient().getHttpClient(5000, 3000);
			try {
			String param=URLEncodedUtils.format(httpparams, "UTF-8");
			HttpGet getMethod = new HttpGet(hostUrl + Const.P2P_GET_TERMINAL_URL+param);
			HttpResponse response = client.execute(getMethod);

			// Any other status, or any caught exception, leaves result null. That null makes
			// dealOnPostExecute report MSG_ERROR.
			if (response.getStatusLine().getStatusCode() == 200) {
				isP2PSearchOK = true;
				result = EntityUtils.toString(response.getEntity(), "utf-8");
			} 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				// Releases the client's connections on every path, including after an exception.
				client.getConnectionManager().shutdown();
			}
			return result;
		}
		@Override
		public void dealOnPostExecute(String result){
			p2pstate = State.FINISH;
			if(result != null){
				try {
					// The SAX handler collects TerminalType entries. Any parse failure falls into
					// the catch below and is reported as MSG_ERROR rather than crashing.
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					// the response comes from the network: do not resolve external entities
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					P2PTerminalHandler handler = new P2PTerminalHandler();
					reader.setContentHandler(handler);
					StringReader stringReader = new StringReader(result);                       
					reader.parse(new InputSource(stringReader)); 
					ArrayList<TerminalType> getp2pterminalList = handler.getTerminals();
					if(getp2pterminalList.size() > 0){
						// A fresh list replaces any earlier server result. The isEmpty test
						// therefore always passes, and the list holds exactly this response.
						netWorkSearchList = new ArrayList<TerminalType>();
						if(netWorkSearchList.isEmpty()){
							netWorkSearchList.addAll(getp2pterminalList);
						}
						p2phasTerminal = true;
						dealP2PList(netWorkSearchList, false);
					}else{
						p2phasTerminal = false;
						dealP2PList(netWorkSearchList, false);
					}
				} catch (Exception e) {
					p2phasTerminal = false;
					Message msg = new Message();
					msg.what = MSG_ERROR;
					updateUI.sendMessage(msg);
				}
			}else{
				p2phasTerminal = false;
				Message msg = new Message();
				msg.what = MSG_ERROR;
				updateUI.sendMessage(msg);
			}
		}
	}
	
	LanUdpBroadcast searchRun;
	Thread trd;
	/**
	 * Runs the LAN UDP broadcast on its own thread. Results arrive through callback, and
	 * Localstate goes RUNNING until the callback fires.
	 */
	private void searchDevice(){
		Localstate = State.RUNNING;
		searchRun = new LanUdpBroadcast();
		searchRun.registCallBack(callback);
		trd = new Thread(searchRun);
		trd.start();
	}
    /**
     * Receives the broadcast results. New terminal ids are merged into localSearchList, so
     * repeated searches only add unseen devices. A non-empty merge goes to dealP2PList, which
     * later chains the server fetch. An empty result skips the merge and posts MSG_LOAD_P2PLIST
     * directly, so the server fetch always follows the LAN search.
     */
    LanUdpBroadcast.ISearchCallback callback = new LanUdpBroadcast.ISearchCallback(){
    	@Override
    	public void onfinish(ArrayList<TerminalType> mterminalList) {
    		Message.obtain(updateUI);
    		Localstate = State.FINISH;
    		if(mterminalList != null && mterminalList.size() > 0){
    			if(localSearchList == null){
    				localSearchList = new ArrayList<TerminalType>();
    			}
    			if(localSearchList.isEmpty()){
    				localSearchList.addAll(mterminalList);
    			}else{
    				for(int i = 0; i<mterminalList.size(); i++){
    					TerminalType localTerminal = mterminalList.get(i);
    					boolean isIn = false;
	    				for(int j = 0; j<localSearchList.size(); j++){
	    					TerminalType terminal = localSearchList.get(j);
	    						// Ids are compared case-insensitively. For example, "AB12" and
	    						// "ab12" count as one terminal.
	    						if(terminal.getTerminalId().equalsIgnoreCase(localTerminal.getTerminalId())){
	    							isIn = true;
	    							break;
	    						}
	    					}
	    				if(!isIn){
	    					localSearchList.add(localTerminal);
	    				}
	    				}
    				}
    			localHasTerminal = true;
    			if(localSearchList != null){
    				dealP2PList(localSearchList, true);
    			}
    		}else{
    			localHasTerminal = false;
    			Message followMsg = new Message();
    			followMsg.what = MSG_LOAD_P2PLIST;
    			updateUI.sendMessage(followMsg);
    		}
    	}
    };
    /**
     * Merges one search result into p2pterminalList, writes the merge to the stored terminals,
     * sets ownership flags and rebuilds itemsList. It is synchronized so the LAN callback and the
     * server result cannot interleave their updates to the shared lists.
     */
    private synchronized void dealP2PList(ArrayList<TerminalType> searchList, boolean isLocal){
    	if(searchList != null && searchList.size() > 0){
    		if(p2pterminalList != null  && p2pterminalList.size() > 0){
    			for(int j = 0; j<searchList.size(); j++){
    				TerminalType searchTerminal = searchList.get(j);
    				boolean isIn = false;
    				for(int i = 0; i<p2pterminalList.size(); i++){
        				if(p2pterminalList.get(i).getTerminalId().equalsIgnoreCase(searchTerminal.getTerminalId())){
        					// A LAN hit refreshes the pnum, LAN address and LAN ports, and blanks
        					// the WAN IP. A server hit only copies the P2P sql id, so each search
        					// overwrites just the fields it knows.
        					if(isLocal){
        						TerminalType existTer = p2pterminalList.get(i);
        						existTer.setPnum(searchTerminal.getPnum());
        						existTer.setLan_ip(searchTerminal.getLan_ip());
        						existTer.setLan_port(searchTerminal.getLan_port());
        						existTer.setLan_setting_port(searchTerminal.getLan_setting_port());
        						existTer.setWan_ip("");
        						p2pterminalList.set(i, existTer);
        					}else{
        						TerminalType existTer = p2pterminalList.get(i);
        						String sqlid = searchTerminal.getSqlid();
        						existTer.setSqlid(sqlid);
        						p2pterminalList.set(i, existTer);
        					}
        					isIn = true; 
        				}
        			}
    				// Unknown ids are appended, which keeps earlier entries and their row
    				// positions in place.
    				if(!isIn){
    					p2pterminalList.add(searchTerminal);
    				}
    			}
    		}else{
    			p2pterminalList = new ArrayList<TerminalType>();
    			p2pterminalList.addAll(searchList);
    		}
    	}
    	
    	//search 到的 更新到数据库
    	ArrayList<SqliteTerminal> localTerminalList = BHUApplication.getInstance().getTernimals(isP2pLogin, BHUApplication.getInstance().getP2PUser().getUserName());
    	// Each merged terminal updates its stored record, matched by id, with its addresses,
    	// ports, pnum and P2P ids. Unmatched terminals are inserted, with icons cycling by index.
    	// For example, index 7 with six icons gets icon 1.
    	if(p2pterminalList != null && p2pterminalList.size() > 0){
    		if(localTerminalList != null && localTerminalList.size() > 0){
    			int p2pIndex = 0;
    			for(p2pIndex = 0;p2pIndex< p2pterminalList.size(); p2pIndex++){
    				TerminalType p2pTerminal = p2pterminalList.get(p2pIndex);
					int inLocalidx = DBUtil.isInArrayList(p2pTerminal.getTerminalId(), localTerminalList);
					if(inLocalidx != -1){
						SqliteTerminal localTernimal = localTerminalList.get(inLocalidx);
						localTernimal.setIp(p2pTerminal.getWan_ip());
						localTernimal.setPort(p2pTerminal.getWan_port());
						localTernimal.setPnum(p2pTerminal.getPnum());
						localTernimal.setLanIp(p2pTerminal.getLan_ip());
						localTernimal.setLanPort(p2pTerminal.getLan_port());
						localTernimal.setP2psqlid(p2pTerminal.getSqlid());
						localTernimal.setP2pIp(p2pTerminal.getP2pip());
						BHUApplication.getInstance().editeAternimal(localTernimal);
					}else{
						insertP2PTerminalToLocalDB(p2pTerminal, localIcon[p2pIndex % localIcon.length]);
					}
				}
    			//更新 localterminaList 过滤掉不含在p2pterminalList 列表中的元素
    		
    			localTerminalList = BHUApplication.getInstance().getTernimals(isP2pLogin, BHUApplication.getInstance().getP2PUser().getUserName());
    		
				for(SqliteTerminal t : localTerminalList){
					boolean isIn = false;
					for(p2pIndex = 0;p2pIndex< p2pterminalList.size(); p2pIndex++){
						if(t.getId().equalsIgnoreCase(p2pterminalList.get(p2pIndex).getTerminalId())){
							isIn = true;
						}
					}
					
					// Stored terminals missing from the merged list are deleted only on the server
					// pass. A LAN search that misses a device therefore never removes it.
					if(!isIn && !isLocal){
						BHUApplication.getInstance().deleteATerminal(t);
					}
				}
    		}else{
    			//直接入库
    			int p2pIndex = 0;
    			for(p2pIndex = 0;p2pIndex< p2pterminalList.size(); p2pIndex++){
    				TerminalType p2pTerminal = p2pterminalList.get(p2pIndex);
					insertP2PTerminalToLocalDB(p2pTerminal, localIcon[p2pIndex % localIcon.length]);
    			}
    		}
    	}
    	
    	// Ownership is judged only after both a LAN result and a successful server reply. With no
    	// server terminals, every merged terminal is marked as not belonging. Otherwise, only
    	// stored terminals absent from the server list are marked that way.
    	if(localSearchList != null && isP2PSearchOK){
    		//判断搜索到的设备是否属于该账户底下
    		if(netWorkSearchList == null || netWorkSearchList.isEmpty() ){
    			if(p2pterminalList != null ){
    				for(int i = 0; i<p2pterminalList.size(); i++){
    					p2pterminalList.get(i).setIsbelongMe(false);
    				}
    			}
    		}else{
    			//设置isbelongme
        		for(int p2pIndex = 0; p2pIndex<localTerminalList.size(); p2pIndex++){
        			boolean isIn = false;
        			for(int j = 0;j<netWorkSearchList.size(); j++){
        				if(netWorkSearchList.get(j).getTerminalId().equalsIgnoreCase(localTerminalList.get(p2pIndex).getId())){
        					isIn = true; 
        					break;
        				}
        			}
        			if(!isIn){
        				//get p2pTerminalList and edit isbelongme
        				for (int k = 0; k<p2pterminalList.size(); k++){
        					if(p2pterminalList.get(k).getTerminalId().equalsIgnoreCase(localTerminalList.get(p2pIndex).getId())){
	        					p2pterminalList.get(k).setIsbelongMe(false);
        					}
        				}
        			}
        		}
    		}
    	}
    	
    	//Listview show 
    	ArrayList<SqliteTerminal> localDBList = BHUApplication.getInstance().getTernimals(isP2pLogin, BHUApplication.getInstance().getP2PUser().getUserName());
		itemsList = new ArrayList<IconNameBean>();
		for(int p2pIndex = 0;p2pIndex < p2pterminalList.size(); p2pIndex++){
			String tid = p2pterminalList.get(p2pIndex).getTerminalId();
			int inLocalidx = DBUtil.isInArrayList(tid, localDBList);
			String name = p2pterminalList.get(p2pIndex).getPnum();
			if(inLocalidx != -1){
				name=localDBList.get(inLocalidx).getName();
			}
			IconNameBean beanAlert = new IconNameBean(R.drawable.avs_type_default, name);
			boolean isnew = !p2pterminalList.get(p2pIndex).isIsbelongMe();
			if(isnew){
				hasNewTerminal = true;
			}
			beanAlert.setIsnew(isnew);
			itemsList.add(beanAlert);
		}

		Message msg = new Message();
		msg.what = MSG_UPDATE_GRIDVIEW;
		updateUI.sendMessage(msg);
    	// Only the LAN pass chains the server fetch, so the server pass does not trigger another
    	// fetch.
    	if(isLocal){
    		Message followMsg = new Message();
    		followMsg.what = MSG_LOAD_P2PLIST;
    		updateUI.sendMessage(followMsg);
    	}
    }
    /**
     * Handles every result on the activity's main looper, so views and adapters are only touched
     * here or from UI callbacks.
     */
    Handler updateUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case MSG_LOAD_TERMINAL_SUCC:
        		break;
        	case MSG_ERROR:
        		// Shows the "no device" hint only when both searches have finished and neither
        		// found a terminal. Otherwise whatever rows exist are shown.
        		if(p2pstate == State.FINISH && Localstate == State.FINISH && 
        				(localHasTerminal == false && p2phasTerminal == false)){   
        			setHintText(getString(R.string.no_device));
        		}else{
        		setDataSucc();
        		}
        		break;
        	case MSG_NETERROR:
        		if(!localHasTerminal && p2pstate == State.FINISH && Localstate == State.FINISH){ 
        			setNetErrorRefresh();
        			mLayoutRefreshNetWorkErorr.setOnClickListener(NewSelcetLocationActivity.this);
        		}else{
        		setDataSucc();
        		}
        		break;
        	case MSG_PARSER_ERROR:
        		break;
        	// Marks the selected terminal as belonging to the account and clears its new badge. It
        	// then offers to open device settings for it.
        	case -20:{
        		TerminalType terminal = p2pterminalList.get(selTerminalIdx);
        		terminal.setIsbelongMe(true);
        		p2pterminalList.set(selTerminalIdx, terminal);

        		//把 itemList 的值设置isnew 再list.set()
        		IconNameBean bean = itemsList.get(selTerminalIdx);
        		bean.setIsnew(false);
        		itemsList.set(selTerminalIdx, bean);
        		gridAdapter.notifyDataSetChanged();
				showSetTerminal();
			  };
			break;
        	case -21:{
        		String errMsg = (String) msg.obj;
        		UtilUI.showToast(NewSelcetLocationActivity.this, errMsg);
        	  };
        	 break;
        	// Drops the deleted terminal from both parallel lists at the same index, which keeps
        	// rows and terminals aligned for the adapter.
        	case -22:
        		p2pterminalList.remove(selTerminalIdx);
        		itemsList.remove(selTerminalIdx);
        		gridAdapter.setDataArray(itemsList);
        		gridAdapter.notifyDataSetChanged();
			break;
        	case -23:
        		String delerrMdg = (String) msg.obj;
        		UtilUI.showToast(NewSelcetLocationActivity.this, delerrMdg);
			break;
        	case -33:
        		String errMdg = (String) msg.obj;
        		UtilUI.showToast(NewSelcetLocationActivity.this, errMdg);
			break;
        	case MSG_LOAD_P2PLIST:{
        		GetTerminalListtsk getTerminal = new GetTerminalListtsk();
        		getTerminal.execute();
        		};
        		break;
        	// The adapter is created on the first update and then only re-pointed at the freshly
        	// built itemsList. Rebuilding itemsList without calling setDataArray would leave the
        	// adapter showing the old list.
        	case MSG_UPDATE_GRIDVIEW:
    			if(itemsList != null){
    				if(hasNewTerminal){
    					UtilUI.showToast(NewSelcetLocationActivity.this, getString(R.string.new_terminal_find));
    				}
        			setDataSucc();
    				if(gridAdapter == null){
        				gridAdapter = new terminalListAdapter(NewSelcetLocationActivity.this);
        				gridAdapter.setDataArray(itemsList);
        				listview.setAdapter(gridAdapter);
        			}else{
        				gridAdapter.setDataArray(itemsList);
        				gridAdapter.notifyDataSetChanged();
        			}
    			}
            	break;
        	case MSG_LOADING:
        		break;
        	}
        }
    };

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resets both search states and clears every cached list before restarting. Without this,
		// the merge would treat stale entries as already known.
		if(needRefresh){
			Localstate = State.UNSTART;
			p2pstate= State.UNSTART;
			localHasTerminal = false;
			p2phasTerminal = false;
			if(p2pterminalList != null){
				p2pterminalList.clear();
			}
			if(netWorkSearchList != null){
				netWorkSearchList.clear();
			}
			if(itemsList != null){
				itemsList.clear();
			}
			if(localSearchList != null){
				localSearchList.clear();
			}
			initData();
		}
	}
	/**
	 * Icons assigned to stored terminals in turn, by position modulo its length of six.
	 */
	int[] localIcon = {R.drawable.locaction_sel_1,R.drawable.locaction_sel_2,R.drawable.locaction_sel_3
			,R.drawable.locaction_sel_4,R.drawable.locaction_sel_5,R.drawable.locaction_sel_6
			};

    @Override
    protected void clean() {
    }
    

	/**
	 * Opens the name dialog at full screen width for row idx. Tags other than the two dialog
	 * constants leave isAddTag unchanged. Add mode also shows the pnum field, and the delete
	 * button is hidden in both modes. The OK and cancel clicks are routed to onClick.
	 */
	private void showAddTerminalDialog(int idx, int tag){
		if(tag == DIALOG_ADD_TERMINAL){
			isAddTag = true;
		}else if(tag == DIALOG_EDIT_NAME){
			isAddTag = false;
		}
		selTerminalIdx = idx;
		int width = DisplayUtil.getSreenHWidth(NewSelcetLocationActivity.this);
		addTerminalDialog = new CustomDialog(NewSelcetLocationActivity.this, width, ViewGroup.LayoutParams.WRAP_CONTENT,R.layout.dialog_add_terminal,R.style.MyDialog);
		addTerminalDialog.show();
		nameInput = (EditText)addTerminalDialog.findViewById(R.id.input_ternima_name);
		ternimalpnumInput = (EditText)addTerminalDialog.findViewById(R.id.input_ternima_identify);
		terminalPnumOuter =	(ViewGroup)addTerminalDialog.findViewById(R.id.pnum_outer);

		Button okBtn = (Button)addTerminalDialog.findViewById(R.id.addTerminal_ok);
		Button cancelBtn = (Button)addTerminalDialog.findViewById(R.id.addTerminal_cancel);
		Button deleteBtn = (Button)addTerminalDialog.findViewById(R.id.terminal_delete);
		
		dialog_tiitle = (TextView)addTerminalDialog.findViewById(R.id.dialog_tittle);
		if(isAddTag){
			dialog_tiitle.setText(R.string.add_terminal);
			terminalPnumOuter.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
		}else{
			dialog_tiitle.setText(R.string.edit_terminal_name);
			terminalPnumOuter.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		}
		nameInput.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	/**
	 * Renders rows from items. Badge, status and actions are read from p2pterminalList at the same
	 * position, so both lists must keep equal length and order.
	 */
	public class terminalListAdapter extends BaseAdapter {
		public class ViewHolder{
			ImageView statusimg;
			TextView txt;
			TextView statusTxt;
			ViewGroup terminalView;
			ViewGroup editView;
			TextView hintTxt;
			ImageView editImg;
			ImageView newImg;
			TextView editTxt;
		}
		Context ctx;
		ArrayList<IconNameBean> items;
		public terminalListAdapter(Context context, ArrayList<IconNameBean> itemList ) {
			items = itemList;
			ctx = context;
		}
		public terminalListAdapter(Context context) {
			ctx = context;
		}
		public void setDataArray(ArrayList<IconNameBean> dataList){
			items = dataList;
		}
		@Override
		public int getCount() {
			// items must be set through the constructor or setDataArray before the list asks for a
			// count.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// Every row reports id 0, so positions, not ids, identify rows.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final int idx = position;
			// Row views are inflated once and reused through the ViewHolder tag. Every field below
			// is therefore set again on each bind, so reused rows do not keep stale values.
			if(convertView == null){
				convertView = LayoutInflater.from(ctx).inflate(R.layout.terminal_list_item, parent, false);
				holder = new ViewHolder();
				holder.statusimg = (ImageView) convertView.findViewById(R.id.avs_status_icon);
				holder.txt = (TextView) convertView.findViewById(R.id.server_cell_server_name);
				holder.statusTxt = (TextView) convertView.findViewById(R.id.avs_status_txt);
				holder.terminalView = (ViewGroup)convertView.findViewById(R.id.athome_server_cell_main_bg);
				holder.editView = (ViewGroup)convertView.findViewById(R.id.athome_server_cell_edit_bg);
				holder.hintTxt = (TextView) convertView.findViewById(R.id.bubble);
				holder.editImg = (ImageView) convertView.findViewById(R.id.server_cell_edit_mode);
				holder.newImg = (ImageView) convertView.findViewById(R.id.newimg);
				holder.editTxt = (TextView) convertView.findViewById(R.id.editText);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (holder.txt != null){
				holder.txt.setText(items.get(position).name);
			}

			String terminalId = p2pterminalList.get(idx).getTerminalId();
			ArrayList<AlarmInfoType> readalarmList = null;
			// Unread alarms are looked up only for a non-empty terminal id, and their count shows
			// as a badge. For example, three unread alarms show "3".
			if((terminalId != null) && (!terminalId.equalsIgnoreCase(""))){
				readalarmList = BHUApplication.getInstance().getUnReadAlarmList(terminalId);
			}
			final ArrayList<AlarmInfoType> alarmList = readalarmList;
			if(alarmList != null && alarmList.size() > 0){
				holder.hintTxt.setVisibility(View.VISIBLE);
				holder.hintTxt.setText(alarmList.size()+"");
			}else{
				holder.hintTxt.setVisibility(View.GONE);
			}
			
			// New rows offer "add" with the add icon; owned rows offer "edit".
			if(items.get(position).isnew){
				holder.newImg.setVisibility(View.VISIBLE);
				holder.editImg.setImageResource(R.drawable.add_terminal);
				holder.editTxt.setText(R.string.add);
			}else{
				holder.newImg.setVisibility(View.GONE);
				holder.editImg.setImageResource(R.drawable.cid_list_cell_edit);
				holder.editTxt.setText(R.string.edit);
					
			}

			TerminalType terminal = p2pterminalList.get(idx);
			if(terminal != null){
				String host = terminal.getWan_ip();
				if((host != null && !host.equalsIgnoreCase("0.0.0.0" )) || 
						(terminal.getLan_ip() != null && !terminal.getLan_ip().equalsIgnoreCase("0.0.0.0"))){
					holder.statusimg.setImageResource(R.drawable.avs_status_connected);
					holder.statusTxt.setText(R.string.avs_status_online);
				}else{
					holder.statusimg.setImageResource(R.drawable.avs_status_unknow);
					holder.statusTxt.setText(R.string.avs_status_unknow);
				}
			}
			

			if(holder.editView != null){
				holder.editView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Decides between adding and renaming. The stored record found by row name
						// leads to the merged terminal by id. A terminal not yet owned opens the
						// add prompt, and an owned one, or a name not found in the store, opens
						// the rename dialog.
						ArrayList<SqliteTerminal> localTerminalList = BHUApplication.getInstance().getTernimals(isP2pLogin, BHUApplication.getInstance().getP2PUser().getUserName());
						boolean isAddStatus =false;
						int inLocalidx = DBUtil.isNameInArrayList(itemsList.get(idx).name, localTerminalList);
						if(inLocalidx != -1){
							SqliteTerminal localTernimal = localTerminalList.get(inLocalidx);
							TerminalType terminal = getTerminalFromList(localTernimal.getId());
							if(terminal.isIsbelongMe()){
								isAddStatus = false;
							}else{
								isAddStatus = true;
							}
						}
						if(isAddStatus){
							add2myAcount(idx);
						}else{
							showAddTerminalDialog(idx, DIALOG_EDIT_NAME);
						}
					}
				} );	
			}
			if(holder.terminalView != null){
				holder.terminalView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alarmList != null && alarmList.size() > 0){
							clickLocation(idx, true);
						}else{
							clickLocation(idx, false);
						}
					}
				});
			}
			if(holder.terminalView != null){
				holder.terminalView.setOnLongClickListener(new View.OnLongClickListener(){
					// A long press selects the row and opens the delete menu.
					@Override
					public boolean onLongClick(View v) {
							selTerminalIdx = idx;
							showRegistWay();
						return true;
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Linear search by id, case-insensitive. It returns the last match, or null when the id is not
	 * in p2pterminalList.
	 */
	private TerminalType getTerminalFromList(String tid){
		TerminalType terminal = null;
		for(int j = 0; j<p2pterminalList.size(); j++){
			if(p2pterminalList.get(j).getTerminalId().equalsIgnoreCase(tid)){
				terminal = p2pterminalList.get(j);
			}
		}
		return terminal;
	}
	
	/**
	 * Stores a merged terminal under the current account. The pnum also serves as its initial
	 * display name. The P2P flag is 1 and the account name is used in P2P mode; otherwise the flag
	 * is 0 and the account is "_localUser".
	 */
	private void insertP2PTerminalToLocalDB(TerminalType p2pTerminal, int imgId){
		SqliteTerminal localTerminal = new SqliteTerminal();
		localTerminal.setId(p2pTerminal.getTerminalId());
		localTerminal.setIp(p2pTerminal.getWan_ip());
		
		//手机名 ----> pnum
		localTerminal.setName(p2pTerminal.getPnum());
		localTerminal.setP2p(isP2pLogin ? 1 : 0);
		localTerminal.setPnum(p2pTerminal.getPnum());
		localTerminal.setPort(p2pTerminal.getWan_port());
		localTerminal.setImgId(imgId);
		localTerminal.setLanIp(p2pTerminal.getLan_ip());
		localTerminal.setLanPort(p2pTerminal.getLan_port());
		localTerminal.setP2psqlid(p2pTerminal.getSqlid());
		localTerminal.setP2pIp(p2pTerminal.getP2pip());
		localTerminal.setAcount(isP2pLogin ? BHUApplication.getInstance().getP2PUser().getUserName() : "_localUser");
		BHUApplication.getInstance().addAterminal(localTerminal);	
	}
}
