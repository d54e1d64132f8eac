// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share): the answer handed back to the app.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
