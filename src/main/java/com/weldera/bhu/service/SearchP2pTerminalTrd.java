/*
 * Keeps the local terminal store in step with a P2P server by polling in the background. One
 * lazily created thread runs a loop that sends an HTTP GET with the P2P user's id and hashed
 * password. It parses the XML reply into terminals and merges them into the store: terminals
 * already stored are matched by id and get fresh addresses, and others are added. The loop sleeps
 * MAX_LONG_TIME between passes, whether the pass succeeded or failed. stopTrd ends the loop after
 * the current pass.
 */
package com.weldera.bhu.service;

import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.SqliteTerminal;
import com.weldera.bhu.model.TerminalType;
import com.weldera.bhu.model.User;
import com.weldera.bhu.model.saxparser.P2PTerminalHandler;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.DBUtil;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SearchP2pTerminalTrd extends Thread {

	/**
	 * It is volatile so that a stop requested from another thread is seen by the loop.
	 */
	volatile boolean isStop = false;
	ArrayList<TerminalType> p2pterminalList;
	private static SearchP2pTerminalTrd instance;
	
	
	public static SearchP2pTerminalTrd getSearchP2pTerminalTrd(){
		
		// The check and create are not synchronized, so callers are expected to reach this from
		// one thread.
		if(instance == null){
			instance = new SearchP2pTerminalTrd();
			
		}
		return instance;
	}
	
	private SearchP2pTerminalTrd(){
		
		
	}
	
	public void run() {
		
		while(!isStop){
			User user=BHUApplication.getInstance().getP2PUser();
			List<NameValuePair> httpparams = new ArrayList<NameValuePair>();
			httpparams.add(new BasicNameValuePair("mid", String.valueOf(user.getId())));
			// The password is sent as the Md5Util hash of the stored password, never as the stored
			// value itself.
			httpparams.add(new BasicNameValuePair("pwd", Md5Util.md5(user.getPsw())));
			
			String hostUrl = BHUApplication.getInstance().getP2PHost();
			 try {
			String param = URLEncodedUtils.format(httpparams, "UTF-8");
			// The encoded query, such as mid=7&pwd=..., is appended with no separator of its own,
			// so the host and P2P_GET_TERMINAL_URL must supply whatever precedes it.
			HttpGet getMethod = new HttpGet(hostUrl+Const.P2P_GET_TERMINAL_URL+param);
			HttpClient client = new DefaultHttpClient();
			try {
			HttpResponse response = client.execute(getMethod);
			// Replies with any status other than 200 are dropped, and the next try comes after the
			// usual sleep.
			if(response.getStatusLine().getStatusCode() == 200){
				String result = EntityUtils.toString(response.getEntity(), "utf-8");	
				if(result!=null){
					try{
						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser parser = factory.newSAXParser();
						XMLReader reader = parser.getXMLReader();
						// Turning off external entities keeps the parser from fetching outside
						// resources named in the reply.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						P2PTerminalHandler handler =new P2PTerminalHandler();			
						reader.setContentHandler(handler);
						StringReader r = new StringReader(result);
						reader.parse(new InputSource(r));
						p2pterminalList = handler.getTerminals();
						// An empty reply list leaves the local store untouched; a parse failure is
						// swallowed by the catch below.
						if(p2pterminalList.size()>0){
							dealP2PList();
						}
						
					}catch (Exception e) {

					}
					
				}
				
			}
			} finally {
				// The connection manager is shut down after every pass, so each poll builds a new
				// client.
				client.getConnectionManager().shutdown();
			}
			}catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {				
				e.printStackTrace();
			} catch (IOException e) {				
				e.printStackTrace();
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
			
			try{
				Thread.sleep(Const.MAX_LONG_TIME);
			}catch(Exception e){}
			
		}
		
	}
	
	private void  dealP2PList() {
		ArrayList<SqliteTerminal> localTerminalList = BHUApplication.getInstance().getTernimals(true, BHUApplication.getInstance().getP2PUser().getUserName());
		if(p2pterminalList != null && p2pterminalList.size()>0){
			if(localTerminalList != null && localTerminalList.size()>0){
				for(int i = 0; i < p2pterminalList.size();i++){
					TerminalType p2pTerminal = (TerminalType)p2pterminalList.get(i);
					// The returned value is an index into localTerminalList, or -1 when no stored
					// terminal has this id.
					int inLocalidx = DBUtil.isInArrayList(p2pTerminal.getTerminalId(), localTerminalList);
					if(inLocalidx != -1){						
						SqliteTerminal localTernimal = localTerminalList.get(inLocalidx);
						// Only the WAN and LAN addresses and pnum are overwritten; the stored name
						// and other fields are kept.
						localTernimal.setIp(p2pTerminal.getWan_ip());
						localTernimal.setPort(p2pTerminal.getWan_port());
						localTernimal.setPnum(p2pTerminal.getPnum());
						localTernimal.setLanIp(p2pTerminal.getLan_ip());
						localTernimal.setLanPort(p2pTerminal.getLan_port());
						BHUApplication.getInstance().editeAternimal(localTernimal);
						if(Const.IS_DEBUG){
							Log.i("P2PTermimal", "WanIp"+p2pTerminal.getWan_ip()+"WanPort"+p2pTerminal.getWan_port());				
						}
						
						
					}else{
						insertP2PTerminalToLocalDB(p2pTerminal);
					}
				}
			}else{
				// With no local terminals for this user, every server terminal is inserted.
				for(int i = 0; i < p2pterminalList.size();i++){
					TerminalType p2pTerminal = (TerminalType)p2pterminalList.get(i);
					insertP2PTerminalToLocalDB(p2pTerminal);
				}
			}
		}
		
	}
	
	private void insertP2PTerminalToLocalDB(TerminalType p2pTerminal) {
		SqliteTerminal localTerminal = new SqliteTerminal();
		localTerminal.setId(p2pTerminal.getTerminalId());
		localTerminal.setIp(p2pTerminal.getWan_ip());
		// The pnum doubles as the initial display name, and the P2P flag is set to 1 so the
		// terminal is stored as a P2P entry owned by the current user.
		localTerminal.setName(p2pTerminal.getPnum());
		localTerminal.setP2p(1);
		localTerminal.setPnum(p2pTerminal.getPnum());
		localTerminal.setPort(p2pTerminal.getWan_port());
		localTerminal.setLanIp(p2pTerminal.getLan_ip());
		localTerminal.setLanPort(p2pTerminal.getLan_port());
		localTerminal.setAcount(BHUApplication.getInstance().getP2PUser().getUserName());
		if(BHUApplication.getInstance() != null){
			BHUApplication.getInstance().addAterminal(localTerminal);
		}
		
	}

	public void stopTrd(){
		isStop = true;
	}
	
	/**
	 * This only clears the flag. It matters while run is still looping, because a Thread whose run
	 * has returned cannot be started again.
	 */
	public void reRume(){
		isStop = false;
	}
	
	
}
