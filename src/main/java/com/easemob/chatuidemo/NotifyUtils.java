/*
 * Helpers over the Hyphenate chat manager: look up a conversation by id, or replace a
 * conversation's whole history with one received text message. That message carries the given text
 * (empty when null), unread flag and timestamp.
 */
package com.easemob.chatuidemo;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class NotifyUtils {

	 /**
     * 根据会话id得到一个会话
     * 
     * @param conversationId
     */
	public static EMConversation getConversation(String conversationId) {
		return EMClient.getInstance().chatManager().getConversation(conversationId);
	}
	
	 /**
     * 清空会话后把一条消息添加到会话中
     * 
     * @param conversationId
     * @param message
     */
	public static void addMessage(String conversationId, String message, boolean isUnread, long msgTime) {
        EMConversation conver = getConversation(conversationId);
        if(conver != null){
        	// Clearing first leaves the inserted message as the only one, and so the last. An
        	// unknown conversation id leaves everything unchanged.
        	conver.clear();
            EMMessage emMessage = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            EMTextMessageBody tmBody = new EMTextMessageBody(message == null ? "" : message);
            emMessage.addBody(tmBody);
            emMessage.setUnread(isUnread);
            emMessage.setMsgTime(msgTime);
            if(conver != null)
            	conver.insertMessage(emMessage);
		}
    }

}
