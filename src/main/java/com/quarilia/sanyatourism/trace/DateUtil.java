/*
 * Formats epoch milliseconds, or the current time, into the fixed date and time patterns the
 * footprint screens use. Each pattern has its own shared static SimpleDateFormat, which uses the
 * device's default time zone and locale.
 */
package com.quarilia.sanyatourism.trace;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 足迹用到的日期格式
 */
public class DateUtil {
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat timerFormatter = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat footTitleTime = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	private static SimpleDateFormat footLineTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static SimpleDateFormat footLineTimeSimple = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat fullTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Gives fourteen digits with the year first and no separators, so ids sort in time order as
	 * strings. Two calls within the same second give the same id.
	 */
	private static SimpleDateFormat idTime = new SimpleDateFormat("yyyyMMddHHmmss");

	public static long getMillis() {
		return System.currentTimeMillis();
	}

	public static String getFootLineTimeString(long millis) {
		return footLineTime.format(new Date(millis));
	}

	public static String getFootLineTimeSimpleString(long millis) {
		return footLineTimeSimple.format(new Date(millis));
	}

	public static String gettimetake() {
		return gettimetake(getMillis());
	}

	/**
	 * Same as gettimetake() but for a given instant, with seconds included.
	 */
	public static String gettimetake(long millis) {
		return fullTime.format(new Date(millis));
	}

	//当前时间做编号
	public static String gettime() {
		// Reads the clock through new Date() directly rather than through getMillis.
		return idTime.format(new Date());
	}
}
