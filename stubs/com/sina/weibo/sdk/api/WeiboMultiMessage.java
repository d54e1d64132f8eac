// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): the message a share sends.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
