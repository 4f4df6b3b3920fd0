/*
 * Shows a calendar of the user's activities and courses for the displayed month. From it the user
 * can open lists for a day, for today or for the month, start creating one, or delete the month's
 * activities. Each resume and each month change sends a find request for the range held in
 * startMonth and endMonth. handleHttpMessage parses the reply into dataList and the datas day set,
 * then redraws the dots through EventDecorator. Tapping a day opens a list only if datas holds
 * that day, so the dots and the tap check come from the same reply, and a successful delete reply
 * triggers a reload.
 */
package com.ixlenor.zentenia.fragment.school;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.course.MoreActivity;
import com.ixlenor.zentenia.activity.course.NewActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.MoreBean;
import com.ixlenor.zentenia.fragment.BaseFragment;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GeomanActivitiesFragment extends BaseFragment {

    /**
     * Tap and decorator lookups format days with this pattern, so it must match the first ten
     * characters of each activity time, which fill datas.
     */
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    View view;
    RadioButton radioButton1, radioButton2, radioButton3;
    MaterialCalendarView calendarView;
    TextView textView;
    Button button1, button4, geoman_bt2, geoman_bt3;
    /**
     * startTime and endTime hold one day for the day and today lists, while startMonth and
     * endMonth hold the displayed month's range, read by getMonthData and by the more button.
     */
    String startTime, endTime, startMonth, endMonth;

    /**
     * Activities of the displayed month from the last find reply; its ids are exactly what the
     * delete button sends.
     */
    List<MoreBean> dataList = new ArrayList<>();
    Map<String, ArrayList<MoreBean>> hashDatas = new HashMap<>();
    /**
     * Static, so shared by every instance; both the day tap handler and
     * EventDecorator.shouldDecorate overwrite it.
     */
    static String dateStr;
    /**
     * Days with at least one activity, as yyyy-MM-dd strings, rebuilt from each find reply and
     * checked when a day is tapped.
     */
    HashSet datas = new HashSet();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls return the cached view with the
        // listeners and fields set the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_geoman, container, false);
            radioButton1 = (RadioButton) view.findViewById(R.id.fa_geo_rb1);
            radioButton2 = (RadioButton) view.findViewById(R.id.fa_geo_rb2);
            radioButton3 = (RadioButton) view.findViewById(R.id.fa_geo_rb3);
            radioButton1.setOnClickListener(this);
            radioButton2.setOnClickListener(this);
            radioButton3.setOnClickListener(this);
            geoman_bt3 = (Button) view.findViewById(R.id.geoman_bt3);
            geoman_bt3.setOnClickListener(this);
            calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
            calendarView.setSelectionColor(R.color.red);
            // Selecting today first makes getSelectedDate non-null, so the starting month range
            // can be read from it.
            calendarView.setSelectedDate(new Date());
            CalendarDay calendarDay = calendarView.getSelectedDate();
            // getMonth is zero-based here, hence the +1; the month is not zero-padded, so month
            // index 2 gives year-3-01, and endMonth always ends in day 31.
            startMonth = calendarDay.getYear() + "-" + (calendarDay.getMonth() + 1) + "-01";
            endMonth = calendarDay.getYear() + "-" + (calendarDay.getMonth() + 1) + "-" + 31;
            calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
                @Override
                public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                    startMonth = date.getYear() + "-" + (date.getMonth() + 1) + "-01";
                    endMonth = date.getYear() + "-" + (date.getMonth() + 1) + "-" + 31;
                    // The new range must be stored before this call because getMonthData reads
                    // startMonth and endMonth.
                    getMonthData();
                }
            });
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                    // Only selections open a list; deselection callbacks are ignored.
                    if (selected) {
                        dateStr = format.format(date.getDate());
                        // A day without a dot shows a toast instead of opening an empty list.
                        if (datas.contains(dateStr)) {
                            // Both bounds are the same day, so the list covers that single day.
                            startTime = endTime = format.format(date.getDate());
                            Bundle bundle = new Bundle();
                            bundle.putString("startTime", startTime);
                            bundle.putString("endTime", endTime);
                            bundle.putString("name", startTime + "活动与课程");
                            openActivity(MoreActivity.class, bundle);
                        } else {
                            ToastUtil.showToast(getContext(), "没有进行中的活动或课程!");
                        }
                    }
                }
            });

            button4 = (Button) view.findViewById(R.id.geoman_bt4);
            button1 = (Button) view.findViewById(R.id.geoman_bt1);
            geoman_bt2 = (Button) view.findViewById(R.id.geoman_bt2);
            geoman_bt2.setOnClickListener(this);
            textView = (TextView) view.findViewById(R.id.cityView);
            textView.setText(MyApplication.getInstance().getPreference().getString("city", ""));
            // Read once when the view is built and captured by the create button's listener.
            final String userType = MyApplication.getInstance().getUserInfo().getType();
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type1", userType);
                    openActivity(NewActivity.class, bundle);
                }
            });
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("startTime", startMonth);
                    bundle.putString("endTime", endMonth);
                    bundle.putString("name", "更多活动与课程");
                    openActivity(MoreActivity.class, bundle);
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the month's dots each time the fragment returns to the foreground.
        getMonthData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.fa_geo_rb1) {
            // The month and week buttons only switch the calendar's display mode.
            calendarView.state().edit()
                    .setCalendarDisplayMode(CalendarMode.MONTHS)
                    .commit();
        } else if (v.getId() == R.id.fa_geo_rb2) {
            calendarView.state().edit()
                    .setCalendarDisplayMode(CalendarMode.WEEKS)
                    .commit();
        } else if (v.getId() == R.id.fa_geo_rb3) {
        } else if (v.getId() == R.id.geoman_bt2) {
            startTime = endTime = format.format(new Date());
            Bundle bundle = new Bundle();
            bundle.putString("name", "今日活动与课程");
            bundle.putString("startTime", startTime);
            bundle.putString("endTime", endTime);
            openActivity(MoreActivity.class, bundle);
        } else if (v.getId() == R.id.geoman_bt3) {
            // getMonthData clears dataList when a reload starts, so until the find reply arrives
            // this branch shows the empty-month toast.
            if (dataList != null && dataList.size() > 0) {
                new MaterialDialog.Builder(getContext())
                        .theme(Theme.LIGHT)
                        .title(R.string.hint)
                        .content("确定要删除本月活动么?")
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                showProgressDialog(R.string.delete_activity_ing);
                                Map params = new HashMap<>();
                                JSONArray jsonArray = new JSONArray();
                                // Sends the ids of every activity loaded for the displayed month
                                // as one JSON array under the ids key.
                                for (MoreBean moreBean : dataList) {
                                    jsonArray.put(moreBean.getId());
                                }
                                params.put("ids", jsonArray);
                                netHelper.postStringRequest(NetConstant.deleteActivity, params, NetConstant.DELETE_ACTIVITY);
                            }
                        })
                        .show();
            } else {
                ToastUtil.showToast(getContext(), "当前月没有任何活动与课程!");
            }
        }
    }

    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        if (isSuccess) {
            // A delivered reply whose code is not RESULT_OK still ends with the server's message
            // as a toast.
            if (NetConstant.RESULT_OK == errcode) {
                try {
                    if (NetConstant.DELETE_ACTIVITY == requestCode) {
                        ToastUtil.showToast(getContext(), "删除成功!");
                        // Reloading the month removes the dots of the deleted activities.
                        getMonthData();
                    } else if (NetConstant.FIND_ACTIVITY == requestCode) {
                        Gson gson = new Gson();
                        // Expects resultData.activities in the reply; a missing key throws, is
                        // caught below, and leaves the old datas and dots unchanged.
                        JSONArray jsonActivities = result.getJsonObject().getJSONObject("resultData").getJSONArray("activities");
                        Type listType = new TypeToken<ArrayList<MoreBean>>() {
                        }.getType();
                        dataList = gson.fromJson(ValidateUtil.convertToChinese(jsonActivities.toString()), listType);
                        datas.clear();
                        for (MoreBean moreBean : dataList) {
                            // The first ten characters of each time become its day key, so a time
                            // like yyyy-MM-dd HH:mm:ss gives yyyy-MM-dd; a shorter time throws and
                            // skips the redraw.
                            String date = moreBean.getTime().substring(0, 10);
                            datas.add(date);
                        }
                        // The month's dots replace the earlier ones. The decorator copies datas, so
                        // later clears of datas do not change it.
                        calendarView.removeDecorators();
                        calendarView.addDecorator(new EventDecorator(R.color.red, datas));
                    }
                } catch (Exception e) {
                    // Parse failures are only logged, with no message to the user.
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
     * 获取当月的活动与课程数据
     */
    public void getMonthData() {
        // Clearing before the request leaves the delete button with nothing to send while the
        // reply is pending.
        dataList.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", MyApplication.getInstance().getUserInfo().getId());
        // The date-only month bounds get time-of-day suffixes before being sent to the server.
        params.put("startTime", startMonth + " 00:00:00");
        params.put("endTime", endMonth + " 24:00:00");
        netHelper.postStringRequest(NetConstant.findActivity, params, NetConstant.FIND_ACTIVITY);
    }

    /**
     * Puts a dot on each calendar day whose yyyy-MM-dd string is in the decorator's own copy of
     * the day set.
     */
    class EventDecorator implements DayViewDecorator {

        private final int color;
        private final HashSet<String> dates;

        public EventDecorator(int color, Collection<String> dates) {
            this.color = color;
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            Date date = day.getDate();
            dateStr = format.format(date);
            return dates.contains(dateStr);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Adds a dot span of radius 15 under each day that shouldDecorate accepted.
            view.addSpan(new DotSpan(15, R.color.red));
        }
    }

}
