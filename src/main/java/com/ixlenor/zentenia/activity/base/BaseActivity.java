/*
 * Gives every screen the same lifecycle bookkeeping and helpers. onCreate adds the screen to
 * MyApplication's activities list and registers it on the default EventBus, and onDestroy undoes
 * both, so ExitApp and bus posts only reach screens that are still alive. Subclasses override the
 * empty handleHttpMessage, onEventMainThread and onClick hooks, and netHelper is built with the
 * screen as its listener. The dialog and navigation helpers wrap DialogManager and Intent
 * building, so a screen can start another in one call.
 */
package com.ixlenor.zentenia.activity.base;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.net.HttpRequestHelper;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: netHelper replies arrive in handleHttpMessage, bus events in
 * onEventMainThread.
 */
public class BaseActivity extends FragmentActivity implements HttpRequestHelper.HttpMessageListener {

	/**
	 * Same value as the userType that MemberBean's comment gives to students.
	 */
	public static final String STUDENT = "12";

	/**
	 * Field initialisers run before onCreate, so netHelper and sp already exist when a subclass's
	 * onCreate uses them. sp relies on MyApplication.onCreate having set the instance first.
	 */
	protected HttpRequestHelper netHelper = new HttpRequestHelper(this);
	protected SharedPreferences sp = MyApplication.getInstance().getPreference();
	protected Context mContext = this;
	protected DownloadManager downloadManager;
	protected int maxResult = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		MyApplication.getInstance().activities.add(this);
		// Registering works for every subclass because this class already declares
		// onEventMainThread, even when a screen does not override it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops bus events from reaching a screen that is
		// being torn down.
		EventBus.getDefault().unregister(this);
		MyApplication.getInstance().activities.remove(this);
		super.onDestroy();
	}

	@Override
	public void handleHttpMessage(BaseBean result) {
	}

	public void onEventMainThread(BusEvent event) {
	}

	public void onClick(View v) {
	}

	public void showProgressDialog(int resId) {
		showProgressDialog(getString(resId));
	}

	public void showProgressDialog(String msg) {
		DialogManager.showProgressDiaog(this, msg);
	}

	public void stopProgressDialog() {
		DialogManager.dismiss();
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		startActivity(intentFor(cls, bundle));
	}

	public void openActivityResult(Class<?> cls, Bundle bundle, int requestCode) {
		startActivityForResult(intentFor(cls, bundle), requestCode);
	}

	/**
	 * A null bundle gives an Intent with no extras; otherwise the bundle's entries are copied into
	 * the Intent.
	 */
	private Intent intentFor(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	/**
	 * Uses the decor view's window token, so the keyboard hides whichever view has focus.
	 */
	public void hideInput() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
}
