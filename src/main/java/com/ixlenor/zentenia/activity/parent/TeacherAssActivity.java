/*
 * Lets the user type a description and submit it as a coaching request for the logged-in user. The
 * submit button calls addData, which rejects empty text and otherwise shows a progress dialog and
 * posts the request. handleHttpMessage picks the reply by its request code. On success it shows a
 * dialog offering to submit again or to leave the screen.
 */
package com.ixlenor.zentenia.activity.parent;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.loopj.android.http.RequestParams;

public class TeacherAssActivity extends ToolBarActivity
{

    EditText editText;
    Button teach_rele;
    Button teach_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_ass);
        editText = (EditText) findViewById(R.id.teach_exit);
        teach_rele = (Button) findViewById(R.id.teach_rele);
        teach_cancel = (Button) findViewById(R.id.teach_cancel);
        setTopBar(R.string.teacheras);
        teach_rele.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The submit button runs addData. The cancel button simply finishes the activity.
                TeacherAssActivity.this.addData();
            }
        });


        teach_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Empty text only shows a toast, and no request is sent. Text made only of spaces passes the
     * TextUtils.isEmpty check.
     */
    public void addData()
    {

        String content = editText.getText().toString();
        if (TextUtils.isEmpty(content))
        {
            ToastUtil.showToast(getApplicationContext(), "请输入您要描述的问题!");
        } else
        {
            showProgressDialog(R.string.submiting);
            RequestParams params = new RequestParams();
            // The request is sent with the fixed type 3, an empty subjectId and the current user's
            // id. The typed text goes under "comments".
            params.put("type", 3);
            params.put("comments", content);
            params.put("subjectId", "");
            params.put("userId", MyApplication.getInstance().getUserInfo().getId());
            // The reply arrives in handleHttpMessage with request code APPLY_COACH.
            netHelper.postRequest(NetConstant.applyCoach, params, NetConstant.APPLY_COACH);
        }
    }

    @Override
    public void handleHttpMessage(BaseBean result)
    {
        boolean isSuccess = result.isSuccess();// 是否成功访问网络
        int requestCode = result.getRequestCode();// 网络请求码
        String errorMsg = result.getReplyMsg();// 错误信息
        int errcode = result.getReplyCode();// 服务访问成功后，业务定义的代码，0为成功，其他为失败
        try
        {
            if (isSuccess)
            {
                if (errcode == NetConstant.RESULT_OK)
                {
                    if (NetConstant.APPLY_COACH == requestCode)
                    {
                        // After the success toast, the dialog's negative button finishes the
                        // activity, while the positive button ("again") only dismisses it. The
                        // entered text is left in place for another submission.
                        ToastUtil.showToast(getApplicationContext(), R.string.submit_success);
                        new MaterialDialog.Builder(this)
                                .theme(Theme.LIGHT)
                                .title(R.string.hint)
                                .content(R.string.tecache_emit)
                                .positiveText(R.string.again)
                                .negativeText(R.string.back_homepage)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        finish();
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        materialDialog.dismiss();
                                    }
                                }).show();
                    } else
                    {
                        // Reached when the reply carries an OK code but a request code this screen
                        // does not handle.
                        ToastUtil.showToast(getApplicationContext(), errorMsg);
                    }
                } else
                {
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }
            }

        } catch (Exception e)
        {
            // Exceptions here, including those from building the dialog, are only printed.
            e.printStackTrace();
        }
    }
}
