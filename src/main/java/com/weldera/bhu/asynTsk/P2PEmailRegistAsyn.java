/*
 * Registers a P2P account by email with an HTTP GET and reports the outcome to a handler, while
 * LoadAsy shows a p2p_regist loading dialog. The query holds the email and the MD5 of the
 * password. The reply is JSON whose "result" field decides the message: -24 for "0", otherwise
 * -25. A -25 message carries a text for known codes, a parser-error text, or a network-error text.
 */
package com.weldera.bhu.asynTsk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.R;
import com.weldera.bhu.util.Const;

import greendroid.util.Md5Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class P2PEmailRegistAsyn extends LoadAsy {
	
  	int connType;
 	Handler updateUI;
 	Context ctx;
 	
  	String pwd;
 	String hostUrl;
 	String email;
 	
 	public P2PEmailRegistAsyn (Context mctx, Handler mhandler,String host, String mphoneNum,String mpwd ) {
		super();
		this.pwd = mpwd;
		this.hostUrl = host;
		// The fourth constructor argument is what gets sent as the "email" parameter.
		this.email  = mphoneNum;
		this.ctx   = mctx;
		this.updateUI =mhandler;
		setContext(ctx, ctx.getString(R.string.p2p_regist));
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		List<NameValuePair> httpparams = new ArrayList<NameValuePair>();
		httpparams.add(new BasicNameValuePair("email", email));
		httpparams.add(new BasicNameValuePair("pwd", Md5Util.md5(pwd)));
		HttpClient client = new DefaultHttpClient();
		try {
			String param = URLEncodedUtils.format(httpparams, "UTF-8");
			// The query goes directly after the registration URL constant, for example
			// "email=a%40b.c&pwd=...", as the form encoding escapes "@".
			HttpGet getMethod = new HttpGet(hostUrl + Const.P2P_RSG_EMAIL + param);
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
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	public void dealOnPostExecute(String result) {
		if (result != null) {
			Message msg;
			try {
				JSONObject json = new JSONObject(result);
				// getString coerces a numeric value, so both {"result":0} and {"result":"0"} give
				// "0"; a missing key throws and is reported as parser_error.
				String code =  json.getString("result");
				if(code.equalsIgnoreCase("0")){	
					Message msg1 = Message.obtain(updateUI);
					msg1.what = -24;
					msg1.sendToTarget();
				}else{
					msg = Message.obtain(updateUI);
					msg.what = -25;
					// Codes other than "1" and "2" send -25 with obj null.
					if(code.equalsIgnoreCase("1")){//注册失败,信息不全
						msg.obj = ctx.getResources().getString(R.string.parm_less);
					}else if(code.equalsIgnoreCase("2")){//注册失败，该邮箱已经被使用
						msg.obj = ctx.getResources().getString(R.string.regist_ocupa);
					}
					msg.sendToTarget();
				}
			} catch (Exception e) {
				msg = Message.obtain(updateUI);
				msg.what = -25;
				msg.obj = ctx.getResources().getString(R.string.parser_error);
				msg.sendToTarget();
			}
		} else {
			// A null result means a non-200 status or a request exception.
			Message msg = Message.obtain(updateUI);
			msg.what = -25;
			msg.obj = ctx.getResources().getString(R.string.net_erorr);
			msg.sendToTarget();
		}
	}
 }
