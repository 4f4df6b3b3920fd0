/*
 * Renders news entries as rows with title, modification time and an image that Universal Image
 * Loader fetches from the attachment path using the news display options. The row layout is
 * news_item, and initContentView scales both text views' sizes before bindData fills them.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.CollegeAbcBean;
import com.ixlenor.zentenia.manager.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

public class NewsAdapter extends XBaseAdapter<CollegeAbcBean> {

	public NewsAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(CollegeAbcBean item, int position,
			XBaseAdapter<CollegeAbcBean>.ViewModel vm) {
		vm.getViewForResTv(R.id.tvTitle).setText(item.title);
		vm.getViewForResTv(R.id.tvTime).setText(item.modifyTime);
		ImageLoader.getInstance().displayImage(item.attachmentPath,vm.getViewForResIv(R.id.ivImg),ImageLoaderOptionUtil.getNewsDisplayOption());
	}
	
	@Override
	protected void initContentView(ViewModel vm) {
		super.initContentView(vm);
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTime));
	}

	@Override
	protected int getLayout(int position) {
		return R.layout.news_item;
	}

}
