/*
 * Performs a blocking GET and returns the body decoded as UTF-8, with 15-second connect and read
 * timeouts; any status other than 200 throws IOException carrying the code and URL.
 */
package com.telretra.sojourn.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的HTTP请求帮助类
 */
public class HttpRequestUtil {
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * GET请求，返回内容（UTF-8）
	 *
	 * @param url
	 * @return 返回的内容
	 * @throws IOException 网络异常或返回码不是200
	 */
	public static String getContent(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			// Runs in finally, so the connection is released on both the success path and the
			// error path.
			conn.disconnect();
		}
	}
}
