/*
 * Shows the protocol.html page bundled in the app's assets inside a WebView, under a title bar
 * that has a back button. The title button and the hardware back key both finish the page with a
 * slide to the right, which reverses the animation AboutFragment uses to open it.
 */
package com.talridex.zerobuyphone.about;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.utils.WebViewUtil;

public class UserProtocolPage extends BaseActivity implements View.OnClickListener {	
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protocol_page);
		((TextView)findViewById(R.id.tvTitle)).setText(R.string.str_about_user_protocol);
		((Button)findViewById(R.id.title_left_btn)).setOnClickListener(this);
		webview = (WebView)findViewById(R.id.webview);
		String defaultPage = "file:///android_asset/protocol.html";
		// The field is set to the WebView that WebViewUtil returns, and that instance is the one
		// loaded next.
		webview = WebViewUtil.initWebView(webview, defaultPage, this);
		webview.loadUrl(defaultPage);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// The exit animation is set here so that back mirrors the entry, and super still
			// receives the key event afterwards.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
