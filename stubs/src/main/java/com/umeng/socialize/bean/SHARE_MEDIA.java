// Plain stand-in for the Umeng share platform list, written from the app's callers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, SMS
}
