/*
 * Shows the selected student's real-time feed in a pull-to-refresh list, with a tab group that
 * narrows the list by item type. A refresh first checks for a sub-student and for a network. If
 * either is missing, a delayed handler message ends the refresh. Otherwise it posts the student's
 * id, and the callback stores the returned list and reapplies the current tab filter. A HintView
 * and the list's visibility follow the request state. The controller registers with EventBus at
 * construction and unregisters in onDestory, and a student change triggers a refresh either at
 * once or, while paused, on the next resume.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.adapter.DynamicAdapter;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.DynamicItem;
import com.ixlenor.zentenia.model.DynamicReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.ZenteNiaRadioGroup;
import com.ixlenor.zentenia.widget.HintView;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;
import com.zcyx.lib.utils.NetChecker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 孩子动态
 */
public class DynamicController extends BaseController implements FindView, ZenteNiaRadioGroup.OnCheckedListener, MyHandler.HandleMessageListener, View.OnClickListener{

    @Resize(enable = true, id = R.id.ti1, textEnable=true)
	private View rb1;
    @Resize(enable = true, id = R.id.ti3 , textEnable=true)
    private View rb3;
    @Resize(enable = true, id = R.id.ti4, textEnable=true)
    private View rb4;
    @Resize(enable = true, id = R.id.ti5, textEnable=true)
    private View rb5;
	
    @Resize(enable = true, id = R.id.rgTabButtons)
	private ZenteNiaRadioGroup rgTabButtons;
    
	private final String TAG=DynamicController.class.getSimpleName();

	private HelpSvController mTopItemsController;
	@Resize(enable=true,id = R.id.svItems)
	private GridView svItems;
	
	@Resize(enable = true, id = R.id.listview)
    private PullToRefreshListView mPull2RefreshList;
    private ListView listview;
    private DynamicAdapter mAdapter;
    
    @Resize(id=R.id.hintView, onClick=true)
    private HintView hintView;

    /**
     * The full, unfiltered list from the last non-empty response, and null until one arrives;
     * filtering builds new lists from it.
     */
    private List<DynamicItem> mDatas = null;

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull while a request is already running does not start a second one.
            if (!checkIsRequesting()) {
                requestDatas();
            }
            mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    private ObjectAsyncHttpHandler<DynamicReq> mHttpRequestCallback = new ObjectAsyncHttpHandler<DynamicReq>(DynamicReq.class, TAG) {
        @Override
        public void onSuccess(DynamicReq result) {
            // Empty covers a null result, null resultData and a null or empty realTimeList; in
            // that case state 1 hides the list and the previous mDatas is left as it was.
            boolean hasItem = result != null && result.resultData != null && !ListUtil.isListEmpty(result.resultData.realTimeList);
            updateHintStatu(hasItem ? 2 : 1);
            if (hasItem) {
                mDatas = result.resultData.realTimeList;
                mAdapter.setDatas(mDatas, false);
                // Reapplies the tab that was active, so a reload does not reset the filter.
                performFilter(curFilterIndex);
            }
            // Runs in both branches, so the pull-to-refresh animation ends after any response.
            setOnNetRequested();
        }
        @Override
        public void onFailure(Exception e) {
            updateHintStatu(-1);
            setOnNetRequested();
        }
    };
    MyHandler mHandler = null;

    public DynamicController(Activity context) {
        super(context, R.layout.controller_dynamic);

        LayoutUtils.reSize(context, this);
        initViews();
        
        // Balanced by the unregister in onDestory; until then, student-change events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }
    private void initViews() {
        mTopItemsController = new HelpSvController(mContext, svItems);
        mTopItemsController.init();
        rgTabButtons.setOnCheckedChangeListener(this);
        // Tab 0 shows every item and matches the starting value of curFilterIndex.
        rgTabButtons.checked(0);
        initListView();
    }
    private void initListView() {
        listview = mPull2RefreshList.getRefreshableView();
        mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPull2RefreshList.setOnRefreshListener(mRefreshListener);
        mAdapter = new DynamicAdapter(mContext);
        listview.setAdapter(mAdapter);
        
        // Starts the first load during construction.
        onRefresh();
    }
    public void onRefresh() {
    	// Goes through the pull handler so that the in-progress check applies; the handler never
    	// reads the null view.
    	mRefreshListener.onPullDownToRefresh(null);
    }

    private void requestDatas() {
        // Both early branches wait four seconds, after which handleMessage sets the matching state
        // and calls setOnNetRequested; neither branch marks a request as running.
        if (!ZenteNiaUsersManager.getInstance().hasSubStudent()) {
            getHandler().sendEmptyMessageDelayed(MSG_EMPTY_NET_DATAS, 4000);
        } else if (!NetChecker.getInstance().isNetworkAvailable(mContext)) {
            getHandler().sendEmptyMessageDelayed(MSG_NO_NET_MODEL, 4000);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
            HttpRequestHelper.getInstance().postStringRequest(NetConstant.findRealTime, params, mHttpRequestCallback);
            // The loading state and the refreshing indicator are set after the post has been
            // queued.
            updateHintStatu(0);
            setOnNetRequesting();
        }
    }

    private static final int MSG_NO_NET_MODEL = -101;
    private static final int MSG_EMPTY_NET_DATAS = -102;
    /**
     * Created lazily, on the first delayed message.
     */
    private MyHandler getHandler() {
        if (mHandler == null) {
            mHandler = new MyHandler(this);
        }
        return mHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_EMPTY_NET_DATAS:
            updateHintStatu(1);
            break;
        case MSG_NO_NET_MODEL:
            ToastUtil.toast("请检查网络连接");
            break;
        default:
            break;
        }
        // Called for every message, so the refresh animation ends even for unknown codes.
        setOnNetRequested();
    }

