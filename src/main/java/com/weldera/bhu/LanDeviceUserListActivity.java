/*
 * Loads a network device's user configuration over the LAN and shows each user as an expandable
 * list row, where the name, password, password confirmation, phone id, user type and status can be
 * edited, then writes the edited list back. _oncreat builds the views and starts
 * LocalConfigReadAsyn with this activity as its callback, and getData parses the returned text on
 * a worker thread into userList and a set of position-keyed maps. It then posts message 1 to
 * mHandler, which attaches the adapter. Edits from dialogs and radio groups go only into those
 * maps. On save, setuserList copies them into userList and checkPswSame must pass before a worker
 * thread calls saveUserConfig and posts -29 (finish) or 0 (error text).
 */
package com.weldera.bhu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.LocalConfigReadAsyn;
import com.weldera.bhu.model.deviceMessage.ConfigType.USER_CONFIG;
import com.weldera.bhu.model.deviceMessage.configParser.ConfigUserParser;
import com.weldera.bhu.model.deviceMessage.configParser.onGetDataSucc;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.CustomDialog;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.DisplayUtil;
import com.weldera.bhu.util.IniEditor;
import com.weldera.bhu.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class LanDeviceUserListActivity extends BaseActivity implements
		OnItemClickListener, onGetDataSucc {
	ListView listview;
	userListAdapter terminalAdaper;
	/**
	 * Static, so every instance of this activity shares it; null until getData parses a config,
	 * and setuserList writes edits directly into its elements before saving.
	 */
	static ArrayList<USER_CONFIG> userList;
	Context ctx;
	LocalConfigReadAsyn getUserConfig;
	CustomDialog addTerminalDialog;
	TextView dialog_tiitle, dialog_head;
	String tittle;
	ViewGroup foot;
	boolean isAddTag;
	EditText pswInput;
	/**
	 * Row index of the currently open edit dialog; the dialog's OK handler reads it to know which
	 * map entry to write.
	 */
	int userIdx;
	/**
	 * These maps are keyed by row position 0..size-1 and rebuilt in getData; the adapter reads
	 * them, dialogs and radio listeners write them, and they hold every edit until save. typeMap
	 * uses 0 for admin and 1 otherwise, statusMap 1 for enabled and 0 for forbidden.
	 */
	HashMap<Integer, Boolean> expandHashMap;
	HashMap<Integer, Integer> typeMap;
	HashMap<Integer, String> nameMap;
	HashMap<Integer, String> pswMap;
	HashMap<Integer, String> pswConfirmMap;
	HashMap<Integer, String> phoneIdMap;
	HashMap<Integer, Integer> statusMap;
	int curDeviceIdx;
	IniEditor ini;
	/**
	 * Raw config text from the reader; it is both parsed into users and passed back to
	 * saveUserConfig as the base for writing.
	 */
	String myConfig;
	int listItemheight;

	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx = this;
		initUI();
		addListener();
		loadData();
	}

	/**
	 * Any earlier read task is cancelled first so only one callback can arrive; without a known
	 * host and nonzero port nothing starts and the list stays empty.
	 */
	private void loadData() {
		if (getUserConfig != null) {
			getUserConfig.cancel(true);
			getUserConfig = null;
		}
		String host = BHUApplication.getInstance().getDeviceHost();
		int port = BHUApplication.getInstance().getDevicePort();
		if (host != null && port != 0) {
			getUserConfig = new LocalConfigReadAsyn(mHandler, ctx,
					getResources().getString(R.string.search_now)+getResources().getString(R.string.device_user), this);
			getUserConfig.execute();
		}
	}

	/**
	 * The inflated layout goes into the base class's contentLayout; the right-hand button becomes
	 * the save action handled as rightOut in onClick.
	 */
	private void initUI() {
		showRight();
		setRightResource(R.drawable.save_ok);
		tittle_txt.setText(R.string.list_user);
		LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View devceSettingMain = flater.inflate(R.layout.device_user_list, null);
		listview = (ListView) devceSettingMain.findViewById(R.id.list);
		listview.setDivider(null);
		// With no divider drawable, the 15-pixel divider height leaves blank spacing between rows.
		listview.setDividerHeight(15);
		contentLayout.addView(devceSettingMain,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));

	}

	private void addListener() {
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.rightOut) {// save
			setuserList();
			if(!checkPswSame())
				return;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(userList!=null) {					
						boolean isSave=new ConfigUserParser(LanDeviceUserListActivity.this).saveUserConfig(myConfig, userList);
						if(isSave){
							Message msg=Message.obtain(mHandler);
							msg.what=-29;
							msg.sendToTarget();
						}else {
							Message msg=Message.obtain(mHandler);
							msg.what=0;
							msg.obj=getString(R.string.save)+getString(R.string.device_setting)+getString(R.string.fail);
							msg.sendToTarget();
						}
					}
				}
			}).start();
		}
		if (v.getId() == R.id.cancel) {// cancel
			this.finish();
		}
	}

	/**
	 * Rows are built only from the maps by position; getItem and getItemId carry no data, and each
	 * getView call inflates a fresh row rather than reusing convertView, so listeners are rebound
	 * with the current position every time.
	 */
	public class userListAdapter extends BaseAdapter {
		Context ctx;

		public userListAdapter(Context context) {
			ctx = context;
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			ViewHolder holder;
			final int idx = position;
			view = (LayoutInflater.from(this.ctx)).inflate(
					R.layout.device_user_list_item, parent, false);
			holder = new ViewHolder();
			holder.statusimg = (ImageView) view.findViewById(R.id.avs_status_icon);
			holder.userTitle = (TextView) view.findViewById(R.id.user_item_name);
			holder.headImg = (ImageView) view.findViewById(R.id.user_icon);
			holder.arrImg = (ImageView) view.findViewById(R.id.expand);
			holder.itemExpanLayout = (ViewGroup) view.findViewById(R.id.userInfo);
			holder.imeiBtn = (Button) view.findViewById(R.id.getImeiBtn);
			holder.userNameEdit = (EditText) view.findViewById(R.id.userName);
			holder.pswEdit = (EditText) view.findViewById(R.id.psw);
			holder.pswConfirmEdit = (EditText) view.findViewById(R.id.psw_conform);
			holder.phoneImeiEdit = (EditText) view.findViewById(R.id.imei);
			holder.userTypeRadio = (RadioGroup) view.findViewById(R.id.typeRadio);
			holder.statusRadio = (RadioGroup) view.findViewById(R.id.statusRadio);
			holder.userNameEdit.setFocusable(true);
			holder.pswEdit.setFocusable(true);
			holder.phoneImeiEdit.setFocusable(true);
			holder.pswConfirmEdit.setFocusable(true);

			// Unboxing requires an entry for every position, which getData puts for each parsed
			// user.
			if (expandHashMap.get(position).booleanValue() == true) {
				holder.itemExpanLayout.setVisibility(View.VISIBLE);
				holder.arrImg.setImageResource(R.drawable.down_arr);
			} else {
				holder.itemExpanLayout.setVisibility(View.GONE);
				holder.arrImg.setImageResource(R.drawable.right_arr);
			}
			// The status icon is changed only for enabled users; other rows keep the layout's
			// default icon.
			if(statusMap.get(position)==1)
				holder.statusimg.setImageResource(R.drawable.avs_status_connected);
			// 1-based fallback title: position 2 with an empty or null name shows the user label
			// followed by 3, and the name field stays blank.
			int usersq = position + 1;
			if (nameMap.get(position) != null&& !nameMap.get(position).equalsIgnoreCase("")) {
				holder.userTitle.setText(nameMap.get(position));
				holder.userNameEdit.setText(nameMap.get(position));
			} else {
				holder.userTitle.setText(getString(R.string.user)+ usersq);
			}

			holder.pswEdit.setText(pswMap.get(position));
			holder.pswConfirmEdit.setText(pswConfirmMap.get(position));
			// Type 1 gives the guest icon and any other value the administrator icon, while the
			// radio shows admin only for 0; for example, type 2 shows the administrator icon with
			// the normal radio checked.
			holder.headImg.setImageResource((typeMap.get(position) == 1) ? R.drawable.guest
							: R.drawable.administrato);
			holder.userTypeRadio
					.check((typeMap.get(position) == 0) ? R.id.adminType
							: R.id.normalType);
			holder.statusRadio
					.check((statusMap.get(position) == 1) ? R.id.user_enable
							: R.id.user_forbiden);
			holder.phoneImeiEdit.setText(phoneIdMap.get(position));

			// Reads this phone's IMEI through Tools, stores it for the row and mirrors it into the
			// field.
			holder.imeiBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String imei = Tools.getIMEI(ctx);
					phoneIdMap.put(idx, imei);
					holder.phoneImeiEdit.setText(imei);
				}
			});

			// Tapping an edit field opens a dialog instead of typing in place; the dialog's OK
			// handler writes both the field and the matching map.
			holder.pswEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditDialog(idx,
							getResources().getString(R.string.login_label_password),
							holder.pswEdit.getEditableText().toString(),
							holder.pswEdit);
				}
			});
			holder.userNameEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditDialog(idx,	getResources().getString(R.string.login_label_username),
							holder.userNameEdit.getEditableText().toString(),
							holder.userNameEdit);
				}
			});
			holder.pswConfirmEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditDialog( idx, getResources().getString(R.string.psw_conform),
							holder.pswConfirmEdit.getEditableText().toString(),
							holder.pswConfirmEdit);
				}
			});
			holder.phoneImeiEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditDialog( idx,getResources().getString(R.string.imei),
							holder.phoneImeiEdit.getEditableText().toString(),
							holder.phoneImeiEdit);
				}
			});

			// Listeners are attached after the check calls above, so setting the initial state
			// does not write back into typeMap or statusMap.
			holder.userTypeRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,int checkedId) {
							if (checkedId == R.id.adminType) {
								typeMap.put(idx, 0);
							} else {
								typeMap.put(idx, 1);
							}
						}
					});
			holder.statusRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,int checkedId) {
							if (checkedId == R.id.user_forbiden) {
								statusMap.put(idx, 0);
							} else {
								statusMap.put(idx, 1);
							}
						}
					});

			// Tapping the expanded panel collapses the row through changeItem and redraws the list
			// from the maps.
			holder.itemExpanLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeItem(idx );	
					holder.userNameEdit.setFocusable(false);
					terminalAdaper.notifyDataSetChanged();
				}
			});

			return view;
		}

		public class ViewHolder {
			ImageView headImg,statusimg;
			TextView userTitle;
			Button imeiBtn;
			EditText userNameEdit;
			EditText pswEdit;
			EditText pswConfirmEdit;
			EditText phoneImeiEdit;
			RadioGroup userTypeRadio;
			RadioGroup statusRadio;
			ImageView arrImg;
			ViewGroup itemExpanLayout;
		}

	}

	/**
	 * Runs on the main thread: 1 means users were parsed and the adapter can be attached, 0 shows
	 * msg.obj as hint text, and -29 means the save succeeded and closes the screen.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				setDataSucc();
				listview.setVisibility(View.VISIBLE);
				terminalAdaper = new userListAdapter(ctx);
				listview.setAdapter(terminalAdaper);
				listItemheight=listview.getMeasuredHeight();
				terminalAdaper.notifyDataSetChanged();

				break;

			case 0:
				setHintText((String) msg.obj);
				break;
				
			case -29:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		changeItem(position);
		terminalAdaper.notifyDataSetChanged();
	}

	/**
	 * Flips the row's expand flag; when a row opens, the list lets its children take focus so the
	 * edit fields inside can receive it, and collapsing leaves that setting unchanged.
	 */
	private void changeItem(int position) {
		boolean flag = expandHashMap.get(position);
		if (flag) {
			flag = false;
		} else {
			flag = true;
		}
		if (flag) {
			listview.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		expandHashMap.put(position, flag);
	
	}

	/**
	 * Which map is written depends on the id of relationEdit, and the index comes from the userIdx
	 * field rather than from a parameter, so it reflects the most recently opened dialog. Password
	 * and confirmation fields get a numeric password keyboard, while the others get plain text.
	 */
	private void showEditDialog(int idx,String tittle,String txt, final EditText relationEdit) {
		userIdx = idx;
		int width = DisplayUtil.getSreenHWidth(this);
		addTerminalDialog = new CustomDialog(this, width, LayoutParams.WRAP_CONTENT,R.layout.dialog_set_device_psw, R.style.MyDialog);
		addTerminalDialog.show();
		pswInput = ((EditText) addTerminalDialog.findViewById(R.id.input_ternima_psw));
		pswInput.setText(txt);
		if(relationEdit.getId() == R.id.psw||relationEdit.getId() == R.id.psw_conform){
			pswInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			
		}else {
			pswInput.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		Button okBtn = (Button) addTerminalDialog.findViewById(R.id.addTerminal_ok);
		Button cancelBtn = (Button) addTerminalDialog.findViewById(R.id.addTerminal_cancel);
		dialog_tiitle = (TextView) addTerminalDialog.findViewById(R.id.dialog_tittle);
		dialog_tiitle.setText(tittle);
		dialog_head = (TextView) addTerminalDialog.findViewById(R.id.dialogHead);
		dialog_head.setText(tittle);

		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String txt = pswInput.getEditableText().toString();
				relationEdit.setText(txt);
				if (relationEdit.getId() == R.id.userName) {
					nameMap.put(userIdx, txt);
				}
				if (relationEdit.getId() == R.id.psw) {
					pswMap.put(userIdx, txt);
				}
				if (relationEdit.getId() == R.id.psw_conform) {
					pswConfirmMap.put(userIdx, txt);
					// A mismatch is reported right away by toast, but the typed confirmation is
					// still stored.
					checkPswSame();
				}
				if (relationEdit.getId() == R.id.imei) {
					phoneIdMap.put(userIdx, txt);
				}
				terminalAdaper.notifyDataSetChanged();
				addTerminalDialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addTerminalDialog.dismiss();
			}
		});
	}

	@Override
	protected void clean() {

	}

	/**
	 * Compares each password with its confirmation, ignoring case, for indexes 0..size-1, and
	 * returns false at the first mismatch with a toast naming that user. For example,
	 * {0:"1234",1:"55"} against {0:"1234",1:"56"} stops at index 1. An exception inside the
	 * comparison, such as a null stored password, is caught and that index is skipped. Missing or
	 * empty maps give false with the incomplete-password toast.
	 */
	private boolean checkPswSame() {
		boolean isSame=true;
		if (pswMap != null && pswMap.size() > 0) {// 判断密码是否匹配
			if (pswConfirmMap != null && pswConfirmMap.size() > 0) {
				int size = pswMap.size();					
					for (int i = 0; i < size; i++) {
						try {
							if (!pswMap.get(i).equalsIgnoreCase(pswConfirmMap.get(i))) {
								UtilUI.showToast(ctx,nameMap.get(i)+ getString(R.string.err_diffrent_psw));
								return false;
							}
						} catch (Exception e) {
						}
					}				
			} else {
				isSame = false;
			}
		} else {
			isSame = false;
		}
		if(isSame==false) {
			UtilUI.showToast(ctx,getString(R.string.device_psw_uncomplet));
			return isSame;
		}else {
			return isSame;
		}
	}

	@Override
	public void getData(String configStr) {
		myConfig=configStr;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				userList = new ConfigUserParser(LanDeviceUserListActivity.this)
						.parserUser(myConfig);
				expandHashMap = new HashMap<Integer, Boolean>();
				typeMap = new HashMap<Integer, Integer>();
				nameMap = new HashMap<Integer, String>();
				pswMap = new HashMap<Integer, String>();
				pswConfirmMap = new HashMap<Integer, String>();
				phoneIdMap = new HashMap<Integer, String>();
				statusMap=new HashMap<Integer, Integer>();
				if(userList!=null&&userList.size()>0){
					for (int i = 0; i < userList.size(); i++) {
						USER_CONFIG user = userList.get(i);
						expandHashMap.put(i, false);
						typeMap.put(i, user.user_type);
						nameMap.put(i, user.userName);
						pswMap.put(i, user.password);
						pswConfirmMap.put(i,user.password);
						phoneIdMap.put(i, user.phone_id);
						statusMap.put(i, user.user_enabled);
					}
					Message msg=Message.obtain(mHandler);
					msg.what=1;
					msg.sendToTarget();
				}else{
					Message msg=Message.obtain(mHandler);
					msg.what=0;
					msg.obj=ctx.getResources().getString(R.string.fail);
					msg.sendToTarget();
				}
			}
		}).start();

	}
	
	/**
	 * Copies each map value back into the user at the same index; a missing or null entry leaves
	 * that field as parsed. The confirmation map is not copied because it serves only for
	 * checking.
	 */
	private void setuserList(){
		// nothing loaded yet (or loading failed)
		if(userList==null)
			return;
		int size=userList.size();
		for (int i=0;i<size;i++) {
			if(typeMap!=null&&typeMap.get(i)!=null)
				userList.get(i).user_type=typeMap.get(i);
			if(nameMap!=null&&nameMap.get(i)!=null)
				userList.get(i).userName=nameMap.get(i);
			if(pswMap!=null&&pswMap.get(i)!=null)
				userList.get(i).password=pswMap.get(i);
			if(phoneIdMap!=null&&phoneIdMap.get(i)!=null)
				userList.get(i).phone_id=phoneIdMap.get(i);
			if(statusMap!=null&&statusMap.get(i)!=null)
				userList.get(i).user_enabled=statusMap.get(i);
		}
	}

	public class UserItemBean {
		public USER_CONFIG user;
		public boolean isExpand;
	}
}
