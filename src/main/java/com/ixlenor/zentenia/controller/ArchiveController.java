/*
 * Drives the growth archive screen: a pull-to-refresh scroll view shows the selected student's
 * profile above five archive sections, each run by its own item controller. Refreshes come from
 * construction, the pull gesture, hint clicks, resume and student-change events on EventBus, and
 * all go through onRefresh. A change that arrives while paused sets the pending-refresh flag so
 * that onResume reloads later. Every refresh queues a handler message that closes the pull
 * indicator two seconds later.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.controller.archive.AdapterArchiveItem;
import com.ixlenor.zentenia.controller.archive.ArchiveControllerItem;
import com.ixlenor.zentenia.controller.archive.PlanningArchiveItem;
import com.ixlenor.zentenia.controller.archive.PracticeArchiveItem;
import com.ixlenor.zentenia.controller.archive.ScoreRecordArchiveItem;
import com.ixlenor.zentenia.controller.archive.TestArchiveItem;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.widget.HintView;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;

import de.greenrobot.event.EventBus;

public class ArchiveController extends BaseController implements FindView, View.OnClickListener, MyHandler.HandleMessageListener {

    @Resize(id = R.id.llContent)
    private View llContent;
    @Resize(id = R.id.hintView,onClick = true)
    private HintView hintView;

    @Resize(id = R.id.ilArchiveAdapter)
    private View ilArchiveAdapter;
    @Resize(id = R.id.ilScoreRecord)
    private View ilScoreRecord;
    @Resize(id = R.id.ilPractice)
    private View ilPractice;
    @Resize(id = R.id.ilTest)
    private View ilTest;
    @Resize(id = R.id.ilPlanning)
    private View ilPlanning;
    @Resize(id = R.id.tvName, textEnable = true, enable = true)
    private TextView tvName;
    @Resize(id = R.id.tvBirthday, textEnable = true, enable = true)
    private TextView tvBirthday;
    @Resize(id = R.id.tvEmail, textEnable = true, enable = true)
    private TextView tvEmail;
    @Resize(id = R.id.tvPhone, textEnable = true, enable = true)
    private TextView tvPhone;
    
    /**
     * Slots 0 to 4 are filled in initViews in a fixed order; onRefresh calls every slot without a
     * null check, so all five must be set before it runs.
     */
    private ArchiveControllerItem[] archiveItems = new ArchiveControllerItem[5];

    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            ArchiveController.this.onRefresh();
        }
    };

    public ArchiveController(Activity context) {
        super(context, R.layout.controller_archive);
        // Fills the @Resize fields first; initViews reads them, so this order must hold.
        LayoutUtils.reSize(context, this);
        initViews();
        // Registered here and unregistered in onDestory; in between, student changes reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        onRefresh();
    }

    private void initViews() {
        // The layout root must be a PullToRefreshScrollView, or this cast throws.
        PullToRefreshScrollView refreshView = (PullToRefreshScrollView) getView();
        refreshView.setOnRefreshListener(onRefreshListener);

        archiveItems[0] = new AdapterArchiveItem(mContext, ilArchiveAdapter);
        archiveItems[1] = new ScoreRecordArchiveItem(mContext, ilScoreRecord);
        archiveItems[2] = new PracticeArchiveItem(mContext, ilPractice);
        archiveItems[3] = new TestArchiveItem(mContext, ilTest);
        archiveItems[4] = new PlanningArchiveItem(mContext, ilPlanning);

    }
    
    private void setValue2View(){
    	UserBean currentUser = ZenteNiaUsersManager.getInstance().getSelectedUser();
        tvName.setText(currentUser.getNickname());
        tvName.setSelected(currentUser.getSex().equals("1"));
        tvBirthday.setText(currentUser.getBirthday());
        tvEmail.setText(currentUser.getEmail());
        tvPhone.setText(currentUser.getMobilePhone());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("growtharchives");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: a student change while paused set the flag, so returning here reloads once; the
        // flag is then cleared either way.
        if (need2Refresh()) {
            onRefresh();
        }
        markWait2Refresh(false);
        MobclickAgent.onPageStart("growtharchives");
    }

    // 切换学生
    public void onEventMainThread(BusEvent event) {
        // Runs on the main thread for each posted BusEvent and acts only on STUDENT_CHANGED. When
        // visible, it refreshes now and clears the flag. When paused, it skips the refresh and
        // sets the flag for onResume.
        if (EventConstat.STUDENT_CHANGED.equals(event.getMsg())) {
            if (!isOnPause()) {
                onRefresh();
            }
            markWait2Refresh(isOnPause());
        }
    }

    /**
     * When the student can't be shown, hint state 1 hides the content. Otherwise the profile and
     * every item refresh, and state 2 shows the content. Either way the indicator closes later.
     */
    void onRefresh() {
    	boolean canShow =  ZenteNiaUsersManager.getInstance().canShowStudentOrSelectedStudentInfo() ;
        if(canShow) {
        	setValue2View();
        	int length = archiveItems == null ? 0 : archiveItems.length;
        	for(int i = 0 ; i < length ; i ++) {
        		archiveItems[i].onRefresh();
        	}
        	markWait2Refresh(false);
        	updateHintStatu(2);
        	// Message 0 reaches handleMessage after 2000 ms, which closes the pull indicator.
        	mHandler.sendEmptyMessageDelayed(0,2000);
        } else {
        	updateHintStatu(1);
        	mHandler.sendEmptyMessageDelayed(0,2000);
        }
    }
    
    /**
     * Field initializers run before the constructor body, so the handler exists when the
     * constructor's first onRefresh posts to it.
     */
    MyHandler mHandler = new MyHandler(this);
    
    public void handleMessage(Message msg) {
    	// Dropping other pending 0 messages means two quick refreshes close the indicator once
    	// rather than twice.
    	mHandler.removeMessages(0);
    	((PullToRefreshScrollView)getView()).onRefreshComplete();
    }
    
    private void updateHintStatu(int status) {
    	hintView.updateState(status);
        // Status 2 shows the content; any other status, such as 1, hides it.
        llContent.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
    }
    
    
    @Override
	public void onDestory() {
		// The base call runs first, clearing the root view and cancelling requests under this tag.
		// A queued close message goes too. Then the item slots are destroyed, skipping empty ones.
		super.onDestory();
		EventBus.getDefault().unregister(this);
		// A close message handled after teardown would cast the now null root view, so it is
		// removed here.
		mHandler.removeMessages(0);
		int length = archiveItems.length;
		for(int i = 0 ; i < length; i++) {
			if(archiveItems[i] != null) {
				archiveItems[i].onDestory();
			}
		}
	}

    @Override
    public View IfindView(int id) {
        // Looks up ids under the root view, so it only works before onDestory clears that view.
        return getView().findViewById(id);
    }

    @Override
    protected String getTag() {
        return ArchiveController.class.getSimpleName();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.hintView:
            // A hint click reloads only when the hint view reports that it may refresh.
            if(hintView.isInvalidate2Refresh()) {
                onRefresh();
            }
            break;
        default:
            break;
        }
    }
}
