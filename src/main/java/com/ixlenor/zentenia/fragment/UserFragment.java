/*
 * Builds the profile tab, showing the user's head image, name and phone number, plus rows that
 * open personal info, the family circle, service records and settings. Whether the user is a
 * student decides which of the circle and invitation rows appears. For students, a
 * JoinFamilyController is queried at creation, and its listener decides what the invitation row
 * says and whether it takes clicks. User details are read again on every onResume.
 */
package com.ixlenor.zentenia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.personal.FamilyCicleActivity;
import com.ixlenor.zentenia.activity.personal.PersonalInfoActivity;
import com.ixlenor.zentenia.activity.personal.ServiceRecordActivity;
import com.ixlenor.zentenia.activity.personal.SettingActivity;
import com.ixlenor.zentenia.controller.JoinFamilyController;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class UserFragment extends BaseFragment implements FindView, View.OnClickListener {

    @Resize(enable = true, id = R.id.llHead, onClick = true)
    private View llHead;
    private View mRootView;

    @Resize(id = R.id.ivHead)
    private ImageView ivHead;

    @Resize(enable = true, id = R.id.tvName, textEnable = true)
    private TextView tvName;


    @Resize(enable = true, id = R.id.tvPhone, textEnable = true)
    private TextView tvPhone;


    @Resize(enable = true, id = R.id.tvInvitation, textEnable = true)
    private TextView tvInvitation;


    @Resize(enable = true, id = R.id.tvCircle, textEnable = true)
    private TextView tvCircle;


    @Resize(enable = true, id = R.id.tvService, textEnable = true)
    private TextView tvService;
    @Resize(enable = true, id = R.id.tvSetting, textEnable = true)
    private TextView tvSetting;

    /**
     * Unlike the other rows, this annotation leaves out onClick = true; the row's listener is set
     * in onJoin instead.
     */
    @Resize(enable = true, id = R.id.rlInvitation)
    private View rlInvitation;

    @Resize(enable = true, id = R.id.rlCircle, onClick = true)
    private View rlCircle;


    @Resize(enable = true, id = R.id.rlService, onClick = true)
    private View rlService;

    @Resize(enable = true, id = R.id.rlSetting, onClick = true)
    private View rlSetting;

    @Resize(enable = true, id = R.id.tvCircleSize, textEnable = true)
    private TextView tvCircleSize;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user, null);
        LayoutUtils.reSize(getActivity(), this);
        initView();
        return mRootView;
    }

    private void initView() {
        boolean isStudent = ZenteNiaUsersManager.getInstance().isSelfStudent();
        // Students see the invitation row and never the circle row; every other user sees the
        // reverse.
        rlCircle.setVisibility(isStudent ? View.GONE : View.VISIBLE);
        rlInvitation.setVisibility(isStudent ? View.VISIBLE : View.GONE);
        if (ZenteNiaUsersManager.getInstance().isSelfStudent()) {
            // Asks for the student's join status at once, so the listener can set the invitation
            // row's text and click handling.
            getJoinFamilyController().getJoinFamilyInfo();
        }
    }

    void refreshUserInfo() {
        // Does nothing until the user's own info is loaded, so the views keep their layout text
        // until then.
        if (ZenteNiaUsersManager.getInstance().getSelfInfo() != null) {
            ImageLoader.getInstance().displayImage(ZenteNiaUsersManager.getInstance().getSelfInfo().getHeadPortraitUrl(), ivHead);
            String depart = ZenteNiaUsersManager.getInstance().getSelfInfo().TSDepart != null ? ZenteNiaUsersManager.getInstance().getSelfInfo().TSDepart.departname : "";
            // The department goes after three spaces, and only for a student with a non-empty
            // department name.
            String whiteString = (ZenteNiaUsersManager.getInstance().isSelfStudent() && !TextUtils.isEmpty(depart)) ? "   " + depart : "";
            tvName.setText(ZenteNiaUsersManager.getInstance().getSelfName() + whiteString);
            // The label is "中国" for anyone in China or any non-student, and "美国" only for a
            // student outside China; for example, such a student sees "美国 . " followed by the
            // phone number.
            tvPhone.setText((TimeUtils.isInChina() || !ZenteNiaUsersManager.getInstance().isSelfStudent() ? "中国" : "美国") + " . " + ZenteNiaUsersManager.getInstance().getSelfPhone());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so edits made on the personal info screen show when the user
        // returns.
        refreshUserInfo();
    }

    @Override
    public View IfindView(int id) {
        return mRootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHead:
                this.startActivity(new Intent(context,
                        PersonalInfoActivity.class));
                break;
            case R.id.rlCircle:
                this.startActivity(new Intent(context,
                        FamilyCicleActivity.class));
                break;
            case R.id.rlInvitation:
                showJoinFamilyController();
                break;
            case R.id.rlService:
                context.startActivity(new Intent(context,
                        ServiceRecordActivity.class));
                break;
            case R.id.rlSetting:
                context.startActivity(new Intent(context,
                        SettingActivity.class));
                break;

        }
    }

    JoinFamilyController mJoinFamilyController;

    /**
     * Created on first use and reused, so the join listener is registered only once.
     */
    JoinFamilyController getJoinFamilyController() {
        if (mJoinFamilyController == null) {
            // The cast requires the fragment's context to be an Activity.
            mJoinFamilyController = new JoinFamilyController((Activity) context);
            mJoinFamilyController.addFamilyListener(new JoinFamilyController.JoinFamilyListener() {
                @Override
                public void onJoin(boolean success, String familyName) {
                    // After a successful join the row stops taking clicks; otherwise this fragment
                    // handles its clicks so performJoin can be tried again.
                    rlInvitation.setOnClickListener(success ? null : UserFragment.this);
                    // On failure the row falls back to its hint text.
                    tvInvitation.setText(success ? "已加入" + familyName + "的圈子" : tvInvitation.getHint());
                }
            });
        }
        return mJoinFamilyController;
    }

    void showJoinFamilyController() {
        getJoinFamilyController().performJoin();
    }

    public void performDestory() {
        releaseResources();
    }

    private void releaseResources() {
    }
}
