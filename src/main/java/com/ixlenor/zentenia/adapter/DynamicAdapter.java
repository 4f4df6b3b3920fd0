/*
 * Shows dynamic items as rows of icon, content text and creation time in the dynamic_item layout.
 * initContentView scales the three text views' sizes, and bindData sets the icon from the item's
 * resource id and fills the title and time.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;
import android.view.View;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.model.DynamicItem;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

public class DynamicAdapter extends XBaseAdapter<DynamicItem> {

	public DynamicAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayout(int position) {
		return R.layout.dynamic_item;
	}
	
	@Override
	protected void initContentView(XBaseAdapter<DynamicItem>.ViewModel vm) {
		super.initContentView(vm);
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvInclude));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTime));
	}

	@Override
	protected void bindData(DynamicItem item, int position,
			XBaseAdapter<DynamicItem>.ViewModel vm) {
		vm.getViewForResIv(R.id.ivIcon).setImageResource(item.getIconResId());
		vm.getViewForResTv(R.id.tvTitle).setText(item.content);
		vm.getViewForResTv(R.id.tvTime).setText(item.createTime);
		// tvInclude is hidden on every row, so its text is never set.
		vm.getViewForResTv(R.id.tvInclude).setVisibility(View.GONE);

	}

}
