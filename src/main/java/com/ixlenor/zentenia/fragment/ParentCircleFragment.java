/*
 * Shows the selected family circle on a map. The fragment loads the user's circles and members
 * from the server and draws member markers and saved home and school addresses. Its popups show a
 * member's daily path, a pie chart of time spent at home, at school and elsewhere, and an address
 * editor that uses online geocoding. Every request goes out through netHelper with a request code,
 * and every reply comes back into handleHttpMessage, which branches on that code and often ends by
 * calling loadFamilyMembers again. Many methods share circleId, groupId, creatorId,
 * memberBeanList, currentUser, pointList and the address ids. Start-up relies on timeHandler
 * calling initData two seconds after the view is returned, while chat command messages and bus
 * events trigger reloads later through handler.
 */
package com.ixlenor.zentenia.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.osm.OpenStreetMapLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.tasks.geocode.Locator;
import com.esri.core.tasks.geocode.LocatorFindParameters;
import com.esri.core.tasks.geocode.LocatorGeocodeResult;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.home.ChatActivity;
import com.ixlenor.zentenia.activity.home.InvitationActivity;
import com.ixlenor.zentenia.activity.home.NotificationActivity;
import com.ixlenor.zentenia.activity.personal.PersonalActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.CommonAddress;
import com.ixlenor.zentenia.bean.FamilyBean;
import com.ixlenor.zentenia.bean.MemberBean;
import com.ixlenor.zentenia.bean.PositionBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.BMapUtil;
import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.util.TimeUtils;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;
import com.ixlenor.zentenia.widget.CustomDialog;
import com.ixlenor.zentenia.widget.MorePopWindow;
import com.ixlenor.zentenia.widget.quickaction.ActionItem;
import com.ixlenor.zentenia.widget.quickaction.QuickAction;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseFragment, which supplies netHelper, the progress dialog helpers, openActivity,
 * findViewById, the STUDENT and PARENT type constants and the onClick, handleHttpMessage and
 * onEventMainThread hooks overridden here.
 */
public class ParentCircleFragment extends BaseFragment{

    /**
     * Keys under which newInstance stores its two strings in the arguments bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static double adj_x = 649.3711175937206;
    public static double adj_y = -38.62131773866713;
    private String mParam1;
    private String mParam2;

    final String LOCTAG = "locationDisplayManager";
    private LocationDisplayManager locationDisplayManager = null;
    GraphicsLayer mGraphicsLayer;
    RecyclerView mRecyclerView;
    MapView mapView;
    List<MemberBean> memberBeanList;// 家庭成员列表
    /**
     * Members per circle id, overwritten on each member load; the long-press menu reads nicknames
     * from the current circle's entry, so it only works after that circle has loaded once.
     */
    Map<String, List<MemberBean>> userMaps = new HashMap<>();
    TextView nearByTx, commomAddressTx, xzAnalyseTx, foodPrintTx;
    boolean isFirst = true;
    private final String KEY_MAP_STATE = "MapState";
    /**
     * Layer that holds only the footprint polyline; it is cleared before each new path is drawn
     * and when a member is selected.
     */
    GraphicsLayer gLayerPos;

    String mapUrl = "http://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer";
    String chinaMapURL = "http://cache1.arcgisonline.cn/ArcGIS/rest/services/ChinaOnlineCommunity/MapServer";
    /**
     * One calendar is shared by all three date pickers, so each picker opens on whichever date was
     * chosen last in any of them.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    /**
     * Formats dates as year-month-day; the texts shown in foot_tv, startV and endV are built with
     * it and sent to the server from those texts.
     */
    DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    View view;
    LayoutInflater layoutInflater;
    TextView circleName;
    /**
     * Read by the GET_ADDRESS event; that branch does nothing while this is null.
     */
    Location myLocation;
    /**
     * Set only when the common address popup is opened; setCurrentUser wraps its writes to them in
     * try blocks, so a member selection made before the popup exists does not fail.
     */
    EditText editHome, editSchool;
    /**
     * Text views of the currently open footprint and analysis popups; their text is the input that
     * getFoot and getAnalysePosition read.
     */
    TextView foot_tv, startV, endV;
    PieChart pieChart;
    //cicle Name
    String circleNameStr;
    //default Circle ID
    String circleId;
    //启动软件之后的顶部菜单
    View topBar;
    /**
     * Arrow drawn under a tab while its popup is open; each popup's dismiss listener removes it
     * again.
     */
    Drawable drawableArr;
    String startDate;
    String endDate;
    /**
     * User whose footprint or analysis is requested; set from the member chooser, or set to the
     * first member when a popup opens.
     */
    String currentUserId;
    String homeAddress;
    String homeLon;
    String homeLat;
    String schoolAddress;
    String schoolLon;
    String schoolLat;
    /**
     * Chat group id of the selected circle, used to open the group chat and sent with member
     * deletion.
     */
    String groupId;
    /**
     * Creator of the selected circle; only this user sees the delete action in the member
     * long-press menu.
     */
    String creatorId;

