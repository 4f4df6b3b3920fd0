package com.ixlenor.zentenia.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class Helper {

	/**
	 * The file path behind a file: or content: Uri (e.g. a finished download).
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
