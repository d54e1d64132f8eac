/*
 * Sends WeChat login requests and shares a web page to WeChat, either to a chat or to the
 * timeline. Before wechatShare is called, a SharedEntity must be set with setmSharedEntity. If the
 * entity has an image URL, an 80x80 thumbnail is loaded on a worker thread and passed to mHandler,
 * which then follows the same branches as a share with no image. If the entity has an SSID,
 * getShareUrl first fetches a base link from the server and appends the SSID to it. Every path
 * ends in sendWXShared, which builds the request and hands it to IWXAPI.sendReq.
 */
package com.alrovik.bytheway.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.ImgBitmap;
import dalvilor.asun.smoothly.utils.StringUtils;

public class WXSharedUtil {

    /**
     * The same ID goes to createWXAPI and registerApp, so the API instance is registered under the
     * ID it was created with.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Used for toasts and, through casts to BaseActivity, for progress dialogs, so it must be a
     * BaseActivity wherever a dialog is shown.
     */
    Context context = null;
    private IWXAPI wxApi;
    /**
     * Read by wechatShare, by mHandler and by getShareUrl's caller; it must be non-null before
     * wechatShare runs.
     */
    private SharedEntity mSharedEntity;


    public SharedEntity getmSharedEntity() {
        return mSharedEntity;
    }

    public void setmSharedEntity(SharedEntity mSharedEntity) {
        this.mSharedEntity = mSharedEntity;
    }

    /**
     * Build this object on a thread with a Looper, such as the UI thread, because the mHandler
     * field initializer runs as part of construction and binds to that thread.
     */
    public WXSharedUtil(Context context){
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        // 将该app注册到微信
        wxApi.registerApp(WX_APP_ID);
    }

    /**
     * Shows a progress dialog and then sends an authorization request for the userinfo scope, with
     * a fixed state string sent along with it.
     */
    public void weChatLogin(){
        DialogHandlerServer.showProgressDialog((BaseActivity) context, "微信登录...");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "com_alrovik_bytheway";
        wxApi.sendReq(req);
    }

    /**
     * Nothing happens past the install check if WeChat is missing or too old; that check shows its
     * own toast.
     */
    public void wechatShare(){
        if(isWXAppInstalledAndSupported()){
            final String mImageUrl = mSharedEntity.getmImageUrl();
            if(!StringUtils.isEmpty(mImageUrl)){
                //有图片分享,加载图片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap myBitmap = ImgBitmap.getBitmapByUrl(context,
                                mImageUrl, 80, 80);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = myBitmap;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
            else{
                // With no image, an SSID means the link must first be fetched from the server;
                // otherwise the entity's own message URL is used. The bitmap is null in both
                // cases.
                if(!StringUtils.isEmpty(mSharedEntity.getmSSID())){
                    getShareUrl(mSharedEntity,null);
                }else{
                    sendWXShared(mSharedEntity.getmMsgUrl(), null,
                            mSharedEntity.getmTitle(), mSharedEntity.getmDescription(),
                            mSharedEntity.getFlagRole());
                }
            }
        }
    }

