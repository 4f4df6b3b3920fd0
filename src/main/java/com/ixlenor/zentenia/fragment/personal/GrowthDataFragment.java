/*
 * Shows a growth-record screen for one chosen student: a spinner of students, that student's
 * profile fields, and five tappable rows that each open a detail activity. onCreateView binds the
 * views, sets the five row titles and wires each row to send its title plus the current studentId
 * in a Bundle. The student list is either the logged-in user alone, when that user's type equals
 * STUDENT, or the reply to a findStudentListByUser request handled in handleHttpMessage.
 * setSpinnerDatas fills the spinner and keeps studentId and the profile text views in step with
 * the selection. Row taps read studentId at click time, so they use whichever student is selected
 * then.
 */
package com.ixlenor.zentenia.fragment.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.parent.AcademicRecordsActivity;
import com.ixlenor.zentenia.activity.parent.EntrancePlanningActivity;
import com.ixlenor.zentenia.activity.parent.ExamActivity;
import com.ixlenor.zentenia.activity.parent.HaracterActivity;
import com.ixlenor.zentenia.activity.parent.SocialPracticeActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.fragment.BaseFragment;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;

/**
 *   成长档案的fragment
 */
public class GrowthDataFragment extends BaseFragment {

    /**
     * Tap targets for the five detail screens; the TextViews on the next line hold their titles,
     * which are also forwarded to the opened activity.
     */
    RelativeLayout growdata_academicrecords, growdata_entranceplanning, growdata_exam, growdata_socialpractice, growdata_character;
    TextView growdata_academic, growdata_entrance, growdata_hara, growdata_social, growdata_ex;

