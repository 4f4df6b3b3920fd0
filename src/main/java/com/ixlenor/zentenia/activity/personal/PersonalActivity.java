/*
 * Shows the logged-in user's nickname and head picture from MyApplication's user info, and sends
 * taps to the personal info and settings screens. Views are looked up once in onCreate. initData
 * runs on every onResume, so changes made in the opened screens appear when the user returns.
 * handleHttpMessage reacts only to failed replies, with a toast.
 */
package com.ixlenor.zentenia.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.util.AbViewUtil;
import com.ixlenor.zentenia.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalActivity extends ToolBarActivity implements View.OnClickListener {

    private static final String TAG = "PersonalFragment";
    TextView tv_personal_name, tv_person_zhanghao, tv_collect, tv_jinping,
            tv_setting;
    CircleImageView tv_persion_icon;
    LinearLayout personInfoView;
    String schoolId;
    TextView xueduanTv, schoolTv, schoolName;
    RelativeLayout viewCollects;
    RelativeLayout settingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        setTopBar(R.string.personal_info);
        initViews();
    }

    public void initViews() {
        AbViewUtil.scale(getApplicationContext(), 111.0F);
        tv_personal_name = (TextView) findViewById(R.id.tv_personal_name);
        tv_person_zhanghao = (TextView) findViewById(R.id.tv_person_zhanghao);
        personInfoView = (LinearLayout) findViewById(R.id.personInfo);
        personInfoView.setOnClickListener(this);
        tv_persion_icon = (CircleImageView) findViewById(R.id.tv_persion_icon);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_jinping = (TextView) findViewById(R.id.tv_jinping);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        tv_setting.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        tv_jinping.setOnClickListener(this);
        viewCollects = (RelativeLayout) findViewById(R.id.viewCollects);
        viewCollects.setOnClickListener(this);
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        settingLayout.setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    public void initData() {

        UserBean userBean = MyApplication.getInstance().getUserInfo();
        // With no user info the name fields and picture keep whatever the layout gives them.
        if (userBean != null) {
            tv_personal_name.setText(userBean.getNickname());
            tv_person_zhanghao.setText("昵称:" + userBean.getNickname());
            // Any exception from loading the picture is caught and only printed, so the name stays
            // shown.
            try {
                MyApplication.getInstance().getImageLoader().displayImage(
                        MyApplication.getInstance().getUserInfo()
                                .getHeadPortraitUrl(), tv_persion_icon);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        // A successful reply causes no visible change here; only a failure shows its reply
        // message.
        boolean isSuccess = result.isSuccess();
        result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        result.getReplyCode();

        if (!isSuccess) {
            ToastUtil.showToast(getApplicationContext(), errorMsg);
        }
    }

    @Override
    public void onClick(View v) {
        // settingLayout and tv_setting both lead to SettingActivity, and personInfo opens
        // PersonalInfoActivity.
        if (v.getId() == R.id.personInfo) {
            openActivity(PersonalInfoActivity.class);
        } else if (v.getId() == R.id.settingLayout || v.getId() == R.id.tv_setting) {
            openActivity(SettingActivity.class);
        } else if (v.getId() == R.id.viewCollects) {
        }
    }

}
