// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth): sign-in callbacks.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle bundle);

	void onWeiboException(WeiboException e);

	void onCancel();
}
