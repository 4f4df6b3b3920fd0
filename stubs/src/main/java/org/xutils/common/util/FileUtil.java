// Stand-in for xUtils' FileUtil (only the two members the app calls), written from the app's callers.
package org.xutils.common.util;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/** A folder under java.io.tmpdir, which Android points at the app's cache dir. */
	private static File tempDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "temp");
		dir.mkdirs();
		return dir;
	}

	/** Where to save the file behind url: its last path segment in the temp folder. */
	public static String getTempPath(String url) {
		return new File(tempDir(), Uri.parse(url).getLastPathSegment()).getAbsolutePath();
	}

	/** Writes bmp to a new PNG in the temp folder and returns its path, or null if it could not. */
	public static String saveBimap(Bitmap bmp) {
		if (bmp == null)
			return null;
		File file = new File(tempDir(), System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
