/*
 * Builds an encrypted request string: getRegReqJsonStr copies each map entry into a JSON object
 * nested as Data, then Request, and logs it. It then URL-encodes the text as UTF-8 with S2Ec and
 * passes that to a new DESUtil for encryption, logging the result. Exceptions are printed, not
 * thrown.
 */
package com.ixlenor.zentenia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class NetUtil {

	/**
	 * 特殊字符转换成UTF-8格式
	 * @param text
	 * @return
	 */
	public static String S2Ec(String text) {
		String returnEc = text;
		try {
			returnEc = URLEncoder.encode(text, "UTF-8").toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnEc;
	}
	
	/**
	 * 加密并返回String格式的Json数据
	 * @param hm
	 * @return
	 */
	public static String getRegReqJsonStr(Map hm) {
		String sbStr = "";
		Object[] keys = hm.keySet().toArray();
		StringBuffer filed = new StringBuffer("");

		JSONObject jsonObject = new JSONObject();
		
		JSONObject jsonObjectH = new JSONObject();
		try {
			for (int i = 0; i < keys.length; i++) {
				jsonObjectH.put(keys[i].toString(), hm.get(keys[i]));
			}
    		jsonObject.put("Request", jsonObjectH);
    		
    		JSONObject root = new JSONObject();
    		root.put("Data", jsonObject);
    		sbStr = root.toString();
    		LogUtil.d("加密前： " + sbStr);
    		
    		sbStr = S2Ec(sbStr);
    		sbStr = new DESUtil().encrypt(sbStr);
    		LogUtil.d("加密后： " + sbStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// After a failure this holds the last value reached: empty if building the JSON failed, or
		// the plain or URL-encoded JSON if a later step failed.
		return sbStr;
	}
}
