/*
 * Shared screen for submitting a visit request, built from a date row, a free-text field and a
 * checklist of options loaded from the server. Subclasses supply getData, which posts the
 * option-list request for their visit type, along with getXTitle and performSubmit. The base class
 * builds the title bar and the list, turns the options reply into adapter rows, and on a
 * create-visit reply shows a toast and closes. Checked option ids collect in the adapter's
 * contentIds list, which subclasses read through getContentIds when the title bar's submit button
 * calls performSubmit.
 */
package com.ixlenor.zentenia.activity.visits;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.SchoolVisitsBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ConstData;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.FillListView;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public abstract class ApplicationActivity extends BaseActivity implements View.OnClickListener, MyHandler.HandleMessageListener {

    @Resize(id = R.id.time, enable = true, textEnable = true)
    private TextView tvTime;
    @Resize(id = R.id.addContent, enable = true, textEnable = true)
    private TextView addContent;
    @Resize(id = R.id.tvTimeDesp, enable = true, textEnable = true)
    private TextView tvTimeDesp;
    @Resize(id = R.id.tvContentDesp, enable = true, textEnable = true)
    private TextView tvContentDesp;
    @Resize(id = R.id.tvPeopleDesp, enable = true, textEnable = true)
    private TextView tvPeopleDesp;
    @Resize(id = R.id.tvAddtionDesp, enable = true, textEnable = true)
    private TextView tvAddtionDesp;
    @Resize(id = R.id.rlTime, onClick = true)
    private View rlTime;
    @Resize(id = R.id.tvPeople, enable = true, textEnable = true)
    private TextView tvPeople;
    @Resize(id = R.id.ilHeader)
    private View ilHeader;
    @Resize(id = R.id.school_lv)
    private FillListView listView;
    /**
     * Replaced as a whole by each successful option-list reply, then pushed into the adapter.
     */
    List<SchoolVisitsBean> dataList = new ArrayList<SchoolVisitsBean>();
    private XBaseTitle mTitleBar = null;
    MyAdapter adapter = null;
    private DatePickerDialog dialog;
    private Calendar calendar;
    private DatePickerDialog dialog1;
    private Calendar calendar1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs before the layout is set, and subclasses only post a network request there.
        // The reply is handled in handleHttpMessage, which uses the adapter that initContent
        // creates.
        getData();
        setContentView(R.layout.activity_school_visits);
        // Runs after setContentView and before initTitleBar and initContent use the fields
        // annotated with @Resize.
        LayoutUtils.reSizeInParent(this, this);
        initTitleBar();
        initContent();
        // 禁止弹出软键盘
        hideInput();
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // The page name depends only on whether this instance is a SchoolVisitsActivity, so the
        // other subclasses all report through the false branch.
        MobclickAgent.onPageStart(ConstData.MobclickAgent.Name.getInterviewName(this instanceof SchoolVisitsActivity));
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ConstData.MobclickAgent.Name.getInterviewName(this instanceof SchoolVisitsActivity));
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void handleMessage(Message msg) {
        // Any message closes the screen, and in this class the only sender is the back handler.
        finish();
    }

    private XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {

        @Override
        public void onBackClicked() {
            hideInput();
            // Finishing is deferred 100 ms through mHandler instead of calling finish directly, so
            // hideInput runs before the activity goes away.
            mHandler.sendEmptyMessageDelayed(0, 100);
        }

        @Override
        public void onNameClicked() {

        }

        @Override
        public void onSubmit() {
            // Appending an empty string turns each CharSequence into a String. With no date picked
            // the time text is empty, and subclasses reject it with a toast.
            performSubmit(tvTime.getText() + "", addContent.getText()+"");
        }
    };
    /**
     * Built with this activity as its listener, so delayed messages land in handleMessage.
     */
    MyHandler mHandler =new MyHandler(this);
    
    private void initTitleBar() {
        mTitleBar = new XBaseTitle(this, ilHeader);
        mTitleBar.setName(getXTitle());
        mTitleBar.setArrayVisible(false);
        mTitleBar.setSubmitBtnTxt("提交");
        mTitleBar.setSubmitBtnVisible(true);
        mTitleBar.addOnTitleListener(mOnTitleClick);
    }

    /**
     * Shows the selected student's name and attaches a new adapter. handleHttpMessage and
     * getContentIds both dereference adapter, so they rely on this having run.
     */
    void initContent() {
        addContent.clearFocus();
        tvPeople.setText(ZenteNiaUsersManager.getInstance().getSelectedStudentName());
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
    }

    public List<String> getContentIds() {
        // Returns the adapter's own list, not a copy, so it reflects whatever boxes are checked at
        // the moment of submit.
        return adapter.contentIds;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rlTime:
                // A new Calendar on each click makes the picker open on the current date rather
                // than on the last chosen one.
                calendar1 = Calendar.getInstance();
                dialog1 = new DatePickerDialog(this, R.style.DateTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        System.out.println("年-->" + year + "月-->" + monthOfYear + "日-->" + dayOfMonth);
                        // monthOfYear is zero-based, hence the +1. Fields are not zero-padded, so
                        // monthOfYear 2 with day 5 gives text ending in -3-5.
                        tvTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                    }
                }, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
                dialog1.show();
                break;
        }
    }


    String time;

    abstract void getData();

    abstract String getXTitle();

    /**
     * time is the picked date text and addition is the free text. Both may be empty strings.
     */
    abstract void performSubmit(String time, String addition);


    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        
    }
    /**
     * Rows come from setDatas in handleHttpMessage. Each row shows a 1-based number, the option
     * name and a checkbox tagged with the option id.
     */
    static class MyAdapter extends XBaseAdapter<SchoolVisitsBean> {

        public MyAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected int getLayout(int position) {
            return R.layout.interview_item_choose;
        }
        
        /**
         * Ids of the checked options as strings, kept in the order the boxes were checked.
         */
        List<String> contentIds = new ArrayList<String>();
        
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag set in bindData is turned into a String by concatenation, so ids are
                // stored the same way whatever type getId returns.
                String id = buttonView.getTag(R.id.school_cb1) + "";
                if (isChecked) {
                    contentIds.add(id);
                } else {
                    // Unchecking removes one occurrence of the id, and an id that was never added
                    // is left alone.
                    if (contentIds.contains(id)) {
                        contentIds.remove(id);
                    }
                }
            }
        };
        

        @Override
        protected void bindData(SchoolVisitsBean item, int position, XBaseAdapter<SchoolVisitsBean>.ViewModel vm) {
            vm.getViewForResTv(R.id.tvNumber).setText((position + 1) + "");
            vm.getViewForResTv(R.id.tvTitle).setText(item.name);
            // The tag is set before the listener, so a check change on this box reads this row's
            // id.
            vm.getViewForRes(R.id.cb, CheckBox.class).setTag(R.id.school_cb1, item.getId());
            vm.getViewForRes(R.id.cb, CheckBox.class).setOnCheckedChangeListener(onCheckedChangeListener);
        }

        @Override
        protected void initContentView(ViewModel vm) {
            super.initContentView(vm);
            LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvNumber));
            LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
        }

    }
    
    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        String errorMsg = result.getReplyMsg();
        int errcode = result.getReplyCode();
        // Any exception, such as a reply without resultData or options, is printed and swallowed,
        // and the list stays as it was.
        try {
            if (isSuccess) {
                if (NetConstant.RESULT_OK == errcode) {
                    if (NetConstant.FIND_VISIT_OPTION == requestCode) {
                        Gson gson = new Gson();
                        // Expects a reply shaped like {"resultData":{"options":[...]}}. The array
                        // text passes through ValidateUtil.convertToChinese before Gson maps it to
                        // SchoolVisitsBean objects.
                        JSONArray jsonOptions = result.getJsonObject().getJSONObject("resultData").getJSONArray("options");
                        Type listTypeOption = new TypeToken<ArrayList<SchoolVisitsBean>>() {
                        }.getType();
                        dataList = gson.fromJson(ValidateUtil.convertToChinese(jsonOptions.toString()), listTypeOption);
                        adapter.setDatas(dataList, true);
                    }else if (NetConstant.CREATE_VISIT == requestCode) {
                        ToastUtil.showToast(getApplicationContext(), R.string.submit_success);
                        // A successful create closes the form.
                        finish();
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }
                // The refresh event goes out for every isSuccess reply, including option-list
                // replies and replies whose code is not RESULT_OK.
                EventBus.getDefault().post(new BusEvent(EventConstat.REFRESH_INTERVIEW));
            } else {
                ToastUtil.showToast(getApplicationContext(), errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
