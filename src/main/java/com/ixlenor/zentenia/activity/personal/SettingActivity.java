/*
 * Builds the settings screen: cache size display and clearing, logout, an update check, and links
 * to the message, account, about and feedback screens. onCreate lets LayoutUtils bind the
 * annotated views, then sets up the title bar and fills the cache size label. The cache-clear row
 * and the logout button both open the same confirm dialog with this activity as listener; the
 * shared dlgAction field records which one opened it, so the dialog's confirm click knows what to
 * do. The upgrade row asks the FIR SDK for the latest version and offers a DownloadManager
 * download when it is newer than the installed versionCode.
 */
package com.ixlenor.zentenia.activity.personal;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.UpdateBean;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.util.BBSUtil;
import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.CustomDialog;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity implements View.OnClickListener,FindView {

	private XBaseTitle mTitle;
	@Resize(id = R.id.ilHeader)
	private View ilHeader;
	@Resize(id = R.id.rlMessage, onClick = true)
	private View rlMessage;
	@Resize(id = R.id.rlSafe, onClick = true)
	private View rlSafe;
	@Resize(id = R.id.rlCache, onClick = true)
	private View rlCache;
	@Resize(id = R.id.rlAbout, onClick = true)
	private View rlAbout;
	@Resize(id = R.id.rlFeedback, onClick = true)
	private View rlFeedback;
	@Resize(id = R.id.rlUpgrade, onClick = true)
	private View rlUpgrade; 
	
	@Resize(id = R.id.tvMessage, textEnable = true, enable = true)
	private TextView tvMessage;
	@Resize(id = R.id.tvSafe, textEnable = true, enable = true)
	private TextView tvSafe;
	@Resize(id = R.id.tvCacheSize, textEnable = true, enable = true)
	private TextView tvCacheSize;
	@Resize(id = R.id.tvCheckUpgrade, textEnable = true, enable = true)
	private TextView tvCheckUpgrade;
	@Resize(id = R.id.tvCache, textEnable = true, enable = true)
	private TextView tvCache;
	@Resize(id = R.id.tvFeedback, textEnable = true, enable = true)
	private TextView tvFeedback;
	@Resize(id = R.id.tvAbout, textEnable = true, enable = true)
	private TextView tvAbout;
	
	@Resize(id = R.id.bt_signIn_ok, textEnable = true, onClick = true, enable = true)
	Button bt_signIn_ok;
	

	/**
	 * Only the back button does anything; submit and name clicks are left empty.
	 */
	XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {
		@Override
		public void onSubmit() {
		}

		@Override
		public void onNameClicked() {
		}

		@Override
		public void onBackClicked() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_info);
		// The annotated view fields are not assigned anywhere else in this class, so this call
		// must run before initTitle and initData, which read ilHeader and tvCacheSize.
		LayoutUtils.reSize(this, this);
		initTitle();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases whatever dialog registration DialogManager holds for this screen when the
		// activity goes away.
		DialogManager.unRegist();
	}
	
	void initTitle() {
		mTitle = new XBaseTitle(this, ilHeader);
		mTitle.setArrayVisible(false);
		mTitle.setSubmitBtnVisible(false);
		mTitle.setName("设置");
		mTitle.addOnTitleListener(mOnTitleClick);
		
	}
	
	/**
	 * Measures the image loader's cache directory recursively and shows the formatted total.
	 */
	public void initData() {
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		String fileSize = getFileSize(cacheDir);
		// getFileSize returns "" for a missing directory and for totals under 1024 bytes, so in
		// those cases the label keeps its layout text.
		if (!TextUtils.isEmpty(fileSize)) {
			tvCacheSize.setText(fileSize);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Handles both the settings rows and the confirm dialog's buttons, since showConfirmDialog
		// is given this activity as its click listener.
		if (v.getId() == R.id.rlFeedback) {
			openActivity(FeedBackActivity.class);
			
		} else if (v.getId() == R.id.rlMessage) {
			openActivity(MsgSettingActivity.class);
			
		} else if (v.getId() == R.id.rlSafe) {
			openActivity(AccountManageActivity.class);
			
		} else if (v.getId() == R.id.rlAbout) {
			openActivity(AboutActivity.class);
			
		} else if (v.getId() == R.id.bt_signIn_ok) {
			// Marks the pending dialog as logout, so a later confirm click takes the logout
			// branch.
			dlgAction = 2;
			DialogManager.showConfirmDialog(this, "退出登录", "是否确认退出登录?", this);
			
		} else if (v.getId() == R.id.rlUpgrade) {
			// The progress dialog is closed by the FIR callbacks (onSuccess, onFail or onFinish),
			// not here.
			showProgressDialog("正在检查更新...");
			checkUpdate();
			
		} else if (v.getId() == R.id.rlCache) {
			dlgAction = 1;
			DialogManager.showConfirmDialog(this, "清除缓存", "是否要清除缓存?", this);
			
		} else if (v.getId() == R.id.tvDlgConfirm) {
			// dlgAction tells the two confirm dialogs apart: 1 came from the cache row, 2 from the
			// logout button.
			if (dlgAction == 1) {
				MyApplication.getInstance().getImageLoader().clearDiskCache();
				// The label is blanked instead of measured again after the disk cache is cleared.
				tvCacheSize.setText("");
			} else if (dlgAction == 2) {
				MobclickAgent.onProfileSignOff();
				BBSUtil.logout(this);
			}
			DialogManager.dismiss();
			
		} else if (v.getId() == R.id.tvDlgCancel) {
			DialogManager.dismiss();
		}
	}

	/**
	 * Returns "" when the path does not exist; a plain file uses its length, and a directory uses
	 * the recursive total from getDirSize.
	 */
	public String getFileSize(File file) {
		String fileSize = "";
		long blockSize = 0;
		if (file.exists() && file.isFile()) {
			long fileS = file.length();
			fileSize = getSize(fileS);
		} else if (file.exists() && file.isDirectory()) {
			blockSize = (long) getDirSize(file);
			fileSize = getSize(blockSize);
		} else {
			fileSize = "";
		}

		return fileSize;
	}

	/**
	 * Picks the largest unit that keeps the value at or above 1 and formats it with one decimal.
	 * For example, 1536 bytes gives 1.5KB and 2,500,000 bytes gives 2.4MB. Anything under 1024
	 * bytes yields an empty string.
	 */
	public String getSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.0");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = "";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * Sums the lengths of all files under the directory by recursing into each child. A missing
	 * path prints a message and counts as 0.
	 */
	public double getDirSize(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				double dirSize = 0;
				File[] children = file.listFiles();
				for (File f : children)
					dirSize += getDirSize(f);
				return dirSize;
			} else {
				return file.length();
			}
		} else {
			System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
			return 0.0;
		}
	}

	/**
	 * Set to 1 or 2 just before a confirm dialog opens and read when it is confirmed; a cancel
	 * leaves the value unchanged.
	 */
	private int dlgAction = 0;

	/**
	 * Runs asynchronously: the callback parses the version JSON into an UpdateBean and either
	 * shows an update dialog or a toast that the app is current.
	 */
	public void checkUpdate() {
		try {
			FIR.checkForUpdateInFIR("YOUR_FIR_API_TOKEN", new VersionCheckCallback() {
				
				@Override
				public void onSuccess(String versionJson) {
					stopProgressDialog();
					try {
						Gson gson = new Gson();
						Type listType = new TypeToken<UpdateBean>() {
						}.getType();
						// The raw JSON is passed through ValidateUtil.convertToChinese before Gson
						// maps it onto UpdateBean.
						final UpdateBean updateBean = gson.fromJson(
								ValidateUtil.convertToChinese(versionJson),
								listType);
						// The remote version must be a plain integer. Otherwise parseInt throws,
						// the catch below only prints the trace, and the user sees no dialog or
						// toast.
						int latestVersion = Integer
								.parseInt(updateBean.getVersion());
						// This compares build numbers, not version names. For example, an
						// installed versionCode of 12 and a remote version of "15" shows the
						// dialog, whose title uses versionShort.
						if (getVersion() < latestVersion) {
							CustomDialog.Builder builder = new CustomDialog.Builder(
									mContext);
							builder.setMessage(updateBean.getChangelog());
							builder.setTitle("最新版本:"
									+ updateBean.getVersionShort());
							builder.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Uri uri = Uri
													.parse(updateBean
															.getInstallUrl());
											// Downloads the file at the bean's install URL and
											// keeps the download visible in the system downloads
											// UI.
											DownloadManager.Request request = new DownloadManager.Request(
													uri);
											request.setVisibleInDownloadsUi(true);
											long downloadId = downloadManager
													.enqueue(request);

											// The enqueue id is saved as a string under
											// "downloadId" in the application preferences, written
											// synchronously with commit.
											MyApplication
													.getInstance()
													.getPreference()
													.edit()
													.putString("downloadId",
															downloadId + "")
													.commit();

										}
									});
							builder.setNegativeButton(R.string.cancel,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						} else {
							ToastUtil
									.showToast(getApplicationContext(), "已经是最新版本1");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					LogUtil.i("fir", "check from fir.im success! \n"
							+ versionJson);
				}

				@Override
				public void onFail(Exception exception) {
					stopProgressDialog();
					ToastUtil.showToast(getApplicationContext(), "检查更新失败");
					LogUtil.i("fir", "check fir.im fail! \n"
							+ exception.getMessage());
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					// Stopping the progress dialog here as well as in onSuccess and onFail closes
					// it however the check ends.
					stopProgressDialog();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to 1 if the package lookup throws, which makes any remote version above 1 look
	 * newer.
	 */
	public int getVersion() {
		PackageManager manager = this.getPackageManager();
		int code = 1;
		try {
			PackageInfo info = manager
					.getPackageInfo(this.getPackageName(), 0);
			code = info.versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	@Override
	public View IfindView(int id) {
		return findViewById(id);
	}
}
