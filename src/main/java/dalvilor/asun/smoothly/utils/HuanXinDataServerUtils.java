/*
 * Converts between app user IDs and Easemob chat IDs by adding or removing a fixed prefix, and
 * logs the cached user into Easemob.
 */
package dalvilor.asun.smoothly.utils;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

/**
 * 用户ID与环信聊天ID的互相转换，以及登录环信
 */
public class HuanXinDataServerUtils {

	private static final String HX_PREFIX = "hx_";

	/** 用户ID转环信ID */
	public static String getHXChatID(String userID) {
		return HX_PREFIX + userID;
	}

	/** 环信ID转用户ID */
	public static String getUserID(String hxID) {
		// "hx_123" becomes "123"; an ID without the prefix is returned as is.
		return hxID.startsWith(HX_PREFIX) ? hxID.substring(HX_PREFIX.length()) : hxID;
	}

	/** 用缓存的用户登录环信，并加载群组和会话 */
	public static void loginHX(Context context) {
		// The chat ID is built from the cached UserID; if none is cached, the ID is just the
		// prefix. Groups and conversations are loaded after the login call.
		EMChatManager.getInstance().login(getHXChatID(CacheUtils.getString(context, "UserID")));
		EMGroupManager.getInstance().loadAllGroups();
		EMChatManager.getInstance().loadAllConversations();
	}
}
