/*
 * Activity where a buyer of a new card enters a name and an ID number before logging in with the
 * phone number chosen on an earlier screen. onCreate reads the chosen number and its conditions
 * from the intent, formats the number for display and shows or hides the conditions based on the
 * number-pool flag from ResourceUrlsInstance. Text watchers on the two fields keep shared length
 * fields and the next button's enabled flag in step, and onClick sends the login request only
 * while that flag is set. On success the callback stores the returned account data in UserInfoData
 * and shared preferences, then opens BusinessStep2Page.
 */
package com.talridex.zerobuyphone.processnewcard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.businesspages.BusinessStep2Page;
import com.talridex.zerobuyphone.commoncontrols.InputEditText;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.ColorConstants;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;
import com.talridex.zerobuyphone.website.UserLoginClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择新卡登陆
 * 
 */
public class SelectNewCardLoginPage extends BaseActivity implements View.OnClickListener{

    private Button mCleanNameBtn;
    private Button mCleanIdBtn;
    private boolean mIsCleanNameBtnAvailable;
    private boolean mIsCleanIdBtnAvailable;
    /**
     * Set only by setNextBtnAvailable and cleared only by setNextBtnUnavailable; onClick checks it
     * before sending the login request.
     */
    private boolean mIsNextBtnAvailable;
    private Button mNextStepBtn;
    InputEditText mUserNameEditText;
    InputEditText mUserIdEditText;
    String mUserName;
    String mUserIdentity;
    /**
     * Compared against 18, the most the ID field's length filter lets through, so 18 means the ID
     * is fully entered.
     */
    int mUserIdLength;
    int mUserNameLength;
    String mUserPhoneNumber;
    ImageView userNameImage;
    ImageView userIdImage;
    /**
     * Read from preferences in onClick and kept here so the success callback stores the same
     * values that were sent.
     */
    int edId, bpId;
    LoadingDialog loadingDialog;
    static final int MENU_SET_MODE = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Closes the page with the slide-back animation; super still gets the key
                // afterwards.
                backToLastPage();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_new_card_login_page);

        mIsCleanNameBtnAvailable = false;
        mIsCleanIdBtnAvailable = false;
        mIsNextBtnAvailable = false;
        mUserName = "";
        mUserIdentity = "";
        mUserNameLength = 0;
        mUserIdLength = 0;
        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);

        TextView titleTextView = (TextView)findViewById(R.id.tvTitle);
        titleTextView.setText(R.string.str_new_card_name_verification);
        Button backBtn = (Button)findViewById(R.id.title_left_btn);
        backBtn.setOnClickListener(this);

        mNextStepBtn = (Button)findViewById(R.id.bottom_btn);
        mNextStepBtn.setText(R.string.str_next_step);
        mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
        mNextStepBtn.setOnClickListener(this);
        
        Intent intent = this.getIntent();
        String selectedPhoneNumber = intent.getStringExtra("selectedPhoneNumber");
        String minMonthlyAmount = intent.getStringExtra("minMonthlyAmount");
        String minUsedPeriod = intent.getStringExtra("minUsedPeriod");
        mUserPhoneNumber = selectedPhoneNumber;
        String formatSelectedPhoneNumber;
        // Any pool flag other than 1, or a missing number or condition, clears both conditions and
        // makes the stored phone number the formatted one.
        if (1 != ResourceUrlsInstance.getInstance().getIsNewNumberPool()
                || (selectedPhoneNumber == null)
                || selectedPhoneNumber.equals("")
                || (minMonthlyAmount == null)
                || (minUsedPeriod == null)) {
            formatSelectedPhoneNumber = formatPhoneNumber(selectedPhoneNumber);
            mUserPhoneNumber = formatSelectedPhoneNumber;
            minMonthlyAmount = "";
            minUsedPeriod = "";
        } else {
            // Here mUserPhoneNumber keeps the raw number while only the display is spaced:
            // "13812345678" is shown as "138 1234 5678" but sent as "13812345678", whereas on the
            // other branch the spaced form is sent.
            formatSelectedPhoneNumber = formatPhoneNumber(selectedPhoneNumber);
        }

        TextView tvNumber = (TextView)findViewById(R.id.new_number);
        tvNumber.setText(formatSelectedPhoneNumber);

        TextView tvlowestConsumePerMonth = (TextView)findViewById(R.id.month_cost);
        TextView tvLowestPeriodPerMonth = (TextView)findViewById(R.id.at_net);
        // Empty conditions are shown as zero placeholders instead of blank text.
        if (minMonthlyAmount.equals("")) {
            minMonthlyAmount = "0元";
        }
        if (minUsedPeriod.equals("")) {
            minUsedPeriod = "0月";
        }
        tvlowestConsumePerMonth.setText(minMonthlyAmount);
        tvLowestPeriodPerMonth.setText(minUsedPeriod);

        // Only a flag of 0 hides the condition views; a flag other than 0 or 1 still shows them,
        // holding the zero placeholders set above.
        if (0 == ResourceUrlsInstance.getInstance().getIsNewNumberPool()) {
            tvlowestConsumePerMonth.setVisibility(View.GONE);
            findViewById(R.id.month_cost_hint).setVisibility(View.GONE);
            findViewById(R.id.at_net_hint).setVisibility(View.GONE);
            tvLowestPeriodPerMonth.setVisibility(View.GONE);
        }

        initEditTextBar();
    }

    /**
     * Inserts spaces after the 3rd and 7th characters, e.g. "13812345678" becomes "138 1234 5678".
     * A missing number, or one shorter than 7 characters, is returned as it came.
     */
    private String formatPhoneNumber(String selectedPhoneNumber) {
        // A number of exactly 7 characters gets a trailing space, as "1381234" becomes "138 1234 "
        // because substring(7, 7) is empty.
        if (selectedPhoneNumber == null || selectedPhoneNumber.length() < 7) {
            return selectedPhoneNumber;
        }
        selectedPhoneNumber = selectedPhoneNumber.substring(0, 3) + " " + selectedPhoneNumber.substring(3, 7) + " " + selectedPhoneNumber.substring(7, selectedPhoneNumber.length());
        return selectedPhoneNumber;
    }

    /**
     * The name field starts highlighted with the active border and icon; the ID field starts
     * plain.
     */
    private void initEditTextBar() {
        userNameImage = (ImageView) findViewById(R.id.user_name_edit_title_image);
        userIdImage = (ImageView) findViewById(R.id.user_id_edit_title_image);

        mCleanNameBtn = (Button)findViewById(R.id.clean_name_btn);
        mCleanNameBtn.setOnClickListener(this);

        mUserNameEditText = (InputEditText)findViewById(R.id.user_name_input_edit);
        mUserNameEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        mUserNameEditText.setHint(R.string.str_input_user_name);
        mUserNameEditText.setBorderColor(ColorConstants.EDIT_TEXT_BORDOR_COLOR);

        userNameImage.setImageResource(R.drawable.user_name_on_bg);

        mUserNameEditText.setOnTouchListener(mOnTouchListener);
        mUserNameEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty name enables the next step only if the ID already has 18 characters.
                if (0 < s.length()) {
                    mUserName = s.toString();
                    mUserNameLength = s.length();
                    setCleanNameBtnVisible();
                    if (18 == mUserIdLength) {
                        setNextBtnAvailable();
                    } else {
                        setNextBtnUnavailable();
                    }
                } else if (0 == s.length()) {
                    mUserName = "";
                    mUserNameLength = 0;
                    setCleanNameBtnInvisible();
                    setNextBtnUnavailable();
                } else {
                    setNextBtnUnavailable();
                }
            }
        });

        mUserNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moving on from the name field shifts the highlight to the ID field; returning
                // false leaves the editor's default next action to run.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mUserNameEditText.setBorderColor(ColorConstants.EDIT_TEXT_DEFAULT_BORDOR_COLOR);
                    mUserIdEditText.setBorderColor(ColorConstants.EDIT_TEXT_BORDOR_COLOR);

                    userIdImage.setImageResource(R.drawable.user_number_on_bg);
                    userNameImage.setImageResource(R.drawable.user_name_bg);
                    setCleanNameBtnInvisible();
                }
                return false;
            }
        });

        mCleanIdBtn = (Button)findViewById(R.id.clean_id_btn);
        mCleanIdBtn.setOnClickListener(this);

        mUserIdEditText = (InputEditText)findViewById(R.id.user_id_input_edit);
        mUserIdEditText.setHint(R.string.str_input_user_id);
        // Caps the ID at 18 characters, so the watcher's 18 check means the field is full.
        InputFilter[] inputFilters = {
            new InputFilter.LengthFilter(18)
        };
        mUserIdEditText.setFilters(inputFilters);
        mUserIdEditText.setOnTouchListener(mOnTouchListener);
        mUserIdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (0 < s.length()) {
                    mUserIdentity = s.toString();
                    mUserIdLength = s.length();
                    setCleanIdBtnVisible();
                    // Both conditions must hold: a name of at least one character and an ID of
                    // exactly 18, e.g. a 17-character ID keeps the button unavailable.
                    if (0 < mUserNameLength && 18 == mUserIdLength) {
                        setNextBtnAvailable();
                    } else {
                        setNextBtnUnavailable();
                    }
                } else if (0 == s.length()) {
                    mUserIdentity = "";
                    mUserIdLength = 0;
                    setCleanIdBtnInvisible();
                    setNextBtnUnavailable();
                } else {
                    setNextBtnUnavailable();
                }
            }
        });

        mUserIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Finishing the ID field removes its highlight and clear button; false keeps the
                // default done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mUserIdEditText.setBorderColor(ColorConstants.EDIT_TEXT_DEFAULT_BORDOR_COLOR);

                    userIdImage.setImageResource(R.drawable.user_number_bg);
                    setCleanIdBtnInvisible();
                }
                return false;
            }
        });
    }

    /**
     * Each of these toggles checks its flag first, so the view is changed only when the state
     * actually flips and the flag always matches what is shown.
     */
    final void setCleanIdBtnInvisible() {
        if (mIsCleanIdBtnAvailable) {
            mCleanIdBtn.setVisibility(View.INVISIBLE);
            mIsCleanIdBtnAvailable = false;
        }
    }

    final void setCleanIdBtnVisible() {
        if (!mIsCleanIdBtnAvailable) {
            mCleanIdBtn.setVisibility(View.VISIBLE);
            mIsCleanIdBtnAvailable = true;
        }
    }

    final void setCleanNameBtnInvisible() {
        if (mIsCleanNameBtnAvailable) {
            mCleanNameBtn.setVisibility(View.INVISIBLE);
            mIsCleanNameBtnAvailable = false;
        }
    }

    final void setCleanNameBtnVisible() {
        if (!mIsCleanNameBtnAvailable) {
            mCleanNameBtn.setVisibility(View.VISIBLE);
            mIsCleanNameBtnAvailable = true;
        }
    }

    /**
     * Only the background changes; the click listener stays attached, so the flag is what decides
     * whether a tap sends anything.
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
     * Shared by both fields: the touched field is highlighted, the other one loses its highlight
     * and clear button, and the touched field's clear button shows only if it has text.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == mUserNameEditText) {
                mUserNameEditText.setBorderColor(ColorConstants.EDIT_TEXT_BORDOR_COLOR);
                mUserIdEditText.setBorderColor(ColorConstants.EDIT_TEXT_DEFAULT_BORDOR_COLOR);

                userNameImage.setImageResource(R.drawable.user_name_on_bg);
                userIdImage.setImageResource(R.drawable.user_number_bg);

                setCleanIdBtnInvisible();
                if (0 < mUserNameLength) {
                    setCleanNameBtnVisible();
                }
            } else if (v == mUserIdEditText) {
                mUserIdEditText.setBorderColor(ColorConstants.EDIT_TEXT_BORDOR_COLOR);
                mUserNameEditText.setBorderColor(ColorConstants.EDIT_TEXT_DEFAULT_BORDOR_COLOR);

                userIdImage.setImageResource(R.drawable.user_number_on_bg);
                userNameImage.setImageResource(R.drawable.user_name_bg);

                setCleanNameBtnInvisible();
                if (0 < mUserIdLength) {
                    setCleanIdBtnVisible();
                }
            }
            // Returning false lets the EditText still handle the touch itself, such as focusing
            // and placing the cursor.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                backToLastPage();
                break;
            case R.id.bottom_btn:
                // Taps while the button looks disabled do nothing; the dialog stays up until a
                // callback dismisses it.
                if (mIsNextBtnAvailable) {
                    if(!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    SharedPreferences preference = getSharedPreferences("zerobuyphone.pref", MODE_PRIVATE);
                    // A value missing from preferences is sent as -1.
                    edId = preference.getInt("edId", -1);
                    bpId = preference.getInt("bpId", -1);
                    UserLoginClient.createInterface().newCardLogin(mUserPhoneNumber, edId, bpId, mUserName, mUserIdentity, loginCallBack);
                }
                break;
            case R.id.clean_name_btn:
                // setText("") also fires the watcher, which hides the clear button and makes the
                // next step unavailable; the fields are then reset here as well.
                mUserNameEditText.setText("");
                mUserName = "";
                mUserNameLength = 0;
                break;
            case R.id.clean_id_btn:
                mUserIdEditText.setText("");
                mUserIdentity = "";
                mUserIdLength = 0;
                break;
            default:
                break;
        }
    }

    private void backToLastPage() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Retrofit calls one of these two methods once per newCardLogin request.
     */
    private Callback<Object> loginCallBack = new Callback<Object>() {
        @Override
        public void failure(RetrofitError error) {
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            // A server error body goes to WebErrorHandler; no body at all, as with a lost
            // connection, gives the connection-failed toast.
            if (null != error.getBody()) {
                WebErrorHandler.handleErrorMessage(error.getBody().toString(),getApplicationContext());
            } else {
                String connectFailed = getString(R.string.str_connect_failed);
                Util.toastMessage(connectFailed,getApplicationContext());
            }
        }

        @Override
        public void success(Object result, Response response) {
            loadingDialog.dismiss();
            String jsonStr = result.toString();
           try {
               JSONObject jsonObject = new JSONObject(jsonStr);

               String userId = jsonObject.getString("userId");
               // The id may arrive in floating-point form; e.g. "12345.0" becomes 12345.0, then
               // 12345, then "12345", which is the key for every value stored below.
               userId= Integer.toString((int)Double.valueOf(userId).doubleValue());

               String deadline = jsonObject.getString("deadline");
               // The deadline is later passed as an int through intValue, so a fraction is
               // dropped, e.g. 30.7 becomes 30.
               Double dDeadline = Double.valueOf(deadline);

               // 存入userId
               UserInfoData.getInstance().putUserId(userId);

               // 存入用户信息
               UserInfoData.getInstance().putUserInfoValue(userId, edId, "edId");
               UserInfoData.getInstance().putUserInfoValue(userId, bpId, "bpId");
               // getString and getInt throw JSONException when a key is absent, which sends
               // control to the catch block after the earlier puts have already run.
               UserInfoData.getInstance().putUserInfoValue(userId, jsonObject.getString("userAccessToken"), "userAccessToken");
               UserInfoData.getInstance().putUserInfoValue(userId, jsonObject.getInt("contractId"), "contractId");
               UserInfoData.getInstance().putUserInfoValue(userId, mUserName, "userName");
               UserInfoData.getInstance().putUserInfoValue(userId, mUserIdentity, "idCardNumber");
               UserInfoData.getInstance().putUserInfoValue(userId, mUserPhoneNumber, "userPhoneNumber");
               UserInfoData.getInstance().putUserInfoValue(userId, "newUserType", "userType");

               // These flags are committed only after every field above is read, so a
               // JSONException leaves them as they were.
               SharedPreferences preference = getSharedPreferences("zerobuyphone.pref", MODE_PRIVATE);
               SharedPreferences.Editor editor = preference.edit();
               editor.putBoolean("loginStatus", true);
               editor.putBoolean("bussiness", true);
               editor.putString("userType", "newUserType");
               editor.commit();
               // BusinessStep2Page receives the user type, the whole-number deadline and a flag
               // marking the visit as coming from the home page.
               Intent toBusinessPage = new Intent();
               toBusinessPage.setClass(SelectNewCardLoginPage.this, BusinessStep2Page.class);
               toBusinessPage.putExtra("userType", "newUserType");
               toBusinessPage.putExtra("deadline", dDeadline.intValue());
               toBusinessPage.putExtra("IsFromHomePage", true);

               startActivity(toBusinessPage);
               overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
           }  catch (JSONException e) {
               // A reply without the expected JSON fields is reported with the same message as a
               // failed connection.
               String connectFailed = getString(R.string.str_connect_failed);
               Util.toastMessage(connectFailed,getApplicationContext());
            }
        }
    };
}
