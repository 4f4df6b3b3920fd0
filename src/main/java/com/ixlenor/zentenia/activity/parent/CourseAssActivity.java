/*
 * Lets a parent ask for tutoring in one subject. onCreate wires the two buttons, and getCourse
 * requests the subject list. handleHttpMessage fills the grid from that list, and picking a cell
 * stores that subject's id in subjectId. The submit button runs addData, which checks that a
 * subject and a description are present before posting them with the user id to the apply
 * endpoint. The reply to that request shows a success toast and a dialog that either keeps the
 * screen open for another request or closes it.
 */
package com.ixlenor.zentenia.activity.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.SubjectsBean;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Used for：申请辅导
 */

public class CourseAssActivity extends ToolBarActivity{
    GridView mGvSubjects;
    EditText editText;
    Button hw_rele;
    Button hw_cancel;
    /**
     * Set from the subject reply; the grid click handler reads from it by position.
     */
    List<SubjectsBean> subjectList;
    /**
     * Null until a grid cell is picked, which addData checks first.
     */
    String subjectId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_ass);
        mGvSubjects=(GridView)findViewById(R.id.gridView);
        editText= (EditText) findViewById(R.id.cour_exit);
        hw_rele=(Button)findViewById(R.id.cours_rele);
        hw_cancel= (Button) findViewById(R.id.hw_cancel);
        hw_rele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addData();
            }
        });
        // Cancel only closes the screen and sends nothing.
        hw_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                finish();
            }
        });
        setTopBar(R.string.courseass);
        getCourse();
    }

    /**
     * Sends an empty parameter map; handleHttpMessage tells this reply apart by FIND_SUBJECT.
     */
    public void getCourse() {
        Map<String, String> params = new HashMap<>();
        netHelper.postStringRequest(NetConstant.findSubject, params, NetConstant.FIND_SUBJECT);
    }

    /**
     * The checks run subject first, then text, so with neither filled in only the subject prompt
     * appears. A missing value shows a toast and nothing is sent.
     */
    public void addData(){
        if(TextUtils.isEmpty(subjectId)){
            ToastUtil.showToast(getApplicationContext(),"请选择科目!");
        }else {
            String content=editText.getText().toString();
            if(TextUtils.isEmpty(content)){
                ToastUtil.showToast(getApplicationContext(),"请输入您要描述的问题!");
            }else {
                showProgressDialog(R.string.submiting);
                // This request goes through postRequest with RequestParams, which takes the int
                // type value directly, unlike the string map used for the subject list.
                RequestParams params= new RequestParams();
                params.put("type",2);
                params.put("comments",content);
                params.put("subjectId",subjectId);
                // The user id comes from the user held by MyApplication, not from the intent
                // extras.
                params.put("userId", MyApplication.getInstance().getUserInfo().getId());
                netHelper.postRequest(NetConstant.applyCoach, params, NetConstant.APPLY_COACH);
            }
        }
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        // Parse failures are caught and printed; a reply with isSuccess false is dropped without a
        // message.
        try {
            if (isSuccess) {
                if (errcode == NetConstant.RESULT_OK) {
                    if(NetConstant.APPLY_COACH == requestCode){
                        ToastUtil.showToast(getApplicationContext(), R.string.submit_success);
                        // The positive button only dismisses the dialog and keeps the chosen
                        // subject and text for another submit; the negative button closes the
                        // screen.
                        new MaterialDialog.Builder(this)
                                .theme(Theme.LIGHT)
                                .title(R.string.hint)
                                .content(R.string.course_emit)
                                .positiveText(R.string.again)
                                .negativeText(R.string.back_homepage)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finish();
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {

                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else if (NetConstant.FIND_SUBJECT == requestCode) {
                        Gson gson = new Gson();
                        JSONArray jsonSubjects = result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("subjects");
                        Type listTypeSubject = new TypeToken<ArrayList<SubjectsBean>>() {
                        }.getType();
                        subjectList = gson.fromJson(ValidateUtil.convertToChinese(jsonSubjects.toString()), listTypeSubject);

                        GridAdapter classGridAdapter = new GridAdapter(this, subjectList);
                        mGvSubjects.setAdapter(classGridAdapter);
                        // Single choice mode lets the grid keep one checked cell, so the
                        // CheckedTextView cells can show which subject is picked.
                        mGvSubjects.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
                        mGvSubjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The position indexes subjectList, which is the same list the
                                // adapter was built from.
                                subjectId=subjectList.get(position).getId();
                            }
                        });
                    } else{
                        ToastUtil.showToast(getApplicationContext(), errorMsg);
                    }
                } else{
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows each subject's Chinese name in a checkable cell.
     */
    class GridAdapter extends ArrayAdapter<SubjectsBean> {
        public GridAdapter(Context context, List<SubjectsBean> objects) {
            // Resource id 0 is passed because getView inflates its own layout and never uses
            // ArrayAdapter's default view.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_grid_resource_filter, parent, false);
                CheckedTextView contentText=(CheckedTextView) convertView.findViewById(android.R.id.text1);
                // The tag holds the CheckedTextView itself, so reused cells skip the lookup.
                convertView.setTag(contentText);
            }
            CheckedTextView contentText=  (CheckedTextView)convertView.getTag();
            SubjectsBean subjectsBean = getItem(position);
            contentText.setText(subjectsBean.getChineseName());
            return convertView;
        }


    }

}
