// Stand-in for the Hyphenate IM client SDK, which no registry serves: one chat message.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMMessage {

	public enum Type {
		TXT
	}

	private final Type type;
	private EMTextMessageBody body;
	private boolean unread;
	private long msgTime;

	private EMMessage(Type type) {
		this.type = type;
		this.msgTime = System.currentTimeMillis();
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.unread = true;
		return message;
	}

	public void addBody(EMTextMessageBody body) {
		this.body = body;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/** Messages here carry no extra attributes, so every lookup fails as a missing one does. */
	public String getStringAttribute(String name) throws HyphenateException {
		throw new HyphenateException("attribute not found: " + name);
	}
}
