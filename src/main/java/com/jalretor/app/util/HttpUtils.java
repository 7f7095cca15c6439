package com.jalretor.app.util;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.IOException;
import java.util.List;

/**
 * One HTTP client for the app's requests to the station service.
 */
public class HttpUtils {

	private static HttpUtils instance;
	/** Plain http only: the station service's URLs are http. */
	private final HttpClient client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
			RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();

	private HttpUtils() {
	}

	public static synchronized HttpUtils getInstance(Context context) {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	/**
	 * GETs the url, with the parameters, when given, added to its query; null when the request
	 * fails.
	 */
	public HttpResponse getRequest(String url, List<NameValuePair> params) {
		if (params != null) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		}
		try {
			return client.execute(new HttpGet(url));
		} catch (IOException e) {
			Log.e("HttpUtils", "GET " + url + " failed: " + e.getMessage());
			return null;
		}
	}
}
