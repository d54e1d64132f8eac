// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): accepts every request and keeps the last one, no network.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** 最后一次 sendReq 收到的请求，供测试查看 */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		// Every method returns true, unlike the real SDK, and sendReq only stores lastReq.
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean isWXAppSupportAPI() {
				return true;
			}
		};
	}
}
