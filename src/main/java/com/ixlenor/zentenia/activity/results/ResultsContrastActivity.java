/*
 * Shows the selected student's exam results compared across subjects in a pull-to-refresh list,
 * optionally narrowed by a subject picked from ScoreCourceSelectorController. Every load goes
 * through the refresh listener into requestDatas, which either stops early (no network, or a
 * selected subject with no sub-subjects) or posts to analyseExamResult. The JSON callback merges
 * every array under resultData and drops entries without a Chinese name. It then switches the
 * HintView among loading, empty, loaded and failed states. The isRequesting flag is set by
 * setOnNetRequesting and cleared by setOnNetRequested on every finishing path, so refreshes do not
 * overlap.
 */
package com.ixlenor.zentenia.activity.results;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.adapter.ScoreCompAdapter;
import com.ixlenor.zentenia.bean.ExamResult;
import com.ixlenor.zentenia.bean.SubjectsBean;
import com.ixlenor.zentenia.controller.ScoreCourceSelectorController;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.JSONAsyncHttpHandler;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.StringUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.HintView;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;
import com.zcyx.lib.utils.NetChecker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultsContrastActivity extends BaseActivity implements
		FindView, MyHandler.HandleMessageListener, View.OnClickListener {

	private final String TAG = ResultsContrastActivity.class.getSimpleName();

	private ListView listview;

	private ScoreCompAdapter mAdapter;
	/**
	 * Set while a request is in flight; pull-down refreshes are ignored until a callback or the
	 * offline message clears it.
	 */
	private boolean isRequesting = false;

	private XBaseTitle mTitle;
	@Resize(id = R.id.ilHeader)
	private View ilHeader;
	@Resize(id = R.id.tvSubject, textEnable = true, onClick = true, enable = true)
	private TextView tvSubject;
	
	@Resize(id = R.id.tvGpy0, textEnable = true, enable = true)
	private TextView tvGpy0;
	@Resize(id = R.id.tvGpy1, textEnable = true, enable = true)
	private TextView tvGpy1;
	@Resize(id = R.id.tvGpy2, textEnable = true, enable = true)
	private TextView tvGpy2;
	@Resize(id = R.id.tvGpy3, textEnable = true, enable = true)
	private TextView tvGpy3;
	@Resize(id = R.id.tvGpy4, textEnable = true, enable = true)
	private TextView tvGpy4;
	@Resize(id = R.id.tvGpy5, textEnable = true, enable = true)
	private TextView tvGpy5;
	
	
	
	
	@Resize(id = R.id.hintView)
	private HintView hintView;
	@Resize(id = R.id.llNoIndex)
	private View llNoIndex;
	@Resize(id = R.id.listview, enable = true)
	private PullToRefreshListView mPull2RefreshList;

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
		setContentView(R.layout.tran_resultscontrast);
		// Fills the annotated view fields through IfindView; this must come before initTitle and
		// initContentView, which use ilHeader, tvSubject and mPull2RefreshList.
		LayoutUtils.reSize(this, this);
		initTitle();
		initContentView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("reportcomparison");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("reportcomparison");
        MobclickAgent.onPause(this);
	}
	
	

	void initTitle() {
		mTitle = new XBaseTitle(this, ilHeader);
		mTitle.setArrayVisible(false);
		mTitle.setSubmitBtnVisible(false);
		mTitle.setName("成绩对比");
		mTitle.addOnTitleListener(mOnTitleClick);
	}

	void initContentView() {
		
		// The selector reports choices through mSubjectSelectorListener; tvSubject is passed in as
		// the view it works with.
		mScoreCourseSelector = 
				new ScoreCourceSelectorController(this, mSubjectSelectorListener, tvSubject);
		initListView();
	}

	/**
	 * Reuses the pull-down path so that programmatic loads obey the same isRequesting guard; the
	 * null refreshView is never read there.
	 */
	void onRefresh() {
		mRefreshListener.onPullDownToRefresh(null);
	}

	ScoreCourceSelectorController mScoreCourseSelector ;
	
	private void initListView() {
		listview = mPull2RefreshList.getRefreshableView();
		mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPull2RefreshList.setOnRefreshListener(mRefreshListener);
		mAdapter = new ScoreCompAdapter(mContext);
		listview.setAdapter(mAdapter);

		// Triggers the first load as soon as the list and adapter exist.
		onRefresh();
	}

	private void requestDatas() {
		if (!NetChecker.getInstance().isNetworkAvailable(mContext)) {
			// Offline: after 4000 ms handleMessage shows a network toast and ends the refresh. No
			// request is retried.
			getHandler().sendEmptyMessageDelayed(0, 4000);
			return;
		}
		// A chosen subject whose subject list is empty shows the no-data state without contacting
		// the server.
		if (mSelectedSubject != null && ListUtil.isListEmpty(mSelectedSubject.getSubjects()) ) {
			updateHintStatu(1);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ZenteNiaUsersManager.getInstance()
				.getSelectedStudentId());
		// Joins the sub-subject ids with a trailing comma, so ids 3 and 7 build "3,7,", which goes
		// through StringUtil.removeLastComma before being sent. With no selection, subjectId is
		// omitted.
		if (mSelectedSubject != null && !ListUtil.isListEmpty(mSelectedSubject.getSubjects())) {
			String subjectId = "";
			for (SubjectsBean bean : mSelectedSubject.getSubjects()) {
				subjectId = subjectId + bean.getId() + ",";
			}
			params.put("subjectId", StringUtil.removeLastComma(subjectId));
			MobclickAgent.onEvent(mContext, "comparison_change");
		}
		HttpRequestHelper.getInstance().postStringRequest(
				NetConstant.analyseExamResult, params, mHttpRequestCallback);
		// Shows the loading hint, then marks the request as running and starts the refresh
		// animation.
		updateHintStatu(0);
		setOnNetRequesting();

	}

	
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Skips a new request while one is pending, but still resets the mode below.
			if (!isRequesting) {
				requestDatas();
			}
			mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	};

	private JSONAsyncHttpHandler mHttpRequestCallback = new JSONAsyncHttpHandler(
			TAG) {
		// The Gson target type, a list of ExamResult, is built once per handler and reused for
		// every array in the response.
		Type listType = new TypeToken<ArrayList<ExamResult>>() {
		}.getType();

		@Override
		public void onSuccess(JSONObject result) {
			Gson gson = new Gson();
			List<ExamResult> items;
			List<ExamResult> dataResult = new ArrayList<ExamResult>();
			try {
				JSONObject jsonObject = result.getJSONObject("resultData");
				// Every key under resultData is treated as an array of results, and all of them
				// are flattened into one list whatever the key names are.
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					items = gson.fromJson(jsonObject.getJSONArray(keys.next()).toString(), listType);
					dataResult.addAll(items);
				}
				// Only entries with a non-empty chineseName count. If none are left, the empty
				// state is shown and the adapter keeps its old data.
				dataResult = filterEmpty(dataResult);
				boolean hasData = ListUtil.isListEmpty(dataResult) ? false : true;
				updateHintStatu(hasData ? 2 : 1);
				if (hasData) {
					mAdapter.setDatas(dataResult, true);
				}
				// This must run on every path, or isRequesting stays true and later refreshes are
				// ignored.
				setOnNetRequested();
			} catch (JSONException e) {
				// A malformed response is treated like a network failure, which shows the failed
				// state and ends the refresh.
				onFailure(e);
			}
		}

		@Override
		public void onFailure(Exception ex) {
			updateHintStatu(-1);
			setOnNetRequested();
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels any request tagged with this screen's TAG, so callbacks don't touch views after
		// the activity is destroyed.
		HttpRequestHelper.getInstance().cancel(TAG);
		super.onDestroy();
	}

	MyHandler mHandler = null;

	/**
	 * Created on first use, which happens only when requestDatas finds no network.
	 */
	private MyHandler getHandler() {
		if (mHandler == null) {
			mHandler = new MyHandler(this);
		}
		return mHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		ToastUtil.toast("请检查网络连接");
		setOnNetRequested();
	}

	// statu: 0 loading, 1 no data, 2 data loaded, -1 request failed
	private void updateHintStatu(int statu) {
		// The list and llNoIndex are shown only in the loaded state (2); loading, empty and failed
		// all hide them and leave the HintView visible.
		hintView.updateState(statu);
		mPull2RefreshList.setVisibility(statu == 2 ? View.VISIBLE
				: View.GONE);
		llNoIndex.setVisibility(statu == 2 ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Clears the in-flight flag and stops the pull-to-refresh indicator.
	 */
	protected void setOnNetRequested() {
		isRequesting = false;
		mPull2RefreshList.onRefreshComplete();
	}

	protected void setOnNetRequesting() {
		isRequesting = true;
		mPull2RefreshList.setRefreshing();
	}

	/**
	 * Returns a new list; the input list is not modified.
	 */
	List<ExamResult> filterEmpty(List<ExamResult> results) {
		List<ExamResult> rets = new ArrayList<ExamResult>();
		for (ExamResult er : results) {
			if (!TextUtils.isEmpty(er.chineseName)) {
				rets.add(er);
			}
		}
		return rets;
	}

	SubjectsBean mSelectedSubject ;
	
	ScoreCourceSelectorController.SubjectSelectorListener mSubjectSelectorListener =
			new ScoreCourceSelectorController.SubjectSelectorListener() {

		@Override
		public void onSelected(SubjectsBean subject) {
			// The label shows the chosen name first. An id of "-1" then clears the selection, so
			// the next request carries no subjectId.
			mSelectedSubject = subject;
			tvSubject.setText(mSelectedSubject.chineseName);
			if (mSelectedSubject != null && "-1".equals(mSelectedSubject.id)) {
				mSelectedSubject = null;
			}
			onRefresh();
		}

		@Override
		public void onDismiss() {
			
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubject:
			// Opens the subject picker anchored to the subject label; its choice arrives in
			// onSelected.
			mScoreCourseSelector.show(tvSubject);
			break;

		default:
			break;
		}
	}

	@Override
	public View IfindView(int id) {
		return findViewById(id);
	}
}
