// Stand-in for the Hyphenate IM client SDK, which no registry serves: a text message's body.
package com.hyphenate.chat;

public class EMTextMessageBody {

	private final String message;

	public EMTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
