/*
 * Shows a selected student's exam results for one school year and term, with a GPA figure and
 * links to two further screens. onCreateView builds the screen once, fills the student spinner and
 * starts loading. Loading is a chain of requests: getData asks for exam results; handleHttpMessage
 * fills the list and calls getCourse; the subject reply triggers getGpaData; the GPA reply sets
 * the GPA text. The fields studentId, year and xq are shared by these requests. The spinner, the
 * year and term buttons and the chain itself update them and start it again.
 */
package com.ixlenor.zentenia.fragment.school;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.analyze.AnalyzeActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.results.ResultsContrastActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.ExamResult;
import com.ixlenor.zentenia.bean.MemberBean;
import com.ixlenor.zentenia.bean.SubjectsBean;
import com.ixlenor.zentenia.bean.UserBean;
import com.ixlenor.zentenia.fragment.BaseFragment;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.CustomDialog;
import com.ixlenor.zentenia.widget.FillListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;

/**
 * 成绩分析
 *
 */
public class TranscripAnalysisFragment extends BaseFragment {

    /**
     * Root view kept after the first inflate, so a later onCreateView call returns the same
     * hierarchy without rebinding widgets or restarting loads.
     */
    View view;
    NiceSpinner studentList;

    List<UserBean> userList;

    /**
     * Id of the student whose results are shown; the spinner listeners update it and each request
     * of the loading chain sends it.
     */
    String studentId;
    RadioButton radioButton1;
    RadioButton radioButton2;

    FillListView listView;
    /**
     * Rows for MyAdapter, replaced by each exam-result reply; the adapter reads this field live
     * rather than holding its own copy.
     */
    List<ExamResult> dataList;

    TextView yearTv;
    ImageButton yearPlus;
    ImageButton yearAdd;
    ImageButton xqPlus;
    ImageButton xqAdd;

    TextView gpaTxt;

    /**
     * Subjects from the latest subject reply, whose ids getGpaData joins into its request.
     */
    List<SubjectsBean> subjectList;

