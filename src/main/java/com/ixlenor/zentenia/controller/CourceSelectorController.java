/*
 * Shows a full-screen popup with two linked wheels for choosing a subject and one of its
 * sub-subjects. The popup inflates its own root view, and reSize binds the fields from that view
 * through IfindView. The subject list comes from SubjectManager. When it loads, both adapters are
 * filled, the wheels are shown and the current pair goes to the listener straight away. Turning
 * the first wheel refills the second with the chosen subject's children. Confirm reports the pair
 * and closes the popup; cancel or a tap on the spacer closes it.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.adapter.SubjectAdapter;
import com.ixlenor.zentenia.bean.SubjectsBean;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.manager.SubjectManager;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.HintView;
import com.ixlenor.zentenia.widget.wheelview.OnWheelChangedListener;
import com.ixlenor.zentenia.widget.wheelview.WheelView;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.panim.ViewUtils;

import java.util.List;

/**
 * 课程选择
 */
public class CourceSelectorController extends BaseController implements FindView, PopupWindow.OnDismissListener, View.OnClickListener {

	private final String TAG = CourceSelectorController.class.getSimpleName();

	/**
	 * The owner gets onDismiss through the window's dismiss listener and onSelected on confirm or
	 * after the subjects load.
	 */
	public interface SubjectSelectorListener {
		public void onDismiss();

		public void onSelected(SubjectsBean subject, SubjectsBean subSubject);
	}

	private SubjectSelectorListener mSelectorListener;
	private SubjectAdapter mSubjectAdapter;
	private int mWidth;
	private int mItemHeight;
	private int mMaxHeight;
	private View mRootView;
	private SubjectAdapter mSubjectSubAdapter;

	@Resize(enable = true, id = R.id.wvSubject)
	private WheelView wvSubject;

	@Resize(enable = true, id = R.id.wvSubjectSub)
	private WheelView wvSubjectSub;

	@Resize(id = R.id.vSpace, onClick = true)
	private View vSpace;

	@Resize(enable = true, id = R.id.tvCancel, onClick = true, textEnable = true)
	private TextView tvCancel;

	@Resize(enable = true, id = R.id.tvConfirm, onClick = true, textEnable = true)
	private TextView tvConfirm;

	@Resize(id = R.id.hintView)
	private HintView mHintView;

	@Resize(id = R.id.llSubjects)
	private View llSubjects;

	private PopupWindow mWindow;

	public CourceSelectorController(Activity ctx, SubjectSelectorListener selectorListener) {
		super(ctx, null);
		this.mSelectorListener = selectorListener;
		mItemHeight = ViewUtils.getPixels((int) ctx.getResources().getDimension(R.dimen.student_item_height), ctx);
		mMaxHeight = ViewUtils.getPixels((int) ctx.getResources().getDimension(R.dimen.max_student_list_height), ctx);
		initPopWindow(ctx);
	}

	private void initPopWindow(Context ctx) {
		// Must be inflated before reSize, because IfindView looks up the fields in this view.
		mRootView = LayoutInflater.from(ctx).inflate(R.layout.course_selector, null);
		LayoutUtils.reSize(ctx, this);
		// Full width and height, and focusable, so the popup covers the screen and takes key
		// events such as back.
		mWindow = new PopupWindow(mRootView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mWindow.setTouchable(true);
		// The popup needs a non-null background to close on outside touch or back; a transparent
		// one is enough.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOnDismissListener(this);
		initDatas();
	}

	private void initDatas() {
		mSubjectAdapter = new SubjectAdapter(mContext);
		mSubjectSubAdapter = new SubjectAdapter(mContext);

		wvSubject.setViewAdapter(mSubjectAdapter);
		wvSubjectSub.setViewAdapter(mSubjectSubAdapter);

		// Only the first wheel has a listener; the second one just shows whatever the first one
		// chose.
		wvSubject.addChangingListener(onWheelChangedListener);

		// When isLocalValiable() is false, the hint gets state 0 and the wheels stay hidden until the
		// listener succeeds. Otherwise the hint gets state 2 and the wheels are shown at once.
		boolean subjectNotInit = !SubjectManager.getInstance().isLocalValiable();
		mHintView.updateState(subjectNotInit ? 0 : 2);
		llSubjects.setVisibility(subjectNotInit ? View.GONE : View.VISIBLE);

		// The listener field is already set, because field initializers run before the constructor
		// body that leads here.
		SubjectManager.getInstance().getSubjects(mSubjectListener);
	}

	public void dismiss() {
		if (mWindow != null && mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	public boolean show(View v) {
		// Opens only when the user manager has students. Otherwise it shows a toast and returns
		// false, so the caller can tell the popup did not open.
		if (! ListUtil.isListEmpty(ZenteNiaUsersManager.getInstance().getStudents())) {

			// Anchored at the bottom-left of the root with no offset, which fills the screen
			// because the window is full-size.
			mWindow.showAtLocation(v.getRootView(),
					Gravity.LEFT | Gravity.BOTTOM, 0, 0);
			wvSubject.setViewAdapter(mSubjectAdapter);

			wvSubjectSub.setViewAdapter(mSubjectSubAdapter);
			return true;
		}else{
			ToastUtil.toast("");
		}
		return false;
	}

	@Override
	public void onDismiss() {
		if (mSelectorListener != null) {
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
		// Tapping the spacer closes the popup, which also reaches the owner through onDismiss.
		case R.id.vSpace:
			dismiss();
			break;
		case R.id.tvCancel:
			dismiss();
			if (mSelectorListener != null) {
				mSelectorListener.onDismiss();
			}
			break;

		case R.id.tvConfirm:
			if (mSelectorListener != null) {
				// Reads the entries at the wheels' current positions from each adapter.
				mSelectorListener.onSelected(mSubjectAdapter.getDataByIndex(wvSubject.getCurrentItem()),
						mSubjectSubAdapter.getDataByIndex(wvSubjectSub.getCurrentItem()));
			}
			dismiss();
			break;
		}
	}

	private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// The new index picks a subject, and its child list becomes the data of the second
			// wheel.
			mSubjectSubAdapter.setData(mSubjectAdapter.getDataByIndex(newValue).getSubjects());
			wvSubjectSub.setViewAdapter(mSubjectSubAdapter);
		}
	};

	private SubjectManager.SubjectListener mSubjectListener = new SubjectManager.SubjectListener() {

		@Override
		public void onSuccess(List<SubjectsBean> subjects) {
			mSubjectAdapter.setData(subjects);
			// If the first subject is null, the second wheel gets no data.
			mSubjectSubAdapter.setData(
					subjects.get(0) == null ? null : subjects.get(0).getSubjects());

			mHintView.updateState(2);
			llSubjects.setVisibility(View.VISIBLE);

			// Sends the first selection as soon as data loads, before the user presses confirm.
			if (mSelectorListener != null) {
				mSelectorListener.onSelected(mSubjectAdapter.getDataByIndex(wvSubject.getCurrentItem()),
						mSubjectSubAdapter.getDataByIndex(wvSubjectSub.getCurrentItem()));
			}
		}

		@Override
		public void onError(Exception ex) {
			// State -1 shows the error hint and hides both wheels.
			mHintView.updateState(-1);
			llSubjects.setVisibility(View.GONE);
		}
	};

	@Override
	protected String getTag() {
		return TAG;
	}
}
