/*
 * Takes a snapshot for one channel and reports the outcome to a Handler. run queues a snap command
 * that carries the channel number and polls MessageQueenManager every 100 ms for a reply with the
 * same sequence id. It gives up after MAX_SHORT_TIME ms or on interrupt and calls parser exactly
 * once. parser reads the URL for this channel from the XML reply and, if asked, downloads that
 * file over TFTP before sending message 6 with the URL, or 5 on any failure.
 */
package com.weldera.bhu.service;

import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.BHUPreference;
import com.weldera.bhu.model.saxparser.CMDMsgHandler;
import com.weldera.bhu.model.xmlMessage.CommandAskMsg;
import com.weldera.bhu.socket.MessageQueenManager;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.Tools;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.TFTPDownLoad;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SnapTrd implements Runnable{
	
	int channelSqs;
	ArrayList<String> resulturls = null;
	TFTPDownLoad tftpdown = new TFTPDownLoad();
	Handler mhandler;
	
	boolean needToDownloadPic = false;
	
	public SnapTrd(Handler handler,int lineInfo,boolean needtodownpic){
		
		mhandler = handler;
		channelSqs = lineInfo;
		needToDownloadPic = needtodownpic;	
	}

	@Override
	public void run() {
		
		
		CommandAskMsg snapMsg = new CommandAskMsg(0,Const.CMD_VALUE_SNAP,Const.MSG_CMD_REQ,Tools.gernarateSqcId());
		snapMsg.setInfo(String.valueOf(channelSqs));
		MessageQueenManager.getInstance().addReqMessage(snapMsg);
		
		// The request time anchors the timeout, which is measured from when the command was
		// queued.
		long time = System.currentTimeMillis();
		boolean isfinsh = false;
		while(!isfinsh){
			String result = MessageQueenManager.getInstance().searchSqcId(snapMsg.getSqueencNo());
			
			if(result != null){
				isfinsh = true;
				parser(result);
				
			}else{
				long timenow = System.currentTimeMillis();
				// If the reply is still missing once more than MAX_SHORT_TIME ms have passed,
				// parser gets null and sends 5.
				if(timenow - Const.MAX_SHORT_TIME > time){
					isfinsh =true;									
					parser(result);
				}
				
			}
			try{
				// The queue is checked once before the first sleep, so a reply that is already
				// there is handled without delay.
				Thread.sleep(100);
			}catch(InterruptedException e){
				e.printStackTrace();
				// If interrupted, the thread stops waiting and reports with whatever result it
				// has, which is failure if null, unless it has already reported.
				if(!isfinsh){
					isfinsh =true;
					parser(result);
				}
				
				
			}
			
			
		}
		
	}
	
	// Handler message codes: 6 = snapshot succeeded, 5 = snapshot failed
	private void parser(String result){
		
		 if(result!=null){					
				try{
					
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader reader = parser.getXMLReader();
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					CMDMsgHandler handler =new CMDMsgHandler();			
					reader.setContentHandler(handler);
					StringReader r = new StringReader(result);
					reader.parse(new InputSource(r));
					
					// A non-zero error code sends 5 with no obj.
					if(handler.getErrorcode() == 0){							
						// The reply value is split on a literal '|' (escaped because split takes a
						// regex); "a|b|c" with channel 1 yields "b".
						String[] urls = handler.getValue().split("\\|"); 
						if(urls != null && urls.length > 0){
							resulturls = new ArrayList<String>();
							for(int i = 0; i < urls.length; i++){
								resulturls.add(urls[i]);
							}
						}else{
							resulturls.add(handler.getValue());
						}
				
						String url = "";
						if(resulturls != null && resulturls.size()>0){
							// The channel number must be below the URL count. Two URLs with
							// channel 2 send 5 with an empty-string obj.
							if(resulturls.size() > channelSqs){
								url = resulturls.get(channelSqs);
								if(url != null){
									Message msgSucc = Message.obtain(mhandler);
									msgSucc.what = 6;
									msgSucc.obj = url;
									if(needToDownloadPic){
										// The download uses the URL as both the remote and the
										// local name, from BHUPreference's local host and the
										// app's TFTP port, and blocks this thread until it
										// finishes.
										boolean isOk=tftpdown.download( BHUPreference.getlocalhost(),BHUApplication.getInstance().getUdpTFTPPort(),url ,url,true);
										if(!isOk){
											// A failed download keeps the URL as obj but changes
											// the code to 5.
											msgSucc.what = 5;
										}
									}
									msgSucc.sendToTarget();
								}else{
									Message msgError = Message.obtain(mhandler);
									msgError.obj = url;
									msgError.what = 5;
									msgError.sendToTarget();
								}
							}else{
								Message msgError = Message.obtain(mhandler);
								msgError.obj = url;
								msgError.what = 5;
								msgError.sendToTarget();
							}
						}
					}else{
						Message msgError = Message.obtain(mhandler);
						msgError.what = 5;
						msgError.sendToTarget();
						
					}
				}catch (Exception e) {
					// Any exception from parsing or downloading is reported as 5.
					e.printStackTrace();
					Message msgError = Message.obtain(mhandler);
					msgError.what = 5;
					msgError.sendToTarget();
				}
			}else{
				// A null result, which follows a timeout or an interrupt before any reply, is
				// reported as 5.
				Message msgError = Message.obtain(mhandler);
				msgError.what = 5;
				msgError.sendToTarget();
				
			}
		
	}

}
