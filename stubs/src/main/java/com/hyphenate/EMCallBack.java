// Plain stand-in for the Hyphenate chat SDK's callback, written from the app's callers.
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
