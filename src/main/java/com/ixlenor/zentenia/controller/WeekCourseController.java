/*
 * Shows one week's course list in a pull-to-refresh list, fetched by posting the selected student
 * id and the week index to the course endpoint. A pull, onRefresh, onResume with a pending refresh
 * mark, a hint view tap and reload all go through the same pull-down listener, which skips the
 * request while one is marked as running. The response callback and the no-network handler both
 * update the shared HintView status and end the refreshing state. Only status 2 shows the list.
 * Requests carry the week-specific TAG so that reload can cancel the previous week's call.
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
import com.ixlenor.zentenia.adapter.CourseAdapter;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.CourseReq;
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

public class WeekCourseController extends BaseController implements FindView,View.OnClickListener , AdapterView.OnItemClickListener, MyHandler.HandleMessageListener {
    @Resize(enable = true,id = R.id.listview)
     private PullToRefreshListView mPull2RefreshList;
    private ListView listview;

    @Resize(id=R.id.hintView,onClick = true)
    private HintView hintView;

    private String TAG = WeekCourseController.class.getSimpleName();
    private CourseAdapter mAdapter;
    private int weekIndex = 0;
    public WeekCourseController(Activity context,int weekIndex) {
        super(context, R.layout.consult_news);
        this.weekIndex = weekIndex;
        // The week suffix gives each instance its own tag, for example week 3 gives
        // WeekCourseController_3, so cancel(TAG) in reload targets this instance's requests.
        this.TAG = WeekCourseController.class.getSimpleName()+"_"+weekIndex;
        mHttpRequestCallback.setTag(TAG);
        LayoutUtils.reSize(context, this);
        // initListView reads mPull2RefreshList, which is filled only through its @Resize
        // annotation, so this call must follow reSize.
        initListView();
        // Marks a pending refresh for the next onResume to consume, so the first data request
        // happens on resume rather than here.
        markWait2Refresh(true);
    }

    /**
     * Changes the week, then refreshes. A request still in flight for the old week is cancelled.
     */
    public void reload(int weekIdx){
        weekIndex = weekIdx;
        HttpRequestHelper.getInstance().cancel(TAG);
        // Ends the requesting state left by the cancelled call; without this, the
        // checkIsRequesting guard could skip the new week's request.
        setOnNetRequested();
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(need2Refresh()){
            onRefresh();
        }
        markWait2Refresh(false);
    }

    public void onRefresh() {
        // The listener never reads its argument, so null is passed.
        mRefreshListener.onPullDownToRefresh(null);
    }

    private void initListView() {
        listview = mPull2RefreshList.getRefreshableView();
        mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mPull2RefreshList.setOnRefreshListener(mRefreshListener);
        listview.setOnItemClickListener(this);
        mAdapter = new CourseAdapter(mContext);
        listview.setAdapter(mAdapter);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Skips a new request while one is marked as running, so repeated pulls or taps do not
            // post duplicates.
            if(!checkIsRequesting()){
                requestDatas();
            }
            mPull2RefreshList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    };

    private void requestDatas(){
        if(NetChecker.getInstance().isNetworkAvailable(mContext)){
           Map<String,String> params = new HashMap<String, String>();
           params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
           // The week index is sent as a decimal string; for example, 3 becomes "3".
           params.put("weekIdx",""+weekIndex);
            HttpRequestHelper.getInstance().postStringRequest(NetConstant.findCourseByWeek, params, mHttpRequestCallback);
            // Status 0 hides the list until the response sets 2, 1 or -1.
            updateHintStatu(0);
            setOnNetRequesting();
        }else {
            // no network: report it after a short delay
            getHandler().sendEmptyMessageDelayed(0,1000*4);
        }
    }

    private MyHandler getHandler(){
        if(mHandler==null){
            mHandler = new MyHandler(this);
        }
        return mHandler;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public View IfindView(int id) {
        return getView().findViewById(id);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Created on first use by getHandler, with this controller as the message listener.
     */
    MyHandler mHandler = null;
    @Override
    public void handleMessage(Message msg) {
        // Handles only the delayed no-network message, whatever its what value, and ends the
        // refresh state so that a later request is not blocked.
        ToastUtil.toast("请检查网络连接");
        setOnNetRequested();
    }

    /**
     * Built during field initialisation, before the constructor appends the week suffix; the
     * constructor then gives it the suffixed tag.
     */
    private ObjectAsyncHttpHandler<CourseReq> mHttpRequestCallback = new ObjectAsyncHttpHandler<CourseReq>(CourseReq.class,TAG) {
        @Override
        public void onSuccess(CourseReq result){
            // Data counts as valid only if the result, its resultData and a non-empty courseDatas
            // list are all present; otherwise status 1 hides the list and the adapter keeps its
            // previous rows.
            boolean isValidateData = result != null && result.resultData!=null && !ListUtil.isListEmpty(result.resultData.courseDatas);
            updateHintStatu(isValidateData?2:1);
            if(isValidateData)
                mAdapter.setDatas(result.resultData.courseDatas,true);
            setOnNetRequested();
        }

        @Override
        public void onFailure(java.lang.Exception ex) {
            updateHintStatu(-1);
            setOnNetRequested();
        }
    };

    /**
     * Only status 2 makes the list visible; 0, 1 and -1 leave it gone.
     */
    private void updateHintStatu(int statu){
        hintView.updateState(statu);
        mPull2RefreshList.setVisibility(statu==2?View.VISIBLE:View.GONE);
    }

    @Override
    protected void setOnNetRequested() {
        super.setOnNetRequested();;
        // Also stops the pull-to-refresh animation, so every path that ends a request clears it.
        mPull2RefreshList.onRefreshComplete();
    }

    @Override
    protected void setOnNetRequesting() {
        super.setOnNetRequesting();
        mPull2RefreshList.setRefreshing();
    }



    @Override
    public void onDestory() {
        super.onDestory();
        if (mAdapter != null) {
            mAdapter.clear();
        }
        if (listview != null) {
            listview.setAdapter(null);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.hintView:
                if(hintView.isInvalidate2Refresh()){
                    onRefresh();
                }
                break;
            default:
                break;
        }
    }
}
