// Stand-in for the Hyphenate IM client SDK, which no registry serves: one conversation and
// its messages, oldest first, in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String conversationId;
	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String conversationId, boolean group) {
		this.conversationId = conversationId;
		this.group = group;
	}

	public String conversationId() {
		return conversationId;
	}

	public boolean isGroup() {
		return group;
	}

	/** Returns null when the conversation has no messages. */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : messages)
			if (m.isUnread())
				count++;
		return count;
	}

	public synchronized void clear() {
		messages.clear();
	}

	/** Puts the message in its place by message time. */
	public synchronized void insertMessage(EMMessage message) {
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
			i--;
		}
		messages.add(i, message);
	}
}
