/*
 * Shows the business process notes from a bundled HTML asset in a web view with an agree button
 * that routes by the "userType" extra. "newUserType" opens SelectNewCardPage, "oldUserType" opens
 * BusinessStep1Page and passes the type on, and any other value makes the button do nothing. The
 * title back button and the hardware back key both finish the page with a slide-right animation.
 */
package com.talridex.zerobuyphone.businesspages;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.processnewcard.SelectNewCardPage;
import com.talridex.zerobuyphone.utils.WebViewUtil;

public class BusinessProcessNotesPage extends BaseActivity implements View.OnClickListener {
    private String mUserType;
    private Button mNextStepBtn;
    private long mLastClickTime;

    private void backToLastPage() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks within 800 ms of the last handled one; the time is updated only for
        // handled clicks, so clicks at 1000, 1500 and 1900 ms handle the first and third.
        if ((System.currentTimeMillis() - mLastClickTime) > 800) {
            switch (v.getId()) {
                case R.id.title_left_btn:
                    backToLastPage();
                    break;

                case R.id.bottom_btn:

                    // The "userType" extra must be present, since equals is called on it.
                    if (mUserType.equals("newUserType")) {
                        Intent intent = new Intent();
                        intent.setClass(this, SelectNewCardPage.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else if (mUserType.equals("oldUserType")) {
                        Intent intent = new Intent();
                        intent.putExtra("userType", mUserType);
                        intent.setClass(this, BusinessStep1Page.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }

                    break;
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_process_notes_page);
        Intent intent = getIntent();
        mUserType = intent.getStringExtra("userType");

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        Button backBtn = (Button) findViewById(R.id.title_left_btn);
        tvTitle.setText(R.string.str_business_process_notes);
        backBtn.setOnClickListener(this);

        mNextStepBtn = (Button) findViewById(R.id.bottom_btn);
        mNextStepBtn.setText(R.string.str_i_agree);
        mNextStepBtn.setOnClickListener(this);

        // load webview
        String url = "file:///android_asset/businessProcess.html";
        // The web view is set up by WebViewUtil for this local asset and then loads it.
        WebView webView = WebViewUtil.initWebView((WebView) findViewById(R.id.webview), url, this);
        webView.loadUrl(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide-right animation; the event is still passed on to the
        // superclass, and other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastPage();
        }
        return super.onKeyDown(keyCode, event);
    }
}
