/*
 * Shows the news items for one category in a pull-down-to-refresh list. The constructor binds the
 * views, sets up the list and starts the first load by calling the refresh listener directly. A
 * load posts the category code to the content-list endpoint when the network is up. The callback
 * sets the hint state: 2 when items arrived, 1 when none did, -1 on failure. With no network, a
 * delayed message shows a toast instead. Tapping an item opens it in WebActivity.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.WebActivity;
import com.ixlenor.zentenia.adapter.NewsAdapter;
import com.ixlenor.zentenia.bean.CollegeAbcBean;
import com.ixlenor.zentenia.model.ConsultNewsReq;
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
import com.zcyx.lib.utils.NetChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * 资讯
 */
public class ConsultNewsController extends BaseController implements FindView, AdapterView.OnItemClickListener, MyHandler.HandleMessageListener {

	/**
	 * Replaced in the constructor with the class name plus the category code, e.g.
	 * "ConsultNewsController_abc" for code "abc".
	 */
	private String TAG = ConsultNewsController.class.getSimpleName();
	private String mCategoryCode ;

	/**
	 * Never assigned directly; LayoutUtils.reSize in the constructor fills it from this id through
	 * IfindView, so initListView must run after that call.
	 */
	@Resize(enable = true, id = R.id.listview)
	private PullToRefreshListView mPull2RefreshList;
	@Resize(id = R.id.hintView)
	private HintView hintView;

	private ListView listview;
	private NewsAdapter mAdapter;


	/**
	 * Only pull-down is used; pull-up does nothing because the mode is never set to allow it.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull while a load is running starts no second request.
			if (!checkIsRequesting()) {
				requestDatas();
			}
			mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

	};

	MyHandler mHandler = null;

	private ObjectAsyncHttpHandler<ConsultNewsReq> mHttpRequestCallback = new ObjectAsyncHttpHandler<ConsultNewsReq>(ConsultNewsReq.class, TAG) {

		@Override
		public void onSuccess(ConsultNewsReq result) {
			// Any null link in the chain, or an empty item list, counts as no data.
			boolean hasDatas = result != null
					&& result.resultData != null
					&& !ListUtil.isListEmpty(result.resultData.contentItems);

			// Only state 2 shows the list; state 1 hides it behind the hint view.
			updateHintStatu(hasDatas ? 2 : 1);

			if (hasDatas) {
				mAdapter.setDatas(result.resultData.contentItems, true);
			}
			// Clears the requesting flag and stops the spinner, so the next pull can load again.
			setOnNetRequested();
		}

		@Override
		public void onFailure(Exception ex) {
			// State -1 hides the list and leaves only the hint view.
			updateHintStatu(-1);
			setOnNetRequested();
		}
	};

	public ConsultNewsController(Activity context, String categoryCode) {
		super(context, R.layout.consult_news);
		this.mCategoryCode = categoryCode;
		TAG = ConsultNewsController.class.getSimpleName() + "_"+mCategoryCode;
		// Must come before initListView, which reads the list field that this call binds.
		LayoutUtils.reSize(context, this);
		initListView();
	}

	private void initListView() {
		listview = mPull2RefreshList.getRefreshableView();
		mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPull2RefreshList.setOnRefreshListener(mRefreshListener);
		listview.setOnItemClickListener(this);

		mAdapter = new NewsAdapter(mContext);
		listview.setAdapter(mAdapter);
		// The argument is unused by the listener, so null is enough to trigger the first load.
		mRefreshListener.onPullDownToRefresh(null);
	}


	private void requestDatas() {

		if (NetChecker.getInstance().isNetworkAvailable(mContext)) {
			Map<String, String> params = new HashMap<String, String>();
			// String concatenation turns a null code into the text "null" rather than failing.
			params.put("categoryCode", ""+mCategoryCode);
			HttpRequestHelper.getInstance().postStringRequest(NetConstant.findContentList, params, mHttpRequestCallback);

			// State 0 hides the list while the request is in flight.
			updateHintStatu(0);
			setOnNetRequesting();

		} else {
			// no network: report it after a delay
			getHandler().sendEmptyMessageDelayed(0, 1000 * 4);
		}
	}


	/**
	 * Created lazily, only the first time a load runs without network.
	 */
	private MyHandler getHandler() {
		if (mHandler == null) {
			mHandler = new MyHandler(this);
		}
		return mHandler;
	}

	@Override
	public void handleMessage(Message message) {
		ToastUtil.toast("请检查网络连接");
		setOnNetRequested();

	}

	private void updateHintStatu(int statu) {
		hintView.updateState(statu);
		mPull2RefreshList.setVisibility(statu == 2 ? View.VISIBLE : View.GONE);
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
	protected String getTag() {
		return TAG;
	}

	@Override
	public View IfindView(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The pull-to-refresh list puts its header row at position 0, so tapping position 1 reads
		// adapter item 0.
		CollegeAbcBean item = mAdapter.getItem(position-1);
		WebActivity.start(mContext, item.getTitle(), item.content, 2);
	}

	@Override
	public void onDestory() {
		super.onDestory();
		if(mAdapter!=null){
			mAdapter.clear();
		}
		if(listview!=null){
			listview.setAdapter(null);
		}
	}

}
