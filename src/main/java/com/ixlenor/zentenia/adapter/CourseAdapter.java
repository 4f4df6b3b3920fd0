/*
 * Binds a list of courses into rows of the course_item layout, where rows that share a
 * week-and-date title show that title only once, above the first of them. initContentView scales
 * the text sizes of the row's text views, and bindData fills them per position. bindData asks
 * showHeader, which compares a row's title with the one just above it, so equal titles are grouped
 * under one header only when they sit next to each other in the data list.
 */
package com.ixlenor.zentenia.adapter;

import android.content.Context;
import android.view.View;

import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.bean.Course;
import com.ixlenor.zentenia.manager.ZenteNiaUsersManager;
import com.zcyx.lib.adapter.XBaseAdapter;
import com.zcyx.lib.layout.LayoutUtils;

public class CourseAdapter extends XBaseAdapter<Course> {

	private static final String WEEK_DATE_SPACE = "    ";

	public CourseAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayout(int position) {
		return R.layout.course_item;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	 * Joins week and date with four spaces, e.g. "Mon" and "3/2" give "Mon    3/2"; the same
	 * string is both the header text and the key showHeader compares.
	 */
	private String buildTitle(String week, String date) {
		return week + WEEK_DATE_SPACE + date;
	}

	@Override
	protected void bindData(Course item, int position,
			XBaseAdapter<Course>.ViewModel vm) {
		boolean isShowHeader = showHeader(position);
		vm.getViewForResTv(R.id.tvWeekTitle).setVisibility(
				isShowHeader ? View.VISIBLE : View.GONE);
		vm.getViewForResTv(R.id.tvWeekTitle).setText(
				buildTitle(item.week, item.date));
		vm.getViewForResTv(R.id.tvTime).setText(
				item.startTime + "\n" + item.endTime);
		// Students see the English course name, other users the plain name.
		vm.getViewForResTv(R.id.tvName).setText(
				ZenteNiaUsersManager.getInstance().isSelfStudent() ? item.englishName
						: item.name);
		// Commas in the place text become line breaks, so several rooms stack on separate lines.
		vm.getViewForResTv(R.id.tvClassroom).setText(
				item.place.replace(",", "\n"));
	}

	/**
	 * Position 0 always gets a header; any later row gets one only when its title differs from the
	 * row directly before it.
	 */
	private boolean showHeader(int position) {
		boolean ret;
		if(position == 0) ret = true;
		else {
			Course course = datas.get(position);
			Course preCourse = datas.get(position - 1);
			String headTitle = buildTitle(course.week, course.date);
			String preTitle = buildTitle(preCourse.week, preCourse.date);
			if(!headTitle.equals(preTitle)) ret = true;
			else ret = false;
		}
		
		return ret;
	}

	@Override
	protected void initContentView(XBaseAdapter<Course>.ViewModel vm) {
		super.initContentView(vm);
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvWeekTitle));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvTime));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvName));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvClassroom));
		LayoutUtils.setTextSizeForSp(vm.getViewForResTv(R.id.tvNoData));
	}

}
