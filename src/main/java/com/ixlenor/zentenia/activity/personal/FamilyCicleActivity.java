/*
 * Runs the family-circle management screen: tapping the title name opens a
 * FamilySelectorController, and choosing a circle stores it in mFamily, shows the edit button only
 * to the circle's creator and loads its members. onRefresh posts the circle id, and the reply is
 * split by userType into a student list and a parent list, each with its own FamilyMemberAdapter.
 * The title's submit button switches both adapters between mode 1 and mode 2 together. A delete in
 * mode 2 stores the member in fields and opens a confirm dialog whose buttons come back through
 * onClick, which then sends the delete request and refreshes on success. All requests carry TAG so
 * onDestroy can cancel them.
 */
package com.ixlenor.zentenia.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.home.InvitationActivity;
import com.ixlenor.zentenia.adapter.FamilyMemberAdapter;
import com.ixlenor.zentenia.bean.Family;
import com.ixlenor.zentenia.bean.FamilyMember;
import com.ixlenor.zentenia.controller.FamilySelectorController;
import com.ixlenor.zentenia.controller.JoinFamilyController;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.BBSFamilyManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.FamilyMembersReq;
import com.ixlenor.zentenia.model.SimpleReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyCicleActivity extends BaseActivity implements FindView, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Both HTTP handlers are built with this tag, which lets onDestroy cancel whatever is still
     * pending for this screen.
     */
    private static final String TAG = FamilyCicleActivity.class.getSimpleName();
    // 标题
    XBaseTitle mTitleBar;
    // 邀请申请
    @Resize(id = R.id.llApply, onClick = true)
    private View llApply;
    // 加入新圈
    @Resize(id = R.id.llJoin, onClick = true)
    private View llJoin;
    @Resize(id = R.id.lvStudents)
    private ListView lvStudents;
    @Resize(id = R.id.lvFamilys)
    private ListView lvFamilys;
    // 学生数据
    FamilyMemberAdapter mStudentAdapter;
    // 圈友数据
    FamilyMemberAdapter mFamilyAdapter;
    // 当前的家圈
    private Family mFamily;
    FamilySelectorController mFamilySelector;
    FamilyMemberAdapter.OnMemberDelListener mOnMemberDelListener;
    @Resize(id=R.id.ilHeader)
    private View ilHeader;

    /**
     * Stays true until onRefresh first runs, so onResume skips reloading until a circle has been
     * selected and loaded once.
     */
    private boolean isFirst2Load = true;

    // 加入圈
    JoinFamilyController mJoinFamilyController;

    @Resize(enable = true, id = R.id.tvFamilyDesp, textEnable = true)
    private TextView tvFamilyDesp;
    @Resize(enable = true, id = R.id.tvStudentDesp, textEnable = true)
    private TextView tvStudentDesp;
    @Resize(enable = true, id = R.id.tvJoin, textEnable = true)
    private TextView tvJoin;
    @Resize(enable = true, id = R.id.tvApply, textEnable = true)
    private TextView tvApply;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_circle);
        // The @Resize fields are never assigned elsewhere in this class, and this activity is
        // passed as the FindView, so this call must come before initTitleBar and initViews, which
        // read ilHeader and the two list views.
        LayoutUtils.reSize(this, this);
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("family");
        MobclickAgent.onResume(this);
        // Every resume after the first load reloads the current circle's members, so the lists
        // show changes made while another screen was on top.
        if (!isFirst2Load) {
            onRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("family");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the requests tagged with TAG before teardown keeps their handlers from
        // touching the views of a destroyed activity.
        DialogManager.unRegist();
        HttpRequestHelper.getInstance().cancel(TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode by resetting both adapters and the button text, the same
        // as pressing "完成" in onSubmit; only outside delete mode does it close the screen.
        if (mStudentAdapter.isDelMode()) {
            mStudentAdapter.updateMode(1);
            mFamilyAdapter.updateMode(1);
            mTitleBar.setSubmitBtnTxt("编辑");
        } else {
            super.onBackPressed();
        }
    }

    void initViews() {
        // Only the student list gets item clicks, because onItemClick looks rows up in
        // mStudentAdapter; both lists share the one delete listener.
        mStudentAdapter = new FamilyMemberAdapter(this, 1);
        mStudentAdapter.addOnMemberDelListener(getOnMemberDelListener());
        lvStudents.setAdapter(mStudentAdapter);
        lvStudents.setOnItemClickListener(this);

        mFamilyAdapter = new FamilyMemberAdapter(this, 2);
        mFamilyAdapter.addOnMemberDelListener(getOnMemberDelListener());
        lvFamilys.setAdapter(mFamilyAdapter);

        mFamilySelector = new FamilySelectorController(this, mFamilyListener);
    }

    /**
     * Lazily builds one listener and shares it between both adapters. It checks only the student
     * adapter's mode, which is enough because onSubmit and onBackPressed always switch both
     * together. The member and the circle's groupId are kept in fields because the confirm dialog
     * reports back through onClick, which carries no member; reqDelMember reads them later.
     */
    FamilyMemberAdapter.OnMemberDelListener getOnMemberDelListener() {
        if (mOnMemberDelListener == null) {
            mOnMemberDelListener = new FamilyMemberAdapter.OnMemberDelListener() {
                @Override
                public void onDel(FamilyMember member) {
                    if (mStudentAdapter.isDelMode()) {
                        delMember = member;
                        delFamilyId = mFamily.groupId;
                        com.ixlenor.zentenia.dialog.DialogManager.showConfirmDialog(FamilyCicleActivity.this, "删除提醒", "是否从" + mFamily.name
                                + "朋友圈删除用户" + member.nickname + "?", FamilyCicleActivity.this);
                    }
                }
            };
        }
        return mOnMemberDelListener;
    }

    // family list data back
    FamilySelectorController.FamilySelectorListener mFamilyListener = new FamilySelectorController.FamilySelectorListener() {
        @Override
        public void onDismiss() {

        }

        @Override
        public void onSelected(Family family) {
            // A null selection is ignored, so the previous circle, title and lists stay as they
            // were.
            if (family != null) {
                mFamily = family;
                mTitleBar.setName(family.name);
                //如果是创建者则显示编辑按钮,否则不显示
                boolean isSelfCreated = ZenteNiaUsersManager.getInstance().getSelfInfo().getId().equals(mFamily.creatorId);
                mTitleBar.setSubmitBtnVisible(isSelfCreated);
                mStudentAdapter.markIsSelfCircle(isSelfCreated);
                mFamilyAdapter.markIsSelfCircle(isSelfCreated);
                onRefresh();
            }
        }
    };

    /**
     * Clears isFirst2Load even when no circle is selected yet, but sends a request only when one
     * is. The member query uses mFamily.id, while deletion uses mFamily.groupId.
     */
    void onRefresh() {
        isFirst2Load = false;
        if (mFamily != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("familyId", mFamily.id);
            HttpRequestHelper.getInstance().postStringRequest(NetConstant.findFamilyMembers, params,
                    mHttpRequestCallback);
        }
    }

    private ObjectAsyncHttpHandler<FamilyMembersReq> mHttpRequestCallback = new ObjectAsyncHttpHandler<FamilyMembersReq>(
            FamilyMembersReq.class, TAG) {
        @Override
        public void onSuccess(FamilyMembersReq result) {
            classifyData2List(result.resultData.members);
        }

        // Failures are ignored, so the lists keep showing their previous data.
        @Override
        public void onFailure(Exception ex) {
        }
    };

    /**
     * Splits members by userType into fresh lists and replaces both adapters' data. Other types
     * are dropped: a reply with types "12", "11" and "10" gives one student, one parent and one
     * member shown nowhere. Each section's description text is hidden when its list is empty.
     */
    void classifyData2List(List<FamilyMember> members) {
        List<FamilyMember> familyStudents = new ArrayList<FamilyMember>();
        List<FamilyMember> familyMembers = new ArrayList<FamilyMember>();
        for (FamilyMember m : members) {
            // "12" 为学生, "11" 为家长
            if ("12".equals(m.userType)) {
                familyStudents.add(m);
            } else if ("11".equals(m.userType)) {
                familyMembers.add(m);
            }
        }
        mStudentAdapter.setDatas(familyStudents, true);
        mFamilyAdapter.setDatas(familyMembers, true);
        tvStudentDesp.setVisibility(ListUtil.isListEmpty(familyStudents) ? View.GONE : View.VISIBLE);
        tvFamilyDesp.setVisibility(ListUtil.isListEmpty(familyMembers) ? View.GONE : View.VISIBLE);
    }

    // delete familymember
    private FamilyMember delMember;
    private String delFamilyId;

    /**
     * Reads the member and groupId captured in onDel, so picking another circle before confirming
     * does not change which circle the delete targets. The reply goes to mHttpDelMemberListener.
     */
    void reqDelMember() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberId", delMember.memberId);
        params.put("groupId", delFamilyId);
        params.put("userId", delMember.userId);
        HttpRequestHelper.getInstance().postStringRequest(NetConstant.deleteFamilyCircleMember, params,
                mHttpDelMemberListener);
    }

    private XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {
        @Override
        public void onSubmit() {
            //编辑模式切换
            boolean isDelMode = mStudentAdapter.isDelMode();
            mTitleBar.setSubmitBtnTxt(isDelMode ? "编辑" : "完成");
            mStudentAdapter.updateMode(isDelMode ? 1 : 2);
            mFamilyAdapter.updateMode(isDelMode ? 1 : 2);
        }

        @Override
        public void onNameClicked() {
            // The selector is shown anchored to the header view.
            mFamilySelector.show(ilHeader);
        }

        @Override
        public void onBackClicked() {
            FamilyCicleActivity.this.finish();
        }
    };

    private void initTitleBar(){
        mTitleBar = new XBaseTitle(this, ilHeader);
        mTitleBar.setName("家人圈管理");
        mTitleBar.setSubmitBtnTxt("编辑");
        mTitleBar.setSubmitBtnVisible(true);
        mTitleBar.setArrayVisible(true);
        mTitleBar.addOnTitleListener(mOnTitleClick);
    }

    @Override
    public View IfindView(int id) {
        return findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Handles both the @Resize click views and the confirm dialog's buttons, because this
        // activity is passed as the dialog's listener. The invite entry always uses the first
        // circle from BBSFamilyManager's local list, not mFamily, and shows a toast when that list
        // is empty.
        switch (v.getId()) {
            case R.id.llApply:
                if (ListUtil.isListEmpty(BBSFamilyManager.getInstance().getLocalFamilys())) {
                    ToastUtil.toast("暂无圈子");
                } else {
                    Bundle b = new Bundle();
                    b.putString("circleId", BBSFamilyManager.getInstance().getLocalFamilys().get(0).id);
                    b.putString("circleName", BBSFamilyManager.getInstance().getLocalFamilys().get(0).name);
                    Intent intent = new Intent(this, InvitationActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);
                }
                break;
            case R.id.llJoin:
                showJoinFamilyController();
                break;
            // The dialog is dismissed before the request is sent; both delete handlers dismiss
            // again when the reply arrives.
            case R.id.tvDlgConfirm:
                DialogManager.dismiss();
                reqDelMember();
                break;
            case R.id.tvDlgCancel:
                DialogManager.dismiss();
                break;
        }
    }

    void showJoinFamilyController() {
        // The controller and its join listener are created once and reused. A successful join
        // refreshes the selector's circle list and the user manager's student list.
        if (mJoinFamilyController == null) {
            mJoinFamilyController = new JoinFamilyController(this);
            mJoinFamilyController.addFamilyListener(new JoinFamilyController.JoinFamilyListener() {
                @Override
                public void onJoin(boolean hasJoin, String familyName) {
                    if (hasJoin) {
                        ToastUtil.toast("加入成功");
                        mFamilySelector.onRefresh();
                        ZenteNiaUsersManager.getInstance().refreshStudentList();
                    }
                }
            });
        }
        mJoinFamilyController.performJoin();
    }

    private ObjectAsyncHttpHandler<SimpleReq> mHttpDelMemberListener = new ObjectAsyncHttpHandler<SimpleReq>(
            SimpleReq.class, TAG) {
        // The member list is reloaded whatever the reply code; a non-OK reply first shows the
        // server's message. On an exception only a failure toast is shown and nothing is reloaded.
        @Override
        public void onSuccess(SimpleReq result) {
            DialogManager.dismiss();
            if (result.replyCode != NetConstant.RESULT_OK) {
                ToastUtil.toast(result.replyMsg);
            }
            onRefresh();
        }

        @Override
        public void onFailure(Exception ex) {
            ToastUtil.toast("删除失败");
            DialogManager.dismiss();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the circle's creator can open the edit screen for a tapped student, and position
        // indexes the student adapter because this listener is set only on lvStudents.
        if (ZenteNiaUsersManager.getInstance().getSelfInfo().getId().equals(mFamily.creatorId)) {
            FamilyMember member = mStudentAdapter.getItem(position);
            ModifyCommonAddressActivity.start(this, member);
        }
    }
}