    /**
     * Placeholder only; onCreateView overwrites it with the current calendar year before any
     * request is sent.
     */
    String year = "0";
    /**
     * Term number kept as a string for the request parameters; setYearAndXq keeps it between "1"
     * and "4".
     */
    String xq = "1";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_transcrip, container,
                    false);


            studentList = (NiceSpinner) view.findViewById(R.id.studentList);
            radioButton1 = (RadioButton) view.findViewById(R.id.tran_rb1);
            radioButton2 = (RadioButton) view.findViewById(R.id.tran_rb2);
            listView = (FillListView) view.findViewById(R.id.tran_lv);

            // The header row is added once, before any adapter is set, so it stays above the
            // result rows whenever a new adapter is attached.
            listView.addHeaderView(LayoutInflater.from(context).inflate(R.layout.fragment_tran_header, null));

            yearTv = (TextView) view.findViewById(R.id.yearTv);

            year = Calendar.getInstance().get(Calendar.YEAR) + "";

            // The label combines year and term, for example year value Y and term 1 give "Y年第1学期";
            // setYearAndXq rebuilds it in the same format.
            yearTv.setText(year + "年第" + xq + "学期");

            yearPlus = (ImageButton) view.findViewById(R.id.yearPlus);
            yearPlus.setOnClickListener(TranscripAnalysisFragment.this);
            yearAdd = (ImageButton) view.findViewById(R.id.yearAdd);
            yearAdd.setOnClickListener(TranscripAnalysisFragment.this);

            xqAdd = (ImageButton) view.findViewById(R.id.xqAdd);
            xqPlus = (ImageButton) view.findViewById(R.id.xqPlus);
            xqAdd.setOnClickListener(TranscripAnalysisFragment.this);
            xqPlus.setOnClickListener(TranscripAnalysisFragment.this);

            gpaTxt = (TextView) view.findViewById(R.id.gpaTxt);

            // Both radio buttons pass the studentId current at click time, so the opened screen
            // follows the spinner's latest choice.
            radioButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("studentId",studentId);
                    openActivity(ResultsContrastActivity.class, bundle);
                }
            });

            radioButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("studentId",studentId);
                    openActivity(AnalyzeActivity.class,bundle);
                }
            });

            // Final so the spinner listener below can index it by spinner position; its order
            // matches the students name list built in the same loop.
            final List<MemberBean> memberBeanList = new ArrayList<>();

            List<String> students = new ArrayList<>();
            for (MemberBean memberBean : MyApplication.getInstance().getCurrentMembers()) {
                if (STUDENT.equals(memberBean.getUserType())){
                    students.add(memberBean.getNickname());
                    memberBeanList.add(memberBean);
                }

            }

            // Only members whose type equals STUDENT are kept, and the first of them is selected
            // and loaded at once; with none, the spinner is left empty here.
            if (memberBeanList.size() > 0) {
                studentId = memberBeanList.get(0).getUserId();
                getData(studentId);
                studentList.attachDataSource(new LinkedList<String>(students));
                studentList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        studentId = memberBeanList.get(position).getUserId();
                        gpaTxt.setText("GPA:0.0");
                        getData(studentId);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            // A student user is shown their own record. Any other user gets a student list from
            // the server, and the reply reaches setSpinnerDatas through handleHttpMessage. Either
            // path replaces the spinner data and listener set just above and loads data again.
            if (STUDENT.equals(MyApplication.getInstance().getUserInfo().getType())){
                userList = new ArrayList<>();
                userList.add(MyApplication.getInstance().getUserInfo());
                setSpinnerDatas();
            }else {
                getStudentList();
            }


        }
        return view;

    }

    //获取家庭对应学生列表
    public void getStudentList(){
        // The request is keyed by the logged-in user's id; the reply is handled under
        // FIND_STUDENTS.
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.getInstance().getUserInfo().getId());
        netHelper.postStringRequest(NetConstant.findStudentListByUser,
                params, NetConstant.FIND_STUDENTS);
    }

    //获取成绩
    public void getData(String studentId){
        // Results are scoped to the current studentId argument plus the shared year and term
        // fields, so changing either field needs a new call.
        Map<String, String> params = new HashMap<>();
        params.put("userId", studentId);
        params.put("schoolYear", year);
        params.put("term", xq);
        netHelper.postStringRequest(NetConstant.findExamResult,
                params, NetConstant.FIND_EXAM_RESULT);
    }

    //获取GPA
    public void getGpaData(){
        // Year and term are each sent as a pair of equal values, for example term 2 becomes "2,2",
        // so the range sent is the single selected term.
        Map<String, String> params = new HashMap<>();
        params.put("userId", studentId);
        params.put("schoolYear", year+","+year);
        params.put("term", xq+","+xq);
        // Ids are joined with a trailing comma that the substring below removes; subjects with ids
        // 3 and 7 give "3,7," and then "3,7".
        String subjectIds = "";
        for (SubjectsBean subjectsBean : subjectList) {
            subjectIds += subjectsBean.getId() + ",";
        }
        subjectIds = subjectIds.substring(0, subjectIds.length()-1);
        params.put("subjectId", subjectIds);
        netHelper.postStringRequest(NetConstant.gpaAnalyse,
                params, NetConstant.GPA_ANALYSE);
    }

    //获取所有学科
    public void getCourse(){
        // Sent with no parameters; the reply, under FIND_SUBJECT, continues the chain into
        // getGpaData.
        Map<String, String> params = new HashMap<>();
        netHelper.postStringRequest(NetConstant.findSubject,
                params, NetConstant.FIND_SUBJECT);
    }

    /**
     * Steps year by yearStep and term by termStep. The term is clamped to 1..4 but the year has no
     * bound. GPA is reset to 0.0 before reloading so an old value is not shown for the new term.
     */
    public void setYearAndXq(int yearStep, int termStep){
        // Worked example: at term 4, termStep 1 gives 5, which is clamped back to 4, so the
        // request repeats the same term.
        int yearInt = Integer.parseInt(year);
        yearInt += yearStep;
        int xqInt = Integer.parseInt(xq);
        xqInt += termStep;
        if (xqInt < 1) {
            xqInt = 1;
        }
        if (xqInt > 4) {
            xqInt = 4;
        }
        year = yearInt+"";
        xq = xqInt+"";
        yearTv.setText(year + "年第" + xq + "学期");

        gpaTxt.setText("GPA:0.0");
        getData(studentId);
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        // Two failure levels each show the server's reply message: a failed request, and a
        // successful request whose reply code is not RESULT_OK.
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        if (isSuccess) { // 请求正常处理
            if (NetConstant.RESULT_OK == errcode) {
                try {
                    // Requests run in order: exam results, then subjects, then GPA. Each handler
                    // below starts the next one, so the GPA text only changes after the first two
                    // replies arrive.
                    if (NetConstant.FIND_EXAM_RESULT == requestCode) {

                        Gson gson = new Gson();

                        JSONArray jsonExamResults = result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("examResults");
                        Type listType = new TypeToken<ArrayList<ExamResult>>() {
                        }.getType();
                        // The JSON text goes through ValidateUtil.convertToChinese before Gson
                        // maps it, in the same way for every reply type here.
                        dataList = gson.fromJson(ValidateUtil.convertToChinese(jsonExamResults.toString()), listType);

                        // A new adapter is attached on every reply rather than notifying the old
                        // one, so the rows always reflect the new dataList.
                        listView.setAdapter(new MyAdapter(getContext()));
                        getCourse();

                    }else if (NetConstant.FIND_SUBJECT == requestCode) {

                        Gson gson = new Gson();

                        JSONArray jsonSubjects = result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("subjects");
                        Type listType = new TypeToken<ArrayList<SubjectsBean>>() {
                        }.getType();
                        subjectList = gson.fromJson(ValidateUtil.convertToChinese(jsonSubjects.toString()), listType);

                        getGpaData();

                    }else if (NetConstant.GPA_ANALYSE == requestCode) {

                        Gson gson = new Gson();

                        JSONArray jsonExamResults = result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("examResults");
                        Type listType = new TypeToken<ArrayList<ExamResult>>() {
                        }.getType();
                        List<ExamResult> datas = gson.fromJson(ValidateUtil.convertToChinese(jsonExamResults.toString()), listType);
                        // The GPA shown is the scale of the first returned record; an empty or
                        // missing list leaves the "GPA:0.0" text set before the reload.
                        if (datas != null && datas.size()>0){
                            gpaTxt.setText("GPA:"+datas.get(0).getScale());
                        }

                    }else if(NetConstant.FIND_STUDENTS == requestCode){
                        Gson gson = new Gson();

                        JSONArray jsonStudents = result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("studentList");
                        Type listType = new TypeToken<ArrayList<UserBean>>() {
                        }.getType();
                        userList = gson.fromJson(ValidateUtil.convertToChinese(jsonStudents.toString()), listType);

                        setSpinnerDatas();
                    }
                } catch (Exception e) {
                    // A parse or lookup error is only printed, so the list and GPA text keep their
                    // previous values and the remaining requests in the chain are not sent.
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToast(getContext(), errorMsg);
            }
        } else { // 请求服务器出错
            ToastUtil.showToast(getContext(), errorMsg);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; then the clicked id picks the step. yearAdd and xqAdd move
        // forward by one, and yearPlus and xqPlus move back by one.
        super.onClick(v);
        if (v.getId() == R.id.yearAdd){
            setYearAndXq(1,0);
        }else if (v.getId() == R.id.yearPlus){
            setYearAndXq(-1,0);
        }else if (v.getId() == R.id.xqAdd){
            setYearAndXq(0,1);
        }else if (v.getId() == R.id.xqPlus){
            setYearAndXq(0,-1);
        }
    }

    /**
     * Binds each ExamResult to a row and recycles row views through ViewHolder tags.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context context;
        private HashMap<Integer, Boolean> isSelected;

        public MyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            isSelected = new HashMap<Integer, Boolean>();
        }

        @Override
        public int getCount() {
            // Reads the fragment's dataList when the list asks for it, so the count follows
            // whatever list the last reply assigned.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ExamResult; callers needing the record must
            // read dataList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // The record is captured as final so the click listener below shows that row's own
            // comments.
            final ExamResult examResult = dataList.get(position);

            ViewHolder holder;

            // A new row is inflated only when there is no recycled view to reuse; otherwise the
            // holder stored in its tag gives the text views without another lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.transcript_item, null);
                holder.codeTv =  convertView.findViewById(R.id.codeTv);
                holder.courseChTv =  convertView.findViewById(R.id.courseChTv);
                holder.courseEnTv =  convertView.findViewById(R.id.courseEnTv);
                holder.scoreTv =  convertView.findViewById(R.id.scoreTv);
                holder.teacherTv =  convertView.findViewById(R.id.teacherTv);



                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows alternate between two backgrounds by position parity. Both branches set a
            // background, so a recycled row never keeps the wrong stripe.
            if (position % 2 ==0){
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran_item_1));
            }else {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran_item_2));
            }

            holder.codeTv.setText(examResult.getCode());
            holder.courseEnTv.setText(examResult.getEnglishName());
            holder.courseChTv.setText(examResult.getChineseName());
            // Tapping the Chinese course name opens a dialog titled with that name that shows the
            // teacher's comments; its confirm button only dismisses it.
            holder.courseChTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getContext());

                    builder.setMessage(examResult.getComments());
                    builder.setTitle(examResult.getChineseName());
                    builder.setPositiveButton(R.string.confirm,
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });


                    builder.create().show();
                }
            });
            holder.scoreTv.setText(examResult.getScore());
            holder.teacherTv.setText(examResult.getTeachName());


            return convertView;
        }

        public class ViewHolder {
            public TextView codeTv;
            public TextView courseChTv;
            public TextView courseEnTv;
            public TextView scoreTv;
            public TextView teacherTv;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }
    }



    public void setSpinnerDatas(){


        List<String> students = new ArrayList<>();
        // Names are added in userList order, so spinner position N maps to userList entry N in the
        // listener below.
        for (UserBean userBean : userList) {
            students.add(userBean.getNickname());
        }

        // The first user is selected by default; this relies on userList having at least one
        // entry.
        studentId = userList.get(0).getId();

        studentList.attachDataSource(new LinkedList<String>(students));
        studentList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing student resets the GPA label at once, so the previous student's figure
                // is not shown while the new chain runs.
                studentId = userList.get(position).getId();
                gpaTxt.setText("GPA:0.0");
                getData(studentId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Loads data for the default selection straight away.
        getData(studentId);




    }
}
