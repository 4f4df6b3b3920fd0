/*
 * Shows a server-side, paged ranking of schools for one major. The user can change the major, the
 * sort order and the school-type filter, and can add or remove a school from their collection. The
 * rows live in dataList, which the fragment and its inner adapter share, and firstResult and
 * maxResult hold the paging window. A change of major, order or filter resets the window, clears
 * the list and calls getData, while a pull at the list end calls getData with the current window
 * to append the next page. Every reply comes back through handleHttpMessage, which appends a
 * ranking page or, after a collect or cancel, reloads from the first row.
 */
package com.ixlenor.zentenia.fragment.univ;

import android.app.Activity;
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
import com.ixlenor.zentenia.activity.introduction.UniversityIntroduction;
import com.ixlenor.zentenia.activity.special.SpecialistActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.MajorBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.fragment.BaseFragment;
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

/**
 * 专业排名fragment
 *
 */
public class SpecialistRankingFragment extends BaseFragment {
    /**
     * Kept across calls to onCreateView, so the inflated layout, its listeners and the loaded rows
     * are built only once.
     */
    View view;
    PullToRefreshListView listView;
    MyAdapter adapter;
    TextView textView, textView1;
    CheckBox checkBox, checkBox1, checkBox2;
    List<MajorBean> dataList = new ArrayList<MajorBean>();
    /**
     * Offset of the next row to request; after each page it equals the number of rows already in
     * dataList.
     */
    int firstResult = 0;
    /**
     * Either "asc" or "desc", flipped by checkBox and reset to "asc" when a new major is picked.
     */
    String orderType = "asc";
    /**
     * Sent as majorId on every ranking request until onActivityResult replaces it with the major
     * the user picked.
     */
    String majorId = "8af4a8c457aec6200157d45c1400001f";
    String majorName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and wires the views and fires the first request; later
        // calls return the cached view unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_specialist, container, false);
            checkBox = (CheckBox) view.findViewById(R.id.spe_cb);
            listView = (PullToRefreshListView) view.findViewById(R.id.fa_lv);

            textView = (TextView) view.findViewById(R.id.spe_tv);
            textView1 = (TextView) view.findViewById(R.id.spe_tv1);
            checkBox1 = (CheckBox) view.findViewById(R.id.fa_cb1);
            checkBox2 = (CheckBox) view.findViewById(R.id.fa_cb2);
            textView.setText("会计");

