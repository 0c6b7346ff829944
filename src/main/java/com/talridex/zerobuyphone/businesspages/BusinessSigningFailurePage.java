/*
 * Signing failure page with three ways out: the bottom button goes home, change bank card reopens
 * BusinessStep2Page, and retry finishes to return to the failed step. The title back button is
 * hidden, and the hardware back key goes home.
 */
package com.talridex.zerobuyphone.businesspages;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.userdata.UserInfoData;

public class BusinessSigningFailurePage extends BaseActivity implements View.OnClickListener {
    private Button mChangeBankCardBtn;
    private Button mRetryBtn;

    private void backToHomePage() {
        Intent intent = new Intent();
        intent.setClass(this, HomePageActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn:
                backToHomePage();
                break;
            case R.id.change_bank_card_btn:
                changeBankCard();
                break;
            case R.id.retry_btn:
                // Back to the step whose submit failed, where it can be sent again.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

        }
    }

    /**
     * Opens the bank card step again with the same extras the home page passes it, then
     * finishes this page.
     */
    private void changeBankCard() {
        Intent intent = new Intent();
        intent.setClass(this, BusinessStep2Page.class);
        intent.putExtra("IsFromHomePage", true);
        // The user type is read from UserInfoData for the current user, not from this page's
        // intent.
        intent.putExtra("userType", UserInfoData.getInstance().getUserInfoStrValue(
                UserInfoData.getInstance().getCurrentUserId(), "userType"));
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_signing_failure_page);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.str_business_process));

        Button backBtn = (Button) findViewById(R.id.title_left_btn);
        backBtn.setVisibility(View.INVISIBLE);

        // Only the change bank card and retry buttons are bound to this listener in onCreate.
        mChangeBankCardBtn = (Button) findViewById(R.id.change_bank_card_btn);
        mChangeBankCardBtn.setOnClickListener(this);

        mRetryBtn = (Button) findViewById(R.id.retry_btn);
        mRetryBtn.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home page, not back to the step whose submit failed as retry does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHomePage();
        }
        return super.onKeyDown(keyCode, event);
    }
}
