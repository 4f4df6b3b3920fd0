/*
 * Lists the current user's visits and lets them download a visit's report file. The query button
 * opens SpecialVisitsActivity. getData runs when the view is first created and again on every
 * resume. Each reply goes to handleHttpMessage, which replaces dataList with the visits parsed by
 * Gson and sets a new MyAdapter. MyAdapter reads dataList from the fragment. For each visit with
 * materials, it shows a report link that asks for confirmation and then queues the file with the
 * system DownloadManager.
 */
package com.ixlenor.zentenia.fragment.college;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.visits.SpecialVisitsActivity;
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

public class CounselingFragment extends BaseFragment {

    FillListView listView;
    /**
     * Reassigned as a whole by each VISIT_LIST reply. MyAdapter reads this field on every call, so
     * it sees the newest list rather than the one present when it was built.
     */
    List<SchoolVisitsBean> dataList = new ArrayList<SchoolVisitsBean>();
    View view;
    TextView queryBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built, the button wired and the first request sent only when nothing is
        // cached. Later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_counseling, container, false);
            queryBtn = (TextView) view.findViewById(R.id.queryBtn);
            listView = (FillListView) view.findViewById(R.id.coun_lv);

            queryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(SpecialVisitsActivity.class);
                }
            });

            getData();
        }


        return view;
    }


    /**
     * type is sent as the literal string "1,2", together with the id of the user held by
     * MyApplication. The reply is recognised in handleHttpMessage by VISIT_LIST.
     */
    public void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1,2");
        params.put("userId", MyApplication.getInstance().getUserInfo().getId());

        netHelper.postStringRequest(NetConstant.visitList, params, NetConstant.VISIT_LIST);
    }

    /**
     * Requests the list each time the fragment resumes. The reply replaces dataList instead of
     * appending to it, so repeated requests do not add duplicate rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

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
                        // The visits array is turned back into text and passed through
                        // ValidateUtil.convertToChinese. Gson then parses it into a list of
                        // SchoolVisitsBean. The TypeToken keeps the element type of the generic
                        // list, which a plain class literal could not carry.
                        JSONArray jsonVisits = result.getJsonObject().getJSONObject("resultData").getJSONArray("visits");
                        Type listType = new TypeToken<ArrayList<SchoolVisitsBean>>() {
                        }.getType();
                        dataList = gson.fromJson(ValidateUtil.convertToChinese(jsonVisits.toString()), listType);
                        // A new adapter per reply; it needs only the context because its rows come
                        // from the fragment's dataList.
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


    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private HashMap<Integer, Boolean> isSelected;

        public MyAdapter(Context context, String[] beans) {
        }

        public MyAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            isSelected = new HashMap<Integer, Boolean>();
        }

        public class ViewHolder {
            public TextView titleTv, statusTv, ent_lv, tvReport, timeTv;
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
         * The five TextViews are looked up once per inflated row and cached in the ViewHolder tag,
         * so recycled rows skip findViewById.
         */
        public View getView(final int position, View convertView,
                            ViewGroup parent) {


            final SchoolVisitsBean schoolVisitsBean = dataList.get(position);

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_list_item, null);
                holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
                holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
                holder.ent_lv = (TextView) convertView.findViewById(R.id.ent_lv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                holder.tvReport = (TextView) convertView.findViewById(R.id.tvReport);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Stripes alternate by position, even positions tran_item_1 and odd ones tran_item_2.
            // Setting the drawable in both branches stops a recycled row from keeping its old
            // stripe.
            if (position % 2 == 0) {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran_item_1));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran_item_2));
            }


            // Visibility is set in both branches because a recycled row may come from a visit that
            // had materials. The click listener is set again for each binding, so it always refers
            // to this row's visit.
            if (schoolVisitsBean.getMaterials() != null) {
                holder.tvReport.setVisibility(View.VISIBLE);
                holder.tvReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A confirmation dialog comes first; the download is queued only on the
                        // positive button, and cancel just dismisses it.
                        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());

                        builder.setMessage("您确定要下载访谈报告?");
                        builder.setTitle("提示");
                        builder.setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // The download URL is the visit's material URL, and the
                                        // visit title becomes the download title. The notification
                                        // and Downloads-app flags make the transfer visible to the
                                        // user while it runs.
                                        Uri uri = Uri.parse(schoolVisitsBean.getMaterials().getMaterialUrl());
                                        DownloadManager.Request request = new DownloadManager.Request(uri);
                                        request.setTitle(schoolVisitsBean.getTitle());
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                        request.setShowRunningNotification(true);
                                        request.setVisibleInDownloadsUi(true);
                                        downloadManager.enqueue(request);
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
            } else {
                holder.tvReport.setVisibility(View.GONE);
            }


            // Title and expected time are shown as the server sent them.
            holder.titleTv.setText(schoolVisitsBean.getTitle());
            holder.timeTv.setText(schoolVisitsBean.getExpectTime());
            // Type and status codes are looked up in maps held by MyApplication. A code missing
            // from the map gives null, which leaves the text empty.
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


    }
}
