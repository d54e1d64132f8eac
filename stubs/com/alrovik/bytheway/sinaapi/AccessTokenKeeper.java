// Stand-in for the Weibo SDK's token keeper helper: keeps the sign-in token in SharedPreferences.
package com.alrovik.bytheway.sinaapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {
	private static final String PREFS_NAME = "weibo_access_token";
	private static final String KEY_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Only the token string is saved here; the Weibo SDK's token keeper also stores the uid
		// and expiry.
		pref.edit().putString(KEY_TOKEN, token.getToken()).commit();
	}

	/** 没有保存过则返回 null */
	public static Oauth2AccessToken readAccessToken(Context context) {
		String token = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
		return token == null ? null : new Oauth2AccessToken(token);
	}
}
