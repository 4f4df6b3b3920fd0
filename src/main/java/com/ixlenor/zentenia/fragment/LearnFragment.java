/*
 * Shows the learning screen in the same header-and-content layout as the home screen, with the
 * three radio buttons relabelled for the course, score and interview controllers. Each tab change
 * creates its controller on first use and hands it, with flContent, to one ControllerManager,
 * which also receives pause, resume and destroy. Messages delivered to onEventMainThread can jump
 * to the course or score tab. If a message arrives before the views exist, the wanted tab is
 * stored in mInitShowTab and applied at the end of initViews. The interview tab is hidden when
 * ZenteNiaUsersManager reports isSelfStudent.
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
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.controller.ControllerManager;
import com.ixlenor.zentenia.controller.CourseController;
import com.ixlenor.zentenia.controller.IndexHeaderController;
import com.ixlenor.zentenia.controller.InterviewController;
import com.ixlenor.zentenia.controller.ScoreController;
import com.ixlenor.zentenia.controller.StudentSelectorController;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class LearnFragment extends BaseFragment implements FindView,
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
    private CourseController mCourseController;
    private ScoreController mScoreController;
    private InterviewController mInterviewController;
    private StudentSelectorController mStudentSelector;

    private ControllerManager mControllerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This reuses the index_fragment layout, so every id named in the @Resize annotations must
        // exist in that layout.
        mRootView = inflater.inflate(R.layout.index_fragment, null);
        // Fills the @Resize fields. The null checks on rgb1 and rgb2 in onEventMainThread tell
        // whether this step has run yet.
        LayoutUtils.reSize(getActivity(), this);

        initViews();

        return mRootView;
    }

    /**
     * An event can arrive before onCreateView. Then the buttons are still null, so the tab is
     * remembered and opened by initViews. Otherwise the click checks the button, and the group
     * calls onCheckedChanged.
     */
    @Override
    public void onEventMainThread(BusEvent event) {
        // Both score messages open the same tab, and any other message is ignored.
        if (EventConstat.SWITCH_2_LEARN_SCORE.equals(event.getMsg()) || EventConstat.SWITCH_2_SCORE_ONLY.equals(event.getMsg())) {
            if (rgb2 == null) {
                mInitShowTab = 1;
            } else {
                // performClick checks rb2, so the group's listener runs switchScoreController and
                // marks child 1. If rb2 is already checked, the click changes nothing and the
                // listener is not called.
                rgb2.performClick();
            }
        }else if(EventConstat.SWITCH_2_COURSE.equals(event.getMsg())){
            if (rgb1 == null) {
                mInitShowTab = 0;
            } else {
                rgb1.performClick();
            }

        }
    }

    // Tab to open once the views exist, set when an event arrives before onCreateView
    private int mInitShowTab = 0;

    private void initViews() {
        // These texts replace whatever the shared layout gives the three buttons.
        rgb1.setText("课程表");
        rgb2.setText("成绩单");
        rgb3.setText("访谈");
        // This is evaluated once per onCreateView, so a change in the user's status shows only
        // after the view is rebuilt.
        rgb3.setVisibility(ZenteNiaUsersManager.getInstance().isSelfStudent() ? View.GONE
                : View.VISIBLE);

        mControllerManager = new ControllerManager();
        mRgbTabButtons.setOnCheckedChangeListener(this);
        // The course tab is always shown first, even when mInitShowTab asks for another; the check
        // below then switches to the stored tab.
        onCheckedChanged(mRgbTabButtons, R.id.rb1);
        mHeaderController = new IndexHeaderController(getActivity(), ilHeader);
        // This runs after the listener is set, so the click reaches onCheckedChanged. Index 1 is
        // the child switchTabChecked marks for rb2. mInitShowTab is then reset, so a later
        // onCreateView opens the course tab.
        if (mInitShowTab != 0) {
            // getChildAt takes a child position, so the value stored by onEventMainThread must
            // match the button order in the group.
            mRgbTabButtons.getChildAt(mInitShowTab).performClick();
            mInitShowTab = 0;
        }
    }

    void switchCourseController() {
        if (mCourseController == null) {
            mCourseController = new CourseController(getActivity());
        }
        mControllerManager.switchView(flContent, mCourseController);
    }

    private void switchScoreController() {
        if (mScoreController == null) {
            mScoreController = new ScoreController(getActivity());
        }
        mControllerManager.switchView(flContent, mScoreController);
    }


    private void switchInterviewController() {
        if (mInterviewController == null) {
            mInterviewController = new InterviewController(getActivity());
        }
        mControllerManager.switchView(flContent, mInterviewController);
    }

    /**
     * Marks only the child at index as selected and clears the rest. index is a child position,
     * not a view id, so rb2 maps to 1 only while it is the second child.
     */
    private void switchTabChecked(int index) {
        int childLength = mRgbTabButtons.getChildCount();
        for (int i = 0; i < childLength; i++) {
            mRgbTabButtons.getChildAt(i).setSelected(false);
        }
        mRgbTabButtons.getChildAt(index).setSelected(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The manager is created in initViews, so a pause that comes before onCreateView skips
        // this call.
        if (mControllerManager != null) {
            mControllerManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mControllerManager != null) {
            mControllerManager.onResume();
        }
        // mHeaderController is set in initViews and is not null-checked here, so onCreateView has
        // to run before onResume.
        mHeaderController.onRefresh();
    }


    /**
     * This is not a lifecycle callback, so the owner has to call it. It releases each controller
     * that was created and then the manager.
     */
    public void performDestory() {
        releaseResources();
    }

    private void releaseResources() {
        if (mCourseController != null) {
            mCourseController.onDestory();
        }
        if (mScoreController != null) {
            mScoreController.onDestory();
        }
        if (mInterviewController != null) {
            mInterviewController.onDestory();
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
        switch (v.getId()) {
            case 0:

                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // Ids other than the three buttons fall through, so no controller is switched.
        switch (checkedId) {
            case R.id.rb1:
                switchCourseController();
                switchTabChecked(0);
                break;
            case R.id.rb2:
                switchScoreController();
                switchTabChecked(1);
                break;
            case R.id.rb3:
                switchInterviewController();
                switchTabChecked(2);
                break;

        }

    }


    IndexHeaderController mHeaderController;
}
