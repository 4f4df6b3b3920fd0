/*
 * Shows one school year and term's exam results in a pull-to-refresh list, then asks for that
 * term's GPA and hands it to an OnLoadGPAListener. A refresh runs requestDatas, then
 * mHttpRequestCallback fills the ScoreAdapter and sets the hint view, then getGPA runs, then
 * mGPACallback picks the matching term's entry and caches it in mGPAValue. mYear and mSession feed
 * both requests and the listener key, which is year and term joined by an underscore, such as
 * 09_1. With no network, either request posts a delayed message whose handler shows a toast and
 * marks the request finished.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.adapter.ScoreAdapter;
import com.ixlenor.zentenia.bean.GPAValue;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.GPAReq;
import com.ixlenor.zentenia.model.ScoreReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.HintView;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;
import com.zcyx.lib.utils.MyHandler.HandleMessageListener;
import com.zcyx.lib.utils.NetChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * 分页获取查询返回的成绩列表，并统计每页成绩对应的gpa
 */
public class ScoreSessionItemController extends BaseController implements FindView, OnClickListener,HandleMessageListener{
	/**
	 * Both HTTP callbacks carry this tag, which lets reload cancel the requests still in flight
	 * for this page.
	 */
	private String TAG = ScoreSessionItemController.class.getSimpleName();
	/**记录当前页面对应的GPA统计量*/
	private String mGPAValue = "";
	/**表明期号*/
	private String mYear;
	private String mSession;

	private ListView listview;
	private ScoreAdapter mAdapter;
	
	@Resize(id=R.id.hintView,onClick=true)
	private HintView hintView;

	/**gpa请求结果返回listener*/
	private OnLoadGPAListener mGpaListener;

	public interface OnLoadGPAListener{
		void onLoading(String yearSession);

		/**比如09_1,返回gpa*/
		void onSuccess(String yearSession, String gpa);
	}
	
	@Resize(enable=true,id=R.id.listview)
	private PullToRefreshListView mPull2RefreshList;
	
	private ScoreSessionItemController(Activity context,String year,String term) {
		super(context, R.layout.consult_news);
		mYear = year;
		mSession = term;
		// Field initializers have already run, so both HTTP callbacks were built with TAG before
		// this suffix; they get the suffixed value here, for example
		// ScoreSessionItemController_09_1.
		TAG+="_"+year+"_"+term;
		mHttpRequestCallback.setTag(TAG);
		mGPACallback.setTag(TAG);
		LayoutUtils.reSize(context, this);
		initListView();
		// Marks the page as waiting, so the first onResume sees need2Refresh and loads data before
		// the flag is cleared.
		markWait2Refresh(true);
	}
	
	public ScoreSessionItemController(Activity context,String year_term,OnLoadGPAListener listener) {
		// Splits at the first underscore, so "09_1" gives year "09" and term "1"; year_term must
		// contain an underscore, or substring throws.
		this(context,year_term.substring(0, year_term.indexOf("_")),year_term.substring(year_term.indexOf("_")+1)); 
		mGpaListener = listener;
	}
	
	/**
	 * @param year_term 09_1
	 */
	public void reload(String year_term){
		mYear = year_term.substring(0, year_term.indexOf("_"));
		mSession = year_term.substring(year_term.indexOf("_")+1);
		mGPAValue = "";
		// The old term's requests are cancelled, and the page is marked as not requesting, so the
		// checkIsRequesting guard in the refresh listener does not skip the new term's request.
		HttpRequestHelper.getInstance().cancel(TAG);
		setOnNetRequested();
		onRefresh();
	}
	public void onRefresh(){
		// Calls the pull listener directly with a null view; the listener never reads its
		// argument.
		mRefreshListener.onPullDownToRefresh(null);
	}
	
	public void onResume(){
		super.onResume();
		//是否需要刷新
		if(need2Refresh()){
			onRefresh();
		}
		//是否需要统计GPA
		else if(mAdapter!=null && mAdapter.getCount()>0 && TextUtils.isEmpty(mGPAValue)){
			getGPA();
		}else if(!TextUtils.isEmpty(mGPAValue) && mGpaListener!=null){
			mGpaListener.onSuccess(mYear+"_"+mSession, mGPAValue);
		}
		markWait2Refresh(false);
	}

	private void initListView() {
		listview = mPull2RefreshList.getRefreshableView();
		// Only pull-down is enabled, and onPullUpToRefresh does nothing.
		mPull2RefreshList.setMode(Mode.PULL_DOWN_TO_REFRESH);
		mPull2RefreshList.setOnRefreshListener(mRefreshListener);
		mAdapter = new ScoreAdapter(mContext);
		listview.setAdapter(mAdapter);
	}