    // 足迹日期选择
    DatePickerDialog.OnDateSetListener footDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; picking
            // March gives 2 in both.
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            foot_tv.setText(fmtDate.format(dateAndTime.getTime()));
            // Fetches the footprint again right away for the member already chosen in the popup.
            getFoot();
        }
    };

    // 分析开始日期选择
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Either end of the range re-runs the analysis with both current texts, so changing
            // one end keeps the other.
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startV.setText(fmtDate.format(dateAndTime.getTime()));
            getAnalysePosition();
        }
    };

    // 分析结束日期选择
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            endV.setText(fmtDate.format(dateAndTime.getTime()));
            getAnalysePosition();
        }
    };

    /**
     * Puts the two strings in the arguments bundle so that onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static ParentCircleFragment newInstance(String param1, String param2) {
        ParentCircleFragment fragment = new ParentCircleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置此Fragment保持原来的状态
        setRetainInstance(true);
        // Arguments are optional; without them mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept in a field; with the retained instance, later
        // onCreateView calls return the same view, so the listeners registered in this block are
        // added only once.
        if (view == null) {
            // This Geocoder serves getAddress, which turns member coordinates into the address
            // text posted with CHANGE_LOCATION.
            geocoder = new Geocoder(getContext());
            view = inflater.inflate(R.layout.fragment_parent_circle, container, false);
            layoutInflater = inflater;
            mRecyclerView = (RecyclerView) view.findViewById(R.id.userList);
            mapView = (MapView) view.findViewById(R.id.mapView);

            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            drawableArr = getResources().getDrawable(
                    R.mipmap.tab_arr);
            commomAddressTx = (TextView) view.findViewById(R.id.commomAddressTx);
            foodPrintTx = (TextView) view.findViewById(R.id.foodPrintTx);
            xzAnalyseTx = (TextView) view.findViewById(R.id.xzAnalyseTx);
            commomAddressTx.setOnClickListener(this);
            foodPrintTx.setOnClickListener(this);
            xzAnalyseTx.setOnClickListener(this);
            // Student accounts do not get the analysis tab.
            if (STUDENT.equals(MyApplication.getInstance().getUserInfo().getType())) {
                xzAnalyseTx.setVisibility(View.GONE);
            } else {
                xzAnalyseTx.setVisibility(View.VISIBLE);
            }

            nearByTx = (TextView) view.findViewById(R.id.nearByTx);
            topBar = view.findViewById(R.id.topBar);
            if (STUDENT.equals(MyApplication.getInstance().getUserInfo().getType())) {
                topBar.setVisibility(View.VISIBLE);
            } else {
                topBar.setVisibility(View.GONE);
            }
            // The top menu starts hidden and is slid in by the showTopMenu button.
            topMenu = view.findViewById(R.id.topMenu);
            topMenu.setVisibility(View.GONE);
            view.findViewById(R.id.toplayout).setBackgroundColor(
                    getResources().getColor(android.R.color.transparent));
            showTopMenu = (ImageView) view.findViewById(R.id.showTopMenu);
            showTopMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_top_in);
                    topMenu.startAnimation(animation);
                    createTopBar();
                    topMenu.setVisibility(View.VISIBLE);
                    // Schedules message 0, which timeHandler turns into hideTopMenu, so the menu
                    // hides itself after the application's hideTime delay.
                    timeHandler.sendEmptyMessageDelayed(0, MyApplication.getInstance().hideTime);
                }
            });
            //指定位置
            locationBtn = (ImageView) view.findViewById(R.id.locationBtn);
            // The button starts hidden; when shown, a tap starts the location display the first
            // time and resumes it afterwards.
            locationBtn.setVisibility(View.GONE);
            locationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!locationDisplayManager.isStarted()) {
                        locationDisplayManager.start();
                    } else {
                        locationDisplayManager.resume();
                    }
                }
            });

            // 使用openStreetmap服务
            mapView.addLayer(new OpenStreetMapLayer());

            // Whatever the account type set above, the top bar starts hidden here; setCurrentUser
            // shows it again when a non-parent member is selected.
            topBar.setVisibility(View.GONE);
            view.findViewById(R.id.toplayout).setBackgroundColor(
                    getResources().getColor(android.R.color.transparent));
            // Layers draw in the order they are added: the street base map first, then this
            // footprint layer; the marker layer from getGraphicLayer is added later on first use
            // and sits above both.
            mapView.addLayer(gLayerPos = new GraphicsLayer());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.offsetChildrenHorizontal(5);
            // Horizontal strip of member avatars, filled with a new UserAdapter after each member
            // load.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);

            // initLocationListener fills locationDisplayManager, which start() on the next line
            // and the location button need to be non-null.
            initLocationListener();
            locationDisplayManager.start();
            //注册消息监听器
            EMClient.getInstance().chatManager().addMessageListener(msgListener);
            // Group events such as removal of this user reload the member list through handler.
            addGroupListener();
        }
        String scheme = MyApplication.getInstance().getScheme();
        // A launch through the zentenia scheme posts an invite event, which onEventMainThread turns
        // into the join-family dialog. It is posted each time the view is returned while the
        // scheme stays set.
        if ("zentenia".equals(scheme)) {
            EventBus.getDefault().post(new BusEvent(EventConstat.INVITE_JOIN_FAMILY));
        }
        // Two seconds after each return of the view, message 1 makes timeHandler call initData,
        // which loads the first family's members if the family list has been filled by then.
        timeHandler.sendEmptyMessageDelayed(1, 2000);
        return view;
    }

    public void initLocationListener() {
        // Takes the map's own location display manager; every later location call goes through
        // this field.
        locationDisplayManager = mapView.getLocationDisplayManager();
        // Errors during setup are only logged, so the listener below is still attached.
        try {
            locationDisplayManager.setAllowNetworkLocation(true);
            locationDisplayManager.setAccuracyCircleOn(false);
            locationDisplayManager.setShowLocation(false);
            locationDisplayManager
                    .setAutoPanMode(LocationDisplayManager.AutoPanMode.LOCATION);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOCTAG, e.getMessage());
        }
        // Every callback is empty, so device positions are not read here and myLocation is not set
        // by this listener.
        locationDisplayManager.setLocationListener(new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
            }
        });

    }

    public void initData() {
        // Nothing happens while the application holds no family; with several families, the first
        // one in the list becomes the selected circle.
        if (MyApplication.getInstance().familyList.size() >= 1) {
            circleId = MyApplication.getInstance().familyList.get(0).getId();
            circleNameStr = MyApplication.getInstance().familyList.get(0).getName();
            groupId = MyApplication.getInstance().familyList.get(0).getGroupId();
            creatorId = MyApplication.getInstance().familyList.get(0).getCreatorId();
            loadFamilyMembers();
        }
    }

    /**
     * 获取家庭成员足迹
     */
    public void getFoot() {
        // foot_tv holds a yyyy-MM-dd day D, which becomes the window "D 00:00:00" to "D 24:00:00"
        // so the whole day is asked for.
        String time = foot_tv.getText().toString();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("userId", currentUserId);
        paramMap.put("startTime", time + " 00:00:00");
        paramMap.put("endTime", time + " 24:00:00");
        // The reply comes back into handleHttpMessage under FIND_MEMBER_POSITIONS, which draws the
        // path.
        netHelper.postStringRequest(NetConstant.findMemberPositions, paramMap, NetConstant.FIND_MEMBER_POSITIONS);
    }

    // 位置
    public void getAnalysePosition() {
        showProgressDialog(R.string.loading);
        // Both dates are read from the popup texts on every call, so startV and endV must be set
        // first; the analysis branch of onClick sets them to today before its first call.
        startDate = startV.getText().toString();
        endDate = endV.getText().toString();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("userId", currentUserId);
        paramMap.put("startTime", startDate);
        paramMap.put("endTime", endDate);

        // Answered under ANALYSE_POSITION, which fills pieChart from the reply.
        netHelper.postStringRequest(NetConstant.analysePosition, paramMap, NetConstant.ANALYSE_POSITION);
    }

    @Override
    public void onClick(View v) {
        // Each tab opens its own MorePopWindow and shows the arrow under itself until that popup
        // is dismissed.
        int id = v.getId();
        //常用地址
        if (id == R.id.commomAddressTx) {
            commomAddressTx.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    drawableArr);
            MorePopWindow popWindow = new MorePopWindow(getActivity(), R.layout.address_layout);
            editHome = (EditText) popWindow.findViewById(R.id.site_et);
            editSchool = (EditText) popWindow.findViewById(R.id.site_et1);
            // A search in either field sets addressType first, so the geocoder result dialog knows
            // whether it is picking a home or a school address.
            editSchool.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String content = editSchool.getText().toString();
                        addressType =1;
                        if (!TextUtils.isEmpty(content)) {
                            // Empty input does nothing; otherwise geocoding runs in the background
                            // and its results are offered in a chooser.
                            executeLocatorTask(content);
                        }
                    }
                    return false;
                }
            });
            editHome.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String content = editHome.getText().toString();
                        addressType =0;
                        if (!TextUtils.isEmpty(content)) {
                            executeLocatorTask(content);
                            // The home field reports the action as handled only when a search
                            // started; the school field returns false in every case.
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    commomAddressTx.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            null);
                }
            });
            // Pre-fills both fields from the selected member and remembers the address ids; type
            // 01 is home and 02 is school, the same codes used when saving. With no member
            // selected, the fields stay empty and the ids keep their last values.
            if (currentUser != null) {
                for (CommonAddress commonAddress : currentUser.getCommonAddressEntityList()) {
                    // 家庭地址
                    if ("01".equals(commonAddress.getType())) {
                        homeAddressId = commonAddress.getId();
                        editHome.setText(commonAddress.getAddress());
                    }
                    // 学校
                    else if ("02".equals(commonAddress.getType())) {
                        schoolAddressId = commonAddress.getId();
                        editSchool.setText(commonAddress.getAddress());
                    }
                }
            }
            popWindow.showPopupWindow(commomAddressTx);

        } else if (id == R.id.foodPrintTx) {
            // If the member list has not loaded yet, get(0) below throws and the catch skips
            // opening the popup.
            try {
                foodPrintTx.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableArr);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.footprint_layout, null);
                MorePopWindow popWindow = new MorePopWindow(getContext(), view);
                popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        foodPrintTx.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                null);
                    }
                });
                final TextView foot_ns = (TextView) popWindow.findViewById(R.id.foot_ns);
                foot_ns.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        List<String> datas = new ArrayList<String>();
                        // The empty member appended after each load has no nickname, so it is left
                        // out of the choices.
                        for (MemberBean memberBean : memberBeanList) {
                            if (!TextUtils.isEmpty(memberBean.getNickname())) {
                                datas.add(memberBean.getNickname());
                            }
                        }

                        new MaterialDialog.Builder(foot_ns.getContext())
                                .title("选择成员")
                                .items(datas)
                                .theme(Theme.LIGHT)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int pos, CharSequence text) {
                                        // pos is used directly as an index into memberBeanList;
                                        // the chosen member becomes the subject of getFoot.
                                        currentUserId = memberBeanList.get(pos).getUserId();
                                        foot_ns.setText(memberBeanList.get(pos).getNickname());
                                        getFoot();
                                    }
                                })
                                .show();
                    }
                });
                foot_tv = (TextView) popWindow.findViewById(R.id.foot_tv);
                foot_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), footDateListener,
                                dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                                dateAndTime.get(Calendar.DAY_OF_MONTH));
                        dateDlg.show();

                    }
                });
                // The popup opens on today's date for the first member, and that footprint is
                // requested before the popup is shown.
                foot_tv.setText(fmtDate.format(new Date()));
                currentUserId = memberBeanList.get(0).getUserId();
                foot_ns.setText(memberBeanList.get(0).getNickname());
                getFoot();
                popWindow.showPopupWindow(foodPrintTx);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.xzAnalyseTx) {
            xzAnalyseTx.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableArr);
            MorePopWindow popWindow = new MorePopWindow(getActivity(),
                    R.layout.analyse_layout);
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    xzAnalyseTx.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            null);
                }
            });
            LinearLayout startDateView = (LinearLayout) popWindow.findViewById(R.id.startDateTv);
            LinearLayout endDateView = (LinearLayout) popWindow.findViewById(R.id.endDateTv);
            startV = (TextView) popWindow.findViewById(R.id.startTv);
            endV = (TextView) popWindow.findViewById(R.id.endTv);
            startDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), startDateListener,
                            dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                            dateAndTime.get(Calendar.DAY_OF_MONTH));
                    dateDlg.show();
                }
            });
            endDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), endDateListener,
                            dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                            dateAndTime.get(Calendar.DAY_OF_MONTH));
                    dateDlg.show();
                }
            });

            // Both ends default to today, so the first analysis covers only the current day.
            startV.setText(fmtDate.format(new Date()));
            endV.setText(fmtDate.format(new Date()));

            pieChart = (PieChart) popWindow.findViewById(R.id.chart1);
            final TextView foot_ns = (TextView) popWindow.findViewById(R.id.foot_ns);
            foot_ns.setText(memberBeanList.get(0).getNickname());
            foot_ns.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    List<String> datas = new ArrayList<String>();
                    for (MemberBean memberBean : memberBeanList) {
                        if (!TextUtils.isEmpty(memberBean.getNickname())) {
                            datas.add(memberBean.getNickname());
                        }
                    }

                    new MaterialDialog.Builder(foot_ns.getContext())
                            .title("选择成员")
                            .items(datas)
                            .theme(Theme.LIGHT)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int pos, CharSequence text) {
                                    currentUserId = memberBeanList.get(pos).getUserId();
                                    foot_ns.setText(memberBeanList.get(pos).getNickname());
                                    positionUser = memberBeanList.get(pos).getNickname();
                                    getAnalysePosition();
                                }
                            })
                            .show();
                }
            });


            // Defaults the subject to the first member, matching the name put into foot_ns above.
            currentUserId = memberBeanList.get(0).getUserId();
            positionUser = memberBeanList.get(0).getNickname();
            TextView searchPos = (TextView) popWindow.findViewById(R.id.searchPos);
            searchPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAnalysePosition();
                }
            });
            // The first analysis is requested before the popup shows; searchPos re-runs it with
            // whatever dates are set then.
            getAnalysePosition();

            popWindow.showPopupWindow(xzAnalyseTx);
        } else if (id == R.id.nearByTx) {
        }
    }

    /**
     * Nickname of the member being analysed, set together with currentUserId.
     */
    String positionUser;

    /**
     * Draws the home, school and other shares as a ring: the 60 percent hole leaves only the outer
     * band, slice labels are off, and the legend on the right names the slices. The ring can be
     * turned by hand.
     */
    private void showChart(PieChart pieChart, PieData pieData, String name) {
        pieChart.setHoleRadius(60f);  //半径
        pieChart.setTransparentCircleRadius(64f); // 半透明圈
        pieChart.setDrawCenterText(true);   //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90); // 初始旋转角度
        pieChart.setRotationEnabled(true); // 可以手动旋转
        pieChart.setDrawEntryLabels(false);
        // With percent values on, each slice shows its share of the sum; entries 50, 30 and 15
        // display as about 52.6, 31.6 and 15.8 percent.
        pieChart.setUsePercentValues(true);  //显示成百分比

        pieChart.setData(pieData);

        Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART); //最右边显示
        mLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);

        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        pieChart.animateXY(1000, 1000);  //设置动画

    }

    /**
     * Builds one data set of three slices from the analysis reply. Each percentage keeps only the
     * digits before its dot, so "45.67" becomes 45, and any JSON or parse error is caught, which
     * leaves the result null.
     */
    private PieData getPieData(JSONObject jsonObject) {
        PieData mPieData = null;
        try {
            // A percentage string without a dot makes indexOf return -1 and substring throw, which
            // ends in the catch below.
            float homeN = Float.parseFloat(jsonObject.getString("percentInHome").substring(0, jsonObject.getString("percentInHome").indexOf(".")));
            float schoolN = Float.parseFloat(jsonObject.getString("percentInSchool").substring(0, jsonObject.getString("percentInSchool").indexOf(".")));
            float otherN = Float.parseFloat(jsonObject.getString("percentOther").substring(0, jsonObject.getString("percentOther").indexOf(".")));
            ArrayList<String> xValues = new ArrayList<String>();  //xVals用来表示每个饼块上的内容

            xValues.add("家庭");
            xValues.add("学校");
            xValues.add("其它");

            ArrayList<PieEntry> yValues = new ArrayList<>();  //yVals用来表示封装每个饼块的实际数据

            // Each label carries the visit count for that place in brackets next to its name.
            yValues.add(new PieEntry(homeN, "家庭(" + jsonObject.getInt("countInHome") + ")"));
            yValues.add(new PieEntry(schoolN, "学校(" + jsonObject.getInt("countInSchool") + ")"));
            // The other count is derived: with countTotal 20, countInHome 12 and countInSchool 5
            // the label reads 其它(3).
            yValues.add(new PieEntry(otherN, "其它(" + (jsonObject.getInt("countTotal") - jsonObject.getInt("countInHome") - jsonObject.getInt("countInSchool")) + ")"));


            PieDataSet pieDataSet = new PieDataSet(yValues, "");   //yVals是数据集合
            pieDataSet.setSliceSpace(0f);  //设置个饼状图之间的距离
            ArrayList<Integer> colors = new ArrayList<Integer>();
            // Colours are applied in entry order: grey for home, blue for school and red for
            // other.
            colors.add(Color.rgb(205, 205, 205));
            colors.add(Color.rgb(114, 188, 223));
            colors.add(Color.rgb(255, 123, 124));
            pieDataSet.setColors(colors);

            // 选中态多出的长度
            float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
            // Five dp converted to pixels: densityDpi / 160 is the dp scale, so at 480 dpi the
            // selected slice moves out by 15 px.
            pieDataSet.setSelectionShift(px);

            mPieData = new PieData(pieDataSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPieData;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    CircleImageView headImg;
    /**
     * Circle switcher popup, kept in a field so hideTopMenu can dismiss it together with the menu.
     */
    QuickAction quickAction;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the signed-in user's portrait into the top menu on every resume, so a picture
        // changed on another screen shows on return.
        headImg = (CircleImageView) topMenu.findViewById(R.id.parentImg);
        MyApplication.getInstance().getImageLoader().displayImage(MyApplication.getInstance().getUserInfo().getHeadPortraitUrl(), headImg);
        // Paired with pause in onPause and onStop, so the map draws only while the fragment is in
        // front.
        mapView.unpause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.pause();
    }

    /**
     * Member tapped in the avatar strip, or null when the map shows the whole circle; after each
     * reload handleHttpMessage replaces it with the fresh object that has the same user id.
     */
    MemberBean currentUser;
    /**
     * Index of currentUser in the adapter list, or -1 when no member is selected.
     */
    int currentUserPos = -1;

    /**
     * Redraws the map for currentUser: a parent gets the view of the whole circle, any other
     * member gets only its own marker plus its home and school addresses. The marker layer is
     * cleared first, and the address ids and popup fields are refreshed along the way.
     */
    public void setCurrentUser() {
        if (currentUser != null) {
            if (mGraphicsLayer != null) {
                mGraphicsLayer.removeAll();
            }
            final MemberBean userBean = currentUser;
            view.findViewById(R.id.toplayout).setBackgroundColor(
                    getResources().getColor(R.color.title_bg));
            // Asks the host to hide its bottom bar while a member is in focus.
            EventBus.getDefault().post(new BusEvent(EventConstat.HIDE_BOTTOM_BAR));

            try {
                // Coordinates arrive as strings; a missing or bad value skips the address update
                // and the footprint clear, but the drawing below still runs.
                double lon = Double.parseDouble(userBean.getLongitude());
                double lat = Double.parseDouble(userBean.getLatitude());
                // CHANGE_LOCATION carries the text address from getAddress, which runs the
                // Geocoder on this thread before the event is posted.
                EventBus.getDefault().post(new BusEvent(EventConstat.CHANGE_LOCATION, getAddress(lat, lon)));
                if (gLayerPos != null) {
                    gLayerPos.removeAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A selected parent gets the view of the whole family: every member's position frames
            // the map and gets a marker.
            if (PARENT.equals(userBean.getUserType())) {
                findViewById(R.id.toplayout).setBackgroundColor(
                        getResources().getColor(android.R.color.transparent));
                topBar.setVisibility(View.GONE);
                if (mGraphicsLayer != null)
                    mGraphicsLayer.removeAll();

                // pointList is rebuilt from scratch; members whose coordinates fail to parse are
                // left out of the framing, and addNewGraphic skips them as well.
                pointList.clear();
                for (MemberBean memberBean : memberBeanList) {
                    try {
                        Point mapPoint;
                        Point wgspoint = new Point(Double.parseDouble(memberBean.getLongitude()), Double.parseDouble(memberBean.getLatitude()));
                        mapPoint = (Point) GeometryEngine.project(wgspoint, SpatialReference.create(4326), mapView.getSpatialReference());
                        pointList.add(mapPoint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Framing is done before the markers are added, so the extent depends only on the
                // positions parsed here.
                setArea(pointList);
                for (MemberBean memberBean : memberBeanList) {
                    addNewGraphic(memberBean);
                }

            } else {
                // Any other member type gets the personal view, with the top bar shown and the top
                // menu hidden.
                findViewById(R.id.toplayout).setBackgroundColor(
                        getResources().getColor(R.color.title_bg));
                topBar.setVisibility(View.VISIBLE);

                hideTopMenu();
                pointList.clear();
                Point mapPoint;
                try {
                    Point wgspoint = new Point(Double.parseDouble(userBean.getLongitude()), Double.parseDouble(userBean.getLatitude()));
                    mapPoint = (Point) GeometryEngine.project(wgspoint, SpatialReference.create(4326),
                            mapView.getSpatialReference());
                    pointList.add(mapPoint);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Each saved address joins the framing points; the home and school ids are kept so
                // that a later save in the popup modifies those addresses instead of creating new
                // ones.
                for (CommonAddress commonAddress : userBean.getCommonAddressEntityList()) {

                    try {
                        Point wgspoint = new Point(Double.parseDouble(commonAddress.getLongitude()), Double.parseDouble(commonAddress.getLatitude()));
                        mapPoint = (Point) GeometryEngine.project(wgspoint, SpatialReference.create(4326), mapView.getSpatialReference());
                        // 家庭地址
                        if ("01".equals(commonAddress.getType())) {
                            homeAddressId = commonAddress.getId();
                            try {
                                editHome.setText(commonAddress.getAddress());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 学校
                        else if ("02".equals(commonAddress.getType())) {
                            schoolAddressId = commonAddress.getId();
                            try {
                                editSchool.setText(commonAddress.getAddress());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Addresses of every type count toward the framing, while only home and
                        // school get markers below.
                        pointList.add(mapPoint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                setArea(pointList);
                addNewGraphic(userBean);
                for (CommonAddress commonAddress : userBean.getCommonAddressEntityList()) {
                    // 家庭地址或学校
                    if ("01".equals(commonAddress.getType()) || "02".equals(commonAddress.getType())) {
                        addNewGraphic(commonAddress);
                    }
                }
            }
        }
    }

    /**
     * Runs setCurrentUser through the message queue, so the tap or reply that asked for it
     * finishes before the map is redrawn; any exception from the redraw stops here.
     */
    Handler refreshMemberHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                setCurrentUser();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    // 顶部菜单
    View topMenu;
    ImageView showTopMenu, locationBtn;

    /**
     * Binds the top menu each time it is shown: the circle switcher, notifications, the safety
     * report for students, the group chat and the personal page. Listeners are set again on every
     * call and replace the earlier ones on the same views.
     */
    public void createTopBar() {
        circleName = (TextView) topMenu.findViewById(R.id.circleName);
        circleName.setText(circleNameStr);
        topMenu.findViewById(R.id.circleView).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The popup lists every family in application order and then one join
                        // entry, so positions 0 to size-1 are families and position size means
                        // join.
                        quickAction = new QuickAction(getContext());
                        for (FamilyBean familyBean : MyApplication.getInstance().familyList) {
                            quickAction.addActionItem(new ActionItem(0, familyBean.getName(), null));
                        }
                        quickAction.addActionItem(new ActionItem(0, "加入", null));
                        quickAction.show(circleName);
                        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                            @Override
                            public void onItemClick(QuickAction source, int pos, int actionId) {
                                // With two families, pos 0 or 1 switches the circle and pos 2
                                // opens the invite code dialog.
                                if (pos != MyApplication.getInstance().familyList.size()) {
                                    circleId = MyApplication.getInstance().familyList.get(pos).getId();
                                    circleNameStr = MyApplication.getInstance().familyList.get(pos).getName();
                                    groupId = MyApplication.getInstance().familyList.get(pos).getGroupId();
                                    creatorId = MyApplication.getInstance().familyList.get(pos).getCreatorId();
                                    circleName.setText(circleNameStr);
                                    // Switching updates all circle fields together and then
                                    // reloads the members; the member reply rebuilds the markers
                                    // and the avatar strip.
                                    MyApplication.getInstance().setCurrentCircleId(circleId);
                                    loadFamilyMembers();

                                } else {
                                    new MaterialDialog.Builder(getContext())
                                            .theme(Theme.LIGHT)
                                            .title(R.string.hint)
                                            .content(R.string.input_validate_code)
                                            .inputType(InputType.TYPE_CLASS_NUMBER)
                                            .input("", "", new MaterialDialog.InputCallback() {
                                                @Override
                                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                                    // An empty code only shows a toast and sends
                                                    // nothing.
                                                    if (TextUtils.isEmpty(input)) {
                                                        ToastUtil.showToast(getContext(), R.string.validate_code_null);
                                                    } else {
                                                        dialog.dismiss();
                                                        showProgressDialog(R.string.add_circle_ing);
                                                        Map<String, Object> params = new HashMap<String, Object>();
                                                        params.put("userId", MyApplication.getInstance().getUserInfo().getId());
                                                        params.put("userName", MyApplication.getInstance().getUserInfo().getUserName());
                                                        params.put("inviteCode", input);
                                                        // The JOIN_FAMILY reply itself only shows a toast;
                                                        // the circle list is fetched again when a joinFamily
                                                        // command message arrives in msgListener.
                                                        netHelper.postStringRequest(NetConstant.joinFamily, params, NetConstant.JOIN_FAMILY);
                                                    }
                                                }
                                            }).show();
                                }
                            }
                        });

                    }
                });
        // 消息提醒
        View notifyImg = topMenu.findViewById(R.id.btnNotify);
        notifyImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(NotificationActivity.class);
            }
        });
        // 报平安
        View btnPos = topMenu.findViewById(R.id.btnPos);
        // Only students see the safety report button.
        if (STUDENT.equals(MyApplication.getInstance().getUserInfo().getType())) {
            btnPos.setVisibility(View.VISIBLE);
            btnPos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Multipart request: position and address come from preferences with
                        // empty-string defaults, the time is local time as yyyy-MM-dd HH:mm:ss
                        // plus the time zone, and a JPEG snapshot of the map is attached.
                        RequestParams params = new RequestParams();
                        params.put("userId",MyApplication.getInstance().getUserInfo().getId());
                        params.put("longitude", MyApplication.getInstance().getPreference().getString("lon", ""));
                        params.put("latitude", MyApplication.getInstance().getPreference().getString("lat", ""));
                        params.put("describe", MyApplication.getInstance().getPreference().getString("address", ""));
                        params.put("createTime", timeFormat.format(new Date()));
                        params.put("timeZone", TimeUtils.getTimeZone());
                        params.put("username",MyApplication.getInstance().getUserInfo().getNickname());
                        params.put("familyId",circleId);
                        params.put("file", saveMyBitmap(mapView));
                        netHelper.postRequest(NetConstant.reportSafe, params, NetConstant.REPORT_SAVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            btnPos.setVisibility(View.GONE);
        }

        View mmsImg = topMenu.findViewById(R.id.btnMms);
        mmsImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Chat opens only after a circle with a group id and a name has been loaded.
                if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(circleNameStr)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", groupId); // 聊天id就是对方id,作为区别私聊和群聊的判断变量
                    bundle.putString("circleName", circleNameStr); // 聊天对象name
                    bundle.putInt("chatType", 2); // 群聊
                    openActivity(ChatActivity.class, bundle);
                }
            }
        });
        // 用户信息
        View parentImg = topMenu.findViewById(R.id.userInfo);
        parentImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(PersonalActivity.class);
            }
        });
    }

    /**
     * Confirming sends the member's memberId and userId with the circle's groupId; the
     * DELETE_FAMILY_MEMBERS reply shows a toast and reloads the members.
     */
    public void showDeleteDialog(final MemberBean userBean) {
        new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .title(R.string.hint)
                .content(String.format(getString(R.string.delete_hint), userBean.getNickname()))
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
                        showProgressDialog(R.string.delete_member_ing);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("memberId", userBean.getMemberId());
                        params.put("groupId", groupId);
                        params.put("userId", userBean.getUserId());
                        netHelper.postStringRequest(NetConstant.deleteFamilyCircleMember, params, NetConstant.DELETE_FAMILY_MEMBERS);
                    }
                })
                .show();
    }

    public void hideTopMenu() {
        // Does nothing when the menu is already hidden, so both the timed hide and the personal
        // view in setCurrentUser can call it at any time.
        if (topMenu.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_top_out);
            topMenu.startAnimation(animation);
            topMenu.setVisibility(View.GONE);
            if (quickAction != null) {
                quickAction.dismiss();
            }

        }
    }

    /**
     * Every request made in this fragment is answered here, and the request code picks the branch.
     * A transport failure is ignored, a reply code other than OK shows the server's message, and
     * any exception during parsing or drawing is written to the log file instead of being thrown.
     */
    @Override
    public void handleHttpMessage(BaseBean result) {
        boolean isSuccess = result.isSuccess();
        int requestCode = result.getRequestCode();
        int errcode = result.getReplyCode();
        String errorMsg = result.getReplyMsg();
        if (isSuccess) {
            try {
                if (errcode == NetConstant.RESULT_OK) {
                    if (NetConstant.LOAD_FAMILY_MEMBERS == requestCode) {
                        Gson gson = new Gson();
                        // Member JSON goes through ValidateUtil.convertToChinese before Gson
                        // parses it, the same as the family and position replies below.
                        JSONArray jsonMembers = result.getJsonObject().getJSONObject("resultData").getJSONArray("members");
                        Type listType = new TypeToken<ArrayList<MemberBean>>() {
                        }.getType();
                        memberBeanList = gson.fromJson(ValidateUtil.convertToChinese(jsonMembers.toString()), listType);
                        // Published to the application before the empty entry is appended below.
                        MyApplication.getInstance().setCurrentMembers(memberBeanList);
                        // Framing points are collected before the empty entry is added, so that
                        // entry never affects the extent.
                        pointList.clear();
                        for (MemberBean memberBean : memberBeanList) {
                            try {
                                Point mapPoint;
                                Point wgspoint = new Point(Double.parseDouble(memberBean.getLongitude()), Double.parseDouble(memberBean.getLatitude()));
                                mapPoint = getPoint(wgspoint);
                                pointList.add(mapPoint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty MemberBean is appended as the last item; UserAdapter draws the
                        // last position as the add-member button.
                        MemberBean userBean = new MemberBean();
                        memberBeanList.add(userBean);
                        userMaps.put(circleId, memberBeanList);
                        mRecyclerView.setAdapter(new UserAdapter(memberBeanList));
                        // The member tapped before is found again by user id and selected again;
                        // its address ids are cleared until setCurrentUser reads them again. A
                        // position of -1 means no member is selected (none tapped yet, or the one
                        // tapped is not in this list), so the map shows every member.
                        currentUserPos = -1;
                        // The loop stops before the last index, so the empty entry is never
                        // matched.
                        for (int i = 0; currentUser != null && i < memberBeanList.size() - 1; i++) {
                            if (currentUser.getUserId().equals(memberBeanList.get(i).getUserId())) {
                                currentUserPos = i;
                            }
                        }
                        if (-1 == currentUserPos) {
                            currentUser = null;
                            topBar.setVisibility(View.GONE);
                            if (mGraphicsLayer != null)
                                mGraphicsLayer.removeAll();
                            setArea(pointList);
                            for (MemberBean memberBean : memberBeanList) {
                                addNewGraphic(memberBean);
                            }
                        } else {
                            homeAddressId = "";
                            schoolAddressId = "";
                            currentUser = memberBeanList.get(currentUserPos);
                            // Goes through refreshMemberHandler, so the redraw runs after this
                            // reply has been handled.
                            refreshMemberHandler.sendEmptyMessage(0);
                        }
                    } else if (NetConstant.JOIN_FAMILY == requestCode) {
                        ToastUtil.showToast(getContext(), R.string.add_circle_success);
                    } else if (NetConstant.DELETE_FAMILY_MEMBERS == requestCode) {
                        ToastUtil.showToast(getContext(), R.string.delete_member_success);
                        loadFamilyMembers();
                    } else if (NetConstant.FIND_FAMILY == requestCode) {
                        // Replaces the application's family list, refreshes groupId and creatorId
                        // for the circle that is still selected, then reloads its members.
                        // circleId is not changed here, so after a joinFamily command it keeps the
                        // id carried by that message.
                        Gson gson = new Gson();
                        JSONArray jsonFamilys = result.getJsonObject().getJSONObject("resultData").getJSONArray("familys");
                        Type listType = new TypeToken<ArrayList<FamilyBean>>() {
                        }.getType();
                        List<FamilyBean> familyBeanList = gson.fromJson(ValidateUtil.convertToChinese(jsonFamilys.toString()), listType);
                        MyApplication.getInstance().setFamilyList(familyBeanList);
                        for (FamilyBean familyBean : familyBeanList) {
                            if (familyBean.getId().equals(circleId)) {
                                groupId = familyBean.getGroupId();
                                creatorId = familyBean.getCreatorId();
                            }
                        }
                        loadFamilyMembers();
                    } else if (NetConstant.UPLOAD_POSITION == requestCode) {
                        loadFamilyMembers();
                    } else if (NetConstant.REPORT_SAVE == requestCode) {
                        ToastUtil.showToast(getContext(), R.string.report_safe_success);
                    } else if (NetConstant.FIND_MEMBER_POSITIONS == requestCode) {
                        Gson gson = new Gson();
                        JSONArray jsonPositions = result.getJsonObject().getJSONObject("resultData").getJSONArray("positons");
                        Type listType = new TypeToken<ArrayList<PositionBean>>() {
                        }.getType();
                        List<PositionBean> positionListResult = gson.fromJson(ValidateUtil.convertToChinese(jsonPositions.toString()), listType);
                        // The previous path is cleared first, so only the chosen day's path is
                        // shown.
                        gLayerPos.removeAll();
                        List<PositionBean> positionList = new ArrayList<>();
                        for (PositionBean positionBean : positionListResult) {
                            // Positions with an empty latitude or longitude are dropped before
                            // drawing.
                            if (!TextUtils.isEmpty(positionBean.getLatitude()) && !TextUtils.isEmpty(positionBean.getLongitude())) {
                                positionList.add(positionBean);
                            }
                        }
                        List<Point> foots = new ArrayList<>();
                        // A line needs two points: with zero or one valid position no path is
                        // drawn and foots stays empty.
                        if (positionList.size() > 1) {
                            Point mapPoint;
                            PositionBean positionBeanStart = positionList.get(0);
                            Point wgspointStart = new Point(Double.parseDouble(positionBeanStart.getLongitude()), Double.parseDouble(positionBeanStart.getLatitude()));
                            mapPoint = getPoint(wgspointStart);
                            foots.add(mapPoint);
                            Point startPoint = mapPoint;
                            MultiPath multipath = new Polyline();
                            multipath.startPath(startPoint);
                            SimpleLineSymbol lineSymbol = new SimpleLineSymbol(Color.RED, 3, SimpleLineSymbol.STYLE.DASH);
                            // Each later point extends the same polyline; a point that fails to
                            // parse is skipped, and the line joins its neighbours directly.
                            for (int i = 1; i < positionList.size(); i++) {
                                try {
                                    PositionBean positionBeanEnd = positionList.get(i);
                                    Point wgspointEnd = new Point(Double.parseDouble(positionBeanEnd.getLongitude()), Double.parseDouble(positionBeanEnd.getLatitude()));
                                    mapPoint = getPoint(wgspointEnd);
                                    Point endPoint = mapPoint;
                                    multipath.lineTo(endPoint);
                                    foots.add(endPoint);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The dashed red line is added once, after all points are in the path.
                            gLayerPos.addGraphic(new Graphic(multipath, lineSymbol));
                        }
                        // The map is framed on the path; when foots is empty, setArea works from
                        // the bounds left by its previous call.
                        setArea(foots);
                    } else if (NetConstant.ANALYSE_POSITION == requestCode) {
                        JSONObject jsonObject = result.getJsonObject().getJSONObject(
                                "resultData");
                        // The chart goes into the analysis popup's pieChart, so that popup must
                        // have been opened for this reply to draw.
                        showChart(pieChart, getPieData(jsonObject), memberBeanList.get(0).getNickname());
                    } else if (NetConstant.CREAGE_ADDRESS == requestCode) {
                        // addressType says which field was saved, and an empty id says which call
                        // was made: home with no homeAddressId means a new address was created,
                        // home with an id means it was updated.
                        if (addressType == 0) {
                            if (TextUtils.isEmpty(homeAddressId)) {
                                ToastUtil.showToast(getContext(), "家庭地址添加成功");
                            } else {
                                ToastUtil.showToast(getContext(), "家庭地址更新成功");
                            }
                        } else {
                            if (TextUtils.isEmpty(schoolAddressId)) {
                                ToastUtil.showToast(getContext(), "学校地址添加成功");
                            } else {
                                ToastUtil.showToast(getContext(), "学校地址更新成功");
                            }
                        }
                        // Reloading the members reads the saved addresses again, and
                        // setCurrentUser then uses them for the ids and markers.
                        loadFamilyMembers();
                    }

                } else {
                    ToastUtil.showToast(getContext(), errorMsg);
                }
            } catch (Exception e) {
                LogUtil.writeIntoFile(e);
            }
        }
    }

    /**
     * 根据当前family Id 加载家庭成员信息
     */
    public void loadFamilyMembers() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("familyId", circleId);
        // The LOAD_FAMILY_MEMBERS reply rebuilds everything that depends on members: markers,
        // framing, avatar strip and selection.
        netHelper.postStringRequest(NetConstant.findFamilyMembers, params, NetConstant.LOAD_FAMILY_MEMBERS);
        MyApplication.getInstance().setCurrentCircleId(circleId);
    }

    /**
     * Message 0 hides the top menu after its timeout; any other what value, 1 from onCreateView,
     * calls initData.
     */
    Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                hideTopMenu();
            } else {
                initData();
            }
        }
    };

    //聊天消息监听器
    EMMessageListener msgListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Incoming chat messages go to the chat UI's notifier, which also plays a tone for the
            // first message, and then to the bus for any open chat screen.
            EaseUI.getInstance().getNotifier().onNewMesg(messages);
            EaseUI.getInstance().getNotifier().viberateAndPlayTone(messages.get(0));
            EventBus.getDefault().post(new BusEvent(EventConstat.MessageReceived, messages));
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            // Command messages drive circle changes: joinFamily selects the announced circle and
            // fetches the families again, while dropOutFamily fetches the families when this user
            // left and only reloads members when someone else did. Posting through handler runs
            // that work on the thread the handler was created on.
            try {
                for (EMMessage message : messages) {
                    if ("joinFamily".equals(message.getStringAttribute("action"))) {
                        circleId = message.getStringAttribute("familyId");
                        circleNameStr = message.getStringAttribute("familyName");
                        handler.sendEmptyMessage(1);
                        MyApplication.getInstance().setCurrentCircleId(circleId);
                    } else if ("dropOutFamily".equals(message.getStringAttribute("action"))) {
                        String memberId = message.getStringAttribute("memberId");
                        if (MyApplication.getInstance().getUserInfo().getId().equals(memberId)) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }
                    Log.e("CmdMessageReceived", message.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            EventBus.getDefault().post(new BusEvent(EventConstat.MessageReadAckReceived));
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
            EventBus.getDefault().post(new BusEvent(EventConstat.MessageDeliveryAckReceived));
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            // A changed message is posted with the same event as a delivery ack.
            EventBus.getDefault().post(new BusEvent(EventConstat.MessageDeliveryAckReceived));
        }
    };

    Geocoder geocoder;
    //用于加入新的圈子 之后 设置圈子id
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 only reloads the members of the current circle; any other value first
            // fetches this user's families, and that reply then reloads the members.
            if (msg.what == 0) {
                loadFamilyMembers();
            } else {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("userId", MyApplication.getInstance().getUserInfo().getId());
                netHelper.postStringRequest(NetConstant.findFamily, paramMap, NetConstant.FIND_FAMILY);
            }
        }
    };

    /**
     * 消息监听，接收家庭成员相关通知
     */
    public void addGroupListener() {
        // Only removal of this user acts, by reloading the members; the other group callbacks log
        // or do nothing.
        EMClient.getInstance().groupManager().addGroupChangeListener(new EMGroupChangeListener() {
            @Override
            public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
                LogUtil.e("InvitationReceived=", "groupid=" + groupId + "---groupName=" + groupName + "--inviter=" + inviter + "---reason=" + reason);
            }

            @Override
            public void onInvitationDeclined(String groupId, String invitee, String reason) {

            }

            @Override
            public void onUserRemoved(String groupId, String groupName) {
                LogUtil.e("UserRemoved=", "groupid=" + groupId + "---groupName=" + groupName);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onInvitationAccpted(String groupId, String inviter, String reason) {
                //邀请请求操作成功
                LogUtil.e("InvitationAccpted=", "groupid=" + groupId + "---inviter=" + inviter + "---reason=" + reason);
            }

            @Override
            public void onGroupDestroy(String groupId, String groupName) {

            }

            @Override
            public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {

            }

            @Override
            public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
                LogUtil.e("ApplicationAccept=", "groupid=" + groupId + "---groupName=" + groupName + "---reasion=" + reason);
            }

            @Override
            public void onApplicationAccept(String groupId, String groupName, String accepter) {
                //申请加入群聊请求被同意
                LogUtil.e("ApplicationAccept=", "groupid=" + groupId + "---groupName=" + groupName + "---accepter=" + accepter);
            }

            @Override
            public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {

            }

        });
    }


    @Override
    public void onEventMainThread(BusEvent event) {
        if (EventConstat.GET_ADDRESS.equals(event.getMsg())) {// 修改当前位置
            if (myLocation != null) {
                final double latitude = myLocation.getLatitude();
                final double longitude = myLocation.getLongitude();
                final String address = getAddress(latitude, longitude);
                EventBus.getDefault().post(new BusEvent(EventConstat.UPDATE_ADDRESS, address));
            }
        } else if (EventConstat.INVITE_JOIN_FAMILY.equals(event.getMsg())) {
            // Code and inviter name are read from the application; the name is URL-decoded for
            // display in the question.
            final String code = MyApplication.getInstance().getCode();
            String joinName = MyApplication.getInstance().getJoinName();
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setMessage("是否确认加入" + URLDecoder.decode(joinName) + "的家人圈?");
            builder.setTitle("提示 ");
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showProgressDialog(R.string.add_circle_ing);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", MyApplication.getInstance().getUserInfo().getId());
                    params.put("userName", MyApplication.getInstance().getUserInfo().getUserName());
                    // Sends the same joinFamily request as a code typed into the circle switcher.
                    params.put("inviteCode", code);
                    netHelper.postStringRequest(NetConstant.joinFamily, params, NetConstant.JOIN_FAMILY);
                }
            });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else if (EventConstat.UPLOAD_POSITION.equals(event.getMsg())) {
            loadFamilyMembers();
        } else if (EventConstat.CHANGE_HEAD_FILE.equals(event.getMsg())) {
            loadFamilyMembers();
        }
    }

    /**
     * Asks the platform Geocoder for one result and returns its first address line, and as a side
     * effect stores that result's locality under city in preferences. No result or an empty line
     * gives the unknown-address string, while an exception returns the empty initial value.
     */
    public String getAddress(double latitude, double longitude) {
        String address = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
                MyApplication.getInstance().getPreference().edit().putString("city", addresses.get(0).getLocality()).commit();
            }
            if (TextUtils.isEmpty(address)) {
                address = getString(R.string.unknow_adddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Parses the member's string coordinates into a WGS84 point, projects it onto the map and
     * hands it to createGraphic; bad coordinates skip the marker. getGraphicLayer runs first so
     * the marker layer exists.
     */
    private void addNewGraphic(MemberBean memberBean) {
        try {
            double mLatitude = Double.parseDouble(memberBean.getLatitude());
            double mLongtitude = Double.parseDouble(memberBean.getLongitude());
            getGraphicLayer();

            Point mapPoint;
            Point wgspoint = new Point(mLongtitude, mLatitude);
            mapPoint = getPoint(wgspoint);
            createGraphic(mapPoint, memberBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same path for a saved address, which is drawn with a home or school icon.
     */
    private void addNewGraphic(CommonAddress commonAddress) {
        try {
            double latitude = Double.parseDouble(commonAddress.getLatitude());
            double longitude = Double.parseDouble(commonAddress.getLongitude());
            getGraphicLayer();

            Point mapPoint;
            Point wgspoint = new Point(longitude, latitude);
            mapPoint = getPoint(wgspoint);
            createGraphic(mapPoint, commonAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕上被选中的元素。
     */
    private Graphic getGraphicsFromLayer(double xScreen, double yScreen, GraphicsLayer layer) {

        Graphic result = null;
        try {
            // Projects each graphic to screen pixels and returns the first one within 50 px of the
            // tap, in layer id order; a marker at (120, 230) matches a tap at (100, 200), since
            // the distance is about 36.
            int[] idsArr = layer.getGraphicIDs();
            double x = xScreen;
            double y = yScreen;

            for (int i = 0; i < idsArr.length; i++) {
                Graphic graphic = layer.getGraphic(idsArr[i]);
                if (graphic == null) {
                    continue;
                }

                Geometry geom = graphic.getGeometry();

                // A geometry that is not a point fails this cast, and the catch then ends the
                // search with null.
                Point selGeomScreen = (Point) geom;
                selGeomScreen = mapView.toScreenPoint(selGeomScreen);

                double x1 = selGeomScreen.getX();
                double y1 = selGeomScreen.getY();
                double len = Math.sqrt(((x - x1) * (x - x1) + (y - y1) * (y - y1)));

                if (len < 50) {
                    return (result = graphic);
                } else {
                    continue;
                }

            }
            return result;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Renders the position_item layout into a bitmap marker: red style for parents and green for
     * others, the nickname as the label, and the portrait loaded by the image loader. The graphic
     * is added only from the loader's complete or failed callback, so nothing is added if the
     * layer is not ready or loading is cancelled.
     */
    private void createGraphic(final Point geometry, final MemberBean memberBean) {
        final GraphicsLayer layer = getGraphicLayer();
        final View view = layoutInflater.inflate(R.layout.position_item, null);
        TextView timeView = (TextView) view.findViewById(R.id.timeTx);
        ImageView imageView = (ImageView) view.findViewById(R.id.userImg);
        LinearLayout imgContent = (LinearLayout) view.findViewById(R.id.imgContent);
        if (PARENT.equals(memberBean.getUserType())) {
            timeView.setBackgroundResource(R.drawable.positem_red_bg);
            imgContent.setBackgroundResource(R.mipmap.map_position);
        } else {
            timeView.setBackgroundResource(R.drawable.positem_green_bg);
            imgContent.setBackgroundResource(R.mipmap.map_position2);
        }
        if (layer != null && layer.isInitialized() && layer.isVisible()) {
            try {
                timeView.setText(memberBean.getNickname());

                MyApplication.getInstance().getImageLoader().displayImage(memberBean.getHeadPortraitUrl(), imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view1, FailReason failReason) {
                        // view here is the item view inflated in createGraphic, captured by the
                        // callback, not the callback's view1 argument.
                        Bitmap bm = BMapUtil.getBitmapFromView(view);
                        Drawable drawable = new BitmapDrawable(bm);
                        PictureMarkerSymbol symbol = new PictureMarkerSymbol(
                                drawable);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The name attribute is what the tap lookup reads back from a marker.
                        map.put("name", memberBean.getNickname());
                        layer.addGraphic(new Graphic(geometry, symbol, map));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view1, Bitmap loadedImage) {
                        Bitmap bm = BMapUtil.getBitmapFromView(view);
                        Drawable drawable = new BitmapDrawable(bm);
                        PictureMarkerSymbol symbol = new PictureMarkerSymbol(
                                drawable);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("name", memberBean.getNickname());
                        layer.addGraphic(new Graphic(geometry, symbol, map));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a home or school marker at once from the same layout, with the frame background
     * removed. The graphic is returned either way but added to the layer only when the layer is
     * ready. Types other than 01 and 02 keep the layout's default icon and text.
     */
    private Graphic createGraphic(Point geometry, CommonAddress commonAddress) {
        final GraphicsLayer layer = getGraphicLayer();
        View v = layoutInflater.inflate(R.layout.position_item, null);
        TextView timeView = (TextView) v.findViewById(R.id.timeTx);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.imgContent);
        linearLayout.setBackgroundDrawable(null);
        CircleImageView userImg = (CircleImageView) v.findViewById(R.id.userImg);
        if ("01".equals(commonAddress.getType())) {
            userImg.setBackgroundResource(R.mipmap.position_home);
            timeView.setText("住址");
        } else if ("02".equals(commonAddress.getType())) {
            userImg.setBackgroundResource(R.mipmap.position_school_a);
            timeView.setText("学校");
        }
        Bitmap bm = BMapUtil.getBitmapFromView(v);
        Drawable drawable = new BitmapDrawable(bm);
        PictureMarkerSymbol symbol = new PictureMarkerSymbol(drawable);
        Map<String, Object> map = new HashMap<String, Object>();
        Graphic g = new Graphic(geometry, symbol, map);

        if (layer != null && layer.isInitialized() && layer.isVisible()) {
            layer.addGraphic(g);
            return g;
        } else {
            return g;
        }
    }


    /**
     * Creates the marker layer on first use, after the layers added in onCreateView; all member
     * and address markers go into it.
     */
    private GraphicsLayer getGraphicLayer() {
        if (mGraphicsLayer == null) {
            mGraphicsLayer = new GraphicsLayer();
            mapView.addLayer(mGraphicsLayer);
        }
        return mGraphicsLayer;
    }

    // 地图单击时查找附近的元素
    OnSingleTapListener m_OnSingleTapListener = new OnSingleTapListener() {
        @Override
        public void onSingleTap(float x, float y) {
            // Taps are ignored until the map has loaded.
            if (mapView.isLoaded()) {
                selectOneGraphic(x, y);
            }
        }

        // Finds the marker under the tap and reads its name attribute.
        private void selectOneGraphic(float x, float y) {
            GraphicsLayer layer = getGraphicLayer();
            if (layer != null && layer.isInitialized() && layer.isVisible()) {
                Graphic result = getGraphicsFromLayer(x, y, layer);
                if (result != null) {
                    String attributeValue = (String) result.getAttributeValue("name");
                }
            }
        }
    };

    /*mapview 转化为bitmap*/
    private Bitmap getViewBitmap(MapView v) {
        // Turns on the drawing cache with a transparent background for one copy of the map's own
        // cache bitmap, then restores both settings so the view is left as it was.
        v.clearFocus();
        v.setPressed(false);

        //能够画缓存
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        //Color.TRANSPARENT
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A cache built with another background colour is dropped, so the new cache is built on
        // transparent.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        // null when the map can give no snapshot yet
        Bitmap cacheBitmap = v.getDrawingMapCache(0, 0, v.getWidth(), v.getHeight());
        // The cached bitmap is copied before the cache is destroyed below.
        Bitmap bitmap = cacheBitmap == null ? null : Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /*保存地图到文件*/
    public File saveMyBitmap(MapView mapView) {
        File f = null;
        try {
            Bitmap bitmap = getViewBitmap(mapView);
            if (bitmap == null) {
                return null;
            }
            // The file is named by the current time in milliseconds inside the app cache dir, so
            // each report writes a new file.
            f = new File(getContext().getCacheDir(), System.currentTimeMillis() + ".jpg");
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Written as JPEG at quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            f = null;
        }
        return f;
    }

    /**
     * Bounds of the last framed point set in map units; setArea starts from them when it is called
     * with an empty list.
     */
    double maxX = 0, minX = 0, maxY = 0, minY = 0;
    /**
     * Framing points shared by member loading and setCurrentUser; each of them clears the list
     * before filling it again.
     */
    List<Point> pointList = new ArrayList<>();

    /**
     * Frames the map on the given projected points: one point zooms to scale 1:10000 and centres
     * on it, while two or more set the envelope of their bounds with 300 px padding.
     */
    public void setArea(List<Point> pointList) {
        if (pointList.size() > 0) {
            maxX = minX = pointList.get(0).getX();
            maxY = minY = pointList.get(0).getY();
        }
        for (Point point : pointList) {
            if (point.getX() > maxX) {
                maxX = point.getX();
            }
            if (point.getX() < minX) {
                minX = point.getX();
            }
            if (point.getY() > maxY) {
                maxY = point.getY();
            }
            if (point.getY() < minY) {
                minY = point.getY();
            }
        }
        // An empty list also takes the else branch, and the envelope is built from the bounds left
        // by the previous call.
        if (pointList.size() == 1) {
            mapView.zoomToScale(pointList.get(0), 10000);
            mapView.centerAt(pointList.get(0), true);
        } else {
            Envelope envelope = new Envelope();
            envelope.setXMax(maxX);
            envelope.setXMin(minX);
            envelope.setYMax(maxY);
            envelope.setYMin(minY);
            mapView.setExtent(envelope, 300, false);
        }

    }

    /**
     * This method uses the passed in address, and sends it to a locator task
     * which geocodes the address on a background thread.
     *
     * @param address to search for.
     */
    private void executeLocatorTask(String address) {
        // Create Locator parameters from single line address string
        LocatorFindParameters findParams = new LocatorFindParameters(address);

        // Use the centre of the current map extent as the find location point
        findParams.setLocation(mapView.getCenter(), mapView.getSpatialReference());
        // At most ten candidates, which become the entries of the chooser.
        findParams.setMaxLocations(10);

        // Calculate distance for find operation
        Envelope mapExtent = new Envelope();
        // queryEnvelope copies the current extent into mapExtent; a view 4000 units wide gives a
        // search distance of 8000, and a zero width falls back to 10000.
        mapView.getExtent().queryEnvelope(mapExtent);

        // assume map is in metres, other units wont work, double current envelope and use as search distance
        if (mapExtent != null && mapExtent.getWidth() > 0)
            findParams.setDistance(mapExtent.getWidth() * 2);
        else
            findParams.setDistance(10000);

        // Set the result spatial reference to match the map
        findParams.setOutSR(mapView.getSpatialReference());
        // The dialog is stopped again in onPostExecute.
        showProgressDialog(R.string.searching);
        // Execute async task to find the address
        new ParentCircleFragment.LocatorAsyncTask().execute(findParams);
    }


    /**
     * Runs the online locator off the UI thread and, back on it, offers the candidates in a
     * single-choice dialog for the home or school field chosen by addressType; confirming a choice
     * saves it through createCommonAddress.
     */
    private class LocatorAsyncTask extends AsyncTask<LocatorFindParameters, Void, List<LocatorGeocodeResult>> {
        private Exception mException;

        public LocatorAsyncTask() {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<LocatorGeocodeResult> doInBackground(LocatorFindParameters... params) {

            // Perform geocoding request on background thread
            mException = null;
            List<LocatorGeocodeResult> results = null;

            // Create locator using default online geocoding service and tell it to find the given address
            String url = "http://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer";
            Locator locator = Locator.createOnlineLocator(url);

            try {
                // A failure is kept in mException and leaves results null; onPostExecute checks
                // the exception first, so the null list is not read in that case.
                results = locator.find(params[0]);
            } catch (Exception e) {
                mException = e;
            }

            return results;
        }

        @Override
        protected void onPostExecute(final List<LocatorGeocodeResult> results) {
            stopProgressDialog();
            if (mException != null) {
                // Error getting geocode results
                ToastUtil.showToast(getContext(), "未搜索到相关地址!");
            } else {
                // Get geocode results
                if (results.size() == 0) {
                    ToastUtil.showToast(getContext(), "未搜索到相关地址!");
                }
                else if (addressType ==0) {
                    final List<String> datas = new ArrayList<>();
                    for (LocatorGeocodeResult result : results) {
                        datas.add(result.getAddress());
                    }
                    new MaterialDialog.Builder(editHome.getContext())
                            .title("选择家庭地址")
                            .items(datas)
                            .theme(Theme.LIGHT)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // Returning true keeps the tapped item selected; the save
                                    // waits for the confirm button.
                                    return true;
                                }
                            })
                            .positiveText(R.string.confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Confirming with nothing chosen does nothing.
                                    if (dialog.getSelectedIndex() < 0) {
                                        return;
                                    }
                                    editHome.setText(datas.get(dialog.getSelectedIndex()));
                                    // homeAddressId decides between create and modify; it was
                                    // filled from the member's saved addresses.
                                    createCommonAddress(results.get(dialog.getSelectedIndex()), "01", homeAddressId);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {// 学校
                    final List<String> datas = new ArrayList<>();
                    for (LocatorGeocodeResult result : results) {
                        datas.add(result.getAddress());
                    }
                    new MaterialDialog.Builder(editSchool.getContext())
                            .title("选择学校地址")
                            .items(datas)
                            .theme(Theme.LIGHT)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    return true;
                                }
                            })
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (dialog.getSelectedIndex() < 0) {
                                        return;
                                    }
                                    editSchool.setText(datas.get(dialog.getSelectedIndex()));
                                    createCommonAddress(results.get(dialog.getSelectedIndex()), "02", schoolAddressId);
                                    dialog.dismiss();
                                }
                            })
                            .positiveText(R.string.confirm)
                            .show();
                }
            }
        }
    }

    /**
     * Projects a WGS84 longitude/latitude point, spatial reference 4326, into the map's spatial
     * reference.
     */
    public Point getPoint(Point geometry) {
        return (Point) GeometryEngine.project(geometry, SpatialReference.create(4326), mapView.getSpatialReference());
    }

    /**
     * Saves the chosen geocoder result for currentUser: a known address id modifies that address,
     * and an empty one creates a new address. The location is turned back into degrees and cut to
     * nine characters, so 116.397481235 becomes "116.39748". Any exception, such as one from a
     * null currentUser, stops the progress dialog.
     */
    public void createCommonAddress(LocatorGeocodeResult result, String type, String commAddrId) {
        showProgressDialog(R.string.update_ing);
        Map<String, Object> params;
        try {
            params = new HashMap<String, Object>();
            if (!TextUtils.isEmpty(commAddrId)) {
                params.put("commAddrId", commAddrId);
            }
            params.put("familyUserId", currentUser.getUserId());
            params.put("address", result.getAddress());
            params.put("longitude", ("" + ToGeographic(result.getLocation()).getX()).substring(0, 9));
            params.put("latitude", ("" + ToGeographic(result.getLocation()).getY()).substring(0, 9));
            params.put("radius", "3000");
            params.put("type", type);
            params.put("userId", MyApplication.getInstance().getUserInfo().getId());
            if (!TextUtils.isEmpty(commAddrId)) {
                netHelper.postStringRequest(NetConstant.modifyAddress, params, NetConstant.CREAGE_ADDRESS);
            } else {
                netHelper.postStringRequest(NetConstant.createCommonAddress, params, NetConstant.CREAGE_ADDRESS);
            }
        } catch (Exception e) {
            stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Ids of the selected member's saved home and school addresses; empty until onClick or
     * setCurrentUser reads them, and cleared whenever a member is selected or reloaded.
     */
    String homeAddressId = "";
    String schoolAddressId = "";


    /**
     * 将米转经纬度
     *
     * @param point 墨卡托坐标点
     * @return 点
     */
    private Point ToGeographic(Point point) {
        // Inverse Web Mercator on a sphere of radius 6378137 m: longitude is x over the radius
        // converted to degrees, and latitude comes from π/2 - 2·atan(e^(-y/R)). For example, x =
        // 1113194.9 gives 10 degrees and y = 0 gives latitude 0.
        double mercatorX_lon = point.getX();
        double mercatorY_lat = point.getY();
        // Values already in degree range are returned unchanged, and so are values beyond
        // 20037508.34 m, half the equator's length on that sphere and the edge of the Mercator
        // plane.
        if ((Math.abs(mercatorX_lon) < 180 && Math.abs(mercatorY_lat) < 90) || (Math.abs(mercatorX_lon) > 20037508.3427892) || (Math.abs(mercatorY_lat) > 20037508.3427892)) {
            return point;

        }
        double x = mercatorX_lon, y = mercatorY_lat;

        // 57.2957... is 180/π, so multiplying by it turns radians into degrees.
        double lonRadians = x / 6378137.0;
        double lonDegrees = lonRadians * 57.295779513082323;
        // Wraps longitude into -180 to 180: 190 degrees gives turns 1 and 190 - 360 = -170.
        double turns = Math.floor((lonDegrees + 180.0) / 360.0);
        double wrappedLon = lonDegrees - (turns * 360.0);

        double latRadians = 1.5707963267948966 - (2.0 * Math.atan(Math.exp((-1.0 * y) / 6378137.0)));
        mercatorX_lon = wrappedLon;
        mercatorY_lat = latRadians * 57.295779513082323;
        return new Point(mercatorX_lon, mercatorY_lat);
    }

    /**
     * Time stamp format for the safety report's createTime.
     */
    DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat formatter = new SimpleDateFormat("hh:mm");
    /**
     * 0 for the home field and 1 for the school field; set when a search starts and read when its
     * results and the save reply arrive.
     */
    int addressType = 0;
    private LocationManager locationManager;

    /**
     * Shows one avatar per member and treats the last position as the add button, so the list it
     * gets must end with the empty member appended after loading.
     */
    class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {
        List<MemberBean> members;

        public UserAdapter(List<MemberBean> members) {
            this.members = members;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.user_img_item, parent, false);
            return new MyViewHolder(getContext(), view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final MemberBean userBean = members.get(position);
            // 最后一项为添加按钮
            if (position == members.size() - 1) {
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.userImg.setImageResource(R.mipmap.img_add);
                // Students never see the add button.
                if (STUDENT.equals(MyApplication.getInstance().getUserInfo().getType())) {
                    holder.userImg.setVisibility(View.GONE);
                } else {
                    holder.userImg.setVisibility(View.VISIBLE);
                }
            } else {
                holder.userImg.setVisibility(View.VISIBLE);
                try {
                    MyApplication.getInstance().getImageLoader().displayImage(userBean.getHeadPortraitUrl(), holder.userImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.nameView.setText(userBean.getNickname());
            }
            // The empty last member has no user type, so it takes the green style before its
            // border is cleared below.
            if (PARENT.equals(userBean.getUserType())) {
                holder.nameView.setBackgroundResource(R.drawable.positem_red_bg);
                holder.userImg.setBorderColorResource(R.color.red);
            } else {
                holder.nameView.setBackgroundResource(R.drawable.positem_green_bg);
                holder.userImg.setBorderColorResource(R.color.title_bg);
            }
            if (position == members.size() - 1) {
                holder.userImg.setBorderColorResource(android.R.color.transparent);
                holder.userImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only parents open the invitation screen; for other account types the tap
                        // does nothing.
                        if (PARENT.equals(MyApplication.getInstance().getUserInfo().getType())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("circleId", circleId);
                            bundle.putString("circleName", circleNameStr);
                            openActivity(InvitationActivity.class, bundle);
                        }
                    }
                });
            } else {
                holder.userImg.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        QuickAction quickAction = new QuickAction(getContext());
                        // Reads the nickname from userMaps for the current circle, which after a
                        // load is the same list as members.
                        String name = userMaps.get(circleId).get(position).getNickname();
                        quickAction.addActionItem(new ActionItem(0, name, null));
                        // 圈子创建者可删除其他成员
                        if (position != 0 && PARENT.equals(MyApplication.getInstance().getUserInfo().getType())
                                && MyApplication.getInstance().getUserInfo().getId().equals(creatorId)) {
                            // Position 0 is never offered for deletion; the menu gets a second
                            // item, so pos 1 means delete and pos 0, the name, does nothing.
                            quickAction.addActionItem(new ActionItem(0, "删除", null));
                            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                                @Override
                                public void onItemClick(QuickAction source, int pos, int actionId) {
                                    if (1 == pos) {
                                        showDeleteDialog(userBean);
                                    }
                                }
                            });
                        }
                        quickAction.show(v);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                holder.userImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the member lets the selection survive the next member reload.
                        currentUserPos = position;
                        currentUser = userBean;
                        homeAddressId = "";
                        schoolAddressId = "";
                        // Clearing the ids first makes setCurrentUser fill them again from this
                        // member's addresses.
                        refreshMemberHandler.sendEmptyMessage(0);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            CircleImageView userImg;
            TextView nameView;

            /**
             * Looks up the avatar and name views once per holder so that binding does not search
             * the layout again.
             */
            public MyViewHolder(Context context, View itemView) {
                super(itemView);
                userImg = (CircleImageView) itemView.findViewById(R.id.userImg);
                nameView = (TextView) itemView.findViewById(R.id.nameTx);
            }
        }
    }
}
