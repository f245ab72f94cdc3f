// Stand-in for the Hyphenate IM client SDK, which no registry serves. There is no IM server
// behind it: login is accepted as given, and chats and groups live in memory only, the chats
// kept apart per logged-in user.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMClient {

	private static final EMClient INSTANCE = new EMClient();

	private final Map<String, EMChatManager> chatManagers = new HashMap<String, EMChatManager>();
	private final EMGroupManager groupManager = new EMGroupManager();
	private volatile String currentUser;

	public static EMClient getInstance() {
		return INSTANCE;
	}

	public void login(String username, String password, EMCallBack callback) {
		currentUser = username;
		callback.onSuccess();
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	/** The logged-in user's conversations. */
	public synchronized EMChatManager chatManager() {
		EMChatManager chatManager = chatManagers.get(currentUser);
		if (chatManager == null) {
			chatManager = new EMChatManager();
			chatManagers.put(currentUser, chatManager);
		}
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}
}
