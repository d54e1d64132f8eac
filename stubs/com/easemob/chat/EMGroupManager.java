// Stand-in for the Easemob chat SDK's group manager (the chat service can't be had): there are no groups to load.
package com.easemob.chat;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Empty here, whereas Easemob's version loads the groups from local storage.
	 */
	public void loadAllGroups() {
	}
}
