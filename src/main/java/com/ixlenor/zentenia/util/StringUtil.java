package com.ixlenor.zentenia.util;

public class StringUtil {
	
	/**
	 * 删除最后一个 ","号
	 * @param ids
	 * @return
	 */
	public static String removeLastComma(String ids) {
		if(ids.endsWith(",")) {
			ids = ids.substring(0, ids.lastIndexOf(","));
		}
		return ids;
	}
}
