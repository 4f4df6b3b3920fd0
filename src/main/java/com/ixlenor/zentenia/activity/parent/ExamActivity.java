/*
 * Shows one student's test results in a list. onCreate reads a page title and a student id from
 * the launching intent, then getData posts a results request through netHelper. The reply arrives
 * in handleHttpMessage, which parses the JSON array into data and only then attaches MyAdapter, so
 * the adapter always reads a list that has been filled. Each row shows a subject name, a test time
 * and a score.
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
import com.ixlenor.zentenia.bean.TestBean;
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
 * 考试成绩
 */
public class ExamActivity extends ToolBarActivity {

    ListView listView;

    /**
     * Stays null until a successful FIND_TEST_RESULTS reply is parsed; MyAdapter reads it directly
     * for its count and its rows.
     */
    List<TestBean> data;

    String studentId;

    String examName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam);

        // Both extras are read through getExtras(), so the activity must be started with a Bundle
        // holding "growdata_ex", used as the toolbar title, and "studentId".
        examName = getIntent().getExtras().getString("growdata_ex");

        setTopBar(examName);

        listView = (ListView) findViewById(R.id.exam_listview);

        studentId = getIntent().getExtras().getString("studentId");

        getData();
    }

    //获取数据
    public void getData() {
        Map<String, String> params = new HashMap<>();
        // The student id is sent under the "userId" key; FIND_TEST_RESULTS is the request code
        // handleHttpMessage matches to recognise this reply.
        params.put("userId", studentId);
        netHelper.postStringRequest(NetConstant.findTestResults, params, NetConstant.FIND_TEST_RESULTS);

    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();

        try {
            // When isSuccess is false nothing is shown and the list stays empty; a success with a
            // reply code other than RESULT_OK, or with another request code, shows the server's
            // reply message as a toast.
            if (isSuccess) {
                if (errcode == NetConstant.RESULT_OK) {
                    if (NetConstant.FIND_TEST_RESULTS == requestCode) {
                        Gson gson = new Gson();
                        // Expects resultData.characters to be a JSON array; a missing key throws a
                        // JSONException, which the catch below only prints, so no adapter is set.
                        JSONArray jsonResults = result.getJsonObject().getJSONObject("resultData").getJSONArray("characters");
                        Type listTypeResult = new TypeToken<ArrayList<TestBean>>() {
                        }.getType();
                        // The array text is passed through ValidateUtil.convertToChinese before
                        // Gson maps each element to a TestBean using the TypeToken list type.
                        data = gson.fromJson(ValidateUtil.convertToChinese(jsonResults.toString()), listTypeResult);
                        // A new adapter is built for each reply, so a second reply replaces the
                        // shown list instead of adding to it.
                        MyAdapter adapter = new MyAdapter(this);
                        listView.setAdapter(adapter);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), errorMsg);
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Only called once data has been assigned, because the adapter is attached right after
            // parsing.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index rather than the TestBean; getView reads the bean from
            // data itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TestBean testBean = data.get(position);
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_haracter_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_test);
                holder.info = (TextView) convertView.findViewById(R.id.item_result);
                holder.item_remark = (TextView) convertView.findViewById(R.id.item_remark);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // title gets the subject name, info the test time and item_remark the score.
            holder.title.setText(testBean.getSubjectName());
            holder.info.setText(testBean.getTesttime());
            holder.item_remark.setText(testBean.getScore());

            return convertView;
        }
    }

    static class ViewHolder {
        public TextView title;
        public TextView info;
        public TextView item_remark;
    }
}
