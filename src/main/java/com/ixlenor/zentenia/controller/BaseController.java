/*
 * Base for screen controllers: it owns the activity and a root view, either inflated from a layout
 * id or supplied, and tracks pause, pending-refresh and request flags that subclasses read and
 * set. Subclasses supply a tag so that teardown cancels their network requests.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixlenor.zentenia.net.HttpRequestHelper;

public abstract class BaseController {
    
    private boolean mIsRequesting = false;
    private boolean mIsOnPause = false;
    private boolean mHasDataChanged2Refresh = false;

    private View mRootView;
    protected Activity mContext;

    public BaseController(Activity context, int resId) {
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the view is not attached; the owner adds it to a
        // container.
        this.mRootView = inflater.inflate(resId, null);
    }

    public BaseController(Activity context, View layoutView) {
        this.mContext = context;
        this.mRootView = layoutView;
    }

    public View getView() {
        return mRootView;
    }

    public void onResume(){
        mIsOnPause = false;
    }
    
    public void onPause(){
        mIsOnPause = true;
    }
    
    public boolean isOnPause(){
        return mIsOnPause;
    }
    
    public void markWait2Refresh(boolean shouldUpdate){
        mHasDataChanged2Refresh = shouldUpdate;
    }
    
    public boolean need2Refresh(){
        return mHasDataChanged2Refresh;
    }
    
    /**
     * After this, getView and mContext are null, so methods that use them must not be called
     * again.
     */
    public void onDestory() {
        mContext = null;
        mRootView = null;
        HttpRequestHelper.getInstance().cancel(getTag());
    }

    protected abstract String getTag();

    protected boolean checkIsRequesting() {
        return mIsRequesting;
    }

    protected void setOnNetRequesting() {
        mIsRequesting = true;
    }

    protected void setOnNetRequested() {
        mIsRequesting = false;
    }
}
