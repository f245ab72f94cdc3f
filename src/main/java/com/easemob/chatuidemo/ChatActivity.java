/*
 * Shows one conversation from the chat SDK's local store as plain text lines, and sends text
 * messages to the peer named by the userId extra. The peer's name and head come from the extras
 * or, when the name is empty, from a background server lookup. Both are attached to every sent
 * message, and each refresh marks the whole conversation read.
 */
package com.easemob.chatuidemo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import net.obbelor.teacher.ObbelorApplication;
import net.obbelor.teacher.R;
import net.obbelor.teacher.http.ObbelorGet2ApiImpl;

import org.apache.http.message.BasicNameValuePair;

/**
 * 单聊：显示与 userId 的会话消息，发送文字消息。对方的名字和头像来自调用方传入的 NAME、HEAD，
 * 没有名字时向服务器查询（HX_USER_INFO）。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * toChatUsername is the conversation id; peerName and peerHead can still be null when the
	 * lookup has not returned yet.
	 */
	private String toChatUsername, peerName, peerHead;
	private EditText etMessage;
	private ArrayAdapter<String> adapter;
	private final List<String> lines = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		etMessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		peerName = getIntent().getStringExtra("NAME");
		peerHead = getIntent().getStringExtra("HEAD");
		if (TextUtils.isEmpty(peerName)) {
			loadPeerName();
		} else {
			((TextView) findViewById(R.id.tvTitle)).setText(peerName);
		}
		refreshMessages();
	}

	/** 向服务器查询对方的名字和头像 */
	private void loadPeerName() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("Token", ObbelorApplication.token));
				params.add(new BasicNameValuePair("huser", toChatUsername));
				// The network call runs off the UI thread; a null result leaves the title unset
				// and keeps any earlier values.
				final String[] hx = new ObbelorGet2ApiImpl().getHXUserInfo(params);
				if (hx != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Index 0 is taken as the head and index 1 as the name; the fields and
							// the title are only touched back on the UI thread.
							peerHead = hx[0];
							peerName = hx[1];
							((TextView) findViewById(R.id.tvTitle)).setText(peerName);
						}
					});
				}
			}
		}).start();
	}

	private void refreshMessages() {
		// The list is rebuilt from scratch each time, so a message already shown is never listed
		// twice.
		lines.clear();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
		if (conversation != null) {
			for (EMMessage message : conversation.getAllMessages()) {
				// Every message is marked read as it is listed, on every refresh.
				message.setUnread(false);
				lines.add(message.getBody().getMessage());
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack) {
			finish();
		} else if (v.getId() == R.id.btn_send) {
			String content = etMessage.getText().toString();
			// Whitespace-only input is ignored, but the untrimmed text is what gets sent.
			if (TextUtils.isEmpty(content.trim())) {
				return;
			}
			// 消息带上对方的名字和头像，会话列表据此显示对方
			EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
			message.setAttribute("NAME", peerName);
			message.setAttribute("HEAD", peerHead);
			EMClient.getInstance().chatManager().sendMessage(message);
			etMessage.setText("");
			// The input is cleared and the list is rebuilt from the conversation after the send
			// call.
			refreshMessages();
		}
	}
}
