/*
 * Pop-up that lists the students held by ZenteNiaUsersManager and switches the selected one. Each
 * show rebuilds the rows and tags each row and head image with its index in getStudents. A tap
 * uses that index to select the student in the manager, tell the listener, post STUDENT_CHANGED on
 * EventBus, clear SubjectManager and log an analytics event. Loaded head images are saved back to
 * the manager under the same index, and any dismissal reaches the listener through onDismiss.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.manager.ImageLoaderOptionUtil;
import com.ixlenor.zentenia.manager.SubjectManager;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 切换家长绑定的学生时候显示的 view
 */
public class StudentSelectorController extends BaseController implements FindView,OnDismissListener, OnClickListener{
	@Resize(enable=true,id=R.id.llUsers)
	private LinearLayout llUsers;

	private PopupWindow mWindow;
	private UserSelectorListener mSelectorListener;

	public interface UserSelectorListener{
		/**消失*/
		public void onDismiss();
		/**选择用户回调*/
		public void onSelected(UserBean user);
	}

	private int mItemHeight,mMaxHeight;

	
	@Resize(enable=true,id=R.id.tvTitle,onClick=true,textEnable=true)
	private TextView tvTitle;

	public StudentSelectorController(Activity ctx,UserSelectorListener selectorListener) {
		// No layout is passed; the root view is inflated in initPopWindow, and views are looked up
		// through IfindView.
		super(ctx,null);
		this.mSelectorListener = selectorListener;
		mItemHeight = ViewUtils.getPixels((int) ctx.getResources().getDimension(R.dimen.student_item_height), ctx);
		mMaxHeight = ViewUtils.getPixels((int) ctx.getResources().getDimension(R.dimen.max_student_list_height), ctx);
		initPopWindow(ctx);
	}

	private void initPopWindow(Context ctx) {
		// mRootView must be set before reSize, because IfindView searches it for the annotated
		// views.
		mRootView = LayoutInflater.from(ctx).inflate(R.layout.student_selector, null);
		LayoutUtils.reSize(ctx, this);
		// The window is focusable and gets a transparent background drawable, so touches outside
		// it can close it, which triggers onDismiss.
		mWindow = new PopupWindow(mRootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		mWindow.setTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOnDismissListener(this);
	}
	
	private View mRootView;

	private void addUsers() {
		List<UserBean> users = ZenteNiaUsersManager.getInstance().getStudents();
		int index = 0;
		// Old rows are removed first, so opening the window again does not duplicate students.
		llUsers.removeAllViews();
		View childView;
		for(UserBean user :users){
			childView = LayoutInflater.from(llUsers.getContext()).inflate(R.layout.student_selector_item, null);
			// Row and head image both hold the position in getStudents; the third student gets 2.
			childView.setTag(R.id.user_selector_item,index);
			LayoutUtils.setTextSizeForSp(ViewUtils.getViewForClsInParent(childView, R.id.tvName, TextView.class));
			ImageView ivHead = ViewUtils.getViewForClsInParent(childView, R.id.ivHead, ImageView.class);
			ivHead.setTag(R.id.tag_index, index++);
			ImageLoader.getInstance().displayImage(user.getHeadPortraitUrl(), ViewUtils.getViewForClsInParent(childView, R.id.ivHead, ImageView.class),ImageLoaderOptionUtil.getUserHeadDisplayOption(),mHeadLoadingListener);
			ViewUtils.getViewForClsInParent(childView, R.id.tvName, TextView.class).setText(user.getNickname());
			llUsers.addView(childView);
			childView.setOnClickListener(this);
		}
	}

	/***下载到本地头像后，同步到账号管理类里面**/
	ImageLoadingListener mHeadLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// view is the head image tagged in addUsers; the index is valid while the student list
			// is unchanged since show.
			int index = (Integer) view.getTag(R.id.tag_index);
			ZenteNiaUsersManager.getInstance().saveStudentHead(index,loadedImage);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
	};

	public void dismiss(){
		if(mWindow!=null && mWindow.isShowing()){
			mWindow.dismiss();
		}
	}
	
	public boolean show(View view) {
		boolean success = false;
		// With no students it shows a toast and returns false without opening the window.
		if(ListUtil.isListEmpty(ZenteNiaUsersManager.getInstance().getStudents())){
			ToastUtil.toast("暂无学生，请邀请学生加入");
		}else{
			addUsers();
			mWindow.showAtLocation(view.getRootView(), Gravity.NO_GRAVITY, 0, Gravity.TOP|Gravity.LEFT);
			success = true;
		}
		return success;
	}
	
	@Override
	public void onDismiss() {
		if(mSelectorListener!=null){
			mSelectorListener.onDismiss();
		}
	}

	@Override
	public View IfindView(int id) {
		return mRootView.findViewById(id);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitle:
			dismiss();
			break;
		// Any click other than the title comes from a row, whose Integer tag is the student's
		// index.
		default:
			dismiss();
			int index = (Integer) v.getTag(R.id.user_selector_item);
			// The manager is updated first, so the listener and EventBus subscribers see the new
			// student.
			ZenteNiaUsersManager.getInstance().onStudentSelected(index);
			if(mSelectorListener!=null)mSelectorListener.onSelected(ZenteNiaUsersManager.getInstance().getStudents().get(index));
			EventBus.getDefault().post(new BusEvent(EventConstat.STUDENT_CHANGED));
			SubjectManager.getInstance().clear();
			//友盟统计
			MobclickAgent.onEvent(mContext,"student_change");
			break;
		}
	}
	
	@Override
	protected String getTag() {
		return StudentSelectorController.class.getSimpleName();
	}
}
