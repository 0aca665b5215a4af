/*
 * Static helpers for display formatting and small conversions. They format durations, distances,
 * transfer speeds and file sizes, some with localized unit suffixes from DefinitionAdv or
 * OtherAppUtil. They also shift dates between the device time zone and Europe/London, classify
 * URLs by extension, split titles into two parts, read audio durations and patch a WebView field
 * by reflection. The methods keep no shared state. Several formatters reuse GetFormatted or
 * formatNumber, and getMediaType returns the integer constants declared at the top.
 */
package com.quarilia.sanyatourism.happytour.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.happytour.download.FileUtil;
import com.quarilia.sanyatourism.trace.DateUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class OtherUtil {
	/**
	 * Codes returned by getMediaType; UNKNOWN covers any extension not listed there.
	 */
	public final static int UNKNOWN = -1;
	public final static int IMAGE = 0;
	public final static int VIDEO = 1;
	public final static int AUDIO = 2;
	public final static int TEXT = 3;

	/**
	 * Replaces the WindowManager held by WebView's static config callback,
	 * via reflection.
	 *
	 * @param manager
	 */
	public static void setConfigCallback(WindowManager manager) {
		// Follows WebView.mWebViewCore to the field mBrowserFrame and then to the static
		// sConfigCallback. If any field is missing a reflection exception is thrown and ignored,
		// so the call then does nothing.
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			Class<?> webViewCore = field.getType();
			field = webViewCore.getDeclaredField("mBrowserFrame");
			Class<?> mBrowserFrame = field.getType();
			field = mBrowserFrame.getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			// The field is static, so it is read with a null receiver.
			Object configCallback = field.get(null);
			if (configCallback == null) {
				return;
			}

			// Looks up mWindowManager on the declared type of sConfigCallback, not on the runtime
			// class of the object.
			field = field.getType().getDeclaredField(
					"mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, manager);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Formats a duration given in seconds.
	 *
	 * @param time
	 * @return String
	 */
	public static String FormatDuration_re(int time) {
		int cHour;
		int cMinute;
		int cSecond;

		// Input is in seconds, e.g. 3725 gives 1 h, 2 min, 5 s and so "01:02:05"; 125 gives
		// "02:05" with no hour part.
		cHour = time / 3600; // hour
		cMinute = time % 3600 / 60; // minute
		cSecond = time % 60; // second

		if (cHour > 0) {
			return GetFormatted(cHour) + ":" + GetFormatted(cMinute) + ":"
					+ GetFormatted(cSecond);
		} else {
			return GetFormatted(cMinute) + ":" + GetFormatted(cSecond);
		}
	}

	public static String GetFormatted(int num) {
		String str = num + "";

		// Only values below 10 get a leading zero; 10 or more, e.g. 100, come back unchanged.
		if (num < 10) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * convert time stamp to hours, minutes and seconds.
	 */
	public static String FormatDuration(int time) {
		int cHour = 0;
		int cMinute = 0;
		int cSecond = 0;
		// Input is in milliseconds and leftover milliseconds are dropped; parts are not padded, so
		// 65000 gives "1:5".
		int total = time / 1000;

		cHour = total / 3600; // hour
		cMinute = total % 3600 / 60; // minute
		cSecond = total % 60; // second

		if (cHour > 0) {
			return cHour + ":" + cMinute + ":" + cSecond;
		} else {
			return cMinute + ":" + cSecond;
		}
	}

	public static String FormatDurationTime(int time) {
		int cHour = 0;
		int cMinute = 0;
		int cSecond = 0;

		int total = time / 1000;
		cHour = total / 3600; // hour
		cMinute = total % 3600 / 60; // minute
		cSecond = total % 60; // second

		// Leading zero units are left out, e.g. 3605000 ms gives "1h0m5s" and 5000 ms gives "5s".
		if (cHour > 0) {
			return cHour + "h" + cMinute + "m" + cSecond + "s";
		} else if (cMinute > 0) {
			return cMinute + "m" + cSecond + "s";
		} else {
			return cSecond + "s";
		}
	}

	public static String FormatDistanceOld(float distance, String lang) {
		String distPrint;

		// Kilometres are truncated, so 1999 gives 1 km; below 1000 the float prints as is, e.g.
		// "500.0" plus the metre suffix.
		if (distance >= 1000) {
			distPrint = (int) (distance / 1000)
					+ DefinitionAdv.getStringLang("str_txt_kilometer",
							lang);
		} else {
			distPrint = distance
					+ DefinitionAdv.getStringLang("str_txt_meter",
							lang);
		}

		return distPrint;
	}

	/**
	 * 距离显示样式
	 *
	 * @param distance
	 * @param lang
	 * @return
	 */
	public static String FormatDistanceNew(double distance, String lang) {
		String distPrint;
		// Above 10000 m whole kilometres are rounded, e.g. 12345 gives "12". Above 1000 m one
		// decimal is kept, e.g. 1250 gives "1.3". Exactly 1000 or less falls to truncated metres.
		if (distance > 10000) {
			distance = distance / 1000;
			distPrint = formatNumber(distance, 0)
					+ DefinitionAdv.getStringLang("str_txt_kilometer",
							lang);
		} else if (distance > 1000) {
			distance = distance / 1000;
			distPrint = formatNumber(distance, 1)
					+ DefinitionAdv.getStringLang("str_txt_kilometer",
							lang);
		} else {
			distPrint = (int) distance
					+ DefinitionAdv.getStringLang("str_txt_meter",
							lang);
		}

		return distPrint;
	}

	public static String formatNumber(double number, int keep) {
		BigDecimal bg;
		try {
			// new BigDecimal(double) throws for NaN or infinity, and those values fall back to
			// zero. It keeps the exact binary value, so a double stored just below a .5 boundary
			// rounds down.
			bg = new BigDecimal(number);
		} catch (Exception e) {
			bg = new BigDecimal(0.0);
		}
		return bg.setScale(keep, BigDecimal.ROUND_HALF_UP).toString();

	}

	public static float formatNumberFloat(float number, int keep) {
		BigDecimal bg;
		try {
			bg = new BigDecimal(number);
		} catch (Exception e) {
			bg = new BigDecimal(0.0);
		}
		// Converting back to float drops the scale, so trailing zeros such as in 2.50 do not
		// survive.
		return (bg.setScale(keep, BigDecimal.ROUND_HALF_UP)).floatValue();

	}

	/**
	 * This method can handle the leading zeros.
	 *
	 * @param distance
	 * @return String
	 */
	public static String FormatDistance(float distance) {
		String distPrint;
		DecimalFormat df = new DecimalFormat("0.##");
		DecimalFormat df2 = new DecimalFormat("0.#");

		// "0.#" and "0.##" drop trailing zeros, e.g. 1500 gives "1.5" with the km text and 2.50
		// gives "2.5" with the spot_dist_mi text.
		if (distance >= 1000) {
			distPrint = df2.format(distance / 1000)
					+ OtherAppUtil.getLangStr("spot_dist_km");
		} else {
			distPrint = df.format(distance)
					+ OtherAppUtil.getLangStr("spot_dist_mi");
		}
		return distPrint;
	}

	public static String FormatSpeed(long value) {
		// Kilobytes use integer division, e.g. 1536 gives "1KB/s"; from 1 MiB up, two decimals are
		// shown.
		if (value < 1024) {
			return value + "B/s";
		} else if (value < 1024 * 1024) {
			return value / 1024 + "KB/s";
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			return df.format(value / 1024.0 / 1024.0) + "MB/s";
		}
	}

	public static String FormatFileSize(long value) {
		return FormatFileSize(value, "0.00");
	}

	/**
	 *
	 * @param value
	 * @param pattern
	 * @return String KB/MB/GB
	 */
	public static String FormatFileSize(long value, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);

		// 1024*1024*1024 is 2^30 and still fits in int. With the default pattern 1572864 gives
		// "1.50MB", while the KB branch truncates.
		if (value < 1024) {
			return value + "B";
		} else if (value < 1024 * 1024) {
			return value / 1024 + "KB";
		} else if (value < 1024 * 1024 * 1024) {
			return df.format(value / 1024.0 / 1024.0) + "MB";
		} else {
			return df.format(value / 1024.0 / 1024.0 / 1024.0) + "GB";
		}
	}

	public static Date Gregorian2Local(Date utcDate) {
		TimeZone tzGB = TimeZone.getTimeZone("Europe/London");
		Calendar paramSet = Calendar.getInstance(tzGB);
		// Reads the wall-clock fields of utcDate in the device zone and sets them as London
		// wall-clock fields, which moves the instant by the offset between the two zones.
		paramSet.set(utcDate.getYear() + 1900, utcDate.getMonth(),
				utcDate.getDate(), utcDate.getHours(), utcDate.getMinutes(),
				utcDate.getSeconds());
		// Forces Calendar to compute the instant from the London fields before setTimeZone, so the
		// change of zone afterwards keeps that instant.
		paramSet.getTimeInMillis();

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(tzGB);

		TimeZone tzCN = TimeZone.getDefault();
		dateFormat.setTimeZone(tzCN);
		paramSet.setTimeZone(tzCN);

		// Example: on a UTC+8 device, an input showing 12:00 comes back as 12:00 London time,
		// which shows as 20:00 locally in winter.
		return paramSet.getTime();
	}

	/**
	 * Convert the default timezone to GB timezone
	 *
	 * @param curDate
	 * @return Date
	 */
	public static Date Local2Gregorian(Date curDate) {
		TimeZone tzCN = TimeZone.getDefault();
		Calendar paramSet = Calendar.getInstance(tzCN);
		paramSet.set(curDate.getYear() + 1900, curDate.getMonth(),
				curDate.getDate(), curDate.getHours(), curDate.getMinutes(),
				curDate.getSeconds());

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(tzCN);

		TimeZone tzGB = TimeZone.getTimeZone("Europe/London");
		dateFormat.setTimeZone(tzGB);
		// Fixes the instant from the local fields first; after the switch to London, get() returns
		// London wall-clock fields.
		paramSet.getTimeInMillis();
		paramSet.setTimeZone(tzGB);
		Calendar result = Calendar.getInstance(tzCN);
		// Copies the London fields into a default-zone calendar, e.g. 20:00 at UTC+8 in winter
		// becomes a Date whose local fields read 12:00.
		result.set(paramSet.get(Calendar.YEAR), paramSet.get(Calendar.MONTH),
				paramSet.get(Calendar.DAY_OF_MONTH),
				paramSet.get(Calendar.HOUR_OF_DAY),
				paramSet.get(Calendar.MINUTE), paramSet.get(Calendar.SECOND));
		return result.getTime();
	}

	public static long Local2Gregorian(long curDate) {
		Date utcTime = Local2Gregorian(new Date(curDate));
		return utcTime.getTime();
	}

	/**
	 * 判断资源格式
	 *
	 * @param url
	 * @return 格式,0为图片，1为视频，2为音频，3为文本格式 UNKNOWN = -1;IMAGE = 0;VIDEO = 1;AUDIO = 2;TEXT = 3
	 */
	public static int getMediaType(String url) {
		// Upper-casing makes the match case-insensitive, but only the end of the string is
		// checked, so a URL with a query after the extension gives UNKNOWN.
		String urlStr = url.toUpperCase();
		if (urlStr.endsWith(".JPG") || urlStr.endsWith(".JPEG")) {
			return IMAGE;
		} else if (urlStr.endsWith(".MP4") || urlStr.endsWith(".3GP")) {
			return VIDEO;
		} else if (urlStr.endsWith(".MP3") || urlStr.endsWith(".AMR")) {
			return AUDIO;
		} else if (urlStr.endsWith(".TXT") || urlStr.endsWith(".XML")) {
			return TEXT;
		}

		return UNKNOWN;
	}

	// Shrinks the radius by sqrt(cur / total) once total exceeds cur
	public static double getRadarRadius(int total, double maxRadius, int cur) {
		if (total <= cur) {
			return maxRadius;
		} else {
			// Scales the radius by the square root so the covered area scales with cur/total, e.g.
			// total 400, cur 100, max 200 gives 200*0.5 = 100.
			return maxRadius * Math.sqrt((double) cur / (double) total);
		}
	}

	public static String getDistanceNote(float distance, String lang) {
		MyApp.getValueFromConfigAssets("rangetype");
		return getDistanceNote_by_meter(distance, lang);
	}

	public static String getDistanceNote_by_meter(float distance, String lang) {
		String txt = "";
		if (distance > 1000.0f * 1000) {
			// The cast applies to distance before the division, so the km value drops to whole
			// thousands, e.g. 2,500,000 m gives 2*1000 = 2000.
			int km = ((int) distance / 1000000) * 1000;

			txt = km
					+ DefinitionAdv.getStringLang(
							"str_txt_kilometer_full", lang);
		} else if (distance > 1000) {
			// Between 1000 m and 1000 km kilometres are truncated, e.g. 1999 gives 1.
			txt = (int) (distance / 1000)
					+ DefinitionAdv.getStringLang("str_txt_kilometer_full", lang);
		} else {
			// Rounds metres to the nearest 10 with halves going up, e.g. 123 gives 120 and 125
			// gives 130.
			txt = (int) ((distance + 5.0) / 10.0) * 10
					+ DefinitionAdv.getStringLang("str_txt_meter_full", lang);
		}
		return txt;
	}

	public static boolean isChinese2(String strName) {
		char[] ch = strName.toCharArray();
		int count1 = 0;
		int count2 = 0;
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			// The byte round-trip keeps only characters 0..127 unchanged, so any other character
			// counts as non-ASCII, e.g. 'é' becomes 0xFFE9.
			if ((char) (byte) c != c) {
				count1++;
			} else {
				count2++;
			}
		}
		// Integer division: "ab中" gives 1 > 1, which is false, and "a中" gives 1 > 0, which is
		// true; an empty string is false.
		if (count1 > (count2 / 2)) {
			return true;
		} else {
			return false;
		}
	}

	// Split Chinese text into two parts
	public static String[] spiltWordsChinese(String strIn, int leftSize) {
		String[] strArray = { "", "" };
		Log.v("getWords", "------- strIn=" + strIn);
		Log.v("getWords", "strIn length=" + strIn.length());

		// Strings no longer than leftSize stay whole. Otherwise the cut is at length/2 - 1, e.g.
		// 10 characters give 4 and 6.
		if (strIn.length() > (leftSize)) {
			int len = strIn.length() / 2 - 1;
			strArray[0] = strIn.substring(0, len);
			strArray[1] = strIn.substring(len);
		} else {

			strArray[0] = strIn;
		}
		return strArray;
	}

	// Split English text into two parts at word boundaries
	public static String[] spiltWordsEnglish(String strIn, int leftSize) {
		String[] strArray = { "", "" };
		Log.v("getWords", "------- strIn=" + strIn);
		Log.v("getWords", "strIn length=" + strIn.length());

		String[] strSplit = strIn.split("\\ ");
		if (strSplit.length == 1) {
			// With no ordinary space, splitting is tried again on the non-breaking space U+00A0.
			strSplit = strIn.split("\\\u00a0");
		}

		Log.v("getWords", "strSplit length=" + strSplit.length);

		if (strIn.length() < leftSize) {
			strArray[0] = strIn;
		} else if (strSplit.length == 1) {
			strArray[0] = strIn;
		} else if (strSplit.length == 2) {
			strArray[0] = strSplit[0];
			strArray[1] = strSplit[1];
		} else {
			String str = "";
			for (int i = 0; i < strSplit.length; i++) {
				if (i > 0) {
					str += " ";
				}
				str += strSplit[i];

				// A word goes left while the text joined so far, including it, is shorter than
				// half of the input. That text only grows, so once a word goes right all later
				// ones do. Example "one two three four" (18, half 9) gives "one two" and "three
				// four".
				if (str.length() < strIn.length() / 2) {
					if (strArray[0].length() > 0) {
						strArray[0] += " ";
					}
					strArray[0] += strSplit[i];

				} else {
					if (strArray[1].length() > 0) {
						strArray[1] += " ";
					}
					strArray[1] += strSplit[i];
				}
			}
		}

		Log.v("getWords", "strArray[0]=" + strArray[0]);
		Log.v("getWords", "strArray[1]=" + strArray[1]);

		return strArray;
	}

	public static String getLangType(String strName) {
		char[] ch = strName.toCharArray();
		int count1 = 0;
		int count2 = 0;
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			// Same non-ASCII test and threshold as isChinese2: "0" for mostly non-ASCII text, "1"
			// otherwise.
			if ((char) (byte) c != c) {
				count1++;
			} else {
				count2++;
			}
		}
		if (count1 > (count2 / 2)) {
			return "0";
		} else {
			return "1";
		}
	}

	public static String getStoryTitle(Context ctx) {
		String foot_print_label = OtherAppUtil.getLangStr("foot_print_label");
		// Joins the app name, the footprint label, a dash and the current time formatted by
		// DateUtil.footTitleTime.
		return OtherAppUtil.getLangStr("app_name") + foot_print_label + "-"
				+ DateUtil.footTitleTime.format(new Date());
	}

	/**
	 * 获取音频时长
	 *
	 * @param voicePath audio file path
	 * @return duration in milliseconds, or -1 on failure
	 */
	public static int getDuration(String voicePath) {
		if (!FileUtil.fileExist(voicePath)) {
			return -1;
		} else {
			MediaPlayer player = new MediaPlayer();

			try {
				// prepare() runs synchronously, so getDuration is valid right after it. The
				// finally block releases the player on every path. Exceptions other than the two
				// caught still propagate after release.
				player.setDataSource(voicePath);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.prepare();
				return player.getDuration();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} finally {
				player.release();
			}
		}
	}

	/**
	 * 足迹时长
	 *
	 * @param time duration in seconds
	 * @return hours with two decimals, or "" if below one second
	 */
	public static String FormatDuration_foot(int time) {
		if (time < 1) {
			return "";
		} else {
			// Dividing by 3600.00 forces floating division, e.g. 5400 s gives "1.50" followed by
			// the hour label.
			return formatNumber(time / 3600.00, 2) + OtherAppUtil.getLangStr("hour");
		}
	}
}
