/*
 * Shows the exam records of one student for one subject as a list. onCreate reads the title,
 * student id and subject id from the launching intent's extras, and getData posts the two ids to
 * the study record detail endpoint. The reply arrives in handleHttpMessage, which parses the
 * studyRecordDetailList array into data and only then attaches MyAdapter, so the adapter reads a
 * list that is already filled. Each row shows an exam name and its score.
 */
package com.ixlenor.zentenia.activity.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.ExamRecordBean;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Used for：课业考试记录详情页面
 */
public class AcademicActivity extends ToolBarActivity{
    /**
     * The list is bound once, after the record reply has been parsed.
     */
    ListView listView;
    String academicName;
    String studentId;
    String subjectId;
    /**
     * Filled by handleHttpMessage and null until the reply arrives, which is why the adapter is
     * created only after this is set.
     */
    List<ExamRecordBean> data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic);
        academicName=getIntent().getExtras().getString("academicName");
        setTopBar(academicName);
        listView= (ListView) findViewById(R.id.ent_list);
        // Both ids must be read before getData runs, because the request sends them as userId and
        // subjectId.
        studentId=getIntent().getExtras().getString("studentId");
        subjectId=getIntent().getExtras().getString("subjectId");
        getData();
    }

    public void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", studentId);
        params.put("subjectId", subjectId);
        // The request code given here is what handleHttpMessage compares against getRequestCode()
        // to pick its parsing branch.
        netHelper.postStringRequest(NetConstant.studyRecordDetail, params, NetConstant.STUDY_RECORD_DETAIL);
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        // Any failure while reading resultData or parsing, such as a missing key, is caught below
        // and only printed, and the list stays unbound.
        try {
            if (isSuccess) {
                // A reply whose code isn't RESULT_OK shows its reply message as a toast, while a
                // reply with isSuccess false is dropped without any message.
                if (errcode == NetConstant.RESULT_OK) {// 接口调用成功
                    if (NetConstant.STUDY_RECORD_DETAIL == requestCode) {
                        Gson gson = new Gson();
                        JSONArray jsonRecords = result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("studyRecordDetailList");
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds ExamRecordBean objects rather than plain maps.
                        Type listTypeRecord = new TypeToken<ArrayList<ExamRecordBean>>() {
                        }.getType();
                        data = gson.fromJson(ValidateUtil.convertToChinese(jsonRecords.toString()), listTypeRecord);
                        MyAdapter adapter=new MyAdapter(this);
                        listView.setAdapter(adapter);
                    }else {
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
     * Adapts data to rows; getItem and getItemId both return the position, not a record.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final ExamRecordBean examRecordBean=data.get(position);
            // A row is inflated only when no recycled view is given, and its two text views are
            // kept in a ViewHolder stored as the tag, so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_entrance_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_test);
                holder.info= (TextView) convertView.findViewById(R.id.item_result);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(examRecordBean.getExamName());
            holder.info.setText(examRecordBean.getScore());
            return convertView;
        }
    }

    static class ViewHolder {
        public TextView title;

        public TextView info;
    }
}
