/*
 * Shows a user's service records in an expandable list with eight fixed groups, and picks the user
 * from a spinner. onCreateView builds the views once and gives every group an empty list. It then
 * either uses the logged-in student directly or asks the server for a student list, and
 * handleHttpMessage answers both requests. A student reply fills the spinner and requests records
 * for the first entry. A records reply replaces all eight group lists in map and installs a fresh
 * adapter. The parent list, map and studentId are shared state that the adapter and the handlers
 * read.
 */
package com.ixlenor.zentenia.fragment.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.ServiceRecord;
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

public class ServiceRecordFragment extends BaseFragment {

    /**
     * Inflated once and kept; later onCreateView calls return it as is, so setup and the first
     * requests run only on the first call.
     */
    View view;
    NiceSpinner studentList;

    ExpandableListView expandableListView;
    //父级菜单名称
    List<String> parent = null;
    //父级菜单名称到对应子条目列表的映射
    Map<String, List<ServiceRecord>> map = new HashMap<String, List<ServiceRecord>>();

    List<Map<String,Object>> data;

    MyAdapter adapter;

    /**
     * Users offered by the spinner, in spinner order, so a selection at position i maps to
     * userList.get(i).
     */
    List<UserBean> userList;

    /**
     * Sent as userId by getData; setSpinnerDatas sets it to the first user, and each later
     * selection sets it to the chosen user.
     */
    String studentId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_servicerecord, container, false);
            studentList = (NiceSpinner)view.findViewById(R.id.studentList);
            expandableListView = (ExpandableListView)view.findViewById(R.id.list);
            // initData must run before any request so that parent and map hold all eight keys when
            // a reply arrives and when the adapter first draws.
            initData();
            // A student account sees only its own records, so the spinner gets a one-entry list
            // built from the logged-in user and no student-list request is sent.
            if(STUDENT.equals(MyApplication.getInstance().getUserInfo().getType())){
                userList = new ArrayList<UserBean>();
                userList.add(MyApplication.getInstance().getUserInfo());
                setSpinnerDatas();
                getData();
            }else {
                // Other account types fetch their students first; the records request follows in
                // handleHttpMessage.
                getUsers();
            }

        }
        return view;
    }

    /**
     * Defines the eight group labels in display order and maps each one to a single shared,
     * initially empty list, so every group shows zero children until the records reply arrives;
     * this order must match the vl/tl order that handleHttpMessage assigns.
     */
    public void initData(){
        parent = new ArrayList<String>();
        parent.add("家庭访谈");
        parent.add("学校访谈");
        parent.add("专家咨询");
        parent.add("HW辅导");
        parent.add("课程辅导");
        parent.add("伴学导师");
        parent.add("热线电话");
        parent.add("用户留言");
        //父级列表对应子级列表的映射
        List<ServiceRecord> contentlist  = new ArrayList<ServiceRecord>();
        map.put(parent.get(0), contentlist);
        map.put(parent.get(1), contentlist);
        map.put(parent.get(2), contentlist);
        map.put(parent.get(3), contentlist);
        map.put(parent.get(4), contentlist);
        map.put(parent.get(5), contentlist);
        map.put(parent.get(6), contentlist);
        map.put(parent.get(7), contentlist);
        // An adapter is set at once so the eight group headers show before any records are loaded.
        expandableListView.setAdapter(new MyAdapter());
    }

    /**
     * Asks for the students linked to the logged-in user; the reply comes back tagged
     * FIND_STUDENTS.
     */
    public void getUsers(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", MyApplication.getInstance().getUserInfo().getId());
        netHelper.postStringRequest(NetConstant.findStudentListByUser, params, NetConstant.FIND_STUDENTS);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests the records of whichever user studentId currently holds; the reply comes back
     * tagged FIND_REAL_TIME_INFO.
     */
    public void getData(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", studentId);
        netHelper.postStringRequest(NetConstant.findUserRealTimeInfo, params, NetConstant.FIND_REAL_TIME_INFO);
    }

    /**
     * Routes replies by request code. A reply with isSuccess false is dropped with no message,
     * while a non-OK reply code or an unknown request code shows the server message. Any
     * exception, including a missing JSON key, is only printed.
     */
    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        try {
            if (isSuccess) {
                if (errcode == NetConstant.RESULT_OK) {
                    // All eight arrays are parsed before map is touched, so if any key is missing
                    // the JSONException skips every put and the previous lists stay shown.
                    if (NetConstant.FIND_REAL_TIME_INFO == requestCode) {
                        Gson gson = new Gson();
                        Type listType;
                        List<ServiceRecord> vl1;
                        List<ServiceRecord> vl2;
                        List<ServiceRecord> vl3;
                        List<ServiceRecord> tl1;
                        List<ServiceRecord> tl2;
                        List<ServiceRecord> tl3;
                        List<ServiceRecord> tl4;
                        List<ServiceRecord> tl5;
                        listType = new TypeToken<ArrayList<ServiceRecord>>() {
                        }.getType();
                        vl1 = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("vl1").toString()), listType);
                        vl2 = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("vl2").toString()), listType);
                        vl3 = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("vl3").toString()), listType);
                        tl1 = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("tl1").toString()), listType);
                        tl2 = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("tl2").toString()), listType);
                        tl3 = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("tl3").toString()), listType);
                        tl4 = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("tl4").toString()), listType);
                        tl5 = gson.fromJson(ValidateUtil.convertToChinese(result.getJsonObject()
                                .getJSONObject("resultData").getJSONArray("tl5").toString()), listType);
                        // The three vl arrays fill groups 0 to 2 and the five tl arrays fill
                        // groups 3 to 7; for example, a record in tl2 lands under parent.get(4),
                        // the fifth label.
                        map.put(parent.get(0), vl1);
                        map.put(parent.get(1), vl2);
                        map.put(parent.get(2), vl3);
                        map.put(parent.get(3), tl1);
                        map.put(parent.get(4), tl2);
                        map.put(parent.get(5), tl3);
                        map.put(parent.get(6), tl4);
                        map.put(parent.get(7), tl5);
                        // A new adapter is set rather than changing the old one, which makes the
                        // list read the updated map.
                        expandableListView.setAdapter(new MyAdapter());
                    }else if(NetConstant.FIND_STUDENTS == requestCode) {
                        Gson gson = new Gson();
                        JSONArray jsonStudents = result.getJsonObject().getJSONObject("resultData").getJSONArray("studentList");
                        Type listType = new TypeToken<ArrayList<UserBean>>() {
                        }.getType();
                        userList = gson.fromJson(
                                ValidateUtil.convertToChinese(jsonStudents
                                        .toString()), listType);
                        // The first student's records load at once, as for a student account.
                        setSpinnerDatas();
                        getData();
                    } else {
                        ToastUtil.showToast(getContext(),errorMsg);
                    }
                } else {
                    ToastUtil.showToast(getContext(),errorMsg);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinner with nicknames in userList order and sets studentId to the first user
     * before any selection happens. userList needs at least one entry, or get(0) throws.
     */
    public void setSpinnerDatas(){
        List<String> students = new ArrayList<>();
        for (UserBean userBean : userList) {
            students.add(userBean.getNickname());
        }
        studentId =  userList.get(0).getId();
        List<String> dataset = new LinkedList<>(students);
        studentList.attachDataSource(dataset);
        // Each selection requests records for the user at that position; the listener is replaced
        // every time this method runs.
        studentList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                studentId = userList.get(position).getId();
                getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //定义一个自己的适配器
    class MyAdapter extends BaseExpandableListAdapter {

        /**
         * Finds the child through the group label, so parent and map must hold the same keys.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            //通过条目标题获取字条目内容
            String key = parent.get(groupPosition);
            return map.get(key).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        //通过此方法设置当前条目样式
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // ServiceRecordFragment.this.parent is needed here because the method's own parent
            // argument is the ViewGroup.
            final ServiceRecord record = map.get(ServiceRecordFragment.this.parent.get(groupPosition))
                    .get(childPosition);

            // A row is inflated, with no parent, only when there is no convertView to reuse.
            if (convertView==null){
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_children_record, null);
            }
            TextView item_remark=(TextView)convertView.findViewById(R.id.item_remark);
            TextView item_test=(TextView)convertView.findViewById(R.id.item_test);
            // Shows the first ten characters of createTime; a null value or one shorter than ten
            // characters throws here.
            item_test.setText(record.getCreateTime().substring(0,10));
            // The remark uses the first non-empty value of comments, title, addressDesc and
            // timeSpan. If all four are empty, setText is skipped and a reused row keeps its
            // earlier text.
            if(!TextUtils.isEmpty(record.getComments())) {
                item_remark.setText(record.getComments());
            }else if(!TextUtils.isEmpty(record.getTitle())){
                item_remark.setText(record.getTitle());
            }else if(!TextUtils.isEmpty(record.getAddressDesc())){
                item_remark.setText(record.getAddressDesc());
            }else if(!TextUtils.isEmpty(record.getTimeSpan())){
                item_remark.setText(record.getTimeSpan());
            }
            // Every child row is set to full width and 80 pixels high.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 80);
            convertView.setLayoutParams(lp);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            //通过组id获取当前二级条目的数量
            String key = parent.get(groupPosition);
            // Returns the size of that group's list; before the records reply this is 0 for all
            // groups, because they share the empty list from initData.
            return map.get(key).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            //获取目录(一级条目)的总数
            return parent.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            //目录ID
            return groupPosition;
        }

        /**
         * Builds a new TextView on every call, ignoring convertView, and writes the group label
         * into it; isExpanded does not change the look.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            //设置返回View对象的样式,此时我设置的是TextView
            TextView tv = this.getGroupView();

             //将目录名获取到目录条目中
            tv.setText(ServiceRecordFragment.this.parent.get(groupPosition));
            return tv;
        }

        /**
         * The ids reported here are the positions returned by getGroupId and getChildId.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            //二级条目可被选中
            return true;
        }

         //定义一个方法，用于设置目录条目的样式
        public TextView getGroupView() {
             // 直接创建一个存放文字的TextView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 80);
            // Group headers are 80 pixels high, like the child rows, with 60 pixels of left
            // padding before the label.
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(lp);
             // 设置文字内容居中方式
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
             // 设置textview的内边距
            textView.setPadding(60, 0, 0, 0);
             //设置目录条目内容文字颜色
            textView.setTextColor(getResources().getColor(R.color.black_dark));
            return textView;
        }

    }
}
