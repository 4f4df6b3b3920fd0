/*
 * Loads the assessments once, in onCreate, with a findCharacters request that sends the studentId
 * extra as userId. handleHttpMessage parses resultData.characters from the reply and appends the
 * items to the adapter. Each activity_haracter_item row shows projectName in item_test and result
 * in item_result.
 */
package com.ixlenor.zentenia.activity.parent;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.CharacterBean;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 性格测试及潜力评估: the character and potential assessments of student studentId, one row per
 * project with its result. growdata_hara is the title.
 */
public class HaracterActivity extends ToolBarActivity {

	ArrayAdapter<CharacterBean> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_screen);
		// getExtras is null for an intent without extras, so this screen needs both the title and
		// the studentId extras.
		setTopBar(getIntent().getExtras().getString("growdata_hara"));
		// item_test is the view the base ArrayAdapter writes toString into; the override then
		// replaces it with projectName.
		adapter = new ArrayAdapter<CharacterBean>(this, R.layout.activity_haracter_item, R.id.item_test) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				CharacterBean characterBean = getItem(position);
				((TextView) view.findViewById(R.id.item_test)).setText(characterBean.projectName);
				((TextView) view.findViewById(R.id.item_result)).setText(characterBean.result);
				return view;
			}
		};
		((ListView) findViewById(R.id.list_screen)).setAdapter(adapter);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", getIntent().getExtras().getString("studentId"));
		// Sent only from onCreate, not on resume, so each screen instance loads the list once.
		netHelper.postStringRequest(NetConstant.findCharacters, params, NetConstant.FIND_CHARACTERS);
	}

	@Override
	public void handleHttpMessage(BaseBean result) {
		try {
			// A null reply shows nothing. Only a received reply with a code other than RESULT_OK,
			// or one for another request, reaches the toast.
			if (result.isSuccess()) {
				if (result.getReplyCode() == NetConstant.RESULT_OK && NetConstant.FIND_CHARACTERS == result.getRequestCode()) {
					JSONArray characters = result.getJsonObject().getJSONObject("resultData").getJSONArray("characters");
					List<CharacterBean> list = new Gson().fromJson(ValidateUtil.convertToChinese(characters.toString()),
							new TypeToken<List<CharacterBean>>() {
							}.getType());
					// addAll appends without clearing, which is enough because only one request is
					// ever made.
					adapter.addAll(list);
				} else {
					ToastUtil.showToast(getApplicationContext(), result.getReplyMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
