// Plain stand-in for the ArcGIS online geocoder (Locator), written from the app's callers: find() searches a small
// fixed list of places by name or address, nearest to the given location first.
package com.esri.core.tasks.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Locator {

	// name|address|longitude|latitude (WGS84)
	private static final String[] PLACES = {
			"天安门广场|中国北京市东城区东长安街|116.397631|39.905489",
			"北京大学|中国北京市海淀区颐和园路5号|116.305531|39.992914",
			"清华大学|中国北京市海淀区双清路30号|116.326421|40.000283",
			"外滩|中国上海市黄浦区中山东一路|121.490317|31.240018",
			"复旦大学|中国上海市杨浦区邯郸路220号|121.501563|31.299171",
			"广州塔|中国广东省广州市海珠区阅江西路222号|113.324521|23.106414",
			"深圳市民中心|中国广东省深圳市福田区福中三路|114.059563|22.543099",
			"天府广场|中国四川省成都市青羊区人民南路一段|104.065735|30.657441",
			"西湖|中国浙江省杭州市西湖区龙井路1号|120.144763|30.242865",
			"武汉大学|中国湖北省武汉市武昌区八一路299号|114.364784|30.540372",
			"Times Square|Manhattan, New York, NY 10036, USA|-73.985131|40.758896",
			"Columbia University|116th St & Broadway, New York, NY 10027, USA|-73.962547|40.807537",
			"Harvard University|Massachusetts Hall, Cambridge, MA 02138, USA|-71.116743|42.377003",
			"Stanford University|450 Serra Mall, Stanford, CA 94305, USA|-122.169719|37.427475",
			"University of California, Los Angeles|405 Hilgard Ave, Los Angeles, CA 90095, USA|-118.445181|34.068921",
			"University of Chicago|5801 S Ellis Ave, Chicago, IL 60637, USA|-87.599862|41.788608"};
	private static final SpatialReference WGS84 = SpatialReference.create(4326);

	public static Locator createOnlineLocator() {
		return new Locator();
	}

	/**
	 * The url is ignored here, unlike ArcGIS, whose online locator sends its requests to the
	 * geocode service at that address.
	 */
	public static Locator createOnlineLocator(String url) {
		return new Locator();
	}

	/** Places whose name or address contains the text (or whose name the text contains), in the out spatial reference. */
	public List<LocatorGeocodeResult> find(LocatorFindParameters params) {
		String text = params.text.trim().toLowerCase(Locale.ROOT);
		List<LocatorGeocodeResult> results = new ArrayList<LocatorGeocodeResult>();
		for (String place : PLACES) {
			String[] f = place.split("\\|");
			String name = f[0].toLowerCase(Locale.ROOT);
			if (text.length() > 0 && (name.contains(text) || text.contains(name) || f[1].toLowerCase(Locale.ROOT).contains(text))) {
				Point location = new Point(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
				results.add(new LocatorGeocodeResult(f[0] + ", " + f[1], (Point) GeometryEngine.project(location, WGS84, params.outSR)));
			}
		}
		if (params.location != null) {
			final Point near = (Point) GeometryEngine.project(params.location, params.locationSR, params.outSR);
			Collections.sort(results, new Comparator<LocatorGeocodeResult>() {
				@Override
				public int compare(LocatorGeocodeResult a, LocatorGeocodeResult b) {
					return Double.compare(distance(a.getLocation(), near), distance(b.getLocation(), near));
				}
			});
		}
		return params.maxLocations > 0 && results.size() > params.maxLocations
				? new ArrayList<LocatorGeocodeResult>(results.subList(0, params.maxLocations)) : results;
	}

	private static double distance(Point a, Point b) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}
}
