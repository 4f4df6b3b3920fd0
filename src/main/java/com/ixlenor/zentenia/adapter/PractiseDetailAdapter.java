/*
 * Binds each internship record into a row showing its start–end time, name, description and an
 * optional result line. It also fills an image strip from the record's comma-separated paths.
 * Tapping an image opens the file whose URL is stored in that image view's tag, through the shared
 * click listener.
 */
package com.ixlenor.zentenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.PractiseBean;
import com.ixlenor.zentenia.manager.ArchiveFileManager;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

import java.util.List;

/**
 * @title 实习详情
 */
public class PractiseDetailAdapter extends XBaseAdapter<PractiseBean> {

	
    public PractiseDetailAdapter(Context context, List<PractiseBean> datas) {
        super(context, datas);
    }
    
    

    @Override
    protected int getLayout(int position) {
        return R.layout.practise_detail_item;
    }
    
    @Override
    protected void initContentView(ViewModel vm) {
    	super.initContentView(vm);
    	// Font sizes are set once on the row's text views, so bindData only has to set text and
    	// visibility.
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTime));
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvDetail));
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvDesp));
    }

    @Override
    protected void bindData(PractiseBean item, int position, ViewModel vm) {
    	vm.getViewForResTv(R.id.tvTime).setText(item.createtime+" ~ "+item.endtime);
    	vm.getViewForResTv(R.id.tvTitle).setText(item.name);
    	vm.getViewForResTv(R.id.tvDetail).setText(item.description);
    	// The result line is hidden when the result is empty or equals the placeholder 无, and
    	// shown otherwise.
    	vm.getViewForResTv(R.id.tvDesp).setVisibility(TextUtils.isEmpty(item.result) || "无".equals(item.result) ? View.GONE: View.VISIBLE);
    	vm.getViewForResTv(R.id.tvDesp).setText(item.result);
    	
    	// Appending an empty string turns a null path into a string before splitting. A value such
    	// as "a.jpg,b.jpg" yields two entries, each handed to addImage2Container together with the
    	// shared listener.
    	ArchiveFileManager.addImage2Container(context,vm.getViewForRes(R.id.llImageContent, LinearLayout.class),
        		(item.path +"").split(","), 
        		mOnclickListener);
    }

    /**
     * One listener is shared by every image in every row, so it reads the target from the clicked
     * view rather than from the bound item.
     */
    View.OnClickListener mOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String path = v.getTag() +"";
			// The cast needs this adapter's context to be an Activity; any other Context throws
			// ClassCastException on tap.
			ArchiveFileManager.viewFileByUrl((Activity)context, path);
			
		}
	};
    
    

}
