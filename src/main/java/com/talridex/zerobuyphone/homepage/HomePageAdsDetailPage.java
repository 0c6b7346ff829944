package com.talridex.zerobuyphone.homepage;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.utils.WebViewUtil;

/**
 * 首页广告详情页: shows the ad's web page from the "load_url" extra.
 */
public class HomePageAdsDetailPage extends BaseActivity implements View.OnClickListener {

    private WebView webview;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            finish();
            // Mirrors the in_from_right/out_to_left slide the home page opens this page with.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_ads_detail_page);
        ((TextView) findViewById(R.id.tvTitle)).setText("活动详情");
        ((Button) findViewById(R.id.title_left_btn)).setBackgroundResource(R.drawable.close_btn_selector);
        ((Button) findViewById(R.id.title_left_btn)).setOnClickListener(this);
        String address = getIntent().getStringExtra("load_url");
        webview = (WebView) findViewById(R.id.webview);
        // initWebView returns null for a missing or empty address; the page then stays blank.
        webview = WebViewUtil.initWebView(webview, address, this);
        if (webview != null) {
            webview.loadUrl(address);
        }
    }

}
