/*
 * Two blocking HTTP helpers that use the shared connect and read timeouts: a form POST that
 * returns the response body, and a GET that only reports.
 */
package com.quarilia.sanyatourism.forshare;

import com.quarilia.sanyatourism.total.network.ConnectServerObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareClientNew {

	// POST 表单参数，返回服务器应答，失败时返回 ""
	public static String CallHttpPost(String url, String param) {
		HttpURLConnection conn = null;
		try {
			// These are blocking network calls; on Android they must run off the main thread.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(ConnectServerObject.ConnectTimeout);
			conn.setReadTimeout(ConnectServerObject.ReadTimeout);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// param is sent as it is, so it must already be a URL-encoded form body such as
			// a=1&b=2.
			out.write(param.getBytes("UTF-8"));
			out.close();
			// A non-200 status falls through to the empty-string return, the same result as an
			// exception, so callers cannot tell the two apart.
			if (conn.getResponseCode() == 200) {
				return ConnectServerObject.readInputStream(conn.getInputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}

	// GET 上报，不读应答
	public static void getbackdata(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(ConnectServerObject.ConnectTimeout);
			conn.setReadTimeout(ConnectServerObject.ReadTimeout);
			// Reading the status code is what actually sends the request; the body is never read.
			conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
