// Stand-in for the Easemob demo's chat screen (the chat service can't be had): shows the conversation with "userId" and sends text into it locally.
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

public class ChatActivity extends Activity {

	private EMConversation conversation;
	private TextView messages_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = getIntent().getStringExtra("userId");
		String nickName = getIntent().getStringExtra("NickName");
		EMConversation.EMConversationType type = getIntent().getIntExtra("chatType", 1) == 3
				? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
		// Sent messages go only into this in-memory conversation, whereas Easemob's chat screen
		// sends them through the chat server.
		conversation = EMChatManager.getInstance().getConversation(userId, type);
		conversation.markAllMessagesAsRead();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title_tv = new TextView(this);
		title_tv.setText(nickName != null ? nickName : userId);
		messages_tv = new TextView(this);
		final EditText content_et = new EditText(this);
		Button send_btn = new Button(this);
		send_btn.setText("发送");
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content_et.getText().toString();
				if (text.length() > 0) {
					conversation.addMessage(new EMMessage(EMChatManager.getInstance().getCurrentUser(), text), false);
					content_et.setText("");
					showMessages();
				}
			}
		});
		root.addView(title_tv);
		root.addView(messages_tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(content_et);
		root.addView(send_btn);
		setContentView(root);
		showMessages();
	}

	private void showMessages() {
		StringBuilder text = new StringBuilder();
		for (EMMessage message : conversation.getAllMessages()) {
			text.append(message.getFrom()).append(": ").append(message.getText()).append('\n');
		}
		messages_tv.setText(text);
	}
}