    /**
     * Messages run on the thread that built this object. Only what==1 is handled, and it repeats
     * the no-image branch of wechatShare with the loaded bitmap.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    Bitmap myBitmap = (Bitmap) msg.obj;
                    if(!StringUtils.isEmpty(mSharedEntity.getmSSID())){
                        getShareUrl(mSharedEntity,myBitmap);
                    }else{
                        sendWXShared(mSharedEntity.getmMsgUrl(), myBitmap,
                                mSharedEntity.getmTitle(), mSharedEntity.getmDescription(),
                                mSharedEntity.getFlagRole());
                    }
                    break;
            }
        }
    };


    /**
     * 微信分享
     *
     * @param sharedUrl
     * 分享链接
     * @param mImgBitmap
     * 分享图片
     * @param sharedTitle
     * 分享标题
     * @param sharedDescription
     * 分享描述
     * @param roleType
     * 0:分享给朋友，1:分享到朋友圈，
     */
    private void sendWXShared(String sharedUrl, Bitmap mImgBitmap,
                              String sharedTitle, String sharedDescription, int roleType) {
        WXWebpageObject webpage = new WXWebpageObject();

        // An empty or null link falls back to a fixed default page, so the request always carries
        // a URL.
        if (StringUtils.isEmpty(sharedUrl)) {
            webpage.webpageUrl = "http://www.share.example";
        } else {
            webpage.webpageUrl = sharedUrl;
        }
        WXMediaMessage wxmsg = new WXMediaMessage(webpage);

        // The title is set only when sharedTitle is non-empty, but for the timeline the
        // description is used as the title. For example, title "Trip" and description "Cheap ride"
        // give "Trip" for roleType 0 and "Cheap ride" for roleType 1.
        if (!StringUtils.isEmpty(sharedTitle)) {
            if (roleType == 1) {
                wxmsg.title = sharedDescription;
            } else {
                wxmsg.title = sharedTitle;
            }
        }
        if (!StringUtils.isEmpty(sharedDescription)) {
            wxmsg.description = sharedDescription;
        }
        if (mImgBitmap != null) {
            wxmsg.setThumbImage(mImgBitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = wxmsg;
        // Only 0 selects a chat session; any other value, for example 2, goes to the timeline.
        req.scene = roleType == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;

        wxApi.sendReq(req);
        // The bitmap is handed to ImgBitmap.MyRecycle only after sendReq, so it stays intact while
        // the request is built and sent.
        if(mImgBitmap != null){
            ImgBitmap.MyRecycle(mImgBitmap);
        }
    }

    /**
     * Prefixes the millisecond clock with the type, for example "webpage" followed by the current
     * millis, so that each request gets a distinct transaction string. A null type yields only the
     * digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    private boolean isWXAppInstalledAndSupported() {
        // Both checks must pass: the app must be installed and must support the API level this SDK
        // needs.
        boolean sIsWXAppInstalledAndSupported = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
        if (!sIsWXAppInstalledAndSupported) {
            Toast.makeText(context, "您未安装微信客户端,无法进行分享", Toast.LENGTH_SHORT).show();
            DialogHandlerServer.closeProgressDialog();
        }
        return sIsWXAppInstalledAndSupported;
    }

    /**
     * 获取分享链接
     *
     */
    public void getShareUrl(final SharedEntity mSharedEntity, final Bitmap myBitmap) {
        // Fetches the base share link, appends the entity's SSID and then shares. The bitmap is
        // passed straight through to sendWXShared and may be null.
        RequestParams params = new RequestParams();
        params.put("type",0);

        HttpUtil.get("post",
                "https://203.0.113.10:806/AntWithPig/Common/getShareUrl", params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            JSONObject dataObject = response.getJSONObject("data");
                            boolean state = dataObject.getBoolean("state");
                            // Sharing happens only when status is 0 and data.state is true. Any
                            // other response closes the dialog without sharing.
                            if (status == 0 && state) {
                                JSONObject valueObject = dataObject.getJSONObject("value");
                                // The SSID is concatenated directly: a base value "abc" with SSID
                                // "42" gives "abc42".
                                String myshareurl = valueObject.getString("myshareurl") + mSharedEntity.getmSSID();
                                sendWXShared(myshareurl, myBitmap,
                                        mSharedEntity.getmTitle(), mSharedEntity.getmDescription(),
                                        mSharedEntity.getFlagRole());
                            } else {
                                DialogHandlerServer.closeProgressDialog();
                            }
                        } catch (JSONException e) {
                            // A missing or mistyped field lands here and ends the flow, like a
                            // rejected response.
                            e.printStackTrace();
                            DialogHandlerServer.closeProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                        DialogHandlerServer.closeProgressDialog();
                    }
                });
    }

}
