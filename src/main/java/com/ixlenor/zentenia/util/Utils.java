/*
 * Android helpers that open the dialer, count the days in a month, and move map points between
 * coordinate systems with the ArcGIS runtime. They also test whether a string holds only digits
 * and whether a Date falls on the current day. The three projection methods take WKID 4326 as the
 * source and the given MapView's spatial reference as the target. ToGeographic needs no map: it
 * applies inverse Mercator formulas directly.
 */
package com.ixlenor.zentenia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * 打电话
	 * @param ctx 上下文
	 * @param tel 电话号码
	 */
	public static void callTel(Context ctx ,String tel) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:" + tel));
        // ACTION_DIAL opens the dialer with the number filled in, but the call itself is left to
        // the user.
        intent.setAction(Intent.ACTION_DIAL);
        ctx.startActivity(intent);
	}
	
	/**
	 * 根据年月返回日期总天数
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDayByYear_Month(int year, int month) {
		boolean isLeapYear = false;
		// Any year divisible by 4 counts as leap, so (2024, 2) gives 29 and (2023, 2) gives 28.
		switch (year % 4) {
		case 0:
			isLeapYear = true;
			break;
		default:
			isLeapYear = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 2:
			return isLeapYear ? 29 : 28;

		// Any month not listed above, including values outside 1 to 12, gives 30.
		default:
			return 30;
		}
	}
	
	/**
	 * 将 WGS84 坐标投影到地图的坐标系
	 * @param point
	 * @param mapView
	 * @return
	 */
	public static Point convertPoint2ArcgisPoint(Point point, MapView mapView) {
		return (Point) GeometryEngine.project(point, SpatialReference.create(4326),
				mapView.getSpatialReference());
	}

	public static Point convertPoint2ArcgisPoint(String xpoint, String ypoint, MapView mapView) {
		// TextUtils.isEmpty is true for null or empty input, which then maps to 0. Non-numeric
		// text throws NumberFormatException.
		Point point = new Point(TextUtils.isEmpty(xpoint) ? 0 : Double.parseDouble(xpoint),
				TextUtils.isEmpty(ypoint) ? 0 : Double.parseDouble(ypoint));
		return (Point) GeometryEngine.project(point, SpatialReference.create(4326),
				mapView.getSpatialReference());
	}

	/**
	 * 坐标转换
	 * @param point 未进行坐标转换的坐标
	 * @param mapView 
	 * @return 转换后的坐标
	 */
	public static Point reConvert(Point point, MapView mapView) {
		return (Point) GeometryEngine.project(point, SpatialReference.create(4326), mapView.getSpatialReference());
	}

	/**
	 * 
	 * @param point Web 墨卡托坐标
	 * @return 经纬度坐标，非墨卡托坐标时原样返回
	 */
	public static Point ToGeographic(Point point) {
		double x = point.getX();
		double y = point.getY();
		// The point is taken as Mercator unless both values already fit degree ranges or either
		// value lies beyond 20037508.3427892 in size.
		boolean isMercator = !((Math.abs(x) < 180.0) && (Math.abs(y) < 90.0)
				|| (Math.abs(x) > 20037508.3427892) || (Math.abs(y) > 20037508.3427892));
		if (!isMercator) {
			return point;

		} else {
			double lonRadians = x / 6378137.0;
			double lonDegrees = lonRadians * 57.295779513082323;
			// This wraps longitude into [-180, 180). For x = 10018754.17, the value is about 90
			// degrees, turns is 0, and 90 is kept.
			double turns = Math.floor((lonDegrees + 180.0) / 360.0);
			double longitude = lonDegrees - (turns * 360.0);
			double latRadians = 1.5707963267948966 - (2.0 * Math.atan(Math.exp(-1.0 * y / 6378137.0)));
			return new Point(longitude, latRadians * 57.295779513082323);
		}
	}

	/**
	 * 判断是否为number
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// The star lets the empty string match, so "" returns true, while "-1" and "1.5" return
		// false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 判断输入的Date是否为当天
	 * @param date
	 * @return
	 */
	public static boolean isToday(Date date) {
		boolean ret = false;
		Date today_Date = new Date();
		if (date != null) {
			// The deprecated Date getters read fields in the default time zone. A null date leaves
			// ret false.
			if (date.getYear() == today_Date.getYear() && date.getMonth() == today_Date.getMonth()
					&& date.getDate() == today_Date.getDate()) {
				ret = true;
			} else {
				ret = false;
			}
		}
		
		return ret;
	}
}
