/*
 * Shows the selected student's service records in five tabs, all filled from one network request.
 * A pull-down on the list, and onRefresh at startup, sends the request, and the whole reply is
 * kept in mResult. Switching tabs only re-slices mResult by tab index through getServiceByIndex;
 * it does not request again. The base class's checkIsRequesting, setOnNetRequesting and
 * setOnNetRequested keep requests from overlapping and block tab switches while one is in flight.
 * Picking another student from the title bar clears mResult and refreshes. The hint view uses
 * status 0 loading, 1 empty, 2 data, -1 error.
 */
package com.ixlenor.zentenia.activity.personal;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseNetActivity;
import com.ixlenor.zentenia.adapter.ServiceAdapter;
import com.ixlenor.zentenia.bean.ServiceRecord;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.controller.StudentSelectorController;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.ServiceRecordReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.ZenteNiaRadioGroup;
import com.ixlenor.zentenia.widget.HintView;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;
import com.zcyx.lib.utils.NetChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceRecordActivity extends BaseNetActivity implements FindView , ZenteNiaRadioGroup.OnCheckedListener , MyHandler.HandleMessageListener  {

    private static final String TAG = ServiceRecordActivity.class.getSimpleName();

    @Resize(id = R.id.ilHeader)
    private View ilHeader;
    XBaseTitle mTitleBar;

    @Resize(id = R.id.rgTabButtons, enable = true)
    private ZenteNiaRadioGroup rgTabButtons;
    @Resize(id = R.id.ti1, enable = true, textEnable = true)
    private View rb1;
    @Resize(id = R.id.ti2, enable = true, textEnable = true)
    private View rb2;
    @Resize(id = R.id.ti3, enable = true, textEnable = true)
    private View rb3;
    @Resize(id = R.id.ti4, enable = true, textEnable = true)
    private View rb4;
    @Resize(id = R.id.ti5, enable = true, textEnable = true)
    private View rb5;

    @Resize(id = R.id.listview, enable = true)
    private PullToRefreshListView mPull2RefreshList;
    @Resize(id = R.id.hintView)
    private HintView hintView;
    private ListView listview;
    private ServiceAdapter mAdapter;
    private ServiceRecordReq mResult;
    private int mCurrentIndex = 0;

    @Resize(id = R.id.vspit)
    private View vspit;

    private StudentSelectorController mStudentSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_record_activity);
        LayoutUtils.reSize(this, this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("servicerecord");
        MobclickAgent.onResume(this);
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("servicerecord");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        initTitleBar();
        rgTabButtons.setOnCheckedChangeListener(this);
        // Starts on the first tab, which matches the default mCurrentIndex of 0.
        rgTabButtons.checked(0);
        initListView();
    }

    private void initTitleBar() {
        mTitleBar = new XBaseTitle(ServiceRecordActivity.this, ilHeader);
        mTitleBar.setName(ZenteNiaUsersManager.getInstance().getSelectedStudentName());
        mTitleBar.addOnTitleListener(mOnTitleClick);
    }

    private XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {
        @Override
        public void onBackClicked() {
            finish();
        }

        @Override
        public void onNameClicked() {
            // The selector only opens when the account is not the student's own. The arrow state
            // follows whether the popup actually showed.
            if(!ZenteNiaUsersManager.getInstance().isSelfStudent()) {
                mTitleBar.updateArrayState(showStudentSelector());
            }
        }

        @Override
        public void onSubmit() {

        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Skips the request if one is already in flight, so repeated pulls or a student change
            // during loading send nothing new.
            if (!checkIsRequesting()) {
                requestDatas();
            }
            mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };

    private void initListView() {
        listview = mPull2RefreshList.getRefreshableView();
        mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPull2RefreshList.setOnRefreshListener(mRefreshListener);
        mAdapter = new ServiceAdapter(mContext);
        listview.setAdapter(mAdapter);
        // Starts the first load through the same path a pull-down uses.
        onRefresh();
    }

    public void onRefresh() {
        // The listener never reads its argument, so null is accepted.
        mRefreshListener.onPullDownToRefresh(null);
    }

    private void requestDatas() {
        // With no network, nothing is retried: after 4 seconds handleMessage shows a toast and
        // clears the requesting state.
        if(NetChecker.getInstance().isNetworkAvailable(mContext)) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
            HttpRequestHelper.getInstance().postStringRequest(NetConstant.findUserRealTimeInfo, params, mHttpRequestCallback);
            // The loading state hides the list, and setOnNetRequesting also shows the pull
            // indicator until a callback ends it.
            updateHintStatu(0);
            setOnNetRequesting();
        } else {
            getHandler().sendEmptyMessageDelayed(0, 4*1000);
        }
    }

    private ObjectAsyncHttpHandler<ServiceRecordReq> mHttpRequestCallback = new ObjectAsyncHttpHandler<ServiceRecordReq>(
            ServiceRecordReq.class, TAG) {

        @Override
        public void onSuccess(ServiceRecordReq result) {
            // True when any of the six lists in the reply is non-empty. setAdapterData then sets
            // the status again from the current tab's list alone, so a reply with data only in
            // other tabs shows this tab as empty.
            boolean hasDatas = (result != null && result.resultData != null
                    && (!ListUtil.isListEmpty(result.resultData.vl1) || !ListUtil.isListEmpty(result.resultData.vl2)
                            || !ListUtil.isListEmpty(result.resultData.tl1) || !ListUtil.isListEmpty(result.resultData.tl2)
                            || !ListUtil.isListEmpty(result.resultData.tl3) || !ListUtil.isListEmpty(result.resultData.tl4)));
            updateHintStatu(hasDatas ? 2 : 1);
            mResult = result;
            if (hasDatas) {
                setAdapterData();
            }

            setOnNetRequested();
        }

        @Override
        public void onFailure(Exception error) {
            // mResult is not replaced on failure, so an earlier reply still fills tabs switched to
            // later.
            updateHintStatu(-1);
            setOnNetRequested();
        }
    };

    private void setAdapterData() {
        // No result is stored after a failed or skipped request (or a student change): the tab
        // shows as empty.
        List<ServiceRecord> datas = mResult == null ? null : mResult.getServiceByIndex(mCurrentIndex);
        LogUtil.d("index:" + mCurrentIndex + "---data empty:" + ListUtil.isListEmpty(datas));
        // The status depends only on the current tab's list.
        updateHintStatu(ListUtil.isListEmpty(datas) ? 1 : 2);
        mAdapter.setDatas(datas, true);
    }
    
    MyHandler mHandler = null;
    /**
     * Created on first use; only the no-network path in requestDatas uses it.
     */
    private MyHandler getHandler() {
        if(mHandler == null) {
            mHandler = new MyHandler(this);
        }
        return mHandler;
    }
    @Override
    public void handleMessage(Message msg) {
        // Reached only through the delayed message from requestDatas when no network was found.
        ToastUtil.toast("请检查网络连接");
        setOnNetRequested();
    }

    // status 2 means data is shown
    private void updateHintStatu(int state) {
        hintView.updateState(state);
        mPull2RefreshList.setVisibility((state == 2) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setOnNetRequested() {
        super.setOnNetRequested();
        // Ends the pull indicator on every completion path: success, failure and no network.
        mPull2RefreshList.onRefreshComplete();
    }

    @Override
    protected void setOnNetRequesting() {
        super.setOnNetRequesting();
        mPull2RefreshList.setRefreshing();
    }

    @Override
    public View IfindView(int resId) {
        return findViewById(resId);
    }

    @Override
    public void onCheck(ZenteNiaRadioGroup group, int id) {
        // While a request runs, the tap is refused and the previous tab stays checked.
        if(checkIsRequesting()) {
            ToastUtil.toast("正在加载数据，请稍等...");
            return;
        }
        rgTabButtons.checked(id);
        mCurrentIndex = id;
        // The adapter is told the new tab type before it receives that tab's rows.
        mAdapter.updateType(mCurrentIndex);
        setAdapterData();
    }

    private boolean showStudentSelector() {
        if(mStudentSelector == null) {
            mStudentSelector = new StudentSelectorController(this ,new StudentSelectorController.UserSelectorListener() {
                @Override
                public void onSelected(UserBean student) {
                    mTitleBar.updateArrayState(false);
                    mTitleBar.setName(ZenteNiaUsersManager.getInstance().getSelectedStudentName());
                    // Clearing the stored reply makes tabs show as empty until the new student's
                    // data arrives. If a request is still running, onRefresh sends nothing for the
                    // new student.
                    mResult = null;
                    onRefresh();
                }

                @Override
                public void onDismiss() {
                    mTitleBar.updateArrayState(false);
                }
            });
        }
        // The popup is anchored at vspit. Its boolean result drives the title arrow state.
        return mStudentSelector.show(vspit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list when the activity is destroyed.
        if(listview != null) listview.setAdapter(null);
        mResult = null;
    }
}
