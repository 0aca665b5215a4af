/*
 * Builds request URLs for a tour server and runs them over HttpURLConnection, returning each
 * outcome as an IOStatusObject with a numeric status and the raw response text. Most public
 * methods only format a path with query parameters and pass it to common, which prepends BASE_URL,
 * may answer from the URL cache kept through DataDownTool, and otherwise issues a GET. The two
 * private POST helpers send either a form-style string body or one multipart file part. Across all
 * request paths the status is 111 on success or a cache hit, 333 on a non-200 reply and 222 on any
 * exception. The only static state is BASE_URL, which every relative path is appended to.
 */
package com.quarilia.sanyatourism.total.network;

import android.util.Log;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.data.DataDownTool;
import com.quarilia.sanyatourism.data.ITourData;
import com.quarilia.sanyatourism.happytour.utils.DebugTool;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;
import com.quarilia.sanyatourism.service.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class ConnectServerObject {
	/**
	 * Read once when the class initializes; because it is a public non-final static, a later
	 * change to NetWorkTools is not seen here unless this field is reassigned.
	 */
	public static String BASE_URL = NetWorkTools.getBaseUrl();
	/**
	 * Separates the multipart parts written by commonFilePost and must match the boundary named in
	 * its Content-Type header.
	 */
	private static final String BOUNDARY = "1817Zx2asxYalYwS29nFSULO85Nq-PfSCSl";
	/**
	 * HttpURLConnection timeouts are in milliseconds, so both connect and read give up after 20
	 * seconds and the request ends as status 222.
	 */
	public static final int ConnectTimeout = 20000;
	public static final int ReadTimeout = 20000;

	public static String getShareURL(int id, int type) {
		// Only builds a string and makes no request; for id 7 and type 2 it yields BASE_URL +
		// "tour/share?id=7&type=2".
		return BASE_URL + "tour/share?id=" + id + "&type=" + type;
	}

	// 日志中隐藏密码参数
	private static String maskPw(String s) {
		// Replaces the value of a pw query parameter up to the next '&', so "a?x=1&pw=abc&y=2" is
		// logged as "a?x=1&pw=***&y=2"; a null input becomes the text "null" through
		// String.valueOf.
		return String.valueOf(s).replaceAll("([?&]pw=)[^&]*", "$1***");
	}

	// 查询参数编码，null 保持原样
	private static String enc(String s) {
		// The one-argument URLEncoder.encode uses the platform default charset; a null passed on
		// into String.format is rendered as the text "null".
		return s == null ? null : URLEncoder.encode(s);
	}

	// InputStream转换成String
	public static String readInputStream(InputStream in) throws Exception {
		// Buffers the whole body in memory in 1024-byte chunks until read returns -1, so large
		// replies cost memory equal to their size.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		baos.close();
		// Closes the caller's stream here, so callers must not read from it afterwards.
		in.close();
		byte[] result = baos.toByteArray();
		// Decodes with the platform default charset, so the server's text must be in that encoding
		// to come out unchanged.
		String temp = new String(result);
		return temp;
	}

	public IOStatusObject common(String url, boolean cache) {
		// Shorthand that always prepends BASE_URL to the given path.
		return common(url, true, cache);
	}

	/**
	 * The cache lookup runs before any network work; a request reaches the server only when cache
	 * is false or no cached text exists for this exact URL string.
	 */
	public IOStatusObject common(String url, boolean urlAddHead, boolean cache) {
		IOStatusObject ioStatusObject = new IOStatusObject();
		DebugTool.setStartTime("IOStatusObject common start");

		HttpURLConnection httpURLConnection = null;
		try {
			if (urlAddHead) {
				// With urlAddHead false the caller must pass a complete URL, as downloadInfo does.
				ioStatusObject.url = BASE_URL + url;
			} else {
				ioStatusObject.url = url;
			}
			MyApp.saveLog("****rmHome ioStatusObject.url=" + maskPw(ioStatusObject.url), "FenceTool.log");
			// The lookup happens even when cache is false; its result is then ignored.
			String localCache = DataDownTool.getUrlCache(ioStatusObject.url);
			if (localCache != null && cache) {

				// A cache hit reports the same status as a fresh reply, so callers cannot tell the
				// two apart.
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(localCache);
			} else {
				URL murl = new URL(ioStatusObject.url);
				httpURLConnection = (HttpURLConnection) murl.openConnection();
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setConnectTimeout(ConnectTimeout);
				httpURLConnection.setReadTimeout(ReadTimeout);
				httpURLConnection.setDoInput(true);
				httpURLConnection.connect();

				int responseCode = httpURLConnection.getResponseCode();
				DebugTool.setStartTime("IOStatusObject common httpURLConnection.getResponseCode() called");
				if (responseCode == 200) {
					InputStream in = httpURLConnection.getInputStream();
					String r = readInputStream(in);
					in.close();
					ioStatusObject.setStatus(111);
					ioStatusObject.setRaw(r);
					// Every successful reply is stored under the full URL, even when cache was
					// false, so a later cached call for the same URL returns this text without a
					// request.
					DataDownTool.saveUrlCache(ioStatusObject.url, r);
					MyApp.saveLog("****从网络读取：raw = " + r, "FenceTool.log");
				} else {
					// Any status other than exactly 200, including other 2xx codes and redirects
					// not followed, ends as 333 with no raw text.
					ioStatusObject.setStatus(333);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			// Runs on every path, including cache hits where no connection was opened and the
			// field is still null.
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return ioStatusObject;
	}

	/**
	 * Sends a single multipart part named data, read wholly into memory by getBytes; the reply is
	 * never cached.
	 */
	private IOStatusObject commonFilePost(String url, File file) {
		IOStatusObject ioStatusObject = new IOStatusObject();

		HttpURLConnection httpURLConnection = null;
		try {
			URL murl = new URL(BASE_URL + url);
			Log.e("test", maskPw(murl.toString()));
			httpURLConnection = (HttpURLConnection) murl.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);

			// The multipart body below must use this same BOUNDARY for the server to split the
			// parts.
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream outputSteam = httpURLConnection.getOutputStream();
			DataOutputStream outStream = new DataOutputStream(outputSteam);
			// 上传文件
			outStream.writeBytes("--" + BOUNDARY + "\r\n");
			// The file name is URL-encoded as UTF-8 so non-ASCII names fit the header line; the
			// part type is fixed as image/jpeg whatever the file holds.
			outStream.writeBytes("Content-Disposition: form-data; " + "name=\"data\"; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8") + "\"\r\n");
			outStream.writeBytes("Content-Type: image/jpeg\r\n");
			outStream.writeBytes("\r\n");
			outStream.write(getBytes(file));
			outStream.writeBytes("\r\n");

			// 配置结尾
			outStream.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			outStream.writeBytes("\r\n");
			// 得到响应码
			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", "" + responseCode);
			if (responseCode == 200) {
				InputStream in = httpURLConnection.getInputStream();
				String r = readInputStream(in);
				Log.e("test", "" + r);
				in.close();
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(r);
			} else {
				ioStatusObject.setStatus(333);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return ioStatusObject;
	}

	/**
	 * A missing or unreadable file throws here, and commonFilePost reports it as status 222.
	 */
	private byte[] getBytes(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Sends param as the raw request body, encoded with the platform default charset and with no
	 * Content-Type header set; the reply is never cached.
	 */
	private IOStatusObject commonPost(String url, String param) {
		IOStatusObject ioStatusObject = new IOStatusObject();

		HttpURLConnection httpURLConnection = null;
		try {
			URL murl = new URL(BASE_URL + url);
			Log.e("test", murl.toString());
			httpURLConnection = (HttpURLConnection) murl.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);

			OutputStream out = httpURLConnection.getOutputStream();
			out.write(param.getBytes());
			httpURLConnection.connect();

			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", "" + responseCode);
			if (responseCode == 200) {
				InputStream in = httpURLConnection.getInputStream();
				String r = readInputStream(in);
				Log.e("test", "" + r);
				in.close();
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(r);
			} else {
				ioStatusObject.setStatus(333);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return ioStatusObject;
	}

	public IOStatusObject downloadInfo(int streetId, int cityId) {
		// Fills the server-supplied format string with streetId then cityId, so the template's
		// placeholders must appear in that order.
		String url = String.format(NetWorkTools.getDownloadServerUrl(), streetId, cityId);
		Log.e("zhouxi", "test:" + url);
		// The template already holds the full URL, so BASE_URL is not prepended and the cache is
		// skipped.
		return common(url, false, false);
	}

	/*
	 * 月份 month (1-12) int
	 * 
	 * 取当前月份 name 当前定位城市 string lat 当前维度 float
	 * 
	 * lng 当前经度 float
	 */
	public IOStatusObject rmHome(int month, String name, String lat, String lng, boolean cache) {
		// Null arguments become empty strings so the formatted URL never carries the text "null".
		if (name == null) {
			name = "";
		}
		if (lat == null) {
			lat = "";
		}
		if (lng == null) {
			lng = "";
		}

		// A location shift larger than 0.01 in either direction replaces the caller's city and
		// coordinates; for example a shift of 0.005 keeps the caller's values, while 0.02 or -0.02
		// uses the values from DefinitionAdv.
		if (Math.abs(DefinitionAdv.getLocationShiftLat()) > 0.01) {
			name = DefinitionAdv.getCityString();
			lat = DefinitionAdv.getDShiftLat() + "";
			lng = DefinitionAdv.getDShiftLng() + "";
		}
		// Only the city name is URL-encoded; lat and lng are placed as given.
		String url = String.format("tour/RmHome?month=%d&name=%s&lat=%s&lng=%s", month, URLEncoder.encode(name), lat, lng);
		Log.e("FenceTool", "****rmHome " + url);
		MyApp.saveLog("****rmHome " + url, "FenceTool.log");
		return common(url, cache);
	}

	public IOStatusObject destination(int id, int type) {
		String url = String.format("tour/destination?id=%d&page=%d", id, type);
		// Allows a cached reply, unlike the account and order calls below.
		return common(url, true);
	}

	public IOStatusObject commentList(int id, int type, int page) {
		String url = String.format("tour/commentlist?&id=%d&type=%d&page=%d", id, type, page);
		// Always goes to the network, though the reply is still written to the cache.
		return common(url, false);
	}

	public IOStatusObject comment(int id, int o_type, int u_type, String name, String pw, String comment) {
		// The comment text is URL-encoded because it travels in a form-style body where '&' or '='
		// would split the fields.
		String cms = URLEncoder.encode(comment);
		String url = String.format("id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&comment=%s", id, o_type, u_type, name, pw, cms);
		return commonPost("tour/comment", url);
	}

	/*
	 * 修改密码
	 */
	public IOStatusObject resetPw(String phone, String zone, String pw, String code) {
		// Every value is encoded with enc, so characters such as '+' or '&' in the password reach
		// the server intact.
		String url = String.format("tour/reset_pw?phone=%s&zone=%s&pw=%s&code=%s", enc(phone), enc(zone), enc(pw), enc(code));
		return common(url, false);
	}

	/*
	 * 验证短信验证码
	 */
	public IOStatusObject smsVervify(String phone, String zone, String key, String code) {
		String url = String.format("tour/sms_vervify?phone=%s&zone=%s&key=%s&code=%s", enc(phone), enc(zone), enc(key), enc(code));
		return common(url, false);
	}

	public IOStatusObject getOrderInfo(String packName, String port) {
		String param;
		// A null or blank code is left out of the query; for example "  " trims to empty and only
		// packagename is sent.
		if (port == null || port.trim().equals("")) {
			param = String.format("tour/getOrderInfo?packagename=%s", packName);
		} else {
			param = String.format("tour/getOrderInfo?packagename=%s&code=%s", packName, port);
		}
		Log.e("getOrderInfo", "getOrderInfo params=" + param);
		return common(param, false);
	}

	public IOStatusObject getOrderInfoGroup(String group, String port, String umengUserId, String phone, String packName, String key) {
		// Blank codes are normalized to an empty value so the code parameter is always present.
		if (port == null || port.trim().equals("")) {
			port = "";
		}

		String param;
		// The pw value comes from OtherAppUtil.getPW rather than from an argument, and the log
		// line below masks it through maskPw.
		param = String.format("tour/getOrderInfoGroup?group=%s&code=%s&umengcode=%s&phone=%s&packname=%s&verifykey=%s&pw=%s", group, port, umengUserId,
				phone, packName, key, OtherAppUtil.getPW());

		Log.e("getOrderInfo", "getOrderInfoGroup params=" + maskPw(param));
		return common(param, false);
	}

	public IOStatusObject getAlipayAuthInfo() {
		String param;
		// String.format with no arguments returns this path unchanged.
		param = String.format("tour/getAuthInfo");
		return common(param, false);
	}

	public IOStatusObject verifyUserAcct(String phone, String zone, String key, String code, String packName, String comment) {
		// The comment argument is the value sent as the pw parameter.
		String param = String.format("tour/userLoginByCodeV2?phone=%s&zone=%s&key=%s&code=%s&packagename=%s&pw=%s", phone, zone, key, code, packName,
				comment);
		return common(param, false);
	}

	public IOStatusObject discountInfo(String code) {
		String param = String.format("tour/discountInfo?code=%s", code);
		return common(param, false);
	}

	public IOStatusObject getOrderVerify(String phone, String productName, String packName, String order, String key, String once, String code) {

		// once and code must be non-null because equals is called on them; an empty once is sent
		// as "yes".
		if (once.equals("")) {
			once = "yes";
		}

		String param = null;
		MyApp.saveLog("getOrderVerify productname=" + productName, "getOrderInfo.log");

		// The discountcode parameter is added only when code is non-empty.
		if (code.equals("")) {
			param = String.format("tour/orderVerifyV2?phone=%s&productname=%s&packname=%s&orderstring=%s&verifykey=%s&activateonce=%s", phone, productName,
					packName, order, key, once);

		} else {
			param = String.format("tour/orderVerifyV2?phone=%s&productname=%s&packname=%s&orderstring=%s&verifykey=%s&activateonce=%s&discountcode=%s",
					phone, productName, packName, order, key, once, code);
		}

		MyApp.saveLog("getOrderVerify params=" + param, "getOrderInfo.log");
		Log.e("getOrderInfo", "getOrderVerify params=" + param);
		return common(param, false);
	}

	public IOStatusObject getCodeVerify(String code, String packName, String key) {
		String param = String.format("tour/codeVerifyV2?code=%s&packname=%s&verifykey=%s", code, packName, key);
		Log.e("getOrderInfo", "getCodeVerify params=" + param);
		return common(param, false);
	}

	public IOStatusObject getAlipayLoginUpdate(String phone, String packName, String code) {
		String param = String.format("tour/alipayOrderUpdate?phone=%s&packname=%s&oid=%s", phone, packName, code);
		Log.e("getOrderInfo", "alipayOrderUpdate params=" + param);
		return common(param, false);
	}

	public IOStatusObject updateAudioPlayEvent(String packname, String key, String md5s) {
		String param = String.format("tour/audioPlayEvent?packname=%s&verifykey=%s&cachedmd5s=%s", packname, key, md5s);
		Log.e("getOrderInfo", "updateAudioPlayEvent params=" + param);
		return common(param, false);
	}

	public IOStatusObject getUserCode(String phone, String packName, String pw) {
		// The query carries a fixed v=1.0 beside the caller's values.
		String param = String.format("tour/getUserCodeV2?v=1.0&phone=%s&packname=%s&pw=%s", phone, packName, pw);
		Log.e("getOrderInfo", "getUserCode params=" + maskPw(param));
		return common(param, false);
	}

	public IOStatusObject activateVerify(String packName, String key, String phone, String md5s) {
		// The user id from MyApp must be non-null; an empty one is replaced by a fixed placeholder
		// so open_id is never blank.
		String openId = MyApp.getInstance().getAlipayUserId();
		if (openId.equalsIgnoreCase("")) {
			openId = "getAlipayUserId";
		}

		String param = null;

		// md5s must be non-null; when empty the cachedmd5s parameter is left out entirely.
		if (md5s.equalsIgnoreCase("")) {
			param = String.format("tour/activateVerifyV2?verifykey=%s&packname=%s&period=%s&open_id=%s", key, packName, phone, openId);
		} else {
			param = String.format("tour/activateVerifyV2?verifykey=%s&packname=%s&period=%s&open_id=%s&cachedmd5s=%s", key, packName, phone, openId, md5s);
		}

		MyApp.Loge("getOrderInfo", "activateVerify params=" + param);
		return common(param, false);
	}

	public IOStatusObject addGoogleOrder(String packName, String key) {
		String param = String.format("tour/addGoogleOrder?verifykey=%s&packname=%s", key, packName);
		MyApp.Loge("getOrderInfo", "addGoogleOrder params=" + param);
		return common(param, false);
	}

	public IOStatusObject testReset(String key, String phone, String type) {
		String param = String.format("tour/testReset?verifykey=%s&phone=%s&type=%s", key, phone, type);
		Log.e("getOrderInfo", "testReset params=" + param);
		return common(param, false);
	}

	public IOStatusObject collectRouteLine(int cityId, int utype, String name, String pw) {
		// Stores the collected item with object type 7 through the shared collect request.
		return addCollect(cityId, 7, utype, name, pw);
	}

	public IOStatusObject removeCollectRouteLine(int cityId, int utype, String name, String pw) {
		return removeCollect(cityId, 7, utype, name, pw);
	}

	/**
	 * action 1 adds the item and 0 removes it, as set by addCollect and removeCollect.
	 */
	private IOStatusObject collect(int id, int o_type, int u_type, String name, String pw, int action) {
		String url = String.format("tour/collect?id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&action=%d", id, o_type, u_type, name, pw, action);
		// Logs the format pattern itself, not the filled URL.
		MyApp.saveLog("collect param=" + "tour/collect?id=%d&o_type=%d&u_type=%d&name=%s&pw=%s&action=%d", "collect.log");
		return common(url, false);
	}

	public IOStatusObject addCollect(int id, int o_type, int u_type, String name, String pw) {
		return collect(id, o_type, u_type, name, pw, 1);
	}

	public IOStatusObject removeCollect(int id, int o_type, int u_type, String name, String pw) {
		return collect(id, o_type, u_type, name, pw, 0);
	}

	public IOStatusObject head_upload(int u_type, String name, String pw, File file) {
		// The account values go in the query string while the file travels in the multipart body.
		String url = String.format("tour/head_upload?u_type=%d&name=%s&pw=%s", u_type, name, pw);
		return commonFilePost(url, file);
	}

	public IOStatusObject getCollectList(int u_type, String name, String pw) {
		String url = String.format("tour/collectlist?u_type=%d&name=%s&pw=%s", u_type, name, pw);
		return common(url, false);
	}

	public IOStatusObject modifyAlias(int type, String name, String pw, String alias) {
		try {
			// The alias is encoded here, so modifyUserInfo appends it without enc to avoid
			// encoding it twice; if UTF-8 were unsupported the raw alias would be sent.
			alias = URLEncoder.encode(alias, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return modifyUserInfo(type, name, pw, null, alias, null, null, null);
	}

	public IOStatusObject modifyUserInfo(int type, String name, String pw, String device, String alias, String address, String email, String head) {
		// Returns null without a request when name or pw is null, so callers must check for null
		// before reading the status.
		if (name != null && pw != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("tour/user?");
			sb.append("type=" + type);
			sb.append("&name=" + enc(name));
			sb.append("&pw=" + enc(pw));
			// Each optional field is appended only when non-null, so a null means leave that value
			// unchanged on the server side.
			if (device != null) {
				sb.append("&device=" + enc(device));
			}
			if (alias != null) {
				sb.append("&alias=" + alias);
			}
			if (address != null) {
				sb.append("&address=" + enc(address));
			}
			if (email != null) {
				sb.append("&email=" + enc(email));
			}
			if (head != null) {
				sb.append("&head=" + enc(head));
			}
			return common(sb.toString(), false);
		}
		return null;
	}

	public IOStatusObject useMobileLogout(String phone, String pw, String device) {
		// Type 1 is the value used for mobile-number accounts by both the login and logout
		// wrappers.
		return logout(1, phone, pw, device);
	}

	/*
	 * type 类型 my,qq,wx,name,phone; name 用户名; pw 用户密码;
	 * status 用户状态，0-离线，1-在线
	 */
	public IOStatusObject logout(int type, String phone, String pw, String device) {
		// Shares the tour/login endpoint with login; only status=0 here versus status=1 there
		// tells the server to go offline.
		String url = String.format("tour/login?type=%d&name=%s&pw=%s&device=%s&status=0", type, enc(phone), enc(pw), enc(device));
		return common(url, false);
	}

	/*
	 * 检查服务器是否正常工作，和登入成功与否无关
	 */
	public IOStatusObject serverCheck() {
		String url = String.format("tour/verifyDb");
		return common(url, false);
	}

	public IOStatusObject useMobileLogin(String phone, String pw, String device) {
		return login(1, phone, pw, device);
	}

	/*
	 * type 类型 my,qq,wx,name,phone; name 用户名; pw 用户密码;
	 * status 用户状态，0-离线，1-在线
	 */
	public IOStatusObject login(int type, String phone, String pw, String device) {
		String url = String.format("tour/login?type=%d&name=%s&pw=%s&device=%s&status=1", type, enc(phone), enc(pw), enc(device));
		return common(url, false);
	}

	public IOStatusObject verifyPhone(String zone, String phone) {
		String url = String.format("tour/verify?zone=%s&phone=%s", enc(zone), enc(phone));
		return common(url, false);
	}

	/*
	 * zone 区号 string 验证手机时保存的区号 phone 手机号 string 手机号码 pw 密码 string 登录密码 key
	 * 验证码 string verifyPhone 返回数据中的验证码 code 验证码 string 短信中的验证码
	 */
	public IOStatusObject register(String phone, String zone, String pw, String device, String key, String code) {
		// The phone number is also sent as the account name.
		String name = phone;
		String url = String.format("tour/register?phone=%s&zone=%s&pw=%s&device=%s&key=%s&code=%s", enc(name), enc(zone), enc(pw), enc(device), enc(key),
				enc(code));
		return common(url, false);
	}

	public IOStatusObject getIndexRecommendCitys() {
		String url = "tour/city";
		// The cached flag lets the home lists load from the URL cache; the page and id variants
		// below always fetch.
		return common(url, true);
	}

	public IOStatusObject getIndexRecommendScenes() {
		String url = "tour/scene";
		return common(url, true);
	}

	public IOStatusObject getIndexRecommendScenesWithPage(int page) {
		String url = "tour/scene?page=" + page;
		return common(url, false);
	}

	public IOStatusObject getIndexRecommendScenes(int placeId) {
		String url = "tour/scene?id=" + placeId;
		return common(url, false);
	}

	public IOStatusObject getIndexRecommendThemes() {
		String url = "tour/rm_subject_list";
		return common(url, false);
	}

	public IOStatusObject getRecommendMonthCitys(int page, int month) {
		String url = "tour/rm_month_city" + "?page=" + page + "&month=" + month;
		return common(url, false);
	}

	public IOStatusObject getTopPictures() {
		// Performs its own GET instead of using common, so it neither reads nor writes the URL
		// cache.
		IOStatusObject ioStatusObject = new IOStatusObject();

		HttpURLConnection httpURLConnection = null;
		try {
			URL murl = new URL(BASE_URL + "tour/home");
			Log.e("test", murl.toString());
			httpURLConnection = (HttpURLConnection) murl.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(ConnectTimeout);
			httpURLConnection.setReadTimeout(ReadTimeout);
			httpURLConnection.setDoInput(true);
			httpURLConnection.connect();

			int responseCode = httpURLConnection.getResponseCode();
			Log.e("responseCode", "" + responseCode);
			if (responseCode == 200) {
				InputStream in = httpURLConnection.getInputStream();
				String r = readInputStream(in);
				in.close();
				ioStatusObject.setStatus(111);
				ioStatusObject.setRaw(r);
			} else {
				ioStatusObject.setStatus(333);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (IOException e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} catch (Exception e) {
			e.printStackTrace();
			ioStatusObject.setStatus(222);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return ioStatusObject;
	}

	public String getMoreInfo() {
		// Only app type 1 narrows results to its main scene; for scene id 12 and type 3 the suffix
		// is "&p_id=12&p_type=3".
		if (GlobalParam.getCurrentAppType() == 1) {
			// 返回id 和 type
			String moreInfo = "&p_id=" + (GlobalParam.getInstance().getAppMainSceneId()) + "&p_type="
					+ (GlobalParam.getInstance().getAppMainSceneType());
			return moreInfo;
		}
		return "";
	}

	public IOStatusObject search(String city, Integer place) {
		String url;
		// The suffix from getMoreInfo is appended after the encoded name, and num follows only
		// when place is non-null.
		url = "tour/search?name=" + URLEncoder.encode(city) + getMoreInfo();
		if (place != null) {
			url += ("&num=" + place);
		}

		Log.e("searchurl", "params=" + url);
		
		return common(url, true);
	}

	public IOStatusObject search(String city) {
		return search(city, null);
	}

	public IOStatusObject getRouteLine(int page) {
		return getRouteLine(page, null);
	}

	public IOStatusObject getRouteLineUseId(int id) {
		return common("tour/RouteLine?id=" + id, false);
	}

	public IOStatusObject getRouteLine(int page, Integer place) {
		String url = "tour/RouteLine?page=" + page;

		if (place != null) {
			url += "&place=" + place;
		}
		// Each page and place combination forms its own URL, so each is cached separately.
		return common(url, true);
	}

	public IOStatusObject getRouteLineUsePID(int pid) {
		return common("tour/RouteLine?pid=" + pid, true);
	}

	public IOStatusObject getLineParam(String id) {
		return common("tour/LineParam?id=" + id, true);
	}

	public IOStatusObject getCity(int place) {
		return getCity(place, 1);
	}

	public IOStatusObject getCity(int place, int page) {
		return common("tour/city?place=" + place + "&page=" + page, true);
	}

	public IOStatusObject getRecommendCityUseThemeID(int type, int page) {
		return common("tour/rm_subject_city" + "?page=" + page + "&type=" + type, true);
	}

	public IOStatusObject getCityInfoUseID(int id) {
		return common("tour/city_info?id=" + id, true);
	}

	public IOStatusObject getSceneInfoUseID(int id) {
		return common("tour/scene?s_id=" + id, false);
	}

	public IOStatusObject addBeen(int id, int type) {
		String url = String.format("tour/addBeen?id=%d&type=%d", id, type);
		return common(url, false);
	}

	// =========语音导览相关===========
	/*
	 * 参数: id 城市或景点id int，type id的类型
	 */
	public IOStatusObject audiodowninfo(boolean cache) {
		String url = null;
		// App type 2 asks for the list without parameters; other types identify the main tour item
		// by id and type.
		if (GlobalParam.getCurrentAppType() == 2) {
			url = "tour/audiodowninfo";
		} else {
			ITourData data = MyApp.getInstance().getMainTourData("audiodowninfo");
			if (data != null) {
				// Positional specifiers fill id then type, so id 5 and type 2 yield
				// "tour/audiodowninfo?id=5&type=2".
				url = String.format("tour/audiodowninfo?id=%1$d&type=%2$d", data.getId(), data.getTourType());
			} else {
				// With no main tour data the path is empty, so common requests BASE_URL itself.
				url = "";
			}
			Log.e("zhouxi", "what:what:" + url);
		}
		return common(url, cache);
	}

	public IOStatusObject GetCityTrueVoice(int id, int type) {
		// Prepends BASE_URL and allows a cached reply.
		return common(String.format("tour/viocedowninfo?id=%1$d&type=%2$d", id, type), true, true);
	}

	public IOStatusObject GetVoiceList() {
		return common("tour/voicelist", true, true);
	}

}
