/*
 * Downloads a URL to a local path on a background thread and reports the outcome through a
 * callback. Each downloadFile call starts its own DowloadThread. The thread runs a RawHttpRequest
 * whose RawHttpResponse writes to the save path, then posts code 0 or -1 to its MyHandler.
 * handleMessage turns that code into onSuccess with the save path, or into onError. Downloads
 * share no state with each other.
 */
package com.ixlenor.zentenia.manager;

import android.os.Message;

import com.ixlenor.zentenia.net.rawhttp.FileDownloadCallBack;
import com.ixlenor.zentenia.net.rawhttp.RawHttpRequest;
import com.ixlenor.zentenia.net.rawhttp.RawHttpResponse;
import com.zcyx.lib.utils.MyHandler;

public class FileDownloadManager {
	
	private static FileDownloadManager mInstance;

	public FileDownloadManager() {
		
	}
	
	/**
     * 获取单例
     */
    public static synchronized FileDownloadManager getInstance() {
        if(mInstance == null) {
            mInstance = new FileDownloadManager();
        }
        return mInstance;
    }
    
    /**
     * 下载文件
     * @param downloadUrl
     * @param savePath
     * @param downloadCallback
     */
    public void downloadFile(String downloadUrl, String savePath, FileDownloadCallBack downloadCallback) {
		// Returns at once; the callback runs later, through the thread's MyHandler.
		new DowloadThread(downloadUrl, savePath, downloadCallback).start();
	}
    
    private class DowloadThread extends Thread implements MyHandler.HandleMessageListener {
    	
    	public String mDownloadUrl;
		public String mSavePath;
		FileDownloadCallBack mDownloadCallback;
		MyHandler mHandler = null;
		
		public DowloadThread (String downloadUrl, String savePath, FileDownloadCallBack downloadCallback) {
			this.mDownloadUrl = downloadUrl;
			this.mSavePath = savePath;
			this.mDownloadCallback = downloadCallback;
			// The handler is built in the constructor, which runs on the thread that calls
			// downloadFile, not on the download thread.
			mHandler = new MyHandler(this);
		}

		@Override
		public void run() {
			boolean ret = true;
			RawHttpRequest<Boolean> request = new RawHttpRequest<Boolean>(mDownloadUrl);
			RawHttpResponse response = new RawHttpResponse(mSavePath);
			request.addResponse(response);
			// The read timeout is 2 * 60 * 1000 = 120000 ms.
			request.setReadTimeout(2 * 60 * 1000);

			// A null result from performRequest is the only failure signal; any non-null result
			// counts as success.
			if (request.performRequest() == null) {
				ret = false;
			}
			// msg.obj holds the path, or "" on failure, but handleMessage reports mSavePath
			// instead of reading obj.
			sendMsg(ret?0:-1, ret?mSavePath:"");
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case -1: {
				this.mDownloadCallback.onError();
				break;
			}
			case 0: {
				this.mDownloadCallback.onSuccess(mSavePath);
				break;
			}
			}
		}
		
		public void sendMsg(int code, String path) {
			Message msg = mHandler.obtainMessage();
			msg.what = code;
			msg.obj = path;
			msg.sendToTarget();
		}
    }
	
}
