/*
 * Hosts the home screen: a bottom tab strip that swaps fragments in one container, plus the app's
 * update, download and install flow. onCreate picks the tab titles and icons by whether the
 * signed-in user is a student (three tabs) or not (four tabs, adding location). initTabView builds
 * the strip, shows the first tab and starts a version check. Tab clicks and bus events both go
 * through setCheckPos, which hides every created fragment and then shows or adds the chosen one.
 * An accepted update is queued with DownloadManager and its id saved in preferences; the
 * completion receiver matches that id, then launches the installer.
 */
package com.ixlenor.zentenia.activity.home;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.esri.android.runtime.ArcGISRuntime;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.bean.UpdateBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.fragment.CareersGuidanceFragment;
import com.ixlenor.zentenia.fragment.IndexFragment;
import com.ixlenor.zentenia.fragment.LearnFragment;
import com.ixlenor.zentenia.fragment.LocationFragment;
import com.ixlenor.zentenia.fragment.UserFragment;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.SimpleReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.service.LocationService;
import com.ixlenor.zentenia.util.Helper;
import com.ixlenor.zentenia.util.ItemClickSupport;
import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.CustomDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.layout.LayoutUtils;

import de.greenrobot.event.EventBus;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ParentMainActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = ParentMainActivity.class.getSimpleName();
    View bottomTab;
    RecyclerView tabView;
    /**
     * Filled by MyViewHolder constructors in creation order. setCheckPos treats list index i as
     * tab position i.
     */
    List<CheckBox> radioButtonList = new ArrayList<>();
    IndexFragment mIndexFragment;
    LocationFragment mLocationFragment;
    CareersGuidanceFragment careersGuidanceFragment;
    LearnFragment mLearnFragment;
    UserFragment mUserFragment;
    /**
     * Parallel to ICO_RES, and both are set in onCreate. The length of titles gives the tab count
     * and so each tab's width.
     */
    int[] titles = null;
    private int[] ICO_RES = null;

    WindowManager wm = null;
    /**
     * Per-tab pixel width, equal to display width divided by tab count. For example, 1080 / 4 =
     * 270 for a parent. MyViewHolder applies it to each item.
     */
    int width = 0;

    /**
     * Lets initTabView start checkUpdate only on its first run for this instance.
     */
    boolean isForceUpdate = true;
    //退出应用确认时间间隔
    private long mExitTime = 0L;
    private long DOUBLE_CLICK_EXIST_CONFIRM_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_main);
        ArcGISRuntime.setClientId("YOUR_ARCGIS_CLIENT_ID");
        // Student tab order is index, learn, user. The other role inserts location at position 1,
        // which shifts learn to 2 and user to 3.
        ICO_RES = ZenteNiaUsersManager.getInstance().isSelfStudent() ?  new int[]{
                R.drawable.tab_index,
                R.drawable.tab_learn,
                R.drawable.tab_user,
        } : new int[]{
                R.drawable.tab_index,
                R.drawable.tab_location,
                R.drawable.tab_learn,
                R.drawable.tab_user,
        };
        titles = ZenteNiaUsersManager.getInstance().isSelfStudent() ? new int[]{
                R.string.index,
                R.string.school_dynamic,
                R.string.personal_detail
        } : new int[]{
                R.string.index,
                R.string.index_location,
                R.string.school_dynamic,
                R.string.personal_detail
        };
        // Runs after the arrays are set because the adapter reads them. Holders are created during
        // the later layout pass, so width is already computed when they read it.
        initTabView();

        wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth() / titles.length;
        if(ZenteNiaUsersManager.getInstance().isSelfStudent()) {
            // Only a student session starts LocationService from here.
            startService(new Intent(getApplicationContext(), LocationService.class));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so analytics can time the session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initTabView() {
        tabView = (RecyclerView) findViewById(R.id.tabList);
        bottomTab = findViewById(R.id.bottomTab);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabView.setLayoutManager(linearLayoutManager);
        tabView.setAdapter(new TabAdapter());
        // No view holders exist yet, so the checkbox loop does nothing here and only the index
        // fragment is added. The first checkbox is checked by MyViewHolder instead.
        setCheckPos(0);
        ItemClickSupport.addTo(tabView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                setCheckPos(position);
            }
        });
        this.setCheckPos(0);
        // Registered here and unregistered in onDestroy, so completed downloads are seen only
        // while this activity exists.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        if (isForceUpdate) {
            isForceUpdate = false;
            checkUpdate();
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        if(EventConstat.SWITCH_2_LEARN_SCORE.equals(event.getMsg())) {
            // Checked before switching, because setCheckPos creates the learn fragment if it is
            // missing.
            boolean isLearnFragmentNull = mLearnFragment == null ?  true : false;
            if(ZenteNiaUsersManager.getInstance().isSelfStudent()) {
                // The learn tab sits at position 1 for a student and at 2 otherwise.
                setCheckPos(1);
            } else {
                setCheckPos(2);
            }
            // The follow-up SWITCH_2_SCORE_ONLY event is posted only when this switch created the
            // learn fragment.
            if(isLearnFragmentNull) {
                EventBus.getDefault().post(new BusEvent(EventConstat.SWITCH_2_SCORE_ONLY));
            }
        } else if(EventConstat.SWITCH_2_COURSE.equals(event.getMsg())) {
            if(ZenteNiaUsersManager.getInstance().isSelfStudent()) {
                setCheckPos(1);
            } else {
                setCheckPos(2);
            }
        } else if(EventConstat.RING_START_TIME.equals(event.getMsg())) {
           // Kept until RING_END_TIME arrives, where both times are sent together.
           ringStartTime = (String)event.getData();
        } else if(EventConstat.RING_END_TIME.equals(event.getMsg())) {
            // Uploads the call record with the stored start time, the end time from the event and
            // the selected student's id. The progress dialog is closed by the shared callback.
            DialogManager.showProgressDiaog(this, "正在上传热线拨打记录...");
            this.ringEndTime = (String) event.getData();
            RequestParams params = new RequestParams();
            params.put("startTime",this.ringStartTime);
            params.put("endTime",this.ringEndTime);
            params.put("type", 4);//热线电话统计
            params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
            HttpRequestHelper.getInstance().postRequest(NetConstant.applyCoach, params, getSimpleRequestCallBack());
            MobclickAgent.onEvent(this,"hotline_submit");
        } else if(EventConstat.UPLOAD_POSITION == event.getMsg()){
            // Only records an analytics event; nothing is uploaded here.
            MobclickAgent.onEvent(this,"location_upload");
            LogUtil.d("Mobck upload location");
        }
    }

    String ringStartTime;
    String ringEndTime;
    ObjectAsyncHttpHandler<SimpleReq> mSimpleCallback;

    /**
     * Builds one handler lazily and reuses it for every upload. Both outcomes dismiss the dialog,
     * and success shows a toast based on whether replyCode equals RESULT_OK.
     */
    private ObjectAsyncHttpHandler<SimpleReq> getSimpleRequestCallBack() {
        if (mSimpleCallback == null) {
            mSimpleCallback = new ObjectAsyncHttpHandler<SimpleReq>(SimpleReq.class, TAG) {
                @Override
                public void onSuccess(SimpleReq simpleReq) {
                    DialogManager.dismiss();
                    ToastUtil.toast(simpleReq.replyCode == NetConstant.RESULT_OK ? "上传成功" : "上传失败");
                }

                @Override
                public void onFailure(Exception ex) {
                    DialogManager.dismiss();
                    ToastUtil.toast("上传失败");
                }
            };
        }
        return mSimpleCallback;
    }

    @Override
    public void onBackPressed() {
        // Passes this activity as the button listener, so the dialog's buttons come back through
        // onClick by view id.
        DialogManager.showConfirmDialog(this, "退出提醒", "是否确认退出伴学宝?", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDlgConfirm:
                // On confirm: close the dialog, end the analytics profile, clear the stored
                // scheme, then exit the app.
                DialogManager.dismiss();
                MobclickAgent.onProfileSignOff();
                MyApplication.getInstance().setScheme("");
                MyApplication.getInstance().ExitApp();
                break;
            case R.id.tvDlgCancel:
                DialogManager.dismiss();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Checks only the box at pos and clears the others. One transaction then hides all existing
     * fragments and shows or adds the target.
     */
    public void setCheckPos(int pos) {
        for (int i = 0; i < radioButtonList.size(); i++) {
            CheckBox radioButton = radioButtonList.get(i);
            if (i == pos) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        hideFragments(transaction);
        // Maps position to fragment by role. For example, pos 2 shows learn for a parent but user
        // for a student. Position 3 is reached only by the four-tab layout. Any other value leaves
        // every fragment hidden.
        switch (pos) {
            case 0:
                showIndexFragment(transaction);
                break;

            case 1:
                if(ZenteNiaUsersManager.getInstance().isSelfStudent()) {
                    showLearnFragment(transaction);
                } else {
                    showLocationFragment(transaction);
                }
                break;

            case 2:
                if(ZenteNiaUsersManager.getInstance().isSelfStudent()) {
                    showUserFragment(transaction);
                } else {
                    showLearnFragment(transaction);
                }
                break;

            case 3:
                showUserFragment(transaction);
                break;

        }
        // Allows committing after state is saved, so switches triggered by bus events cannot throw
        // IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment on first use and shows the kept instance afterwards, so each tab keeps its
     * state between switches.
     */
    void showIndexFragment(FragmentTransaction transaction) {
        if (mIndexFragment == null) {
            mIndexFragment = new IndexFragment();
            transaction.add(R.id.fragment_container,
                    mIndexFragment);
        } else {
            transaction.show(mIndexFragment);
        }
    }

    void showLocationFragment(FragmentTransaction transaction) {
        if (mLocationFragment == null) {
            mLocationFragment = new LocationFragment();
            transaction.add(R.id.fragment_container,
                    mLocationFragment);
        } else {
            transaction.show(mLocationFragment);
            // Showing a hidden fragment does not run its onResume, so the location fragment is
            // refreshed by hand each time it is shown again.
            mLocationFragment.performOnResume();
        }
    }

    void showLearnFragment(FragmentTransaction transaction) {
        if (mLearnFragment == null) {
            mLearnFragment = new LearnFragment();
            transaction.add(R.id.fragment_container,
                    mLearnFragment);
        } else {
            transaction.show(mLearnFragment);
        }
    }

    void showUserFragment(FragmentTransaction transaction) {
        if (mUserFragment == null) {
            mUserFragment = new UserFragment();
            transaction.add(R.id.fragment_container,
                    mUserFragment);
        } else {
            transaction.show(mUserFragment);
        }
    }

    /**
     * Fragments that were never created stay null and are skipped.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (mIndexFragment != null) {
            transaction.hide(mIndexFragment);
        }
        if (mLocationFragment != null) {
            transaction.hide(mLocationFragment);
        }
        if (mLearnFragment != null) {
            transaction.hide(mLearnFragment);
        }
        if (mUserFragment != null) {
            transaction.hide(mUserFragment);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

        }
        if (event.getAction() == MotionEvent.ACTION_UP) {

        }

        // Returns false so touches reaching the activity are never consumed here.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

        }
        if (event.getAction() == KeyEvent.ACTION_UP) {

        }

        // Key events are passed on unchanged.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Creates one tab item per title, with an icon above the text.
     */
    class TabAdapter extends RecyclerView.Adapter<TabAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            CheckBox tabContent;

            /**
             * Adds each new CheckBox to radioButtonList. The first one created is checked
             * directly, because the initial setCheckPos(0) ran while the list was empty.
             */
            public MyViewHolder(Context context, View itemView) {
                super(itemView);
                tabContent = (CheckBox) itemView.findViewById(R.id.tab_content);
                LayoutUtils.setTextSizeForSp(tabContent);
                // Gives every tab the same width so the strip spans the display.
                itemView.getLayoutParams().width =width;
                radioButtonList.add(tabContent);
                if(radioButtonList.size() == 1) {
                    tabContent.setChecked(true);
                }
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item, parent, false);
            return new MyViewHolder(getApplicationContext(), view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int pos) {
            // Puts the icon in the top compound-drawable slot. ICO_RES and titles have equal
            // lengths in both roles, so pos is valid for both arrays.
            Drawable drawable= getResources().getDrawable(ICO_RES[pos]);
            holder.tabContent.setCompoundDrawablesWithIntrinsicBounds(null , drawable, null, null);
            holder.tabContent.setText(titles[pos]);
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }
    }


    /**
     * Formats the current time at a fixed offset of 8 hours.
     */
    public static String getBeijingTime() {
        return getFormatedDateString(8f);
    }

    /**
     * Returns the current HH:mm in the device's default time zone.
     */
    public static String getNewyorkTime() {
        TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(timeZone);
        return sdf.format(new Date());
    }

    static DateFormat formatTime = new SimpleDateFormat("MM-dd HH:mm:ss");

    /**
     * 得到指定GMT时区的系统当前时间
     *
     * @param timeZoneOffset 时区
     * @return 时间
     */
    public static String getFormatedDateString(float timeZoneOffset) {
        // Offsets outside -12 to +13 hours fall back to 0.
        if (timeZoneOffset > 13 || timeZoneOffset < -12) {
            timeZoneOffset = 0;
        }
        // Converts hours to milliseconds before truncating. For example, 8 gives 28,800,000, and
        // 5.5 gives 19,800,000.
        int newTime = (int) (timeZoneOffset * 60 * 60 * 1000);

        TimeZone timeZone;
        // The first zone ID with that raw offset only names a SimpleTimeZone built from the raw
        // offset, so no daylight-saving rules apply. If no ID matches, the device's default zone
        // is used instead.
        String[] ids = TimeZone.getAvailableIDs(newTime);
        if (ids.length == 0) timeZone = TimeZone.getDefault();
           else {
            timeZone = new SimpleTimeZone(newTime, ids[0]);
        }
        // A new formatter is built on every call, and only hours and minutes are returned.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        sdf.setTimeZone(timeZone);

        return sdf.format(new Date());
    }

    /*
    检查更新
     */
    public void checkUpdate() {
        try {
            // The version check is asynchronous. Results arrive in the callback below, and a
            // synchronous throw is caught and printed.
            FIR.checkForUpdateInFIR("YOUR_FIR_API_TOKEN", new VersionCheckCallback() {
                @Override
                public void onSuccess(String versionJson) {
                    // The progress dialog is stopped on success, on failure and on finish.
                    stopProgressDialog();
                    try {
                        Gson gson = new Gson();//解析json
                        Type beanType = new TypeToken<UpdateBean>() {
                        }.getType();//泛型处理
                        // The raw JSON is passed through ValidateUtil.convertToChinese before Gson
                        // maps it onto UpdateBean.
                        final UpdateBean updateBean = gson.fromJson(ValidateUtil.convertToChinese(versionJson), beanType);
                        // A non-numeric version throws NumberFormatException. The catch below
                        // swallows it, so no dialog appears.
                        int newVersion = Integer.parseInt(updateBean.getVersion());
                        // Prompts only when the server build is newer. For example, installed 12
                        // against server 13 shows the dialog, while 13 against 13 does nothing.
                        if (getVersion() < newVersion) {

                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setMessage(updateBean.getChangelog());
                            builder.setTitle("最新版本:" + updateBean.getVersionShort());

                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    Uri uri = Uri.parse(updateBean.getInstallUrl());
                                    // Queues the download and stores its id as a string, so
                                    // installNewApk can recognise this download's completion
                                    // broadcast.
                                    long downloadid = downloadManager.enqueue(new DownloadManager.Request(uri).setVisibleInDownloadsUi(true));
                                    MyApplication.getInstance().getPreference().edit().putString("downloadId", "" + downloadid).commit();
                                }
                            });

                            builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.create().show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Logged whether or not parsing succeeded.
                    LogUtil.i("fir", "check from fir.im success! \n" + versionJson);

                }

                @Override
                public void onFail(Exception exception) {
                    stopProgressDialog();
                    LogUtil.i("fir", "check fir.im fail! \n" + exception.getMessage());

                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    stopProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads versionCode from PackageManager, falling back to 1 if the lookup throws.
     */
    public int getVersion() {
        PackageManager manager = this.getPackageManager();
        int version = 1;
        try {

            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Receives every DOWNLOAD_COMPLETE broadcast; installNewApk ignores ids it did not store.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.v("tag", "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            installNewApk(intent);
        }
    };


    public void installNewApk(Intent intent) {
        try {
            // Compares ids as strings. When no update was queued the stored value is the empty
            // string, which never equals a formatted long.
            String myDownloadId = "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String downloadId = MyApplication.getInstance().getPreference().getString("downloadId", "");
            if (downloadId.equals(myDownloadId)) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // Turns the download's content URI into a file path through Helper.getPath, then
                // opens it with the APK MIME type.
                Uri downloadFileUri = downloadManager.getUriForDownloadedFile(Long.parseLong(myDownloadId));
                File file = new File(Helper.getPath(getApplicationContext(), downloadFileUri));
                install.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                // Needed because the installer is started from the application context, not from
                // an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(install);
                // Kills this process right after starting the installer.
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        } catch (Exception e) {
            // Any failure, such as a bad path or an unparsable id, is only printed, and no install
            // starts.
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets each created fragment release its resources before the dialog manager and the
        // receiver are unregistered.
        releaseResources();
        DialogManager.unRegist();
        try {
            // Wrapped in try because unregisterReceiver throws IllegalArgumentException if the
            // receiver is not registered.
            unregisterReceiver(receiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("parent main ondestory");

    }

    /**
     * Calls performDestory only on fragments that were created. Tabs never opened stay null and
     * are skipped.
     */
    private void releaseResources() {
        if(mIndexFragment != null) {
            mIndexFragment.performDestory();
        }
        if(mLocationFragment != null) {
            mLocationFragment.performDestory();
        }
        if(mLearnFragment != null) {
            mLearnFragment.performDestory();
        }
        if(mUserFragment != null) {
            mUserFragment.performDestory();
        }
        LogUtil.d("main activity onDesory...");
    }
}
