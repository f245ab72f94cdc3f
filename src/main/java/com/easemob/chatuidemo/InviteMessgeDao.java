/*
 * Stores invite rows in a private SQLite database keyed by username, and deletes a conversation's
 * rows by that name.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 会话的邀请消息，按会话 id 保存；删除会话时一并删除。
 */
public class InviteMessgeDao {
	static final String TABLE_NAME = "new_friends_msgs";
	private final SQLiteDatabase db;

	public InviteMessgeDao(Context context) {
		db = context.openOrCreateDatabase("invite_messages.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (username TEXT, reason TEXT, time INTEGER)");
	}

	public void deleteMessage(String from) {
		// Removes every row whose username matches, duplicates included; when nothing matches,
		// nothing is deleted.
		db.delete(TABLE_NAME, "username = ?", new String[] { from });
	}
}
