/*
 * Shares a SharedEntity from the launching intent to Weibo through the Weibo share SDK, then
 * closes once the result is handled. onCreate registers the share API and, on a fresh start only,
 * calls sendMultiMessage. That method either loads the entity's image on a worker thread and
 * passes the bitmap to mHandler, or continues at once with no bitmap. When the entity has an SSID,
 * getShareUrl first fetches a share URL from the server before sharedSina builds and sends the
 * message. The SDK's result reaches onResponse through onNewIntent, or through onCreate after
 * recreation; onResponse shows a toast and finishes.
 */
package com.alrovik.bytheway.sinaapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.ImgBitmap;
import dalvilor.asun.smoothly.utils.StringUtils;

public class WBShareActivity extends BaseActivity implements IWeiboHandler.Response {
	
	/**
	 * Created and registered in onCreate; every send and every response delivery goes through this
	 * one instance.
	 */
	IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Set from the "mSharedEntity" intent extra; getShareUrl may overwrite its message URL on this
	 * same object before sharing.
	 */
	SharedEntity mSharedEntity;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before handleWeiboResponse and sendMultiMessage, because both use this API
        // object.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,"YOUR_SINA_APP_KEY");
        mWeiboShareAPI.registerApp();
        if (savedInstanceState != null) {
            // After recreation, the launching intent is handed to the SDK so that any share result
            // it carries reaches onResponse.
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // sendMultiMessage and mHandler read this entity without a null check, so the extra must
        // be present.
        mSharedEntity=(SharedEntity)getIntent().getSerializableExtra("mSharedEntity");
        // A recreated activity has already sent its share; it only waits for the response.
        if (savedInstanceState == null) {
            sendMultiMessage();
        }
    }
    
    private TextObject getTextObj(String description) {
        TextObject textObject = new TextObject();
        textObject.text = description;
        return textObject;
    }
    private ImageObject getImageObj(Bitmap bitmap) {

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
    /**
     * Builds the web-page card with a fixed title, description and the launcher icon as thumbnail.
     * A non-empty webUrl becomes the action URL; otherwise a fixed fallback URL and default text
     * are used.
     */
    private WebpageObject getWebpageObj(String webUrl) {

        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call gives every page object its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title ="蚁猪帮";
        mediaObject.description = "来自蚁猪帮的分享";
        Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        if(!StringUtils.isEmpty(webUrl)){
        	 mediaObject.actionUrl = webUrl;
        }else{
        	mediaObject.actionUrl ="http://www.sample-app.example";
            mediaObject.defaultText = "蚁猪帮官方下载";
        }
        
        return mediaObject;
    }
    
    /**
     * Created with the activity, so it runs messages on the main thread; what == 1 carries the
     * downloaded bitmap and resumes sharing there.
     */
    Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bitmap myBitmap=(Bitmap)msg.obj;
				// Same branch as in sendMultiMessage: with no SSID the share goes out directly,
				// otherwise a share URL is fetched first.
				if(StringUtils.isEmpty(mSharedEntity.getmSSID()))
					sharedSina( mSharedEntity, myBitmap);
				else
					getShareUrl(mSharedEntity,myBitmap);
				break;

			}
		}
	};
	
    
    public void sendMultiMessage() {
    	String title=mSharedEntity.getmTitle();
    	String description=mSharedEntity.getmDescription();
    	final String imageUrl=mSharedEntity.getmImageUrl();
    	String msgUrl=mSharedEntity.getmMsgUrl();
    	// With an image URL, sharing waits for the download; without one it proceeds at once with
    	// a null bitmap.
    	if(!StringUtils.isEmpty(imageUrl)){
    		// Load the image off the main thread, then continue sharing in mHandler
    		new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap myBitmap=ImgBitmap.getBitmapByUrl(context, imageUrl, 160, 160);
					Message msg=new Message();
					msg.what=1;
					msg.obj=myBitmap;
					// Posting to mHandler moves the rest of the share from this worker thread back
					// to the main thread.
					mHandler.sendMessage(msg);
				}
			}).start();
    	}else{
	    	if(StringUtils.isEmpty(mSharedEntity.getmSSID()))
	    		sharedSina( mSharedEntity, null);
	    	else
	    		getShareUrl(mSharedEntity,null);
    	}
    }
    
    /**
     * An image object is added only when a bitmap exists; the text comes from the description and
     * the web card from the message URL.
     */
    private void sharedSina(SharedEntity mSharedEntity, Bitmap myBitmap) {
    	
    	WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if(myBitmap!=null)
        	weiboMessage.imageObject = getImageObj(myBitmap);
        weiboMessage.textObject = getTextObj(mSharedEntity.getmDescription());
        weiboMessage.mediaObject=getWebpageObj(mSharedEntity.getmMsgUrl());
        
    	SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // A millisecond timestamp string serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(context, "YOUR_SINA_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // When no token is stored, the empty string set above is passed instead.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(context, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // The token parsed from the auth bundle is stored, so the next sharedSina call
                // reads it from AccessTokenKeeper.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(context, newToken);
                Toast.makeText(context, "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
		
	}
    
    /**
     * Posts type=0 to the server. Only when status is 0 and data.state is true does
     * value.myshareurl plus the SSID become the entity's message URL, followed by sharedSina. Any
     * other status, a false state or a JSON error closes the progress dialog without sharing.
     */
    public void getShareUrl(final SharedEntity mSharedEntity,final Bitmap myBitmap){
    	RequestParams params = new RequestParams();
        params.put("type", 0);
        // HttpUtil.url may swap this fixed server base for the one named by the smoothly.server
        // property.
        HttpUtil.get("post","https://203.0.113.10:806/AntWithPig/Common/getShareUrl",params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                DialogHandlerServer.closeProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                        try {
                        	int status=response.getInt("status");
                        	JSONObject dataObject=response.getJSONObject("data");
                        	boolean state=dataObject.getBoolean("state");
                        	if(status==0&&state){
                        		JSONObject valueObject=dataObject.getJSONObject("value");
                        		// For example, myshareurl "…/s?id=" with SSID "42" gives
                        		// "…/s?id=42".
                        		String myshareurl=valueObject.getString("myshareurl")+mSharedEntity.getmSSID();
                        		mSharedEntity.setmMsgUrl(myshareurl);
                        		sharedSina(mSharedEntity,myBitmap);
                        	}else{
                        		DialogHandlerServer.closeProgressDialog();
                        	}
                        } catch (JSONException e) {
                                e.printStackTrace();
                                DialogHandlerServer.closeProgressDialog();
                        }

            }
        });
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reaching this running instance is handed to the SDK so its share result
		// ends up in onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	@Override
    public void onResponse(BaseResponse baseResp) {
        // Error codes outside these three cases show no toast, but finish still runs.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                break;
        }
        finish();
    }
	
	
}
