/*
 * Lets the user pick a place on an OpenStreetMap base map by tapping it or by typing an address,
 * then hands the choice back to the calling activity. A tap is projected to WGS 84 degrees and
 * reverse geocoded off the main thread with the platform Geocoder. A search runs the online
 * Locator, and ToGeographic converts its map-coordinate hit to degrees. Both paths clear the
 * graphics layer, draw one pin labelled with the address, and overwrite the shared lat, lon and
 * address fields. The confirm menu item reads those fields and returns them as string extras.
 */
package com.ixlenor.zentenia.activity.select;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.osm.OpenStreetMapLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.geocode.Locator;
import com.esri.core.tasks.geocode.LocatorFindParameters;
import com.esri.core.tasks.geocode.LocatorGeocodeResult;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.util.BMapUtil;
import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.util.ToastUtil;

import java.util.List;

public class MapChooseActivity extends ToolBarActivity implements View.OnClickListener{


    MapView mMapView;
    Button searchBtn;
    EditText searchView;
    /**
     * Each selection path calls removeAll before adding its pin, so this layer shows only the
     * latest choice.
     */
    GraphicsLayer mGraphicsLayer;
    Geocoder geocoder;
    Point selectPos;
    /**
     * Holds the last chosen address. It is null until a tap or search completes, and
     * onOptionsItemSelected checks it to decide whether confirming is allowed.
     */
    String address;
    /**
     * Longitude and latitude of the last choice, in WGS 84 degrees. Both paths set them together
     * with address.
     */
    double lat,lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_choose);

        mMapView = (MapView) findViewById(R.id.mapView);
        // The base layer is added before the graphics layer, so pins draw above the map tiles.
        mMapView.addLayer(new OpenStreetMapLayer());
        mGraphicsLayer = new GraphicsLayer();
        mMapView.addLayer(mGraphicsLayer);
        // Backs getAddress, which calls it from background threads.
        geocoder = new Geocoder(getApplicationContext());
        searchView = (EditText) findViewById(R.id.searchContent);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        setTopBar("位置");

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty field is rejected. Any other text, including text made only of
                // spaces, is sent to the Locator.
                if(TextUtils.isEmpty(searchView.getText().toString())){
                    ToastUtil.showToast(getApplicationContext(),"请输入地址");
                }else {
                    executeLocatorTask(searchView.getText().toString());
                }

            }
        });

        mMapView.setOnSingleTapListener(new OnSingleTapListener() {
            @Override
            public void onSingleTap(float x, float y) {


                // Converts screen pixels to a point in the map view's spatial reference. This
                // unprojected point is the one used to place the pin.
                final Point pnt = mMapView.toMapPoint(x,y);

                // 4326 is WGS 84 longitude/latitude, so pointPos holds degrees, with X as
                // longitude and Y as latitude.
                SpatialReference spacRef = SpatialReference.create(4326);
                final Point pointPos = (Point) GeometryEngine.project(pnt, mMapView.getSpatialReference(), spacRef);

                // Reverse geocoding may wait on the network, so it runs off the main thread. The
                // chosen place and its marker change when the address arrives.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // getAddress takes latitude first, so Y is passed before X.
                        return getAddress(pointPos.getY(), pointPos.getX());
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // Runs on the main thread, so the layer and the shared fields change only
                        // here. The stored coordinates are degrees, while the pin uses the map
                        // point pnt.
                        mGraphicsLayer.removeAll();
                        lon = pointPos.getX();
                        lat = pointPos.getY();
                        address = result;

                        Point resultPoint = pnt;
                        // The item layout is rendered to a bitmap and used as the marker image, so
                        // the address label appears on the map beside the red pin.
                        View view = getLayoutInflater().inflate(R.layout.choose_position_item, null);
                        TextView timeView = (TextView) view.findViewById(R.id.timeTx);
                        ImageView imageView = (ImageView) view.findViewById(R.id.userImg);

                        timeView.setText(address);
                        imageView.setBackgroundResource(R.mipmap.red_pin);
                        Bitmap bm = BMapUtil.getBitmapFromView(view);
                        //将bitmap转换为drawable
                        Drawable drawable = new BitmapDrawable(bm);
                        //创建我们需要的PictureMarkerSymbol图片标记
                        PictureMarkerSymbol symbol = new PictureMarkerSymbol(drawable);
                        //创建graphic对象
                        Graphic resultLocGraphic = new Graphic(resultPoint, symbol);
                        mGraphicsLayer.addGraphic(resultLocGraphic);
                    }
                }.execute();

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the confirm item produces a result; other items go straight to the base class.
        if(item.getItemId() == R.id.action_confirm){
            // address is null before the first tap or found place and empty if reverse
            // geocoding threw, so confirming is refused in both cases.
            if(TextUtils.isEmpty(address)){
                ToastUtil.showToast(getApplicationContext(),R.string.select_address);
            }else {
                Intent intent = new Intent();
                // Coordinates are sent as decimal strings, for example lon 116.4 becomes "116.4",
                // so the receiver has to parse them.
                intent.putExtra("longitude",""+lon);
                intent.putExtra("latitude",""+lat);
                intent.putExtra("address",address);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
        // The base implementation runs for every item, including confirm after finish has been
        // called.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    /**
     * 通过Locator对象的异步方法，搜索地址，返回结果<br />
     * 需要进行自定义设置<br />
     * 例如：设置参照面积、查询点、范围、最大结果数、以及结果空间坐标系
     *
     * @param address
     *            需要搜索的地址
     */
    private void executeLocatorTask(String address) {

        // The find request is biased toward the current map centre and limited to a distance based
        // on the visible area.
        LocatorFindParameters findParams = new LocatorFindParameters(address);
        findParams.setLocation(mMapView.getCenter(), mMapView.getSpatialReference());
        Envelope mapExtent = new Envelope();
        mMapView.getExtent().queryEnvelope(mapExtent);

        // The search radius is twice the visible width, so a 5000-unit-wide extent gives 10000. If
        // the width is not positive, the default 10000.0 is kept. Units are those of the map's
        // spatial reference.
        double searchDistance = 10000.0;
        if (mapExtent != null && mapExtent.getWidth() > 0) {
            searchDistance = mapExtent.getWidth() * 2;
        }
        findParams.setDistance(searchDistance);
        // Up to two candidates are requested, but LocatorAsyncTask uses only the first.
        findParams.setMaxLocations(2);
        // Results come back in the map's own coordinates. The pin can use them directly, and
        // ToGeographic derives the degrees.
        findParams.setOutSR(mMapView.getSpatialReference());

        LocatorAsyncTask task = new LocatorAsyncTask();
        task.execute(findParams);
    }
    /**
     * Converts a spherical Web Mercator point to longitude/latitude degrees, or returns the input
     * unchanged.
     */
    private Point ToGeographic(Point point) {

        // 判断是否已经是经纬度了
        double mercatorX_lon = point.getX();

        double mercatorY_lat = point.getY();

        // The test is (|x| < 180 and |y| < 90) or either value beyond 20037508.3427892, which is π
        // times 6378137. Points that already fit degree ranges, or that fall outside the Mercator
        // range, come back as the same object.
        if (Math.abs(mercatorX_lon) < 180 && Math.abs(mercatorY_lat) < 90
                || Math.abs(mercatorX_lon) > 20037508.3427892
                || Math.abs(mercatorY_lat) > 20037508.3427892) {

            return point;

        }

        double x = mercatorX_lon;

        double y = mercatorY_lat;

        // This is inverse spherical Mercator with radius 6378137, and 57.2957… is 180/π. turns
        // wraps longitude into [-180, 180), e.g. x = 1113194.9 gives 10°.
        double lonRadians = x / 6378137.0;

        double lonDegrees = lonRadians * 57.295779513082323;

        double turns = Math.floor((lonDegrees + 180.0) / 360.0);

        double wrappedLon = lonDegrees - (turns * 360.0);

        // This is π/2 − 2·atan(e^(−y/R)). For example, y = 0 gives π/2 − 2·(π/4) = 0°.
        double latRadians = 1.5707963267948966 - (2 * Math.atan(Math.exp((-1.0 * y) / 6378137.0)));

        mercatorX_lon = wrappedLon;

        mercatorY_lat = latRadians * 57.295779513082323;

        // A new Point is returned, so the caller's point object is not modified.
        point = new Point(mercatorX_lon, mercatorY_lat);

        return point;

    }

    /**
     * Calls the platform Geocoder and asks for up to 10 matches, but uses only the first match's
     * first address line. The call blocks, which is why this class calls it from an AsyncTask
     * background step.
     */
    public String getAddress(double latitude,double longitude) {
        String address = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 10);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
                // As a side effect, the match's locality is saved under "city" in the app
                // preferences, replacing the earlier value. commit writes synchronously on the
                // calling thread.
                MyApplication.getInstance().getPreference().edit().putString("city",addresses.get(0).getLocality()).commit();
            }
            // When there is no match or the line is blank, the unknown-address string is returned
            // instead.
            if(TextUtils.isEmpty(address)){
                address = getString(R.string.unknow_adddress);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }


    /**
     * 在定位点完成后，将搜索到的位置Graphic添加到图层
     */
    private class LocatorAsyncTask extends
            AsyncTask<LocatorFindParameters, Void, List<LocatorGeocodeResult>> {
        /**
         * Set in doInBackground and read in onPostExecute. A non-null value means the find threw,
         * and results stayed null.
         */
        private Exception mException;

        public LocatorAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            // The dialog opened here is closed at the start of onPostExecute on every outcome.
            showProgressDialog(R.string.searching);
        }

        @Override
        protected List<LocatorGeocodeResult> doInBackground(
                LocatorFindParameters... params) {
            mException = null;
            List<LocatorGeocodeResult> results = null;
            // 使用在线地址服务进行地址查询
            Locator locator = Locator.createOnlineLocator();
            try {
                results = locator.find(params[0]);
            } catch (Exception e) {
                // The exception is stored rather than thrown so that onPostExecute, on the main
                // thread, can report it.
                mException = e;
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<LocatorGeocodeResult> result) {

            stopProgressDialog();

            // This check must come before any use of result, which is null when find threw.
            if (mException != null) {
                LogUtil.w("MapChoose",
                        "LocatorSyncTask failed with:");
                mException.printStackTrace();
                ToastUtil.showToast(getApplicationContext(),"搜索地址失败!");
                return;
            }
            // An empty list shows a not-found toast and leaves the previous pin and choice in
            // place.
            if (result.size() == 0) {
                ToastUtil.showToast(getApplicationContext(),"未搜索到地址!");
            } else {
                hideInput();
                mGraphicsLayer.removeAll();
                // Only the first, best-ranked candidate is used.
                LocatorGeocodeResult geocodeResult = result.get(0);
                // The found place becomes the choice, as a tap does.
                address = geocodeResult.getAddress();
                Point resultPoint = geocodeResult.getLocation();
                // The location is in the map's spatial reference because of setOutSR. It is
                // converted to degrees for lat and lon, while the pin keeps map coordinates.
                Point pointPos = ToGeographic(resultPoint);
                lon = pointPos.getX();
                lat = pointPos.getY();
                //获取inflate

                View view = getLayoutInflater().inflate(R.layout.choose_position_item, null);
                TextView timeView = (TextView) view.findViewById(R.id.timeTx);
                ImageView imageView = (ImageView) view.findViewById(R.id.userImg);

                timeView.setText(address);
                imageView.setBackgroundResource(R.mipmap.red_pin);
                Bitmap bm = BMapUtil.getBitmapFromView(view);
                //将bitmap转换为drawable
                Drawable drawable = new BitmapDrawable(bm);
                //创建我们需要的PictureMarkerSymbol图片标记
                PictureMarkerSymbol symbol = new PictureMarkerSymbol(drawable);
                //创建graphic对象
                Graphic resultLocGraphic = new Graphic(resultPoint, symbol);
                mGraphicsLayer.addGraphic(resultLocGraphic);
                // Centres on the found place at a resolution of 2 map units per pixel.
                mMapView.zoomToResolution(geocodeResult.getLocation(), 2);
            }
        }
    }
}
