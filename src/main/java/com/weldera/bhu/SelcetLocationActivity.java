/*
 * Shows a list of terminals the user can pick, either from the local store under the "_localUser"
 * account or, in P2P mode, from a server list that is merged into the local store first. _oncreat
 * reads the P2P flag from the intent and calls initData, which onResume calls again. In local mode
 * initData goes straight to dealLocalList; in P2P mode GetTerminalListtsk fetches XML, parses it
 * and posts a result to updateUI, which then calls dealP2PList. Both list builders refill
 * itemsList and post MSG_UPDATE_GRIDVIEW, so the adapter is only touched from the handler. Rows
 * open the alarm or login screen, and dialogs add, rename or delete terminals, all sharing
 * selTerminalIdx and isAddTag.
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
import com.weldera.bhu.asynTsk.P2PDelTerminalAsyn;
import com.weldera.bhu.db.BHUPreference;
import com.weldera.bhu.model.AlarmInfoType;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.model.TerminalType;
import com.weldera.bhu.model.User;
import com.weldera.bhu.model.saxparser.P2PTerminalHandler;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.MMAlert;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.DBUtil;
import com.weldera.bhu.util.DisplayUtil;

import greendroid.util.Md5Util;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SelcetLocationActivity extends BaseActivity {
		String TAG = "SelcetLocationActivity";
		ListView listview;
		terminalListAdapter gridAdapter;
		ArrayList<IconNameBean> itemsList;
		ArrayList<TerminalType> p2pterminalList;
		String[] menuitem;
		String titlename;
		TransferManager trans;
		Boolean isConSucc;
		boolean isP2pLogin;
		/**
		 * What codes handled by updateUI; the handler also reacts to -22 and -33, which no code in
		 * this class sends.
		 */
		final int MSG_LOADING = 4;
		final int MSG_LOAD_TERMINAL_SUCC = 0;
		final int MSG_ERROR = 1;
		final int MSG_NETERROR = 2;
		final int MSG_PARSER_ERROR = 3;
		final int MSG_UPDATE_GRIDVIEW = 5;
		
		// 弹出框终端名称输入，title栏位
		TextView dialog_tiitle;
		// 弹出框增加终端
		CustomDialog addTerminalDialog;
		EditText nameInput;
		ViewGroup terminalPnumOuter;
		EditText ternimalpnumInput;
		// 记录编辑框里终端数据的位置
		int selTerminalIdx;
		// 加号点击还是编辑按妞点击， 相应修改添加终端ditlog的显示内容
		boolean isAddTag;
		/**
		 * Tag values passed to showAddTerminalDialog: 1 opens it in add mode, 2 in rename mode.
		 */
		final int DIALOG_ADD_TERMINAL = 1;
		final int DIALOG_EDIT_NAME = 2;
		int backTime;
		/**
		 * Row icons are picked by index modulo this array's length, e.g. index 7 gives 7 % 6 = 1,
		 * the second icon.
		 */
		int[] localIcon = { R.drawable.locaction_sel_1,
				R.drawable.locaction_sel_2, R.drawable.locaction_sel_3,
				R.drawable.locaction_sel_4, R.drawable.locaction_sel_5,
				R.drawable.locaction_sel_6 };
		@Override
		protected void _oncreat(Bundle savedInstanceState) {
			// Only the ListView is taken from the inflated list layout and added to contentLayout,
			// filling it in both directions.
			titlename = getString(R.string.sel_area);
			this.setTitle(titlename);
			this.contentLayout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listview = (ListView) inflater.inflate(
					R.layout.list, null).findViewById(R.id.list);
			listview.setDivider(null);
			contentLayout.addView(listview, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			String item = this.getResources()
					.getString(R.string.p2p_psw_modify);
			menuitem = new String[] { item };
			// This flag, false when the extra is absent, chooses local or P2P behaviour in nearly
			// every method below.
			isP2pLogin = getIntent().getBooleanExtra(
					Const.INTENT_BOOLEAN_P2P, false);
			initData();
		}

		/**
		 * Resolves the row's terminal id by matching the row name against stored terminals, so
		 * rows are tied to terminals by name, not by id. If nothing matches, findLocalId stays ""
		 * and that empty id is still passed on and saved. isViewAlarmList is true when the row had
		 * unread alarms at bind time.
		 */
		private void clickLocation(int idx, boolean isViewAlarmList) {
			String findLocalId = "";
			String localtionName = itemsList.get(idx).name;
			ArrayList<SqliteTerminal> localTerminalList = null;
			if (isP2pLogin) {
				localTerminalList = BHUApplication.getInstance().getTernimals(
						true,
						BHUApplication.getInstance().getP2PUser().getUserName());
			} else {
				localTerminalList = BHUApplication.getInstance().getTernimals(
						false,
						BHUApplication.getInstance().getP2PUser().getUserName());
			}
			if (localTerminalList != null && localTerminalList.size() > 0) {
				int idxInLoaclDB = DBUtil.isNameInArrayList(localtionName,
						localTerminalList);
				if (idxInLoaclDB != -1) {
					findLocalId = localTerminalList.get(idxInLoaclDB).getId();
				}
			}
			// Both branches save the location id and login type in the application before starting
			// the next screen, so that screen can read them back.
			if (isViewAlarmList) {
				Intent terminalAlarmIntent = new Intent(this,
						TerminalAlarmInfoActivity.class);
				terminalAlarmIntent.putExtra(Const.INTENT_LOCATION_ID,
						findLocalId);
				BHUApplication.getInstance().saveNowLocation(findLocalId);
				BHUApplication.getInstance().saveCurLoginType(isP2pLogin);
				startActivity(terminalAlarmIntent);
			} else {
				Intent loginIntent = new Intent(this,
						LoginDaliogActivity.class);
				loginIntent.putExtra(Const.INTENT_LOCATION_ID, findLocalId);
				BHUApplication.getInstance().saveNowLocation(findLocalId);
				BHUApplication.getInstance().saveCurLoginType(isP2pLogin);
				startActivity(loginIntent);
			}
		}

		private void initvar() {
			float volumeRate;
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
			int currvolume = audioManager
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.adjustVolume(AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_PLAY_SOUND);
			volumeRate = (float) (currvolume * 1.0 / maxVolume);
			BHUPreference.setVolume(volumeRate);
			Log.i(TAG, "maxVolume:::::" + maxVolume + "currvolume" + currvolume
					+ "volumeRate" + volumeRate);
		}

		/**
		 * Handles the add/rename dialog buttons, the title-bar add button and the network-error
		 * refresh view; the delete button is reached only through terminal_delete.
		 */
		@Override
		public void onClick(View v) {
			super.onClick(v);
			switch (v.getId()) {
			case R.id.addTerminal_ok:
				// An empty name shows a toast and leaves the dialog open; only a successful add or
				// rename path reaches dismiss below.
				if (!nameInput.getText().toString().equalsIgnoreCase("")) {
					if (isAddTag) {
						// Add mode also needs the identifier; break skips dismiss, so the dialog
						// stays open for correction.
						if (ternimalpnumInput.getText().toString()
								.equalsIgnoreCase("")) {
							UtilUI.showToast(
									SelcetLocationActivity.this,
									this.getResources().getString(
											R.string.empty_terminal_identifyNum));
							break;
						}
						SqliteTerminal addTernimal = new SqliteTerminal();
						addTernimal.setIp("");
						addTernimal.setPort(8080);
						addTernimal.setPnum(ternimalpnumInput.getText()
								.toString());
						addTernimal.setP2p(0);
						// A new local id is one less than the current minimum, e.g. a minimum of
						// "-3" yields "-4", which keeps new ids below existing ones.
						// Integer.valueOf throws NumberFormatException if that id is not numeric.
						int tmpTid = Integer.valueOf(BHUApplication
								.getInstance().getLocalTerminalMinId());
						String tid = String.valueOf(tmpTid - 1);
						addTernimal.setId(tid);
						// selTerminalIdx here is the last row index set by the add button, e.g. 3
						// rows give index 2 and the third icon.
						addTernimal.setImgId(localIcon[selTerminalIdx
								% (localIcon.length)]);
						addTernimal.setName(nameInput.getText().toString());
						addTernimal.setAcount("_localUser");
						BHUApplication.getInstance().addAterminal(addTernimal);
						// Port and destination id are stored under the new tid, so they must use
						// the same tid as the terminal just added.
						BHUApplication.getInstance().saveHostPort(
								Integer.valueOf(8080), tid);
						BHUApplication.getInstance().saveDestinationId(
								ternimalpnumInput.getText().toString(), tid);
						dealLocalList();
					} else {
						// Rename mode finds the stored terminal by the selected row's current
						// name; if no name matches nothing is saved, yet the dialog is still
						// dismissed below.
						ArrayList<SqliteTerminal> localTerminalList = BHUApplication
								.getInstance()
								.getTernimals(
										isP2pLogin,
										BHUApplication.getInstance()
												.getP2PUser().getUserName());
						int inLocalidx = DBUtil.isNameInArrayList(
								itemsList.get(selTerminalIdx).name,
								localTerminalList);
						if (inLocalidx != -1) {
							SqliteTerminal localTernimal = localTerminalList
									.get(inLocalidx);
							localTernimal.setName(nameInput.getText()
									.toString());
							BHUApplication.getInstance().editeAternimal(
									localTernimal);
							// The list is rebuilt for the current mode so the new name shows; in
							// P2P mode this re-merges the last fetched server list.
							if (!isP2pLogin) {
								dealLocalList();
							} else {
								dealP2PList();
							}
						}
					}
					addTerminalDialog.dismiss();
				} else {
					UtilUI.showToast(
							SelcetLocationActivity.this,
							this.getResources().getString(
									R.string.empty_terminal_name));
				}
				break;
			case R.id.addTerminal_cancel:
				addTerminalDialog.dismiss();
				break;
			case R.id.terminal_delete:
				addTerminalDialog.dismiss();
				delDialog();
				break;
			case R.id.rightOut:
				if (!isP2pLogin) {
					if (itemsList != null && itemsList.size() > 0) {
						// Adding is offered only in local mode and only once the list has rows;
						// the last row index becomes selTerminalIdx and tag 1 selects add mode.
						showAddTerminalDialog(itemsList.size() - 1, 1);
					}
				}
				break;
			case R.id.layout_netError_refresh:
				initP2PData();
				break;
			default:
				break;
			}
		}

		@Override
		protected void clean() {

		}

		/**
		 * Shows a one-item alert whose item 0 deletes the terminal at selTerminalIdx, so callers
		 * must set that index first.
		 */
		@Override
		protected void delDialog() {
			String[] item = new String[] { this.getResources().getString(
					R.string.delete) };
			MMAlert.showAlert(this, this.getResources().getString(R.string.delete_terminal), item,
					null, new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							if (whichButton == 0) {
								
								ArrayList<SqliteTerminal> localTerminalList = BHUApplication
										.getInstance()
										.getTernimals(
												isP2pLogin,
												BHUApplication.getInstance()
														.getP2PUser().getUserName());
								// The terminal is found by the row name and deleted from the local
								// store before anything else happens.
								int inLocalidx = DBUtil.isNameInArrayList(
										itemsList.get(selTerminalIdx).name,
										localTerminalList);
								if (inLocalidx != -1) {
									SqliteTerminal localTernimal = localTerminalList
											.get(inLocalidx);
									// 选中的终端，删除掉。
									BHUApplication.getInstance().deleteATerminal(localTernimal);
									// Local mode just rebuilds the list; P2P mode also asks the
									// server to delete it, using the user id, password, host and
									// the terminal's server sql id, and hands the task updateUI to
									// report back.
									if (!isP2pLogin) {
										dealLocalList();
									} else {
										User user = BHUApplication.getInstance()
												.getP2PUser();
										P2PDelTerminalAsyn delTsk = new P2PDelTerminalAsyn(
												SelcetLocationActivity.this, updateUI, String
														.valueOf(user.getId()),
														user.getPsw(),
														BHUApplication.getInstance()
																.getP2PHost(),
														localTerminalList
																.get(inLocalidx).getP2psqlid());
										delTsk.execute();
									}
								}
							}
						}
					});
		}

		/**
		 * Both modes show the loading view first. Because onResume also calls this, the list is
		 * rebuilt every time the screen returns, and P2P mode starts a new server request each
		 * time.
		 */
		private void initData() {
			if (isP2pLogin) {
				setLoading();
				initP2PData();
			} else {
				showRight();
				this.setRightResource(R.drawable.add_terminal);
				setLoading();
				dealLocalList();
			}
		}

		/**
		 * Builds rows from the local account's terminals; when there are none, stores one default
		 * terminal whose id and name are both the current minimum local id, then re-reads the
		 * store so the shown row comes from it.
		 */
		private void dealLocalList() {
			ArrayList<SqliteTerminal> localTerminalList = BHUApplication
					.getInstance().getTernimals(false, "_localUser");
			if (localTerminalList != null && localTerminalList.size() > 0) {
				itemsList = new ArrayList<IconNameBean>();
				for (int i = 0; i < localTerminalList.size(); i++) {
					IconNameBean beanAlert = new IconNameBean(
							localTerminalList.get(i).getImgId(),
							localTerminalList.get(i).getName());
					itemsList.add(beanAlert);
				}
			} else {
				/***
				 * 如果本地还没有终端，则创建一个默认终端
				 */
				SqliteTerminal firstTernimal = new SqliteTerminal();
				firstTernimal.setIp("www.device-host.example");
				firstTernimal.setPort(8080);
				firstTernimal.setPnum("");
				firstTernimal.setP2p(0);
				String tid = BHUApplication.getInstance().getLocalTerminalMinId();
				firstTernimal.setId(tid);
				firstTernimal.setImgId(localIcon[0]);
				firstTernimal.setName(tid);
				firstTernimal.setAcount("_localUser");
				BHUApplication.getInstance().addAterminal(firstTernimal);
				ArrayList<SqliteTerminal> firstLocalList = BHUApplication
						.getInstance().getTernimals(false, "_localUser");
				itemsList = new ArrayList<IconNameBean>();
				IconNameBean firstLocalBean = new IconNameBean(
						firstLocalList.get(0).getImgId(), firstLocalList.get(0)
								.getName());
				itemsList.add(firstLocalBean);
			}
			// The adapter update is posted to updateUI rather than done here, so this method and
			// dealP2PList share one refresh path.
			Message msg = new Message();
			msg.what = MSG_UPDATE_GRIDVIEW;
			updateUI.sendMessage(msg);
		}
		private void initP2PData() {
			// A new task object is created for each request.
			GetTerminalListtsk getTerminal = new GetTerminalListtsk();
			getTerminal.execute();
		}

		/**
		 * Merges the server list into the local store, then shows the store's content. A null or
		 * empty server list skips the merge and only the stored terminals are shown.
		 */
		private void dealP2PList() {
			// 请求服务端，如果服务端有数据，和本地数据库对比，如果没有，直接把服务端数据添加到本地
			// 如果服务端有数据、本地数据库也有数据，以服务端数据为准，添加本地数据中没有存储的
			ArrayList<SqliteTerminal> localTerminalList = BHUApplication
					.getInstance().getTernimals(
							true,
							BHUApplication.getInstance().getP2PUser()
									.getUserName());
			if (p2pterminalList != null && p2pterminalList.size() > 0) {
				if (localTerminalList != null && localTerminalList.size() > 0) {
					// Server entries are matched to stored ones by terminal id: matches get fresh
					// WAN, LAN, P2P and pnum values, others are inserted with an icon chosen by
					// their server index.
					for (int i = 0; i < p2pterminalList.size(); i++) {
						TerminalType p2pTerminal = p2pterminalList.get(i);
						int inLocalidx = DBUtil.isInArrayList(
								p2pTerminal.getTerminalId(), localTerminalList);
						if (inLocalidx != -1) {
							SqliteTerminal localTernimal = localTerminalList
									.get(inLocalidx);
							localTernimal.setIp(p2pTerminal.getWan_ip());
							localTernimal.setPort(p2pTerminal.getWan_port());
							localTernimal.setPnum(p2pTerminal.getPnum());
							localTernimal.setLanIp(p2pTerminal.getLan_ip());
							localTernimal.setLanPort(p2pTerminal.getLan_port());
							localTernimal.setP2psqlid(p2pTerminal.getSqlid());
							localTernimal.setP2pIp(p2pTerminal.getP2pip());
							BHUApplication.getInstance().editeAternimal(
									localTernimal);
						} else {
							insertP2PTerminalToLocalDB(p2pTerminal, localIcon[i
									% (localIcon.length)]);
						}
					}
					// 删除服务器上终端在本地库里有， 但没在服务器查到的终端
					ArrayList<SqliteTerminal> localterminalsWithAcount = BHUApplication
							.getInstance().getTernimals(
									true,
									BHUApplication.getInstance().getP2PUser()
											.getUserName());
					// After merging, the store is re-read and any entry whose id, compared
					// ignoring case, is missing from the server list is deleted, so the store
					// mirrors the server.
					for (SqliteTerminal t : localterminalsWithAcount) {
						boolean isIn = false;
						for (int i = 0; i < p2pterminalList.size(); i++) {
							if (t.getId().equalsIgnoreCase(
									p2pterminalList.get(i).getTerminalId())) {
								isIn = true;
							}
						}
						if (!isIn) {
							BHUApplication.getInstance().deleteATerminal(t);
						}
					}
				} else {
					// With nothing stored yet, every server entry is inserted as new.
					for (int i = 0; i < p2pterminalList.size(); i++) {
						TerminalType p2pTerminal = p2pterminalList.get(i);
						insertP2PTerminalToLocalDB(p2pTerminal, localIcon[i
								% (localIcon.length)]);
					}
				}
			}
			ArrayList<SqliteTerminal> localDBList = BHUApplication
					.getInstance().getTernimals(
							true,
							BHUApplication.getInstance().getP2PUser()
									.getUserName());
			// When the store ends up empty, itemsList keeps its previous contents, so the handler
			// redraws the old rows, or nothing if none were ever loaded.
			if (localDBList != null && localDBList.size() > 0) {
				itemsList = new ArrayList<IconNameBean>();
				for (int i = 0; i < localDBList.size(); i++) {
					IconNameBean beanAlert = new IconNameBean(localDBList.get(i).getImgId(),
							localDBList.get(i).getName());
					itemsList.add(beanAlert);
				}
			}
			Message msg = new Message();
			msg.what = MSG_UPDATE_GRIDVIEW;
			updateUI.sendMessage(msg);
		}

		/**
		 * Copies a server terminal into a new stored record marked p2p 1 under the P2P user's
		 * account; its display name starts as its pnum.
		 */
		private void insertP2PTerminalToLocalDB(TerminalType p2pTerminal,
				int imgId) {
			SqliteTerminal localTerminal = new SqliteTerminal();
			localTerminal.setId(p2pTerminal.getTerminalId());
			localTerminal.setIp(p2pTerminal.getWan_ip());
			localTerminal.setName(p2pTerminal.getPnum());
			localTerminal.setP2p(1);
			localTerminal.setPnum(p2pTerminal.getPnum());
			localTerminal.setPort(p2pTerminal.getWan_port());
			localTerminal.setImgId(imgId);
			localTerminal.setLanIp(p2pTerminal.getLan_ip());
			localTerminal.setLanPort(p2pTerminal.getLan_port());
			localTerminal.setP2psqlid(p2pTerminal.getSqlid());
			localTerminal.setP2pIp(p2pTerminal.getP2pip());
			localTerminal.setAcount(BHUApplication.getInstance().getP2PUser()
					.getUserName());
			BHUApplication.getInstance().addAterminal(localTerminal);
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onResume() {
			super.onResume();
			initData();
		}

		/**
		 * Created during activity construction without a Looper argument, so it runs on the main
		 * thread and is where every UI change in this class happens.
		 */
		Handler updateUI = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent only after a non-empty server list was parsed, so dealP2PList always has
				// server data when it is called from here.
				case MSG_LOAD_TERMINAL_SUCC:
					// P2P 登陆成功，把服务器上的终端同步到本地数据库。
					dealP2PList();
					break;
				case MSG_NETERROR:
				case MSG_PARSER_ERROR:
					// Network and parse failures show the refresh view; its click goes to onClick,
					// which calls initP2PData for a fresh request.
					setNetErrorRefresh();
					mLayoutRefreshNetWorkErorr.setOnClickListener(SelcetLocationActivity.this);
					break;
				case MSG_ERROR:
					setHintText(SelcetLocationActivity.this.getString(R.string.no_device));
					break;
				case -22:
					initP2PData();
					break;
				case MSG_UPDATE_GRIDVIEW:
					// A null itemsList means no rows were built yet, so nothing is shown. The
					// adapter is created once and later updates only swap its list and notify.
					if (itemsList != null) {
						setDataSucc();
						if (gridAdapter == null) {
							gridAdapter = new terminalListAdapter(
									SelcetLocationActivity.this);
							gridAdapter.setDataArray(itemsList);
							listview.setAdapter(gridAdapter);
						} else {
							gridAdapter.setDataArray(itemsList);
							gridAdapter.notifyDataSetChanged();
						}
					}
					break;
				case -33:
					String errMdg = (String) msg.obj;
					UtilUI.showToast(
							SelcetLocationActivity.this,
							errMdg);
					break;
				default:
					break;
				}
			};
		};
		// 声明异步线程获取远程服务器的数据
		class GetTerminalListtsk extends LoadAsy {
			public GetTerminalListtsk() {
				super.setContext(SelcetLocationActivity.this, SelcetLocationActivity.this.getString(R.string.update_device));
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				User user = BHUApplication.getInstance().getP2PUser();
				String param = "";
				// The query carries the user id as mid and the MD5 of the password as pwd,
				// URL-encoded and appended to the host plus terminal-list path.
				List<NameValuePair> httpparams = new ArrayList<NameValuePair>();
				httpparams.add(new BasicNameValuePair("mid", String
						.valueOf(user.getId())));
				httpparams
						.add(new BasicNameValuePair("pwd", Md5Util.md5(user.getPsw())));
				String hostUrl = BHUApplication.getInstance().getP2PHost();
				HttpClient client = new DefaultHttpClient();
				try {
					param=URLEncodedUtils.format(httpparams, "UTF-8");  
					HttpGet getMethod = new HttpGet(hostUrl
							+ Const.P2P_GET_TERMINAL_URL + param);
					HttpResponse response = client.execute(getMethod);
					int responseCode = response.getStatusLine().getStatusCode();
					// Only an HTTP 200 yields a body; any other status or any caught exception
					// returns null, which dealOnPostExecute reports as a network error.
					if (responseCode == HttpStatus.SC_OK) {
						result = EntityUtils.toString(response.getEntity(),
								"utf-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} finally {
					// The connection manager is shut down on every path, since each request
					// creates its own client.
					client.getConnectionManager().shutdown();
				}
				return result;
			}

			/**
			 * Parses the body with P2PTerminalHandler: a non-empty list triggers the merge, an
			 * empty one shows the no-device hint, and any parse exception is reported as
			 * MSG_PARSER_ERROR.
			 */
			@Override
			public void dealOnPostExecute(String result) {
				if (result != null) {
					Message msg = new Message();
					try {
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						SAXParser parser = factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						P2PTerminalHandler handler = new P2PTerminalHandler();
						reader.setContentHandler(handler);
						StringReader r = new StringReader(result);
						reader.parse(new InputSource(r));
						p2pterminalList = handler.getTerminals();
						if (p2pterminalList.size() > 0) {
							msg.what = MSG_LOAD_TERMINAL_SUCC;
							updateUI.sendMessage(msg);
						} else {
							msg.what = MSG_ERROR;
							updateUI.sendMessage(msg);
						}
					} catch (Exception e) {
						msg = new Message();
						msg.what = MSG_PARSER_ERROR;
						updateUI.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = MSG_NETERROR;
					updateUI.sendMessage(msg);
				}
			}
		}

		// 设置定位列表数据
		public class terminalListAdapter extends BaseAdapter {
			ArrayList<IconNameBean> items;
			Context ctx;

			public terminalListAdapter(Context context,
					ArrayList<IconNameBean> itemList) {
				items = itemList;
				this.ctx = context;
			}

			public terminalListAdapter(Context context) {
				this.ctx = context;
			}

			public void setDataArray(ArrayList<IconNameBean> dataList) {
				items = dataList;
			}
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Rows have no stable id, so 0 is returned for every position.
				return 0;
			}

			
			/**
			 * Caches a row's child views in the convertView tag so recycled rows skip
			 * findViewById.
			 */
			public class ViewHolder {
				ImageView statusimg;
				TextView txt;
				TextView statusTxt;
				ViewGroup terminalView;
				ViewGroup editView;
				TextView hintTxt;
			}
			/**
			 * On each bind, looks up the row's terminal id by name, shows the unread-alarm count
			 * and online status, and reattaches click listeners so a recycled view captures its
			 * current position. Every bind queries the store again.
			 */
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final ViewHolder holder;
				final int idx = position;
				if (convertView == null) {
					convertView = LayoutInflater.from(ctx).inflate(
							R.layout.terminal_list_item, parent, false);
					holder = new ViewHolder();
					holder.statusimg = (ImageView) convertView
							.findViewById(R.id.avs_status_icon);
					holder.txt = (TextView) convertView
							.findViewById(R.id.server_cell_server_name);
					holder.statusTxt = (TextView) convertView.findViewById(R.id.avs_status_txt);
					holder.terminalView = (ViewGroup) convertView.findViewById(R.id.athome_server_cell_main_bg);
					holder.editView = (ViewGroup) convertView.findViewById(R.id.athome_server_cell_edit_bg);
					holder.hintTxt = (TextView) convertView.findViewById(R.id.bubble);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				if (holder.txt != null) {
					holder.txt.setText((String) (items.get(position).name));
				}
				String acount = "_localUser";
				if (isP2pLogin) {
					acount = BHUApplication.getInstance().getP2PUser()
							.getUserName();
				}
				ArrayList<SqliteTerminal> localTerminalList = BHUApplication
						.getInstance().getTernimals(isP2pLogin, acount);
				String terminalId = "";
				if (localTerminalList != null && localTerminalList.size() > 0) {
					int idxInLoaclDB = DBUtil.isNameInArrayList(
							(String) (items.get(position).name),
							localTerminalList);
					if (idxInLoaclDB != -1) {
						terminalId = localTerminalList.get(idxInLoaclDB).getId();
					}
				}
				final ArrayList<AlarmInfoType> alarmList = BHUApplication
						.getInstance().getUnReadAlarmList(terminalId);
				// The badge shows the unread count, e.g. 3 unread alarms show "3"; with none it is
				// hidden so recycled rows don't keep an old count.
				if (alarmList != null && alarmList.size() > 0) {
					holder.hintTxt.setVisibility(View.VISIBLE);
					holder.hintTxt.setText("" + alarmList.size());
				} else {
					holder.hintTxt.setVisibility(View.GONE);
				}
				// 显示终端是否在线
				SqliteTerminal terminal = BHUApplication.getInstance().getAterminal(terminalId, isP2pLogin);
				if (terminal != null) {
					String host = terminal.getIp();
					if (host != null && !host.equalsIgnoreCase("0.0.0.0")) {
						holder.statusimg.setImageResource(R.drawable.avs_status_connected);
						holder.statusTxt.setText(R.string.avs_status_online);
					} else {
						holder.statusimg.setImageResource(R.drawable.avs_status_unknow);
						holder.statusTxt.setText(R.string.avs_status_unknow);
					}
				}
				// 点击编辑终端
				if (holder.editView != null) {
					holder.editView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isP2pLogin) {
								showAddTerminalDialog(idx, 2);
							} else {
								if (idx != listview.getCount()) {
									showAddTerminalDialog(idx, 2);
								}
							}
						}
					});
				}
				if (holder.terminalView != null) {
					holder.terminalView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The alarm list captured at bind time decides the target:
									// unread alarms open the alarm screen, otherwise the login
									// screen.
									if (alarmList != null && alarmList.size() > 0) {
										clickLocation(idx, true);
									} else {
										clickLocation(idx, false);
									}
								}
							});
				}
				if (holder.terminalView != null) {
					holder.terminalView
							.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									//长按删除该终端
									selTerminalIdx = idx;
									delDialog();
									return true;
								}
							});
				}
				return convertView;
			}
		}

		// 弹出添加或编辑终端名称的对话框
		private void showAddTerminalDialog(int idx, int tag) {
			if (tag == 1) {
				isAddTag = true;
			} else if (tag == 2) {
				isAddTag = false;
			}
			selTerminalIdx = idx;
			// The dialog spans the full screen width and wraps its content height.
			int width = DisplayUtil.getSreenHWidth(this);
			addTerminalDialog = new CustomDialog(this, width,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					R.layout.dialog_add_terminal, R.style.MyDialog);
			addTerminalDialog.show();
			nameInput = (EditText) addTerminalDialog
					.findViewById(R.id.input_ternima_name);
			ternimalpnumInput = (EditText) addTerminalDialog
					.findViewById(R.id.input_ternima_identify);
			terminalPnumOuter = (ViewGroup) addTerminalDialog
					.findViewById(R.id.pnum_outer);
			Button okBtn = (Button) addTerminalDialog
					.findViewById(R.id.addTerminal_ok);
			Button cancelBtn = (Button) addTerminalDialog
					.findViewById(R.id.addTerminal_cancel);
			Button deleteBtn = (Button) addTerminalDialog.findViewById(R.id.terminal_delete);
			dialog_tiitle = (TextView) addTerminalDialog
					.findViewById(R.id.dialog_tittle);
			if (isAddTag) {
				dialog_tiitle.setText(R.string.add_terminal);
				terminalPnumOuter.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
			} else {
				dialog_tiitle.setText(R.string.edit_terminal_name);
				terminalPnumOuter.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
			}
			// The buttons route to the activity's onClick, which tells them apart by view id.
			nameInput.setOnClickListener(this);
			okBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
		}
	}
