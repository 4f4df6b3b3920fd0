package com.ixlenor.zentenia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {

	private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/**
	 * Turns the \\uXXXX escapes of a reply into the characters they stand for.
	 */
	public static String convertToChinese(String text) {
		Matcher m = UNICODE_ESCAPE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * A mainland China mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}
}
