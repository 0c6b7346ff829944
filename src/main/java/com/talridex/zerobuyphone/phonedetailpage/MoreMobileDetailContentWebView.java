/*
 * Shows a phone's picture-and-text detail page in an embedded WebView, using the address from the
 * intent extra phoneDetailIntro. With no usable address a no-data page fills the content area
 * instead, and the title bar's left button closes the screen.
 */
package com.talridex.zerobuyphone.phonedetailpage;

import android.os.Bundle;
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

public class MoreMobileDetailContentWebView extends BaseActivity implements View.OnClickListener{

	private ViewGroup contentView;
	private WebView   webview;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Falls into default, which does nothing more.
		case R.id.title_left_btn:
			finish();
		default:
			break;
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.embedded_webview);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText("图文详情");
        
        ((Button)findViewById(R.id.title_left_btn)).setBackgroundResource(R.drawable.close_btn_selector);
        ((Button)findViewById(R.id.title_left_btn)).setOnClickListener(this);
        contentView = (ViewGroup) findViewById(R.id.content_view);
        String address = getIntent().getStringExtra("phoneDetailIntro");
    	LayoutInflater inflater = getLayoutInflater();
    	// A null and an empty address both count as no data; PhoneParamsPage checks only for null.
    	if(address == null || address.equals("")){   //显示no_data_page
			RelativeLayout noDataPage = (RelativeLayout)inflater.inflate(R.layout.no_data_page, null);
			// FILL_PARENT in both directions makes the placeholder cover the whole content view.
			noDataPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			contentView.addView(noDataPage);
    	}else{  //加载数据
    		webview = (WebView) inflater.inflate(R.layout.webview, null);
    		contentView.addView(webview);
    		// WebViewUtil returns the WebView to use, which replaces the field before the address
    		// is loaded.
    		webview = WebViewUtil.initWebView(webview, address, this);
    		webview.loadUrl(address);
    	}
    }
	

}
