/*
 * Synchronous HTTP GET helper that returns the response body as one string, joined by JsonHandle
 * without newlines. Any failure becomes an empty string, so a caller cannot tell an error from an
 * empty body.
 */
package com.lanbezo.yogadaren;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SimpleHttpClient {
	/** GETs url and returns the body, or "" when the request fails. */
	public static String get(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams http_params = httpclient.getParams();
		// Five seconds to connect and thirty seconds between reads; a stalled server ends in the
		// catch below and yields "".
		HttpConnectionParams.setConnectionTimeout(http_params, 5 * 1000);
		HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);
		try {
			HttpResponse response = httpclient.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			return entity == null ? "" : JsonHandle.convertStreamToString(entity.getContent());
		} catch (Exception e) {
			return "";
		} finally {
			// Runs on every path, after the return value has been read, so the client's
			// connections are released.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
