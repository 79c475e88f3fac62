package com.weldera.bhu.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HttpClient for the P2P and update server requests.
 */
public class MyHttpClient {

	/**
	 * A client that gives up connecting after connTimeout ms and waiting for data after
	 * soTimeout ms.
	 */
	public HttpClient getHttpClient(int connTimeout, int soTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		return new DefaultHttpClient(params);
	}
}
