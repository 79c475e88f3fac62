/*
 * Runs phone-number registration as three panels in one screen. A TimerTask polling every 100 ms
 * enables the register button while the number field is non-empty. Pressing it sends the number
 * with P2PRegistAsyn; when uiHandler gets -24, the polling stops and the validation panel opens
 * with a 160-second countdown on its own thread. The code is then sent with P2PValidAsyn, and on
 * -26 the success panel shows the number and its last five characters as the initial password,
 * which the save button stores as the P2P user. Background work changes views only by posting
 * messages to uiHandler.
 */
package com.weldera.bhu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.asynTsk.P2PRegistAsyn;
import com.weldera.bhu.asynTsk.P2PValidAsyn;
import com.weldera.bhu.model.User;
import com.weldera.bhu.ui.BaseActivity;
import com.weldera.bhu.ui.ClearEditText;
import com.weldera.bhu.ui.UtilUI;

import java.util.Timer;
import java.util.TimerTask;

public class P2pRegistActivity extends BaseActivity{
	Button registBtn;
	ClearEditText phoneNumInput;
	ClearEditText validInput;
	
	ViewGroup registOuter;
	ViewGroup ValidOuter;
	
	
	TextView rcvPhoneTxt;
	TextView leftTimeTxt;
	Button validBtn;
	Context ctx;
	
	
	ViewGroup registSuccOuter;
	Button saveuserBtn;
	Button okBtn;

	TextView validokPhone;
	TextView validokPsw;

	
	/**
	 * checkTsk and timer are replaced when the validation panel opens, so they refer to whichever
	 * polling phase was started last.
	 */
	CheckInputNumTsk checkTsk;
	P2PRegistAsyn registTsk;
	P2PValidAsyn validTsk;
	Timer timer;
	
	/**
	 * Captured when registration is sent. Validation, the success panel and the saved user all use
	 * this copy, not the field's current text.
	 */
	String sendPhone;
	
	/**
	 * Local codes run from -1 to -5. The handler also reacts to -24 to -27, which are not sent
	 * from this class.
	 */
	public final int MSG_SHOW_REDIST_BTN=-1;
	public final int MSG_MINUS_TIME=-2;
	public final int MSG_STOP_MINUS_TIME=-3;
	public final int MSG_SHOE_VALID_BTN=-4;
	public final int MSG_FORBID_REGIST_BTN=-5;

	
	int TYPE_PHONE_NUM=1;
	int TYPE_VALID_NUM=2;
	
	
	
