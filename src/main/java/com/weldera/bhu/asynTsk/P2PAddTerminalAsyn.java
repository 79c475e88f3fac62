/*
 * Registers a device code to a P2P account with an HTTP GET and reports the outcome to a handler.
 * doInBackground builds the query from the account id, the MD5 of the password, and the code. It
 * returns the body only for status 200; any other status or exception yields null. onPostExecute
 * parses the XML body with BaseP2PParser and sends MSG_SUCC_ADD_TERMINAL for result 0. Otherwise
 * it sends MSG_FAIL_ADD_TERMINAL carrying a text chosen by the result code, a parser-error text,
 * or a network-error text. No loading dialog is shown, since the class extends AsyncTask directly.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.R;
import com.weldera.bhu.model.saxparser.BaseP2PParser;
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

public class P2PAddTerminalAsyn extends  AsyncTask<Void, Void, String> {

  	int connType;
 	Handler updateUI;
 	Context ctx;
 	
 	String mid;
 	String psw;
 	String hostUrl;
 	String code;
 	
 	/**
 	 * These are the what values delivered to the handler; failure messages carry a user-facing
 	 * string in obj.
 	 */
 	public static final int MSG_SUCC_ADD_TERMINAL = -20; 
 	public static final int MSG_FAIL_ADD_TERMINAL = -21;
 	
 	public P2PAddTerminalAsyn(Context mctx, Handler mhandler, String mmid,
			String password, String host,String mcode) {
		super();
		this.mid  = mmid;
		this.psw = password;
		this.hostUrl = host;
		this.code = mcode;
		this.ctx   = mctx;
		this.updateUI =mhandler;
		
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		List<NameValuePair> httpparams = new ArrayList<NameValuePair>();
		httpparams.add(new BasicNameValuePair("mid", mid));
		httpparams.add(new BasicNameValuePair("pwd", Md5Util.md5(psw)));
		httpparams.add(new BasicNameValuePair("code", code));
		HttpClient client = new DefaultHttpClient();
		try {
			// The query is appended directly after the URL constant, so that constant supplies any
			// separator before it. For example, mid "a1" and code "X 9" give
			// "mid=a1&pwd=...&code=X+9", with the form encoding turning the space into "+".
			String param = URLEncodedUtils.format(httpparams, "UTF-8");
			HttpGet getMethod = new HttpGet(hostUrl + Const.P2P_ADD_DEVICE_URL + param);
			HttpResponse response = client.execute(getMethod);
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
			// Releases the client's connections whether the request succeeded or threw.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null body means a request exception or a non-200 status, and is reported as net_erorr.
		if (result != null) {
			Message msg;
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
				BaseP2PParser handler = new BaseP2PParser();
				reader.setContentHandler(handler);
				StringReader r = new StringReader(result);
				reader.parse(new InputSource(r));
				if(handler.getResult() == 0){
					Message msg1 = Message.obtain(updateUI);
					msg1.what = MSG_SUCC_ADD_TERMINAL;
					msg1.sendToTarget();
				}else{
					msg = Message.obtain(updateUI);
					msg.what = MSG_FAIL_ADD_TERMINAL;
					// Codes outside 1 to 6 leave obj null, so the handler receives
					// MSG_FAIL_ADD_TERMINAL with no text.
					switch(handler.getResult()){
					case 1:
						msg.obj = ctx.getResources().getString(R.string.parm_less);
						break;
					case 2://密码错误
						msg.obj = ctx.getResources().getString(R.string.psw_erorr);
						break;
					case 3://设备码错误，并非己
						msg.obj = ctx.getResources().getString(R.string.device_not_ours);
						break;
					case 4://设备码错误，已经被使用
						msg.obj = ctx.getResources().getString(R.string.in_use);
						break;
					case 5:
						msg.obj = ctx.getResources().getString(R.string.forbin_use);
						break;
					case 6://服务器内部错误
						msg.obj = ctx.getResources().getString(R.string.system_err);
						break;
					}
					msg.sendToTarget();
				}
			} catch (Exception e) {
				// Any exception while parsing the body or building the message is reported as
				// parser_error.
				msg = Message.obtain(updateUI);
				msg.what = MSG_FAIL_ADD_TERMINAL;
				msg.obj = ctx.getResources().getString(R.string.parser_error);
				msg.sendToTarget();
			}
		} else {
			Message msg = Message.obtain(updateUI);
			msg.what = MSG_FAIL_ADD_TERMINAL;
			msg.obj = ctx.getResources().getString(R.string.net_erorr);
			msg.sendToTarget();
		}
	}
}
