// Stand-in for the Hyphenate IM client SDK, which no registry serves: the conversations,
// kept in memory by conversation id.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

	EMChatManager() {
	}

	/** Everything is already in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return new HashMap<String, EMConversation>(conversations);
	}

	/** Returns null when there is no conversation with that id. */
	public synchronized EMConversation getConversation(String conversationId) {
		return conversations.get(conversationId);
	}

	public synchronized boolean deleteConversation(String conversationId, boolean deleteMessages) {
		EMConversation conversation = conversations.remove(conversationId);
		if (conversation != null && deleteMessages) {
			conversation.clear();
		}
		return conversation != null;
	}

	/** Keeps the message in the conversation with its receiver, which is made if there is none. */
	public synchronized void sendMessage(EMMessage message) {
		EMConversation conversation = conversations.get(message.getTo());
		if (conversation == null) {
			conversation = new EMConversation(message.getTo(), false);
			conversations.put(message.getTo(), conversation);
		}
		conversation.insertMessage(message);
	}
}
