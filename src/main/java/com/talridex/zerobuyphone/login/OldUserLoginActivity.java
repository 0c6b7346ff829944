/*
 * Runs the sign-in screen for returning users, who enter a phone number, request an SMS code and
 * then log in with both. Two text watchers keep the typed values and their lengths up to date and
 * toggle a login-allowed flag, and onClick also requires that a code was sent before it calls the
 * login service. A successful login writes login flags to the "zerobuyphone.pref" preferences and
 * the user id and token to UserInfoData. It then either returns a result to the caller or, when
 * the screen was opened after choosing a phone, loads contract info, which leads to the business
 * process page or to a dialog that goes to the home page. onResume closes the screen whenever
 * loginStatus is already set.
 */
package com.talridex.zerobuyphone.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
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
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.businesspages.BusinessProcessNotesPage;
import com.talridex.zerobuyphone.commoncontrols.InputEditText;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.commoncontrols.VerifyCodeButton;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ClientResultListener;
import com.talridex.zerobuyphone.website.UserLoginClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 老用户登录
 */
public class OldUserLoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        VerifyCodeButton.CountDownListener {

    /**
     * Phone input; its watcher copies the text and length into mPhoneNum and mPhoneNumLen after
     * every edit.
     */
    InputEditText userPhoneEditText;

    InputEditText userMessageEditText;

    /**
     * Shown only while the phone field has text and is the active field; its visibility is
     * mirrored in mIsCleanPhoneBtnAvailable.
     */
    private Button mCleanPhoneBtn;

    /**
     * Same as the phone clear button, for the code field, mirrored in mIsCleanCodeBtnAvailable.
     */
    private Button mCleanVerifyCodeBtn;

    // 获取验证码button
    VerifyCodeButton mGetVerifyCodeBtn;

    private Button mLoginBtn;

    // 手机号码输入框的标题图片
    ImageView phoneImage;

    // 验证码输入框的标题图片
    ImageView messageImage;

    /**
     * Whether login is allowed; the button is never disabled, only re-skinned, so onClick checks
     * this flag before doing anything.
     */
    private boolean mIsLoginBtnAvailable;

    /**
     * Mirrors the clear-phone button's visibility so the show/hide helpers call setVisibility only
     * when the state really changes.
     */
    private boolean mIsCleanPhoneBtnAvailable;

    private boolean mIsCleanCodeBtnAvailable;

    // 输入手机号码
    String mPhoneNum;

    // 输入验证码
    String mVerifyCode;

    // 校验输入手机号码能否点击登录按钮的长度
    int mPhoneNumLen;

    // 校验输入验证码能否点击登录按钮的长度
    int mVerifyCodeLen;

    // 判断验证码是否在倒计时
    boolean mIsCounting;

    // 判断短信是否发送成功
    boolean isMessageSend = false;

    /**
     * Modal progress shown while a code is sent or a login runs; each callback and onDestroy
     * dismiss it only if it is showing.
     */
    LoadingDialog loadingDialog;

    // 标志是否先选择手机再进入该界面
    boolean choosedPhone;

    /**
     * Set on login success with the startByMenu extra; dialogListener reuses it as result data and
     * to open the home page, so a login must succeed before that dialog can appear.
     */
    Intent intent;

    /**
     * Opened on each resume if still null and again on login success; the contract callbacks write
     * the "bussiness" flag through it.
     */
    SharedPreferences mPreferences;

    /**
     * 发送短信
     */
    private Callback<Object> callback = new Callback<Object>() {

        // The countdown never started, so mIsCounting is cleared here to let the user ask for a
        // code again; a server error body goes to WebErrorHandler, no body means a generic
        // connection toast.
        @Override
        public void failure(RetrofitError err) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (null != err.getBody()) {
                WebErrorHandler.handleErrorMessage(err.getBody().toString(), getApplicationContext());
            } else {
                Util.toastMessage(getString(R.string.str_connect_failed), OldUserLoginActivity.this);
            }

            mIsCounting = false;
        }

        // The button's countdown later calls countingDownFinished to clear mIsCounting;
        // isMessageSend unlocks the login click, and nothing here sets it back to false.
        @Override
        public void success(Object result, Response response) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // 开始倒计时
            mGetVerifyCodeBtn.start();

            Util.toastMessage("发送短信验证码成功", getApplicationContext());

