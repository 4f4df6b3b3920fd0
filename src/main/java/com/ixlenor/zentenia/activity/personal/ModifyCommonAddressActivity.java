/*
 * Lets the user change a family member's home and school common addresses and time zone, and sends
 * each change to the server. A search action in either address field opens SearchAddressActivity.
 * Its result comes back through onActivityResult to uploadLocation, which posts a modify request
 * when the stored address has an id and a create request otherwise. searchType and m2SetAddress
 * carry the searched field and its new text from the search to the server reply. After a
 * successful upload, the member's addresses are fetched again to refresh addressHome and
 * addressSchool. A picked time zone is posted to changeProfile.
 */
package com.ixlenor.zentenia.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.bean.CommonAddress;
import com.ixlenor.zentenia.bean.FamilyMember;
import com.ixlenor.zentenia.controller.TimeSpanSelector;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.CommonAddressReq;
import com.ixlenor.zentenia.model.SimpleReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.widget.CustomerSpinner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改常用地址
 */
public class ModifyCommonAddressActivity extends BaseActivity implements
        View.OnClickListener, FindView {
    private static final String TAG = ModifyCommonAddressActivity
            .class.getSimpleName();
    /**
     * Read from the "data" extra in onCreate and used by every handler without a null check, so
     * the activity must be opened with that extra, as start does.
     */
    FamilyMember mMember;
    @Resize(id = R.id.ilHeader)
    private View ilHeader;
    @Resize(id = R.id.ivHead)
    private ImageView ivHead;
    @Resize(enable = true, id = R.id.etSchoolAddress, onClick = true, textEnable = true)
    private TextView etSchoolAddress;
    @Resize(enable = true, id = R.id.etHomeAddress, onClick = true, textEnable = true)
    private TextView etHomeAddress;
    @Resize(enable = true, id = R.id.tvAddressDesp, textEnable = true)
    private TextView tvAddressDesp;
    @Resize(enable = true, id = R.id.tvTimeSpanTitleDesp, textEnable = true)
    private TextView tvTimeSpanTitleDesp;
    @Resize(enable = true, id = R.id.tvTimeSpanDesp, textEnable = true)
    private TextView tvTimeSpanDesp;
    @Resize(enable = true, id = R.id.spTimeZone, textEnable = true)
    private CustomerSpinner spTimeSpan;
    XBaseTitle mTitleBar;
    TimeSpanSelector mTimeSpanSelector;
    /**
     * Stored home (type "01") and school (type "02") entries. Each is null when the member has no
     * entry of that type, and a null entry makes uploadLocation create rather than modify.
     */
    CommonAddress addressHome;
    CommonAddress addressSchool;
    /**
     * Type code of the field last searched: "01" for home, "02" for school. It is set in the
     * editor action and read again by uploadLocation and mHttpResult, because the chosen address
     * only arrives later through onActivityResult.
     */
    String searchType = "01";

    public static void start(Context ctx, FamilyMember member) {
        // onCreate reads this extra with getSerializableExtra and a cast, so the key must stay
        // "data".
        Intent i = new Intent(ctx, ModifyCommonAddressActivity.class);
        i.putExtra("data", member);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMember = (FamilyMember) getIntent().getSerializableExtra("data");
        setContentView(R.layout.modify_common_address_activity);
        // Must run before initTitleBar and initViews, which use the views found here.
        LayoutUtils.reSize(this, this);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        mTitleBar = new XBaseTitle(this, ilHeader);
        mTitleBar.setName(ZenteNiaUsersManager.getInstance()
                .getSelectedStudentName());
        mTitleBar.setName("常用地址修改");
        mTitleBar.setSubmitBtnVisible(false);
        mTitleBar.setArrayVisible(false);
        mTitleBar.addOnTitleListener(mOnTitleClick);
    }

    /**
     * On the search action with non-empty text, opens SearchAddressActivity seeded with the stored
     * coordinates of the edited address, or the member's last position when that address does not
     * exist yet.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String name = v.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    searchType = (v.getId() == R.id.etHomeAddress) ? "01" : "02";
                    String lon = v.getId() == R.id.etHomeAddress ? (addressHome == null ? mMember.longitude : addressHome.longitude) : (addressSchool == null ? mMember.longitude : addressSchool.longitude);
                    String lat = v.getId() == R.id.etHomeAddress ? (addressHome == null ? mMember.latitude : addressHome.latitude) : (addressSchool == null ? mMember.latitude : addressSchool.latitude);
                    // Latitude goes before longitude in this call, the reverse of the order
                    // uploadLocation takes.
                    SearchAddressActivity.start(ModifyCommonAddressActivity.this, lat, lon, v.getText() + "");
                    // Returning true consumes the search action; empty text or any other action
                    // returns false and keeps the default handling.
                    return true;
                }
            }
            return false;
        }
    };

    private void initViews() {
        ImageLoader.getInstance().displayImage(mMember.headPortraitUrl, ivHead);
        // Entries of other types are skipped. If two entries share a type, the later one fills the
        // field and the stored reference.
        if (!ListUtil.isListEmpty(mMember.commonAddressEntityList)) {
            for (CommonAddress address : mMember.commonAddressEntityList) {
                if ("01".equals(address.type)) {
                    etHomeAddress.setText(address.address);
                    addressHome = address;
                } else if ("02".equals(address.type)) {
                    etSchoolAddress.setText(address.address);
                    addressSchool = address;
                }
            }
        }
        // The selector starts from the member's current zone and reports picks to
        // mTimeZoneListener.
        mTimeSpanSelector = new TimeSpanSelector(spTimeSpan, mMember.timeZone, mTimeZoneListener);
        // Both fields share one listener, which tells them apart by view id.
        etHomeAddress.setOnEditorActionListener(onEditorActionListener);
        etSchoolAddress.setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    private TimeSpanSelector.OnTimeZoneSelectedListener mTimeZoneListener = new TimeSpanSelector.OnTimeZoneSelectedListener() {
        @Override
        public void onSelected(final String timeZone) {
            // Posts the new zone with the member's userId and username. mMember.timeZone changes
            // only when the reply code is RESULT_OK, so a rejected or failed request keeps the old
            // value in memory.
            Map<String, String> params = new HashMap<>();
            params.put("userId", mMember.userId);
            params.put("timeZone", timeZone);
            params.put("username", mMember.username);
            DialogManager.showProgressDiaog(ModifyCommonAddressActivity.this, "正在修改时区，请稍等...");
            HttpRequestHelper.getInstance().postStringRequest(NetConstant.changeProfile, params, new ObjectAsyncHttpHandler<SimpleReq>(SimpleReq.class, TAG) {
                @Override
                public void onSuccess(SimpleReq result) {
                    DialogManager.dismiss();
                    if (result.replyCode == NetConstant.RESULT_OK) {
                        mMember.timeZone = timeZone;
                    } else
                        ToastUtil.toast(result.replyMsg);
                }

                @Override
                public void onFailure(Exception e) {
                    ToastUtil.toast("修改时区失败，请重试!");
                    DialogManager.dismiss();
                }
            });
        }
    };

    private XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {
        @Override
        public void onSubmit() {

        }

        @Override
        public void onBackClicked() {
            finish();
        }

        @Override
        public void onNameClicked() {
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted result from SearchAddressActivity is handled, so a cancelled search
        // uploads nothing. The extras are passed on as longitude, latitude, then the address text.
        if (requestCode == SearchAddressActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            uploadLocation(
                    data.getStringExtra("longitude"),
                    data.getStringExtra("latitude"),
                    data.getStringExtra("data")
            );
        }
    }

    /**
     * Address text of the pending upload, written into the searched field only when the server
     * accepts it.
     */
    String m2SetAddress;

    void uploadLocation(
            String longitude,
            String latitude,
            String detailAddress
    ) {
        Map p = new HashMap();
        // An empty id selects the create endpoint and leaves out commAddrId. For example, a first
        // school address with addressSchool null is posted to createCommonAddress.
        String addressID = "01".equals(searchType) ? (addressHome == null ? "" : addressHome.id) :
                (addressSchool == null ? "" : addressSchool.id);
        if (!TextUtils.isEmpty(addressID))
            p.put("commAddrId", addressID);
        p.put("familyUserId", mMember.userId);
        p.put("address", detailAddress);
        p.put("longitude", longitude);
        p.put("latitude", latitude);
        p.put("radius", "3000");
        p.put("type", searchType);
        // familyUserId and userId both carry the member's id.
        p.put("userId", mMember.userId);

        if (!TextUtils.isEmpty(addressID))
            HttpRequestHelper.getInstance().postStringRequest(NetConstant.modifyAddress, p, mHttpResult);
        else
            HttpRequestHelper.getInstance().postStringRequest(NetConstant.createCommonAddress, p, mHttpResult);

        m2SetAddress = detailAddress;
        // The dialog opened here is closed by mHttpResult on both success and failure.
        DialogManager.showProgressDiaog(ModifyCommonAddressActivity.this, "正在上传位置信息，请稍等...");
    }

    /**
     * Handles both create and modify replies. A reply with RESULT_OK fills the searched field and
     * requests getCommonPosition; any other code only shows the server message.
     */
    ObjectAsyncHttpHandler<SimpleReq> mHttpResult = new ObjectAsyncHttpHandler<SimpleReq>(SimpleReq.class, TAG) {
        @Override
        public void onSuccess(SimpleReq simpleReq) {
            DialogManager.dismiss();
            String msg = simpleReq.replyCode == NetConstant.RESULT_OK ? "设置成功" : simpleReq.replyMsg;
            ToastUtil.toast(msg);
            if (simpleReq.replyCode == NetConstant.RESULT_OK) {
                if ("01".equals(searchType)) {
                    etHomeAddress.setText(m2SetAddress);
                } else if ("02".equals(searchType)) {
                    etSchoolAddress.setText(m2SetAddress);
                }
                // The reply holds no id: the member's addresses are read again, so that the next
                // change of an address created here modifies it.
                Map<String, String> params = new HashMap<>();
                params.put("userId", mMember.userId);
                HttpRequestHelper.getInstance().postStringRequest(NetConstant.getCommonPosition, params, mAddressResult);
            }
        }

        @Override
        public void onFailure(Exception e) {
            DialogManager.dismiss();
            ToastUtil.toast("设置失败，请重试!");
        }
    };

    /**
     * Takes the member's stored addresses; as in initViews, the last one of a type wins.
     */
    ObjectAsyncHttpHandler<CommonAddressReq> mAddressResult = new ObjectAsyncHttpHandler<CommonAddressReq>(CommonAddressReq.class, TAG) {
        @Override
        public void onSuccess(CommonAddressReq req) {
            // A missing level anywhere in the reply leaves addressHome and addressSchool as they
            // were, and types absent from the reply are not cleared.
            if (req != null && req.resultData != null && req.resultData.members != null && !ListUtil.isListEmpty(req.resultData.members.commonAddressEntityList)) {
                for (CommonAddress address : req.resultData.members.commonAddressEntityList) {
                    if ("01".equals(address.type)) {
                        addressHome = address;
                    } else if ("02".equals(address.type)) {
                        addressSchool = address;
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
        }
    };

    /**
     * Lets the FindView passed to LayoutUtils resolve ids through this activity's layout.
     */
    @Override
    public View IfindView(int id) {
        return findViewById(id);
    }
}