	private OnRefreshListener2<ListView> mRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull during a running request sends nothing new, but the mode is still reset.
			if(!checkIsRequesting()){
				requestDatas();
			}
			mPull2RefreshList.setMode(Mode.PULL_DOWN_TO_REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
		}
	};
	
	/**
	 * 请求接口
	 */
	private void requestDatas() {
		if(NetChecker.getInstance().isNetworkAvailable(mContext)){
			if(mGpaListener!=null)mGpaListener.onLoading(mYear+"_"+mSession);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId",ZenteNiaUsersManager.getInstance().getSelectedStudentId());
			params.put("schoolYear", mYear);
			params.put("term", mSession);
			HttpRequestHelper.getInstance().postStringRequest(NetConstant.findExamResult, params, mHttpRequestCallback);
			// State 0 hides the list while loading; only state 2 shows it.
			updateHintStatu(0);
			setOnNetRequesting();
		}else{
			// Offline, nothing is sent; after 4000 ms handleMessage shows the toast and ends the
			// request state.
			getHandler().sendEmptyMessageDelayed(0, 4000);
		}
	}

	private ObjectAsyncHttpHandler<ScoreReq> mHttpRequestCallback = new ObjectAsyncHttpHandler<ScoreReq>(ScoreReq.class,TAG) {
		public void onSuccess(ScoreReq result) {
			boolean success = false;
			// Success needs a non-empty examResults list; an empty or null result shows state 1
			// and leaves the adapter's old rows in place, hidden.
			if(result!=null && result.resultData!=null && !ListUtil.isListEmpty(result.resultData.examResults)){
				success = true;
			}
			updateHintStatu(success?2:1);
			if(success) mAdapter.setDatas(result.resultData.examResults, true);
			setOnNetRequested();
			// The GPA is requested even when the score list came back empty; a failure below skips
			// it.
			getGPA();
		}

		public void onFailure(Exception e) {
			updateHintStatu(-1);
			setOnNetRequested();
		}
	};

	/**
	 * 查询gpa，在接口返回之前，显示 gpa 为空
	 * 接口返回之后，显示统计量
	 */
	void getGPA(){
		if(NetChecker.getInstance().isNetworkAvailable(mContext)){
			if(mGpaListener!=null)mGpaListener.onLoading(mYear+"_"+mSession);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
			// The same year is sent twice with terms "1,4"; for mYear 09 the params are schoolYear
			// "09,09" and term "1,4", so the reply can hold several terms.
			params.put("schoolYear", mYear+","+mYear);
			params.put("term", "1,4");
			HttpRequestHelper.getInstance().postStringRequest(NetConstant.gpaAnalyse, params, mGPACallback);
		}else{
			getHandler().sendEmptyMessageDelayed(0, 4000);
		}
	}

	/**
	 * Built lazily on the first offline request; its messages come back to handleMessage on this
	 * controller.
	 */
	MyHandler mHandler = null;
	private MyHandler getHandler(){
		if(mHandler == null){
			mHandler = new MyHandler(this);
		}
		return mHandler;
	}
	@Override
	public void handleMessage(Message msg) {
		// Every message shows the same toast whatever its what value; both offline paths send 0.
		ToastUtil.toast("请检查网络连接");
		setOnNetRequested();
	}

	private ObjectAsyncHttpHandler<GPAReq> mGPACallback = new ObjectAsyncHttpHandler<GPAReq>(GPAReq.class,TAG) {
		public void onSuccess(GPAReq result) {
			boolean success = false;
			if(result!=null && result.resultData!=null && !ListUtil.isListEmpty(result.resultData.examResults)){
				success = true;
			}
			//更新 gpa text
			if(success && mGpaListener!=null){
				//返回结果可能包含多个学期的GPA
				//定位到查询学期 的 GPA，显示在上面
				for(GPAValue gpaValue:result.resultData.examResults){
					if(mYear.equals(gpaValue.schoolYear) && mSession.equals(gpaValue.term)){
						mGpaListener.onSuccess(mYear+"_"+mSession,gpaValue.scale);
						// Cached so that onResume can report the GPA again without a new request.
						mGPAValue = gpaValue.scale;
						return;
					}
				}
			}
		}

		public void onFailure(Exception e) {
		}
	};
	
	private void updateHintStatu(int statu){
		hintView.updateState(statu);
		// Status 2 is the only value that shows the list; 0, 1 and -1 hide it and leave hintView
		// showing that state.
		mPull2RefreshList.setVisibility(statu==2?View.VISIBLE:View.GONE);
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

	public void onDestory() {
		super.onDestory();
		// Clears the rows and detaches the adapter from the list view.
		if(mAdapter!=null){
			mAdapter.clear();
		}
		if(listview!=null){
			listview.setAdapter(null);
		}
	};

	@Override
	public void onClick(View v) {
		// The hint view is the click source registered by @Resize; it refreshes only when the hint
		// reports it may.
		if(hintView.isInvalidate2Refresh()){
			onRefresh();
		}
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}

	public boolean checkIsSelfByYearTerm(String year_term){
		// Compares with the current year and term, so "09_1" matches after reload("09_1").
		return year_term.equals(mYear+"_"+mSession);
	}
}
