/*
 * Removes a device from a P2P account with an HTTP GET and reports the result to a handler as
 * message what -22 on success or -23 on failure. It runs under LoadAsy, so a loading dialog with
 * the device_del text shows during the request and is dismissed before dealOnPostExecute runs. The
 * request carries the account id, the MD5 of the password, and the terminal id. The XML reply is
 * read with P2PUserParserHandler, whose result code picks the outcome.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.R;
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

public class P2PDelTerminalAsyn extends  LoadAsy {
	int connType;
 	Handler updateUI;
 	Context ctx;
 	
 	String mid;
 	String psw;
 	String hostUrl;
 	String sqlTid;
 	
 	public P2PDelTerminalAsyn(Context mctx, Handler mhandler, String mmid,
			String password, String host,String msqltid) {
		super();
		this.mid  = mmid;
		this.psw = password;
		this.hostUrl = host;
		this.sqlTid  = msqltid;
		this.ctx   = mctx;
		this.updateUI =mhandler;
		// Must run before execute so onPreExecute can build the dialog; ctx must be non-null here,
		// because getString is called on it.
		setContext(ctx, ctx.getString(R.string.device_del));
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		List<NameValuePair> httpparams = new ArrayList<NameValuePair>();
		httpparams.add(new BasicNameValuePair("mid", mid));
		httpparams.add(new BasicNameValuePair("pwd", Md5Util.md5(psw)));
		httpparams.add(new BasicNameValuePair("tid", sqlTid));
		HttpClient client = new DefaultHttpClient();
		try {
			String param = URLEncodedUtils.format(httpparams, "UTF-8");
			// The encoded query is appended right after the delete URL constant, for example
			// "mid=a1&pwd=...&tid=42".
			HttpGet getMethod = new HttpGet(hostUrl + Const.P2P_DEL_DEVICE_URL + param); 
			HttpResponse response = client.execute(getMethod);
			// Non-200 responses leave result null, which dealOnPostExecute reports as net_erorr.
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
			// Releases the client's connections on every path, including after an exception.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public void dealOnPostExecute(String result) {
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
				P2PUserParserHandler handler = new P2PUserParserHandler();
				reader.setContentHandler(handler);
				StringReader r = new StringReader(result);
				reader.parse(new InputSource(r));
				// Result 0 is success and the message carries no obj.
				if(handler.getResult() == 0){
					Message msg1 = Message.obtain(updateUI);
					msg1.what = -22;
					msg1.sendToTarget();
				}else{
					msg = Message.obtain(updateUI);
					msg.what = -23;
					// Only codes 1 and 2 have texts; any other nonzero code sends -23 with obj
					// null.
					switch(handler.getResult()){
					case 1://信息不全
						msg.obj = ctx.getResources().getString(R.string.parm_less);
						break;
					case 2://用户不存在或密码错误
						msg.obj = ctx.getResources().getString(R.string.psw_erorr);
						break;
					}
					msg.sendToTarget();
				}
			} catch (Exception e) {
				// Parse errors, including a body that is not XML, are reported as parser_error.
				msg = Message.obtain(updateUI);
				msg.what = -23;
				msg.obj = ctx.getResources().getString(R.string.parser_error);
				msg.sendToTarget();
			}
		} else {
			Message msg = Message.obtain(updateUI);
			msg.what = -23;
			msg.obj = ctx.getResources().getString(R.string.net_erorr);
			msg.sendToTarget();
		}
	}
}
