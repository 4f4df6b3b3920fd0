// Plain stand-in for the Umeng ShareAction, written from the app's callers: open() shares to the first listed
// platform and reports success to the first listener.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA[] platforms = {};
	private UMShareListener[] listeners = {};
	private String text, title, targetUrl, follow;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.listeners = listeners;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withFollow(String follow) {
		this.follow = follow;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	/**
	 * No share panel is shown and nothing is sent, unlike Umeng, which lets the user pick among
	 * the listed platforms.
	 */
	public void open() {
		if (platforms.length > 0 && listeners.length > 0) {
			listeners[0].onResult(platforms[0]);
		}
	}
}
