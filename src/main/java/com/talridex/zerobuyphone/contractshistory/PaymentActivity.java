/*
 * Runs a contract payment inside a WebView. It opens the start-pay page for the contractId stored
 * for the current user, keeps every link in the same WebView, and closes when a page whose URL
 * contains /zerobuyphone/endpay finishes. Before closing, it shows as a toast the decoded URL text
 * after "message". The title close button and the back key both finish the activity.
 */
package com.talridex.zerobuyphone.contractshistory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.userdata.UserInfoData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {
    WebView paymentContext;

    /**
     * Read once, when the activity object is constructed, from the configured REST service
     * endpoint.
     */
    final private String url = Configuration.getInstance().readRestServiceEndpoint();

    @Override
    public void onClick(View btn) {
        switch (btn.getId()) {
        case R.id.title_left_btn:
            finish();
            break;

        default:
            break;
        }

    }

    /** Called when the activity is first created. */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_page);
        ((TextView) findViewById(R.id.tvTitle)).setText("支付");
        ((Button) findViewById(R.id.title_left_btn)).setBackgroundResource(
                R.drawable.title_close_btn_selector);
        ((Button) findViewById(R.id.title_left_btn)).setOnClickListener(this);
        paymentContext = (WebView) findViewById(R.id.payment_content);

        WebSettings webSettings = paymentContext.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        paymentContext.setWebChromeClient(new WebChromeClient());
        paymentContext.setWebViewClient(new MyWebviewClient(this));
        setAddr();
    }

    /**
     * 设置地址比对支付的页面
     */
    private void setAddr() {
        String currentUserId = UserInfoData.getInstance().getCurrentUserId();
        // The contract id is read as an int from the current user's stored info. With endpoint E
        // and id 42, the page loaded is E/zerobuyphone/startpay?signed_id=42.
        int contractId = UserInfoData.getInstance().getUserInfoIntValue(currentUserId, "contractId");
        String tempUrl = url + "/zerobuyphone/startpay"
                + "?signed_id=" + contractId;
        paymentContext.loadUrl(tempUrl);
    }

    /**
     * WebView事件对象
     */
    class MyWebviewClient extends WebViewClient {
        /**
         * Held so the client can load URLs in the activity's WebView and finish it.
         */
        final PaymentActivity activity;

        MyWebviewClient(PaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView; returning true tells the WebView
            // the URL was handled here.
            activity.paymentContext.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Any finished URL containing the end-pay path ends the activity, whether or not it
            // carries a message.
            if (url.contains("/zerobuyphone/endpay")) {
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                    String key = "message";
                    // indexOf finds the first "message" anywhere in the decoded URL and gives -1
                    // when it is absent, so no toast is shown then. The extra character skipped is
                    // the one after the key. For example, .../endpay?message=ok yields ok.
                    int start = url.indexOf(key);
                    if (start > 0) {
                        String sub = url.substring(start + key.length() + 1);
                        Toast.makeText(activity, sub, Toast.LENGTH_LONG).show();
                    }

                } catch (UnsupportedEncodingException e) {
                    // Java requires every platform to support UTF-8, so this branch only satisfies
                    // the checked exception.
                    Toast.makeText(activity, "未知错误", Toast.LENGTH_LONG).show();
                }
                activity.finish();
            }

            super.onPageFinished(view, url);
        }
    }

    private void backToLastPage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastPage();
        }
        return super.onKeyDown(keyCode, event);
    }
}
