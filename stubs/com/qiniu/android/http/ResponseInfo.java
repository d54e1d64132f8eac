// Stand-in for the Qiniu upload SDK (com.qiniu.android.http): the HTTP status of an upload.
package com.qiniu.android.http;

public class ResponseInfo {
	/** HTTP 状态码，连接失败时为 -1 */
	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isOK() {
		return statusCode == 200;
	}
}
