package com.ixlenor.zentenia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class NetUtil {

	/**
	 * 特殊字符转换成UTF-8格式
	 * @param paramString
	 * @return
	 */
	public static String S2Ec(String paramString) {
		String returnEc = paramString;
		try {
			returnEc = URLEncoder.encode(paramString, "UTF-8").toString();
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
		Object[] s = hm.keySet().toArray();
		StringBuffer filed = new StringBuffer("");

		JSONObject jsonObject = new JSONObject();
		
		JSONObject jsonObjectH = new JSONObject();
		try {
			for (int i = 0; i < s.length; i++) {
				jsonObjectH.put(s[i].toString(), hm.get(s[i]));
			}
    		jsonObject.put("Request", jsonObjectH);
    		
    		JSONObject jsonObject1 = new JSONObject();
    		jsonObject1.put("Data", jsonObject);
    		sbStr = jsonObject1.toString();
    		LogUtil.d("加密前： " + sbStr);
    		
    		sbStr = S2Ec(sbStr);
    		sbStr = new DESUtil().encrypt(sbStr);
    		LogUtil.d("加密后： " + sbStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sbStr;
	}
}
