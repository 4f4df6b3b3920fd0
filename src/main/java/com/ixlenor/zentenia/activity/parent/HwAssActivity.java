/*
 * One screen serves three request kinds chosen by the "type" extra: 1 homework help, 2 course
 * help, 3 user message. start() launches it with that extra; onCreate rejects a missing type,
 * binds the annotated views, then initTitle and initViews set the title and show only the fields
 * that type uses. The subject selector, time selector and image picker store their picks in
 * fields, and the title bar's submit button runs checkSubmitValidate and then reqUpload, which
 * builds the multipart request from those fields and closes the screen once the server reports
 * success. mType is read by every step and must be 1 to 3, because it indexes mTitles and
 * costStrRes as mType - 1.
 */
package com.ixlenor.zentenia.activity.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.imgselector.ImageViewerActivity;
import com.ixlenor.zentenia.activity.imgselector.MultiImageSelectorActivity;
import com.ixlenor.zentenia.bean.SubjectsBean;
import com.ixlenor.zentenia.controller.CourceSelectorController;
import com.ixlenor.zentenia.controller.TimeSelector;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.CourseUpReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ConstData;
import com.ixlenor.zentenia.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 作业辅导
 */

public class HwAssActivity extends BaseActivity implements FindView, View.OnClickListener {

    /**
     * Passed to the HTTP handler as its tag.
     */
    private final String TAG = HwAssActivity.class.getSimpleName();
    @Resize(id = R.id.ilHeader)
    private View ilHeader;

    @Resize(enable = true, id = R.id.tvSubjectDesp, textEnable = true)
    private TextView tvSubjectDesp;

    @Resize(enable = true, id = R.id.tvTimeDesp, textEnable = true)
    private TextView tvTimeDesp;

    @Resize(id = R.id.rlSubject, onClick = true)
    private View rlSubject;

    @Resize(id = R.id.rlTime, onClick = true)
    private View rlTime;

    /**
     * 1, 2 or 3 from the intent; -1 means the extra was missing.
     */
    private int mType;
    @Resize(enable = true, id = R.id.tvSubject, textEnable = true)
    private TextView tvSubject;
    @Resize(enable = true, id = R.id.tvTime, textEnable = true)
    private TextView tvTime;
    @Resize(enable = true, id = R.id.tvCostDesp, onClick = true, textEnable = true)
    private TextView tvCostDesp;
    @Resize(id = R.id.ivPic, onClick = true)
    private ImageView ivPic;
    @Resize(enable = true, id = R.id.etContent, textEnable = true)
    private TextView etContent;
    @Resize(enable = true, id = R.id.tvPicDesp, textEnable = true)
    private TextView tvPicDesp;
    @Resize(id = R.id.llPic)
    private View llPic;

    @Resize(id = R.id.llMessageDesp)
    private View llMessageDesp;
    @Resize(enable = true, id = R.id.tvMessageDesp, textEnable = true)
    private TextView tvMessageDesp;

    private XBaseTitle mTitleBar;
    /**
     * Indexed by mType - 1, so type 2 shows "课程辅导".
     */
    private final String[] mTitles = {
            "作业辅导",
            "课程辅导",
            "用户留言"
    };
    /**
     * Fee text for each type, also indexed by mType - 1, shown in the dialog opened from
     * tvCostDesp.
     */
    private final int costStrRes[] = {
            R.string.person_text,
            R.string.curriculum,
            R.string.teacherAssBtn
    };
    /**
     * mSelectSubjectSub is the value sent as subjectId and the one validation requires;
     * mSelectSubject only feeds the label.
     */
    private SubjectsBean mSelectSubject, mSelectSubjectSub;
    /**
     * Sent only for type 2; stays null until the time selector reports a pick.
     */
    private String mSelectedTime;
    private CourceSelectorController mCourseSelector;
    private TimeSelector mTimerSelector;

