package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.tencent.sdk.api.WXApiService;
import com.tencent.sdk.api.WXApiServiceImpl;
import com.tencent.sdk.message.SendMessageReq;
import com.tencent.sdk.message.WXMediaMessage;
import com.tencent.sdk.message.WXTextObject;
import com.umeng.socialize.core.listener.ActionListener;
import com.umeng.socialize.sso.SsoHandler;
import com.umeng.socialize.share.SharePlatform;
import com.umeng.socialize.share.ShareRequest;

/**
 * Stand-in for the share SDK's WeChat handler: sends the text to the WeChat app as a
 * SendMessageReq, to a chat, or to Moments after setToCircle(true). The app secret is not used.
 */
public class UMWXHandler extends SsoHandler {

	private WXApiService api;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SharePlatform.WEIXIN, null);
		api = new WXApiServiceImpl(context);
		api.registerApp(appId);
	}

	/**
	 * true: this handler shares to Moments (call before addToSocialSDK()).
	 */
	public void setToCircle(boolean toCircle) {
		platform = toCircle ? SharePlatform.WEIXIN_CIRCLE : SharePlatform.WEIXIN;
	}

	@Override
	public void handle(Context context, ShareRequest request, ActionListener listener) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = request.getDescription();
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = textObject;
		message.description = textObject.text;
		SendMessageReq req = new SendMessageReq();
		req.message = message;
		// scene 0 is a chat, 1 is Moments
		req.scene = platform == SharePlatform.WEIXIN_CIRCLE ? 1 : 0;
		boolean sent = api.isWXAppInstalled() && api.sendReq(req);
		listener.onComplete(platform, sent ? 200 : CODE_FAILED, request.getEntity());
	}
}
