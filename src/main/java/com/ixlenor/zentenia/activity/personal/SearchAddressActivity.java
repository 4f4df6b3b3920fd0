/*
 * Lets the user pick an address near coordinates passed in by the caller, and returns that address
 * to the caller. onCreate reads the latitude, longitude and search text from the intent. A handler
 * message posted one second after setup marks the point on an OpenStreetMap base map, zooms and
 * centers there, then starts a geocode find around the new map center on a background AsyncTask.
 * Up to ten matches fill the list, and tapping one sends its geographic coordinates and address
 * back through setResult. The hint view and the list share one status code: 0 loading, 1 empty, 2
 * data, -1 error.
 */
package com.ixlenor.zentenia.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.osm.OpenStreetMapLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.geocode.Locator;
import com.esri.core.tasks.geocode.LocatorFindParameters;
import com.esri.core.tasks.geocode.LocatorGeocodeResult;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.Utils;
import com.ixlenor.zentenia.widget.HintView;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;
import com.zcyx.lib.utils.MyHandler;

import java.util.List;

public class SearchAddressActivity extends BaseActivity implements FindView, View.OnClickListener , AdapterView.OnItemClickListener,MyHandler.HandleMessageListener{
    private static final String TAG = SearchAddressActivity.class.getSimpleName();

    @Resize(id = R.id.ilHeader)
    private View ilHeader;
    @Resize(id = R.id.mapView)
    MapView mapView;
    XBaseTitle mTitleBar;
    @Resize(id = R.id.hintView, onClick = true)
    private HintView hintView;
    @Resize(id = R.id.lvAddresses)
    ListView lvAddresses;
    AddressAdapter mAdapter;

    private String mLatitude;
    private String mLongitude;
    private String mSearchTxt;
    /**
     * Holds the location marker. initView adds it after the base layer, so it draws above the map
     * tiles.
     */
    GraphicsLayer gLayerPos;
    /**
     * start passes this code to startActivityForResult, so the result set in onItemClick reaches
     * the caller with this request code.
     */
    public static final int REQUEST_CODE = 201;
    MyHandler mHandler = new MyHandler(this);

