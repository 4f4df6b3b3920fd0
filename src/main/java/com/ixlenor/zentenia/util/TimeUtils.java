/*
 * Formats Unix timestamps and millisecond times as display strings, shifts HH:mm times between
 * zones and compares zone IDs with Asia/Shanghai. String timestamps are read as seconds and turned
 * into milliseconds by appending three zeros before formatting. The long overloads already take
 * milliseconds and go through timeFormat with Locale.CHINA. A new SimpleDateFormat is made on each
 * call, so the output follows the device's default time zone.
 */
package com.ixlenor.zentenia.util;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
	
	/**
	 * 时间戳->时间转换 目前是到日
	 * @param timestamp
	 * @return
	 */
	public static String timeStamp2Date(String timestamp,String format) {
		String result = "";
		// A null timestamp, an empty one, or the literal text "null" returns an empty string
		// without parsing.
		if (timestamp != null && !timestamp.isEmpty() && !timestamp.equals("null")) {
			if (format == null || format.isEmpty()) {
				format = "yyyy年MM月dd号";  
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format);  
			// Appending "000" multiplies the seconds by 1000 as text, so "90" becomes 90000 ms,
			// which is 90 seconds after the epoch.
			result = sdf.format(new Date(Long.valueOf(timestamp + "000")));  
		}
		return result;
	}
	
	/**
	 * 时间戳->时间转换
	 * @param timestamp
	 * @return
	 */
	public static String time2Date(String timestamp,String format) {
		String result = "";
		if (timestamp != null && !timestamp.isEmpty() && !timestamp.equals("null")) {
			if (format == null || format.isEmpty()) {
				format = "yyyy/MM/dd HH:mm";  
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format);  
			result = sdf.format(new Date(Long.valueOf(timestamp + "000")));  
		}
		return result;
	}
	
	/**
	 * 时间戳->时间转换  精确到分钟
	 * @param timestamp
	 * @return
	 */
	public static String time2Date(String timestamp) {
		// Unlike the two-argument overload, this has no input check. A null timestamp becomes
		// "null000" and Long.valueOf throws NumberFormatException, as do formatTime and
		// formatExerciseTime.
		String format = "MM/dd HH:mm";  
		SimpleDateFormat sdf = new SimpleDateFormat(format);  
		return sdf.format(new Date(Long.valueOf(timestamp + "000")));  
	}
	
	/**
	 * 时间戳->时间转换  精确到月份 目前默认格式：yyyy年MM月
	 * @param timestamp
	 * @return
	 */
	public static String formatTime(String timestamp) {
		String format = "yyyy年MM月";  
		SimpleDateFormat sdf = new SimpleDateFormat(format);  
		return sdf.format(new Date(Long.valueOf(timestamp + "000")));  
	}

	/**
	 * 毫秒 转换成时间
	 * @param timemillis
	 * @return
	 */
	public static String formatPhotoDate(long timemillis) {
	      return TimeUtils.timeFormat(timemillis, "yyyy-MM-dd");
	}


	public static String timeFormat(long timemillis, String format) {
		// Locale.CHINA fixes the locale used for format symbols. The time zone is still the device
		// default.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
		return formatter.format(new Date(timemillis));
	}

	public static String formatMessageDate(long timemillis) {
		  return TimeUtils.timeFormat(timemillis, "MM-dd");
	}

	public static String formatMessageTime(long timemillis) {
		  return TimeUtils.timeFormat(timemillis, "yyyy-MM-dd HH:mm");
	}

	public static String formatNotificationDate(long timemillis) {
		  return TimeUtils.timeFormat(timemillis, "yyyy-MM-dd HH:mm");
	}

	public static String formatWorkDate(long timemillis) {
		  return TimeUtils.timeFormat(timemillis, "MM月dd HH:mm");
	}

	public static String formatCreateDate(long timemillis) {
		  return TimeUtils.timeFormat(timemillis, "MM-dd HH:mm");
	}
	
	public static String formatPhotoDate(String filePath) {
		  // Returned unchanged when no file exists at the path, so a missing file cannot be told
		  // apart from one dated at the epoch.
		  String result = "1970-01-01";
		  File file = new File(filePath);
		  if(file.exists()) {
		      long timemillis = file.lastModified();
		      result = TimeUtils.formatPhotoDate(timemillis);
		  }
	      return result;
	}

	/**
	 * 获取当前时间戳
	 * @return
	 */
	public static String timeStamp() {
		  // Whole seconds, truncated, which is the unit the string-timestamp methods expect before
		  // they append "000".
		  return String.valueOf(System.currentTimeMillis() / 1000);
    }
	
	/**
	 * 时间戳->时间转换  精确到分钟
	 * @param timestamp
	 * @return
	 */
	public static String formatExerciseTime(String timestamp) {
		String format = "yyyy-MM-dd HH:mm";  
		SimpleDateFormat sdf = new SimpleDateFormat(format);  
		return sdf.format(new Date(Long.valueOf(timestamp + "000")));  
	} 
	
	/**
	 * 返回时区，固定为 GMT+8
	 * @return
	 */
	public static String getTimeZone() {
        TimeZone tz = TimeZone.getTimeZone("GMT");
        int value = tz.getRawOffset();
        int hour = Math.abs(value);
        return "GMT+8";
    }

	/**
	 * 将 HH:mm 格式的时间从源时区换算到目标时区，解析失败返回空串
	 * @param time
	 * @param fromZone 源时区
	 * @param toZone 目标时区
	 * @return
	 */
	public static String dateTransformBetweenTimeZone(String time, TimeZone fromZone, TimeZone toZone){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String result = "";
		try {
			// Parsing only HH:mm yields a time on the epoch day in the default zone. A text that
			// does not match throws ParseException, and the method then returns "".
			Long millis = sdf.parse(time).getTime();
			// getRawOffset ignores daylight saving. From GMT+8 to GMT, "10:00" loses 8 hours and
			// formats as "02:00".
			Long shiftedMillis = millis - fromZone.getRawOffset() + toZone.getRawOffset();
			result = getTime(new Date(shiftedMillis), sdf);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getTime(Date date, DateFormat sdf) {
		return sdf.format(date);
	}

	public static boolean isInChina() {
		// Only an exact ID match counts, so another zone with the same offset returns false.
		return TimeZone.getDefault().getID().equals(TimeZone.getTimeZone("Asia/Shanghai").getID());
	}

	public static boolean isInChina(String timezone) {
		// A null or differently spelled ID returns false.
		return TimeZone.getTimeZone("Asia/Shanghai").getID().equals(timezone);
	}
}
