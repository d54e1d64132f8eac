// Stand-in for the Easemob demo helper (the chat and sign-in service can't be had): asks the chat manager stand-in who is signed in.
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;

public class DemoHelper {

	private static DemoHelper instance = new DemoHelper();

	public static DemoHelper getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	/**
	 * Ignores both arguments, whereas the demo's logout reports its outcome through the callback.
	 */
	public void logout(boolean unbindDeviceToken, Object callback) {
		EMChatManager.getInstance().logout();
	}
}
