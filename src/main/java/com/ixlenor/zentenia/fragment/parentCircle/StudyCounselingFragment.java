/*
 * Shows the titles of one fixed category's content items in a list. getData runs from the first
 * onCreateView and posts categoryCode under the FIND_CONTENT_LIST request code. handleHttpMessage
 * builds a CollegeAbcBean from each entry of resultData.contentItems, adds it to dataList and
 * attaches a new MyAdapter. The adapter reads dataList for each row, alternates two backgrounds
 * and opens CollegeABCItemActivity with the tapped item's id, content and title.
 */
package com.ixlenor.zentenia.fragment.parentCircle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.college.CollegeABCItemActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.CollegeAbcBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.fragment.BaseFragment;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyCounselingFragment extends BaseFragment {
    View view;
    ListView listView;
    MyAdapter adapter;
    /**
     * Written by handleHttpMessage and read by MyAdapter; the list shows one row per element.
     */
    List<CollegeAbcBean> dataList = new ArrayList<>();
    String categoryCode = "001002001002";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and the load started only while the view field is still null;
        // later calls reuse the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_college_abc, container, false);
            listView = (ListView) view.findViewById(R.id.college_lv);
            getData();
        }
        return view;
    }


    /**
     * The result comes back through handleHttpMessage, which matches it by the FIND_CONTENT_LIST
     * code passed last.
     */
    public void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("categoryCode", "" + categoryCode);
        netHelper.postStringRequest(NetConstant.findContentList, params, NetConstant.FIND_CONTENT_LIST);
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        // A failed request and a reply code other than RESULT_OK both toast the reply message; an
        // OK reply is parsed only for FIND_CONTENT_LIST.
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        try {
            if (isSuccess) {
                if (NetConstant.RESULT_OK == errcode) {
                    if (NetConstant.FIND_CONTENT_LIST == requestCode) {

                        Gson gson = new Gson();
                        // Entries of resultData.contentItems must be objects with id, title and
                        // content. A missing key is caught below and printed; entries added before
                        // it stay in dataList and no new adapter is set.
                        JSONArray jsonItems = result.getJsonObject().getJSONObject("resultData").getJSONArray("contentItems");
                        for (int i = 0; i < jsonItems.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonItems.get(i);
                            CollegeAbcBean collegeAbcBean = new CollegeAbcBean();
                            collegeAbcBean.setContent(jsonObject.getString("content"));
                            collegeAbcBean.setTitle(jsonObject.getString("title"));
                            collegeAbcBean.setId(jsonObject.getString("id"));
                            // Adds to what dataList already holds; a reply of five items adds five
                            // rows, in reply order.
                            dataList.add(collegeAbcBean);
                        }
                        // The adapter reads dataList directly, so attaching it shows every item
                        // collected so far.
                        adapter = new MyAdapter(getContext());
                        listView.setAdapter(adapter);
                    }
                } else {
                    ToastUtil.showToast(getContext(), errorMsg);
                }
            } else {
                ToastUtil.showToast(getContext(), errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyAdapter extends BaseAdapter {

        private MyAdapter MyAdapter;
        private LayoutInflater inflater = null;
        private Context context;

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        private HashMap<Integer, Boolean> isSelected;

        public MyAdapter(Context context, String[] beans) {

        }

        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            isSelected = new HashMap<Integer, Boolean>();

        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * Returns the position rather than the bean; getView indexes dataList itself.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CollegeAbcBean collegeAbcBean = dataList.get(position);
            ViewHolder holder;
            // Inflation and the title lookup happen once per new row view; a reused view gets its
            // holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_coll_item, null);

                holder.title = (TextView) convertView.findViewById(R.id.coll_item_tv);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every call, so a recycled row opens the item it shows now.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("contentId", collegeAbcBean.getId());
                    bundle.putString("content", collegeAbcBean.getContent());
                    bundle.putString("title", collegeAbcBean.getTitle());
                    openActivity(CollegeABCItemActivity.class, bundle);
                }
            });
            // Even positions use coll_item_1 and odd ones coll_item_2, so row 1 uses coll_item_2;
            // a recycled view keeps its previous background, so this runs on every call.
            if (position % 2 == 0) {

                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.coll_item_1));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.coll_item_2));
            }

            holder.title.setText(collegeAbcBean.getTitle());


            return convertView;
        }

        public class ViewHolder {

            public TextView title;
            public TextView info;
        }

    }
}
