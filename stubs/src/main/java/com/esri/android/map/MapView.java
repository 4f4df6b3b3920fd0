// Plain stand-in for the ArcGIS Android MapView, written from the app's callers: it holds its layers and a
// view (centre and map units per pixel), maps screen and map points linearly, and draws no tiles.
package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	// metres on the ground per screen pixel at scale 1:1, at 96 dpi
	private static final double METRES_PER_PIXEL = 0.0254 / 96;
	private final List<Layer> layers = new ArrayList<Layer>();
	private SpatialReference spatialReference;
	private Point center = new Point(0, 0);
	private double resolution = 156543.03392804097;
	private OnSingleTapListener singleTapListener;
	private LocationDisplayManager locationDisplayManager;
	private final GestureDetector gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (singleTapListener != null) {
				singleTapListener.onSingleTap(e.getX(), e.getY());
			}
			return true;
		}
	});

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A layer is on the map once: adding one that is there already leaves it as it is. The first layer that has a
	 * spatial reference gives the map its own; the map is loaded from then on.
	 */
	public void addLayer(Layer layer) {
		if (layers.contains(layer)) {
			return;
		}
		layers.add(layer);
		layer.initialized = true;
		if (spatialReference == null) {
			spatialReference = layer.spatialReference;
		}
	}

	public void removeLayer(Layer layer) {
		layers.remove(layer);
	}

	public boolean isLoaded() {
		return spatialReference != null;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public Point getCenter() {
		return center;
	}

	public Envelope getExtent() {
		double halfW = getWidth() * resolution / 2, halfH = getHeight() * resolution / 2;
		return new Envelope(center.getX() - halfW, center.getY() - halfH, center.getX() + halfW, center.getY() + halfH);
	}

	public void centerAt(Point point, boolean animated) {
		center = point;
	}

	/** Centres on a WGS84 position given in degrees. */
	public void centerAt(double longitude, double latitude, boolean animated) {
		center = (Point) GeometryEngine.project(new Point(longitude, latitude), SpatialReference.create(4326), spatialReference);
	}

	public void zoomToScale(Point centerPoint, double scale) {
		zoomToResolution(centerPoint, scale * METRES_PER_PIXEL);
	}

	public void zoomToResolution(Point centerPoint, double res) {
		center = centerPoint;
		resolution = res;
	}

	/** Fits the envelope into the view less padding pixels on each side. */
	public void setExtent(Envelope extent, int padding, boolean animated) {
		center = extent.getCenter();
		resolution = Math.max(extent.getWidth() / Math.max(1, getWidth() - 2 * padding),
				extent.getHeight() / Math.max(1, getHeight() - 2 * padding));
	}

	public Point toMapPoint(float x, float y) {
		return new Point(center.getX() + (x - getWidth() / 2.0) * resolution, center.getY() - (y - getHeight() / 2.0) * resolution);
	}

	public Point toScreenPoint(Point point) {
		return new Point(getWidth() / 2.0 + (point.getX() - center.getX()) / resolution,
				getHeight() / 2.0 - (point.getY() - center.getY()) / resolution);
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		singleTapListener = listener;
	}

	public LocationDisplayManager getLocationDisplayManager() {
		if (locationDisplayManager == null) {
			locationDisplayManager = new LocationDisplayManager();
		}
		return locationDisplayManager;
	}

	public void pause() {
	}

	public void unpause() {
	}

	/** Draws the given part of the view into a new bitmap. */
	public Bitmap getDrawingMapCache(int x, int y, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-x, -y);
		draw(canvas);
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
