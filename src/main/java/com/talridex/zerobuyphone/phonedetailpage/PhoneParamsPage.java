/*
 * Shows a phone's parameter page in an embedded WebView, using the address from the intent extra
 * modelParameter, or a no-data page when that extra is missing. The title bar's left button and
 * the back key both leave through finishPage, which plays a left-in, right-out transition.
 */
package com.talridex.zerobuyphone.phonedetailpage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.utils.WebViewUtil;

/**
 * 手机参数
 *
 */
public class PhoneParamsPage extends BaseActivity implements View.OnClickListener{

	private WebView  webview;
	private ViewGroup content;
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_btn:  //back button
			finishPage();
			break;
		default:
			break;
		}
	}
	
    //close current activity
    private void finishPage(){
    	finish();
		// Called right after finish so the closing uses these enter and exit animations instead of
		// the default ones.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.embedded_webview);
		
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(R.string.str_params_setting);
		//左上角按钮
		Button btnBack = (Button)findViewById(R.id.title_left_btn);
		btnBack.setOnClickListener(this);

		content = (ViewGroup) findViewById(R.id.content_view);
		String address = getIntent().getStringExtra("modelParameter");
		
    	LayoutInflater inflater = getLayoutInflater();
    	// Only null counts as no data here, so an empty string still goes to the WebView.
    	if(address == null){   //显示no_data_page
			RelativeLayout noDataPage = (RelativeLayout) inflater.inflate(R.layout.no_data_page, null);
			noDataPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			content.addView(noDataPage);
		}else{  //加载数据
			webview = (WebView) inflater.inflate(R.layout.webview, null);
			content.addView(webview);
			webview = WebViewUtil.initWebView(webview, address, this);
			webview.loadUrl(address);
		}
	}		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishPage();
		}
		// After finishPage the key is still passed to the default handler.
		return super.onKeyDown(keyCode, event);
	}

}
