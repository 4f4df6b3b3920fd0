package com.ixlenor.zentenia.net;

import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts to the server. getInstance() serves the handler-based calls; a screen's own instance
 * (netHelper) hands each reply, tagged with its request code, to the screen's handleHttpMessage.
 */
public class HttpRequestHelper {

	public interface HttpMessageListener {
		void handleHttpMessage(BaseBean result);
	}

	private static final AsyncHttpClient sClient = new AsyncHttpClient();
	private static HttpRequestHelper mInstance;
	private HttpMessageListener mListener;

	public HttpRequestHelper(HttpMessageListener listener) {
		mListener = listener;
	}

	public static synchronized HttpRequestHelper getInstance() {
		if (mInstance == null) {
			mInstance = new HttpRequestHelper(null);
		}
		return mInstance;
	}

	/**
	 * Form fields; a JSONObject or JSONArray value goes as its JSON text.
	 */
	public void postStringRequest(String url, Map<String, ?> params, AsyncHttpResponseHandler handler) {
		RequestParams requestParams = new RequestParams();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				requestParams.put(entry.getKey(), entry.getValue().toString());
			}
		}
		sClient.post(MyApplication.getInstance(), url, requestParams, handler);
	}

	/**
	 * multipart/form-data, for file uploads.
	 */
	public void postRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		params.setForceMultipartEntityContentType(true);
		sClient.post(MyApplication.getInstance(), url, params, handler);
	}

	public void postStringRequest(String url, Map<String, ?> params, int requestCode) {
		postStringRequest(url, params, replyTo(requestCode));
	}

	public void postRequest(String url, RequestParams params, int requestCode) {
		postRequest(url, params, replyTo(requestCode));
	}

	/**
	 * Cancels the requests whose handler was created with this tag. A running one is not
	 * interrupted (that would shut down a pooled connection that a later request then gets).
	 */
	public void cancel(String tag) {
		sClient.cancelRequestsByTAG(tag, false);
	}

	private JSONAsyncHttpHandler replyTo(final int requestCode) {
		return new JSONAsyncHttpHandler(null) {
			@Override
			public void onSuccess(JSONObject result) {
				dispatch(new BaseBean(requestCode, result));
			}

			@Override
			public void onFailure(Exception ex) {
				dispatch(new BaseBean(requestCode, null));
			}
		};
	}

	private void dispatch(BaseBean result) {
		DialogManager.dismiss();
		mListener.handleHttpMessage(result);
	}
}
