/*
 * onCreate sends the territoryList request, and the reply fills regions and shows it. shown is the
 * list on screen and taps are resolved against it. A territory with children replaces the list,
 * one without ends the screen with the pick, and Back from any child list returns to the regions.
 * A child that has children of its own opens them too.
 */
package com.ixlenor.zentenia.activity.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.LocationBean;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Picks a territory: the regions first, then the children of a region that has any. The pick goes
 * back to the caller as the extras "Id" and "territoryname" with RESULT_OK.
 */
public class LocationActivity extends ToolBarActivity {

	List<LocationBean> regions = new ArrayList<LocationBean>();
	/**
	 * Starts as the same object as regions; onBackPressed compares the two by identity to tell the
	 * top level.
	 */
	List<LocationBean> shown = regions;
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_screen);
		setTopBar("选择所在地");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.list_screen);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes shown because show adds the names to the adapter in the list's
				// order.
				LocationBean locationBean = shown.get(position);
				List<LocationBean> children = locationBean.getChildrenList();
				if (children != null && !children.isEmpty()) {
					show(children);
				} else {
					Intent intent = new Intent();
					intent.putExtra("Id", locationBean.getId());
					intent.putExtra("territoryname", locationBean.getTerritoryname());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		netHelper.postStringRequest(NetConstant.territoryList, new HashMap<String, String>(), NetConstant.TERRITORY_LIST);
	}

	/**
	 * Keeps shown and the adapter rows in step, so both must always change through this method.
	 */
	void show(List<LocationBean> list) {
		shown = list;
		adapter.clear();
		for (LocationBean locationBean : list) {
			adapter.add(locationBean.getTerritoryname());
		}
	}

	@Override
	public void onBackPressed() {
		// Back from a region's children goes back to the regions.
		if (shown != regions) {
			// From any depth, even a grandchild list, Back goes straight to the regions.
			show(regions);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void handleHttpMessage(BaseBean result) {
		if (result.isSuccess() && NetConstant.RESULT_OK == result.getReplyCode()) {
			try {
				if (NetConstant.TERRITORY_LIST == result.getRequestCode()) {
					JSONArray territories = result.getJsonObject().getJSONObject("resultData").getJSONArray("territories");
					// regions is replaced before show, so shown and regions become the same object
					// again and Back then leaves the screen.
					regions = new Gson().fromJson(ValidateUtil.convertToChinese(territories.toString()),
							new TypeToken<List<LocationBean>>() {
							}.getType());
					show(regions);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// On failure the list stays empty and the toast shows the reply message.
			ToastUtil.showToast(getApplicationContext(), result.getReplyMsg());
		}
	}
}
