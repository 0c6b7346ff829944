/*
 * Shows the mobile plan list in an embedded WebView under a titled bar whose left button closes
 * the screen. The address is the API base URL plus the call-package path and the stored operator
 * code, and the back key also finishes the activity.
 */
package com.talridex.zerobuyphone.phonedetailpage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.utils.WebViewUtil;
import com.talridex.zerobuyphone.website.ApiClient;

public class MobilePlanListWebView extends BaseActivity implements View.OnClickListener{

	private WebView      webview;
	private ViewGroup    content;
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:  //back button
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embedded_webview);
		
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(R.string.str_mobile_plan);
		//左上角按钮
		((Button)findViewById(R.id.title_left_btn)).setBackgroundResource(R.drawable.close_btn_selector);
		((Button)findViewById(R.id.title_left_btn)).setOnClickListener(this);

		content = (ViewGroup) findViewById(R.id.content_view);
		// The WebView is inflated without a parent and added to the content container before
		// WebViewUtil sets it up; the returned instance replaces the field and then loads the
		// address.
		webview = (WebView)getLayoutInflater().inflate(R.layout.webview, null);
		content.addView(webview);
        String address = ApiClient.url + "/zerobuyphone/callpackage?operatorCode=" + Configuration.getInstance().readOperatorCode();
		webview = WebViewUtil
		.initWebView(webview, address, this);
		webview.loadUrl(address);
	}
	
	//接收返回键，关闭当前Activity。
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// After finish the key still goes to the default handling below.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}

}
