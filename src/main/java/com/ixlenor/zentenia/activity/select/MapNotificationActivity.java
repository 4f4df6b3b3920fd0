/*
 * Shows one notification's location on an OpenStreetMap base map as a marker carrying the sender's
 * nickname and head portrait. onCreate reads a MsgItem from the "data" extra and projects its
 * longitude and latitude strings from WGS 84 into the map's spatial reference with getPoint. It
 * then zooms and centres there and calls addNewGraphic. createGraphic starts an asynchronous image
 * load into the marker view. The graphic is added to the layer only from the load-complete or
 * load-failed callback, so the marker appears after the image request ends.
 */
package com.ixlenor.zentenia.activity.select;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.osm.OpenStreetMapLayer;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.MsgItem;
import com.ixlenor.zentenia.util.BMapUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图 - 显示通知
 */
public class MapNotificationActivity extends ToolBarActivity implements View.OnClickListener{

    /**
     * Comes from the launching intent. Its latitude and longitude are decimal-degree strings that
     * are parsed before projecting.
     */
    MsgItem msgItem;
    MapView mapView;
    double lat,lon;
    GraphicsLayer mGraphicsLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_choose);

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.addLayer(new OpenStreetMapLayer());
        mGraphicsLayer = new GraphicsLayer();
        mapView.addLayer(mGraphicsLayer);

        setTopBar("报平安位置");

        // The launching intent must carry the item under the "data" key.
        msgItem = getIntent().getExtras().getParcelable("data");

        // Point takes x then y, so longitude goes first.
        Point wgspointEnd = new Point(Double.parseDouble(msgItem.getLongitude()),
                Double.parseDouble(msgItem.getLatitude()));

        Point endPoint = getPoint(wgspointEnd);
        // Sets the scale to 1:10000 around the point, then animates the centre to the same point.
        mapView.zoomToScale(endPoint, 10000);
        mapView.centerAt(endPoint, true);


        addNewGraphic(msgItem);
    }
    private GraphicsLayer getGraphicLayer() {
        return mGraphicsLayer;
    }

    /**
     * Parses the item's coordinates, projects them, and passes the map point to createGraphic. A
     * non-numeric value is caught here and printed, and no marker is added.
     */
    private void addNewGraphic(MsgItem msgItem) {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(msgItem.getLatitude());
            longitude = Double.parseDouble(msgItem.getLongitude());

            getGraphicLayer();

            Point wgspoint = new Point(longitude, latitude);
            Point mapPoint = getPoint(wgspoint);

            createGraphic(mapPoint,msgItem);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createGraphic(Point geometry, final MsgItem msgItem){
        final GraphicsLayer layer = getGraphicLayer();
        //获取inflate
        View view = getLayoutInflater().inflate(R.layout.position_item, null);
        TextView timeView = (TextView) view.findViewById(R.id.timeTx);
        ImageView imageView = (ImageView) view.findViewById(R.id.userImg);
        LinearLayout imgContent = (LinearLayout) view.findViewById(R.id.imgContent);
        timeView.setBackgroundResource(R.drawable.positem_red_bg);
        imgContent.setBackgroundResource(R.mipmap.map_position);

        //判断图层是否为空、是否初始化完成和是否是可见的
        if(layer != null && layer.isInitialized() && layer.isVisible()){

            try {
                timeView.setText(msgItem.getNickname());


                // The loader draws the portrait into imageView inside the inflated item view. Both
                // callbacks snapshot that whole outer view rather than their loadingView argument,
                // so the nickname label and background become part of the marker.
                MyApplication.getInstance().getImageLoader().displayImage(msgItem.getHeadPortraitUrl(), imageView,new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View loadingView, FailReason failReason) {
                        //图片加载错误的时候回调
                        //图片加载错误的时候直接加载View
                        Bitmap bm = BMapUtil.getBitmapFromView(view);
                        //将bitmap转换为drawable
                        Drawable drawable = new BitmapDrawable(bm);
                        //创建我们需要的PictureMarkerSymbol图片标记
                        PictureMarkerSymbol symbol = new PictureMarkerSymbol(drawable);
                        //定义一个map集合，用来存放一些信息
                        Map<String,Object> map = new HashMap<String, Object>();
                        // Stores the nickname on the graphic as its "name" attribute.
                        map.put("name", msgItem.getNickname());
                        //创建graphic对象
                        Graphic g = new Graphic(geometry, symbol, map);
                        //将该graphic添加到图层
                        layer.addGraphic(g);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View loadingView, Bitmap bitmap) {
                        //图片加载完成的时候回调
                        //图片加载完成时把整个View转换为Bitmap
                        Bitmap bm = BMapUtil.getBitmapFromView(view);
                        //将bitmap转换为drawable
                        Drawable drawable = new BitmapDrawable(bm);
                        //创建我们需要的PictureMarkerSymbol图片标记
                        PictureMarkerSymbol symbol = new PictureMarkerSymbol(drawable);
                        //定义一个map集合，用来存放一些信息
                        Map<String,Object> map = new HashMap<String, Object>();
                        map.put("name", msgItem.getNickname());
                        //创建graphic对象
                        Graphic g = new Graphic(geometry, symbol, map);
                        //将该graphic添加到图层
                        layer.addGraphic(g);
                    }

                    // A cancelled load adds no marker.
                    @Override
                    public void onLoadingCancelled(String s, View view) {


                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 坐标转换，设备获得的坐标转换为地图上显示的坐标
     *
     * @param geometry
     * @return Point
     */
    public Point getPoint(Point geometry) {
        // Projects WGS 84 (4326) degrees into the map view's spatial reference. This is the
        // reverse of the projection in MapChooseActivity's tap handler.
        return (Point) GeometryEngine.project(geometry, SpatialReference.create(4326), mapView.getSpatialReference());
    }
}
