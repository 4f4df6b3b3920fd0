/*
 * Entry activity for launches and links: it stores code and circleName from a zentenia link on the
 * application, starts FirstActivity only when needStartApp finds no task of this app or one
 * holding a single activity, and finishes itself in every case.
 */
package com.ixlenor.zentenia.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent schemeIntent = getIntent();
		String scheme = schemeIntent.getScheme();

		// Only links with the zentenia scheme store code and circleName on the application. Such
		// links are expected to carry data.
		if ("zentenia".equals(scheme)) {

			String code = schemeIntent.getData()
					.getQueryParameter("code");
			String joinName = schemeIntent.getData()
					.getQueryParameter("circleName");
			MyApplication.getInstance().setScheme(scheme);
			MyApplication.getInstance().setCode(code);
			MyApplication.getInstance().setJoinName(joinName);
		}

		if (needStartApp()) {
			startActivity(new Intent(this, FirstActivity.class));
		}
		finish();
	}

	/**
	 * 是否需要打开应用
	 * 
	 * @return 未找到本应用的任务，或本应用的任务中只有一个Activity时返回true; 否则false
	 */
	private boolean needStartApp() {
		// 得到任务管理器
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// 获取正在运行的任务列表
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1024);
		// The first task whose base activity is from this package decides: one activity gives
		// true, two or more give false, so the existing screens stay shown and no new
		// FirstActivity starts. An empty list or no matching task gives true.
		if (!tasks.isEmpty()) {
			String ourAppPackageName = getPackageName();
			int size = tasks.size();
			for (int i = 0; i < size; i++) {
				ActivityManager.RunningTaskInfo taskInfo = tasks.get(i);
				// 是否为本应用的任务
				boolean isOurAppTask = ourAppPackageName
						.equals(taskInfo.baseActivity.getPackageName());
				if (isOurAppTask) {
					// 任务中只有当前Activity
					if (taskInfo.numActivities == 1) {
						return true;
					} else {
						return false;
					}
				}
			}
		}

		return true;
	}
}
