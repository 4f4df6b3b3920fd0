/*
 * Lists members with head picture, a name line, a last-activity time and a trailing icon that
 * serves as an arrow or as a delete button. The type given at construction picks the time label
 * and whether the department joins the name. updateMode switches between mode 1 (arrow) and mode 2
 * (delete) and redraws the list, while markIsSelfCircle decides whether the icon can show at all.
 * A tap on the icon reads the row position stored in its tag and hands that member to the listener
 * set through addOnMemberDelListener.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.FamilyMember;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.ixlenor.zentenia.manager.ImageLoaderOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

public class FamilyMemberAdapter extends XBaseAdapter<FamilyMember> implements View.OnClickListener {

	public interface OnMemberDelListener {
		void onDel(FamilyMember member);
	}
	
	private int mType;
	private int mMode = 1;	//点击跳转
	private boolean mIsSelfCircle = false;//是否是自己的圈子
	
	public FamilyMemberAdapter(Context ctx, int type) {
		super(ctx);
		this.mType = type;
	}
	
	private OnMemberDelListener mOnMemberDelListener;
	
	public void addOnMemberDelListener(OnMemberDelListener listener){
		this.mOnMemberDelListener = listener;
	}
	
	public void updateMode(int mode) {
		this.mMode = mode;
		notifyDataSetChanged();
	}
	
	public void markIsSelfCircle(boolean isSelfCircle) {
		this.mIsSelfCircle = isSelfCircle;
	}
	
	public boolean isDelMode() {
		return this.mMode == 2;
	}
	
	@Override
	protected int getLayout(int position) {
		return R.layout.family_member_item;
	}

	@Override
	protected void bindData(FamilyMember item, int position,
			XBaseAdapter<FamilyMember>.ViewModel vm) {
		// Type 1 appends a non-empty department after a dash, e.g. "Ann" and "Sales" give "Ann -
		// Sales"; other types show only the nickname.
		String infoShort = item.nickname + (mType == 1 && !TextUtils.isEmpty(item.departname)?" - " + item.departname: "");
		vm.getViewForResTv(R.id.tvTitle).setText(infoShort);
		vm.getViewForResTv(R.id.tvTime).setText((mType==1?"最近足迹：":"最近关注：") + item.getLastPositionTime());
		ImageLoader.getInstance().displayImage(item.headPortraitUrl, vm.getViewForResIv(R.id.ivHead), 
														ImageLoaderOptionUtil.getUserHeadDisplayOption());
		vm.getViewForResIv(R.id.ivArray).setImageResource(mMode == 1?R.drawable.ico_arrow_right:R.drawable.ico_delete_dark);
		// The position is stored under the icon's own id as key, which onClick reads back with
		// v.getId().
		vm.getViewForResIv(R.id.ivArray).setTag(R.id.ivArray, position);
		// The click handler is set in delete mode or for user type "12", and cleared otherwise so
		// a recycled row drops its old handler.
		vm.getViewForResIv(R.id.ivArray).setOnClickListener(mMode == 2 || "12".equals(item.userType) ? this : null);
		boolean isSelf = ZenteNiaUsersManager.getInstance().getSelfInfo().getId().equals(item.userId);
		// The icon shows only for type 1 or delete mode, and then only inside the user's own
		// circle and for members other than the user.
		vm.getViewForResIv(R.id.ivArray).setVisibility(mType == 1 || mMode == 2 ? 
										(mIsSelfCircle && !isSelf ? View.VISIBLE: View.GONE): View.GONE);
	}
	
	@Override
	protected void initContentView(XBaseAdapter<FamilyMember>.ViewModel vm) {
		super.initContentView(vm);
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTitle));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTime));
		
	}

	
	@Override
	public void onClick(View v) {
		// The tag is the position set in bindData and indexes the current data list.
		int pos = (Integer) v.getTag(v.getId());
		if(mOnMemberDelListener != null) {
			mOnMemberDelListener.onDel(getDatas().get(pos));
		}
	}

}
