/*
 * Shows majors as a two-level expandable list and returns the one the user picks to the activity
 * that started it. onCreate reads isHot from the extras, which sets both the title and whether
 * getData asks only for hot majors. initViews binds the adapter before the request goes out.
 * handleHttpMessage parses resultData.majors into dataList, a list of group beans that each hold a
 * children list, and the adapter reads that field directly. Clicking a child returns RESULT_OK
 * with its name and id, then finishes.
 */
package com.ixlenor.zentenia.activity.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.SpecialtyBean;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SpecialistActivity extends ToolBarActivity implements
		View.OnClickListener {
	MyExpandableListAdapter adapter;
	private ExpandableListView expandableListView;
	List<SpecialtyBean> dataList = new ArrayList<SpecialtyBean>();

	/**
	 * Bundle.getBoolean yields false when the key is absent, so without the extra all majors are
	 * requested under the select-majors title.
	 */
	boolean isHot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specialist);
		// The intent must carry extras, or getExtras() returns null and this throws.
		isHot = this.getIntent().getExtras().getBoolean("isHot");
		if (isHot) {
			setTopBar(R.string.hot_majors);
		} else {
			setTopBar(R.string.select_majors);
		}
		initViews();
		getData();
	}

	/**
	 * When isHot is false the params map is posted empty, so the server applies no hot filter.
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		if (isHot) {
			params.put("isHot", "1");
		}
		netHelper.postStringRequest(NetConstant.majorList, params,
				NetConstant.MAJOR_LIST);
	}

	@Override
	public void handleHttpMessage(BaseBean result) {
		boolean isSuccess = result.isSuccess();
		int requestCode = result.getRequestCode();
		String errorMsg = result.getReplyMsg();
		int errcode = result.getReplyCode();
		if (isSuccess) {
			if (NetConstant.RESULT_OK == errcode) {
				try {
					if (NetConstant.MAJOR_LIST == requestCode) {
						Gson gson = new Gson();
						// The reply must contain resultData.majors; if a key is missing a
						// JSONException is thrown, caught below, and the current list is kept.
						JSONArray jsonMajors = result.getJsonObject()
								.getJSONObject("resultData")
								.getJSONArray("majors");
						Type listTypeMajor = new TypeToken<ArrayList<SpecialtyBean>>() {
						}.getType();
						// The field is replaced, not filled in place; the adapter reads dataList
						// on each call, so notifyDataSetChanged is enough to show the new groups.
						dataList = gson
								.fromJson(
										ValidateUtil.convertToChinese(jsonMajors
												.toString()), listTypeMajor);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Parse failures are only printed, with no toast.
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToast(getBaseContext(), errorMsg);
			}
		} else {
			ToastUtil.showToast(getBaseContext(), errorMsg);
		}
	}

	private void initViews() {
		expandableListView = (ExpandableListView) findViewById(R.id.expendlist);
		adapter = new MyExpandableListAdapter();
		expandableListView.setAdapter(adapter);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The clicked child is looked up again from dataList by its group and child
				// positions, so it matches what getChildView drew.
				SpecialtyBean specialtyBean = dataList.get(groupPosition)
						.getChildrenList().get(childPosition);
				Intent intent = new Intent();
				intent.putExtra("name", specialtyBean.getName());
				intent.putExtra("majorId", specialtyBean.getId());

				// The caller receives the name and majorId extras in its result callback.
				setResult(RESULT_OK, intent);
				finish();
				return false;
			}
		});
	}

	class MyExpandableListAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return dataList.get(groupPosition).getChildrenList()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group's children list must be non-null, or counting its children throws.
			return dataList.get(groupPosition).getChildrenList().size();
		}

		/**
		 * Builds a new row 100 px high with 60 px left padding; child rows use 70 px, so children
		 * sit 10 px further in than their group.
		 */
		public TextView getGroupView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 100);
			TextView textView = new TextView(getApplicationContext());
			textView.setLayoutParams(lp);
			// 文本左对齐、垂直居中
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setPadding(60, 0, 0, 0);
			textView.setTextColor(getResources().getColor(R.color.black_dark));
			return textView;
		}

		public TextView getChildView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 100);
			TextView textView = new TextView(getApplicationContext());
			textView.setLayoutParams(lp);
			// 文本左对齐、垂直居中
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setPadding(70, 0, 0, 0);
			textView.setTextColor(getResources().getColor(R.color.black_dark));
			return textView;
		}

		/**
		 * The convertView argument is not used; a new TextView is built on every call.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			SpecialtyBean childBean = dataList.get(groupPosition)
					.getChildrenList().get(childPosition);
			TextView textView = getChildView();
			textView.setText(childBean.getName());
			return textView;

		}

		@Override
		public Object getGroup(int groupPosition) {
			return dataList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return dataList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			SpecialtyBean groupBean = dataList.get(groupPosition);
			TextView textView = getGroupView();
			textView.setText(groupBean.getName());
			return textView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
