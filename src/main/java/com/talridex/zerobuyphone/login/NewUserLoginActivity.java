/*
 * Runs a new-user login screen: the user enters a name and an 18-character ID number, and the
 * login request can only be sent while the name has 1 to 20 characters and the ID has exactly 18.
 * Two text watchers copy each field's text and length into fields, so each one can check the other
 * field's length. Guarded helpers show and hide the clear buttons and switch the login background,
 * and they track that state in boolean flags. Touches and IME actions move the highlight, meaning
 * the icon and border color, between the two fields. The Retrofit callback stores the login state
 * and the user credentials on success, or shows an error on failure.
 */
package com.talridex.zerobuyphone.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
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
import com.talridex.zerobuyphone.commoncontrols.InputEditText;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.UserLoginClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewUserLoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
    private Button mLoginBtn;
    String mUserName;
    String mIdCardNumber;
    /**
     * Mirrors the login button's enabled background. onClick checks this flag before sending the
     * request, so it is the real gate on logging in, not just a visual state.
     */
    private boolean mIsLoginBtnAvailable;
    private Button mCleanUserNameBtn;
    private Button mCleanUserNumBtn;
    private boolean mIsCleanNameBtnAvailable;
    private boolean mIsCleanNumBtnAvailable;
    InputEditText userNameEditText;
    InputEditText idCardEditText;
    ImageView userNameImage;
    ImageView userNumImage;
    /**
     * Cached lengths let each watcher test the other field without reading it. Both start at 0 by
     * default, so the button stays disabled until both fields are filled.
     */
    int mUserNameLength;
    int mIdCardNumberLength;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_user_login);
        mIdCardNumber="";
        mUserName="";
        // All flags start false, matching the unclickable background set below. The first
        // "visible" or "available" call therefore always applies its change.
        mIsLoginBtnAvailable = false;
        mIsCleanNameBtnAvailable = false;
        mIsCleanNumBtnAvailable = false;
        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
        //初始化标题栏
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.login_str);

        Button crossLeftBtn = (Button)findViewById(R.id.title_left_btn);
        crossLeftBtn.setBackgroundResource(R.drawable.title_close_btn_selector);
        crossLeftBtn.setOnClickListener(NewUserLoginActivity.this);

        mLoginBtn = (Button)findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        mLoginBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);

        mCleanUserNameBtn = (Button)findViewById(R.id.clean_name);
        mCleanUserNameBtn.setOnClickListener(this);

        mCleanUserNumBtn = (Button)findViewById(R.id.clean_number);
        mCleanUserNumBtn.setOnClickListener(this);

        userNameImage = (ImageView)findViewById(R.id.user_name_edit_title_image);

        userNumImage = (ImageView)findViewById(R.id.user_num_edit_title_image);

        userNameEditText = (InputEditText)findViewById(R.id.user_name_input_edit);
        userNameEditText.setHint(R.string.input_user_name_text);
        // The name field starts highlighted, with the active icon and the red border.
        userNameImage.setImageResource(R.drawable.user_name_on_bg);
        userNameEditText.setBorderColor("#FF5A54");
        userNameEditText.setOnTouchListener(this);
        userNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling this before the length check is harmless. If the field has just been
                // emptied, the branch for a length of 0 hides the button again right away.
                setCleanNameBtnVisible();
                mUserName = s.toString();
                mUserNameLength = s.length();
                if (mUserNameLength > 0) {
                    setCleanNameBtnVisible();
                    // Only the name watcher checks the upper bound. For example, a 3-character
                    // name with an 18-character ID enables login, a 21-character name disables it,
                    // and a 3-character name with a 17-character ID disables it.
                    if (mUserNameLength <=  20 && mIdCardNumberLength == 18) {
                        setLoginBtnAvailable();
                    } else {
                        setLoginBtnUnavailable();
                    }
                } else if (mUserNameLength == 0) {
                    setCleanNameBtnInvisible();
                    setLoginBtnUnavailable();
                } else {
                    setLoginBtnUnavailable();
                }
            }
        });
        userNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // "Next" on the keyboard moves the highlight to the ID field. Returning false
                // leaves the event unconsumed, so the default action still moves focus.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    userNameImage.setImageResource(R.drawable.user_name_bg);
                    userNumImage.setImageResource(R.drawable.user_number_on_bg);
                    userNameEditText.setBorderColor("#BEBEBE");
                    idCardEditText.setBorderColor("#FF5A54");
                }
                return false;
            }

        });

        idCardEditText = (InputEditText)findViewById(R.id.user_num_input_edit);
        idCardEditText.setHint(R.string.input_user_number_text);
        idCardEditText.setOnTouchListener(this);
        idCardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setCleanNumBtnVisible();
                mIdCardNumber =  s.toString();
                mIdCardNumberLength=s.length();
                if (mIdCardNumberLength > 0) {
                    setCleanNumBtnVisible();
                    // This watcher must also require a non-empty name, because an 18-character ID
                    // alone would otherwise enable login.
                    if (mUserNameLength > 0 && mUserNameLength<= 20 && mIdCardNumberLength == 18) {
                        setLoginBtnAvailable();
                    } else {
                        setLoginBtnUnavailable();
                    }
                } else if (mIdCardNumberLength == 0) {
                    setCleanNumBtnInvisible();
                    setLoginBtnUnavailable();
                } else {
                    setLoginBtnUnavailable();
                }
            }

        });

        idCardEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // "Done" on the ID field removes the highlight from the ID field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    userNumImage.setImageResource(R.drawable.user_number_bg);
                    idCardEditText.setBorderColor("#BEBEBE");
                }
                return false;
            }

        });
    }

    /**
     * These helpers are called on every keystroke. The flag check means the background or
     * visibility is only reset when the state actually changes.
     */
    final void setLoginBtnAvailable() {
        if(!mIsLoginBtnAvailable) {
            mLoginBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
            mIsLoginBtnAvailable = true;
        }
    }

    final void setLoginBtnUnavailable() {
        if(mIsLoginBtnAvailable) {
            mLoginBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
            mIsLoginBtnAvailable = false;
        }
    }

    final void setCleanNameBtnVisible() {
        if(!mIsCleanNameBtnAvailable) {
            mCleanUserNameBtn.setVisibility(View.VISIBLE);
            mIsCleanNameBtnAvailable = true;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the input row does not
     * shift.
     */
    final void setCleanNameBtnInvisible() {
        if(mIsCleanNameBtnAvailable) {
            mCleanUserNameBtn.setVisibility(View.INVISIBLE);
            mIsCleanNameBtnAvailable = false;
        }
    }

    final void setCleanNumBtnVisible() {
        if(!mIsCleanNumBtnAvailable) {
            mCleanUserNumBtn.setVisibility(View.VISIBLE);
            mIsCleanNumBtnAvailable = true;
        }
    }

    final void setCleanNumBtnInvisible() {
        if(mIsCleanNumBtnAvailable) {
            mCleanUserNumBtn.setVisibility(View.INVISIBLE);
            mIsCleanNumBtnAvailable = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.clean_name:
                // setText("") fires the watcher. The watcher already clears the cached values,
                // hides this clear button and disables login, and the assignments below set the
                // same values again.
                userNameEditText.setText("");
                mUserName = "";
                mUserNameLength = 0;
                break;
            case R.id.clean_number:
                idCardEditText.setText("");
                mIdCardNumber = "";
                mIdCardNumberLength = 0;
                break;
            case R.id.login_btn:
                // A tap on a disabled-looking button does nothing. Once the request is sent, the
                // dialog stays up until either callback method dismisses it.
                if (mIsLoginBtnAvailable) {
                    loadingDialog.show();
                    UserLoginClient.createInterface().newUserLogin(mUserName, mIdCardNumber, loginCallBack);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // A tap on either field moves the highlight to it and hides the other field's clear
        // button. It shows this field's own clear button only if the field has text. Returning
        // false lets the EditText still handle the touch for focus and cursor placement.
        if (view == userNameEditText) {
            userNameImage.setImageResource(R.drawable.user_name_on_bg);
            userNumImage.setImageResource(R.drawable.user_number_bg);
            idCardEditText.setBorderColor("#BEBEBE");
            userNameEditText.setBorderColor("#FF5A54");
            setCleanNumBtnInvisible();
            if (mUserNameLength > 0) {
                setCleanNameBtnVisible();
            }
        } else if (view == idCardEditText) {
            userNameImage.setImageResource(R.drawable.user_name_bg);
            userNumImage.setImageResource(R.drawable.user_number_on_bg);
            userNameEditText.setBorderColor("#BEBEBE");
            idCardEditText.setBorderColor("#FF5A54");
            setCleanNameBtnInvisible();
            if (mIdCardNumberLength > 0) {
                setCleanNumBtnVisible();
            }
        }
        return false;
    }

    /**
     * Receives the result of newUserLogin. Both paths dismiss the loading dialog first, so it
     * never stays on screen after a response.
     */
    private Callback<Object> loginCallBack = new Callback<Object> () {
        @Override
        public void success(Object object, Response response) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            // The response arrives untyped. Its string form is parsed as a JSON object, which must
            // contain "userId" and "userAccessToken".
            String result = object.toString();
            try {
                JSONObject jsonObj = new JSONObject(result);
                // The login status and user type are committed to preferences before the id and
                // token are read from the JSON.
                SharedPreferences preference = getSharedPreferences("zerobuyphone.pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean("loginStatus", true);
                editor.putString("userType", "newUserType");
                editor.commit();
                // Accepts an id sent as a number with a fraction. For example, "123.0" is parsed
                // to 123.0, cast to 123, and stored as "123". Any fraction is truncated, not
                // rounded.
                String userId =Integer.toString((int) Double.valueOf(jsonObj.getString("userId")).doubleValue());
                UserInfoData.getInstance().putUserId(userId);
                UserInfoData.getInstance().putUserInfoValue(userId,jsonObj.getString("userAccessToken"), "userAccessToken");
                UserInfoData.getInstance().putUserInfoValue(userId, "newUserType", "userType");
                // The request-code constant is passed as the result code, which the calling
                // activity receives before this screen closes.
                setResult(Constants.LOGIN_REQUEST_CODE);
                finish();
            } catch (JSONException e) {
                // Any missing or malformed JSON field lands here. The user sees a "request failed,
                // please retry" toast and the screen stays open.
                Util.toastMessage("网络请求失败，请重试", getApplicationContext());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            // If the server sent a body, WebErrorHandler turns it into a message. With no body, as
            // when the connection failed, a generic connection-failed string is shown.
            if(null != error.getBody()){
                WebErrorHandler.handleErrorMessage(error.getBody().toString(), getApplicationContext());
            }else{
                Util.toastMessage(getString(R.string.str_connect_failed), getApplicationContext());
            }
        }
    };
}
