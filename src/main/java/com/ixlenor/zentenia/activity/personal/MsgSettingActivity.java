/*
 * Each child of llContent must be a CompoundButton tagged with a preference key String. onCreate
 * sets each switch from its key and listens for changes, and every change is written back at once
 * through SpUtil.
 */
package com.ixlenor.zentenia.activity.personal;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.ixlenor.zentenia.util.SpUtil;

/**
 * 消息设置: on/off switches kept in the app's preferences under each switch's tag (all on by default).
 */
public class MsgSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_setting);
		XBaseTitle title = new XBaseTitle(this, findViewById(R.id.ilHeader));
		title.setArrayVisible(false);
		title.setSubmitBtnVisible(false);
		title.setName("消息设置");
		title.addOnTitleListener(new XBaseTitle.XTitleOnClickListener() {
			@Override
			public void onBackClicked() {
				finish();
			}

			@Override
			public void onNameClicked() {
			}

			@Override
			public void onSubmit() {
			}
		});
		ViewGroup content = (ViewGroup) findViewById(R.id.llContent);
		for (int i = 0; i < content.getChildCount(); i++) {
			// A child that is not a CompoundButton, or a tag that is not a String, throws
			// ClassCastException here.
			CompoundButton sw = (CompoundButton) content.getChildAt(i);
			// The stored state is applied before the listener is attached, so restoring it does
			// not write it back.
			sw.setChecked(SpUtil.readBoolean((String) sw.getTag(), true));
			sw.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		SpUtil.saveBoolean((String) button.getTag(), isChecked);
	}
}
