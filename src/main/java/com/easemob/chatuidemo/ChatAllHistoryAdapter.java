/*
 * Draws one row per conversation from its last message. The peer's name and head come from that
 * message's NAME and HEAD attributes, and the row also shows the text with smileys replaced, a
 * formatted time and an unread badge.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import net.obbelor.teacher.R;
import net.obbelor.teacher.utils.DateUtils;
import net.obbelor.teacher.utils.SmileyParser;

/**
 * 会话列表：对方名字、最后一条消息、时间和未读数。
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	public ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and every field is set again below, so no stale value
		// survives.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_chat_history, parent, false);
		}
		EMConversation conversation = getItem(position);
		EMMessage last = conversation.getLastMessage();
		// The defaults are the conversation id as the name and no head. If reading NAME throws,
		// both defaults stay; if only HEAD throws, the name has already been replaced.
		String name = conversation.conversationId();
		String head = null;
		try {
			name = last.getStringAttribute("NAME");
			head = last.getStringAttribute("HEAD");
		} catch (Exception e) {
			// 消息没有带名字时显示会话 id，没有头像时显示默认头像
		}
		ImageLoader.getInstance().displayImage(head, (ImageView) convertView.findViewById(R.id.avatar));
		((TextView) convertView.findViewById(R.id.name)).setText(name);
		((TextView) convertView.findViewById(R.id.message)).setText(new SmileyParser(getContext()).replace(last.getBody().getMessage()));
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.getTimestampString(getContext(), new Date(last.getMsgTime())));
		TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
		int count = conversation.getUnreadMsgCount();
		unread.setText(String.valueOf(count));
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
		// when the count reaches zero.
		unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
