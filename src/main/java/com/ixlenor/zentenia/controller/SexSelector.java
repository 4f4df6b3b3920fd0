/*
 * Binds a spinner to sex codes "1" and "2", whose labels sit at the same positions in values, and
 * reports the code the user picks through OnSexSelectedListener.
 */
package com.ixlenor.zentenia.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ixlenor.zentenia.widget.CustomerSpinner;

import java.util.ArrayList;
import java.util.List;

public class SexSelector{
	List<String> keys = new ArrayList<String>();
	List<String> values = new ArrayList<String>();
	CustomerSpinner spSex;
	private OnSexSelectedListener mSexListener;
	private String mInitSex = "";


	public SexSelector(CustomerSpinner spSex,String initSex, OnSexSelectedListener listener) {
		this.spSex = spSex;
		this.mInitSex = initSex;
		this.mSexListener = listener;
		initData();
	}

	public void initData() {
		//1  :  男
		//2 : 女
		keys.add("1");
		values.add("男");
		keys.add("2");
		values.add("女");

		spSex.setList(values);
		spSex.setOnItemSelectedListener(sexItemSelectedListener);
		// An empty initial code falls back to "1"; a code not in keys makes indexOf return -1.
		if(TextUtils.isEmpty(mInitSex))mInitSex = "1";
		spSex.setSelection(keys.indexOf(mInitSex));
	}
	/**
	 * The first selection callback is ignored, so the listener only hears later selections.
	 */
	boolean isFirst = true;
	AdapterView.OnItemSelectedListener sexItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if(isFirst){
				isFirst = false;
			}else{
				mSexListener.onSelected(keys.get(pos));
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	public interface OnSexSelectedListener{
		public void onSelected(String value);
	}
}
