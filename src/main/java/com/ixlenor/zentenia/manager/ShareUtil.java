/*
 * Opens the SMS app with a prefilled message and recipient, and builds the invitation text that
 * goes into that message.
 */
package com.ixlenor.zentenia.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixlenor.zentenia.util.ToastUtil;

public class ShareUtil {
	
	public static void shareMsg(Context ctx,String msgBody, String phoneNumber) {
		Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msgBody);
		try {
			// If no app can handle the smsto intent, the exception is caught and shown as a toast
			// instead of crashing.
			ctx.startActivity(intent);
		} catch (Exception e) {
			ToastUtil.toast("请安装短信发送程序");
		}
	}
	
	public static String getShareInvitation2MsgContent(String msgBody, String url) {
		// For example, ("hi", "u") gives "hi;地址是：u".
		return msgBody + ";地址是：" + url;
	}
	
}
