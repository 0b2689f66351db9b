/*
 * Answers two questions about a URL with HEAD requests, so no body is downloaded: where the URL
 * ends up after redirects, and how long its content is. Both methods turn any exception or non-200
 * answer into their failure value instead of throwing.
 */
package com.qualatec.common;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载链接的重定向和文件大小
 */
public class HttpClientURLRedirect {

	/**
	 * @return 跟随重定向后的最终地址，失败时为null
	 */
	public static String retrieveRedirectUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("HEAD");
			int code = conn.getResponseCode();
			// Read after getResponseCode, when redirects have already been followed, so this is
			// the last URL reached, not the one passed in.
			String finalUrl = conn.getURL().toString();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK ? finalUrl : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return 文件大小，失败时为-1
	 */
	public static long getContentLength(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestMethod("HEAD");
			// getContentLengthLong itself gives -1 when the header is missing, so -1 covers that
			// case as well as a failed request.
			long length = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn
					.getContentLengthLong() : -1;
			conn.disconnect();
			return length;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
