/*
 * Shows a school ranking list that loads page by page and lets the user mark schools as
 * favourites. getData turns the sort order, the two school type checkboxes and the paging window
 * (firstResult, maxResult) into a POST through netHelper. handleHttpMessage receives every reply:
 * ranking replies are appended to dataList, while favourite and unfavourite replies reset the
 * paging and reload from offset 0. dataList, firstResult, maxResult and oldSchoolType are shared
 * by the click handlers, getData, the response handler and the adapter. Pulling at the list's end
 * fetches the next window, and the sort checkbox flips the order and starts again from the top.
 */
package com.ixlenor.zentenia.fragment.univ;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.introduction.UniversityIntroduction;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.SchoolBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
import com.ixlenor.zentenia.fragment.BaseFragment;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 学校
 * 
 */
public class CollegesRankingsFragment extends BaseFragment {
	/**
	 * Cached root view; the widgets, listeners and first request are set up only when it is still
	 * null.
	 */
	View view;

	MyAdapter adapter;

	CheckBox checkBox, checkBox1, checkBox2;

	PullToRefreshListView listView;

	RadioButton radioButton1, radioButton2, radioButton3;
	RadioGroup radiogroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_colleges_rankings,
					container, false);

			checkBox = (CheckBox) view.findViewById(R.id.coll_che);
			checkBox1 = (CheckBox) view.findViewById(R.id.coll_cb1);
			checkBox2 = (CheckBox) view.findViewById(R.id.coll_cb2);
			listView = (PullToRefreshListView) view.findViewById(R.id.fa_lv1);
			radioButton1 = (RadioButton) view.findViewById(R.id.fa_rb1);
			radioButton2 = (RadioButton) view.findViewById(R.id.fa_rb2);
			radioButton3 = (RadioButton) view.findViewById(R.id.fa_rb3);
			radiogroup = (RadioGroup) view.findViewById(R.id.fa_rg);

			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any value other than "asc" becomes "asc", so the order only moves between
					// the two values.
					if ("asc".equals(orderType)) {
						orderType = "desc";
					} else {
						orderType = "asc";
					}
					// The list and paging are cleared before the fetch because rows appended under
					// the old order would be out of place in the new one.
					firstResult = 0;
					maxResult = 50;
					dataList.clear();
					adapter.notifyDataSetChanged();

					getData();
				}
			});

			// The type checkboxes only trigger a fetch; getData itself sees the changed schoolType
			// and resets the paging.
			checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					getData();
				}
			});

			checkBox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					getData();
				}
			});

			// The adapter must exist before getData runs, because getData can call
			// notifyDataSetChanged on it.
			adapter = new MyAdapter(getContext());
			listView.setAdapter(adapter);

			initViews();

			getData();
		}
		return view;
	}

	/**
	 * Rows currently shown, grown by appending each page; firstResult is the offset of the next
	 * page and equals the number of rows loaded so far.
	 */
	List<SchoolBean> dataList = new ArrayList<SchoolBean>();
	int firstResult = 0;

	private void initViews() {

		// Only pulling from the end is enabled, so the refresh listener acts as "load more" rather
		// than a reload from the top.
		listView.setMode(Mode.PULL_FROM_END);

		listView.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				listView.setMode(Mode.PULL_FROM_END);

				listView.getLoadingLayoutProxy().setReleaseLabel(
						getString(R.string.release_to_refresh));
				listView.getLoadingLayoutProxy().setPullLabel(
						getString(R.string.pull_to_refresh));
				// Once the pull reaches the PULL_TO_REFRESH state, the last-updated label is
				// stamped with the current time.
				if (state.equals(State.PULL_TO_REFRESH)) {
					String label = DateUtils.formatDateTime(getContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							getString(R.string.lastupdated) + " : " + label);
				}
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			// Requests the next window using the current firstResult and maxResult;
			// handleHttpMessage ends the refresh indicator.
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				getData();
			}
		});
	}

    /**
     * 1 or 0 filters by school type; -1 means no type filter, and the schoolType parameter is then
     * left out of the request.
     */
    int schoolType;
	String orderType = "asc";
    //记录上次筛选条件
    int oldSchoolType = -1;

	/**
	 * The four checks cover every checkbox combination: only checkBox2 gives 1, only checkBox1
	 * gives 0, and both or neither give -1. For example, ticking checkBox1 alone after an
	 * unfiltered load turns schoolType from -1 to 0, which differs from oldSchoolType, so the next
	 * request starts again at firstResult 0 with maxResult 50.
	 */
	public void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// schoolType 1表示高职 0表示本科
        //4个条件 1可选高职本科条件不选或者全选表示不作为刷选条件
        //2可选高职本科中的一个 表示筛选该类型
		if (checkBox2.isChecked() && !checkBox1.isChecked()) {
			//勾选高职不勾选本科
			schoolType = 1;
		}
		if (checkBox1.isChecked() && !checkBox2.isChecked()) {
			// 勾选本科不勾选高职
			schoolType = 0;
		}
		if (checkBox1.isChecked() && checkBox2.isChecked()) {
			// 勾选本科和高职
			schoolType = -1;
		}
		if (!checkBox1.isChecked() && !checkBox2.isChecked()) {
			// 不选本科和高职
			schoolType = -1;
		}

        //校验筛选条件
        if(oldSchoolType != schoolType){
            // oldSchoolType is set only when a reply arrives, so this compares against the filter
            // of the last answered request.
            firstResult = 0;
            maxResult = 50;
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
		params.put("firstResult", "" + firstResult);
		params.put("userId", "" + MyApplication.getInstance().getUserInfo().getId());
		params.put("maxResult", "" + maxResult);
		if (-1 != schoolType) {
			params.put("schoolType", "" + schoolType);
		}
		params.put("orderType", orderType);
		netHelper.postStringRequest(NetConstant.schoolRanking, params,
				NetConstant.SCHOOL_RANK);
	}
	
	@Override
	public void handleHttpMessage(BaseBean result) {

		// This one handler serves the ranking, favourite and unfavourite requests, told apart by
		// request code.
		boolean isSuccess = result.isSuccess();
		int requestCode = result.getRequestCode();
		String errorMsg = result.getReplyMsg();
		int errcode = result.getReplyCode();

		// The refresh indicator is stopped before any parsing, so it also ends when the request
		// fails or parsing throws.
		listView.onRefreshComplete();
        //设置本次筛选条件
        oldSchoolType = schoolType;
		try {

			if (isSuccess) {
				if (NetConstant.RESULT_OK == errcode) {

					if (NetConstant.SCHOOL_RANK == requestCode) {

						Gson gson = new Gson();

						// Expects a schoolRanking array inside resultData; a missing key throws
						// and is caught below, leaving the list unchanged.
						JSONArray jsonSchools = (result.getJsonObject())
								.getJSONObject("resultData").getJSONArray(
										"schoolRanking");
						Type listType = new TypeToken<ArrayList<SchoolBean>>() {
						}.getType();
						// The array text goes through ValidateUtil.convertToChinese before Gson
						// maps it to SchoolBean objects.
						List<SchoolBean> datas = gson.fromJson(
								ValidateUtil.convertToChinese(jsonSchools
										.toString()), listType);

						// Example: after a first page of 50 rows, firstResult becomes 50 and
						// maxResult 100. An empty or null page leaves both as they are, so the
						// next pull asks for the same window again.
						if (datas != null && datas.size() > 0) {
							dataList.addAll(datas);
							firstResult += datas.size();
							maxResult = firstResult + 50;
						}
						adapter.notifyDataSetChanged();

					} else if (NetConstant.COLLECT_SCHOOL == requestCode) {
						ToastUtil.showToast(getContext(),
								R.string.collect_success);
						// After a successful favourite, a CHANGE_COLLECT_STATUS event is posted
						// and the list is reloaded from offset 0 so every row's isCollect flag is
						// read fresh.
						EventBus.getDefault().post(
								new BusEvent(EventConstat.CHANGE_COLLECT_STATUS));
						firstResult = 0;
						maxResult = 50;
						dataList.clear();
						adapter.notifyDataSetChanged();
						getData();
					} else if (NetConstant.CANCEL_COLLECT_SCHOOL == requestCode) {
						ToastUtil
								.showToast(getContext(), R.string.cancel_success);
						firstResult = 0;
						maxResult = 50;
						dataList.clear();
						adapter.notifyDataSetChanged();
						getData();
						// Same reset and reload as for a favourite, but here the event is posted
						// after the reload request is sent.
						EventBus.getDefault().post(
								new BusEvent(EventConstat.CHANGE_COLLECT_STATUS));
					}
				} else {
					ToastUtil.showToast(getContext(), errorMsg);
				}
			} else {
				ToastUtil.showToast(getContext(), errorMsg);
			}
		} catch (Exception e) {
			// Parsing errors are only printed; the list keeps whatever it held before.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the enclosing fragment's dataList directly, so whoever changes that list must call
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		private MyAdapter MyAdapter;

		private LayoutInflater inflater = null;// 创建一个inflater对象
		private Context context;// 创建并初始化一个context对象

		public MyAdapter(Context context) {
			this.context = context;
			// 将inflater初始化
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the SchoolBean at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Final so the click listeners below can capture the bean for this row.
			final SchoolBean schoolBean = dataList.get(position);

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_item, null);
				
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_it);
				holder.title = (TextView) convertView.findViewById(R.id.item_tv);
				holder.info = (TextView) convertView.findViewById(R.id.item_tv1);
				holder.rankView = (TextView)convertView.findViewById(R.id.rankView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Listeners are set again on each getView call because a recycled row may now show a
			// different school. An isCollect of "1" opens the confirm dialog for removing the
			// favourite; any other value opens the one for adding it.
			holder.cb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("1".equals(schoolBean.getIsCollect())) {
						new MaterialDialog.Builder(CollegesRankingsFragment.this.context)
								.theme(Theme.LIGHT)
								.title(R.string.hint)
								.content(R.string.simu_delete_hint)
								.positiveText(R.string.confirm)
								.negativeText(R.string.cancel)
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(
											@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {
										dialog.dismiss();
									}
								})
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(
											@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {

										// The reply comes back to handleHttpMessage with the
										// CANCEL_COLLECT_SCHOOL code.
										showProgressDialog(R.string.canceling);
										Map<String, String> params = new HashMap<String, String>();
										params.put("schoolId",
												schoolBean.getSchoolId());
										params.put("userId",
												MyApplication.getInstance().getUserInfo()
														.getId());
										netHelper
												.postStringRequest(
														NetConstant.cancelCollectSchool,
														params,
														NetConstant.CANCEL_COLLECT_SCHOOL);
									}
								}).show();
					} else {
						new MaterialDialog.Builder(CollegesRankingsFragment.this.context)
								.theme(Theme.LIGHT)
								.title(R.string.hint)
								.content(R.string.simu_hint)
								.positiveText(R.string.confirm)
								.negativeText(R.string.cancel)
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(
											@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {
										dialog.dismiss();
									}
								})
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(
											@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {

										// The reply comes back to handleHttpMessage with the
										// COLLECT_SCHOOL code.
										showProgressDialog(R.string.collecting);
										Map<String, String> params = new HashMap<String, String>();
										params.put("schoolId",
												schoolBean.getSchoolId());
										params.put("userId",
												MyApplication.getInstance().getUserInfo()
														.getId());
										netHelper
												.postStringRequest(
														NetConstant.collectSchool,
														params,
														NetConstant.COLLECT_SCHOOL);
									}
								}).show();
					}
				}
			});

			// Tapping the row opens UniversityIntroduction and passes schoolId and schoolName in
			// the bundle.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("schoolId", schoolBean.getSchoolId());
					bundle.putString("schoolName", schoolBean.getChineseName());
					openActivity(UniversityIntroduction.class, bundle);
				}
			});

			// Alternating backgrounds by position: even rows use coll_item_1 and odd rows
			// coll_item_2.
			if (position % 2 == 0) {
				convertView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coll_item_1));
			} else {
				convertView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coll_item_2));
			}

			// The favourite icon follows isCollect from the data; the checkbox's own checked state
			// is not read.
			if ("1".equals(schoolBean.getIsCollect())) {
				holder.cb.setBackgroundResource(R.mipmap.fav_ok);
			} else {
				holder.cb.setBackgroundResource(R.mipmap.fav);
			}
            
            // Prefixing an empty string passes a CharSequence to setText, so the ranking is shown
            // as text and never read as a resource id.
            holder.rankView.setText(""+schoolBean.getComprehensiveRanking());
            
			holder.title.setText(schoolBean.getChineseName());
			holder.info.setText(schoolBean.getEnglishName());

			return convertView;
		}

		/**
		 * Stored as the row view's tag, so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public TextView title, info, rankView;
			public CheckBox cb;

		}
	}

}
