/*
 * Shows one chat-SDK conversation and sends typed text into it. The send button builds a text
 * message addressed to userId, sets it as group or one-to-one from chatType, and sends it.
 * MessageReceived events, which arrive through BaseActivity's EventBus registration, refresh the
 * list.
 */
package com.ixlenor.zentenia.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.ixlenor.zentenia.R;
import com.ixlenor.zentenia.activity.base.ToolBarActivity;
import com.ixlenor.zentenia.bean.bus.BusEvent;
import com.ixlenor.zentenia.bean.bus.EventConstat;

/**
 * Chat with one user, or with a circle's group when chatType is 2. userId is the conversation id
 * (the user or group id) and circleName the title.
 */
public class ChatActivity extends ToolBarActivity {

	String userId;
	int chatType;
	EditText input;
	ArrayAdapter<EMMessage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Bundle bundle = getIntent().getExtras();
		userId = bundle.getString("userId");
		// getInt returns 0 when chatType is absent, so a missing extra means a one-to-one chat.
		chatType = bundle.getInt("chatType");
		setTopBar(bundle.getString("circleName"));
		input = (EditText) findViewById(R.id.chat_input);
		// The adapter shows the conversation's own list, so a sent or received message appears
		// on the next notify.
		adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
				EMClient.getInstance().chatManager().getConversation(userId).getAllMessages()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				EMMessage message = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(message.getFrom());
				((TextView) view.findViewById(android.R.id.text2)).setText(message.getText());
				return view;
			}
		};
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString();
				// Only null or zero-length text is skipped; text of spaces alone is still sent.
				if (TextUtils.isEmpty(text)) {
					return;
				}
				EMMessage message = EMMessage.createTxtSendMessage(text, userId);
				message.setChatType(chatType == 2 ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
				EMClient.getInstance().chatManager().sendMessage(message);
				// The field is cleared once the message is handed to the SDK, so a second tap
				// cannot resend it.
				input.setText("");
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onEventMainThread(BusEvent event) {
		// Every other bus event is ignored. This runs on the main thread, so touching the adapter
		// here is allowed.
		if (EventConstat.MessageReceived.equals(event.getMsg())) {
			adapter.notifyDataSetChanged();
		}
	}
}