    /**
     * The extra keys "latitude", "longitude" and "data" must match the keys onCreate reads.
     * onItemClick reuses the same keys for the result.
     */
    public static void start(Activity ctx , String latitude , String longitude , String searchTxt) {
        Intent intent = new Intent(ctx, SearchAddressActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude",longitude);
        intent.putExtra("data",searchTxt);
        ctx.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLatitude = getIntent().getStringExtra("latitude");
        mLongitude = getIntent().getStringExtra("longitude");
        mSearchTxt = getIntent().getStringExtra("data");
        // Calling finish() inside onCreate ends the activity without running onResume or onPause,
        // so their mapView calls never run while the views are unset.
        if(TextUtils.isEmpty(mLatitude) || TextUtils.isEmpty(mLongitude)) {
            ToastUtil.toast("无学生坐标信息，请等待学生更新坐标信息");
            finish();
            return ;
        }
        setContentView(R.layout.search_address_activity);
        // Must run before initTitleBar and initView, because both use fields that it fills in.
        LayoutUtils.reSize(this,this);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        mTitleBar = new XBaseTitle(SearchAddressActivity.this , ilHeader);
        mTitleBar.setName(ZenteNiaUsersManager.getInstance().getSelectedStudentName());
        // This later call replaces the student name set just above, so the title shows the fixed
        // search label.
        mTitleBar.setName("地址搜索");
        mTitleBar.setSubmitBtnVisible(false);
        mTitleBar.setArrayVisible(false);
        mTitleBar.addOnTitleListener(mOnTitleClick);
    }

    private XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {
        @Override
        public void onBackClicked() {
            finish();
        }

        @Override
        public void onNameClicked() {
        }

        @Override
        public void onSubmit() {
        }
    };

    // status 2 means data is shown
    private void updateHintStatu(int state) {
        hintView.updateState(state);
        // The list is visible only in state 2. In every other state it is hidden and the hint view
        // shows instead.
        lvAddresses.setVisibility((state == 2) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with mapView.pause() in onPause, so the map's work follows the activity lifecycle.
        mapView.unpause();
        LogUtil.d("map onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.pause();
        LogUtil.d("map onPause");
    }

    private void initView() {
        mapView.addLayer(new OpenStreetMapLayer());
        gLayerPos = new GraphicsLayer();
        mapView.addLayer(gLayerPos);

        mAdapter = new AddressAdapter(this);
        lvAddresses.setAdapter(mAdapter);
        lvAddresses.setOnItemClickListener(this);
        // handleMessage ignores the message contents, so this single delayed message is the only
        // trigger for the marker, zoom and first search.
        mHandler.sendEmptyMessageDelayed(0,1000);
    }

    @Override
    public void handleMessage(Message message) {
        // The helper takes longitude before latitude, the reverse of the order the fields are read
        // in.
        Point point = Utils.convertPoint2ArcgisPoint(mLongitude, mLatitude, mapView);
        markCurrentLocation2Map(point);
        mapView.zoomToScale(point, 300000);
        mapView.centerAt(point, true);
        // Runs after the zoom and center calls, so the search reads the extent and center of the
        // zoomed view.
        performSearch(mSearchTxt);
    }

    void markCurrentLocation2Map(Point point){
        Drawable drawable = getResources().getDrawable(R.drawable.map_location_footer);
        drawMark2MapByPoint(gLayerPos, point, drawable);
        mapView.zoomToScale(point, 300000);
        mapView.centerAt(point, true);
    }

    void drawMark2MapByPoint(GraphicsLayer layer, Point tapPoint, Drawable drawable) {
        Graphic graphicPos = new Graphic(tapPoint, new PictureMarkerSymbol(drawable));
        // Each call adds a new graphic, and nothing here clears gLayerPos.
        layer.addGraphic(graphicPos);
    }

    @Override
    public View IfindView(int resId) {
        return findViewById(resId);
    }

    /**
     * Searches the input text using the ArcGIS Geocode service
     *
     * @param inputText
     *            Filter results to those that contain this text
     */
    private void performSearch(String inputText) {
        // Instantiate the parameters object
        LocatorFindParameters findParams = new LocatorFindParameters(inputText);
        // Filter results so that they are close to the current map extent
        Envelope mapExtent = new Envelope();
        // Copies the visible extent into mapExtent so its width can size the search radius.
        mapView.getExtent().queryEnvelope(mapExtent);
        findParams.setLocation(mapView.getCenter(), mapView.getSpatialReference());
        findParams.setMaxLocations(10);
        // The radius is twice the visible width: a 5000-unit-wide view searches 10000 units. A
        // zero width falls back to 10000.
        double searchDistance = (mapExtent != null && mapExtent.getWidth() > 0.0) ? mapExtent.getWidth() * 2.0 : 10000;
        findParams.setDistance(searchDistance);

        // Set the outSR to the map's SR.
        findParams.setOutSR(mapView.getSpatialReference());
        // Execute the parameters on the Locator Task
        new LocatorAsyncTask().execute(findParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.hintView:
            // ignore clicks while loading (0) or when empty (1)
            if (hintView.getStatus() == 0 || hintView.getStatus() == 1) return;
            performSearch(mSearchTxt);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocatorGeocodeResult item = mAdapter.getItem(position);
        Intent intent = new Intent();
        // Only the first nine characters of the coordinate text are kept: 116.40739712 becomes
        // "116.40739", and -73.98565432 becomes "-73.98565".
        intent.putExtra("longitude" ,(Utils.ToGeographic(item.getLocation()).getX() + "" ).substring(0,9));
        intent.putExtra("latitude" , (Utils.ToGeographic(item.getLocation()).getY() + "" ).substring(0,9));
        intent.putExtra("data",  item.getAddress());
        setResult(RESULT_OK , intent);
        finish();
    }

    /**
     * An async task to submit the parameters to the locator, this will return
     * the results.
     *
     */
    private class LocatorAsyncTask extends
            AsyncTask<LocatorFindParameters, Void, List<LocatorGeocodeResult>> {
        /**
         * Set on the background thread in doInBackground and read on the UI thread in
         * onPostExecute, where it selects the error path.
         */
        private Exception mException = null;

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the lookup, so the loading state shows and the list
            // hides while the find runs.
            updateHintStatu(0);
        }

        @Override
        protected List<LocatorGeocodeResult> doInBackground(
                LocatorFindParameters... params) {
            List<LocatorGeocodeResult> results = null;
            // A new online locator is created for each search; nothing is cached between runs.
            Locator locator = Locator
                    .createOnlineLocator("http://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer");
            try {
                results = locator.find(params[0]);
            } catch (Exception e) {
                mException = e;
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<LocatorGeocodeResult> result) {

            if (mException != null) {
                mException.printStackTrace();
                ToastUtil.toast("地址搜索失败");
                // The error state lets a tap on the hint search again.
                updateHintStatu(-1);
            } else {
                // On an empty result the adapter keeps its previous rows, but state 1 hides the
                // list.
                if (result.size() == 0) {
                    ToastUtil.toast("没有搜索出结果");
                } else {
                    mAdapter.setDatas(result, true);
                }
                updateHintStatu(ListUtil.isListEmpty(result) ? 1 : 2);
            }

        }
    }

    /**
     * Each row view is a single TextView, which both overrides cast vm.getView() to.
     */
    static class AddressAdapter extends XBaseAdapter<LocatorGeocodeResult> {

        public AddressAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayout(int position) {
            return R.layout.address_item;
        }

        @Override
        protected void initContentView(
                XBaseAdapter<LocatorGeocodeResult>.ViewModel vm) {
            // Applied once when a row view is created. bindData only changes the text.
            LayoutUtils.setTextSizeForSp((TextView)vm.getView());
            super.initContentView(vm);
        }

        @Override
        protected void bindData(LocatorGeocodeResult item, int position,
                XBaseAdapter<LocatorGeocodeResult>.ViewModel vm) {
            ((TextView) vm.getView()).setText(item.getAddress());

        }

    };
}
