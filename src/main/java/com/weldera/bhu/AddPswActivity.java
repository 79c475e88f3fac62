/*
 * Screen where a user name and a six-digit door password are entered and sent to the device.
 * onClick checks the two password fields locally, then AddPswTsk queues the request on the shared
 * message queue and polls for the reply by sequence id. onPostExecute parses the XML reply, and
 * every outcome, the local checks included, is reported through myHandler, which shows a toast and
 * closes the screen only on success.
 */
package com.weldera.bhu;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.model.saxparser.AddPswMsgHandler;
import com.weldera.bhu.model.xmlMessage.CommandAskMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.ui.UtilUI;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AddPswActivity extends Activity implements View.OnClickListener{
	
	EditText psw1,psw2,useNm;
	Button okBtn;
	/**
	 * Values for Message.what, each mapped to a toast in myHandler.
	 */
	final int MSG_DIFF_ERORR_PSW=0;
	final int MSG_NETERROR=1;
	final int MSG_SUCC=2;
	final int MSG_ERROR=3;
	final int MSG_NOT_SIX_NUM=4;
	final int MSG_TOO_SIMPLE=5;
	final int MSG_NOT_NUM=6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.add_psw);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_alert);	
		initUI();
		addListener();
		// Registers this screen with the shared DataManager.
		DataManager.getInstance().addActivity(this);
	}
	/**initiation UI*/
	private void initUI(){
		 useNm=(EditText)findViewById(R.id.username_edit);
		 psw1=(EditText)findViewById(R.id.password_edit);
		 psw2=(EditText)findViewById(R.id.psw_conform_edit);
		 okBtn=(Button)findViewById(R.id.ok_btn);
	}
	
	/**add listner*/
	private void addListener(){
		okBtn.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			// Both fields must match before any other check; a mismatch shows the
			// different-password toast.
			if(checkPswSame(psw1.getText().toString(),psw2.getText().toString())){
				try {
					String inputpsw=psw1.getText().toString();
					// The parsed value is thrown away. The call and the digit match reject
					// non-numeric text, a sign too, through NumberFormatException.
					Integer.parseInt(inputpsw);
					if(!inputpsw.matches("[0-9]*")) throw new NumberFormatException(inputpsw);
					// Reached only with digits, so the length alone decides; e.g. "12345" shows
					// the six-digit toast.
					if(inputpsw.length()!=6){
						Message msg=new Message();
						msg.what=MSG_NOT_SIX_NUM;
						myHandler.sendMessage(msg);
					}else{
						// Tools.isContinusNum decides whether the code is too simple; the request
						// is sent only when it returns false.
						if(!Tools.isContinusNum(inputpsw)){
							AddPswTsk task=new AddPswTsk(useNm.getText().toString(),psw1.getText().toString());
							task.execute();
						}else{
							Message msg=new Message();
							msg.what=MSG_TOO_SIMPLE;
							myHandler.sendMessage(msg);
						}
					}	
				}catch(NumberFormatException e){
					// Empty input, a sign, or digits beyond int range such as 9999999999 end here,
					// and get the same six-digit message as a wrong length.
					Message msg=new Message();
					msg.what=MSG_NOT_NUM;
					myHandler.sendMessage(msg);
				}
			}else{
				Message msg=new Message();
				msg.what=MSG_DIFF_ERORR_PSW;
				myHandler.sendMessage(msg);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * check the two password whether same or not.
	 * @param psw1
	 * @param psw2
	 * @return
	 */
	private boolean checkPswSame(String psw1,String psw2){
		// Case-insensitive compare; for digit-only passwords it acts as plain equality.
		return psw1.equalsIgnoreCase(psw2);
	}
	
	/**
	 * Sends the name and password as an add-door-password command and waits for the matching reply
	 * off the UI thread.
	 */
	class AddPswTsk extends AsyncTask<String, Void, String>{

		String name,psw;
		
		public AddPswTsk(String useName,String psw){
			this.name=useName;
			this.psw=psw;
		}		
		@Override
		protected String doInBackground(String... params) {
			String result=null;
			boolean isfinsh=false;
			// Called before the request is queued; its return value is not used.
			BHUApplication.getInstance().getConnect();
			CommandAskMsg addPswMsg=new CommandAskMsg(0,Const.CMD_VALUE_ADD_DOORPASSWORD,Const.MSG_CMD_REQ,Tools.gernarateSqcId());
			// The payload is the user name and password joined by '|'.
			addPswMsg.setInfo(name+"|"+psw);
			MessageQueenManager.getInstance().addReqMessage(addPswMsg);
			long time=System.currentTimeMillis();
			// Polls every 100 ms until a reply with this sequence number appears or more than
			// Const.MAX_SHORT_TIME ms have passed since queuing; on timeout result stays null.
			while(!isfinsh){
				result=MessageQueenManager.getInstance().searchSqcId(addPswMsg.getSqueencNo());
				if(result!=null){
					isfinsh=true;
				}else{
					long timenow=System.currentTimeMillis();					 
					if((timenow-Const.MAX_SHORT_TIME)>time){
						isfinsh=true;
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
			// A null result means no reply in time; the network state then picks between the
			// network-error and the generic-failure toast.
			if(result!=null){
				try {
					//new a SAXParserFactory object.
					SAXParserFactory saxFac = SAXParserFactory.newInstance();
			        //new a SAXParser object.
			        SAXParser sp = saxFac.newSAXParser();
			        //get a handler of the SAXParser. 
			        XMLReader xmlReader = sp.getXMLReader();
			        //external entities resolve to nothing
			        xmlReader.setEntityResolver(new EntityResolver() {
			        	@Override
			        	public InputSource resolveEntity(String publicId, String systemId) {
			        		return new InputSource(new StringReader(""));
			        	}
			        });
			        AddPswMsgHandler qqhandler=new AddPswMsgHandler();
			        xmlReader.setContentHandler(qqhandler);
					
			        StringReader r=new StringReader(result);
			        xmlReader.parse(new InputSource(r));
			        
			        // Error code 0 in the reply means the password was added.
			        if(qqhandler.getErrorcode()==0){
			        	Message msg=new Message();
						msg.what=MSG_SUCC;
						myHandler.sendMessage(msg);
			        }else{
			        	Message msg=new Message();
						msg.what=MSG_ERROR;
						myHandler.sendMessage(msg);
			        }
					
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
					// A malformed reply is reported as a failed add.
					Message msg=new Message();
					msg.what=MSG_ERROR;
					myHandler.sendMessage(msg);
				} catch (IOException e) {
				}				
			}else{
				if(!Tools.isNetworkConnected(AddPswActivity.this)){
					Message msg=new Message();
					msg.what=MSG_NETERROR;
					myHandler.sendMessage(msg);	
					// Also clears the socket-connected flag in BHUApplication.
					BHUApplication.getInstance().setconnectSocket(false);
				}else{
					Message msg=new Message();
					msg.what=MSG_ERROR;
					myHandler.sendMessage(msg);
				}				
			}				
		}		
	}
	
	/**
	 * Created along with the activity, so it handles messages on the main thread, where toasts and
	 * finish() have to run.
	 */
	Handler myHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DIFF_ERORR_PSW:
				UtilUI.showToast(AddPswActivity.this,AddPswActivity.this.getResources().getString(R.string.err_diffrent_psw));
				break;
			case MSG_NETERROR:
				UtilUI.showToast(AddPswActivity.this,AddPswActivity.this.getResources().getString(R.string.net_erorr));
				break;
			case MSG_SUCC:
				UtilUI.showToast(AddPswActivity.this,AddPswActivity.this.getResources().getString(R.string.succ_add_psw));	
				AddPswActivity.this.finish();
				break;
			case MSG_ERROR:
				UtilUI.showToast(AddPswActivity.this,AddPswActivity.this.getResources().getString(R.string.fail_add_psw));	
				break;
			case MSG_NOT_SIX_NUM:
				UtilUI.showToast(AddPswActivity.this,AddPswActivity.this.getResources().getString(R.string.psw_must_six_num));
				break;
			case MSG_TOO_SIMPLE:
				UtilUI.showToast(AddPswActivity.this,AddPswActivity.this.getResources().getString(R.string.psw_too_simple));
				break;
			case MSG_NOT_NUM:
				// Not-a-number shares the six-digit message with the wrong-length case.
				UtilUI.showToast(AddPswActivity.this,AddPswActivity.this.getResources().getString(R.string.psw_must_six_num));
				break;
			default:
				break;
			}
		}
		
	};
}
