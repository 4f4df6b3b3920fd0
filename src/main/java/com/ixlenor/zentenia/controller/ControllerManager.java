/*
 * Keeps one current controller for a container: a switch puts only the new controller's view in
 * the root, pauses the old controller and resumes the new one. Pause and resume calls are passed
 * on to the current controller.
 */
package com.ixlenor.zentenia.controller;

import android.view.ViewGroup;

public class ControllerManager  {

	private BaseController mCurrentController;

	/**
	 * 切换Controller
	 */
	public void switchView(ViewGroup root, BaseController controller) {

		// A switch to the controller already shown does nothing, so its view is not re-added and
		// it gets no second resume.
		if (root != null && controller != null && controller != mCurrentController) {
			root.removeAllViews();
			root.addView(controller.getView());
			if (mCurrentController != null) {
				mCurrentController.onPause();
			}
			mCurrentController = controller;
			mCurrentController.onResume();
		}
	}

	/**
	 * 通知当前Controller暂停
	 */
	public void onPause(){
		if(mCurrentController != null ){
			mCurrentController.onPause();
		}
	}

	/**
	 * 通知当前Controller恢复
	 */
	public void onResume(){
		if(mCurrentController != null ){
			mCurrentController.onResume();
		}
	}

	/**
	 * 资源需要被释放时调用
	 */
	public void onDestory() {
		// Only drops the reference; the controller itself is not destroyed here.
		mCurrentController = null;
	}

}
