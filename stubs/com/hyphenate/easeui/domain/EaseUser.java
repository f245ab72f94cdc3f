// Stand-in for the Hyphenate EaseUI library, which no registry serves: a chat user by name.
package com.hyphenate.easeui.domain;

public class EaseUser {

	private final String username;

	public EaseUser(String username) {
		this.username = username;
	}
}