	@Override
	protected void _oncreat(Bundle savedInstanceState) {
		ctx=this;
		
		tittle_txt.setText(getResources().getString(R.string.p2p_regist));
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = inflater.inflate(R.layout.p2p_regist, null);
		
		registBtn=(Button) layoutView.findViewById(R.id.registBtn);
		phoneNumInput=(ClearEditText) layoutView.findViewById(R.id.phonenum_edit);
		validInput=(ClearEditText) layoutView.findViewById(R.id.valid_edit);
		registOuter=(ViewGroup) layoutView.findViewById(R.id.registerMsgOuter);
		ValidOuter=(ViewGroup) layoutView.findViewById(R.id.validOuter);
		rcvPhoneTxt=(TextView) layoutView.findViewById(R.id.rcv_phone);
		leftTimeTxt=(TextView) layoutView.findViewById(R.id.leftTime);
		validBtn=(Button) layoutView.findViewById(R.id.validBtn);
		registSuccOuter=(ViewGroup)layoutView.findViewById(R.id.validSuccOuter);
		saveuserBtn=(Button) layoutView.findViewById(R.id.saveP2p);
		okBtn=(Button) layoutView.findViewById(R.id.ok);
		validokPhone=(TextView)layoutView.findViewById(R.id.show_phoneNum);
		validokPsw=(TextView) layoutView.findViewById(R.id.show_phonepsw);
		
		contentLayout.addView(layoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		addListerner();
		
		
		// The first polling phase watches the phone field; with a 100 ms delay and period, the
		// button state follows typing within about a tenth of a second.
		checkTsk=new CheckInputNumTsk(TYPE_PHONE_NUM);
		timer = new Timer();
		timer.schedule(checkTsk, 100, 100);
	}


	Handler uiHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
                    // Each branch tests a different code, so at most one runs per message, even
                    // though these are separate ifs rather than else-ifs.
                    if (msg.what == MSG_SHOW_REDIST_BTN) {
                	registBtn.setEnabled(true);
                    registBtn.setBackgroundResource(R.drawable.btn_style_one);
                    registBtn.setTextColor(getResources().getColor(R.color.white));
                    }
                    if(msg.what==MSG_FORBID_REGIST_BTN){
                	registBtn.setEnabled(false);
                	registBtn.setBackgroundResource(R.color.grey);
                	registBtn.setTextColor(getResources().getColor(R.color.black));
                    }
                    // Registration was accepted. The phone polling is cancelled and both
                    // references are dropped before showValidLayout makes a fresh Timer, because a
                    // cancelled Timer cannot be scheduled again.
                    if(msg.what==-24){
                	checkTsk.cancel();
            		timer.cancel();
            		checkTsk= null;
            		timer=null;
            		registOuter.setVisibility(View.GONE);
            		showValidLayout();
                    }
                    if(msg.what==-25){
                	String failMsg=(String)msg.obj;
                	UtilUI.showToast(ctx, failMsg);
                    }
                    if (msg.what == MSG_MINUS_TIME) {
                	// msg.obj is the Integer posted by caculateLeftTime, so the label reads, for
                	// example, (42s).
                	leftTimeTxt.setText("("+msg.obj+"s)");
                    }
                    if (msg.what == MSG_STOP_MINUS_TIME) {
                	leftTimeTxt.setText(getResources().getString(R.string.reget_valid));
                	// Re-enabling the label lets it act as a resend button, since onClick treats
                	// leftTime the same as registBtn.
                	leftTimeTxt.setEnabled(true);
                    }
                    if (msg.what == MSG_SHOE_VALID_BTN) {
                	validBtn.setEnabled(true);
                	validBtn.setBackgroundResource(R.drawable.btn_style_one);
                	validBtn.setTextColor(getResources().getColor(R.color.white));
                    }
                    if(msg.what==-26){
                	UtilUI.showToast(ctx, getString(R.string.finish_valid));	
                	showRegisValidSucc();
                    }
                    if(msg.what==-27){
                	String errorMsg=(String)msg.obj;
                	UtilUI.showToast(ctx, errorMsg);
                    }
                    
       }
	};

	
	private void addListerner(){
		registBtn.setOnClickListener(this);
		leftTimeTxt.setOnClickListener(this);
		validBtn.setOnClickListener(this);
		saveuserBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}
	@Override
	protected void clean() {
		
	}

	@Override
	protected void onDestroy() {
		// timer is set to null in the -24 branch, hence the check. Cancelling here stops whichever
		// polling phase is running so it no longer posts to this screen.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
	    super.onClick(v);
	    // Registering and resending share one path. Any earlier registration task is cancelled
	    // first, so registTsk tracks only the newest request, and the assignment inside the call
	    // updates sendPhone at the same moment.
	    if(v.getId()==R.id.registBtn||v.getId()==R.id.leftTime){
	    	if(registTsk!=null){
	    		registTsk.cancel(true);
	    	}
		registTsk=new P2PRegistAsyn(ctx, uiHandler,
			BHUApplication.getInstance().getP2PHost(), 
			sendPhone=phoneNumInput.getEditableText().toString());
		registTsk.execute();
	    }
	    if(v.getId()==R.id.validBtn){
	    	if(validTsk!=null){
		    	validTsk.cancel(true);
		    }
		// The code is sent with the number captured at registration, not whatever is now in the
		// phone field.
		String validNum=validInput.getEditableText().toString();
		validTsk=new P2PValidAsyn(ctx, uiHandler, 
			BHUApplication.getInstance().getP2PHost(), 
			sendPhone, validNum);
		validTsk.execute();
	    }
	    
	    if(v.getId()==R.id.saveP2p){
		// the initial password is the last five digits of the phone number
		String user=sendPhone;
		// For an 11-character number, the length is 11, so substring(6) keeps indexes 6 to 10, the
		// final five. This is the same value showRegisValidSucc displays.
		String psw=sendPhone.substring((sendPhone.length()-5));
		User p2puser=new User();
		p2puser.setUserName(user);
		p2puser.setPsw(psw);
		BHUApplication.getInstance().saveP2Puser(p2puser);
	    }
		    if(v.getId()==R.id.ok){
		finish();
	    }
		
	}

	/**
	 * Runs on the Timer's thread and changes no views itself; it only posts codes that uiHandler
	 * applies. For TYPE_PHONE_NUM it posts enable or disable on every tick. For TYPE_VALID_NUM it
	 * posts only enable, so once the validate button is enabled it stays enabled.
	 */
	class CheckInputNumTsk extends TimerTask{
	    int type;
	    
	    
	    CheckInputNumTsk(int mtype){
		type=mtype;
	    }
	    
	    @Override
	    public void run() {
		String  phonenum=phoneNumInput.getEditableText().toString();
		if(type==TYPE_PHONE_NUM){
		if(!phonenum.equalsIgnoreCase("")){
			Message msg=Message.obtain(uiHandler);
			msg.what=MSG_SHOW_REDIST_BTN;
			msg.sendToTarget();
		}else{
			Message msg=Message.obtain(uiHandler);
			msg.what=MSG_FORBID_REGIST_BTN;
			msg.sendToTarget();
		}
		}

		
		String vlaidNum=validInput.getEditableText().toString();
		if(type==TYPE_VALID_NUM){
		if(!vlaidNum.equalsIgnoreCase("")){
			Message msg=Message.obtain(uiHandler);
			msg.what=MSG_SHOE_VALID_BTN;
			msg.sendToTarget();
		}
		}

		
		
	    }
	    
	}

	
	/**
	 * Countdown length in seconds, read by each new caculateLeftTime.
	 */
	int maxTime=160;
	//计算剩余时间的任务
	class caculateLeftTime implements Runnable{
	    
	    /**
	     * minus is decremented before it is posted, so with 160 the label shows 159 down to 0, one
	     * step per second, and then the stop message follows.
	     */
	    int minus=maxTime;
	    
	    @Override
	    public void run() {
		while(minus>0){
		minus--;
		Message msg=Message.obtain(uiHandler);
		msg.what=MSG_MINUS_TIME;
		msg.obj=minus;
		msg.sendToTarget();
		   try{
		   // An interruption is swallowed, so the loop just moves on to the next count.
		   Thread.sleep(1000);
		   }catch(Exception e){
		       
		   }
		}
		Message msg=Message.obtain(uiHandler);
		msg.what=MSG_STOP_MINUS_TIME;
		msg.sendToTarget();
		
	    }
	    
	}
	
	private void showValidLayout(){
		ValidOuter.setVisibility(View.VISIBLE);
		
		checkTsk=new CheckInputNumTsk(TYPE_VALID_NUM);
		// The second phase uses a daemon Timer, so its thread does not keep the process alive;
		// onDestroy or showRegisValidSucc cancels it.
		timer = new Timer(true);
		timer.schedule(checkTsk, 100, 100);
		
		rcvPhoneTxt.setText(sendPhone);
		
		// The resend label stays disabled until the countdown posts MSG_STOP_MINUS_TIME. A new
		// countdown thread starts each time this panel is shown.
		leftTimeTxt.setEnabled(false);
		new Thread(new caculateLeftTime()).start();
	}
	private void showRegisValidSucc(){
		if(timer!=null){
			// Timer.cancel has no effect on an already cancelled timer, so onDestroy can cancel
			// the same timer again.
			timer.cancel();
		}
		ValidOuter.setVisibility(View.GONE);
		registSuccOuter.setVisibility(View.VISIBLE);
		validokPhone.setText(sendPhone);
		String psw=sendPhone.substring((sendPhone.length()-5));
		validokPsw.setText(psw);
		
	}
}
