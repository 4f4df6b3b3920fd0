/*
 * Drives the home header: the selected student's name, photo and a drop-down arrow for choosing a
 * student. LayoutUtils.reSize fills the @Resize fields through IfindView, and initView must run
 * after that because it reads those fields. initView sets the name, arrow and photo visibility
 * from two user-manager flags, and onRefresh simply runs it again. A tap on the name or arrow does
 * nothing for a student account. Otherwise it opens a lazily built StudentSelectorController when
 * sub-students exist, or the invitation screen when none do.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.home.InvitationActivity;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class IndexHeaderController extends BaseController implements FindView, View.OnClickListener {

	@Resize(id = R.id.tvName, enable = true, textEnable = true, onClick = true)
	private TextView tvName;
	@Resize(id = R.id.ivArray, enable = true, onClick = true)
	private ImageView ivArray;
	@Resize(id = R.id.ivHead, enable = true)
	private ImageView ivHead;
	@Resize(id = R.id.tvTime, enable = true, textEnable = true)
	private TextView tvTime;

	private StudentSelectorController mStudentSelector;

	public IndexHeaderController(Activity ctx, View rootView) {
		super(ctx, rootView);
		// The annotated views are null until this call binds them, so it must come before
		// initView.
		LayoutUtils.reSize(ctx, this);
		initView();
	}

	private void initView() {
		boolean hasStudent = ZenteNiaUsersManager.getInstance().hasSubStudent();
		boolean isStudent = ZenteNiaUsersManager.getInstance().isSelfStudent();

		// The selected student's name shows when the user is a student or has one. Otherwise a
		// prompt to invite a student is shown.
		tvName.setText(isStudent || hasStudent ? ZenteNiaUsersManager.getInstance().getSelectedStudentName() : "请邀请学生");
		// The arrow appears only for a non-student user who has a student, since only that user
		// can switch.
		ivArray.setVisibility(!isStudent && hasStudent ? View.VISIBLE : View.GONE);
		// The photo is loaded only in the case where it is made visible below.
		if (hasStudent || isStudent)
			ImageLoader.getInstance().displayImage(ZenteNiaUsersManager.getInstance().getSelectedUser().getHeadPortraitUrl(), ivHead);
		ivHead.setVisibility(isStudent || hasStudent ? View.VISIBLE : View.GONE);
	}

	public void onRefresh() {
		initView();
	}

	@Override
	public View IfindView(int id) {
		return this.getView().findViewById(id);
	}

	@Override
	protected String getTag() {
		return IndexHeaderController.class.getSimpleName();
	}

	private boolean showStudentSelector() {
		// The selector is built once and reused. Its callbacks clear the arrow's selected state
		// and, on selection, refresh the name.
		if (mStudentSelector == null)
			mStudentSelector = new StudentSelectorController(mContext, new StudentSelectorController.UserSelectorListener() {
				
				@Override
				public void onSelected(UserBean student) {
					ivArray.setSelected(false);
					tvName.setText(ZenteNiaUsersManager.getInstance().getSelectedStudentName());
				}

				@Override
				public void onDismiss() {
					ivArray.setSelected(false);
				}
			});
		// The result of show becomes the arrow's selected state in onClick.
		return mStudentSelector.show(getView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvName:
		case R.id.ivArray:
			// The following else belongs to the inner hasSubStudent check, so a student account
			// gets neither branch.
			if (!ZenteNiaUsersManager.getInstance().isSelfStudent())// 不是学生才可以操作
				if (ZenteNiaUsersManager.getInstance().hasSubStudent())
					ivArray.setSelected(showStudentSelector());
				else
					mContext.startActivity(new Intent(mContext, InvitationActivity.class));
			break;
		}
	}
}
