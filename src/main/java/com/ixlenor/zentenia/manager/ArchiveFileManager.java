/*
 * Shows attachment paths as clickable file icons, and opens a remote file after downloading it.
 * addImage2Container adds one icon per non-empty path, picks the drawable through
 * getImageResByPath and tags each view with its path. viewFileByUrl shows a progress dialog and
 * hands the download to FileDownloadManager. Both of its callbacks dismiss the dialog, then either
 * open the saved file or show an error toast.
 */
package com.ixlenor.zentenia.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.net.rawhttp.FileDownloadCallBack;
import com.ixlenor.zentenia.util.ToastUtil;
import com.hyphenate.util.FileUtils;

import java.io.File;

import org.xutils.common.util.FileUtil;

public class ArchiveFileManager {
	
	/**
	 * The container's old children are removed first, so repeated calls replace the icons rather
	 * than append to them. Null or empty entries are skipped, so there can be fewer icons than
	 * paths.length.
	 */
	public static void addImage2Container(Context ctx,LinearLayout llParent,String[] paths, View.OnClickListener onClickListener) {
        llParent.removeAllViews();
        int length = paths.length;
        for(int i=0;i<length;i++) {
        	if(!TextUtils.isEmpty(paths[i])) {
	        	ImageView ivChild = (ImageView) LayoutInflater.from(ctx).inflate(R.layout.practise_img, null);
	        	llParent.addView(ivChild);
	        	// The shared click listener receives only the view, so it reads this tag to learn
	        	// which path was tapped.
	        	ivChild.setTag(paths[i]);
	        	ivChild.setImageResource(getImageResByPath(paths[i]));
	        	ivChild.setOnClickListener(onClickListener);
        	}
        }
    }
	
	/**
	 * Audio is checked before video, and a path that matches neither gets the report icon.
	 */
	static int getImageResByPath(String path) {
		int ret = R.drawable.ico_file_report;
		if(FileTypeManager.isAudioFileType(path)) {
			ret = R.drawable.ico_file_sound;
		}else if(FileTypeManager.isVideoFileType(path)) {
			ret = R.drawable.ico_file_video;
		}
		return ret;
	}
	
	public static void viewFileByUrl(final Activity act,String url) {
		final String savePath = FileUtil.getTempPath(url);
		DialogManager.showProgressDiaog(act, "正在下载请稍等...");
		FileDownloadManager.getInstance().downloadFile(url, savePath, new FileDownloadCallBack() {
			
			@Override
			public void onSuccess(String path) {
				DialogManager.dismiss();
				FileUtils.openFile(new File(path), act);
			}
			
			@Override
			public void onError() {
				DialogManager.dismiss();
				ToastUtil.toast("下载失败，请重试!");
				
			}
		});
	}

}
