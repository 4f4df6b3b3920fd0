/*
 * Shows the About screen: a title bar whose back action closes the activity, and the app's version
 * name. LayoutUtils.reSize fills the @Resize-annotated views through IfindView before they are
 * used. The version is read from the package manager, with a default if the lookup fails.
 */
package com.ixlenor.zentenia.activity.personal;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class AboutActivity extends BaseActivity implements
        View.OnClickListener, FindView {

    XBaseTitle mTitleBar;

    @Resize(id = R.id.ilHeader)
    private View ilHeader;
    @Resize(textEnable = true, enable = true, id = R.id.tvContent)
    private TextView tvContent;
    @Resize(textEnable = true, enable = true, id = R.id.versionTv)
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // This is the only place the @Resize fields get their views, since nothing in this class
        // assigns them. It must therefore run before initTitleBar and versionTv are used.
        LayoutUtils.reSize(this, this);
        initTitleBar();
        versionTv.setText("当前版本:" + getVersionName());
    }

    void initTitleBar() {
        mTitleBar = new XBaseTitle(this, ilHeader);
        mTitleBar.setArrayVisible(false);
        mTitleBar.setSubmitBtnVisible(false);
        mTitleBar.setName("关于app");
        mTitleBar.addOnTitleListener(mOnTitleClickListener);
    }

    @Override
    public View IfindView(int id) {
        return findViewById(id);
    }

    /**
     * Field initializers run at construction, before onCreate, so the listener already exists when
     * initTitleBar registers it. Only the back action does anything.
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
     * Returns the versionName of this app's own package. If getPackageInfo throws, the preset
     * "1.0" is returned instead.
     */
    private String getVersionName() {

        PackageManager packageManager = getPackageManager();
        String version = "1.0";
        try {
            version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return version;

    }
}
