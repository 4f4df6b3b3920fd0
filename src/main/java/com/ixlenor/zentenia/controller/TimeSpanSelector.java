/*
 * Fills a CustomerSpinner with six time zone labels, preselects an initial zone and reports later
 * user choices to a listener as a GMT key string. keys and values are parallel lists, so one
 * spinner position indexes both: the spinner shows the entry from values and the listener receives
 * the matching entry from keys.
 */
package com.ixlenor.zentenia.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ixlenor.zentenia.util.LogUtil;
import com.ixlenor.zentenia.widget.CustomerSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 时区选择
 */
public class TimeSpanSelector {
    CustomerSpinner spTimeZone;
    List<String> keys = new ArrayList<>();
    List<String> values = new ArrayList<>();
    private OnTimeZoneSelectedListener mTimeZoneListener;
    private String mInitTimeZone="";

    public TimeSpanSelector(CustomerSpinner spTimeZone,String initTimeZone,OnTimeZoneSelectedListener listener){
        this.spTimeZone = spTimeZone;
        this.mInitTimeZone = initTimeZone;
        this.mTimeZoneListener = listener;
        initData();
        LogUtil.d("init timezone:"+mInitTimeZone);
    }

    public void initData() {
        keys.add("GMT-08");values.add("太平洋时区(代表城市洛杉矶)");
        keys.add("GMT-07");values.add("山地时区(代表城市盐湖城)");
        keys.add("GMT-06");values.add("中部时区(代表城市芝加哥)");
        keys.add("GMT-05");values.add("东部时区(代表城市纽约、华盛顿)");
        keys.add("GMT-10");values.add("夏威夷时区(代表城市：火奴鲁鲁)");
        keys.add("GMT-09");values.add("阿拉斯加时区(代表城市费尔班克斯)");


        spTimeZone.setList(values);
        spTimeZone.setOnItemSelectedListener(timezoneItemSelectedListener);
        // An empty or null initial zone falls back to GMT-08, the first entry, so position 0 is
        // selected.
        if(TextUtils.isEmpty(mInitTimeZone))
            mInitTimeZone = "GMT-08";
        spTimeZone.setSelection(keys.indexOf(mInitTimeZone));
    }

    public interface OnTimeZoneSelectedListener{
        void onSelected(String timezone);
    }

    /**
     * Kept across calls, so only the very first onItemSelected is dropped and every later one is
     * forwarded.
     */
    boolean isFirst = true;
    AdapterView.OnItemSelectedListener timezoneItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // the first callback comes from the initial setSelection and is not reported
            if(isFirst){
                isFirst = false;
                return;
            }
            // pos indexes keys directly; picking the third row (pos 2) sends GMT-06.
            mTimeZoneListener.onSelected(keys.get(pos));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
