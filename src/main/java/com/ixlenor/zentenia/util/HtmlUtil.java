package com.ixlenor.zentenia.util;

import android.text.Html;

public class HtmlUtil {

	/**
	 * The plain text of an HTML fragment, tags dropped and entities decoded.
	 */
	public static String getTextFromHtml(String html) {
		return Html.fromHtml(html).toString().trim();
	}
}
