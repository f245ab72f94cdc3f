/*
 * Chat user whose username is lowercased before reaching EaseUser.
 */
package com.easemob.chatuidemo;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{
	
	public RobotUser(String username) {
		super(username.toLowerCase());
	}
	
}
