/*
 * Shows the signed-in user's profile and lets them change it. Every label is read from the shared
 * self-info object held by ZenteNiaUsersManager, and onResume re-reads it, so edits made on the
 * name, nickname, email and phone screens appear on return. Sex, time zone and birthday are
 * changed on this screen through reqUpdate, which posts to changeProfile with its own handler and
 * writes the new value into self-info once the server accepts it. The head image goes another way:
 * onActivityResult uploads the picked file through netHelper, and handleHttpMessage stores the
 * returned URL and posts a bus event.
 */
package com.ixlenor.zentenia.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.imgselector.MultiImageSelectorActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.controller.DateSelector;
import com.ixlenor.zentenia.controller.SexSelector;
import com.ixlenor.zentenia.controller.TimeSpanSelector;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.SimpleReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ConstData;
import com.ixlenor.zentenia.util.SpUtil;
import com.ixlenor.zentenia.util.TimeUtils;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.Utils;
import com.ixlenor.zentenia.widget.CustomerSpinner;
import com.loopj.android.http.RequestParams;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 个人详情页面
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, FindView {


    /**
     * Request code for the image picker. onActivityResult only handles a result that carries this
     * code.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Passed to ObjectAsyncHttpHandler in reqUpdate.
     */
    private final String TAG = PersonalInfoActivity.class.getSimpleName();

    private XBaseTitle mTitleBar;

    /**
     * Container that initTitle hands to XBaseTitle to build the title bar.
     */
    @Resize(id = R.id.ilHeader)
    private View ilHeader;

    @Resize(id = R.id.rlHead, onClick = true)
    private View rlHead;
    @Resize(id = R.id.rlName, onClick = true)
    private View rlName;
    @Resize(id = R.id.rlNickName, onClick = true)
    private View rlNickName;
    @Resize(id = R.id.rlBirthday, onClick = true)
    private View rlBirthday;
    @Resize(id = R.id.rlEmail, onClick = true)
    private View rlEmail;
    @Resize(id = R.id.rlPhone, onClick = true)
    private View rlPhone;
    /**
     * This row and rlSex take no click handler. Their values change through the spinners driven by
     * mTimeSpanSelector and mSexSelector.
     */
    @Resize(id = R.id.rlTimeSpan)
    private View rlTimeSpan;//时区
    @Resize(id = R.id.rlSex)
    private View rlSex;//性别

    @Resize(id = R.id.ivHead)
    private ImageView ivHead;


    @Resize(enable = true, id = R.id.tvHead, textEnable = true)
    private TextView tvHead;//头像昵称
    @Resize(enable = true, id = R.id.tvContainerName, textEnable = true)
    private TextView tvName;
    @Resize(enable = true, id = R.id.tvNickName, textEnable = true)
    private TextView tvNickName;
    @Resize(enable = true, id = R.id.tvBirthday, textEnable = true)
    private TextView tvBirthday;
    @Resize(enable = true, id = R.id.tvEmail, textEnable = true)
    private TextView tvEmail;
    @Resize(enable = true, id = R.id.tvPhone, textEnable = true)
    private TextView tvPhone;


    @Resize(enable = true, id = R.id.tvNameDesp, textEnable = true)
    private TextView tvNameDesp;//姓名
    @Resize(enable = true, id = R.id.tvNickNameDesp, textEnable = true)
    private TextView tvNickNameDesp;//昵称
    @Resize(enable = true, id = R.id.tvBirthdayDesp, textEnable = true)
    private TextView tvBirthdayDesp;
    @Resize(enable = true, id = R.id.tvEmailDesp, textEnable = true)
    private TextView tvEmailDesp;
    @Resize(enable = true, id = R.id.tvPhoneDesp, textEnable = true)
    private TextView tvPhoneDesp;


    @Resize(enable = true, id = R.id.tvTimeDesp, textEnable = true)
    private TextView tvTimeDesp;//时区
    @Resize(enable = true, id = R.id.tvSexDesp, textEnable = true)
    private TextView tvSexDesp; //性别


    @Resize(enable = true, id = R.id.spTimeZone, textEnable = true)
    private CustomerSpinner spTimeZone;
    @Resize(enable = true, id = R.id.spSex, textEnable = true)
    private CustomerSpinner spSex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // The annotated view fields are given no value anywhere else in this class. This call must
        // therefore come after setContentView, and before initTitle or the selectors read ilHeader
        // and the spinners.
        LayoutUtils.reSize(this, this);
        initTitle();
        // The listener fields are instance initializers, so they already hold values before
        // onCreate runs. Both selectors start from the current self-info values.
        mTimeSpanSelector = new TimeSpanSelector(spTimeZone, ZenteNiaUsersManager.getInstance().getSelfInfo().timeZone,
                mTimeZoneListener);
        mSexSelector = new SexSelector(spSex, ZenteNiaUsersManager.getInstance().getSelfInfo()
                .getSex(), mSexListener);
    }


    // type: 3 = 性别, 4 = 生日, 7 = 时区
    void reqUpdate(final String key, final String value, final int type) {
        // The key is the profile field sent with username and userId. The type picks the label
        // used in the dialog and toasts, and the self-info field updated on success. Choosing a
        // time zone, for example, calls reqUpdate("timeZone", tz, 7), which reaches case 7 and
        // sets timeZone.
        final Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        params.put("username", ZenteNiaUsersManager.getInstance().getSelfInfo().getUserName());
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelfInfo().getId());
        DialogManager.showProgressDiaog(this, "正在修改" + ConstData.PersonalUpdator.getNameByType(type) + "，请稍等...");
        HttpRequestHelper.getInstance().postStringRequest(NetConstant.changeProfile, params,
                new ObjectAsyncHttpHandler<SimpleReq>(
                        SimpleReq.class, TAG) {
                    @Override
                    public void onSuccess(SimpleReq result) {
                        DialogManager.dismiss();
                        // Self-info changes only when the reply code is RESULT_OK. A type other
                        // than 3, 4 or 7 leaves it as it was.
                        if (result.replyCode == NetConstant.RESULT_OK) {
                            switch (type) {
                                case 3:
                                    ZenteNiaUsersManager.getInstance().getSelfInfo().sex = value;
                                    break;
                                case 4:
                                    ZenteNiaUsersManager.getInstance().getSelfInfo().birthday = value;
                                    break;
                                case 7:
                                    ZenteNiaUsersManager.getInstance().getSelfInfo().timeZone = value;
                                    break;
                                default:

                                    break;
                            }
                        }
                        // Shows the success text with the field's label, or else the server's
                        // replyMsg.
                        ToastUtil.toast(result.replyCode == NetConstant.RESULT_OK ? "修改" + ConstData.PersonalUpdator.getNameByType(type) + "成功": result.replyMsg);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        // Self-info is not touched here, so the next initViews shows the stored
                        // value again.
                        ToastUtil.toast("修改" + ConstData.PersonalUpdator.getNameByType(type) + "失败，请重试!");
                        DialogManager.dismiss();
                    }
                });
    }

    /**
     * Fires when the time-zone spinner selection changes and sends the value with type 7.
     */
    TimeSpanSelector.OnTimeZoneSelectedListener mTimeZoneListener = new TimeSpanSelector.OnTimeZoneSelectedListener() {
        @Override
        public void onSelected(String timeZone) {
            reqUpdate("timeZone", timeZone, 7);
        }
    };

    TimeSpanSelector mTimeSpanSelector;
    SexSelector.OnSexSelectedListener mSexListener = new SexSelector.OnSexSelectedListener() {
        @Override
        public void onSelected(String value) {
            reqUpdate("sex", value, 3);
        }
    };
    SexSelector mSexSelector;
    /**
     * Created lazily on the first birthday click, then reused.
     */
    DateSelector mDateSelector;

    void initTitle() {
        mTitleBar = new XBaseTitle(this, ilHeader);
        mTitleBar.setArrayVisible(false);
        mTitleBar.setSubmitBtnVisible(false);
        mTitleBar.setName("个人信息");
        mTitleBar.addOnTitleListener(mOnTitleClick);
    }

    public void initViews() {
        // Every value comes from self-info, which reqUpdate, handleHttpMessage and the edit
        // screens write to.
        tvName.setText(ZenteNiaUsersManager.getInstance().getSelfInfo().getRealName());
        tvNickName.setText(ZenteNiaUsersManager.getInstance().getSelfInfo().getNickname());
        tvBirthday.setText(ZenteNiaUsersManager.getInstance().getSelfInfo().getBirthday());
        tvEmail.setText(ZenteNiaUsersManager.getInstance().getSelfInfo().getEmail());
        tvPhone.setText(ZenteNiaUsersManager.getInstance().getSelfInfo().getMobilePhone());
        MyApplication.getInstance().getImageLoader().displayImage(ZenteNiaUsersManager.getInstance().getSelfInfo()
                .getHeadPortraitUrl(), ivHead);

        // The time-zone row is shown only when the signed-in user is a student.
        rlTimeSpan.setVisibility(ZenteNiaUsersManager.getInstance().isSelfStudent() ?
                View.VISIBLE : View.GONE);
        // The phone row is shown only when SpUtil.isOpenLogin returns true.
        rlPhone.setVisibility(SpUtil.isOpenLogin() ? View.VISIBLE : View.GONE);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so it picks up values changed on the child screens.
        initViews();
    }


    void showBirthdaySelector() {
        // Built once with this screen's listener, so later clicks reuse the same picker.
        if (mDateSelector == null) {
            mDateSelector = new DateSelector(this, mDateSelectorListener, 100);
            mDateSelector.setConfirmTxt("确认");
        }
        // Anchored to the root layout view llRoot.
        mDateSelector.show(findViewById(R.id.llRoot));
    }

    DateSelector.DateSelectorListener mDateSelectorListener = new DateSelector.DateSelectorListener() {
        @Override
        public void onSelected(Date date) {
            // A null date or today's date sends nothing and leaves the label unchanged.
            if (date == null || Utils.isToday(date)) return;
            // The label is updated before the request. The same formatted string is sent as the
            // birthday value.
            tvBirthday.setText(TimeUtils.formatPhotoDate(date.getTime()));
            reqUpdate("birthday", TimeUtils.formatPhotoDate(date.getTime()), 4);
        }

        @Override
        public void onDismiss() {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlHead:
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 最大可选择图片数量
                intent.putExtra("max_select_count", 1);
                // 选择模式
                intent.putExtra("select_count_mode", 0);
                // The picker's reply arrives in onActivityResult under REQUEST_IMAGE.
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.rlName:
                // Name, nickname, email and phone are edited on their own screens.
                openActivity(PersonalRealNameActivity.class);
                break;
            case R.id.rlNickName:
                openActivity(PersonalNickNameActivity.class);
                break;
            case R.id.rlBirthday:
                showBirthdaySelector();
                break;

            case R.id.rlEmail:
                openActivity(PersonalEmailActivity.class);
                break;
            case R.id.rlPhone:
                openActivity(PersonalPhoneActivity.class);
                break;
            default:
                break;
        }
    }

    private XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {

        @Override
        public void onSubmit() {
        }

        @Override
        public void onNameClicked() {
        }

        @Override
        public void onBackClicked() {
            finish();
        }
    };

    @Override
    public void handleHttpMessage(BaseBean result) {
        // Receives replies to requests sent through netHelper, here the head-image upload tagged
        // CHANGE_HEAD_IMG.
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();

        // If the network call failed, errorMsg is toasted. If it succeeded but the reply code is
        // not RESULT_OK, nothing is shown.
        if (isSuccess) {// 网络访问通畅
            if (NetConstant.RESULT_OK == errcode) {
                if (NetConstant.CHANGE_HEAD_IMG == requestCode) {
                    String headUrl;
                    try {
                        // Reads resultData.headPortraitUrl from the reply. On a JSONException the
                        // trace is printed and the stored URL stays unchanged.
                        headUrl = result.getJsonObject().getJSONObject("resultData").getString("headPortraitUrl");
                        ZenteNiaUsersManager.getInstance().getSelfInfo().setHeadPortraitUrl(headUrl);
                        MyApplication.getInstance().getImageLoader().displayImage(ZenteNiaUsersManager.getInstance().getSelfInfo()
                                .getHeadPortraitUrl(), ivHead);
                        // Lets other EventBus subscribers react to the new head image.
                        EventBus.getDefault().post(new BusEvent(EventConstat.CHANGE_HEAD_FILE));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (NetConstant.CHANGE_PROFILE == requestCode) {
                    // A reply tagged CHANGE_PROFILE posts the time-zone change event.
                    EventBus.getDefault().post(new BusEvent(EventConstat.CHANGE_TIME_ZONE));
                }
                ToastUtil.toast("修改成功");
            }
        } else {
            ToastUtil.showToast(getApplicationContext(), errorMsg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // 获取选择照片的目录
                List<String> selectPaths = data.getStringArrayListExtra("select_result");
                File file = new File(selectPaths.get(0));
                showProgressDialog(R.string.update_ing);
                RequestParams params = new RequestParams();
                // The upload carries the username and the file as multipart params.
                params.put("username", ZenteNiaUsersManager.getInstance().getSelfInfo().userName);
                try {
                    // Putting a File can throw FileNotFoundException. When it does, nothing is
                    // posted and the user is told.
                    params.put("file", file);

                    // The reply comes back to handleHttpMessage as CHANGE_HEAD_IMG.
                    netHelper.postRequest(NetConstant.changeHeadImg, params,
                            NetConstant.CHANGE_HEAD_IMG);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Closes the progress dialog opened above, since no request went out.
                    stopProgressDialog();
                    ToastUtil.toast("修改头像失败，请重试!");
                }


            }
        }
    }

    /**
     * Reads the whole file in 1000-byte chunks into a byte array. It returns null if the file
     * cannot be opened or read.
     */
    public byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    @Override
    public View IfindView(int id) {
        // The FindView hook that lets LayoutUtils.reSize look up views by id in this activity.
        return findViewById(id);
    }


}
