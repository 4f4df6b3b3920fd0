/*
 * Caches the signed-in user's family list and fetches it from the server when the cache is empty.
 * getFamilys answers from the cache if it has entries; otherwise getFamilyFromNet queues the
 * listener and sends a request only if none is in flight. The shared handler stores the result,
 * calls every queued listener and empties the queue. Callers that ask during a request therefore
 * share its single response. clear drops the cache, so the next getFamilys goes back to the
 * network.
 */
package com.ixlenor.zentenia.manager;

import com.ixlenor.zentenia.bean.Family;
import com.ixlenor.zentenia.model.FamilysReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBSFamilyManager {

	private final String TAG = BBSFamilyManager.class.getSimpleName();
	private boolean isRequesting = false;
	private static BBSFamilyManager mInstance;
	private List<Family> mFamilys;

	private BBSFamilyManager() {
	}

	public static synchronized BBSFamilyManager getInstance() {
		if (mInstance == null) {
			mInstance = new BBSFamilyManager();
		}
		return mInstance;
	}

	
	/**
	 * An empty cached list counts as absent and triggers a fetch. On the cache path the listener
	 * is called directly, so it must not be null there.
	 */
	public void getFamilys(FamilyListener listener) {
		if (!ListUtil.isListEmpty(mFamilys)) {
			listener.onSuccess(mFamilys);
		} else {
			getFamilyFromNet(listener);
		}
	}
	
	public List<Family> getLocalFamilys() {
		return mFamilys;
	}
	
	public boolean isLocalValiable() {
		return !ListUtil.isListEmpty(mFamilys);
	}

	public interface FamilyListener {
		public void onSuccess(List<Family> familys);

		public void onError(Exception ex);
	}

	private final List<FamilyListener> mListeners = new ArrayList<FamilyListener>();

	/**
	 * Both callbacks reset isRequesting before notifying. If the cache is still empty, a listener
	 * that asks again from inside its callback starts a fresh request.
	 */
	private ObjectAsyncHttpHandler<FamilysReq> mCallBack = new ObjectAsyncHttpHandler<FamilysReq>(FamilysReq.class, TAG) {
		
		@Override
		public void onSuccess(FamilysReq familysReq) {
			isRequesting = false;
			mFamilys = familysReq.resultData.familys;
			notifySuccess(mFamilys);
		}

		@Override
		public void onFailure(Exception ex) {
			isRequesting = false;
			notifyError(ex);
		}
	};

	private void getFamilyFromNet(FamilyListener listener) {
		// The contains check keeps a listener that asks twice before the response from being
		// called twice.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		if (!isRequesting) {
			isRequesting = true;
			Map<String, String> params = new HashMap<String, String>();
			// getSelfInfo() must already be set, because the self user's id is the only request
			// parameter.
			params.put("userId", ZenteNiaUsersManager.getInstance().getSelfInfo().getId());
			HttpRequestHelper.getInstance().postStringRequest(NetConstant.findFamily, params, mCallBack);
		}
	}
	
	/**
	 * The list is emptied in place, so any reference already handed out through getLocalFamilys or
	 * onSuccess becomes empty too.
	 */
	public void clear() {
		if(mFamilys != null) {
			mFamilys.clear();
		}
		mFamilys = null;
	}

	/**
	 * The queue is cleared after the loop, so each queued listener gets exactly one callback per
	 * request.
	 */
	private void notifySuccess(List<Family> familys) {
		for (FamilyListener listener : mListeners) {
			listener.onSuccess(familys);
		}
		mListeners.clear();
	}

	private void notifyError(Exception ex) {
		for (FamilyListener listener : mListeners) {
			listener.onError(ex);
		}
		mListeners.clear();
	}
}
