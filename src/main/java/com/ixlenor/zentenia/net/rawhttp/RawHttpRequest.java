package com.ixlenor.zentenia.net.rawhttp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking GET whose body goes to the added response. performRequest returns null on failure.
 */
public class RawHttpRequest<T> {

	private final String mUrl;
	private RawHttpResponse mResponse;
	private int mReadTimeout;

	public RawHttpRequest(String url) {
		mUrl = url;
	}

	public void addResponse(RawHttpResponse response) {
		mResponse = response;
	}

	public void setReadTimeout(int readTimeout) {
		mReadTimeout = readTimeout;
	}

	@SuppressWarnings("unchecked")
	public T performRequest() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setReadTimeout(mReadTimeout);
			InputStream in = conn.getInputStream();
			try {
				return (T) mResponse.handle(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
