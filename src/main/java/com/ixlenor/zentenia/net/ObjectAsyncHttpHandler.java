package com.ixlenor.zentenia.net;

import com.google.gson.Gson;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * Delivers the reply parsed into T; a failed request or an unreadable reply goes to
 * onFailure. The tag is what HttpRequestHelper.cancel matches.
 */
public abstract class ObjectAsyncHttpHandler<T> extends TextHttpResponseHandler {

	private final Type mType;

	public ObjectAsyncHttpHandler(Type type, String tag) {
		mType = type;
		setTag(tag);
	}

	public abstract void onSuccess(T result);

	public abstract void onFailure(Exception ex);

	protected T parse(String body) throws Exception {
		return new Gson().fromJson(ValidateUtil.convertToChinese(body), mType);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		T result;
		try {
			result = parse(responseString);
		} catch (Exception e) {
			onFailure(e);
			return;
		}
		onSuccess(result);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
	}
}
