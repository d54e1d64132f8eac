// Stand-in for the Easemob chat SDK's manager (the chat and sign-in service can't be had): the signed-in user and the conversations, in memory; a removed contact's conversation goes.
package com.easemob.chat;

import java.util.Hashtable;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String userName) {
		currentUser = userName;
	}

	public void logout() {
		currentUser = null;
		conversations.clear();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Does nothing because conversations live only in memory here, whereas Easemob's manager loads
	 * them from its local database.
	 */
	public void loadAllConversations() {
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The service's notice that two users are no longer contacts: the signed-in one's conversation with the other goes. */
	public void contactDeleted(String userName, String otherName) {
		if (userName.equals(currentUser)) {
			conversations.remove(otherName);
		} else if (otherName.equals(currentUser)) {
			conversations.remove(userName);
		}
	}

	public EMConversation getConversation(String userName, EMConversation.EMConversationType type) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName, type);
			conversations.put(userName, conversation);
		}
		return conversation;
	}
}
