/*
 * Builds Universal Image Loader display options for news pictures and user avatars, and caches
 * them. Each getter creates its options once and returns that same instance on later calls. Each
 * set uses one placeholder image for loading, an empty URI and a failure, and turns on memory
 * caching, disk caching and EXIF handling.
 */
package com.ixlenor.zentenia.manager;

import com.ixlenor.zentenia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderOptionUtil {
	
	private static DisplayImageOptions mNewsOption;
	private static DisplayImageOptions mUserHeadOption;
	
	public static DisplayImageOptions getNewsDisplayOption() {
        // The options are built on the first call only, and every caller then shares the same
        // object.
        if (mNewsOption == null) {
            mNewsOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.news_pic_bg) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.news_pic_bg)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.news_pic_bg)  //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build();
        }
        return mNewsOption;
    }
	
	public static DisplayImageOptions getUserHeadDisplayOption() {
        if (mUserHeadOption == null) {
        	// These are the news settings with one difference: the placeholder is the head
        	// portrait mipmap.
        	mUserHeadOption = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.headportrait) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.headportrait)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.headportrait)  //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build();
        }
        return mUserHeadOption;
    }
	
}
