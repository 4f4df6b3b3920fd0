/*
 * Fetches the current user's notification messages and lists them. onCreate finds the ListView and
 * calls getData, which posts the user id tagged with FIND_MSG_LIST. The reply arrives in the
 * overridden handleHttpMessage. That method maps resultData.msgItems to MsgItem objects and sets a
 * NotificationAdapter on the list.
 */
package com.ixlenor.zentenia.activity.home;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.MyApplication;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.adapter.NotificationAdapter;
import com.ixlenor.zentenia.bean.BaseBean;
import com.ixlenor.zentenia.bean.MsgItem;
import com.ixlenor.zentenia.net.NetConstant;
import com.ixlenor.zentenia.util.ToastUtil;
import com.ixlenor.zentenia.util.ValidateUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 消息通知
 */
public class NotificationActivity extends ToolBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		setTopBar(R.string.notification);

		// The list must be found before getData, because the reply handler sets its adapter.
		listView= (ListView) findViewById(R.id.listView);
		getData();
	}
	ListView listView;

	public void getData()
	{
		Map<String, String> params = new HashMap<>();
		params.put("userId", MyApplication.getInstance().getUserInfo().getId());
		// The FIND_MSG_LIST tag comes back as the result's request code, which handleHttpMessage
		// checks before parsing.
		netHelper.postStringRequest(NetConstant.findMsgList, params, NetConstant.FIND_MSG_LIST);
	}

	@Override
	public  void  handleHttpMessage(BaseBean result){

		// A failed request or a reply code other than RESULT_OK shows the server's replyMsg. A
		// successful reply with any other request code is ignored.
		boolean isSuccess = result.isSuccess();
		int requestCode = result.getRequestCode();
		String errorMsg = result.getReplyMsg();
		int errcode = result.getReplyCode();
		try {
			if (isSuccess) {
				if (NetConstant.RESULT_OK == errcode) {
					if(NetConstant.FIND_MSG_LIST==requestCode)
					{
						Gson gson = new Gson();
						JSONArray jsonMsgs = result.getJsonObject().getJSONObject("resultData").getJSONArray("msgItems");

						Type listTypeMsg = new TypeToken<ArrayList<MsgItem>>() {}.getType();
						// The array's JSON text passes through ValidateUtil.convertToChinese
						// before Gson maps it. The TypeToken keeps the ArrayList<MsgItem> element
						// type at runtime.
						List<MsgItem> msgItemList=gson.fromJson(ValidateUtil.convertToChinese(jsonMsgs.toString()), listTypeMsg);
						listView.setAdapter(new NotificationAdapter(getApplicationContext(),msgItemList));
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), errorMsg);
				}
			}
			else
			{
				ToastUtil.showToast(getApplicationContext(), errorMsg);
			}
		}
		catch (Exception e)
		{
			// Parsing errors, such as a missing resultData or msgItems key, are only printed,
			// leaving the list without an adapter.
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
