/*
 * Lets the user join a family circle with an invite code, and reports the current family to one
 * listener. performJoin opens a number-input dialog whose result comes back through onGet. A
 * non-empty code is then posted with the user's identity to the join endpoint. Both the join
 * response and the separate family lookup in getJoinFamilyInfo end in JoinFamilyListener.onJoin,
 * with success and a family name, or false and an empty name.
 */
package com.ixlenor.zentenia.controller;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;

import com.ixlenor.zentenia.bean.Family;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.BBSFamilyManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.JoinFamilyReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinFamilyController implements DialogManager.OnGetInputListener {
    private final String TAG = JoinFamilyController.class.getSimpleName();
    private Activity mContext;


    public JoinFamilyController(Activity context) {
        this.mContext = context;
    }

    /**
     * Single slot: addFamilyListener replaces any earlier listener, and every callback below skips
     * the notice when it is null.
     */
    private JoinFamilyListener mJoinFamilyListener;

    public interface JoinFamilyListener {
        public void onJoin(boolean isSuccess, String familyName);
    }

    /**
     * Despite the name, only one listener is kept; a second call drops the first.
     */
    public void addFamilyListener(JoinFamilyListener listener) {
        this.mJoinFamilyListener = listener;
    }

    @Override
    public void onGet(String code) {
        // An empty code shows a toast and never reaches the network, so the listener hears nothing
        // in that case.
        if (TextUtils.isEmpty(code))
            ToastUtil.toast("邀请码不能为空");
        else
            requestJoin(code);
    }

    public void performJoin() {
        DialogManager.showInputDialog(mContext, "加入家人圈", "请输入家人圈邀请码",
                this, InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Builds the POST body from the signed-in user's id, user name and nickname plus the code; the
     * reply is handled by mHttpJoinListener.
     */
    void requestJoin(String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelfInfo().getId());
        params.put("userName", ZenteNiaUsersManager.getInstance().getSelfInfo().getUserName());
        params.put("nickname", ZenteNiaUsersManager.getInstance().getSelfInfo().getNickname());
        params.put("inviteCode", code);

        HttpRequestHelper.getInstance().postStringRequest(NetConstant.joinFamily, params, mHttpJoinListener);
    }

    /**
     * Reports the family the user already belongs to instead of joining one; the answer arrives
     * through mFamilyListener.
     */
    public void getJoinFamilyInfo() {
        BBSFamilyManager.getInstance().getFamilys(mFamilyListener);
    }

    BBSFamilyManager.FamilyListener mFamilyListener = new BBSFamilyManager.FamilyListener() {

        @Override
        public void onSuccess(List<Family> result) {
            // A null or empty family list counts as not joined.
            boolean isSuccess = !ListUtil.isListEmpty(result);
            performSelected(isSuccess, 0);
        }

        @Override
        public void onError(Exception ex) {
            performSelected(false, 0);
        }
    };

    /**
     * The name is read from the manager's local family list, not from the callback's result, at
     * the given position (always 0 here). So with a non-empty list the first family's name is
     * sent.
     */
    private void performSelected(boolean isSuccess, int position) {
        if (mJoinFamilyListener != null)
            mJoinFamilyListener.onJoin(isSuccess,
                    isSuccess ? BBSFamilyManager.getInstance().getLocalFamilys().get(position).name : "");
    }

    private ObjectAsyncHttpHandler<JoinFamilyReq> mHttpJoinListener = new ObjectAsyncHttpHandler<JoinFamilyReq>(JoinFamilyReq.class, TAG) {
        @Override
        public void onSuccess(JoinFamilyReq result) {
            DialogManager.dismiss();
            // Only replyCode equal to RESULT_OK is success. Any other code toasts the server's
            // replyMsg and does not call the listener, unlike onFailure below.
            boolean isSuccess = result.replyCode == NetConstant.RESULT_OK ? true : false;
            if (!isSuccess)
                ToastUtil.toast(result.replyMsg);
            else if (mJoinFamilyListener != null)
                mJoinFamilyListener.onJoin(true, result.resultData.family.name);
        }

        @Override
        public void onFailure(Exception e) {
            ToastUtil.toast("加入失败");
            DialogManager.dismiss();
            if (mJoinFamilyListener != null)
                mJoinFamilyListener.onJoin(false, "");
        }

    };
}
