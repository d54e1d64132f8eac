// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the API object the app talks to.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();
}
