/*
 * Lists the visits returned for the logged-in user with the type filter "1,2", and lets the user
 * download a visit's report. onCreateView inflates once, wires two panels to open the application
 * and school-visit screens, and requests the list. onResume requests it again, so coming back from
 * those screens refreshes it. handleHttpMessage replaces dataList with the parsed visits and sets
 * a new adapter, whose rows read dataList by position.
 */
package com.ixlenor.zentenia.fragment.school;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.visits.ApplicationActivity;
import com.ixlenor.zentenia.activity.visits.SchoolVisitsActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.SchoolVisitsBean;
import com.ixlenor.zentenia.fragment.BaseFragment;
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
 * 委托访谈
 */

public class EntrustInterviewFragment extends BaseFragment {

    View view;

    LinearLayout linearLayout, linearLayout4;
    FillListView listView;
    List<SchoolVisitsBean> dataList = new ArrayList<>();
    String status = "0";
    /**
     * Read when the fragment object is built, so MyApplication must already hold the user info at
     * that point; the value then stays fixed for this instance.
     */
    String creatorId = MyApplication.getInstance().getUserInfo().getId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept; on later calls it is returned as is, and no listeners or
        // requests are added again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_interview, container, false);
            linearLayout = (LinearLayout) view.findViewById(R.id.inter_ll);
            linearLayout4 = (LinearLayout) view.findViewById(R.id.inter_ll_4);
            listView = (FillListView) view.findViewById(R.id.ent_lv);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ApplicationActivity.class));
                }
            });
            linearLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SchoolVisitsActivity.class));
                }
            });
            // On first display both this request and the one from onResume go out, so the list can
            // be filled twice.
            getData();
        }
        return view;
    }

    /**
     * Posts the user id and the type filter "1,2" as one comma-joined string; the reply comes back
     * tagged VISIT_LIST.
     */
    public void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", creatorId);
        params.put("type","1,2");
        netHelper.postStringRequest(NetConstant.visitList, params, NetConstant.VISIT_LIST);
    }

    /**
     * Refreshes on every resume, which covers coming back from the two activities started above.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    /**
     * A failed reply or a non-OK code shows the server message. A parse error is only printed and
     * leaves the current list and adapter in place.
     */
    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        if (isSuccess) {
            if (NetConstant.RESULT_OK == errcode) {
                try {
                    if (NetConstant.VISIT_LIST == requestCode) {
                        Gson gson = new Gson();
                        JSONArray jsonVisits = result.getJsonObject().getJSONObject("resultData").getJSONArray("visits");
                        Type listType = new TypeToken<ArrayList<SchoolVisitsBean>>() {
                        }.getType();
                        // dataList is replaced rather than cleared, and the fresh adapter makes
                        // the list read the new one.
                        dataList = gson.fromJson(
                                ValidateUtil.convertToChinese(jsonVisits
                                        .toString()), listType);
                        listView.setAdapter(new MyAdapter(getContext()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToast(getContext(), errorMsg);
            }
        } else {
            ToastUtil.showToast(getContext(), errorMsg);
        }
    }

    /**
     * Adapter over the fragment's dataList; it keeps no copy, so its count and rows follow
     * whatever list dataList refers to when it is asked.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;                        //上下文环境

        private LayoutInflater inflater;        //视图容器


        private HashMap<Integer, Boolean> isSelected;

        private MyAdapter MyAdapter;

        public MyAdapter(Context context, String[] beans) {

        }

        /**
         * Sets up the inflater that getView uses; isSelected starts empty.
         */
        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            isSelected = new HashMap<Integer, Boolean>();

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the visit.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SchoolVisitsBean schoolVisitsBean = dataList.get(position);
            ViewHolder holder = null;
            // New rows are inflated once and their views cached in a ViewHolder stored as the tag;
            // reused rows get the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_list_item, null);
                holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
                holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
                holder.ent_lv = (TextView) convertView.findViewById(R.id.ent_lv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                holder.tvReport = (TextView)convertView.findViewById(R.id.tvReport);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Backgrounds alternate by position: even rows get tran_item_1 and odd rows get
            // tran_item_2, so position 3 uses tran_item_2.
            if (position % 2 == 0) {
                convertView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.tran_item_1));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.tran_item_2));
            }
            // The report link shows only for visits that have materials. Its listener is set again
            // on each bind because a reused row may have held another visit, and the else branch
            // hides a link that a reused row had shown.
            if(schoolVisitsBean.getMaterials()!=null){
                holder.tvReport.setVisibility(View.VISIBLE);
                holder.tvReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation first. On confirm the dialog closes and the
                        // material URL is queued as a download titled with the visit title, with a
                        // notification shown while it runs and the download listed in the system
                        // downloads UI.
                        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                        builder.setMessage("您确定要下载访谈报告?");
                        builder.setTitle("提示");
                        builder.setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        Uri uri = Uri.parse(schoolVisitsBean.getMaterials().getMaterialUrl());
                                        DownloadManager.Request request = new DownloadManager.Request(uri);
                                        //在通知栏中显示
                                        request.setTitle(schoolVisitsBean.getTitle());
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                        request.setShowRunningNotification(true);
                                        request.setVisibleInDownloadsUi(true);
                                        downloadManager.enqueue( request );
                                    }
                                });

                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.create().show();
                    }
                });
            }else{
                holder.tvReport.setVisibility(View.GONE);
            }
            holder.titleTv.setText(schoolVisitsBean.getTitle());
            holder.timeTv.setText(schoolVisitsBean.getExpectTime());
            // Type and status codes are turned into display text through the lookup maps held by
            // MyApplication.
            holder.ent_lv.setText(MyApplication.getInstance().getFtTypes().get(schoolVisitsBean.getType()));
            holder.statusTv.setText(MyApplication.getInstance().getStTypes().get(schoolVisitsBean.getStatus()));
            return convertView;

        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        /**
         * Caches the five row TextViews so that getView avoids repeated findViewById calls.
         */
        public class ViewHolder {
            public TextView statusTv;
            public TextView timeTv;
            public TextView titleTv;
            public TextView ent_lv;
            public TextView tvReport;
        }

    }

}
