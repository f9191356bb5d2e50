/*
 * Sends a form-encoded POST and hands the response body, or null, to a callback. doPostAsyn does
 * the work on a fresh thread, so the callback runs on that thread, not the caller's.
 */
package com.u8.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	public interface CallBack {
		//请求的返回内容, 失败时为null
		void onRequestComplete(String result);
	}

	/**
	 * 异步POST表单, 在新线程中请求并回调
	 */
	public static void doPostAsyn(final String urlStr, final String params, final CallBack callBack) {
		new Thread() {
			public void run() {
				callBack.onRequestComplete(doPost(urlStr, params));
			}
		}.start();
	}

	private static String doPost(String urlStr, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Connecting and reading are each capped at 5 s; a timeout ends in the catch and gives
			// null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// For an HTTP error status, HttpURLConnection throws here, so those answers also give
			// null rather than the error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("u8sdk", "doPost failed: " + urlStr + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