            // The adapter reads dataList directly, so it must be attached before getData can fill
            // the list.
            adapter = new MyAdapter(getContext());
            listView.setAdapter(adapter);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isHot", false);
                    // Request code 0 tells onActivityResult to put the chosen major on textView;
                    // code 1, used below for the hot list, puts it on textView1.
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
                    adapter = new MyAdapter(getContext());
                    listView.setAdapter(adapter);
                }
            });
            // Each click flips the sort order and reloads from the first row.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("asc".equals(orderType)) {
                        orderType = "desc";
                    } else {
                        orderType = "asc";
                    }
                    // Rows fetched under the old order are dropped and the window returns to 0..50
                    // before the new request; without this the new page would be appended after
                    // the old rows.
                    firstResult = 0;
                    maxResult = 50;
                    dataList.clear();
                    // Redrawing the now empty list before the request keeps stale rows from
                    // showing while the reply is pending.
                    adapter.notifyDataSetChanged();
                    getData();
                }
            });
            checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A filter change reloads the list from its first row.
                    firstResult = 0;
                    maxResult = 50;
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    getData();

                }
            });
            // Same reload as checkBox1; the two boxes together build the schoolType parameter in
            // getData.
            checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    firstResult = 0;
                    maxResult = 50;
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    getData();
                }
            });
            // The pull listeners are set before the first request so a pull during loading is
            // already handled.
            initViews();
            getData();
        }

        return view;
    }

    private void initViews() {
        // Only pulling up at the bottom triggers a refresh, which here means loading the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 设置刷新事件监听
        listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Mode and pull labels are set again on every pull event, so each pull shows the
                // same labels.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                listView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.release_to_refresh));
                listView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh));

                // The "last updated" label shows the current date and time, taken when the pull
                // starts.
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.lastupdated) + " : " + label);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the current firstResult and maxResult, so the reply is appended as the next
                // page instead of replacing the list.
                getData();
            }
        });

    }

    /**
     * Sends the current offset, bounds, major and sort order, and the checked boxes as schoolType:
     * "0" for 公立, "1" for 私立, "01" for both, none for neither. The response is handled in
     * handleHttpMessage.
     */
    public void getData() {
        Map<String, String> params = new HashMap<>();
        // Both window values are sent as strings; on the first load this is firstResult 0 and
        // maxResult 50.
        params.put("firstResult", firstResult + "");
        params.put("userId", MyApplication.getInstance().getUserInfo().getId() + "");
        params.put("maxResult", maxResult + "");
        params.put("majorId", majorId + "");
        params.put("orderType", orderType);
        String schoolType = (checkBox1.isChecked() ? "0" : "") + (checkBox2.isChecked() ? "1" : "");
        if (!schoolType.isEmpty()) {
            params.put("schoolType", schoolType);
        }
        // The reply arrives later in handleHttpMessage, tagged with MAJOR_RANK so it can be told
        // apart from collect replies.
        netHelper.postStringRequest(NetConstant.majorRanking, params, NetConstant.MAJOR_RANK);

    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        // Called before any branch so the pull indicator stops on failures and parse errors too.
        listView.onRefreshComplete();

        if (isSuccess) {
            if (NetConstant.RESULT_OK == errcode) {
                try {
                    if (NetConstant.MAJOR_RANK == requestCode) {
                        Gson gson = new Gson();
                        // The rows are expected under resultData.majorRanking; a missing key
                        // throws and is caught below, leaving the list as it was.
                        JSONArray jsonMajors = result.getJsonObject()
                                .getJSONObject("resultData")
                                .getJSONArray("majorRanking");
                        Type listType = new TypeToken<ArrayList<MajorBean>>() {
                        }.getType();
                        // The array text goes through ValidateUtil.convertToChinese before Gson
                        // turns it into MajorBean objects.
                        List<MajorBean> datas = gson.fromJson(ValidateUtil.convertToChinese(jsonMajors.toString()), listType);
                        // An empty or null page leaves the window untouched, so the next pull asks
                        // for the same rows again.
                        if (datas != null && datas.size() > 0) {
                            dataList.addAll(datas);
                            firstResult += datas.size();
                            // maxResult stays 50 past the offset: starting at 0 with 50 rows
                            // returned, firstResult becomes 50 and maxResult 100; with 30 rows
                            // they become 30 and 80.
                            maxResult = firstResult + 50;
                        }
                        // Runs even for an empty page, so the list always reflects dataList after
                        // a reply.
                        adapter.notifyDataSetChanged();
                    } else if (NetConstant.COLLECT_SCHOOL == requestCode) {
                        ToastUtil.showToast(getContext(), R.string.collect_success);
                        // Other screens listening on the EventBus learn that a collection changed;
                        // this list is then reloaded from the first row so each row's isCollect
                        // flag is fresh.
                        EventBus.getDefault().post(new BusEvent(EventConstat.CHANGE_COLLECT_STATUS));
                        firstResult = 0;
                        maxResult = 50;
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        getData();
                    } else if (NetConstant.CANCEL_COLLECT_SCHOOL == requestCode) {
                        ToastUtil.showToast(getContext(), R.string.cancel_success);
                        // Same full reload as after collecting, here with the event posted after
                        // the request has been sent.
                        firstResult = 0;
                        maxResult = 50;
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        getData();
                        EventBus.getDefault().post(new BusEvent(EventConstat.CHANGE_COLLECT_STATUS));
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; no toast is shown and the window is not
                    // advanced.
                    e.printStackTrace();
                }
            } else {
                // A reply whose code is not RESULT_OK and a failed request both show the server's
                // reply message.
                ToastUtil.showToast(getContext(), errorMsg);
            }
        } else {
            ToastUtil.showToast(getContext(), errorMsg);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the code expects data to carry extras with "name" and "majorId".
        if (Activity.RESULT_OK == resultCode) {
            // The picked major replaces both name and id before either label is updated.
            majorName = data.getExtras().getString("name");
            majorId = data.getExtras().getString("majorId");
            // A normal pick highlights textView and puts the placeholder back on the hot label; a
            // hot pick does the reverse, so only one label is shown in white.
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
            // A new major restarts paging at 0..50 in ascending order.
            firstResult = 0;
            maxResult = 50;
            orderType = "asc";
            dataList.clear();
            adapter.notifyDataSetChanged();
            getData();

        }
    }

    /**
     * Binds dataList rows to list items and turns the favourite box on each row into a collect or
     * cancel request for that row's school.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private MyAdapter MyAdapter;
        private LayoutInflater inflater = null;

        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the outer dataList, so every change to it must be followed by
            // notifyDataSetChanged.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final MajorBean majorBean = dataList.get(position);
            // Lookups run only when a new row view is inflated; recycled views take their holder
            // from the tag.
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

            // Listeners are set again on every bind because a recycled row shows another bean, and
            // each listener must capture the bean now in that row.
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "1" means the school is already collected, so the dialog offers to cancel
                    // it; any other value offers to collect it.
                    if ("1".equals(majorBean.getIsCollect())) {
                        new MaterialDialog.Builder(SpecialistRankingFragment.this.context).theme(Theme.LIGHT)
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
                                // Only the request is sent here; the list change happens when
                                // handleHttpMessage gets CANCEL_COLLECT_SCHOOL and reloads.
                                showProgressDialog(R.string.canceling);
                                Map params = new HashMap<>();
                                params.put("schoolId", majorBean.getSchoolId());
                                params.put("userId", MyApplication.getInstance().getUserInfo().getId());
                                netHelper.postStringRequest(NetConstant.cancelCollectSchool, params, NetConstant.CANCEL_COLLECT_SCHOOL);

                            }
                        }).show();
                    } else {
                        new MaterialDialog.Builder(SpecialistRankingFragment.this.context).theme(Theme.LIGHT)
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
                                // As with cancelling, the row is refreshed only when the
                                // COLLECT_SCHOOL reply triggers a full reload.
                                showProgressDialog(R.string.collecting);
                                Map params = new HashMap<>();
                                params.put("schoolId", majorBean.getSchoolId());
                                params.put("userId", MyApplication.getInstance().getUserInfo().getId());
                                netHelper.postStringRequest(NetConstant.collectSchool, params, NetConstant.COLLECT_SCHOOL);
                            }
                        }).show();

                    }
                }
            });
            // A tap elsewhere on the row opens the school's introduction, passing its id and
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

            // Even positions take coll_item_1 and odd ones coll_item_2, giving alternating row
            // colours; it must be set on every bind because views are recycled.
            if (position % 2 == 0) {
                convertView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.coll_item_1));
            } else {
                convertView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.coll_item_2));
            }

            // 是不是被收藏的显示
            if ("1".equals(majorBean.getIsCollect())) {
                holder.cb.setBackgroundResource(R.mipmap.fav_ok);
            } else {
                holder.cb.setBackgroundResource(R.mipmap.fav);
            }

            // Adding "" makes the argument a String, so setText never reads the ranking as a
            // resource id.
            holder.rankView.setText(majorBean.getRanking() + "");
            holder.title.setText(majorBean.getChineseName());
            holder.info.setText(majorBean.getEnglishName());
            return convertView;
        }

        /**
         * Holds one row's four views so findViewById runs only when that row is first inflated.
         */
        public class ViewHolder {
            public TextView rankView;
            public TextView title;
            public CheckBox cb;
            public TextView info;
        }
    }
}
