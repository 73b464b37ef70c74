/*
 * Fetches a URL with GET and returns the body as UTF-8 text, or null on a non-200 status or any
 * exception. encode percent-encodes single query values, while the private encodeNonAscii escapes
 * only non-ASCII bytes and spaces of a whole URL before it is opened.
 */
package cn.com.calrera.kangbao.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/***
 * HTTP助手类
 */
public class HttpHelper {
	
	/**
	 * GET请求，返回UTF-8的响应内容；请求失败或状态不是200时返回null
	 * @param url 地址中的中文等非ASCII字符按UTF-8编码后发送
	 * @return
	 */
	public static String queryStringForGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(encodeNonAscii(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 查询参数的值按UTF-8编码，空格、&、#、%、+等字符原样到达服务器；null照旧作"null"发送
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	private static String encodeNonAscii(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative; a
			// space becomes %20 and é, bytes C3 A9, becomes %C3%A9, while ASCII punctuation passes
			// unchanged.
			if (b < 0 || b == ' ') {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}
}
