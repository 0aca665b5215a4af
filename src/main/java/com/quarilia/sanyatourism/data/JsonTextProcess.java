/*
 * Escapes and restores the characters that would break JSON text. specialCharFilter swaps
 * brackets, braces, double quotes, carriage returns, line feeds and backslashes for the ES
 * markers, and specialCharParse swaps the markers back. A round trip returns the text unchanged
 * except that double quotes come back as backticks.
 */
package com.quarilia.sanyatourism.data;

public class JsonTextProcess {
	/**
	 * No ES marker contains any of S1 to S8, so inserting one never creates text that a later
	 * replacement in the filter would touch.
	 */
	public static final String ES1 = "#*#1";//[
	public static final String ES2 = "#*#2";//]
	public static final String ES3 = "#*#3";//{
	public static final String ES4 = "#*#4";//}
	public static final String ES5 = "#*#5";//"
	public static final String ES6 = "#*#6";//\r
	public static final String ES7 = "#*#7";//\n
	public static final String ES8 = "#*#8";//\

	public static final String S1 = "[";
	public static final String S2 = "]";
	public static final String S3 = "{";
	public static final String S4 = "}";
	public static final String S5 = "\"";
	public static final String S6 = "\r";
	public static final String S7 = "\n";
	public static final String S8 = "\\";

	/**
	 * 特殊字符串处理
	 * @param str
	 * @return 
	 */
	public static String specialCharFilter(String str) {
		// A null str throws NullPointerException here, and an empty string comes back unchanged.
		// Example: a{"b"} becomes a#*#3#*#5b#*#5#*#4.
		if (str.indexOf(S1) != -1) {
			str = str.replace(S1, ES1);
		}
		if (str.indexOf(S2) != -1) {
			str = str.replace(S2, ES2);
		}
		if (str.indexOf(S3) != -1) {
			str = str.replace(S3, ES3);
		}
		if (str.indexOf(S4) != -1) {
			str = str.replace(S4, ES4);
		}
		if (str.indexOf(S5) != -1) {
			str = str.replace(S5, ES5);
		}
		if (str.indexOf(S6) != -1) {
			str = str.replace(S6, ES6);
		}
		if (str.indexOf(S7) != -1) {
			str = str.replace(S7, ES7);
		}
		if (str.indexOf(S8) != -1) {
			str = str.replace(S8, ES8);
		}
		return str;
	}

	/**
	 * 解析被处理的特殊字符
	 * @param str
	 * @return
	 */
	public static String specialCharParse(String str) {
		// Parsing the example above gives a{`b`}, because ES5 maps to a backtick and not to S5.
		if (str.indexOf(ES1) != -1) {
			str = str.replace(ES1, S1);
		}
		if (str.indexOf(ES2) != -1) {
			str = str.replace(ES2, S2);
		}
		if (str.indexOf(ES3) != -1) {
			str = str.replace(ES3, S3);
		}
		if (str.indexOf(ES4) != -1) {
			str = str.replace(ES4, S4);
		}
		if (str.indexOf(ES5) != -1) {
			// 引号还原为重音符号 `
			str = str.replace(ES5, "`");
		}
		if (str.indexOf(ES6) != -1) {
			str = str.replace(ES6, S6);
		}
		if (str.indexOf(ES7) != -1) {
			str = str.replace(ES7, S7);
		}
		if (str.indexOf(ES8) != -1) {
			str = str.replace(ES8, S8);
		}
		return str;
	}

}
