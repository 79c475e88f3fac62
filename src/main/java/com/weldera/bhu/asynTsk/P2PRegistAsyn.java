/*
 * Asks an HTTP server to register a phone number for the P2P account flow and reports the outcome
 * to a UI Handler. doInBackground sends a GET with the number as the "user" query parameter and
 * returns the body only on status 200. dealOnPostExecute parses that XML with P2PUserParserHandler
 * and turns its result code into a message. Code 0 becomes what -24, and every other outcome
 * becomes what -25 with a string resource in obj, including a parse failure or a null body.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.R;
import com.weldera.bhu.model.saxparser.P2PUserParserHandler;
import com.weldera.bhu.util.Const;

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

public class P2PRegistAsyn extends LoadAsy {

	String phoneNum;
	String hostUrl;
	int connType;
	Context ctx;
	Handler updateUI;

	public P2PRegistAsyn(Context mctx, Handler mhandler, String host,
			String mphoneNum) {
		super();
		hostUrl = host;
		phoneNum = mphoneNum;
		ctx = mctx;
		updateUI = mhandler;
		this.setContext(ctx, ctx.getString(R.string.get_valid));
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		List<NameValuePair> httpparams = new ArrayList<NameValuePair>();
		httpparams.add(new BasicNameValuePair("user", phoneNum));
		HttpClient client = new DefaultHttpClient();
		try {
			// Encodes the pairs as form data, e.g. user "13800000000" becomes "user=13800000000".
			String param = URLEncodedUtils.format(httpparams, "UTF-8");
			// The code adds no separator between the constant and the query, so the encoded
			// parameters follow Const.P2P_RSG directly.
			HttpGet getMethod = new HttpGet(hostUrl + Const.P2P_RSG + param);
			HttpResponse response = client.execute(getMethod);
			// Any other status leaves result null, which dealOnPostExecute reports as net_erorr.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "utf-8");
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
			// Runs after success and after every caught exception, releasing the connections of
			// the client built for this call.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public void dealOnPostExecute(String result) {
		if (result != null) {
			try {
				// SAXParse
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				P2PUserParserHandler handler = new P2PUserParserHandler();
				reader.setContentHandler(handler);
				// set InputSource
				StringReader r = new StringReader(result);
				// Malformed XML throws here, and the catch below turns that into what -25 with
				// parser_error.
				reader.parse(new InputSource(r));

				// 分析结果
				if (handler.getResult() == 0) {
					// 成功
					Message msg = Message.obtain(updateUI);
					// Message.obtain(updateUI) sets the target, so sendToTarget delivers to
					// updateUI; the success message carries no obj.
					msg.what = -24;
					msg.sendToTarget();
				} else {
					Message msg = Message.obtain(updateUI);
					msg.what = -25;
					// 错误
					switch (handler.getResult()) {
					// A nonzero code other than 1 or 2 still sends what -25, but obj stays null.
					case 1:
						msg.obj = ctx.getResources()
								.getString(R.string.parm_less);
						break;
					case 2:
						msg.obj = ctx.getResources().getString(
								R.string.regist_ocupa);
						break;
					}
					msg.sendToTarget();
				}
			} catch (Exception e) {
				Message msg = Message.obtain(updateUI);
				msg.what = -25;
				msg.obj = ctx.getResources().getString(R.string.parser_error);
				msg.sendToTarget();
			}
		} else {
			Message msg = Message.obtain(updateUI);
			msg.what = -25;
			msg.obj = ctx.getResources().getString(R.string.net_erorr);
			msg.sendToTarget();
		}

	}

}
