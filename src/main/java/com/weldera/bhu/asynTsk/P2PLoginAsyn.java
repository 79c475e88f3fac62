/*
 * Logs in to the P2P server with an HTTP GET and, on success, stores the account in the
 * application before notifying a handler. The query holds the user name and the MD5 of the
 * password, and the XML reply is parsed with P2PUserParserHandler. Outcomes reach the handler as
 * bare what codes with no obj: 9 for success, 1 for a nonzero result, 3 for a failure while
 * parsing or saving, and 2 for no body. No dialog is shown because the class extends AsyncTask
 * directly.
 */
package com.weldera.bhu.asynTsk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.User;
import com.weldera.bhu.model.saxparser.P2PUserParserHandler;
import com.weldera.bhu.util.Const;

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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class P2PLoginAsyn extends  AsyncTask<Void, Void, String> {

  	int connType;
	String usename;
 	String psw;
 	String hostUrl;
 
 	Handler updateUI;
 	public P2PLoginAsyn( String usename, String password, String host,
			Handler mupdateUI) {
		super();
		this.usename = usename;
		this.psw = password;
		this.hostUrl = host;
		this.updateUI = mupdateUI;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		List<NameValuePair> httpparams = new ArrayList<NameValuePair>();
		httpparams.add(new BasicNameValuePair("user", usename));
		httpparams.add(new BasicNameValuePair("pwd", Md5Util.md5(psw)));
		HttpClient client = new DefaultHttpClient();
		try {
			String param = URLEncodedUtils.format(httpparams, "UTF-8");
			// The query follows the login URL constant directly, for example "user=bob&pwd=...".
			HttpGet getMethod = new HttpGet(hostUrl + Const.P2P_LOGIN_URL + param);
			HttpResponse response = client.execute(getMethod);
			// Only status 200 yields a body; anything else returns null and becomes what 2.
			if (response.getStatusLine().getStatusCode() == 200) {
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
			client.getConnectionManager().shutdown();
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
				// never load external entities from the response
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				P2PUserParserHandler handler = new P2PUserParserHandler();
				reader.setContentHandler(handler);
				StringReader r = new StringReader(result);
				reader.parse(new InputSource(r));
				if(handler.getResult() == 0){
		    		// The saved user holds the id from the reply and the password as typed; only
		    		// its hash is sent in the request.
		    		User user = new User();
		    		user.setId(handler.getUserId());
		    		user.setPsw(psw);
		    		user.setUserName(usename);
			    	// Saving runs before what 9 is sent, so the account is already handed to the
			    	// application when the handler reacts.
			    	BHUApplication.getInstance().saveP2Puser(user);
					Message msg = Message.obtain(updateUI);
					msg.what = 9;
					msg.sendToTarget();
				}else{
					Message msg = Message.obtain(updateUI);
					msg.what = 1;
					msg.sendToTarget();
				}
			} catch (Exception e) {
				// Any exception from parsing or from saving the user ends as what 3.
				Message msg = Message.obtain(updateUI);
				msg.what = 3;
				msg.sendToTarget();
			}
		} else {
			Message msg = Message.obtain(updateUI);
			msg.what = 2;
			msg.sendToTarget();
		}
	}
}