    // 0: loading, 1: no items, 2: has items, -1: request failed
    private void updateHintStatu(int statu) {
        // Only state 2 keeps the list visible; loading, empty and failure hide it behind the hint
        // view.
        hintView.updateState(statu);
        mPull2RefreshList.setVisibility(statu == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setOnNetRequested() {
        super.setOnNetRequested();
        // Ends the pull-to-refresh animation after the base class's own handling.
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
    public void onCheck(ZenteNiaRadioGroup group, int checkedId) {
        // Switching tabs is refused while a request runs or before any data has arrived; the group
        // is marked checked only in the accepted branch.
        if (checkIsRequesting()) {
            ToastUtil.toast("正在加载数据，请稍等...");
        } else if (ListUtil.isListEmpty(mDatas)) {
            ToastUtil.toast("暂无数据，请刷新列表重试");
        } else {
            rgTabButtons.checked(checkedId);
            performFilter(checkedId);
        }
    }
    /**
     * Tab 1 keeps items of type "2", tab 2 type "3" and tab 3 type "4"; tab 0 or any other index
     * shows the whole list. Example: checkedId 2 passes only items whose type is "3", and 2 is
     * then stored as curFilterIndex.
     */
    private void performFilter(int checkedId) {
        String type = "";
        switch (checkedId) {
        case 1 :
            type = "2";
            break;
        case 2 :
            type = "3";
            break;
        case 3 :
            type = "4";
            break;
        default :
            break;
        }
        if (TextUtils.isEmpty(type)) {
            mAdapter.setDatas(mDatas, true);
        } else {
            List<DynamicItem> filterItems = getFilterItemsByType(type);
            mAdapter.setDatas(filterItems, true);
        }
        curFilterIndex = checkedId;
    }
    private List<DynamicItem> getFilterItemsByType(String type) {
        List<DynamicItem> filterItems = new ArrayList<DynamicItem>();
        for(DynamicItem item : mDatas) {
            // Calling equals on the non-empty type means an item with a null type does not throw;
            // such items show up only under tab 0.
            if (type.equals(item.type)) {
                filterItems.add(item);
            }
        }
        return filterItems;
    }
    @Override
    public void onDestory() {
        super.onDestory();
        if (mTopItemsController != null) {
            mTopItemsController.onDestory();
        }
        if (mAdapter != null) {
            mAdapter.clear();
        }
        if (listview != null) {
            listview.setAdapter(null);
        }
        EventBus.getDefault().unregister(this);
    }
    
    public void onEventMainThread(BusEvent event) {
        // While the controller is active, it refreshes at once and the flag is cleared; while it
        // is paused, only the wait flag is set, and onResume acts on it.
        if (EventConstat.STUDENT_CHANGED.equals(event.getMsg())) {
            if (!isOnPause()) {
                onRefresh();
            }
            markWait2Refresh(isOnPause() ? true : false);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Analytics page tracking, paired with onPageStart in onResume.
        MobclickAgent.onPageEnd("dynamic");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Picks up a student change that arrived while paused, then clears the flag so the refresh
        // runs only once.
        if (need2Refresh()) {
            onRefresh();
        }
        markWait2Refresh(false);
        MobclickAgent.onPageStart("dynamic");
    }
    @Override
    protected String getTag() {
        return TAG;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.hintView :
            // Tapping the hint refreshes only when the hint view reports a state that allows it.
            if (hintView.isInvalidate2Refresh()) {
                onRefresh();
            }
            break;
        default :
            break;
        }
    }
    /**
     * Index of the last applied tab; onSuccess reuses it to filter a fresh response.
     */
    int curFilterIndex = 0;
}
