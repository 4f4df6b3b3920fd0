// Plain stand-in for the Tencent QQ SDK's UI listener, written from the app's callers.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);
}