    public static final void start(Context ctx, int type) {
        Intent intent = new Intent(ctx, HwAssActivity.class);
        intent.putExtra("type", type);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when the extra is absent, so a launch without start() ends here with a
        // toast before any layout is set.
        mType = getIntent().getIntExtra("type", -1);
        if (mType == -1) {
            ToastUtil.toast("参数丢失");
            finish();
            return;
        }

        setContentView(R.layout.activity_course_helper);
        // Must follow setContentView, because the lookups through IfindView need the inflated
        // layout.
        LayoutUtils.reSize(this, HwAssActivity.this);
        initTitle();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is derived from mType, so the start here and the end in onPause refer to
        // the same screen name.
        MobclickAgent.onPageStart(ConstData.MobclickAgent.Name.getHelperPageName(mType));
        MobclickAgent.onResume(HwAssActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ConstData.MobclickAgent.Name.getHelperPageName(mType));
        MobclickAgent.onPause(HwAssActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.unRegist();
    }

    private void initTitle() {
        mTitleBar = new XBaseTitle(this, ilHeader);
        mTitleBar.setArrayVisible(false);
        // mType - 1 maps 1..3 to 0..2; onCreate has already returned for -1, but any other value
        // outside 1..3 would throw here.
        mTitleBar.setName(mTitles[mType - 1]);
        mTitleBar.setSubmitBtnVisible(true);
        mTitleBar.addOnTitleListener(mOnTitleClick);
    }

    /**
     * Returns true only when the form may be sent, otherwise toasts the first problem found. Types
     * 1 and 2 need a sub-subject from the selector, then every type needs a non-empty message;
     * since the subject check comes first, a form missing both reports only "请选择科目".
     */
    private boolean checkSubmitValidate() {
        String error_msg = "";
        if (mType != 3 && mSelectSubjectSub == null) {
            error_msg = "请选择科目";
        } else if (TextUtils.isEmpty(etContent.getText())) {
            error_msg = "请输入留言";
        }

        if (!TextUtils.isEmpty(error_msg)) {
            ToastUtil.toast(error_msg);
        }
        return TextUtils.isEmpty(error_msg);
    }

    /**
     * Runs only after checkSubmitValidate passes, which ensures mSelectSubjectSub is set whenever
     * mType is not 3, so the getId call below has a subject.
     */
    private void reqUpload() {
        RequestParams params = new RequestParams();
        params.put("type", mType);     //服务类型 1作业辅导  2课程辅导  3用户留言
        // Concatenating with "" turns the editable text into a plain String.
        params.put("comments", "" + etContent.getText());        //留言
        params.put("subjectId", mType == 3 ? "" : mSelectSubjectSub.getId());    //课目唯一识别号
        if (mType == 2) {    //预约时间
            params.put("time", mSelectedTime);
        }
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());      //用户唯一识别号
        // The picture is attached only for type 1 and only when one was picked; if the file cannot
        // be opened, the exception is printed and the request is still sent without it.
        if (mType == 1 && !TextUtils.isEmpty(filePath)) {     //作业图片 //1作业辅导
            try {
                params.put("files", new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        HttpRequestHelper.getInstance().postRequest(NetConstant.applyCoach, params, mHttpResult);
        // The progress dialog opens after the request is queued; both handler callbacks dismiss
        // it.
        DialogManager.showProgressDiaog(this, "正在发送，请稍等...");

        MobclickAgent.onEvent(this, ConstData.MobclickAgent.Event.getHelperActionName(mType));
    }

    private String filePath;

    ObjectAsyncHttpHandler<CourseUpReq> mHttpResult = new ObjectAsyncHttpHandler<CourseUpReq>(CourseUpReq.class, TAG) {

        @Override
        public void onSuccess(CourseUpReq courseUpReq) {
            DialogManager.dismiss();
            ToastUtil.toast("发送成功");

            // Success closes the screen; on failure it stays open with the form filled so the user
            // can submit again.
            HwAssActivity.this.finish();
        }

        @Override
        public void onFailure(Exception ex) {
            DialogManager.dismiss();
            ToastUtil.toast("发送失败");
        }
    };

    XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {
        @Override
        public void onBackClicked() {
            finish();
        }

        @Override
        public void onNameClicked() {

        }

        @Override
        public void onSubmit() {
            if (checkSubmitValidate()) {
                reqUpload();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSubject:
                // Both selectors are shown relative to the header view.
                mCourseSelector.show(ilHeader);
                break;
            case R.id.rlTime:
                mTimerSelector.show(ilHeader);
                break;
            case R.id.ivPic:
                imgClicked();
                break;
            case R.id.tvCostDesp:
                // The activity itself is passed as the dialog's click listener, so the dialog's
                // confirm button comes back here as tvDlgConfirm and closes it.
                DialogManager.showAlertDialog((Activity) mContext, "资费说明", mContext.getString(costStrRes[mType - 1]), this);
                break;
            case R.id.tvDlgConfirm:
                DialogManager.dismiss();
                break;

        }
    }

    /**
     * With no picture yet, opens the picker for a single image with the camera option; once a
     * picture is set, a tap opens the viewer instead, where it can be deleted.
     */
    private void imgClicked() {
        if (TextUtils.isEmpty(filePath)) {

            Intent intent = new Intent(HwAssActivity.this, MultiImageSelectorActivity.class);
            // 是否显示拍摄图片
            intent.putExtra("show_camera", true);
            // 最大可选择图片数量
            intent.putExtra("max_select_count", 1);
            intent.putExtra("select_count_mode", 0);

            startActivityForResult(intent, REQUEST_IMAGE);
        } else {
            ImageViewerActivity.start(this, filePath);
        }
    }

    /**
     * Visibility by type: 1 shows subject, picture and fee note; 2 shows subject, time and fee
     * note; 3 hides all of those and shows only the message description.
     */
    private void initViews() {
        rlSubject.setVisibility(mType == 3 ? View.GONE : View.VISIBLE);
        rlTime.setVisibility(mType == 2 ? View.VISIBLE : View.GONE);
        llMessageDesp.setVisibility(mType == 3 ? View.VISIBLE : View.GONE);
        llPic.setVisibility(mType == 1 ? View.VISIBLE : View.GONE);

        mCourseSelector = new CourceSelectorController(this, mCourseSelectorListener);
        mTimerSelector = new TimeSelector(this, mTimeListener);
        tvCostDesp.setVisibility(mType == 3 ? View.GONE : View.VISIBLE);
    }

    CourceSelectorController.SubjectSelectorListener mCourseSelectorListener = new CourceSelectorController.SubjectSelectorListener() {
        @Override
        public void onDismiss() {

        }

        @Override
        public void onSelected(SubjectsBean subject, SubjectsBean subjectSub) {
            mSelectSubject = subject;
            mSelectSubjectSub = subjectSub;

            // Joins both names with a comma and leaves a side empty when it is null, so a subject
            // named "X" with no sub-subject shows "X,".
            tvSubject.setText((subject == null ? "" : subject.getChineseName()) + "," +
                    (subjectSub == null ? "" : subjectSub.getChineseName()));
        }
    };

    TimeSelector.TimeSelectorListener mTimeListener = new TimeSelector.TimeSelectorListener() {
        @Override
        public void onDismiss() {

        }

        @Override
        public void onSelected(String time) {
            mSelectedTime = time;
            tvTime.setText(time);
        }
    };

    /**
     * Request code for the picker; the viewer's result arrives under
     * ImageViewerActivity.REQUEST_CODE, so the two values must differ for the switch below.
     */
    private static final int REQUEST_IMAGE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so any picture already chosen and its filePath are kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:

                    List<String> selectPaths = data.getStringArrayListExtra("select_result");
                    filePath = selectPaths.get(0);

                    MyApplication.getInstance().getImageLoader().displayImage("file://" + filePath, ivPic);
                    break;
                // 图片查看页返回
                case ImageViewerActivity.REQUEST_CODE:
                    boolean delete = data.getBooleanExtra("is_del", false);
                    // On delete the placeholder image returns and filePath becomes empty, which
                    // both imgClicked and reqUpload treat as no picture.
                    if (delete) {
                        ivPic.setImageResource(R.drawable.btn_upload_img);
                        filePath = "";
                    }
                    break;
            }
        }
    }

    @Override
    public View IfindView(int id) {
        return findViewById(id);
    }
}
