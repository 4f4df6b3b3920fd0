/*
 * Fetches one category of content items and lists their titles in a striped list. Tapping a row
 * opens CollegeABCItemActivity with that item's id, content and title. getData posts the request;
 * handleHttpMessage parses the contentItems array into CollegeAbcBean objects, appends them to
 * dataList, and sets a new MyAdapter. The adapter reads dataList from the fragment. It has the
 * same structure as CollegeCounselingABCFragment, with its own category code, layouts and view
 * ids.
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

public class DynamicallyBoundIndexFragment extends BaseFragment {
    ListView listView;
    MyAdapter adapter;
    /**
     * handleHttpMessage appends to this list; the adapter reads it for its count and rows.
     */
    List<CollegeAbcBean> dataList = new ArrayList<CollegeAbcBean>();
    View view;
    /**
     * Sent as the categoryCode request parameter. It is the only request parameter, so it alone
     * selects which items come back.
     */
    String categoryCode = "001001001001002";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflate-and-fetch step runs only while no view is cached. Returning the cached view
        // afterwards means one request per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_dynamically, container, false);
            listView = (ListView) view.findViewById(R.id.dyna_lv);
            getData();
        }
        return view;
    }


    /**
     * The reply reaches handleHttpMessage tagged with FIND_CONTENT_LIST, which is how it is told
     * apart from other requests.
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
                        // Each entry needs content, title and id as strings. If one is missing,
                        // the JSON call throws and the catch logs it. Beans appended before that
                        // entry remain, but no adapter is set. With two good entries, dataList
                        // grows by two and the list shows two rows.
                        for (int i = 0; i < jsonItems.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonItems.get(i);
                            CollegeAbcBean collegeAbcBean = new CollegeAbcBean();
                            collegeAbcBean.setContent(jsonObject.getString("content"));
                            collegeAbcBean.setTitle(jsonObject.getString("title"));
                            collegeAbcBean.setId(jsonObject.getString("id"));
                            dataList.add(collegeAbcBean);
                        }
                        // A fresh adapter per reply. It takes only the context, since the rows
                        // come from the fragment's dataList.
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
         * A new row is inflated and its title view stored in a ViewHolder tag only when
         * convertView is null. Otherwise the tag is reused.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {


            final CollegeAbcBean collegeAbcBean = dataList.get(position);

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_dyna_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.dyna_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rebind on every call so recycled rows open their current item
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These three keys are what CollegeABCItemActivity receives for the tapped
                    // item.
                    Bundle bundle = new Bundle();
                    bundle.putString("contentId", collegeAbcBean.getId());
                    bundle.putString("content", collegeAbcBean.getContent());
                    bundle.putString("title", collegeAbcBean.getTitle());
                    openActivity(CollegeABCItemActivity.class, bundle);
                }
            });


            // Even positions get coll_item_1 and odd ones coll_item_2; for example, row 4 gets
            // coll_item_1. Both branches assign a drawable, so a recycled row takes its new
            // position's stripe.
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
