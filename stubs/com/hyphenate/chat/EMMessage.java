// Stand-in for the Hyphenate IM client SDK, which no registry serves: one chat message.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Type {
		TXT
	}

	private final Type type;
	private EMTextMessageBody body;
	private boolean unread;
	private long msgTime;
	private String to;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type) {
		this.type = type;
		this.msgTime = System.currentTimeMillis();
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.unread = true;
		return message;
	}

	/** A text message to the user with IM id to, sent by this client. */
	public static EMMessage createTxtSendMessage(String content, String to) {
		EMMessage message = new EMMessage(Type.TXT);
		message.body = new EMTextMessageBody(content);
		message.to = to;
		return message;
	}

	public String getTo() {
		return to;
	}

	public EMTextMessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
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

	/** A missing attribute throws, as the SDK does. */
	public String getStringAttribute(String name) throws HyphenateException {
		if (!attributes.containsKey(name))
			throw new HyphenateException("attribute not found: " + name);
		return attributes.get(name);
	}
}
