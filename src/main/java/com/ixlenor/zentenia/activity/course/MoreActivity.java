/*
 * onCreate reads the extras and builds a two-line adapter. Each onResume posts a findActivity
 * request for the signed-in user, and handleHttpMessage swaps the adapter contents for the parsed
 * "activities" array. A row tap hands the item's id, name and type, plus the user's own type, to
 * AmendActivity.
 */
package com.ixlenor.zentenia.activity.course;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.MoreBean;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Lists the activities and courses from day startTime to day endTime, titled with name; a row
 * opens AmendActivity on that item. The list reloads on every resume, so it follows the edits
 * (AmendActivity starts this screen again, with no extras, after a save).
 */
public class MoreActivity extends ToolBarActivity {

	String startTime, endTime;
	ArrayAdapter<MoreBean> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_screen);
		// Plain day strings; onResume adds the time of day to each before sending them.
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		setTopBar(getIntent().getStringExtra("name"));
		// simple_list_item_2 has two TextViews. The base getView fills text1 with toString, which
		// is then overwritten with the name, and text2 gets getTime.
		adapter = new ArrayAdapter<MoreBean>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				MoreBean moreBean = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(moreBean.name);
				((TextView) view.findViewById(android.R.id.text2)).setText(moreBean.getTime());
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.list_screen);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MoreBean moreBean = adapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("id", moreBean.getId());
				bundle.putString("name", moreBean.name);
				bundle.putString("type", moreBean.type);
				// type1 is the signed-in user's type, not the item's; getUserInfo may restore it
				// from the preferences.
				bundle.putString("type1", MyApplication.getInstance().getUserInfo().getType());
				openActivity(AmendActivity.class, bundle);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list loads when the
		// screen opens and again on each return from AmendActivity.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.getInstance().getUserInfo().getId());
		// Whole days, as GeomanActivitiesFragment asks for them.
		params.put("startTime", startTime + " 00:00:00");
		params.put("endTime", endTime + " 24:00:00");
		netHelper.postStringRequest(NetConstant.findActivity, params, NetConstant.FIND_ACTIVITY);
	}

	@Override
	public void handleHttpMessage(BaseBean result) {
		// Needs both a reply and replyCode RESULT_OK. Anything else, including a network failure
		// (BaseBean's null-reply message), shows the reply message as a toast.
		if (result.isSuccess() && NetConstant.RESULT_OK == result.getReplyCode()) {
			try {
				if (NetConstant.FIND_ACTIVITY == result.getRequestCode()) {
					JSONArray activities = result.getJsonObject().getJSONObject("resultData").getJSONArray("activities");
					// The array's JSON text passes through ValidateUtil.convertToChinese before
					// Gson maps it to MoreBean items.
					List<MoreBean> list = new Gson().fromJson(ValidateUtil.convertToChinese(activities.toString()),
							new TypeToken<List<MoreBean>>() {
							}.getType());
					// Clearing before addAll replaces the rows, so repeated resumes do not stack
					// duplicates; addAll also notifies the list view.
					adapter.clear();
					adapter.addAll(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showToast(getApplicationContext(), result.getReplyMsg());
		}
	}
}
