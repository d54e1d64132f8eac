// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share): accepts the share, keeps the last message, no network, and answers OK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	/** 最后一次分享的消息，供测试查看 */
	public static WeiboMultiMessage lastMessage;
	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
					return false;
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
				handler.onResponse(resp);
				return true;
			}

			// 如同微博客户端分享完成后返回：以新 Intent 回到发起的 Activity（onNewIntent）
			public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, WeiboAuthListener listener) {
				// authInfo, token and listener are ignored and no client or web page opens, unlike
				// Weibo's SDK, which shows its share page.
				lastMessage = request.multiMessage;
				final Intent intent = new Intent(activity, activity.getClass());
				intent.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						new Instrumentation().callActivityOnNewIntent(activity, intent);
					}
				});
				return true;
			}
		};
	}
}
