/*
 * Loads the selected student's visit list and shows it in a pull-to-refresh list, with a HintView
 * tracking loading, empty and error states. Every refresh goes through the pull-down listener,
 * which starts requestDatas only when no request is in flight. Without a student or a network, a
 * handler message is posted after 4000 ms instead of a request. Every outcome ends in
 * setOnNetRequested, which also completes the pull-to-refresh animation. The controller registers
 * on EventBus at construction and unregisters in onDestory. Student-change and refresh events
 * reload at once while active, or mark the view to reload on the next onResume.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.home.InvitationActivity;
import com.ixlenor.zentenia.activity.visits.HomeVisitActivity;
import com.ixlenor.zentenia.activity.visits.SchoolVisitsActivity;
import com.ixlenor.zentenia.adapter.InterviewAdapter;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.InterviewReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.HintView;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;
import com.zcyx.lib.utils.NetChecker;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class InterviewController extends BaseController implements FindView, AdapterView.OnItemClickListener,
		MyHandler.HandleMessageListener, View.OnClickListener {

	private static final String TAG = InterviewController.class.getSimpleName();
	@Resize(id = R.id.listview, enable = true)
	private PullToRefreshListView mPull2RefreshList;
	@Resize(id = R.id.llHomeInterview, enable = true, onClick = true)
	private View llHomeInterview;
	@Resize(id = R.id.tvHomeInterview, enable = true, textEnable = true)
	private TextView tvHomeInterview;
	@Resize(id = R.id.llSchoolInterview, enable = true, onClick = true)
	private View llSchoolInterview;
	@Resize(id = R.id.tvSchoolInterview, enable = true, textEnable = true)
	private TextView tvSchoolInterview;
	@Resize(id = R.id.hintView, enable = true, onClick = true)
	private HintView hintView;

	private ListView listview;
	private InterviewAdapter mAdapter;

	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Skips a second request while checkIsRequesting reports one in flight, then restores
			// pull-down-only mode.
			if (!checkIsRequesting())
				requestDatas();
			mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	public InterviewController(Activity context) {
		super(context, R.layout.controller_interview);
		// Binds the @Resize fields before initListView uses mPull2RefreshList. Registration on
		// EventBus follows setup, including the first load.
		LayoutUtils.reSize(context, this);
		initListView();
		EventBus.getDefault().register(this);
	}

	private void initListView() {
		listview = mPull2RefreshList.getRefreshableView();
		mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPull2RefreshList.setOnRefreshListener(mRefreshListener);
		listview.setOnItemClickListener(this);
		mAdapter = new InterviewAdapter(mContext);
		listview.setAdapter(mAdapter);
		onRefresh();
	}

	public void onRefresh() {
		// Refreshes by calling the pull-down callback directly, which does not use its argument.
		mRefreshListener.onPullDownToRefresh(null);
	}

	// -102: no student bound, -101: network unavailable
	private void requestDatas() {
		// Neither early branch calls setOnNetRequesting. After 4000 ms, handleMessage shows the
		// no-data hint for -102 or a network toast for -101, and then clears the request state.
		if (!ZenteNiaUsersManager.getInstance().hasSubStudent())
			getHandler().sendEmptyMessageDelayed(-102, 4000);
		else if (!NetChecker.getInstance().isNetworkAvailable(mContext))
			getHandler().sendEmptyMessageDelayed(-101, 4000);
		else {
			Map<String, String> params = new HashMap<String, String>();
			// The request sends the selected student's id with type "1,2" to the visit-list
			// endpoint.
			params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
			params.put("type", "1,2");
			HttpRequestHelper.getInstance().postStringRequest(NetConstant.visitList, params, mHttpRequestCallback);
			// The hint switches to loading and the list is hidden until the callback picks a new
			// state.
			updateHintStatu(0);
			setOnNetRequesting();
		}
	}

	private ObjectAsyncHttpHandler<InterviewReq> mHttpRequestCallback = new ObjectAsyncHttpHandler<InterviewReq>(InterviewReq.class, TAG) {

		@Override
		public void onSuccess(InterviewReq result) {
			// A null result, null payload or empty visit list gives status 1. The adapter is left
			// unchanged in that case, and its list stays hidden.
			boolean isNotEmpty = result != null && result.resultData != null && !(ListUtil.isListEmpty(result.resultData.visits));
			updateHintStatu(isNotEmpty ? 2 : 1);
			if (isNotEmpty)
				mAdapter.setDatas(result.resultData.visits, true);
			setOnNetRequested();
		}

		@Override
		public void onFailure(Exception ex) {
			// Any failure shows the error state, from which a tap on the hint retries.
			updateHintStatu(-1);
			setOnNetRequested();
		}
	};

	MyHandler mHandler = null;

	/**
	 * Created lazily, the first time a delayed status message is needed.
	 */
	private MyHandler getHandler() {
		if (mHandler == null)
			mHandler = new MyHandler(this);
		return mHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -102:
			updateHintStatu(1);
			break;
		case -101:
			ToastUtil.toast("请检查网络连接");
			break;
		}
		// Runs for every message, so the request state is cleared even for an unknown code.
		setOnNetRequested();
	}

	// status: 0 loading, 1 no data, 2 list shown, -1 network error
	private void updateHintStatu(int status) {
		hintView.updateState(status);
		// The list is visible only in status 2. Every other state shows only the hint.
		mPull2RefreshList.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void setOnNetRequested() {
		super.setOnNetRequested();
		mPull2RefreshList.onRefreshComplete();
	}

	@Override
	protected void setOnNetRequesting() {
		super.setOnNetRequesting();
		mPull2RefreshList.setRefreshing();
	}

	@Override
	public View IfindView(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onDestory() {
		super.onDestory();
		if (mAdapter != null)
			mAdapter.clear();
		if (listview != null)
			listview.setAdapter(null);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// need2Refresh holds a flag set by onEventMainThread while paused. It is cleared after
		// use, so one resume triggers at most one reload.
		if (need2Refresh())
			onRefresh();
		markWait2Refresh(false);
		MobclickAgent.onPageStart("interview");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("interview");
	}
	
	public void onEventMainThread(BusEvent event) {
		if (EventConstat.STUDENT_CHANGED.equals(event.getMsg())
				|| EventConstat.REFRESH_INTERVIEW.equals(event.getMsg())) {
			// An active controller reloads right away. A paused one records the event so onResume
			// reloads it instead.
			if (!isOnPause())
				onRefresh();
			markWait2Refresh(isOnPause());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDlgConfirm:
			DialogManager.dismiss();
			InvitationActivity.start(mContext);
			break;
		case R.id.tvDlgCancel:
			DialogManager.dismiss();
			break;
		case R.id.hintView:
			// Retrying from the hint works only in the empty or error states. Taps during loading
			// are ignored.
			if (hintView.getStatus() == 1
					|| hintView.getStatus() == -1) {
				onRefresh();
			}
			break;
		case R.id.llHomeInterview:
		case R.id.llSchoolInterview:
			// Uses the same student-info check as the help grid. Failing it shows the invitation
			// prompt, whose buttons are handled above.
			if (ZenteNiaUsersManager.getInstance().canShowStudentOrSelectedStudentInfo())
				mContext.startActivity(new Intent(mContext, v.getId() == R.id.llHomeInterview ? HomeVisitActivity.class
						: SchoolVisitsActivity.class));
			else
				DialogManager.showConfirmDialog(mContext, "邀请提示", "请邀请学生加入您的家人圈", "邀请", "取消", this);
			break;
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

}
