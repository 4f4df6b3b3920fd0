/*
 * Shows a contact list under a title bar that offers only a back action. onCreate inflates the
 * layout, runs LayoutUtils.reSize over the @Resize fields, then builds the title on the header
 * view.
 */
package com.ixlenor.zentenia.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.BaseActivity;
import com.ixlenor.zentenia.controller.XBaseTitle;
import com.zcyx.lib.annotation.Resize;
import com.zcyx.lib.layout.FindView;
import com.zcyx.lib.layout.LayoutUtils;

public class ContactorSelectActivity extends BaseActivity implements
		FindView {


	/**
	 * 联系人列表
	 */
	@Resize(id = R.id.lvContactors)
	private ListView lvContactors;
	
	private XBaseTitle mTitle;
	/**
	 * 头部布局 view
	 */
	@Resize(id = R.id.ilHeader)
	private View ilHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactor_act);
		// initTitle reads ilHeader, so it runs after reSize, which takes this activity both as the
		// target and as the FindView used to look up the annotated ids.
		LayoutUtils.reSize(this, this);
		initTitle();
	}
	
	void initTitle(){
		mTitle = new XBaseTitle(this, ilHeader);
		mTitle.setArrayVisible(false);
		mTitle.setSubmitBtnVisible(false);
		mTitle.setName("选择联系人");
		mTitle.addOnTitleListener(mOnTitleClick);
	}
	
	/**
	 * Only back does anything; it finishes the screen. Submit and name clicks are empty, matching
	 * the submit button hidden in initTitle.
	 */
	XBaseTitle.XTitleOnClickListener mOnTitleClick = new XBaseTitle.XTitleOnClickListener() {


		@Override
		public void onSubmit() {

		}

		@Override
		public void onNameClicked() {

		}

		@Override
		public void onBackClicked() {
			finish();
		}
	};
	
	@Override
	public View IfindView(int id) {
		return this.findViewById(id);
	}

}
