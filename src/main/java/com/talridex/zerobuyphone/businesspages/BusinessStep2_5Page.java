/*
 * Collects a bank card's CVN2, validity period and bank-reserved phone number, shows the user's
 * name, ID card number, the grouped card number and the bank logo, and submits the fields for
 * validation. The card number, user type and logo URL come from the launching intent. Three text
 * watchers copy each input's text and length into shared fields and enable the next button only
 * when all three are full; onCleanTxt resets those fields when a component is cleared. onClick
 * checks the month, encrypts the three fields with 3DES, adds an MD5 check value, shows a loading
 * dialog and calls validateBankCard. postCallBack then dismisses the dialog and either opens
 * BusinessStep3Page or reports the error.
 */
package com.talridex.zerobuyphone.businesspages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.commoncontrols.InputEditComponent;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.commoncontrols.OnEditTextCleanTxtListener;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.utils.XCryptionException;
import com.talridex.zerobuyphone.utils.XCryptor;
import com.talridex.zerobuyphone.utils.XStringUtils;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BusinessStep2_5Page extends BaseActivity implements OnClickListener,
                                                                OnEditTextCleanTxtListener {
    /**
     * Each input component gets a watcher in initEditText that mirrors its text and length into
     * the fields below.
     */
    InputEditComponent mCvn2Edit;
    InputEditComponent mValidPeriodEdit;
    InputEditComponent mBankPhoneNumEdit;
    /**
     * Current input lengths, compared with 3, 4 and 11 to decide whether the next button is
     * enabled; the watchers keep them up to date and onCleanTxt zeroes them.
     */
    int mCvn2Length;
    int mValidPeriodLength;
    int mBankPhoneNumLength;
    /**
     * Plain input text, used by onClick for the month check, the encryption and the check value;
     * each stays null until its field first changes.
     */
    String mCvn2Num;
    String mValidPeriod;
    String mBankPhoneNum;
    /**
     * Both values come from intent extras and are forwarded to BusinessStep3Page on success;
     * mCardNum is also sent unencrypted to the server.
     */
    String mUserType;
    String mCardNum;
    ImageView logoIv;
    private Button mNextStepBtn;
    /**
     * Tracks which background the next button shows; onClick submits only while this is true.
     */
    private boolean mIsNextBtnAvailable;
    /**
     * Starts at 0, so the first click always passes the 800 ms check in onClick.
     */
    private long mLastClickTime;
    /**
     * A new dialog is created on each submit, and postCallBack dismisses it whether the request
     * succeeds or fails.
     */
    LoadingDialog loadingDialog;
    private String userId;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.business_step2_5_page );
        // mUserType must be read before setProgressBar runs, because that method calls equals on
        // it.
        mUserType = getIntent().getStringExtra("userType");
        mCardNum = getIntent().getStringExtra("bankCardNumber");
        // onClick uses this field to look up the access token and contract id.
        userId = UserInfoData.getInstance().getCurrentUserId();
        final String logoImgUrl = getIntent().getStringExtra("bankLogoUrl");
        // Starts false to match the unclick background set on the button below.
        mIsNextBtnAvailable = false;
        ((TextView) findViewById (R.id.tvTitle)).setText(R.string.str_business_process);
        ((Button) findViewById(R.id.title_left_btn)).setOnClickListener(this);
        setProgressBar();
        RelativeLayout provideBankCardHintBar = (RelativeLayout) findViewById (R.id.provide_card_hint_bar);
        ((TextView) provideBankCardHintBar.findViewById(R.id.text)).setText(R.string.str_provide_bank_card_info_hint);

        // A local variable with the same value, which shadows the field for the two lookups below.
        String userId = UserInfoData.getInstance().getCurrentUserId();
        ((TextView)findViewById(R.id.user_name)).setText("姓名："+UserInfoData.getInstance().getUserInfoStrValue(userId,"userName"));
        ((TextView)findViewById(R.id.user_id_card)).setText("身份证："+UserInfoData.getInstance().getUserInfoStrValue(userId,"idCardNumber"));
        // Requested decode size of 60 x 40 dp, converted to pixels.
        ImageSize mImageSize = new ImageSize(Util.dp2px(getApplicationContext(),60),Util.dp2px(getApplicationContext(),40));
        logoIv = (ImageView)findViewById(R.id.bank_logo);
        // Loads asynchronously; the bitmap is set only when loading completes, so a failed load
        // leaves the layout's default image.
        ImageLoader.getInstance().loadImage(logoImgUrl,mImageSize, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                logoIv.setImageBitmap(loadedImage);
            }
        });
        ((TextView)findViewById(R.id.user_bank_card_num)).setText(formatBankNumber(mCardNum));
        // The button is set up before initEditText, because the watchers call setNextBtnAvailable
        // and setNextBtnUnavailable, which use mNextStepBtn.
        mNextStepBtn = (Button) findViewById (R.id.bottom_btn);
        mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
        mNextStepBtn.setText(R.string.str_next_step);
        mNextStepBtn.setOnClickListener(this);
        initEditText();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page with a slide-out animation, and the event still goes to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastPage();
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    private void backToLastPage() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    // Splits the card number into groups of four digits separated by spaces
    private String formatBankNumber(String bankNumberEdit) {
        // Needs at least 12 characters, because substring(8,12) is always taken. For example, a
        // 19-digit "6222021234567890123" becomes "6222 0212 3456 7890 123", and a 16-digit number
        // becomes four groups.
        if (bankNumberEdit.length() <= 16) {
            bankNumberEdit = bankNumberEdit.substring(0,4)
                    + " " + bankNumberEdit.substring(4,8)
                    + " " + bankNumberEdit.substring(8,12)
                    + " " + bankNumberEdit.substring(12,bankNumberEdit.length());
        }else if(bankNumberEdit.length() > 16){
            bankNumberEdit = bankNumberEdit.substring(0,4)
                    +" "+bankNumberEdit.substring(4,8)
                    +" "+bankNumberEdit.substring(8,12)
                    +" "+bankNumberEdit.substring(12,16)
                    +" "+bankNumberEdit.substring(16,bankNumberEdit.length());
        }
        return  bankNumberEdit;
    }

    private void initEditText() {
        mCvn2Edit = (InputEditComponent) findViewById (R.id.cvn2_edit);
        // The length cap keeps the watcher's length at 3 or less, so a value of 3 means the field
        // is complete.
        InputFilter[] mCvn2Input = { new LengthFilter(3)};
        mCvn2Edit.setInputFilters(mCvn2Input);
        mCvn2Edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCvn2Edit.setCleanTxtListener(this);
        mCvn2Edit.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable s ) {
                // The clean button is shown only while the field has text.
                if (s.length()==0){
                    mCvn2Edit.hideCleanButton();
                }else{
                    mCvn2Edit.showCleanButton();
                }
                mCvn2Num = s.toString();
                mCvn2Length = s.length();
                // The same three-way test runs in every watcher, so the result does not depend on
                // which field changed last. For example, lengths of 4, 3 and 10 keep the button
                // disabled.
                if (mValidPeriodLength == 4 && mCvn2Length == 3 && mBankPhoneNumLength == 11) {
                    setNextBtnAvailable();
                } else {
                    setNextBtnUnavailable();
                }
            }
        });
        mCvn2Edit.getEditText().setOnEditorActionListener( new OnEditorActionListener() {

            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                // Only shows a toast; returning false still lets the default IME action run.
                if ((actionId == EditorInfo.IME_ACTION_NEXT) && (mCvn2Length < 3)) {
                    Util.toastMessage("请输入三位数字", getApplicationContext());
                }
                return false;
            }
        });
        mValidPeriodEdit = (InputEditComponent) findViewById (R.id.valid_period_edit);
        // Four digits are allowed; onClick reads only the first two, as a month.
        InputFilter[] mValidPeriodInput = { new LengthFilter(4)};
        mValidPeriodEdit.setInputFilters(mValidPeriodInput);
        mValidPeriodEdit.setCleanTxtListener(this);
        mValidPeriodEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mValidPeriodEdit.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable s ) {
            	if (s.length()==0){
            		mValidPeriodEdit.hideCleanButton();
            	}else{
            		mValidPeriodEdit.showCleanButton();
            	}
            	mValidPeriod = s.toString();
            	mValidPeriodLength = s.length();
            	if (mValidPeriodLength == 4 && mCvn2Length == 3 && mBankPhoneNumLength == 11) {
            		setNextBtnAvailable();
            	} else {
            		setNextBtnUnavailable();
            	}
            }
        });
        mValidPeriodEdit.getEditText().setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                // Warns when the Next action is used before four digits have been entered; the
                // action itself is not blocked.
                if ((actionId == EditorInfo.IME_ACTION_NEXT) && (mValidPeriodLength < 4)) {
                    Util.toastMessage( "请输入正确的日期格式", getApplicationContext());
                }
                return false;
            }
        });
        mBankPhoneNumEdit = (InputEditComponent) findViewById (R.id.bank_phone_number_edit);
        // Eleven digits; the watcher enables the button only at exactly this length.
        InputFilter[] mBankPhoneNumInput = { new LengthFilter(11)};
        mBankPhoneNumEdit.setInputFilters(mBankPhoneNumInput);
        mBankPhoneNumEdit.setCleanTxtListener(this);

        mBankPhoneNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mBankPhoneNumEdit.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable s ) {
                if (s.length()==0){
                    mBankPhoneNumEdit.hideCleanButton();
                }else{
                    mBankPhoneNumEdit.showCleanButton();
                }
                mBankPhoneNum = s.toString();
                mBankPhoneNumLength = s.length();
                if (mValidPeriodLength == 4 && mCvn2Length == 3 && mBankPhoneNumLength == 11) {
                    setNextBtnAvailable();
                } else {
                    setNextBtnUnavailable();
                }
            }
        });
        mBankPhoneNumEdit.getEditText().setOnEditorActionListener( new OnEditorActionListener() {

            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                // Warns only for a partly entered number; an empty field gives no toast on Done.
                if ((actionId == EditorInfo.IME_ACTION_DONE) && (mBankPhoneNumLength > 0)
                        && (mBankPhoneNumLength < 11)) {
                    Util.toastMessage("请输入正确的手机号码", getApplicationContext());
                }
                return false;
            }
        });
    }

    /**
     * Changes the background only on a state change, so repeated calls from the watchers do
     * nothing.
     */
    final void setNextBtnAvailable() {
        if (!mIsNextBtnAvailable) {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
            mIsNextBtnAvailable = true;
        }
    }

    final void setNextBtnUnavailable() {
        if (mIsNextBtnAvailable) {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
            mIsNextBtnAvailable = false;
        }
    }

    /**
     * Scrolls the page to the top, marks the user-info step done in green and the bank-card step
     * current in red; the hint text is replaced only for "newUserType".
     */
    private void setProgressBar() {
        Util.setScrollViewScrollTop((ScrollView)findViewById(R.id.business_step2_5_scroll_layout));
        ((ImageView) findViewById (R.id.verify_user_info)).setImageResource(R.drawable.dot_success);
        if (mUserType.equals("newUserType")) {
            ((TextView) findViewById (R.id.verify_user_info_hint)).setText(getString(R.string.str_verify_new_user_info));
        }
        ((TextView) findViewById (R.id.verify_user_info_hint)).setTextColor(Color.parseColor(getString(R.color.green)));
        ((ImageView) findViewById (R.id.verify_bank_card)).setImageResource(R.drawable.dot_on);
        ((TextView) findViewById (R.id.verify_bank_card_hint)).setTextColor(Color.parseColor(getString(R.color.red)));
    }

    /**
     * Resets only the fields of the component that was cleared, then always disables the button,
     * since an empty field can never pass the completeness check.
     */
    @Override
    public void onCleanTxt(View v) {
        switch (v.getId()){
            case R.id.cvn2_edit:
                mCvn2Length = 0;
                mCvn2Num = "";
                break;
            case R.id.valid_period_edit:
                mValidPeriodLength = 0;
                mValidPeriod = "";
                break;
            case R.id.bank_phone_number_edit:
                mBankPhoneNumLength = 0;
                mBankPhoneNum = "";
                break;
            default:
                break;
        }
        setNextBtnUnavailable();
    }

    @Override
    public void onClick( View v ) {
        // Ignore clicks repeated within 800 ms
        if ((System.currentTimeMillis() - mLastClickTime) > 800) {
            switch (v.getId()) {
                case R.id.title_left_btn:
                    backToLastPage();
                    break;
                case R.id.bottom_btn:
                    // While the button is disabled, a click does nothing except update the click
                    // timestamp.
                    if (mIsNextBtnAvailable) {
                        // The first two digits of the valid period are the month
                        if(Integer.parseInt(mValidPeriod.substring(0,2)) > 12 || Integer.parseInt(mValidPeriod.substring(0,2))<=0){
                            // For example, "1325" is rejected (13 > 12), "0025" is rejected (month
                            // 0) and "0725" passes; the remaining two digits are not checked.
                            Util.toastMessage("请输入正确的日期格式", getApplicationContext());
                            return;
                        }
                        // The access token selects the ApiClient instance, and contractId is sent
                        // with the request.
                        String apiSecretKey = UserInfoData.getInstance().getUserInfoStrValue(userId, "userAccessToken");
                        int contractId = UserInfoData.getInstance().getUserInfoIntValue(userId, "contractId");
                        Configuration configuration = Configuration.getInstance();
                        // The bytes of this stored key are the 3DES key for all three fields.
                        String connectPass = configuration.readSecretKey();

                        XCryptor xCryptor = new XCryptor();
                        String mValidation = null;
                        String mCvn2 = null;
                        String mDate = null;
                        String mMsgTmp = null;

                        try {
                            // Card fields are sent 3DES-encrypted and hex-encoded, with an MD5 check value
                            mCvn2 = XStringUtils.hexEncode(
                                    xCryptor.encryptBytesFor3DES(mCvn2Num.getBytes(), connectPass.getBytes()));
                            mDate = XStringUtils.hexEncode(
                                    xCryptor.encryptBytesFor3DES(mValidPeriod.getBytes(), connectPass.getBytes()));
                            mValidation = XStringUtils.hexEncode(
                                    xCryptor.encryptBytesFor3DES(mBankPhoneNum.getBytes(), connectPass.getBytes()));
                            // The check value is computed over the plain values joined with
                            // underscores, including the unencrypted card number, not over the hex
                            // ciphertexts.
                            mMsgTmp = mCardNum + "_" + mCvn2Num + "_" + mValidPeriod + "_" + mBankPhoneNum;

                            String mCheckValue = xCryptor.calMD5Value(mMsgTmp.getBytes());
                            // The dialog is shown only after every encryption step has succeeded;
                            // on XCryptionException no dialog appears, no request is sent and the
                            // button stays enabled.
                            loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
                            loadingDialog.show();
                            // The call is asynchronous; postCallBack runs when the result arrives.
                            ApiClient.getApiClient(apiSecretKey)
                                    .validateBankCard(contractId, mCardNum, mCvn2, mDate, mValidation, mCheckValue, postCallBack);
                        } catch (XCryptionException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                default:
                    break;
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * On success, opens BusinessStep3Page with the card number and user type; this page is not
     * finished, so Back returns to it.
     */
    private Callback<Object> postCallBack = new Callback<Object>() {
        @Override
        public void success(Object result, Response response) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Intent intent = new Intent();
            intent.putExtra("bankCardNumber", mCardNum);
            intent.putExtra("userType", mUserType);
            intent.setClass(BusinessStep2_5Page.this, BusinessStep3Page.class);
            startActivity(intent);
            overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A response body is passed to WebErrorHandler as a string; without a body, for
            // example when the connection fails, a generic connect-failed toast is shown.
            if (retrofitError.getBody() != null) {
                WebErrorHandler.handleErrorMessage(retrofitError.getBody().toString(), getApplicationContext());
            } else {
                Util.toastMessage(getString(R.string.str_connect_failed), getApplicationContext());
            }
        }
    };
}
