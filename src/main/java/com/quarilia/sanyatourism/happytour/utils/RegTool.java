/*
 * Pulls regex matches out of text as full-match strings, as an array of trimmed capture groups per
 * match, or as one group value; the group extractor also feeds a parser that turns the first
 * match's groups into three doubles.
 */
package com.quarilia.sanyatourism.happytour.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegTool {
	public static List<String> GenericRegFilter(String expression, String InputStr) {
		List<String> result = new ArrayList<String>();
		Pattern p = Pattern.compile(expression);
		Matcher m = p.matcher(InputStr);
		try {
			// Any exception ends the scan silently, returning the matches collected so far.
			while (m.find()) {
				String url = InputStr.substring(m.start(), m.end());
				result.add(url);
			}
		} catch (Exception e) {
		}
		return result;
	}

	@SuppressWarnings("unused")
	public static List<String[]> GenericRegFilterExact(String expression, String InputStr) {
		List<String[]> result = new ArrayList<String[]>();
		int minlen = 200;
		if (minlen > InputStr.length()) {
			minlen = InputStr.length();
		}
		Pattern p = Pattern.compile(expression);
		Matcher m = p.matcher(InputStr);
		try {
			while (m.find()) {
				// Slot k holds group k+1, trimmed; groups that did not take part in the match stay
				// null, and a pattern without groups yields empty arrays.
				String[] tmpstr = new String[m.groupCount()];
				for (int i = 1; i < m.groupCount() + 1; i++) {
					if (m.group(i) != null) {
						tmpstr[i - 1] = m.group(i).trim();
					}
				}
				result.add(tmpstr);
			}
		} catch (Exception e) {
			System.out.println("error = " + e.toString());
		}
		return result;
	}

	public static String GenericRegFilterExact_Single(String expression, String InputStr) {
		List<String[]> re = RegTool.GenericRegFilterExact(expression, InputStr);
		// Zero matches and several matches both fall through to the empty-string result.
		if (re.size() == 1) {
			String[] tmp;
			tmp = re.get(0);
			if (tmp.length > 0) {
				return tmp[0].trim();
			}
		}

		return "";
	}

	public static double[] test(String content) {
		double[] latlng = { 0D, 0D, 0D };
		String expression = "name=\\\"(.*?)\\\">(.*?)<\\/string";
		List<String[]> re = RegTool.GenericRegFilterExact(expression, content);
		if (re.size() > 0) {
			// A parse failure keeps the values already parsed and leaves the later slots at zero.
			if (re.get(0).length == 3) {
				try {
					latlng[0] = Double.parseDouble(re.get(0)[0]);
					latlng[1] = Double.parseDouble(re.get(0)[1]);
					latlng[2] = Double.parseDouble(re.get(0)[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return latlng;
	}
}
