/*
 * Fetches one category of content items from the server and shows their titles in a striped list;
 * tapping a row opens CollegeABCItemActivity with that item. getData posts the request, and the
 * reply comes back through handleHttpMessage, which turns the contentItems array into
 * CollegeAbcBean objects appended to dataList. It then sets a new MyAdapter on the list. The
 * adapter holds no data of its own: it reads the fragment's dataList for both its count and its
 * rows.
 */
package com.ixlenor.zentenia.fragment.college;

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

public class CollegeCounselingABCFragment extends BaseFragment {

    ListView listView;
    MyAdapter adapter;
    /**
     * Written only by handleHttpMessage, which appends to it, and read by MyAdapter through
     * getCount and getView.
     */
    List<CollegeAbcBean> dataList = new ArrayList<CollegeAbcBean>();
    View view;
    /**
     * Sent as the categoryCode request parameter. DynamicallyBoundIndexFragment sends the same
     * request with a different code.
     */
    String categoryCode = "001001001001001";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and the request sent only when no view is cached. Later calls
        // return the same view, so the list is fetched once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_college_abc, container, false);
            listView = (ListView) view.findViewById(R.id.college_lv);
            getData();
        }
        return view;
    }


    /**
     * The request code FIND_CONTENT_LIST is how handleHttpMessage recognises the reply to this
     * call.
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
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        try {
            if (isSuccess) {

                if (NetConstant.RESULT_OK == errcode) {
                    if (NetConstant.FIND_CONTENT_LIST == requestCode) {
                        Gson gson = new Gson();
                        JSONArray jsonItems = result.getJsonObject().getJSONObject("resultData").getJSONArray("contentItems");
                        // For example, three entries in contentItems append three beans, and the
                        // adapter then reports a count of three. A missing content, title or id
                        // throws; the catch below logs it and no adapter is set, but beans parsed
                        // before the failing entry stay in dataList.
                        for (int i = 0; i < jsonItems.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonItems.get(i);
                            CollegeAbcBean collegeAbcBean = new CollegeAbcBean();
                            collegeAbcBean.setContent(jsonObject.getString("content"));
                            collegeAbcBean.setTitle(jsonObject.getString("title"));
                            collegeAbcBean.setId(jsonObject.getString("id"));
                            dataList.add(collegeAbcBean);
                        }
                        // A new adapter is built for each reply. It needs only the context because
                        // it reads dataList from the fragment.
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
        private LayoutInflater inflater = null;
        private Context context;
        private HashMap<Integer, Boolean> isSelected;

        public MyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            isSelected = new HashMap<Integer, Boolean>();
        }

        public MyAdapter(Context context, String[] beans) {
        }

        public class ViewHolder {
            public TextView title, info;
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A row is inflated and its TextView cached in a ViewHolder tag only when convertView is
         * null. A recycled row reuses its tag.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {


            final CollegeAbcBean collegeAbcBean = dataList.get(position);

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_coll_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.coll_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rebind on every call so recycled rows open their current item
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CollegeABCItemActivity receives the item's id, content and title under these
                    // three keys.
                    Bundle bundle = new Bundle();
                    bundle.putString("contentId", collegeAbcBean.getId());
                    bundle.putString("content", collegeAbcBean.getContent());
                    bundle.putString("title", collegeAbcBean.getTitle());
                    openActivity(CollegeABCItemActivity.class, bundle);
                }
            });


            // Stripes alternate by position: position 0 gets coll_item_1 and position 3 gets
            // coll_item_2. Both branches set a drawable so that a recycled row does not keep the
            // stripe of its old position.
            if (position % 2 == 0) {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.coll_item_1));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.coll_item_2));
            }
            holder.title.setText(collegeAbcBean.getTitle());


            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }


    }
}
