/*
 * Shows a paged list of schools ranked for one chosen major, fetched from the server and drawn by
 * an inner adapter that reads the activity's shared dataList. onCreate wires up the two major
 * pickers, the sort toggle and the school-type filters. Each change resets paging through reload
 * or onActivityResult and calls getData, whose reply arrives in handleHttpMessage and appends
 * rows. Pulling at the list's end calls getData again with the advanced firstResult, so pages
 * accumulate. Each row's favourite checkbox posts a collect or cancel request for that row's
 * school, and the reply reloads the list from the start so the icons update.
 */
package com.ixlenor.zentenia.activity.special;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.activity.introduction.UniversityIntroduction;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.MajorBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SpecialistRankingActivity extends ToolBarActivity {

    /**
     * Sort-order toggle; its click flips orderType between "asc" and "desc".
     */
    CheckBox checkBox;
    PullToRefreshListView listView;
    /**
     * textView opens the full major picker (request code 0) and textView1 the hot-major picker
     * (request code 1); whichever produced the current choice shows the major's name in white, the
     * other in gray.
     */
    TextView textView;
    TextView textView1;
    /**
     * checkBox1 and checkBox2 are the two school-type filters that getData reads when it builds
     * schoolType.
     */
    CheckBox checkBox1;
    CheckBox checkBox2;
    String majorName;

    MyAdapter adapter;
    /**
     * Rows loaded so far, in server order. Both the adapter and the paging counters depend on it,
     * so every reset clears it together with firstResult.
     */
    List<MajorBean> dataList = new ArrayList<>();

    /**
     * Offset of the next page, equal to the number of rows appended since the last reset.
     */
    int firstResult = 0;
    String orderType = "asc";
    /**
     * Major sent with each ranking request until a picker returns another one.
     */
    String majorId = "8af4a8c457aec6200157d45c1400001f";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_specialist);
        setTopBar("专业排名");
        checkBox = (CheckBox) findViewById(R.id.spe_cb);
        listView = (PullToRefreshListView) findViewById(R.id.fa_lv);
        textView = (TextView) findViewById(R.id.spe_tv);
        textView1 = (TextView) findViewById(R.id.spe_tv1);
        checkBox1 = (CheckBox) findViewById(R.id.fa_cb1);
        checkBox2 = (CheckBox) findViewById(R.id.fa_cb2);
        // The application context is used here only for inflating rows; dialogs opened from rows
        // use the activity itself.
        adapter = new MyAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        textView.setText("会计");

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isHot", false);
                // The request code tells onActivityResult which label gets the returned major
                // name.
                openActivityResult(SpecialistActivity.class, bundle, 0);
            }
        });
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isHot", true);
                openActivityResult(SpecialistActivity.class, bundle, 1);
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Collections.reverse(dataList);
                adapter = new MyAdapter(getApplicationContext());
                listView.setAdapter(adapter);
            }
        });
        // A View holds a single click listener, so this one replaces the one registered just
        // above: the order flips and the list reloads from its first row.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("asc".equals(orderType)) {
                    orderType = "desc";
                } else {
                    orderType = "asc";
                }
                reload();
            }
        });
        // A filter change reloads the list from its first row.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reload();
            }
        });
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reload();
            }
        });
        // initViews must run before getData so the pull listeners exist. The first getData loads
        // the first page for the default major in ascending order.
        initViews();
        getData();
    }

    private void initViews() {
        // PULL_FROM_END allows pulling only at the bottom, which fits appending the next page
        // rather than refreshing the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                listView.getLoadingLayoutProxy().setReleaseLabel(
                        getString(R.string.release_to_refresh));
                listView.getLoadingLayoutProxy().setPullLabel(
                        getString(R.string.pull_to_refresh));
                // The last-updated label is refreshed only while the user is still pulling, and it
                // shows the current date and time.
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    String label = DateUtils.formatDateTime(
                            getApplicationContext(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getString(R.string.lastupdated) + " : " + label);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // getData sends the current firstResult, so this fetches the page after the rows
                // already shown instead of starting over.
                getData();
            }
        });
    }


    /**
     * Numbers are sent as strings. maxResult is whatever the last reset or page advanced it to.
     * The checked boxes give schoolType: "0" for 公立, "1" for 私立, "01" for both, none for neither.
     */
    public void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("firstResult", firstResult + "");
        params.put("userId", MyApplication.getInstance().getUserInfo().getId() + "");
        params.put("maxResult", maxResult + "");
        params.put("majorId", majorId + "");
        params.put("orderType", orderType);
        String schoolType = (checkBox1.isChecked() ? "0" : "") + (checkBox2.isChecked() ? "1" : "");
        if (!schoolType.isEmpty()) {
            params.put("schoolType", schoolType);
        }
        // The reply arrives asynchronously in handleHttpMessage with request code MAJOR_RANK.
        netHelper.postStringRequest(NetConstant.majorRanking, params, NetConstant.MAJOR_RANK);
    }

    /** Drops the loaded rows and requests the first page again. */
    void reload() {
        // Used by the filters, the sort toggle and collect replies. orderType and majorId are left
        // as they are, so only paging starts over.
        firstResult = 0;
        maxResult = 50;
        dataList.clear();
        // Notifying before the request clears the screen at once, so old rows aren't shown while
        // the new page loads.
        adapter.notifyDataSetChanged();
        getData();
    }


    @Override
    public void handleHttpMessage(BaseBean result) {


        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        // Called for every reply, including collect replies and failures, so the pull indicator
        // always stops.
        listView.onRefreshComplete();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        if (isSuccess) {
            if (NetConstant.RESULT_OK == errcode) {
                try {
                    // Only the MAJOR_RANK reply adds rows. Collect and cancel replies show a
                    // toast, notify other screens through EventBus and then reload the list
                    // from its first row, so the rows show the new collect state.
                    if (NetConstant.MAJOR_RANK == requestCode) {
                        Gson gson = new Gson();
                        // Expects resultData.majorRanking to be an array. A missing key or a Gson
                        // error throws, is caught below and leaves the list unchanged.
                        JSONArray jsonMajors = result.getJsonObject().getJSONObject("resultData").getJSONArray("majorRanking");
                        Type listTypeMajor = new TypeToken<ArrayList<MajorBean>>() {
                        }.getType();
                        // The array text goes through ValidateUtil.convertToChinese before Gson
                        // maps it to MajorBean objects.
                        List<MajorBean> datas = gson.fromJson(ValidateUtil.convertToChinese(jsonMajors.toString()), listTypeMajor);
                        if (datas != null && datas.size() > 0) {
                            dataList.addAll(datas);
                            // Example: after a reset, a reply of 50 rows sets firstResult to 50
                            // and maxResult to 100, so the next pull asks for firstResult 50 and
                            // maxResult 100. An empty reply advances nothing, so the next pull
                            // repeats the same request.
                            firstResult += datas.size();
                            maxResult = firstResult + 50;
                        }
                        adapter.notifyDataSetChanged();
                    } else if (NetConstant.COLLECT_SCHOOL == requestCode) {
                        ToastUtil.showToast(getApplicationContext(), R.string.collect_success);
                        EventBus.getDefault().post(
                                new BusEvent(EventConstat.CHANGE_COLLECT_STATUS));
                        // Here the event is posted before reload; in the cancel branch reload
                        // comes first. Both orders send the same request.
                        reload();
                    } else if (NetConstant.CANCEL_COLLECT_SCHOOL == requestCode) {
                        ToastUtil.showToast(getApplicationContext(), R.string.cancel_success);
                        reload();
                        EventBus.getDefault().post(
                                new BusEvent(EventConstat.CHANGE_COLLECT_STATUS));
                    }
                } catch (Exception e) {
                    // Any parse failure lands here and is only printed, so the rows stay as they
                    // were.
                    e.printStackTrace();
                }

            } else {
                // The reply arrived but carries a non-OK code; its message is shown as it is.
                ToastUtil.showToast(getApplicationContext(), errorMsg);
            }
        } else {
            ToastUtil.showToast(getApplicationContext(), errorMsg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a choice changes nothing.
        if (RESULT_OK == resultCode) {
            majorName = data.getExtras().getString("name");

            majorId = data.getExtras().getString("majorId");
            // Code 0 came from textView (full list) and 1 from textView1 (hot majors); the other
            // label goes back to its placeholder text.
            if (requestCode == 0) {
                textView.setText(majorName);
                textView.setTextColor(Color.WHITE);
                textView1.setTextColor(Color.GRAY);
                textView1.setText("热门专业");
            } else if (1 == requestCode) {
                textView.setText("选择专业");
                textView.setTextColor(Color.GRAY);
                textView1.setTextColor(Color.WHITE);
                textView1.setText(majorName);
            }
            // Same reset as reload, but it also restores ascending order for the new major.
            firstResult = 0;
            maxResult = 50;
            orderType = "asc";
            dataList.clear();
            adapter.notifyDataSetChanged();
            getData();
        }
    }


    /**
     * Reads dataList directly rather than keeping its own copy, so each change to the list must be
     * followed by notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        private Context context;
        private MyAdapter MyAdapter;

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView title;
            public TextView info;
            public TextView rankView;
            public CheckBox cb;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holding this row's bean in a final local lets the listeners below act on the row as
            // it is now drawn.
            final MajorBean majorBean = dataList.get(position);
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_sp_item, null);
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb_it1);
                holder.title = (TextView) convertView.findViewById(R.id.item_tv_1);
                holder.info = (TextView) convertView.findViewById(R.id.item_tv_2);
                holder.rankView = (TextView) convertView.findViewById(R.id.rankView_1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are set on every call because a recycled row may have shown another bean
            // before.
            holder.cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // "1" marks a school the user has collected, and the dialog then offers to
                    // cancel; any other value offers to collect.
                    if ("1".equals(majorBean.getIsCollect())) {
                        // The dialog is given the activity, since a dialog needs an activity
                        // context for its window.
                        new MaterialDialog.Builder(SpecialistRankingActivity.this)
                                .theme(Theme.LIGHT)
                                .title(R.string.hint)
                                .content(R.string.simu_delete_hint)
                                .positiveText(R.string.confirm)
                                .negativeText(R.string.cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                showProgressDialog(R.string.canceling);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("schoolId", majorBean.getSchoolId());
                                params.put("userId", MyApplication.getInstance().getUserInfo().getId());
                                // The request acts on the row's school, not on the major; the
                                // reply comes back to handleHttpMessage as CANCEL_COLLECT_SCHOOL.
                                netHelper.postStringRequest(NetConstant.cancelCollectSchool, params, NetConstant.CANCEL_COLLECT_SCHOOL);
                            }
                        }).show();
                    } else {
                        new MaterialDialog.Builder(SpecialistRankingActivity.this)
                                .theme(Theme.LIGHT)
                                .title(R.string.hint)
                                .content(R.string.simu_hint)
                                .positiveText(R.string.confirm)
                                .negativeText(R.string.cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                showProgressDialog(R.string.collecting);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("schoolId", majorBean.getSchoolId());
                                params.put("userId", MyApplication.getInstance().getUserInfo().getId());
                                // The reply arrives as COLLECT_SCHOOL, which shows a toast, posts
                                // the bus event and reloads the list.
                                netHelper.postStringRequest(NetConstant.collectSchool, params, NetConstant.COLLECT_SCHOOL);
                            }
                        }).show();
                    }
                }
            });
            // Tapping the row outside the checkbox opens the school's introduction with its id and
            // Chinese name.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("schoolId", majorBean.getSchoolId());
                    bundle.putString("schoolName", majorBean.getChineseName());
                    openActivity(UniversityIntroduction.class, bundle);
                }
            });

            // Even positions use coll_item_1 and odd positions use coll_item_2, so rows alternate.
            // Setting the background each time keeps recycled rows right.
            if (position % 2 == 0) {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.coll_item_1));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.coll_item_2));
            }

            // The icon is drawn from isCollect, not from the checkbox's own checked state.
            if ("1".equals(majorBean.getIsCollect())) {
                holder.cb.setBackgroundResource(R.mipmap.fav_ok);
            } else {
                holder.cb.setBackgroundResource(R.mipmap.fav);
            }
            holder.rankView.setText(majorBean.getRanking()+"");
            holder.title.setText(majorBean.getChineseName());
            holder.info.setText(majorBean.getEnglishName());
            return convertView;
        }
    }
}
