/*
 * Shows a student's entrance planning: a header with season, entrance score, score description,
 * teacher and overall description, followed by a list of named plan items with their results.
 * onCreate reads the title and student id from the extras, finds the views and calls getData.
 * handleHttpMessage parses resultData's contents array into data and its data object into a
 * PlanBean, fills the header and then attaches MyAdapter. Tapping a row opens a dialog with that
 * item's name as the title and its result as the message.
 */
package com.ixlenor.zentenia.activity.parent;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.PlanBean;
import com.ixlenor.zentenia.bean.PlanContent;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.CustomDialog;
import com.ixlenor.zentenia.widget.FillListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Used for：升学规划界面
 */
public class EntrancePlanningActivity extends ToolBarActivity{
    FillListView listView;
    String entranceName;
    TextView entranceScore;
    TextView scoreDesc;
    TextView teacherName;
    TextView totalDesc;
    TextView ent_tv;
    String studentId;
    /**
     * Plan items parsed from contents; null until the reply arrives, and the adapter is attached
     * only after this is set.
     */
    List<PlanContent> data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance_planning);
        entranceName=getIntent().getExtras().getString("growdata_entrance");
        setTopBar(entranceName);
        listView= (FillListView) findViewById(R.id.ent_list);
        ent_tv= (TextView) findViewById(R.id.ent_tv);
        entranceScore= (TextView) findViewById(R.id.entranceScore);
        scoreDesc= (TextView) findViewById(R.id.scoreDesc);
        teacherName= (TextView) findViewById(R.id.teacherName);
        totalDesc= (TextView) findViewById(R.id.totalDesc);
        studentId=getIntent().getExtras().getString("studentId");
        getData();
    }

    public void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", studentId);
        // FIND_STUDY_PLAN tags this request so the reply handler takes the plan branch.
        netHelper.postStringRequest(NetConstant.findStudyPlan, params, NetConstant.FIND_STUDY_PLAN);
    }


    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        // A missing contents array or data object throws; the exception is caught and printed, and
        // the header and list are left unfilled.
        try {
            if (isSuccess) {
                if (errcode == NetConstant.RESULT_OK) {// 接口调用成功
                    if (NetConstant.FIND_STUDY_PLAN == requestCode) {
                        Gson gson = new Gson();
                        JSONArray contentArrays = result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("contents");
                        Type listType = new TypeToken<ArrayList<PlanContent>>() {
                        }.getType();
                        // This token describes a single object; the list token above is what
                        // carries the generic element type Gson needs for the plan items.
                        Type beanType=new TypeToken<PlanBean>(){}.getType();
                        // Both parts of the reply pass through ValidateUtil.convertToChinese
                        // before Gson parses them.
                        data = gson.fromJson(ValidateUtil.convertToChinese(contentArrays.toString()), listType);
                        PlanBean planBean=gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONObject("data").toString()),beanType);
                        // The header fields are filled before the list is bound.
                        ent_tv.setText(planBean.getSeason());
                        entranceScore.setText(planBean.getEntrancescore());
                        scoreDesc.setText(planBean.getEntrancedesc());
                        teacherName.setText(planBean.getTeacher());
                        totalDesc.setText(planBean.getTotaldesc());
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
     * Adapter over data; getItem and getItemId return the position.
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
            // Declared final so the click listener captures this row's item.
            final PlanContent planContent=data.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_entrance_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_test);
                holder.info= (TextView) convertView.findViewById(R.id.item_result);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(planContent.getName());
            holder.info.setText(planContent.getResult());
            // The listener is set on every getView call, so a reused row's click shows the item it
            // currently displays.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows the row's full result text, and both of its buttons only
                    // dismiss it.
                    CustomDialog.Builder builder = new CustomDialog.Builder(EntrancePlanningActivity.this);
                    builder.setMessage(planContent.getResult());
                    builder.setTitle(planContent.getName());
                    builder.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
            return convertView;
        }

    }

    /**
     * Cached in each row's tag so reused rows skip findViewById.
     */
    static class ViewHolder {
        public TextView title;

        public TextView info;
    }
}
