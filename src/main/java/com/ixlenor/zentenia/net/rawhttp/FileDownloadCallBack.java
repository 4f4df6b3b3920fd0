package com.ixlenor.zentenia.net.rawhttp;

public interface FileDownloadCallBack {

	void onSuccess(String path);

	void onError();
}
