/*
 * Keeps one request flag, false at first, that subclasses set with setOnNetRequesting, clear with
 * setOnNetRequested and read with checkIsRequesting.
 */
package com.ixlenor.zentenia.activity.base;

public class BaseNetActivity extends BaseActivity {

    private boolean mIsRequesting = false;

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
