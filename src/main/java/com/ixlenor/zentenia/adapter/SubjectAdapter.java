/*
 * Supplies subject names to a wheel picker, reporting zero items until a list is set. setData
 * replaces the list and tells the wheel to redraw.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;

import com.ixlenor.zentenia.bean.SubjectsBean;
import com.ixlenor.zentenia.util.ListUtil;
import com.ixlenor.zentenia.widget.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.List;

public class SubjectAdapter extends AbstractWheelTextAdapter {

	private List<SubjectsBean> mDatas;
	public SubjectAdapter(Context context) {
		super(context);
	}

	public void setData(List<SubjectsBean> datas){
		this.mDatas = datas;
		notifyDataChangedEvent();
	}
	
	public SubjectsBean getDataByIndex(int index) {
		// Returns null for a null or empty list; otherwise an out-of-range index throws.
		return ListUtil.isListEmpty(mDatas) ? null : mDatas.get(index);
	}
	
	@Override
	protected CharSequence getItemText(int index) {
		// Unlike getItemsCount, this doesn't guard against a null list; it relies on the wheel
		// asking only for indexes below the count.
		return mDatas.get(index).chineseName;
	}

	@Override
	public int getItemsCount() {
		return ListUtil.isListEmpty(mDatas) ? 0 : mDatas.size();
	}

}
