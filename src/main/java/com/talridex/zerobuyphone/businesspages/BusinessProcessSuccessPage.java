/*
 * Final page of the business flow: it shows a success message and the "contractNumber" extra and
 * hides the title back button. The OK button and the hardware back key both open HomePageActivity
 * and finish this page.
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

public class BusinessProcessSuccessPage extends BaseActivity implements View.OnClickListener {
    private Button mOkBtn;

    /**
     * Starts the home page with a slide-right animation, then finishes so this page does not
     * remain on the back stack.
     */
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

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_success_page);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.str_business_process));

        TextView successHintText = (TextView) findViewById(R.id.success_hint_txt);
        successHintText.setText(getString(R.string.str_success_process_business));

        Intent intent = getIntent();
        // The contract number comes from the intent extra of the page that opened this one.
        String contractNumber = intent.getStringExtra("contractNumber");
        TextView contractNumText = (TextView) findViewById(R.id.contract_num);
        contractNumText.setText(contractNumber);

        Button backBtn = (Button) findViewById(R.id.title_left_btn);
        backBtn.setVisibility(View.INVISIBLE);

        mOkBtn = (Button) findViewById(R.id.bottom_btn);
        mOkBtn.setText(getString(R.string.str_yes));
        mOkBtn.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home page rather than to the step that submitted the contract.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHomePage();
        }
        return super.onKeyDown(keyCode, event);
    }
}
