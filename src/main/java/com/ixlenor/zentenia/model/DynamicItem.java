package com.ixlenor.zentenia.model;

import com.ixlenor.zentenia.R;

import java.util.HashMap;
import java.util.Map;

/**
 {
 "createTime": "2014-11-03 20:16:22",
 "content": "3分钟前修改了数学成绩，请")
 }
 */
public class DynamicItem {
    public String createTime;
    public String content;
    public String type;
    public String title;

    private static Map<String, Integer> mIconResources = new HashMap<String, Integer>();
    static {
        mIconResources.put("1", R.drawable.dynamic_location);
        mIconResources.put("2", R.drawable.dynamic_learn);
        mIconResources.put("3", R.drawable.dynamic_learn_higher);
        mIconResources.put("4", R.drawable.dynamic_others);
    }

    /**
     * type "1" to "4" has its own icon; any other value, or null, gets the icon of "4".
     */
    public int getIconResId() {
        return mIconResources.containsKey(type) ? mIconResources.get(type) : R.drawable.dynamic_others;
    }
}
