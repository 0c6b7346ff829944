/*
 * Runs step one of the zero-cost phone signup, where the user enters the phone owner's name and an
 * 18-character ID number before a contract is created. The two text watchers and the clear buttons
 * keep mUserName, mIdentity and their lengths current, and switch the "next" button on only when
 * the name is non-empty and the ID has exactly 18 characters. A click on "next" reads the token,
 * edId and bpId, then for the "oldUserType" user type runs a qualification check. That check's
 * success callback starts contract creation, and that callback's success stores the results and
 * opens step two. Both callbacks share loadingDialog and the input fields, which onCreate must set
 * up before any of them run.
 */
package com.talridex.zerobuyphone.businesspages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.commoncontrols.InputEditComponent;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.commoncontrols.OnEditTextCleanTxtListener;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.UserLoginClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 零元购机业务办理--步骤一(用户输入信息页面)
 * @文件名: BusinessStep1Page.java
 */
public class BusinessStep1Page extends BaseActivity implements
        View.OnClickListener, OnEditTextCleanTxtListener {
    // 手机持有人
    InputEditComponent mOwnerNameEdit;
    // 手机持有人身份证号码
    InputEditComponent mOwnerIdentityEdit;
    // 老用户办理业务时用
    private String mUserType;
    // 用户名字
    String mUserName;
    // 用户名字符长度
    int mNameLength;
    // 用户身份证号
    String mIdentity;
    // 用户身份证号码长度
    int mIdentityLength;
    // 下一步按钮
    private Button mNextStepBtn;
    // 办理业务等待提示框
    LoadingDialog loadingDialog;
    // 用户token标识
    String userAccessToken;
    // 合约有效期
    int signDeadline;
    // 合约id
    int edId;
    // 业务信息id
    int bpId;
    // 判断"下一步"按钮是否可用
    private boolean mIsNextBtnAvailable;
    /**
     * Opened in onCreate on "zerobuyphone.pref"; it supplies fallback edId/bpId values and
     * receives the "bussiness" flag after a contract is created.
     */
    SharedPreferences mPreferences;
    // 提交间隔时间
    private long mLastClickTime;
    // 用户id标识
    String userId;
    // 创建合约信息回调
    Callback<Object> createContractsCallBack = new Callback<Object>() {

        // The dialog is closed first so that no error path leaves it on screen; a server body is
        // passed to WebErrorHandler as text, and a failure with no body gets a generic retry
        // toast.
        @Override
        public void failure(RetrofitError error) {
            loadingDialog.dismiss();
            if (error.getBody() != null) {
                String errorMessage = error.getBody().toString();
                WebErrorHandler.handleErrorMessage(errorMessage,
                        getApplicationContext());
            } else {
                Util.toastMessage("用户办理资格审核失败，请重试",
                        getApplicationContext());
            }
        }

        @Override
        public void success(Object object, Response response) {
            loadingDialog.dismiss();
            try {
                // 保存"业务办理成功"这个状态
                SharedPreferences.Editor editor = mPreferences.edit();
                // The flag is committed before the response is parsed, so it stays set even if
                // parsing then fails.
                editor.putBoolean("bussiness", true);
                editor.commit();

                String jsonStr = object.toString();
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Each value is read as a string, parsed as a double and truncated to int, so a
                // response of "contractId":"37.0" yields 37, and a fractional deadline of 12.9
                // becomes 12.
                double cont = Double.valueOf(jsonObject.getString("contractId"));
                double dead = Double.valueOf(jsonObject.getString("deadline"));
                int contractId = (int) cont;
                signDeadline = (int) dead;
                // The values are stored under the userId read in onCreate; edId and bpId are the
                // ones resolved at click time, so values taken from the preferences fallback are
                // written back into the user info here.
                UserInfoData.getInstance().putUserInfoValue(userId, contractId,
                        "contractId");
                UserInfoData.getInstance().putUserInfoValue(userId, edId,
                        "edId");
                UserInfoData.getInstance().putUserInfoValue(userId, bpId,
                        "bpId");
                UserInfoData.getInstance().putUserInfoValue(userId, mUserName,
                        "userName");
                UserInfoData.getInstance().putUserInfoValue(userId, mIdentity,
                        "idCardNumber");
                // 跳转到步骤二
                goToBizStep2Page();
            } catch (JSONException ex) {
                // On a parse failure the dialog is already closed and the page does not move on to
                // step two; the user is told the check failed.
                ex.printStackTrace();
                Util.toastMessage("用户办理资格审核失败，请重试",
                        getApplicationContext());
            }
        }
    };
    // 判断用户是否满足办理零元购机资格回调
    private Callback<Object> BizQualificationCallBack = new Callback<Object>() {

        @Override
        public void failure(RetrofitError error) {
            loadingDialog.dismiss();
            if (error.getBody() != null) {
                String errorMessage = error.getBody().toString();
                WebErrorHandler.handleErrorMessage(errorMessage,
                        getApplicationContext());
            } else {
                Util.toastMessage(getString(R.string.str_connect_failed),
                        getApplicationContext());
            }
        }

        // The dialog is left open and only its text changes, because the second request follows at
        // once; it reuses the token, IDs, name and ID number captured when "next" was clicked.
        @Override
        public void success(Object modelResponse, Response response) {
            // 创建业务合约
            loadingDialog.setDialogText("创建业务合约信息中...");
            UserLoginClient.createInterface(userAccessToken).createContracts(
                    UserInfoData.getInstance().getCurrentUserId(), edId, bpId,
                    mUserName, mIdentity, createContractsCallBack);
        }
    };

    /**
     * Finishing before the transition lets the left-to-right slide play as this page closes.
     */
    private void backToLastPage() {
        this.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 跳转到步骤二页面
     */
    final void goToBizStep2Page() {
        // This page is not finished, so it stays on the back stack beneath step two; deadline
        // carries the value truncated from the contract response.
        Intent intent = new Intent();
        intent.putExtra("userType", mUserType);
        intent.putExtra("deadline", signDeadline);
        intent.putExtra("IsFromHomePage", true);
        intent.setClass(this, BusinessStep2Page.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 初始化编辑框，设置字符长度，输入类型等
     */
    private void initEditText() {
        // 手机持有人输入框
        mOwnerNameEdit = (InputEditComponent) this
                .findViewById(R.id.phone_owner_name_edit);
        // The owner name is limited to 20 characters.
        InputFilter[] ownerNameFilters = { new InputFilter.LengthFilter(20) };
        mOwnerNameEdit.setInputFilters(ownerNameFilters);
        mOwnerNameEdit.setInputSingleLine(true);
        mOwnerNameEdit.setCleanTxtListener(BusinessStep1Page.this);
        mOwnerNameEdit.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is the only place the typed name reaches mUserName, so the request
                // always sends the current text.
                mUserName = s.toString();
                mNameLength = s.length();

                // 判断是否显示清除按钮
                if (mNameLength == 0) {
                    mOwnerNameEdit.hideCleanButton();
                    // Emptying the name disables the button whatever the ID length is.
                    setNextBtnUnavailable();
                } else {
                    mOwnerNameEdit.showCleanButton();
                }

                // 判断"下一步"按钮是否可用
                if (mIdentityLength == 18 && mNameLength > 0) {
                    // This watcher only ever enables here, because a name edit cannot change the
                    // ID; with an 18-character ID already entered, typing "A" turns the button on.
                    setNextBtnAvailable();
                }
            }
        });

        // 身份证号码输入框
        mOwnerIdentityEdit = (InputEditComponent) this
                .findViewById(R.id.phone_owner_identity_edit);
        // The filter makes 18 the maximum, so the exact-18 check below means the ID field is full.
        InputFilter[] ownerIdentityFilters = { new InputFilter.LengthFilter(18) };
        mOwnerIdentityEdit.setInputFilters(ownerIdentityFilters);
        mOwnerIdentityEdit.setInputSingleLine(true);
        mOwnerIdentityEdit.setCleanTxtListener(BusinessStep1Page.this);
        mOwnerIdentityEdit.getEditText().addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mIdentity = s.toString();
                        mIdentityLength = s.length();
                        if (mIdentityLength == 0) {
                            mOwnerIdentityEdit.hideCleanButton();
                        } else {
                            mOwnerIdentityEdit.showCleanButton();
                        }

                        // 判断"下一步"按钮是否可用
                        if (mNameLength > 0 && mIdentityLength == 18) {
                            // Both conditions are re-checked on every ID edit; going from 18 to 17
                            // characters disables the button even if the name is filled.
                            setNextBtnAvailable();
                        } else {
                            setNextBtnUnavailable();
                        }

                    }
                });
    }

    /**
     * 设置下一步按钮为可点击状态
     */
    final void setNextBtnAvailable() {
        // The flag guard means the background is only reset when the state really changes, not on
        // every keystroke.
        if (!mIsNextBtnAvailable) {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
            mIsNextBtnAvailable = true;
        }
    }

    /**
     * 设置下一步按钮为不可点击状态
     */
    final void setNextBtnUnavailable() {
        if (mIsNextBtnAvailable) {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
            mIsNextBtnAvailable = false;
        }
    }

    /**
     * 输入框清除按钮点击事件
     */
    @Override
    public void onCleanTxt(View v) {
        // The switch compares the component ids, so the view passed to this callback must be the
        // component itself; the cached values are reset at once so the button greys out without
        // waiting for a watcher.
        switch (v.getId()) {
        // 手机持有人清除按钮点击事件
        case R.id.phone_owner_name_edit:
            mUserName = "";
            mNameLength = 0;
            setNextBtnUnavailable();
            break;
        // 身份证号码清除按钮点击事件
        case R.id.phone_owner_identity_edit:
            mIdentity = "";
            mIdentityLength = 0;
            setNextBtnUnavailable();
            break;
        default:
            break;
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // 防止点击过快
        if (System.currentTimeMillis() - mLastClickTime > 800) {

            // A click counts only if more than 800 ms have passed since the last counted click; a
            // click inside that window is ignored and does not restart the timer.
            switch (v.getId()) {
            // 返回按钮监听事件
            case R.id.title_left_btn:
                backToLastPage();
                break;
            // 下一步按钮
            case R.id.bottom_btn:

                // The ID length is checked again here as well as the flag, so a stale flag alone
                // cannot send a short ID.
                if (!mIsNextBtnAvailable || mIdentity.length() != 18) {
                    break;
                }

                // 获取用户信息(手机绑定信息)
                userAccessToken = UserInfoData.getInstance()
                        .getUserInfoStrValue(userId, "userAccessToken");
                // -1 serves as the "not found" value; the preferences fallback is used only when
                // both IDs are -1, so edId=5 with bpId=-1 is kept as it is.
                edId = UserInfoData.getInstance().getUserInfoIntValue(userId,
                        "edId");
                bpId = UserInfoData.getInstance().getUserInfoIntValue(userId,
                        "bpId");
                // 若用户信息中未获取到,则在参数文件中读取
                if (edId == -1 && bpId == -1) {
                    edId = mPreferences.getInt("edId", -1);
                    bpId = mPreferences.getInt("bpId", -1);
                }

                // 判断是否为老用户业务办理
                if (mUserType.equals("oldUserType")) {
                    // 判断用户是否满足办理零元购机的资格
                    loadingDialog.setDialogText("业务办理资格审核中...");
                    // The dialog is shown before the request, and each callback path above
                    // dismisses it.
                    loadingDialog.show();
                    // The request is only sent when the user type equals "oldUserType"; for any
                    // other type the click only restarts the 800 ms timer.
                    ApiClient.getApiClient(userAccessToken).getBizQualification(
                            userId, mUserName, mIdentity,
                            BizQualificationCallBack);
                }
                break;
            default:
                break;
            }
            // Updated after every counted click, including back and blocked "next" clicks, so each
            // of them also starts a new 800 ms window.
            mLastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * 方法描述：onCreate方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_step1_page);

        // The user type from the launching intent is kept unchanged and forwarded to step two.
        mUserType = this.getIntent().getStringExtra("userType");
        mUserName = "";
        mNameLength = 0;
        mIdentity = "";
        mIdentityLength = 0;
        signDeadline = 0;

        // 初始状态，"下一步"按钮不可用
        mIsNextBtnAvailable = false;

        // MODE_PRIVATE limits this preferences file to the app.
        mPreferences = this.getSharedPreferences("zerobuyphone.pref",
                Context.MODE_PRIVATE);

        // 初始化loadingDialog
        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);

        // 返回标题
        TextView titleTxt = (TextView) this.findViewById(R.id.tvTitle);
        titleTxt.setText(R.string.str_business_process);
        Button backBtn = (Button) this.findViewById(R.id.title_left_btn);
        backBtn.setOnClickListener(this);

        // 显示"步骤一"提示图标
        ImageView stepOneIcon = (ImageView) this
                .findViewById(R.id.verify_user_info);
        stepOneIcon.setImageResource(R.drawable.dot_on);

        // 提示文字变为红色
        TextView stepOneTips = (TextView) this
                .findViewById(R.id.verify_user_info_hint);
        stepOneTips.setTextColor(Color
                .parseColor(getString(R.color.red)));

        // 提示文字 "请输入用户信息"
        TextView desc = (TextView) this.findViewById(R.id.text);
        desc.setText(R.string.str_input_user_info);

        // 下一步按钮
        mNextStepBtn = (Button) this.findViewById(R.id.bottom_btn);
        mNextStepBtn.setText(R.string.str_next_step);
        // 初始状态，设置"下一步"按钮为灰色，提示用户不能点击
        mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
        // The button always keeps its listener; being "unavailable" is enforced by
        // mIsNextBtnAvailable inside onClick, not by disabling the view.
        mNextStepBtn.setOnClickListener(this);

        // 获取用户信息(手机绑定信息)
        userId = UserInfoData.getInstance().getCurrentUserId();
        // The phone number comes from the user info of the current user and is shown as a label
        // only.
        String phoneNumber = "手机号："
                + UserInfoData.getInstance().getUserInfoStrValue(userId,
                        "userPhoneNumber");
        TextView phoneNumberTxt = (TextView) this
                .findViewById(R.id.phone_number);
        phoneNumberTxt.setText(phoneNumber);

        // 初始化业务编辑框
        initEditText();
    }

    /*
     * 按键监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The page finishes with the slide animation before the event is passed on to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastPage();
        }

        return super.onKeyDown(keyCode, event);
    }
}
