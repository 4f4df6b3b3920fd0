/*
 * Shows a ranked list of schools that match filter values passed in the launching intent, and lets
 * the user add each school to their favourites or remove it. onCreate copies the filters into
 * fields, binds the adapter and calls getData, which posts them to the school-choice endpoint. The
 * reply comes back through handleHttpMessage, keyed by request code. A school-list reply replaces
 * dataList, which the inner adapter reads on every call. A collect or cancel reply shows a toast,
 * posts a change-collect-status bus event and calls getData again, so the favourite icons are
 * redrawn from server data. Tapping a row opens the school introduction screen.
 */
package com.ixlenor.zentenia.activity.simulation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.activity.introduction.UniversityIntroduction;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.SimulationBean;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;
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

public class SimulationActivity extends ToolBarActivity implements
		View.OnClickListener {

	ListView listView;

	MyAdapter adapter;
	/**
	 * Each successful school-list reply replaces this list rather than appending to it, and the
	 * adapter reads the field directly.
	 */
	List<SimulationBean> dataList = new ArrayList<SimulationBean>();
	// 筛选条件
	String majorId, schoolType, cityId, toeflRequirementMax,
			toeflRequirementMin, satRequirementMax, satRequirementMin,
			tuitionMax, tuitionMin;

	/**
	 * Read once, when the activity is constructed; the favourite requests read the user id again
	 * at click time instead.
	 */
	String userId = MyApplication.getInstance().getUserInfo().getId();

	/**
	 * Sent as the firstResult paging offset; it starts at 0 and nothing in this class changes it.
	 */
	int firstResult = 0;

	String orderType = "asc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulation);
		setTopBar(R.string.simu_result);
		listView = (ListView) findViewById(R.id.college_lv1);

		// The intent must carry extras, or getExtras() returns null and this throws; a key that is
		// missing gives null, which getData treats as empty and leaves out.
		majorId = this.getIntent().getExtras().getString("majorId");
		schoolType = this.getIntent().getExtras().getString("schoolType");
		cityId = this.getIntent().getExtras().getString("cityId");
		toeflRequirementMax = this.getIntent().getExtras()
				.getString("toeflRequirementMax");
		toeflRequirementMin = this.getIntent().getExtras()
				.getString("toeflRequirementMin");
		satRequirementMax = this.getIntent().getExtras()
				.getString("satRequirementMax");
		satRequirementMin = this.getIntent().getExtras()
				.getString("satRequirementMin");

		tuitionMax = this.getIntent().getExtras().getString("tuitionMax");
		tuitionMin = this.getIntent().getExtras().getString("tuitionMin");

		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		getData();
	}

	public void getData() {
		// A filter is added only when it is non-empty, so the server sees no key at all rather
		// than an empty string; firstResult, userId, maxResult and orderType are sent on every
		// call.
		Map<String, String> params = new HashMap<String, String>();
		params.put("firstResult", firstResult + "");
		if (!TextUtils.isEmpty(cityId)) {
			params.put("cityId", cityId);
		}
		if (!TextUtils.isEmpty(majorId)) {
			params.put("majorId", majorId);
		}
		if (!TextUtils.isEmpty(schoolType)) {
			params.put("schoolType", schoolType + "");
		}
		if (!TextUtils.isEmpty(tuitionMin)) {
			params.put("tuitionMin", tuitionMin);
		}
		if (!TextUtils.isEmpty(tuitionMax)) {
			params.put("tuitionMax", tuitionMax);
		}
		if (!TextUtils.isEmpty(toeflRequirementMin)) {
			params.put("toeflRequirementMin", toeflRequirementMin);
		}
		if (!TextUtils.isEmpty(toeflRequirementMax)) {
			params.put("toeflRequirementMax", toeflRequirementMax);
		}
		if (!TextUtils.isEmpty(satRequirementMin)) {
			params.put("satRequirementMin", satRequirementMin);
		}
		if (!TextUtils.isEmpty(satRequirementMax)) {
			params.put("satRequirementMax", satRequirementMax);
		}

		params.put("userId", userId);
		params.put("maxResult", maxResult + "");
		params.put("orderType", orderType);

		// The reply arrives in handleHttpMessage under CHOOSE_SCHOOL; the collect and cancel
		// branches there call this method again to reload the list.
		netHelper.postStringRequest(NetConstant.chooseSchool, params,
				NetConstant.CHOOSE_SCHOOL);
	}

	@Override
	public void onEventMainThread(BusEvent busEvent) {
		super.onEventMainThread(busEvent);
	}

	@Override
	public void handleHttpMessage(BaseBean result) {
		// A transport failure and a reply code other than RESULT_OK both show the reply message as
		// a toast and leave the list unchanged.
		boolean isSuccess = result.isSuccess();
		int requestCode = result.getRequestCode();
		String errorMsg = result.getReplyMsg();
		int errcode = result.getReplyCode();
		try {
			if (isSuccess) {
				if (NetConstant.RESULT_OK == errcode) {
					// 获取选校结果
					if (NetConstant.CHOOSE_SCHOOL == requestCode) {
						Gson gson = new Gson();
						// The reply must contain resultData.majorRanking; if either key is missing
						// a JSONException is thrown, caught below, and the old list stays on
						// screen.
						JSONArray jsonSchools = result.getJsonObject()
								.getJSONObject("resultData")
								.getJSONArray("majorRanking");
						Type listTypeSchool = new TypeToken<ArrayList<SimulationBean>>() {
						}.getType();
						// The array text passes through ValidateUtil.convertToChinese before Gson
						// maps it to SimulationBean objects.
						dataList = gson
								.fromJson(
										ValidateUtil.convertToChinese(jsonSchools
												.toString()), listTypeSchool);
						// The adapter holds no copy of the data, so this redraw picks up the newly
						// assigned dataList.
						adapter.notifyDataSetChanged();
					} else if (NetConstant.COLLECT_SCHOOL == requestCode) {// 添加收藏
						ToastUtil.showToast(getApplicationContext(),
								R.string.collect_success);
						EventBus.getDefault().post(
								new BusEvent(EventConstat.CHANGE_COLLECT_STATUS));
						// Reloading the list is how the row's isCollect value, and with it the
						// star icon, catches up with the change just made.
						getData();
					} else if (NetConstant.CANCEL_COLLECT_SCHOOL == requestCode) {// 取消收藏
						ToastUtil.showToast(getApplicationContext(),
								R.string.cancel_success);
						getData();
						EventBus.getDefault().post(
								new BusEvent(EventConstat.CHANGE_COLLECT_STATUS));
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), errorMsg);
					return;
				}
			} else {
				ToastUtil.showToast(getApplicationContext(), errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * List positions map one-to-one onto dataList indices; the row count is the list size.
	 */
	class MyAdapter extends BaseAdapter {
		private MyAdapter MyAdapter;
		private LayoutInflater inflater = null;
		private Context context;

		public class ViewHolder {
			public TextView title;
			public TextView info;
			public TextView rankView;
			public CheckBox cb;
		}

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows get their ViewHolder back from the view tag, but both click listeners are
		 * attached again on every call, so they capture the bean at this position and not the one
		 * the recycled view showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimulationBean simulationBean = dataList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				// 获得ViewHolder对象
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.listview_item, null);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_it);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_tv);
				holder.info = (TextView) convertView
						.findViewById(R.id.item_tv1);
				holder.rankView = (TextView) convertView
						.findViewById(R.id.rankView);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// An isCollect value of "1" marks a school already in the favourites, so the
					// dialog asks whether to remove it; any other value, including null, leads to
					// the add dialog.
					if ("1".equals(simulationBean.getIsCollect())) {
						new MaterialDialog.Builder(mContext)
								.theme(Theme.LIGHT).title(R.string.hint)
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
								}).onPositive(new MaterialDialog.SingleButtonCallback() {

									@Override
									public void onClick(
											@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {
										// The progress dialog opens before the request; the reply
										// is handled in handleHttpMessage under
										// CANCEL_COLLECT_SCHOOL.
										showProgressDialog(R.string.canceling);
										Map<String, String> params = new HashMap<String, String>();
										params.put("schoolId",
												simulationBean.getSchoolId());
										params.put(
												"userId",
												MyApplication.getInstance()
														.getUserInfo().getId());
										netHelper
												.postStringRequest(
														NetConstant.cancelCollectSchool,
														params,
														NetConstant.CANCEL_COLLECT_SCHOOL);
									}
								}).show();

					} else {
						new MaterialDialog.Builder(mContext)
								.theme(Theme.LIGHT).title(R.string.hint)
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
								}).onPositive(new MaterialDialog.SingleButtonCallback() {

									@Override
									public void onClick(
											@NonNull MaterialDialog dialog,
											@NonNull DialogAction which) {
										// The reply is handled in handleHttpMessage under
										// COLLECT_SCHOOL, which reloads the list.
										showProgressDialog(R.string.collecting);
										Map<String, String> params = new HashMap<String, String>();
										params.put("schoolId",
												simulationBean.getSchoolId());
										params.put(
												"userId",
												MyApplication.getInstance()
														.getUserInfo().getId());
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
			convertView.setTag(holder);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("schoolId", simulationBean.getSchoolId());
					bundle.putString("schoolName",
							simulationBean.getChineseName());
					openActivity(UniversityIntroduction.class, bundle);
				}
			});
			// Rows alternate backgrounds: positions 0, 2, 4 use coll_item_1 and 1, 3, 5 use
			// coll_item_2. The background is set on every call because a recycled view may still
			// carry the other one.
			if (position % 2 == 0) {
				convertView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coll_item_1));
			} else {
				convertView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.coll_item_2));
			}
			// The rank shown is 1-based: position 0 displays "1" and position 9 displays "10".
			holder.rankView.setText((position + 1) + "");
			// The icon follows the isCollect value from the last reload, not the click itself.
			if ("1".equals(simulationBean.getIsCollect())) {
				holder.cb.setBackgroundResource(R.mipmap.fav_ok);
			} else {
				holder.cb.setBackgroundResource(R.mipmap.fav);
			}

			holder.title.setText(simulationBean.getChineseName());
			holder.info.setText(simulationBean.getEnglishName());
			return convertView;
		}
	}
}