    NiceSpinner studentList;
    TextView realNameTxt;
    TextView birthdayTxt;
    TextView sexTxt;
    TextView emailTxt;
    TextView phoneTxt;
    TextView gradeTxt;
    TextView seasonTxt;
    /**
     * Students in spinner order; spinner position i maps to userList.get(i).
     */
    List<UserBean> userList;
    /**
     * Id of the selected student, sent with every row tap; it stays null until setSpinnerDatas
     * runs, so a tap before the list is loaded puts a null id in the Bundle.
     */
    String studentId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_growdata, container, false);

        growdata_character = (RelativeLayout) view.findViewById(R.id.growdata_character);
        growdata_exam = (RelativeLayout) view.findViewById(R.id.growdata_exam);
        growdata_ex = (TextView) view.findViewById(R.id.growdata_ex);
        growdata_entranceplanning = (RelativeLayout) view.findViewById(R.id.growdata_entranceplanning);
        growdata_entrance = (TextView) view.findViewById(R.id.growdata_entrance);
        growdata_academicrecords = (RelativeLayout) view.findViewById(R.id.growdata_academicrecords);
        growdata_academic = (TextView) view.findViewById(R.id.growdata_academic);
        growdata_social = (TextView) view.findViewById(R.id.growdata_social);
        growdata_hara = (TextView) view.findViewById(R.id.growdata_hara);

        growdata_socialpractice = (RelativeLayout) view.findViewById(R.id.growdata_socialpractice);

        // Titles are set in code, and each click listener below copies its title into the Bundle
        // under a key spelled like the view's field name.
        growdata_entrance.setText("升学规划、执行及导师辅导");
        growdata_hara.setText("性格测试及潜力评估");
        growdata_social.setText("社会实践及杰出才艺");
        growdata_ex.setText("标准考试");
        growdata_academic.setText("学业记录");

        // Each row listener builds a fresh Bundle with its title and the selected studentId, then
        // opens its own activity through openActivity.
        growdata_academicrecords.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("growdata_academic", growdata_academic.getText().toString());
                bundle.putString("studentId", studentId);
                openActivity(AcademicRecordsActivity.class, bundle);
            }
        });

        growdata_entranceplanning.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("growdata_entrance", growdata_entrance.getText().toString());
                bundle.putString("studentId", studentId);
                openActivity(EntrancePlanningActivity.class, bundle);
            }
        });

        growdata_exam.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("growdata_ex", growdata_ex.getText().toString());
                bundle.putString("studentId", studentId);
                openActivity(ExamActivity.class, bundle);
            }
        });

        growdata_socialpractice.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("growdata_social", growdata_social.getText().toString());
                bundle.putString("studentId", studentId);
                openActivity(SocialPracticeActivity.class, bundle);
            }
        });


        // The character row passes its title under "growdata_hara" and opens HaracterActivity.
        growdata_character.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("growdata_hara", growdata_hara.getText().toString());
                bundle.putString("studentId", studentId);
                openActivity(HaracterActivity.class, bundle);
            }
        });


        studentList = (NiceSpinner) view.findViewById(R.id.studentList);
        realNameTxt = (TextView) view.findViewById(R.id.realNameTxt);
        birthdayTxt = (TextView) view.findViewById(R.id.birthdayTxt);
        sexTxt = (TextView) view.findViewById(R.id.sexTxt);
        emailTxt = (TextView) view.findViewById(R.id.emailTxt);
        phoneTxt = (TextView) view.findViewById(R.id.phoneTxt);
        gradeTxt = (TextView) view.findViewById(R.id.gradeTxt);
        seasonTxt = (TextView) view.findViewById(R.id.seasonTxt);
        // A student sees only themselves: a one-item list is built from the cached user info and
        // shown without a network call. Any other user type requests the students linked to its
        // own id.
        if (STUDENT.equals(MyApplication.getInstance().getUserInfo().getType())) {
            userList = new ArrayList<UserBean>();
            userList.add(MyApplication.getInstance().getUserInfo());
            setSpinnerDatas();
        } else {
            getUsers();
        }
        return view;
    }

    /**
     * Posts the current user's id. The reply arrives later in handleHttpMessage tagged with
     * FIND_STUDENTS, which is how it is told apart from other requests.
     */
    public void getUsers() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", MyApplication.getInstance().getUserInfo().getId());
        netHelper.postStringRequest(NetConstant.findStudentListByUser, params, NetConstant.FIND_STUDENTS);
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        // Any JSON or parsing exception, including one thrown from setSpinnerDatas, is caught and
        // only printed, so the spinner keeps what it showed before.
        try {
            // When isSuccess is false nothing is shown to the user.
            if (isSuccess) {
                if (errcode == NetConstant.RESULT_OK) {
                    if (NetConstant.FIND_STUDENTS == requestCode) {
                        Gson gson = new Gson();
                        // Expected reply shape: resultData.studentList, an array of user objects.
                        JSONArray jsonStudents = result.getJsonObject().getJSONObject("resultData").getJSONArray("studentList");
                        Type listType = new TypeToken<ArrayList<UserBean>>() {
                            }.getType();
                        // The array text is passed through ValidateUtil.convertToChinese before
                        // Gson maps it; the TypeToken keeps the element type UserBean for the
                        // generic list.
                        userList = gson.fromJson(ValidateUtil.convertToChinese(jsonStudents.toString()), listType);
                        setSpinnerDatas();
                    } else {
                        // An OK reply carrying another request code also shows the reply message
                        // as a toast.
                        ToastUtil.showToast(getContext(), errorMsg);
                    }
                } else {
                    ToastUtil.showToast(getContext(), errorMsg);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one nickname label per user in list order, so spinner positions line up with userList
     * indices.
     */
    public void setSpinnerDatas() {
        List<String> students = new ArrayList<String>();
        for (UserBean userBean : userList) {
            students.add(userBean.getNickname());
        }
        // The first user becomes the default studentId; on an empty list get(0) throws, which
        // inside handleHttpMessage lands in its catch block.
        studentId = userList.get(0).getId();
        // The labels are copied into a LinkedList before being handed to the spinner.
        List<String> dataset = new LinkedList<>(students);
        studentList.attachDataSource(dataset);
        studentList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserBean userBean = userList.get(i);
                studentId = userBean.getId();
                realNameTxt.setText(userBean.getRealName());
                birthdayTxt.setText(userBean.getBirthday());
                sexTxt.setText(userBean.getSex());
                emailTxt.setText(userBean.getEmail());
                phoneTxt.setText(userBean.getMobilePhone());
                gradeTxt.setText(userBean.getGrade());
                seasonTxt.setText(userBean.getSeason());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
