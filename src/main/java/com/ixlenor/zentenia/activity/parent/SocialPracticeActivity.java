/*
 * Shows a student's records in five fixed groups in an expandable list, loaded with a single POST
 * request. onCreate fills the group titles, reads the student id from the intent extras and sends
 * the request. handleHttpMessage parses five JSON arrays from the reply into a title-to-list map
 * and only then attaches MyAdapter. The adapter reads the shared parent list and map, so both must
 * be filled before it is set. Tapping a row opens a dialog showing its name, description and
 * result.
 */
package com.ixlenor.zentenia.activity.parent;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.PractiseBean;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.CustomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialPracticeActivity extends ToolBarActivity
{

    /**
     * Group titles in display order. Each entry is also the key used to find that group's rows in
     * map.
     */
    List<String> parent = null;
    /**
     * Stays null until a successful reply is parsed. The adapter is not attached before then, so
     * the adapter's map lookups never run against null.
     */
    Map<String, List<PractiseBean>> map = null;
    String socialName;
    ExpandableListView expandableListView;
    String studentId;

    /**
     * The steps run in a fixed order. The group titles are built before the reply can arrive, and
     * studentId is read before getData sends it.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_practice);
        // getExtras() is dereferenced directly, so starting this screen without extras throws
        // here.
        socialName = getIntent().getExtras().getString("growdata_social");

        expandableListView = (ExpandableListView) findViewById(R.id.social_expand);

        setTopBar(socialName);
        initData();
        studentId = getIntent().getExtras().getString("studentId");
        getData();
    }

    /**
     * Fills the five titles. They must stay character-for-character equal to the keys put into map
     * in handleHttpMessage; otherwise map.get returns null and the adapter throws when counting
     * children.
     */
    public void initData()
    {
        parent = new ArrayList<String>();
        parent.add("学术成就");
        parent.add("社会实践");
        parent.add("拓展训练");
        parent.add("实习经历");
        parent.add("音体美才能");
    }

    /**
     * Posts the student id as "userId". The reply comes back to handleHttpMessage tagged with
     * FIND_SOCIAL_PRACTICES.
     */
    public void getData()
    {
        Map<String, String> params = new HashMap<>();
        params.put("userId", studentId);
        netHelper.postStringRequest(NetConstant.findSocialPractices, params, NetConstant.FIND_SOCIAL_PRACTICES);
    }


    /**
     * Nothing is shown when the network call itself fails (isSuccess false). A non-OK business
     * code shows the server's message.
     */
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

                    if (NetConstant.FIND_SOCIAL_PRACTICES == requestCode)
                    {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<PractiseBean>>()
                        {
                        }.getType();
                        // Each array is turned back into a JSON string and passed through
                        // ValidateUtil.convertToChinese before Gson maps it to PractiseBean
                        // objects. The reply key for internships is "internship" (singular),
                        // unlike the other four keys.
                        List<PractiseBean> academics = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject().getJSONObject
                                ("resultData").getJSONArray("academics").toString()), listType);

                        List<PractiseBean> socials = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject().getJSONObject
                                ("resultData").getJSONArray("socials").toString()), listType);

                        List<PractiseBean> expands = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject().getJSONObject
                                ("resultData").getJSONArray("expands").toString()), listType);

                        List<PractiseBean> internships = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("internship").toString()), listType);

                        List<PractiseBean> arts = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject().getJSONObject
                                ("resultData").getJSONArray("arts").toString()), listType);


                        // A new map replaces any earlier one, so a repeated reply rebuilds the
                        // whole list.
                        map = new HashMap<String, List<PractiseBean>>();
                        map.put("学术成就", academics);
                        map.put("社会实践", socials);
                        map.put("拓展训练", expands);
                        map.put("实习经历", internships);
                        map.put("音体美才能", arts);
                        // Attaching the adapter here is what makes the list appear. If any array
                        // is missing or fails to parse, the catch below runs first and the list
                        // stays empty.
                        expandableListView.setAdapter(new MyAdapter());
                    } else
                    {
                        ToastUtil.showToast(getApplicationContext(), errorMsg);
                    }

                } else
                {
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Serves rows from the activity's parent list and map. Group positions index parent, and child
     * positions index the list stored under that group's title.
     */
    class MyAdapter extends BaseExpandableListAdapter
    {

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            String groupTitle = parent.get(groupPosition);// 取出父类的数据
            return map.get(groupTitle).get(childPosition);// 跟进父类数据把子类集合中的数据取出返回
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Ids are plain positions. They are only unique within one group.
            return childPosition;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parentView)
        {
            // Looks the bean up the same way getChild does: group position to title, then title to
            // list.
            final PractiseBean practiseBean = map.get(parent.get(groupPosition)).get(childPosition);
            // A recycled row is reused. Only the first use of a view inflates layout_children.
            if (convertView == null)
            {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.layout_children, null);
            }
            TextView item_result = (TextView) convertView.findViewById(R.id.item_result);
            TextView item_remark = (TextView) convertView.findViewById(R.id.item_remark);
            TextView item_test = (TextView) convertView.findViewById(R.id.item_test);
            TextView item_hj = (TextView) convertView.findViewById(R.id.item_hj);
            // 依次对数据进行添加

            item_test.setText(practiseBean.getName());
            item_result.setText(practiseBean.getDescription());
            item_remark.setText(practiseBean.getCreatetime() + "\n" + practiseBean.getEndtime());
            item_hj.setText(practiseBean.getResult());
            // Every child row is forced to full width and a fixed height of 80 pixels. The
            // two-line remark text (start time, newline, end time) has to fit in that height.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 80);
            convertView.setLayoutParams(lp);
            // The listener captures this row's bean, so each row's dialog shows its own entry.
            // Both dialog buttons only dismiss.
            convertView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    CustomDialog.Builder builder = new CustomDialog.Builder(SocialPracticeActivity.this);
                    builder.setMessage(practiseBean.getDescription() + "\n" + practiseBean.getResult());
                    builder.setTitle(practiseBean.getName());
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {

            String groupTitle = parent.get(groupPosition);
            // Throws if the title has no entry in map. This is why the titles in initData and the
            // map keys must match.
            return map.get(groupTitle).size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return parent.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return parent.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView)
        {

            // A new TextView is built on every call. convertView is not used for group headers.
            TextView tv = getGroupView();
            tv.setText(parent.get(groupPosition));// 将数据添加到布局中
            return tv;
        }

        @Override
        public boolean hasStableIds()
        {
            // Reports stable ids even though the ids are positions. This holds because the groups
            // and their lists do not change after the adapter is set.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        /**
         * Builds a header view 80 pixels tall. The text is vertically centred, left aligned and
         * indented 60 pixels.
         */
        public TextView getGroupView()
        {
            // 设置控件的布局
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 80);
            TextView textView = new TextView(SocialPracticeActivity.this.getApplicationContext());// 设置textview
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);// 设置布局的对齐方式
            textView.setPadding(60, 0, 0, 0);
            textView.setTextColor(getResources().getColor(R.color.black_dark));
            return textView;
        }
    }

}
