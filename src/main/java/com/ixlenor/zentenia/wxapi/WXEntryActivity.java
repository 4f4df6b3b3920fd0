/*
 * start passes the share text and link as extras, and onCreate opens a Umeng share panel offering
 * only WeChat, titled with the app name, with this activity as listener. Each of the three outcome
 * callbacks shows a toast through the application context and then finishes, so the activity lasts
 * only while the share is pending.
 */
package com.ixlenor.zentenia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares the extras "content" and "url" to WeChat, toasts the outcome and finishes.
 */
public class WXEntryActivity extends Activity implements UMShareListener {

	public static void start(Activity activity, String content, String url) {
		activity.startActivity(new Intent(activity, WXEntryActivity.class).putExtra("content", content).putExtra("url", url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN).withTitle(getString(R.string.app_name))
				.withText(getIntent().getStringExtra("content")).withTargetUrl(getIntent().getStringExtra("url"))
				.setListenerList(this).open();
	}

	@Override
	public void onResult(SHARE_MEDIA platform) {
		done("分享成功!");
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		done("分享失败!");
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		done("分享取消!");
	}

	private void done(String msg) {
		ToastUtil.toast(msg);
		finish();
	}
}
