/*
 * Caches the subject list from the server and fetches it when the cache is empty. getSubjects
 * answers from the cache if it has entries; otherwise getCourseFromNet queues the listener and
 * sends a request only if none is in flight. The shared handler stores
 * resultData.examItemEntityList, notifies every queued listener once and empties the queue.
 * Callers that ask during a request therefore share its response. clear empties the cache, so the
 * next call fetches again.
 */
package com.ixlenor.zentenia.manager;

import com.ixlenor.zentenia.bean.SubjectsBean;
import com.ixlenor.zentenia.model.SubjectReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectManager {

	private final String TAG = SubjectManager.class.getSimpleName();
	private boolean isRequesting = false;
	private static SubjectManager mInstance;
	private List<SubjectsBean> mSubjects;

	private SubjectManager() {
	}

	public static synchronized SubjectManager getInstance() {
		if (mInstance == null) {
			mInstance = new SubjectManager();
		}
		return mInstance;
	}

	
	/**
	 * An empty list is treated like no cache. On the cache path the listener is called directly,
	 * so it must not be null there.
	 */
	public void getSubjects(SubjectListener listener) {
		if (!ListUtil.isListEmpty(mSubjects)) {
			listener.onSuccess(mSubjects);
		} else {
			getCourseFromNet(listener);
		}
	}
	
	public boolean isLocalValiable() {
		return !ListUtil.isListEmpty(mSubjects);
	}

	public interface SubjectListener {
		public void onSuccess(List<SubjectsBean> subjects);

		public void onError(Exception ex);
	}

	private final List<SubjectListener> mListeners = new ArrayList<SubjectListener>();

	/**
	 * isRequesting is reset before the listeners run, so a listener can trigger a new fetch from
	 * inside its callback.
	 */
	private ObjectAsyncHttpHandler<SubjectReq> mCallBack = new ObjectAsyncHttpHandler<SubjectReq>(SubjectReq.class, TAG) {
		
		@Override
		public void onSuccess(SubjectReq subjectReq) {
			isRequesting = false;
			mSubjects = subjectReq.resultData.examItemEntityList;
			notifySuccess(mSubjects);
		}

		@Override
		public void onFailure(Exception ex) {
			isRequesting = false;
			notifyError(ex);
		}
	};

	private void getCourseFromNet(SubjectListener listener) {
		// The contains check keeps a listener that asks again before the response from being
		// notified twice.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		if (!isRequesting) {
			isRequesting = true;
			Map<String, String> params = new HashMap<String, String>();
			// The parameter map is empty, so this request does not depend on the signed-in user.
			HttpRequestHelper.getInstance().postStringRequest(NetConstant.findSubject, params, mCallBack);
		}
	}
	
	/**
	 * The list is emptied in place, so any reference already passed to listeners becomes empty as
	 * well.
	 */
	public void clear() {
		if(mSubjects != null) {
			mSubjects.clear();
		}
		mSubjects = null;
	}

	/**
	 * The queue is cleared after notifying, so each listener gets one callback per request.
	 */
	private void notifySuccess(List<SubjectsBean> subjects) {
		for (SubjectListener listener : mListeners) {
			listener.onSuccess(subjects);
		}
		mListeners.clear();
	}

	private void notifyError(Exception ex) {
		for (SubjectListener listener : mListeners) {
			listener.onError(ex);
		}
		mListeners.clear();
	}
}
