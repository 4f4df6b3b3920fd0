/*
 * Holds the Tencent QQ SDK instance and builds the Bundle used for a QQ share. getInstance creates
 * the singleton with double-checked locking, and the constructor creates the Tencent instance from
 * the given context. init only forces that creation early. getBundleExtra fills in the title,
 * summary, target URL and app name. It also saves the launcher icon to a temp file, whose path
 * becomes the local image.
 */
package com.ixlenor.zentenia.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.tencent.tauth.Tencent;

import org.xutils.common.util.FileUtil;

public class ShareArgs {
	
	private static ShareArgs mInstance;
	private Tencent mQQ = null;
	
	/**
	 * Only the context from the first call is used; later calls ignore their argument.
	 */
	public static ShareArgs getInstance(Context ctx) {
		if(mInstance == null) {
			synchronized (ShareArgs.class) {
				if(mInstance == null) {
					mInstance = new ShareArgs(ctx);
				}
			}
		}
		return mInstance;
	}
	
	public static void init(Context ctx) {
		getInstance(ctx);
	}
	
	private ShareArgs(Context ctx) {
		mQQ = Tencent.createInstance("YOUR_QQ_APP_ID", ctx);
	}
	
	public Tencent getQQShareInstance() {
		// If mQQ is null, it is created again from the application context.
		if(mQQ == null) {
			mQQ = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.getInstance());
		}
		return mQQ;
	}

	public Bundle getBundleExtra(Context ctx, String title, String content, String url) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", url);
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launch);
		String tempFilePath = FileUtil.saveBimap(bmp);
		// The bitmap is recycled only after saveBimap returns, because saving needs the pixels.
		if (bmp != null) {
			bmp.recycle();
		}
		params.putString("imageLocalUrl", tempFilePath);
		params.putString("appName", title);
		return params;
	}
	
}
