/*
 * Asks the update service over HTTP whether a newer build exists and reports the outcome to a
 * handler; run blocks on the network, so it belongs on a background thread. The constructor reads
 * this app's version code and app id. run sends them with the platform value as a GET query and
 * parses the XML reply with ParserUpdateHandler. It then posts message 7 with the UpdateType, 8
 * when there is no update info or the reply is bad, or 9 when the request itself fails.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.model.UpdateType;
import com.weldera.bhu.model.saxparser.ParserUpdateHandler;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.MyHttpClient;
import com.weldera.bhu.util.Tools;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CheckUpdateAsyn implements Runnable {

	Handler handler;
	Context ctx;
	/**
	 * Sent as the plantform parameter; nothing in this class changes it from 1.
	 */
	int plantform = 1;
	int versioncode;
	String appid;

	public CheckUpdateAsyn(Context fromctx, Handler fromhandler) {
		this.ctx = fromctx;
		versioncode = Tools.getVersionCode(ctx);
		appid = Tools.getAppId(ctx);
		handler = fromhandler;
		Log.i("update", "appid=" + appid + "versioncode" + versioncode);
	}

	@Override
	public void run() {
		// 组装请求参数
		List<NameValuePair> httpparams = new ArrayList<NameValuePair>();
		// Pairs are encoded in the order they are added, so for version code 12 the query reads
		// appId=<id>&versionCode=12&plantform=1.
		httpparams.add(new BasicNameValuePair("appId", appid));
		httpparams.add(new BasicNameValuePair("versionCode", String
				.valueOf(versioncode)));
		httpparams.add(new BasicNameValuePair("plantform", String
				.valueOf(plantform)));
		String host = BHUApplication.getInstance().getP2PHost();
		String param;
		// 请求HttpClient，连接超时和请求超时均为2秒
		HttpClient httpClient = new MyHttpClient().getHttpClient(2000, 2000);
		try {
			// The encoded query is appended as-is to the P2P host + UPDATE_URL; no separator is
			// added here.
			param = URLEncodedUtils.format(httpparams, "UTF-8");
			HttpGet getMethod = new HttpGet(host
					+ Const.UPDATE_URL + param);
			// 请求HttpClient，得到HttpResponse
			HttpResponse response = httpClient.execute(getMethod);
			// 判断请求是否成功
			if (response.getStatusLine().getStatusCode() == 200) {
				// GBK is used only when the response does not declare its own charset.
				String result = EntityUtils.toString(response.getEntity(),
						"gbk");
				try {
					SAXParserFactory sax = SAXParserFactory.newInstance();
					// 禁止解析外部实体
					try {
						sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
						sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
					}
					SAXParser parser = sax.newSAXParser();
					XMLReader xmlReader = parser.getXMLReader();
					ParserUpdateHandler msgHandler = new ParserUpdateHandler();
					xmlReader.setContentHandler(msgHandler);
					StringReader r = new StringReader(result);
					xmlReader.parse(new InputSource(r));
					UpdateType updateInfo = msgHandler.getupdate();
					// A null UpdateType after a successful parse posts 8 with no payload, the same
					// as a parse failure below.
					if(updateInfo!=null){
					Message msg = new Message();
					msg.what = 7;
					msg.obj = updateInfo;
					handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 8;
						msg.obj =null;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any parse exception posts 8, so message 9 is left for failures outside
					// parsing, such as connecting, executing the request or reading the body.
					Message msg = new Message();
					msg.what = 8;
					msg.obj =null;
					handler.sendMessage(msg);
				}
			} else {
				// Any status other than 200 is treated like a reply without update info.
				Message msg = new Message();
				msg.what = 8;
				msg.obj =null;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 9;
			msg.obj =null;
			handler.sendMessage(msg);
		} finally {
			// Shutting down the connection manager releases the client built for this single
			// request, on success and on failure alike.
			httpClient.getConnectionManager().shutdown();
		}

	}
}
