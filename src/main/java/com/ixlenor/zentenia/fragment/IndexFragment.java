/*
 * Shows the home screen as a header above a content area whose body swaps among three controllers,
 * picked by a three-button radio group. onCreateView inflates the layout, lets LayoutUtils.reSize
 * fill the @Resize fields through IfindView, and then initViews wires the group and opens the
 * first tab. Each tab change creates its controller on first use and hands it, with flContent, to
 * a single ControllerManager, which also gets the pause, resume and destroy calls. Page start and
 * end are reported to Umeng analytics under the name index.
 */
package com.ixlenor.zentenia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.controller.ArchiveController;
import com.ixlenor.zentenia.controller.ConsultController;
import com.ixlenor.zentenia.controller.ControllerManager;
import com.ixlenor.zentenia.controller.DynamicController;
import com.ixlenor.zentenia.controller.IndexHeaderController;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class IndexFragment extends BaseFragment implements FindView,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    @Resize(enable = true, id = R.id.ilHeader, textEnable = true)
    private View ilHeader;

    @Resize(id = R.id.vspit)
    private View vspit;

    private View mRootView;

    @Resize(enable = true, id = R.id.flContent)
    private ViewGroup flContent;

    @Resize(enable = true, id = R.id.rb1, textEnable = true)
    private RadioButton rgb1;
    @Resize(enable = true, id = R.id.rb2, textEnable = true)
    private RadioButton rgb2;
    @Resize(enable = true, id = R.id.rb3, textEnable = true)
    private RadioButton rgb3;

    @Resize(enable = true, id = R.id.rgTabButtons)
    private RadioGroup mRgbTabButtons;

    /**
     * These are created lazily by the switch methods, so each stays null until its tab is first
     * shown, and releaseResources skips the null ones.
     */
    private DynamicController mDynamicController;
    private ConsultController mConsultController;
    private ArchiveController mArchiveController;
    private ControllerManager mControllerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRootView must be set before reSize runs, because IfindView searches it for every
        // annotated id.
        mRootView = inflater.inflate(R.layout.index_fragment, null);
        LayoutUtils.reSize(getActivity(), this);
        // initViews uses the annotated fields, which this class never assigns itself, so it must
        // follow reSize.
        initViews();
        return mRootView;
    }

    private void initViews() {
        // The manager must exist before the direct onCheckedChanged call below, which passes it
        // the first controller.
        mControllerManager = new ControllerManager();
        mRgbTabButtons.setOnCheckedChangeListener(this);
        // This calls the listener directly rather than checking rb1, so the Dynamic controller is
        // shown and child 0 is marked selected without changing the group's checked state.
        onCheckedChanged(mRgbTabButtons, R.id.rb1);
        // Created here, and onResume calls onRefresh on it without a null check, so onCreateView
        // has to run before onResume.
        mHeaderController = new IndexHeaderController(getActivity(),  ilHeader);

    }

    private void switchDynamic() {
        if (mDynamicController == null) {
            mDynamicController = new DynamicController(getActivity());
        }
        mControllerManager.switchView(flContent, mDynamicController);
    }


    private void switchConsult() {
        if (mConsultController == null) {
            mConsultController = new ConsultController(getActivity());
        }
        mControllerManager.switchView(flContent, mConsultController);
    }

    private void switchArchive() {
        if (mArchiveController == null) {
            mArchiveController = new ArchiveController(getActivity());
        }
        mControllerManager.switchView(flContent, mArchiveController);
        // Stretches the archive view to at least the height flContent had at its last measure;
        // that value is 0 if flContent has not been measured yet.
        mArchiveController.getView().setMinimumHeight(
                flContent.getMeasuredHeight());
    }

    /**
     * Marks only the child at index as selected and clears the rest. index is a child position,
     * not a view id, so it must follow the button order inside the group: rb2 maps to 1.
     */
    private void switchTabChecked(int index) {
        int childLength = mRgbTabButtons.getChildCount();
        for (int i = 0; i < childLength; i++) {
            mRgbTabButtons.getChildAt(i).setSelected(false);
        }
        mRgbTabButtons.getChildAt(index).setSelected(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The manager is created in initViews, so a pause that comes before onCreateView skips
        // this call.
        if (mControllerManager != null) {
            mControllerManager.onPause();
        }
        // The page name must match the one passed to onPageStart in onResume, or the two calls are
        // not paired.
        MobclickAgent.onPageEnd("index");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mControllerManager != null) {
            mControllerManager.onResume();
        }
        mHeaderController.onRefresh();
        MobclickAgent.onPageStart("index");
    }


    /**
     * This is not a lifecycle callback, so the owner has to call it. It releases each controller
     * that was created and then the manager.
     */
    public void performDestory() {
        releaseResources();
    }

    private void releaseResources() {
        if (mDynamicController != null) {
            mDynamicController.onDestory();
        }
        if (mConsultController != null) {
            mConsultController.onDestory();
        }
        if (mArchiveController != null) {
            mArchiveController.onDestory();
        }
        if (mControllerManager != null) {
            mControllerManager.onDestory();
        }

    }

    @Override
    public View IfindView(int id) {
        // This only works after onCreateView assigns mRootView; before that it would throw a
        // NullPointerException.
        return mRootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // Ids other than the three buttons fall through and change nothing.
        switch (checkedId) {
            case R.id.rb1:
                switchDynamic();
                switchTabChecked(0);
                break;
            case R.id.rb2:
                switchConsult();
                switchTabChecked(1);
                break;
            case R.id.rb3:
                switchArchive();
                switchTabChecked(2);
                break;

        }

    }


    IndexHeaderController	mHeaderController;
}
