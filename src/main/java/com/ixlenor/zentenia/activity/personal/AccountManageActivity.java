/*
 * Shows the account security page: account name and phone, plus rows that open the phone-binding
 * and password-reset screens. Views come from LayoutUtils.reSize through IfindView. The password
 * row is hidden by a stored preference flag. The account and phone texts are refreshed in
 * onResume, so they update each time the screen returns to the front.
 */
package com.ixlenor.zentenia.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class AccountManageActivity extends BaseActivity implements
        View.OnClickListener, FindView {

    XBaseTitle mTitleBar;

    @Resize(id = R.id.ilHeader)
    private View ilHeader;
    @Resize(textEnable = true, enable = true, id = R.id.tvAccount)
    TextView tvAccount;
    @Resize(textEnable = true, enable = true, id = R.id.tvEmail)
    TextView tvEmail;
    @Resize(textEnable = true, enable = true, id = R.id.tvPhone)
    TextView tvPhone;

    @Resize(textEnable = true, enable = true, id = R.id.tvAccountDesp)
    TextView tvAccountDesp;
    @Resize(textEnable = true, enable = true, id = R.id.tvEmailDesp)
    TextView tvEmailDesp;
    @Resize(textEnable = true, enable = true, id = R.id.tvPhoneDesp)
    TextView tvPhoneDesp;

    @Resize(textEnable = true, enable = true, id = R.id.tvPassword)
    TextView tvPassword;
    @Resize(textEnable = true, enable = true, id = R.id.tvPasswordDesp)
    TextView tvPasswordDesp;
    @Resize(onClick = true, id = R.id.rlPassword)
    private View rlPassword;

    @Resize(onClick = true, id = R.id.rlPhone)
    private View rlPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        // This fills the @Resize fields, so it must run before rlPassword and the title bar are
        // used.
        LayoutUtils.reSize(this, this);
        initTitleBar();

        // When the "isOpenLogin" preference is true, the password row is hidden. It is shown when
        // the flag is false or was never stored.
        rlPassword.setVisibility(MyApplication.getInstance().getPreference().getBoolean("isOpenLogin", false) ? View.GONE :
                View.VISIBLE);
    }

    void initTitleBar() {
        mTitleBar = new XBaseTitle(this, ilHeader);
        mTitleBar.setArrayVisible(false);
        mTitleBar.setSubmitBtnVisible(false);
        mTitleBar.setName("账户安全");
        mTitleBar.addOnTitleListener(mOnTitleClickListener);
    }

    @Override
    public View IfindView(int id) {
        return findViewById(id);
    }

    /**
     * Opens the matching screen for the phone and password rows. Clicks on any other id are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlPhone:
                openActivity(BandMobileActivity.class);
                break;
            case R.id.rlPassword:
                openActivity(ResetPasswordActivity.class);
                break;
        }
    }

    /**
     * Created at construction, so it is ready before initTitleBar registers it. Only the back
     * action does anything, and it closes the screen.
     */
    XBaseTitle.XTitleOnClickListener mOnTitleClickListener = new XBaseTitle.XTitleOnClickListener()
    {

        @Override
        public void onNameClicked()
        {
        }


        @Override
        public void onSubmit()
        {
        }

        @Override
        public void onBackClicked()
        {
            finish();
        }
    };

    /**
     * The name and phone are read again on every resume. A phone changed in BandMobileActivity can
     * therefore show here when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tvAccount.setText(ZenteNiaUsersManager.getInstance().getSelfInfo().userName);
        tvPhone.setText(ZenteNiaUsersManager.getInstance().getSelfPhone());

    }
}
