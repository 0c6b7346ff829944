/*
 * Shows one contract's detail screen and lets the user act on it. onResume picks the contract to
 * show, either a history entry chosen by intent position or none for the current contract, and
 * starts ContractDetialAsynctask. initUI then fills the text fields and builds a timeline of
 * process rows from HomePageDataUtils. It also uses the contract status to choose which panels and
 * buttons appear. Clicks lead to payment, bank-card change, business steps, or a cancel dialog
 * whose confirm button calls deleteContract and clears stored contract state. A touch-driven
 * Handler loop compares two header positions to pin a copy of the header while scrolling.
 */
package com.talridex.zerobuyphone.contractshistory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.businesspages.BusinessStep2Page;
import com.talridex.zerobuyphone.businesspages.InformationSupplementPage;
import com.talridex.zerobuyphone.commoncontrols.CircleSeekBar;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.paymentdetail.PaymentDetailActivity;
import com.talridex.zerobuyphone.updatenewcard.UpdateNewCardPageStep1;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.webdatatype.ContractInfoData;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for its own buttons and layouts and as the touch listener for the
 * scroll view.
 */
public class ContractDetailActivity extends BaseActivity implements
        OnClickListener, OnTouchListener {
    /**
     * Base for the ids given to timeline rows: row i gets START_ID + i, so row 0 is 30000 and row
     * 1 is 30001, and row 1 uses 30000 in its BELOW rule.
     */
    private static final int START_ID = 30000;
    /**
     * Contract being shown; initUI, onClick and the cancel callback all read it, so it must be
     * non-null before any of them run. onResume sets it to a history entry or to null, and
     * setContractDetailData is the shown way to assign it otherwise.
     */
    ContractInfoData contractDetailData;
    private Button changeNewCardButton;
    private Button oneButtonContinueHandle;
    private TextView phoneText;
    private TextView addressText;
    /**
     * Opened in onCreate on the zerobuyphone.pref file; holds the bussiness, userType and
     * loginStatus flags that onClick reads and that a successful cancellation rewrites.
     */
    SharedPreferences mPreferences;
    private Button continueButton;
    private Button canelButton;
    private LinearLayout buttonGroupLayout;
    /**
     * Shown at the start of onResume and dismissed by initUI or by either result of the cancel
     * request.
     */
    LoadingDialog loadingDialog;
    /**
     * Screen coordinates filled by the header check in handler; only index 1, the y value, is
     * compared.
     */
    int[] moveHeaderLocation = new int[2];
    int[] staticHeaderLocation = new int[2];
    LinearLayout staticHeader, moveHeader;
    ScrollView homeScrollView;
    /**
     * Set only in case 12 of initUI and false by default, so the change-card click does nothing
     * for any other status.
     */
    private boolean isChangeNewCardClickable;
    /**
     * Shared by both buttons of the cancel dialog; only the positive button sends a request, while
     * the negative one falls to default and just lets the dialog close.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                // The loading dialog stays up until the request ends, since both callbacks dismiss
                // it.
                loadingDialog.show();
                Callback<Object> deleteCallback = new Callback<Object>() {
                    @Override
                    public void failure(RetrofitError error) {
                        loadingDialog.dismiss();
                        // A response body means the server answered with an error, which
                        // WebErrorHandler turns into a message; with no body there was no reply,
                        // so a generic connection-failed toast is shown.
                        if (error.getBody() != null) {
                            WebErrorHandler.handleErrorMessage(error.getBody()
                                    .toString(), ContractDetailActivity.this);
                        } else {
                            Util.toastMessage(
                                    getString(R.string.str_connect_failed),
                                    getApplicationContext());
                        }
                    }

                    @Override
                    public void success(Object result, Response response) {
                        Util.toastMessage("取消合约成功",
                                getApplicationContext());
                        loadingDialog.dismiss();
                        // Storing -1 marks that the current user has no active contract, replacing
                        // the id initUI stored for this contract.
                        UserInfoData
                                .getInstance()
                                .putUserInfoValue(
                                        UserInfoData.getInstance()
                                                .getCurrentUserId(),
                                        -1, "contractId");
                        SharedPreferences.Editor editor = mPreferences.edit();
                        // Clears the business flag that onClick checks before opening
                        // BusinessStep2Page.
                        editor.putBoolean("bussiness", false);
                        // A missing userType defaults to oldUserType, so only a stored newUserType
                        // also logs the user out.
                        if (mPreferences.getString("userType", "oldUserType")
                                .equals("newUserType")) {
                            editor.putBoolean("loginStatus", false);
                            // setResult must come before finish so the calling activity receives
                            // NEW_USER_LOGINOUT_REQUEST_CODE.
                            setResult(Constants.NEW_USER_LOGINOUT_REQUEST_CODE);
                        }
                        // commit writes the flags synchronously, so they are saved before the
                        // activity closes.
                        editor.commit();
                        finish();
                    }
                };
                // The client is built with the current user's stored access token, and the
                // contract id comes from contractDetailData.
                ApiClient.getApiClient(
                        UserInfoData
                                .getInstance()
                                .getUserInfoStrValue(
                                        UserInfoData.getInstance()
                                                .getCurrentUserId(),
                                        "userAccessToken"))
                        .deleteContract(contractDetailData.getContractId(),
                                deleteCallback);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Fills the screen from contractDetailData and HomePageDataUtils, so both must hold loaded
     * data first; dismissing loadingDialog here ends the wait started in onResume. Later steps
     * override earlier ones: the status switch sets panel visibility, then the need-pay check at
     * the end forces the two-button group on top of whatever the switch chose.
     */
    public void initUI() {
        loadingDialog.dismiss();
        // A contract that still needs payment shows the waiting-for-payment text instead of its
        // status name.
        if (contractDetailData.isNeddPay())
            ((TextView) findViewById(R.id.user_status_text))
                    .setText("等待支付");
        else
            ((TextView) findViewById(R.id.user_status_text)).setText(""
                    + contractDetailData.getContractStatusCN());
        // Opening the current contract records its id as the current user's contractId; a history
        // contract leaves it. A successful cancellation resets it to -1.
        if (!getIntent().getBooleanExtra("isHistoryContract", false))
            UserInfoData.getInstance().putUserInfoValue(
                    UserInfoData.getInstance().getCurrentUserId(),
                    contractDetailData.getContractId(), "contractId");
        ((TextView) findViewById(R.id.contract_number_text)).setText(""
                + contractDetailData.getContractNumber());
        ((ImageView) findViewById(R.id.phone_log))
                .setImageBitmap(HomePageDataUtils.getInstance()
                        .getContractPhoneBitmap());
        ((TextView) findViewById(R.id.phone_name_text)).setText(contractDetailData
                .getModel().getBrand()
                + contractDetailData.getModel().getModel());
        ((TextView) findViewById(R.id.phone_info_text)).setText(""
                + contractDetailData.getModel().getEdition());
        ((TextView) findViewById(R.id.order_info_text)).setText(""
                + contractDetailData.getPackages().getContractPayData());
        ((TextView) findViewById(R.id.phone_number_text)).setText(""
                + contractDetailData.getPhoneNumber());
        ((TextView) findViewById(R.id.phone_number_text)).setText(""
                + contractDetailData.getPhoneNumber());
        ((TextView) findViewById(R.id.user_name_info_text)).setText(""
                + contractDetailData.getUserInfo());
        // Clearing first keeps rows from piling up, since onResume reloads and initUI can run on
        // every resume.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.contract_check_layout);
        relativeLayout.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        // one row per process step, stacked below each other by id
        for (int i = 0; i < HomePageDataUtils.getInstance().getProcess().size(); i++) {
            RelativeLayout processRow = (RelativeLayout) layoutInflater
                    .inflate(R.layout.contract_check_layout, null);
            processRow.setId(i + START_ID);
            // Row height grows with the description because integer division counts 15-character
            // chunks. For a 32-character description, 32 / 15 = 2, so (2 + 2) * 20 + 100 = 180
            // pixels; an empty description gets 140.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    ((HomePageDataUtils.getInstance().getProcess().get(i)
                            .getDescription().length() / 15) + 2) * 20 + 100);
            // Row 0 stays at the top of the layout; every other row is placed below the row before
            // it by id.
            if (i != 0) {
                layoutParams.addRule(RelativeLayout.BELOW, i + START_ID - 1);
            }
            relativeLayout.addView(processRow, layoutParams);
            // Only the first row keeps its normal text color and gets the status_dot image, and
            // every later row is greyed. The dot is looked up through the activity rather than
            // through processRow, so it finds the first status_dot in the whole view tree.
            if (i != 0)
                ((TextView) processRow.findViewById(R.id.contract_status))
                        .setTextColor(getResources().getColor(R.color.grey));
            else {
                ((ImageView) ContractDetailActivity.this
                        .findViewById(R.id.status_dot))
                        .setImageResource(R.drawable.status_dot);
            }
            ((TextView) processRow.findViewById(R.id.contract_status))
                    .setText(""
                            + HomePageDataUtils.getInstance().getProcess()
                                    .get(i).getDescription());
            ((TextView) processRow.findViewById(R.id.contract_time))
                    .setText(""
                            + HomePageDataUtils.getInstance().getProcess()
                                    .get(i).getProcessDatetime());
        }
        // Tapping the payment circle opens PaymentDetailActivity for this contract.
        RelativeLayout paymentCircleLayout = (RelativeLayout) findViewById(R.id.contract_circle_layout);
        paymentCircleLayout.setOnClickListener(this);
        TextView remainTimeTextView = (TextView) paymentCircleLayout
                .findViewById(R.id.least_time_text);
        TextView totalTimeTextView = (TextView) paymentCircleLayout
                .findViewById(R.id.totail_time_text);
        CircleSeekBar bar = (CircleSeekBar) paymentCircleLayout
                .findViewById(R.id.circular_seek_bar);
        RelativeLayout cardInfoLayout = (RelativeLayout) findViewById(R.id.card_info_layout);
        View line = findViewById(R.id.line);
        LinearLayout userNameLayout = (LinearLayout) findViewById(R.id.user_name_layout);
        LinearLayout addressLayout = (LinearLayout) findViewById(R.id.adress_layout);
        // Each status decides which of these appear: the payment circle, the button group, the
        // single continue button, the change-card button and the contact and card sections. A
        // status with no case here leaves those views as the layout or an earlier call left them.
        switch (contractDetailData.getContractStatus()) {
        // Status 0 shows only the two-button group and hides the card, line, name and address
        // sections.
        case 0:
            oneButtonContinueHandle.setVisibility(View.GONE);
            buttonGroupLayout.setVisibility(View.VISIBLE);
            paymentCircleLayout.setVisibility(View.GONE);
            cardInfoLayout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            break;
        // Statuses 2, 3, 5 and 7 hide every action button and fill the contact phone, address,
        // bank-card image and card tail.
        case 2:
        case 3:
        case 5:
        case 7:
            oneButtonContinueHandle.setVisibility(View.GONE);
            buttonGroupLayout.setVisibility(View.GONE);
            paymentCircleLayout.setVisibility(View.GONE);
            changeNewCardButton.setVisibility(View.GONE);

            phoneText.setText(contractDetailData.getContactTel());
            addressText.setText(contractDetailData.getAddress());
            ((ImageView) findViewById(R.id.card_image))
                    .setImageBitmap(HomePageDataUtils.getInstance()
                            .getBankCardBitmap());
            ((TextView) findViewById(R.id.card_end_text))
                    .setText(contractDetailData.getEndCardNumber());
            break;
        // Status 4 is the only case that shows the single continue button; its click opens
        // InformationSupplementPage when the bussiness flag is set.
        case 4:
            oneButtonContinueHandle.setVisibility(View.VISIBLE);
            buttonGroupLayout.setVisibility(View.GONE);
            paymentCircleLayout.setVisibility(View.GONE);

            changeNewCardButton.setVisibility(View.GONE);

            phoneText.setText(contractDetailData.getContactTel());
            addressText.setText(contractDetailData.getAddress());
            ((ImageView) findViewById(R.id.card_image))
                    .setImageBitmap(HomePageDataUtils.getInstance()
                            .getBankCardBitmap());
            ((TextView) findViewById(R.id.card_end_text))
                    .setText(contractDetailData.getEndCardNumber());
            break;
        case 6:
            paymentCircleLayout.setVisibility(View.GONE);
            changeNewCardButton.setVisibility(View.GONE);
            oneButtonContinueHandle.setVisibility(View.GONE);
            buttonGroupLayout.setVisibility(View.GONE);

            phoneText.setText(contractDetailData.getContactTel());
            addressText.setText(contractDetailData.getAddress());
            ((ImageView) findViewById(R.id.card_image))
                    .setImageBitmap(HomePageDataUtils.getInstance()
                            .getBankCardBitmap());
            ((TextView) findViewById(R.id.card_end_text))
                    .setText(contractDetailData.getEndCardNumber());
            break;
        // Status 21 shows payment progress and, unlike the earlier cases, hides the sections whose
        // data is absent.
        case 21:
            paymentCircleLayout.setVisibility(View.VISIBLE);
            remainTimeTextView.setText("" + contractDetailData.getPaidPeriod());
            totalTimeTextView.setText("/"
                    + contractDetailData.getPackages().getTotalPeriod());
            // Degrees of progress out of 360, computed with integer arithmetic, so totalPeriod
            // must be non-zero. With 6 of 24 periods paid, 6 * 360 / 24 = 90; with 7 of 24, 2520 /
            // 24 = 105.
            bar.setCircular(contractDetailData.getPaidPeriod() * 360
                    / contractDetailData.getPackages().getTotalPeriod());
            bar.barAnimation();
            oneButtonContinueHandle.setVisibility(View.GONE);

            buttonGroupLayout.setVisibility(View.GONE);

            changeNewCardButton.setVisibility(View.GONE);
            // null is checked first so equals never runs on a missing address. The literal text
            // null and an empty string also count as no address and hide the line, name and
            // address sections.
            if (contractDetailData.getAddress() == null
                    || contractDetailData.getAddress().equals("null")
                    || contractDetailData.getAddress().isEmpty()) {
                line.setVisibility(View.GONE);
                userNameLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
            } else {
                phoneText.setText(contractDetailData.getContactTel());
                addressText.setText(contractDetailData.getAddress());
            }
            // With no cached bank-card image the whole card section is hidden rather than showing
            // an empty image.
            if (HomePageDataUtils.getInstance().getBankCardBitmap() == null) {
                cardInfoLayout.setVisibility(View.GONE);
            } else {
                ((ImageView) findViewById(R.id.card_image))
                        .setImageBitmap(HomePageDataUtils.getInstance()
                                .getBankCardBitmap());
                ((TextView) findViewById(R.id.card_end_text))
                        .setText(contractDetailData.getEndCardNumber());
            }
            break;
        // Status 12 is the only case that shows the change-card button. A bank-card change status
        // of 0 or 3 makes it red and clickable; any other value makes it white and inert.
        case 12:
            paymentCircleLayout.setVisibility(View.VISIBLE);
            changeNewCardButton.setVisibility(View.VISIBLE);
            if (contractDetailData.getChangeBankCardStatus() == 0
                    || contractDetailData.getChangeBankCardStatus() == 3) {
                isChangeNewCardClickable = true;
                changeNewCardButton
                        .setTextColor(getResources().getColor(R.color.red));
                changeNewCardButton
                        .setBackgroundResource(R.drawable.change_new_card_button_style);
            } else {
                isChangeNewCardClickable = false;
                changeNewCardButton.setTextColor(getResources().getColor(
                        R.color.white));
                changeNewCardButton
                        .setBackgroundResource(R.drawable.change_new_card_button_unclick_style);
            }
            oneButtonContinueHandle.setVisibility(View.GONE);

            buttonGroupLayout.setVisibility(View.GONE);
            phoneText.setText(contractDetailData.getContactTel());
            addressText.setText(contractDetailData.getAddress());
            ((ImageView) findViewById(R.id.card_image))
                    .setImageBitmap(HomePageDataUtils.getInstance()
                            .getBankCardBitmap());
            ((TextView) findViewById(R.id.card_end_text))
                    .setText(contractDetailData.getEndCardNumber());
            remainTimeTextView.setText(""
                    + contractDetailData
                            .getPaidPeriod());
            totalTimeTextView.setText("/"
                    + contractDetailData
                            .getPackages().getTotalPeriod());
            // The same rule applies: 360 degrees for a full term, and totalPeriod must be
            // non-zero.
            bar.setCircular(contractDetailData
                    .getPaidPeriod()
                    * 360
                    / contractDetailData
                            .getPackages().getTotalPeriod());
            bar.barAnimation();
            break;
        // Status 11 shows no progress circle but otherwise follows the same hide-when-absent rules
        // as status 21.
        case 11:
            paymentCircleLayout.setVisibility(View.GONE);
            oneButtonContinueHandle.setVisibility(View.GONE);

            buttonGroupLayout.setVisibility(View.GONE);

            changeNewCardButton.setVisibility(View.GONE);
            if (contractDetailData.getAddress() == null
                    || contractDetailData.getAddress().equals("null")
                    || contractDetailData.getAddress().isEmpty()) {
                line.setVisibility(View.GONE);
                userNameLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
            } else {
                phoneText.setText(contractDetailData.getContactTel());
                addressText.setText(contractDetailData.getAddress());
            }
            if (HomePageDataUtils.getInstance().getBankCardBitmap() == null) {
                cardInfoLayout.setVisibility(View.GONE);
            } else {
                ((ImageView) findViewById(R.id.card_image))
                        .setImageBitmap(HomePageDataUtils.getInstance()
                                .getBankCardBitmap());
                ((TextView) findViewById(R.id.card_end_text))
                        .setText(contractDetailData.getEndCardNumber());
            }
            break;
        case 31:
            // Status 31 shows the circle only once at least one period is paid; with 0 paid it
            // stays hidden.
            if (contractDetailData.getPaidPeriod() > 0) {
                paymentCircleLayout.setVisibility(View.VISIBLE);
                remainTimeTextView.setText(""
                        + contractDetailData.getPaidPeriod());
                totalTimeTextView.setText("/"
                        + contractDetailData.getPackages().getTotalPeriod());
                bar.setCircular(contractDetailData.getPaidPeriod() * 360
                        / contractDetailData.getPackages().getTotalPeriod());
                bar.barAnimation();
            } else {
                paymentCircleLayout.setVisibility(View.GONE);
            }
            oneButtonContinueHandle.setVisibility(View.GONE);
            buttonGroupLayout.setVisibility(View.GONE);
            changeNewCardButton.setVisibility(View.GONE);

            if (contractDetailData.getAddress() == null
                    || contractDetailData.getAddress().equals("null")
                    || contractDetailData.getAddress().isEmpty()) {
                line.setVisibility(View.GONE);
                userNameLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
            } else {
                phoneText.setText(contractDetailData.getContactTel());
                addressText.setText(contractDetailData.getAddress());
            }
            if (HomePageDataUtils.getInstance().getBankCardBitmap() == null) {
                cardInfoLayout.setVisibility(View.GONE);
            } else {
                ((ImageView) findViewById(R.id.card_image))
                        .setImageBitmap(HomePageDataUtils.getInstance()
                                .getBankCardBitmap());
                ((TextView) findViewById(R.id.card_end_text))
                        .setText(contractDetailData.getEndCardNumber());
            }
            break;
        }
        // Runs after the switch, so a contract needing payment always ends with the button group
        // visible and the continue button relabelled for immediate payment, whatever its status
        // set.
        if (contractDetailData.isNeddPay()) {
            oneButtonContinueHandle.setVisibility(View.GONE);
            buttonGroupLayout.setVisibility(View.VISIBLE);
            continueButton.setText("立即支付");
        }
    }

    /**
     * One handler for all clickable views wired in onCreate and initUI, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            finish();
            // Called after finish so the closing screen slides out to the right.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            break;
        case R.id.contract_circle_layout:
            Intent toPayMent = new Intent(ContractDetailActivity.this,
                    PaymentDetailActivity.class);
            toPayMent.putExtra("contractId", contractDetailData.getContractId());
            startActivity(toPayMent);
            break;
        case R.id.change_new_card_button:
            if (isChangeNewCardClickable) {
                Intent intent = new Intent(ContractDetailActivity.this,
                        UpdateNewCardPageStep1.class);
                // The card tail is passed to the change flow as bankCardTailNum.
                intent.putExtra("bankCardTailNum",
                        contractDetailData.getEndCardNumber());
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
            break;
        case R.id.one_button_continue_handle:
            // Both branches need the bussiness flag. Status 0 restarts the business flow as a new
            // user from the home page, status 4 goes to InformationSupplementPage, and any other
            // case does nothing.
            if (mPreferences.getBoolean("bussiness", false)
                    && contractDetailData.getContractStatus() == 0) {
                Intent intent = new Intent(ContractDetailActivity.this,
                        BusinessStep2Page.class);
                intent.putExtra("IsFromHomePage", true);
                intent.putExtra("userType", "newUserType");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            } else if (mPreferences.getBoolean("bussiness", false)
                    && contractDetailData.getContractStatus() == 4) {
                Intent intent = new Intent(ContractDetailActivity.this,
                        InformationSupplementPage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
            break;
        case R.id.continue_handle_button:
            // Payment takes priority over the business flow, and with neither the click does
            // nothing. The business branch forwards the current user's stored userType.
            if (contractDetailData.isNeddPay()) {
                Intent intent = new Intent(ContractDetailActivity.this,
                        PaymentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            } else if (mPreferences.getBoolean("bussiness", false)) {
                Intent intent = new Intent(ContractDetailActivity.this,
                        BusinessStep2Page.class);
                intent.putExtra(
                        "userType",
                        UserInfoData.getInstance().getUserInfoStrValue(
                                UserInfoData.getInstance().getCurrentUserId(),
                                "userType"));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
            break;
        case R.id.cancel_contract_button:
            // Confirming calls listener with BUTTON_POSITIVE, which starts the delete request; the
            // second button maps to BUTTON_NEGATIVE.
            AlertDialog dailog = new AlertDialog.Builder(this).create();
            dailog.setMessage("是否取消签约？");
            dailog.setButton("确定", listener);
            dailog.setButton2("取消", listener);
            dailog.show();
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds views and listeners only; loading the data waits for onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_detail);
        changeNewCardButton = (Button) findViewById(R.id.change_new_card_button);
        changeNewCardButton.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.phone_text);
        addressText = (TextView) findViewById(R.id.address_text);
        mPreferences = getSharedPreferences("zerobuyphone.pref",
                Context.MODE_PRIVATE);
        loadingDialog = new LoadingDialog(ContractDetailActivity.this,
                R.style.DialogStyle);
        ((Button) findViewById(R.id.title_left_btn)).setOnClickListener(this);
        staticHeader = (LinearLayout) findViewById(R.id.static_text_contract);
        moveHeader = (LinearLayout) findViewById(R.id.move_text_contract);
        homeScrollView = (ScrollView) findViewById(R.id.home_scroll_view);
        // The static header starts hidden until the scroll check shows it.
        staticHeader.setVisibility(View.GONE);
        // Touches on the scroll view start the header check in handler.
        homeScrollView.setOnTouchListener(this);
        oneButtonContinueHandle = (Button) findViewById(R.id.one_button_continue_handle);
        continueButton = (Button) findViewById(R.id.continue_handle_button);
        canelButton = (Button) findViewById(R.id.cancel_contract_button);
        oneButtonContinueHandle.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        canelButton.setOnClickListener(this);
        buttonGroupLayout = (LinearLayout) findViewById(R.id.button_group);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with the same slide-out animation as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from the payment or card screens reloads the
        // contract. A history contract comes from the HomePageDataUtils history list at the intent
        // position, which defaults to 0; otherwise the task receives null.
        loadingDialog.show();
        boolean isHistoryContract = getIntent().getBooleanExtra(
                "isHistoryContract", false);
        if (isHistoryContract) {
            int position = getIntent().getIntExtra(
                    "history_contract_position", 0);
            contractDetailData = HomePageDataUtils.getInstance()
                    .getHistoryData().get(position);
        } else {
            contractDetailData = null;
        }
        ContractDetialAsynctask asyn = new ContractDetialAsynctask(this,
                contractDetailData, UserInfoData.getInstance());
        asyn.execute();
        super.onResume();
    }

    /**
     * Message code shared by onTouch, the repeating post in handler and removeMessages in
     * onDestroy.
     */
    int touchEventId = -9983761;
    // keeps polling the header positions while scrolling to pin the static header
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == touchEventId) {
                // Each handled message queues the next one 5 ms later. Once the first touch starts
                // it, the header check keeps repeating on its own, even after the finger lifts and
                // the scroll settles, until onDestroy removes it.
                handler.sendMessageDelayed(
                        handler.obtainMessage(touchEventId,
                                homeScrollView), 5);
                moveHeader.getLocationOnScreen(moveHeaderLocation);
                staticHeader.getLocationOnScreen(staticHeaderLocation);
                // A smaller y is higher on screen, so the static copy shows once the moving
                // header's top reaches or passes the static header's top. For example, moving
                // header at y 120 and static at y 150 shows it, and moving header at 200 hides it
                // again.
                if (moveHeaderLocation[1] <= staticHeaderLocation[1]) {
                    staticHeader.setVisibility(View.VISIBLE);
                } else {
                    staticHeader.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Move, up and cancel each post a check 5 ms later; other actions such as down post
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            handler.sendMessageDelayed(
                    handler.obtainMessage(touchEventId,
                            v), 5);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.sendMessageDelayed(
                    handler.obtainMessage(touchEventId,
                            v), 5);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.sendMessageDelayed(
                    handler.obtainMessage(touchEventId,
                            v), 5);
        }
        // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removing the pending check stops the self-reposting loop from touching views after the
        // activity is gone.
        handler.removeMessages(touchEventId);
        super.onDestroy();
    }

    /**
     * Assigns the contract that initUI and the click handlers read.
     */
    public void setContractDetailData(ContractInfoData contractDetailData) {
        this.contractDetailData = contractDetailData;
    }

}
