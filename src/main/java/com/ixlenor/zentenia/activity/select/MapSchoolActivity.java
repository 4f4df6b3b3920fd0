/*
 * Shows one school's position on an OpenStreetMap base map with a marker labelled with its Chinese
 * name. onCreate reads a SchoolBean from the "data" extra and titles the bar with that name. It
 * adds the marker through addNewGraphic and createGraphic, then projects the same WGS 84
 * coordinates with getPoint, zooms to scale 10000 and centres there. The marker image is built
 * synchronously from a fixed school icon, so it is on the layer as soon as addNewGraphic returns.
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
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.SchoolBean;
import com.ixlenor.zentenia.util.BMapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图 - 学校
 */
public class MapSchoolActivity extends ToolBarActivity implements View.OnClickListener{

    SchoolBean schoolBean;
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

        // The launching intent must carry the school under "data", with latitude and longitude as
        // decimal-degree strings.
        schoolBean = getIntent().getExtras().getParcelable("data");


        setTopBar(schoolBean.getChineseName());

        // Called before the zoom below. addNewGraphic also zooms to the same scale, and the later
        // centerAt sets the final position.
        addNewGraphic(schoolBean);

        Point wgspointEnd = new Point(Double.parseDouble(schoolBean.getLongitude()),
                Double.parseDouble(schoolBean.getLatitude()));

        Point endPoint = getPoint(wgspointEnd);
        mapView.zoomToScale(endPoint, 10000);
        mapView.centerAt(endPoint, true);
    }

    /**
     * Creates and adds a layer only when the field is null. Since onCreate sets the field first,
     * this returns the layer made there.
     */
    private GraphicsLayer getGraphicLayer() {
        if (mGraphicsLayer == null) {
            mGraphicsLayer = new GraphicsLayer();
            mapView.addLayer(mGraphicsLayer);
        }
        return mGraphicsLayer;
    }

    private void addNewGraphic(SchoolBean schoolBean) {

        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(schoolBean.getLatitude());
            longitude = Double.parseDouble(schoolBean.getLongitude());
            GraphicsLayer layer = getGraphicLayer();
            //判断图层是否为空、是否初始化完成和是否是可见的
            if(layer != null && layer.isInitialized() && layer.isVisible()){

                Point wgspoint = new Point(longitude, latitude);
                // Performs the same WGS 84 to map projection as getPoint, written inline.
                Point mapPoint = (Point) GeometryEngine.project(wgspoint, SpatialReference.create(4326), mapView.getSpatialReference());
                layer.addGraphic(createGraphic(mapPoint,schoolBean));

                mapView.zoomToScale(mapPoint, 10000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders position_item with the school icon and name into a bitmap marker. The attribute map
     * is left empty, so the graphic carries no name attribute.
     */
    private Graphic createGraphic(Point geometry, SchoolBean schoolBean){
        getGraphicLayer();
        //获取inflate
        View view = getLayoutInflater().inflate(R.layout.position_item, null);
        TextView timeView = (TextView) view.findViewById(R.id.timeTx);
        LinearLayout imgContent = (LinearLayout) view.findViewById(R.id.imgContent);
        // Clears the layout's background so only the school icon and label remain in the snapshot.
        imgContent.setBackgroundDrawable(null);
        ImageView imageView = (ImageView) view.findViewById(R.id.userImg);
        imageView.setBackgroundResource(R.mipmap.position_school_a);
        timeView.setText(schoolBean.getChineseName());

        Bitmap bm = BMapUtil.getBitmapFromView(view);
        //将bitmap转换为drawable
        Drawable drawable = new BitmapDrawable(bm);
        //创建我们需要的PictureMarkerSymbol图片标记
        PictureMarkerSymbol symbol = new PictureMarkerSymbol(drawable);
        //定义一个map集合，用来存放一些信息
        Map<String,Object> map = new HashMap<String, Object>();
        //创建graphic对象
        return new Graphic(geometry, symbol, map);
    }

    /**
     * 坐标转换，设备获得的坐标转换为地图上显示的坐标
     *
     * @param geometry
     * @return Point
     */
    public Point getPoint(Point geometry) {
        // Projects WGS 84 (4326) degrees into the map view's spatial reference, used for the zoom
        // and centre in onCreate.
        return (Point) GeometryEngine.project(geometry, SpatialReference.create(4326), mapView.getSpatialReference());
    }
}
