// Stand-in for the Weibo SDK (com.sina.weibo.sdk.exception): SDK error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
