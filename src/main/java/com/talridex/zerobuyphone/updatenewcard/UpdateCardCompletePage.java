/*
 * Shows the result page after a bank card change. The new and old card tail numbers come from the
 * starting intent's extras and fill two panels that share the same child views. A success hint and
 * a contract number are also shown; the number comes from stored user info, or from the home page
 * contract data when absent. The bottom button and the back key both open the contract detail
 * screen and close this page.
 */
package com.talridex.zerobuyphone.updatenewcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.contractshistory.ContractDetailActivity;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.userdata.UserInfoData;

/**
 * 业务办理完成页面
 */
public class UpdateCardCompletePage extends BaseActivity implements View.OnClickListener{
    /**
     * The caller must put the tail numbers in the intent under these two keys, or each panel shows
     * an error text instead.
     */
    public static final String KEY_NEW_BANK_CARD_TAIL_NUM = "newBankCardTailNum";
    public static final String KEY_OLD_BANK_CARD_TAIL_NUM = "oldBankCardTailNum";
    /**
     * Set in initTitle, which onCreate calls first, so the listener is attached before any click
     * can occur.
     */
    private Button mOkBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_card_complete_page);
        initTitle();
        initNewCardView();
        initOldCardView();
        initSuccessView();
    }

    //显示合约单号，用户信息中没有时取首页的合约数据。
    private void initSuccessView() {
        ((TextView) findViewById(R.id.success_hint_txt)).setText(getString(R.string.str_success_process_business));
        UserInfoData userInfoData = UserInfoData.getInstance();
        // A null value means the current user has no stored contract number, which triggers the
        // home page fallback below.
        String contractNumber = userInfoData.getUserInfoStrValue(userInfoData.getCurrentUserId(), "contractNumber");
        if(contractNumber == null){
            contractNumber = HomePageDataUtils.getInstance().getContractData().getContractNumber();
        }
        ((TextView) findViewById(R.id.contract_num)).setText(contractNumber);
    }

    private void initOldCardView() {
        // Both panels use the same child ids, so each lookup is made inside its panel rather than
        // across the whole activity.
        LinearLayout lin = (LinearLayout) findViewById(R.id.old_card);
        ((TextView) lin.findViewById(R.id.card_hint)).setText(R.string.str_old_card);
        ((ImageView) lin.findViewById(R.id.bank_logo)).setBackgroundResource(R.drawable.bank_icon);
        String oldTailNum = getIntent().getStringExtra(KEY_OLD_BANK_CARD_TAIL_NUM);
        if(null == oldTailNum){
            oldTailNum = "原银行卡号获取异常！";
        }
        ((TextView)lin.findViewById(R.id.bank_tail_num)).setText(oldTailNum);
    }

    private void initNewCardView() {
        LinearLayout lin = (LinearLayout) findViewById(R.id.new_card);
        ((TextView) lin.findViewById(R.id.card_hint)).setText(R.string.str_new_card);
        ((ImageView) lin.findViewById(R.id.bank_logo)).setBackgroundResource(R.drawable.bank_icon);
        String newTailNum = getIntent().getStringExtra(KEY_NEW_BANK_CARD_TAIL_NUM);
        if(null == newTailNum){
            newTailNum = "新银行卡号获取异常！";
        }
        ((TextView)lin.findViewById(R.id.bank_tail_num)).setText("尾号" + newTailNum);
    }

    private void initTitle(){
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(getString(R.string.str_update_new_card));
        Button leftBtn = (Button) findViewById(R.id.title_left_btn);
        // The title's left button is hidden, so the page can only be left through the bottom
        // button or the back key.
        leftBtn.setVisibility(View.INVISIBLE);
        mOkBtn = (Button) findViewById(R.id.bottom_btn);
        mOkBtn.setText(getString(R.string.str_yes));
        mOkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.bottom_btn:
            backToHomePage();
            break;
        default:
            break;
        }
    }

    /*
     *esc  callback backToHomePage
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key navigates away; the event is then still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHomePage();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds an explicit intent for ContractDetailActivity, then finishes so this page is removed
     * from the back stack.
     */
    private void backToHomePage() {
        Intent intent = new Intent();
        intent.setClass(this, ContractDetailActivity.class);
        startActivity(intent);
        // Called right after startActivity so the slide-in and slide-out animations replace the
        // default transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }

}
