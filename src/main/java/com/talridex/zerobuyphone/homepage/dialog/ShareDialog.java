/*
 * Shows a share sheet with a QR code and buttons for QQ, Qzone, Sina Weibo, SMS, WeChat and WeChat
 * Moments, placed a quarter of the screen height down at full width. onCreate wires every button
 * to onClick and draws a QR code of the app download URL from ResourceUrlsInstance. Each share
 * button registers that platform's handler with the SDK, puts the same fixed message on the shared
 * controller, and starts the share with a SnsShareListener. It then closes the dialog. The back
 * key is swallowed.
 */
package com.talridex.zerobuyphone.homepage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;
import com.umeng.socialize.core.SocialService;
import com.umeng.socialize.share.SharePlatform;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Hashtable;

public class ShareDialog extends Dialog implements OnClickListener {

	private Context context;
	/**
	 * QQ credentials, used by both the QQ and Qzone handlers.
	 */
	private static final String APP_KEY = "YOUR_QQ_APP_KEY";
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * WeChat credentials, used by both the chat and Moments handlers.
	 */
	private static String appID = "YOUR_WEIXIN_APP_ID";
	private static String appSecret = "YOUR_WEIXIN_APP_SECRET";
	/**
	 * The same text is set as share content for all six platforms.
	 */
	private static final String share_message = "0首付，手机不要钱，还等什么？猛戳这里http://xxx.com";
	/**
	 * One controller serves every share action, and setShareContent is called on it before each
	 * performAction.
	 */
	private final SocialService mController = SocialService.get("myshare");
	private ImageView imageView;
	/**
	 * QR bitmap size in pixels. encode is asked for this size, and the pixel loop reads only a
	 * QR_WIDTH by QR_HEIGHT area of the matrix.
	 */
	private int QR_WIDTH = 100, QR_HEIGHT = 100;

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	/**
	 * Renders url as a QR code into imageView, so it must run after onCreate has found imageView.
	 * A null or empty url leaves the view unchanged, and a WriterException is only printed.
	 */
	public void createQRImage(String url){  
	    try {  
	    	//判断URL合法性  
	        if (url == null || "".equals(url) || url.length() < 1) {  
	            return;  
	        }  
	        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();  
	        // UTF-8 keeps non-ASCII characters in the URL intact when encoded.
	        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");  
	        //生成二维矩阵,编码时指定大小  
	        BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);  
	        //二维矩阵转为一维像素数组,也就是一直横着排了  
	        int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
	        for (int y = 0; y < QR_HEIGHT; y++) {  
	            for (int x = 0; x < QR_WIDTH; x++) {  
	                if (matrix.get(x, y)) {  
	                    // Row-major packing: module x=3, y=2 lands at index 2*100+3 = 203. Set
	                    // modules become opaque black and the rest opaque white.
	                    pixels[y * QR_WIDTH + x] = 0xff000000;  
	                }  
	                else {  
	                    pixels[y * QR_WIDTH + x] = 0xffffffff;  
	                }  
	            }                 
	        }  
	        //生成二维码图片的格式,使用ARGB_8888  
	        Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);  
	        // The stride equals QR_WIDTH because each row in pixels holds exactly that many
	        // entries.
	        bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  
	        imageView.setImageBitmap(bitmap);  
	    } catch (WriterException e) {  
	        e.printStackTrace();  
	    }  
	}  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_cloes_btn:
			dismiss();
			break;
		case R.id.qq_button:
			// The QQ handler takes the Activity, so the context must be one. A new handler is
			// built and registered on every tap, before the controller shares.
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)context, APP_ID, APP_KEY); 
			qqSsoHandler.addToSocialSDK(); 		
			mController.setShareContent(share_message);
			mController.performAction(context, SharePlatform.QQ, new SnsShareListener(context));
			dismiss();
			break;
		case R.id.qq_qzone_button:
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity)context,APP_ID,APP_KEY);
			qZoneSsoHandler.addToSocialSDK();
			mController.setShareContent(share_message);
			mController.performAction(context, SharePlatform.QZONE, new SnsShareListener(context));
			dismiss();
			break;
		case R.id.sina_weibo_button:
			// Sina Weibo is set up through the controller's config rather than through
			// addToSocialSDK.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.setShareContent(share_message);
			mController.performAction(context, SharePlatform.SINA, new SnsShareListener(context));
			dismiss();
			break;
		case R.id.sms_share_button:
			SmsHandler smsHandler = new SmsHandler();
			smsHandler.addToSocialSDK();
			mController.setShareContent(share_message);
			mController.performAction(context, SharePlatform.SMS, new SnsShareListener(context));
			dismiss();
			break;
		case R.id.weixin_button:
	        UMWXHandler wxHandler = new UMWXHandler(context, appID, appSecret); 
	        wxHandler.addToSocialSDK();
			mController.setShareContent(share_message);
			mController.performAction(context, SharePlatform.WEIXIN, new SnsShareListener(context));
			dismiss();
			break;
		case R.id.friend_circle_button:
	        UMWXHandler wxCircleHandler = new UMWXHandler(context, appID, appSecret);
	        // Moments uses the same WeChat handler class, switched to circle mode before it is
	        // registered.
	        wxCircleHandler.setToCircle(true);
	        wxCircleHandler.addToSocialSDK();
			mController.setShareContent(share_message);
			mController.performAction(context, SharePlatform.WEIXIN_CIRCLE, new SnsShareListener(context));
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog_page);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.TOP);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		params.y = height/4;
		// Full screen width, unlike the other dialogs here, which use the width minus 40.
		params.width = width;
		window.setAttributes(params);
		Button btn = (Button) findViewById(R.id.title_cloes_btn);
		btn.setOnClickListener(this);
		ImageButton qqButton = (ImageButton) findViewById(R.id.qq_button);
		qqButton.setOnClickListener(this);
		ImageButton qZoneButton = (ImageButton) findViewById(R.id.qq_qzone_button);
		qZoneButton.setOnClickListener(this);
		ImageButton sinaoWeiboButton = (ImageButton) findViewById(R.id.sina_weibo_button);
		sinaoWeiboButton.setOnClickListener(this);
		ImageButton smsButton = (ImageButton) findViewById(R.id.sms_share_button);
		smsButton.setOnClickListener(this);
		ImageButton weiXinButton = (ImageButton) findViewById(R.id.weixin_button);
		weiXinButton.setOnClickListener(this);
		ImageButton friendCircleButton = (ImageButton)findViewById(R.id.friend_circle_button);
		friendCircleButton.setOnClickListener(this);
		imageView = (ImageView)findViewById(R.id.code_image);  
		// Called last, so imageView is already bound when the QR bitmap is set on it.
		createQRImage(ResourceUrlsInstance.getInstance().getAppDownloadUrl());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first back press so the share sheet stays open; only the close button or a
		// share button closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
