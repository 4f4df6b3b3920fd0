/*
 * Shows service records as a title line and a creation time. The title text depends on a type set
 * through updateType: for type 4 it shows the call duration, otherwise the record's title, falling
 * back to its comments.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.ServiceRecord;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

public class ServiceAdapter extends XBaseAdapter<ServiceRecord>{

    private int mType;
    public ServiceAdapter(Context context) {
        super(context);
    }
    
    /**
     * Only stores the type and doesn't refresh the list, so it must be set before binding or
     * followed by a data-set change.
     */
    public void updateType(int type){
    	this.mType = type;
    }

    
    @Override
    protected int getLayout(int position) {
        return R.layout.service_record_item;
    }
    
    @Override
    protected void initContentView(ViewModel vm) {
    	super.initContentView(vm);
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
    	LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTime));
    }
    
    @Override
    protected void bindData(ServiceRecord item, int position, ViewModel vm) {
    	String text ;
    	if(mType == 4){
    		text = "通话时长:"+item.timeSpan;
    	}else{
	    	// Falls back to comments when the title is null or empty.
	    	if(TextUtils.isEmpty(item.getTitle()))
	    		text = item.getComments();
	    	else
        		text = item.getTitle();
    	}
    	
    	vm.getViewForResTv(R.id.tvTitle).setText(text);
    	vm.getViewForResTv(R.id.tvTime).setText(item.getCreateTime());
    }
    


}
