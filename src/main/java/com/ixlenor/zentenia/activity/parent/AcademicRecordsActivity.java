/*
 * Shows a student's study records grouped by item name, each group as a titled block with its own
 * inner list. onCreate reads the title and student id from the extras, and getData posts the id to
 * the study record endpoint. handleHttpMessage parses the studyRecordList array and files each
 * record in data under its item name, while keys keeps the order in which each name was first
 * seen; only then does it attach MyAdapter. MyAdapter draws one block per key and gives it a
 * MyAdapter1 over that group's records. Tapping a record row or its button opens AcademicActivity
 * with the title, the student id and that record's subject id.
 */
package com.ixlenor.zentenia.activity.parent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.ixlenor.zentenia.widget.FillListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Used for：课业考试记录页面
 */

public class AcademicRecordsActivity extends ToolBarActivity {
    ListView listView;
    /**
     * Records for each item name; each list keeps the order in which the records arrived.
     */
    Map<String,ArrayList<ExamRecordBean>> data=new HashMap<>();
    /**
     * Its size matches data's, because a name is added here exactly when a new map entry is made,
     * so position i of the outer list shows keys.get(i).
     */
    List<String> keys=new ArrayList<>();
    String academicName;
    String studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academic_records);
        // The title is also passed on unchanged to AcademicActivity when a record is tapped.
        academicName=getIntent().getExtras().getString("growdata_academic");
        listView= (ListView) findViewById(R.id.academic_listview);
        setTopBar(academicName);
        studentId=getIntent().getExtras().getString("studentId");
        getData();
    }

    public void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", studentId);
        netHelper.postStringRequest(NetConstant.studyRecord, params, NetConstant.STUDY_RECORD);
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        // When isSuccess is false nothing happens. Exceptions inside the block, such as a missing
        // resultData key, are printed and the list stays unbound.
        if (isSuccess) {
            try {
                if (errcode == NetConstant.RESULT_OK) {// 接口调用成功
                    if (NetConstant.STUDY_RECORD == requestCode) {
                        Gson gson = new Gson();
                        JSONArray jsonRecords = result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("studyRecordList");
                        Type listTypeRecord = new TypeToken<ArrayList<ExamRecordBean>>() {
                        }.getType();
                        List<ExamRecordBean> recordBeanList = gson.fromJson(ValidateUtil.convertToChinese(jsonRecords.toString()), listTypeRecord);
                        // group records by item name, keeping first-seen order in keys
                        for (ExamRecordBean examRecordBean:recordBeanList){
                            // A null list means this name has not been seen yet. For item names A,
                            // B, A arriving in that order, keys ends as [A, B] and data as A →
                            // [1st, 3rd], B → [2nd], so two blocks are shown.
                            ArrayList<ExamRecordBean> records=data.get(examRecordBean.getItemName());
                            if(records == null){
                                records=new ArrayList<>();
                                data.put(examRecordBean.getItemName(),records);
                                keys.add(examRecordBean.getItemName());
                            }
                            records.add(examRecordBean);
                        }
                        // The adapter is created only after grouping, so getCount and getView read
                        // the finished map.
                        MyAdapter adapter=new MyAdapter(this);
                        listView.setAdapter(adapter);
                    }else {
                        ToastUtil.showToast(getApplicationContext(), errorMsg);
                    }
                } else{
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }


    /**
     * Outer adapter with one block per item name.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Counts groups, not records.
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_academic_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_tv);
                holder.fillListView= (FillListView) convertView.findViewById(R.id.item_fv_1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A new inner adapter is built on every call, so a recycled block gets the records of
            // its current key rather than those of the block it showed before.
            MyAdapter1 adapter=new MyAdapter1(mContext,data.get(keys.get(position)));
            holder.fillListView.setAdapter(adapter);
            holder.title.setText(keys.get(position));
            return convertView;
        }
    }

    static class ViewHolder {
        public FillListView fillListView;
        public TextView title;
    }

    /**
     * Inner adapter over the records of one group.
     */
    public class MyAdapter1 extends BaseAdapter {
        private LayoutInflater mInflater = null;
        ArrayList<ExamRecordBean> list;

        private MyAdapter1(Context context, ArrayList<ExamRecordBean> list) {
            mInflater = LayoutInflater.from(context);
            this.list=list;
        }

        @Override
        public int getCount() {
            return list.size();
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
        public View getView(int position, View convertView1, ViewGroup parent) {
            ViewHolder1 holder;
            // Declared final so the click listeners below can capture the record at this position.
            final ExamRecordBean examRecordBean=list.get(position);
            if (convertView1 == null) {
                holder = new ViewHolder1();
                convertView1 = mInflater.inflate(R.layout.activity_academic_item_item, null);
                holder.textView=(TextView) convertView1.findViewById(R.id.item_item_tv);
                holder.textView1=(TextView) convertView1.findViewById(R.id.item_item_tv1);
                holder.textView2=(TextView) convertView1.findViewById(R.id.item_item_tv2);
                holder.button= (Button) convertView1.findViewById(R.id.item_item_tv3);
                convertView1.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView1.getTag();
            }
            holder.textView.setText(examRecordBean.getSubjectName());
            holder.textView1.setText(examRecordBean.getDiffLevel());
            holder.textView2.setText(examRecordBean.getScore());
            // Listeners are set on every call, not only when the row is inflated, so a recycled
            // row opens the record it now shows.
            convertView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    bundle.putString("academicName",academicName);
                    bundle.putString("studentId",studentId);
                    bundle.putString("subjectId",examRecordBean.getSubjectId());
                    openActivity(AcademicActivity.class,bundle);
                }
            });
            // The button opens the same detail screen with the same extras as tapping the row.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    bundle.putString("academicName",academicName);
                    bundle.putString("studentId",studentId);
                    bundle.putString("subjectId",examRecordBean.getSubjectId());
                    openActivity(AcademicActivity.class,bundle);
                }
            });
            return convertView1;
        }
    }
    /**
     * Holds the three text fields and the button of one record row.
     */
    static class ViewHolder1 {
        public TextView textView;
        public TextView textView1;
        public TextView textView2;
        public Button button;
    }
}
