/*
 * Shows a full-screen popup listing subjects to pick from, anchored under a given view, and
 * reports the pick or the dismissal to a SubjectSelectorListener. The popup layout is inflated
 * here rather than by the base controller, and view lookups go to that root. Subjects are
 * requested from SubjectManager as soon as the controller is built, and the list or an error state
 * is shown when they arrive. While the popup is open, arrayView is marked selected; onDismiss
 * clears it.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.adapter.ScoreSubjectAdapter;
import com.ixlenor.zentenia.bean.SubjectsBean;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.manager.SubjectManager;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.HintView;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.List;

public class ScoreCourceSelectorController extends BaseController implements FindView,
		PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {
	@Resize(id = R.id.lvContent)
	private ListView lvContent;
	@Resize(id = R.id.hintView)
	private HintView hintView;
	ScoreSubjectAdapter mSubjectAdapter;
	@Resize(id = R.id.hintView)
	private HintView mHintView;
	private SubjectSelectorListener mSubjectSelectorListener;
	private PopupWindow mWindow;
	private View arrayView;
	private final String TAG = ScoreCourceSelectorController.class.getSimpleName();

	/**
	 * Root of the popup layout; IfindView searches it, so it must be inflated before the annotated
	 * fields are bound.
	 */
	private View mRootView;

	public ScoreCourceSelectorController(Activity ctx,
			SubjectSelectorListener listener, View arrayView) {
		super(ctx, null);
		this.arrayView = arrayView;
		mSubjectSelectorListener = listener;
		initPopWindow(ctx);
	}

	private void initPopWindow(Context ctx) {
		mRootView = LayoutInflater.from(ctx).inflate(
				R.layout.score_course_popup, null);
		LayoutUtils.reSize(ctx, this);
		// The popup is focusable, and a background drawable is set so touches outside it can
		// dismiss it.
		mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mWindow.setTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOnDismissListener(this);
		initDatas();
	}

	private void initDatas() {
		mSubjectAdapter = new ScoreSubjectAdapter(mContext);
		lvContent.setAdapter(mSubjectAdapter);
		boolean isNeedToRefresh = !SubjectManager.getInstance()
				.isLocalValiable();
		// Hint state 0 is shown while no local subject data is available, state 2 when there is
		// some. The request on the next line runs in both cases.
		mHintView.updateState(isNeedToRefresh ? 0 : 2);
		SubjectManager.getInstance().getSubjects(mSubjectListener);
		lvContent.setOnItemClickListener(this);
	}

	public void dismiss() {
		if (mWindow != null && mWindow.isShowing())
			mWindow.dismiss();
	}

	/**
	 * Opens only when the users manager has at least one student, and returns whether it opened so
	 * the caller can react.
	 */
	public boolean show(View anchor) {
		boolean hasStudent = !ListUtil.isListEmpty(ZenteNiaUsersManager
				.getInstance().getStudents());
		if (hasStudent) {
			mWindow.showAsDropDown(anchor, 0, 0);
			arrayView.setSelected(true);
		} else {
			ToastUtil.toast("");
		}
		return hasStudent;
	}

	@Override
	public void onDismiss() {
		arrayView.setSelected(false);
		if (mSubjectSelectorListener != null)
			mSubjectSelectorListener.onDismiss();
	}

	public interface SubjectSelectorListener {
		public void onSelected(SubjectsBean bean);

		public void onDismiss();
	}

	/**
	 * Success fills the adapter, passing true to setDatas, and shows the list. Error sets hint
	 * state -1 and hides the list.
	 */
	private SubjectManager.SubjectListener mSubjectListener = new SubjectManager.SubjectListener() {

		@Override
		public void onSuccess(List<SubjectsBean> subjects) {
			mSubjectAdapter.setDatas(subjects, true);
			mHintView.updateState(2);
			lvContent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(Exception ex) {
			mHintView.updateState(-1);
			lvContent.setVisibility(View.GONE);
		}
	};

	@Override
	public View IfindView(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closes the popup first, which runs onDismiss, then passes the tapped subject to the
		// listener.
		mWindow.dismiss();
		if (mSubjectSelectorListener != null)
			mSubjectSelectorListener.onSelected(mSubjectAdapter.getItem(position));
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