            isMessageSend = true;
        }
    };

    private Callback<Object> loginCallBack = new Callback<Object>() {

        // Same error reporting as the send-code failure; the countdown and isMessageSend are left
        // as they are, so the user can retry with the same code.
        @Override
        public void failure(RetrofitError err) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (null != err.getBody()) {
                WebErrorHandler.handleErrorMessage(err.getBody().toString(), getApplicationContext());
            } else {
                Util.toastMessage(getString(R.string.str_connect_failed), OldUserLoginActivity.this);
            }
        }

        @Override
        public void success(Object result, Response response) {

            try {
                intent = new Intent();
                // The caller's startByMenu extra is passed on through the result or home-page
                // intent.
                boolean byMenu= OldUserLoginActivity.this.getIntent().getBooleanExtra("startByMenu",false);
                intent.putExtra("startByMenu",byMenu);
                mPreferences = getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("loginStatus", true);
                editor.putString("userType", "oldUserType");
                // commit writes synchronously, so the loginStatus check in onResume sees the new
                // value at once.
                editor.commit();

                JSONObject items = new JSONObject(result.toString());
                // The id is read as a string, parsed as a double and cut to an int, e.g. "1024.0"
                // becomes 1024 and is stored as "1024".
                Integer userId = (int) (Double.valueOf(items.getString("userId")).doubleValue());
                String userIdStr = Integer.toString(userId);

                //用户登录成功，填充用户信息
                UserInfoData.getInstance().putUserId(userIdStr);
                // Token and phone number are filed under that id, which putUserId has just made
                // the current user.
                UserInfoData.getInstance().putUserInfoValue(userIdStr,
                        items.getString("userAccessToken"), "userAccessToken");
                UserInfoData.getInstance().putUserInfoValue(userIdStr, mPhoneNum, "userPhoneNumber");
                UserInfoData.getInstance().putUserInfoValue(userIdStr, "oldUserType", "userType");

                
                // With a chosen phone, the "bussiness" flag decides the path: unset fetches the
                // contract with the new token, set goes straight to the dialog; the loading dialog
                // stays up until ContractCallBack dismisses it.
                if (choosedPhone) {
                    if (!mPreferences.getBoolean("bussiness", false)) {
                        ApiClient.getApiClient(items.getString("userAccessToken"))
                                .getContractInfo(Integer.parseInt(userIdStr), ContractCallBack);
                    } else {
                        alertDialog();
                    }

                } else {

                    // Without a chosen phone the login is handed back to the caller as a result
                    // carrying the intent.
                    setResult(Constants.LOGIN_REQUEST_CODE, intent);
                    finish();
                }

            } catch (JSONException e) {
                // A malformed response is only printed; the screen stays open with its current
                // input.
                e.printStackTrace();
            }
        }

    };

    /**
     * Result of the contract lookup made after a login with a chosen phone.
     */
    Callback<Object> ContractCallBack = new Callback<Object>() {

        @Override
        public void failure(RetrofitError err) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Only an error body whose errorCode is "322302" opens the business process page; a
            // missing body, an unparsable body or any other code falls through to the toast.
            try {
                if (err.getBody() != null) {
                    JSONObject eObject = new JSONObject(err.getBody().toString());
                    if (eObject.getString("errorCode").equals("322302")) {
                        gotoBusinessProcessNotePage();
                        return;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Util.toastMessage(getString(R.string.str_connect_failed), getApplicationContext());

        }

        // Parses the contract into HomePageDataUtils, sets the "bussiness" flag so later logins
        // with a chosen phone skip this request, and stores contractId and idCardNumber under the
        // current user id that the login callback set.
        @Override
        public void success(Object result, Response response) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            //添加合约信息
            HomePageDataUtils.getInstance().setContractData(
                    HomePageDataUtils.getInstance().initContractData(result.toString()));
            //已经办理业务在配置文件中写一个标记
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("bussiness", true);
            editor.commit();
            //为用户初始化各种信息
            String userId = UserInfoData.getInstance().getCurrentUserId();
            UserInfoData.getInstance().putUserInfoValue(userId,
                    HomePageDataUtils.getInstance().getContractData().getContractId(), "contractId");
            UserInfoData.getInstance().putUserInfoValue(userId,
                    HomePageDataUtils.getInstance().getContractData().getIdCardNumber(), "idCardNumber");

            alertDialog();

        }
    };

    ClientResultListener<Object> listener = new ClientResultListener<Object>() {
        @Override
        public void onFailure(Object result) {
            Util.toastMessage("获取合约信息失败!", OldUserLoginActivity.this);
        }

        @Override
        public void onSuccess(Object result) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            //添加合约信息
            HomePageDataUtils.getInstance().setContractData(
                    HomePageDataUtils.getInstance().initContractData(result.toString()));
            //已经办理业务在配置文件中写一个标记
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("bussiness", true);
            editor.commit();
            //为用户初始化各种信息
            String userId = UserInfoData.getInstance().getCurrentUserId();
            UserInfoData.getInstance().putUserInfoValue(userId,
                    HomePageDataUtils.getInstance().getContractData().getContractId(), "contractId");

            alertDialog();
        }

    };

    /**
     * 当前合约还没结束的提示
     */
    final void alertDialog() {

        // The dialog's only button runs dialogListener, which leaves this screen for the home
        // page.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("当前合约尚未结束，不能重复办理！");
        alertDialog.setButton("确定", dialogListener);
        alertDialog.show();
    }

    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The result is set before finish so the caller still receives it, and the same
            // intent, still holding startByMenu, is redirected to HomePageActivity.
            setResult(Constants.LOGIN_REQUEST_CODE, intent);
            intent.setClass(OldUserLoginActivity.this, HomePageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets input state; mIsCleanCodeBtnAvailable is left at its field default of false.
        mIsCounting = false;
        mIsLoginBtnAvailable = false;
        mIsCleanPhoneBtnAvailable = false;
        mPhoneNum = "";
        mVerifyCode = "";
        mPhoneNumLen = 0;
        mVerifyCodeLen = 0;
        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
        setContentView(R.layout.old_user_login);
        // Defaults to false, so without the extra a login just returns a result and back closes
        // with the default animation.
        choosedPhone = getIntent().getBooleanExtra("choosedPhone", false);
        // 通用头部文件
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.login_str);
        ((Button) findViewById(R.id.title_left_btn)).setBackgroundResource(R.drawable.title_close_btn_selector);
        ((Button) findViewById(R.id.title_left_btn)).setOnClickListener(this);

        // 登录按钮
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
        mLoginBtn.setOnClickListener(this);

        // 业务用户类型为both或new时才显示新用户登录入口
        ((TextView) findViewById(R.id.new_phone_login_text)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.new_phone_login_text)).setOnClickListener(this);
        // The literal comes first, so a null type from Configuration simply fails both checks.
        if ("both".equals(Configuration.getInstance().readBizUserType())
                || "new".equals(Configuration.getInstance().readBizUserType())) {
            ((TextView) findViewById(R.id.new_phone_login_text)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tip_text)).setVisibility(View.VISIBLE);
        }

        // 获取短信校验码按钮
        mGetVerifyCodeBtn = (VerifyCodeButton) findViewById(R.id.get_message_btn);
        mGetVerifyCodeBtn.setOnClickListener(this);
        // Registers this activity so countingDownFinished runs when the countdown ends.
        mGetVerifyCodeBtn.setCountDownListener(this);

        // 编辑框前面的横线(手机号码)
        phoneImage = (ImageView) findViewById(R.id.phone_edit_title_image);
        // 编辑框前面的横线(短信校验码)
        messageImage = (ImageView) findViewById(R.id.message_edit_title_image);

        // 清空手机号码框的按钮
        mCleanPhoneBtn = (Button) findViewById(R.id.clean_phone);
        mCleanPhoneBtn.setOnClickListener(this);

        // 编辑手机号码
        userPhoneEditText = (InputEditText) findViewById(R.id.phone_input_edit);
        userPhoneEditText.setHint(R.string.input_phone_text);
        // The phone field starts highlighted as the active field, with the code field in its
        // neutral style.
        phoneImage.setImageResource(R.drawable.phone_on_bg);
        userPhoneEditText.setBorderColor("#FF5A54");
        userPhoneEditText.setOnTouchListener(this);
        userPhoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shown first, then hidden again in the empty branch below, so for empty text the
                // button ends up hidden.
                setCleanPhoneNumBtnVisible();

                mPhoneNum = s.toString();// 获取输入的手机号码
                mPhoneNumLen = s.length();// 输入手机号码的长度

                // 输入框有数据
                if (mPhoneNumLen > 0) {
                    setCleanPhoneNumBtnVisible();

                    // 输入手机号码与验证码均满足条件,允许登录
                    if (mPhoneNumLen == 11 && mVerifyCodeLen >= 4) {
                        setLoginBtnAvailable();
                    } else {
                        setLoginBtnUnavailable();
                    }
                } else if (mPhoneNumLen == 0) {
                    setCleanPhoneNumBtnInvisible();
                    setLoginBtnUnavailable();
                }
            }
        });
        userPhoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moving on to the code field swaps the highlight and hides the phone clear
                // button; returning false keeps the keyboard's default focus move.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    phoneImage.setImageResource(R.drawable.phone_bg);
                    messageImage.setImageResource(R.drawable.message_on_bg);
                    userPhoneEditText.setBorderColor("#BEBEBE");
                    userMessageEditText.setBorderColor("#FF5A54");
                    setCleanPhoneNumBtnInvisible();
                }
                return false;
            }
        });

        // 清空验证码框的按钮
        mCleanVerifyCodeBtn = (Button) findViewById(R.id.clean_code);
        mCleanVerifyCodeBtn.setOnClickListener(this);

        // 编辑短信校验码
        userMessageEditText = (InputEditText) findViewById(R.id.message_input_edit);
        userMessageEditText.setHint(R.string.input_message_text);
        userMessageEditText.setOnTouchListener(this);
        userMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone watcher; the empty branch below hides the button again.
                setCleanVerifyCodeBtnVisible();

                mVerifyCode = s.toString();// 获取输入的验证码
                mVerifyCodeLen = s.length();// 输入验证码的长度

                // 输入框有数据
                if (mVerifyCodeLen > 0) {
                    setCleanVerifyCodeBtnVisible();

                    // 输入手机号码与验证码均满足条件,允许登录
                    if (mVerifyCodeLen >= 4 && mPhoneNumLen == 11) {
                        setLoginBtnAvailable();
                    } else {
                        setLoginBtnUnavailable();
                    }
                } else if (mVerifyCodeLen == 0) {
                    setCleanVerifyCodeBtnInvisible();
                    setLoginBtnUnavailable();
                }
            }
        });
        userMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done removes the code field's highlight; returning false keeps the keyboard's
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    messageImage.setImageResource(R.drawable.message_bg);
                    userMessageEditText.setBorderColor("#BEBEBE");
                    setCleanVerifyCodeBtnInvisible();
                }
                return false;
            }
        });
    }

    @Override
    public void countingDownFinished() {
        // Lets the get-code button send again; onClick checks this flag.
        mIsCounting = false;
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps the dialog window from outliving the activity.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes the screen; super still handles the key afterwards.
            backToLastPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {

        // On the first resume nothing has opened the preferences yet.
        if (null == mPreferences) {
            mPreferences = getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
        }

        //判断用户是否已登录
        // Back from NewUserLoginActivity logged in: its login result goes on to this screen's caller.
        if (mPreferences.getBoolean("loginStatus", false)) {
            // No data intent is attached, unlike the result set after this screen's own login.
            setResult(Constants.LOGIN_REQUEST_CODE);
            finish();
        }

        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching a field makes it the highlighted one and shows its clear button only if it has
        // text; returning false lets the touch still reach the field for cursor and keyboard.
        if (v == userPhoneEditText) {
            phoneImage.setImageResource(R.drawable.phone_on_bg);
            messageImage.setImageResource(R.drawable.message_bg);
            userMessageEditText.setBorderColor("#BEBEBE");
            userPhoneEditText.setBorderColor("#FF5A54");
            // 输入框里面有数据
            if (mPhoneNumLen > 0) {
                setCleanPhoneNumBtnVisible();
            }
            setCleanVerifyCodeBtnInvisible();
        } else if (v == userMessageEditText) {
            phoneImage.setImageResource(R.drawable.phone_bg);
            messageImage.setImageResource(R.drawable.message_on_bg);
            userPhoneEditText.setBorderColor("#BEBEBE");
            userMessageEditText.setBorderColor("#FF5A54");
            // 输入框里面有数据
            if (mVerifyCodeLen > 0) {
                setCleanVerifyCodeBtnVisible();
            }
            setCleanPhoneNumBtnInvisible();
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 头部关闭按钮
            case R.id.title_left_btn: {
                backToLastPage();
                break;
            }

            // 登录按钮
            case R.id.login_btn: {
                // Two gates: the length rule from the watchers, then a successful code send.
                if (mIsLoginBtnAvailable) {
                    if (isMessageSend) {
                        loadingDialog.setDialogText("登录中...");
                        // Checked so a repeated tap does not show the dialog twice.
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        UserLoginClient.createInterface().oldLogin(mPhoneNum, mVerifyCode,loginCallBack);
                    } else {
                        Util.toastMessage("请先获取短信验证码", getApplicationContext());
                    }
                }
                break;
            }

            // 清除手机号码按钮
            case R.id.clean_phone: {
                // setText("") runs the watcher, which hides the clear button and disables login;
                // the fields are also reset here directly.
                userPhoneEditText.setText("");
                mPhoneNum = "";
                mPhoneNumLen = 0;
                break;
            }

            // 清除验证码按钮
            case R.id.clean_code: {
                userMessageEditText.setText("");
                mVerifyCode = "";
                mVerifyCodeLen = 0;
                break;
            }

            // 获取验证码按钮
            case R.id.get_message_btn: {
                // 当手机号码不正确时,给出提示
                if (mPhoneNum == null || mPhoneNum.length() < 11) {
                    Util.toastMessage("手机号码不正确", getApplicationContext());
                    return;
                } else {
                    // mIsCounting is set as soon as the request goes out, so repeated taps send
                    // nothing until the request fails or the countdown ends.
                    if (!mIsCounting) {
                        // 发送验证码
                        loadingDialog.setDialogText("发送短信验证码中...");
                        loadingDialog.show();
                        UserLoginClient.createInterface().sendCode(mPhoneNum, callback);
                        mIsCounting = true;
                    }
                }

                break;
            }

            // 新用户登录入口
            case R.id.new_phone_login_text:
                // This screen stays below the new-user screen; when that one returns after logging
                // in, onResume closes this one.
                startActivity(new Intent(OldUserLoginActivity.this, NewUserLoginActivity.class));

                break;

            default:
                break;
        }
    }

    /**
     * 返回上一页面
     */
    private void backToLastPage() {

        // A chosen phone means a slide-back animation on close; otherwise the default transition
        // is used.
        if (choosedPhone) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        } else {
            finish();
        }

    }

    /**
     * 跳转到办理业务流程界面
     */
    final void gotoBusinessProcessNotePage() {
        // A fresh intent replaces the login one, so startByMenu is not carried over; finish
        // removes this screen from the back stack.
        intent = new Intent();
        intent.setClass(OldUserLoginActivity.this, BusinessProcessNotesPage.class);
        intent.putExtra("userType", "oldUserType");
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();

    }

    /**
     * 设置清除手机号码按钮不可见
     * 
     */
    final void setCleanPhoneNumBtnInvisible() {
        // The flag check skips redundant setVisibility calls, since the watchers call these
        // helpers on every keystroke.
        if (mIsCleanPhoneBtnAvailable) {

            // 使按钮不可见
            mCleanPhoneBtn.setVisibility(View.INVISIBLE);
            mIsCleanPhoneBtnAvailable = false;
        }
    }

    /**
     * 设置清除手机号码按钮可见
     * 
     */
    final void setCleanPhoneNumBtnVisible() {
        if (!mIsCleanPhoneBtnAvailable) {

            // 使按钮可见
            mCleanPhoneBtn.setVisibility(View.VISIBLE);
            mIsCleanPhoneBtnAvailable = true;
        }
    }

    /**
     * 设置清除验证码按钮不可见
     * 
     */
    final void setCleanVerifyCodeBtnInvisible() {
        if (mIsCleanCodeBtnAvailable) {
            // 使按钮不可见
            mCleanVerifyCodeBtn.setVisibility(View.INVISIBLE);
            mIsCleanCodeBtnAvailable = false;
        }
    }

    /**
     * 设置清除验证码按钮可见
     * 
     */
    final void setCleanVerifyCodeBtnVisible() {
        if (!mIsCleanCodeBtnAvailable) {
            // 使按钮可见
            mCleanVerifyCodeBtn.setVisibility(View.VISIBLE);
            mIsCleanCodeBtnAvailable = true;
        }
    }

    /**
     * 设置登录按钮可点击
     * 
     */
    final void setLoginBtnAvailable() {
        // Only the background and the flag change; onClick reads the flag to decide whether a tap
        // logs in.
        if (!mIsLoginBtnAvailable) {
            // 使按钮可点击
            mLoginBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
            mIsLoginBtnAvailable = true;
        }
    }

    /**
     * 设置登录按钮不可以点击
     * 
     */
    final void setLoginBtnUnavailable() {
        // Counterpart of the method above, restoring the unclickable background.
        if (mIsLoginBtnAvailable) {
            // 使按钮不可以点击
            mLoginBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
            mIsLoginBtnAvailable = false;
        }
    }

}
