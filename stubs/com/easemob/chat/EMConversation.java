// Stand-in for the Easemob chat SDK's conversation (the chat service can't be had): the messages with one user or room, in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, ChatRoom
	}

	private String userName;
	private EMConversationType type;
	/**
	 * Kept only in memory, unlike Easemob's conversation, which stores its messages in a local
	 * database.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	public EMConversation(String userName, EMConversationType type) {
		this.userName = userName;
		this.type = type;
	}

	public void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadMsgCount++;
		}
	}

	public void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	public EMConversationType getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
