/*
 * Re-establishes the login session with a terminal and blocks the calling thread while doing it.
 * It stops UDP traffic, optionally switches the saved location to the given terminal id and marks
 * the login as P2P, restarts the TransferManager for the current channel, re-initialises UDP and,
 * for P2P logins, starts a sender thread. It then queues a LoginMsg, polls the message queue for
 * the reply with its sequence id for up to MAX_SHORT_TIME, and parses it; only an error value of 0
 * marks the socket connected and stores the session id. The fixed sleeps alone take 1400 ms before
 * polling starts.
 */
package com.weldera.bhu.util;

import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.BHUPreference;
import com.weldera.bhu.db.DataManager;
import com.weldera.bhu.model.User;
import com.weldera.bhu.model.saxparser.LoginResultHandler;
import com.weldera.bhu.model.xmlMessage.LoginMsg;
import com.weldera.bhu.service.SendP2pPkgThread;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.socket.UDPSocketManager;
import com.weldera.bhu.socket.p2pUDPTransfer.TransferManager;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LoginUtil {
	
	private static String TAG = "LoginUtil";

	/**
	 * Returns true only on a parsed reply with error 0; with isCurTerminal true the saved location
	 * is kept, with false a non-empty tid is required.
	 */
	public static boolean relogin(String tid,boolean isCurTerminal){
		
		// Runs before any check, so UDP threads remain stopped even when the method returns false
		// early.
		UDPSocketManager.getInstance().stopSendRcvTrd();
		if(!isCurTerminal){
			if(tid == null || tid.equalsIgnoreCase("")){
				return false;
			}
			BHUApplication.getInstance().saveNowLocation(tid);
			BHUApplication.getInstance().saveCurLoginType(true);
		}
		
		if(DataManager.getInstance().getCurentChannel() == null){
			return false;
		}
		// A null manager skips the whole login and falls through to false.
		TransferManager trans =  TransferManager.getinstance(DataManager.getInstance().getCurentChannel());
		 if(trans != null){
			if(trans.isStartAllServer()){
				 trans.stop(true);
			}
			 
			 // An interruption here is ignored, while the two later sleeps return false when
			 // interrupted.
			 try {
				 Thread.sleep(200);
			 }  catch (Exception e) {
			 }
				
			 trans.start();
			
			 try {
				 Thread.sleep(200);
			 }  catch (Exception e) {
				 return false;
			 }
			 UDPSocketManager.getInstance().init();
			 if(BHUApplication.getInstance().getCurLoginType()){
					// Integer.valueOf throws NumberFormatException if the location id is not
					// numeric, and nothing here catches it.
					SendP2pPkgThread p2pSendTrd = new SendP2pPkgThread(trans, Tools.getIpAddress(BHUApplication.getInstance().getP2PHost()), BHUPreference.getP2pPort(), Integer.valueOf(BHUApplication.getInstance().getLocationId()));
					new Thread(p2pSendTrd).start();
				}
			 
			 try {
				 Thread.sleep(1000);
			 }  catch (Exception e) {
				 return false;
			 }
			 
			  String locationName =  BHUApplication.getInstance().getLocationId();
            
              User user = BHUApplication.getInstance().getAreaUser(locationName);
			  LoginMsg msg ;
			  // Login type 2 is sent for LAN use and 1 otherwise; getAreaUser must return a user,
			  // since its fields are read without a null check.
			  if(BHUApplication.getInstance().isUseLanType()){
				   msg  = new LoginMsg(user.getUserName(), user.getPsw(), 2, Tools.gernarateSqcId());
			  }else{
				   msg  = new LoginMsg(user.getUserName(), user.getPsw(), 1, Tools.gernarateSqcId());
			  }
			  MessageQueenManager.getInstance().addReqMessage(msg);
				 long time = System.currentTimeMillis();
				 boolean isfinsh = false;
				 String result = null;
			      // Checks every 100 ms and stops once more than MAX_SHORT_TIME (3000) has passed,
			      // so about 30 checks are made before result stays null.
			      while(!isfinsh){
			    	  result = MessageQueenManager.getInstance().searchSqcId(msg.getSqueencNo());
			        	if(result != null){
			        		isfinsh = true;
			        	}else{
			        		long timenow = System.currentTimeMillis();
			        		if ((timenow - Const.MAX_SHORT_TIME)>time){
				        		isfinsh = true;
				        	}
			        	}
			        	try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			      }
			      
			      if(result != null){
			    	   try {
			   	        	SAXParserFactory spf = SAXParserFactory.newInstance();
			   	        	SAXParser sp = spf.newSAXParser();
			   	        	XMLReader xr = sp.getXMLReader();
			   	        	// external entities resolve to nothing
			   	        	xr.setEntityResolver(new EntityResolver() {
			   	        		public InputSource resolveEntity(String publicId, String systemId) {
			   	        			return new InputSource(new StringReader(""));
			   	        		}
			   	        	});
			   	        	LoginResultHandler handler = new LoginResultHandler();
			   	        	xr.setContentHandler(handler);
			   	        	StringReader r = new StringReader(result);
			   	        	xr.parse(new InputSource(r));
			   	        	// Any nonzero error, or any exception during parsing (which is
			   	        	// swallowed), leads to the final false.
			   	        	if(handler.error == 0){
			   	        		Log.i(TAG, "set connect true!!!!!!!");
			   	        		BHUApplication.getInstance().setconnectSocket(true);
			   		        	BHUApplication.getInstance().setSessionId(handler.sessionId);
			   		        	return true;
			   	        	}
			   	        	
			   	        	
			   	        } catch (Exception ex) {

			   	        }
			      }
			 
		}
		
		return false;
	}
}
