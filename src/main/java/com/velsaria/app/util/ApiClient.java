/*
 * Holds one static POST helper. It encodes a map as a form, sends it with 20-second connect and
 * read timeouts and reads the whole reply as UTF-8 text.
 */
package com.velsaria.app.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Talks to the label server. */
public class ApiClient {

	private static final int TIMEOUT_MS = 20000;

	/**
	 * Posts the params as a form (UTF-8) and returns the reply's text; on a network error it
	 * returns an empty text.
	 */
	public static String _post(String url, Map<String, Object> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Keys and values are URL-encoded as UTF-8, and values go through String.valueOf,
				// so a null value is sent as the text null. {a=1, b=x y} gives a=1&b=x+y, in the
				// map's iteration order.
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length streaming sends the exact byte count as Content-Length rather than
			// buffering the body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Log.e("ApiClient", "post " + url + ": " + e);
			// Any failure returns an empty string, including an HTTP error status that makes
			// getInputStream throw, so an empty reply and a failure look alike.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
