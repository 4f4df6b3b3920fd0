package com.ixlenor.zentenia.net.rawhttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the response body to savePath.
 */
public class RawHttpResponse {

	private final String mSavePath;

	public RawHttpResponse(String savePath) {
		mSavePath = savePath;
	}

	Boolean handle(InputStream in) throws IOException {
		File file = new File(mSavePath);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
		return Boolean.TRUE;
	}
}
