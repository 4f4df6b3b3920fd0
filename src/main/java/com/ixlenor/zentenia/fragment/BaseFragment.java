package com.ixlenor.zentenia.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.net.HttpRequestHelper;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's fragments; mirrors BaseActivity. Bus events are received from construction on
 * (ParentMainActivity posts to a tab fragment it has just made, before its views exist).
 */
public class BaseFragment extends Fragment implements View.OnClickListener, HttpRequestHelper.HttpMessageListener {

	public static final String STUDENT = "12";
	public static final String PARENT = "11";

	protected Context context;
	protected HttpRequestHelper netHelper = new HttpRequestHelper(this);
	protected DownloadManager downloadManager;
	protected int maxResult = 50;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public BaseFragment() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(BusEvent event) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void handleHttpMessage(BaseBean result) {
	}

	public void showProgressDialog(int resId) {
		DialogManager.showProgressDiaog(getActivity(), getString(resId));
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

	private Intent intentFor(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}
}
