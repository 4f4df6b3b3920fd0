/*
 * Shows the selected student's map tab. It uses an OpenStreetMap base, one graphics layer for the
 * current position plus home and school addresses, and a second layer of numbered footprint
 * markers for a chosen day. Two POST requests feed it. Their callbacks draw markers, record the
 * points in mCommonList or mFooterList, and then call setMapScale to fit the view around both
 * lists. The footprint layer is attached only while the footer switch is selected, and footprints
 * load only after a date is picked in the DateSelector. A MyHandler chain re-requests addresses
 * every five minutes and today's footprints half a second later.
 */
package com.ixlenor.zentenia.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.osm.OpenStreetMapLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.CommonAddress;
import com.ixlenor.zentenia.bean.PositionBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.controller.DateSelector;
import com.ixlenor.zentenia.controller.IndexHeaderController;
import com.ixlenor.zentenia.dialog.DialogManager;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.model.CommonAddressReq;
import com.ixlenor.zentenia.model.PositionReq;
import com.ixlenor.zentenia.net.HttpRequestHelper;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.net.ObjectAsyncHttpHandler;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.Utils;
import com.ixlenor.zentenia.widget.HeadDrawable;
import com.ixlenor.zentenia.widget.HintView;
import com.ixlenor.zentenia.widget.LocationDrawable;
import com.umeng.analytics.MobclickAgent;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LocationFragment extends BaseFragment implements FindView, View.OnClickListener, MyHandler.HandleMessageListener {

    @Resize(id = R.id.rlContent)
    private View rlContent;
    @Resize(enable = true, id = R.id.tvTitle, textEnable = true)
    private TextView tvTitle;
    private View mRootView;
    @Resize(id = R.id.mapView)
    private MapView mapView;
    @Resize(enable = true, id = R.id.ilHeader, textEnable = true)
    private View ilHeader;
    @Resize(enable = true, id = R.id.tvSelectedTime, onClick = true, textEnable = true)
    private TextView tvSelectedTime;
    @Resize(id = R.id.ivMapFooter, onClick = true)
    private ImageView ivMapFooter;

    @Resize(enable = true, id = R.id.hintView, onClick = true)
    private HintView hintView;



    /**
     * Set as soon as any footprint request is sent, not when it succeeds, so toggling the switch
     * never requests a second time; a date pick or the timer can still reload.
     */
    private boolean hasLoadFooter;
    /**
     * Mirrors the footer switch; a date pick requests footprints only while this is true.
     */
    private boolean isShowFooter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.location_fragment, null);
        // mRootView is assigned first because IfindView looks views up inside it.
        LayoutUtils.reSize(getActivity(), this);
        initViews();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.unpause();
        MobclickAgent.onPageStart("position");
    }

    public void performOnResume() {
        // Clearing the pause flag makes later STUDENT_CHANGED events reload at once instead of
        // only setting isWait2Update.
        isOnPause = false;
        onRefresh();
        mHeaderController.onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.pause();
        // From here until performOnResume, a student change only sets isWait2Update.
        isOnPause = true;
        MobclickAgent.onPageEnd("position");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every LocationDrawable draws this one bitmap, so it is freed only when the fragment
        // goes.
        if (mFooterMarker != null && !mFooterMarker.isRecycled()) {
            mFooterMarker.recycle();
        }
        // Ends the five-minute refresh chain.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    boolean isOnPause = false;
    /**
     * Set when a student change arrives while paused; onRefresh clears it.
     */
    boolean isWait2Update = false;


    void initViews() {
        // Decoded once and reused for every footprint marker.
        mFooterMarker = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.btn_map_stamp);
        mHeaderController = new IndexHeaderController(getActivity(), ilHeader);
        mapView.addLayer(new OpenStreetMapLayer());
        gLayerHome_School = new GraphicsLayer();
        mapView.addLayer(gLayerHome_School);
        // The footprint layer goes on the map when the footprint switch is turned on.
        gLayerPos = new GraphicsLayer();
        gLayerPos.bringToFront(0);
        mDateSelector = new DateSelector(getActivity(), mDateSelectorListener);
        // onRefresh calls removeAll on both graphics layers, so it must run after they exist.
        onRefresh();
        mHandler = new MyHandler(this);
        // Message 0 is the address refresh; handleMessage reschedules it, so this one send starts
        // the whole chain.
        mHandler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        if (EventConstat.STUDENT_CHANGED.equals(event.getMsg())) {
            if (isOnPause) {
                isWait2Update = true;
            } else {
                // Reloads now; handleMessage then resets the five-minute timer. Footprints of an
                // earlier day, which the timer does not reload, follow for the new student.
                mHandler.sendEmptyMessage(0);
                if (hasLoadFooter && !Utils.isToday(selectedDate)) {
                    mHandler.sendEmptyMessageDelayed(2, 500);
                }
            }
        }
    }

    void onRefresh() {
        // Clears markers and footprint points; mCommonList is cleared only inside
        // getCommonAddress, which runs only when a student exists.
        gLayerHome_School.removeAll();
        gLayerPos.removeAll();
        mFooterList.clear();
        if (ZenteNiaUsersManager.getInstance().hasSubStudent()) {
            getCommonAddress();
            updateHintStatu(2);
        } else {
            updateHintStatu(1);
        }
        isWait2Update = false;
    }

    /**
     * State 2 shows the map content, and any other state hides it behind the hint view.
     */
    private void updateHintStatu(int statu) {
        hintView.updateState(statu);
        rlContent.setVisibility(statu == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.hintView:
                // Reloads only when the hint view reports that it is in a state that can be
                // refreshed.
                if (hintView.isInvalidate2Refresh()) {
                    onRefresh();
                }
                break;
            case R.id.tvSelectedTime:
                mDateSelector.show(mRootView);
                break;
            case R.id.ivMapFooter:
                // The view's selected state is the switch state, so each tap flips the footprint
                // layer on or off.
                v.setSelected(!v.isSelected());
                onFooterSwitchClicked(v.isSelected());
                break;
        }
    }

    private void onFooterSwitchClicked(boolean isSelected) {
        if (isSelected) {
            mapView.addLayer(gLayerPos);
        } else {
            mapView.removeLayer(gLayerPos);
        }
        tvSelectedTime.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        isShowFooter = isSelected;
        // no date chosen yet: footprints load once a date is selected
        if (!hasLoadFooter && selectedDate != null) {
            getMemberPosition(selectedDate);
        }
    }

    private Date selectedDate;
    DateSelector mDateSelector;
    DateSelector.DateSelectorListener mDateSelectorListener = new DateSelector.DateSelectorListener() {
        @Override
        public void onDismiss() {
        }

        @Override
        public void onSelected(Date date) {
            // The label uses the same yyyy-MM-dd format that the request range is built from.
            tvSelectedTime.setText(sdf.format(date));
            selectedDate = date;
            if (isShowFooter) {
                getMemberPosition(date);
            }
            MobclickAgent.onEvent(getActivity(), "footprint_change");
        }
    };

    /**
     * Sends the selected student's id; mHomeSchoolCallBack draws the current position and
     * addresses from the reply and refits the map.
     */
    public void getCommonAddress() {
        DialogManager.showProgressDiaog(getActivity(),
                "正在加载位置信息,请稍等...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
        HttpRequestHelper.getInstance().postStringRequest(
                NetConstant.getCommonPosition, params, mHomeSchoolCallBack);
        // Old address points are dropped here, so the extent fitted after the reply covers only
        // the new markers plus any footprints.
        mCommonList.clear();
        gLayerHome_School.removeAll();
    }

    Bitmap mFooterMarker;

    /**
     * Requests one whole day: for a day D formatted as yyyy-MM-dd, startTime is "D 00:00:00" and
     * endTime is "D 23:59:59".
     */
    public void getMemberPosition(Date date) {
        DialogManager.showProgressDiaog(getActivity(),
                "正在加载足迹,请稍等...");
        Map<String, String> params = new HashMap<String, String>();
        String sDate = sdf.format(date);
        params.put("userId", ZenteNiaUsersManager.getInstance().getSelectedStudentId());
        params.put("startTime", sDate + " 00:00:00");
        params.put("endTime", sDate + " 23:59:59");
        HttpRequestHelper.getInstance().postStringRequest(
                NetConstant.findMemberPositions, params, mHttpPositionResult);
        hasLoadFooter = true;
        // Old footprints are removed when the request is sent, so after a failed request the layer
        // stays empty.
        gLayerPos.removeAll();
        mFooterList.clear();
    }

    IndexHeaderController mHeaderController;
    List<Point> mFooterList = new ArrayList<>();

    /**
     * Draws only positions with a positive stay time and numbers them in drawing order. For
     * example, stay times 0, 5 and 12 give markers 1 and 2 on the second and third positions.
     */
    void markFooter2Map(List<PositionBean> positions) {
        Random rm = new Random();
        int index = 1;
        for (PositionBean item : positions) {
            if (item.getStayTime() <= 0) {
                continue;
            }
            Point finalPoint = Utils.convertPoint2ArcgisPoint(item.getLongitude(), item.getLatitude(), mapView);
            drawMark2MapByPoint(gLayerPos, finalPoint, new LocationDrawable(mFooterMarker, index++, item.getStayTime()));
            // Collected so setMapScale can include footprints in the fitted extent.
            mFooterList.add(finalPoint);
        }
    }

    GraphicsLayer gLayerHome_School;
    GraphicsLayer gLayerPos;
    List<Point> mCommonList = new ArrayList<>();

    void markCommonAddress2Map(List<CommonAddress> commonAddresses) {
        Drawable drawable = null;
        for (CommonAddress item : commonAddresses) {
            // Type "01" gets the home icon and type "02" the school icon.
            if ("01".equals(item.getType())) {
                drawable = getActivity().getResources().getDrawable(R.drawable.map_location_home);
            } else if ("02".equals(item.getType())) {
                drawable = getActivity().getResources().getDrawable(R.drawable.map_location_school);
            }
            Point arcPoint = Utils.convertPoint2ArcgisPoint(item.getLongitude(), item.getLatitude(), mapView);
            drawMark2MapByPoint(gLayerHome_School, arcPoint, drawable);
            mCommonList.add(arcPoint);
        }
    }

    /**
     * Marks the current position with the footer pin combined with the student's head image; the
     * point joins mCommonList so the fitted view keeps it visible.
     */
    void markCurrentLocation2Map(Point point) {
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.map_location_footer);
        Drawable drawable = new HeadDrawable(bitmap, ZenteNiaUsersManager.getInstance().getSelectedStudentHead());
        drawMark2MapByPoint(gLayerHome_School, point, drawable);
        mCommonList.add(point);
    }

    void drawMark2MapByPoint(GraphicsLayer layer, Point tapPoint, Drawable marker) {
        // One graphic per point, with the drawable used as a picture marker symbol.
        layer.addGraphic(new Graphic(tapPoint, new PictureMarkerSymbol(marker)));
    }

    @Override
    public View IfindView(int id) {
        return mRootView.findViewById(id);
    }

    ObjectAsyncHttpHandler<CommonAddressReq> mHomeSchoolCallBack = new ObjectAsyncHttpHandler<CommonAddressReq>(
            CommonAddressReq.class, getTag()) {

        @Override
        public void onSuccess(CommonAddressReq reply) {
            DialogManager.dismiss();
            // members carries both the current coordinates and the address list; nothing is drawn
            // when it is absent.
            if (reply.resultData != null && reply.resultData.members != null) {
                markCurrentLocation2Map(Utils.convertPoint2ArcgisPoint(reply.resultData.members.getLongitude(), reply.resultData.members.getLatitude(), mapView));
                if (!ListUtil.isListEmpty(reply.resultData.members.commonAddressEntityList))
                    markCommonAddress2Map(reply.resultData.members.commonAddressEntityList);
            }
            // Runs even when nothing was drawn, fitting to whatever points remain, such as
            // footprints already loaded.
            setMapScale();
        }

        @Override
        public void onFailure(Exception ex) {
            // The address layer and list were emptied when the request went out, so after a
            // failure no address markers remain.
            DialogManager.dismiss();
        }
    };

    ObjectAsyncHttpHandler<PositionReq> mHttpPositionResult = new ObjectAsyncHttpHandler<PositionReq>(
            PositionReq.class, getTag()) {

        @Override
        public void onSuccess(PositionReq reply) {
            DialogManager.dismiss();
            if (reply.resultData != null && !ListUtil.isListEmpty(reply.resultData.positons)) {
                markFooter2Map(reply.resultData.positons);
            }
            // Refits over both lists, so the view keeps the addresses in sight along with the new
            // footprints.
            setMapScale();
        }

        @Override
        public void onFailure(Exception ex) {
            DialogManager.dismiss();
        }
    };

    /**
     * Shared by the date label and the request range, so both show the same day string.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public void performDestory() {
        // Empties only the point lists used for fitting; graphics already on the layers are left
        // alone.
        mCommonList.clear();
        mFooterList.clear();
    }

    /**
     * Bounds of the last fitted point set; setMapScale resets them from the first point each time
     * before scanning.
     */
    double maxX = 0;
    double minX = 0;
    double maxY = 0;
    double minY = 0;

    /**
     * Fits the map to the union of address and footprint points, and leaves the view unchanged
     * when both lists are empty. For example, points (1,5) and (4,2) give an envelope from x 1 to
     * 4 and y 2 to 5.
     */
    public void setMapScale() {
        List<Point> pointList = new ArrayList<>();
        pointList.addAll(mCommonList);
        pointList.addAll(mFooterList);
        if (pointList.size() > 0) {
            if (pointList.size() > 0) {
                maxX = minX = pointList.get(0).getX();
                maxY = minY = pointList.get(0).getY();
            }
            for (Point point : pointList) {
                if (point.getX() > maxX)
                    maxX = point.getX();
                if (point.getX() < minX) {
                    minX = point.getX();
                }
                if (point.getY() > maxY)
                    maxY = point.getY();
                if (point.getY() < minY) {
                    minY = point.getY();
                }
            }

            // One point gives a zero-size envelope, so it is instead centred at a fixed scale of
            // 300000.
            if (pointList.size() == 1) {
                mapView.zoomToScale(pointList.get(0), 300000);
                mapView.centerAt(pointList.get(0), true);
            } else {
                Envelope envelope = new Envelope();
                envelope.setXMax(maxX);
                envelope.setXMin(minX);
                envelope.setYMax(maxY);
                envelope.setYMin(minY);
                // 300 pixels of padding around the envelope, applied without animation.
                mapView.setExtent(envelope, 300, false);
            }
        }


    }

    //定时刷新位置和当天足迹
    MyHandler mHandler = null;

    /**
     * Message 0 refreshes addresses and reschedules itself in five minutes. Message 1 reloads
     * footprints only when the selected day is today. Message 2 reloads footprints for whatever
     * day is selected.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                getCommonAddress();
                // Dropping any pending 0 before rescheduling keeps a single timer alive when 0 is
                // sent early, as a student change does.
                mHandler.removeMessages(0);
                // Footprints are requested half a second after the address request.
                mHandler.sendEmptyMessageDelayed(1, 500);
                mHandler.sendEmptyMessageDelayed(0, 5 * 60 * 1000);
                break;
            case 1:
                mHandler.removeMessages(1);
                if (selectedDate != null && Utils.isToday(selectedDate)) {
                    getMemberPosition(selectedDate);
                }
                break;
            case 2:
                getMemberPosition(selectedDate);
                break;
        }
    }
}
