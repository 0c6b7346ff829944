/*
 * Shows one phone model's details and collects the buyer's choice of edition, payment method and
 * plan before handing off to the purchase flow. onCreate requests the model's data, and the
 * success callback stores it in static fields and builds the header, the picture strip and the
 * buttons. On large screens it also builds a second page whose description web view is loaded
 * lazily. The choice dialog is rebuilt each time it opens: it lists the editions, splits each
 * edition's packages into an instalment list and a full-pay list, and shows the list found from
 * the remembered edition and payment positions. Those positions, the chosen texts and edid and
 * bpid are shared by the grid click handlers, the dialog title, the plan bar and the buy button.
 * The buy button stores or passes them on, depending on login state and the configured user type.
 */
package com.talridex.zerobuyphone.phonedetailpage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.businesspages.BusinessProcessNotesPage;
import com.talridex.zerobuyphone.commoncontrols.ExpandableHeightGridView;
import com.talridex.zerobuyphone.commoncontrols.HorizontalScrollLayout;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.commoncontrols.OnViewChangeListener;
import com.talridex.zerobuyphone.commoncontrols.VerticalScrollLayout;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.homepage.dialog.LoginDialog;
import com.talridex.zerobuyphone.login.OldUserLoginActivity;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.utils.WebViewUtil;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailDataType;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailEditions;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailPackages;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailPicturesUrl;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ClientResultListener;
import com.talridex.zerobuyphone.website.DefaultRetrofitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own item-click listener for the three grids in the choice dialog; onItemClick tells
 * them apart by the grid's view id.
 */
public class PhoneDetailPage extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Tells handleDialogTitleContent which part of the title text a new string replaces; NONE
     * changes neither part and only recomposes the title and the plan bar text.
     */
    public enum CHOOSE_ITEM_KIND { NONE, VERSION, PLAN }

    /**
     * Number of plan lists kept per edition in plansStr, one for instalment plans and one for
     * full-pay plans; it is the stride used to find an edition's pair of lists.
     */
    public static final int INSTALMENT_METHOD_COUNT = 2;
    /**
     * Page indexes inside the vertical scroll layout of the large-screen layout: the header with
     * pictures and buttons, and the description web view.
     */
    private static final int HEADER_PAGE = 0;
    private static final int DETAIL_CONTENT_PAGE = 1;
    /**
     * Positions in the payment-method grid, which getInstalmentAdapter fills in this order; they
     * also serve as the offset of the instalment list and the full-pay list within an edition's
     * pair in plansStr.
     */
    public static final int INSTALMENT_PAY_POS = 0;
    public static final int FULL_PAY_POS = 1;

    /**
     * Time of the last accepted click; onClickListener drops clicks that come within 600 ms of it.
     */
    long mLastClickTime;
    /**
     * Time of the last counted finger lift on the description web view, used for its 400 ms
     * debounce.
     */
    long mLastDetailPageClickTime;
    /**
     * Remembered dialog selections: payment method (0 or 1), plan (-1 for none) and edition. They
     * outlive the dialog, so reopening it restores the highlights, and together they locate the
     * plan list currently shown.
     */
    int mLastInstalMentItemSelectedPos;
    int mLastPlanItemSelectedPos;
    int mLastVersionItemSelectedPos;
    /**
     * False when every edition has zero inventory; the plan bar then ignores clicks and the buy
     * button shows a short-supply toast.
     */
    boolean isChooseMobilePlanBtnAvailable;
    ExpandableHeightGridView instalmentGV;
    VerticalScrollLayout mPhoneDetailScrollLayout;
    Button mBuyPhoneBtn;
    private LoadingDialog loadingDialog;
    /**
     * Each showChooseDialog call creates a new dialog; this field holds the latest one so that the
     * buttons and backToHomePage can dismiss it.
     */
    Dialog mChooseMobileDialog;
    /**
     * OK button of the dialog. It has the same bottom_btn id as the buy button, so the click
     * handler compares references to tell the two apart.
     */
    Button mOkButton;
    /**
     * One map per edition with its name under the key version, feeding the edition grid.
     */
    ArrayList<HashMap<String, String>> versionStr;
    /**
     * Plan lists for the dialog, two per edition in the layout described at
     * getCurrentPlanStrPosByVerison, or a single placeholder list when the remembered edition has
     * no packages.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> plansStr;
    /**
     * Indicator dots and preview image views, one of each per picture, indexed like picUrls.
     */
    ImageView[] mHintPoints;
    String[] picUrls;
    ImageView[] previewImgs;
    /**
     * Edition text followed by plan text. It is shown as the dialog title and the plan bar text,
     * and saved to preferences on buying.
     */
    String mMobilePlanContent;
    private LinearLayout mSeeMoreDetailLayout;
    /**
     * Model id from the launching intent, replaced by the id in the response; it is static, like
     * the response fields below, so every instance of this page shares them.
     */
    static int modelId;
    /**
     * Package id of the chosen plan and edition id of the chosen edition, both handed to the
     * purchase flow.
     */
    int bpid;
    int edid;
    /**
     * Index of the picture currently shown in the preview strip, passed to the image viewer.
     */
    int previewPicturePos;
    WebView mWebview;
    SharedPreferences mPreferences;
    private HorizontalScrollLayout phonePreviewImgs;
    /**
     * Editions in the order the response gives; indexes into this list match the edition grid's
     * positions and the pairs of plan lists.
     */
    static List<PhoneDetailEditions> editions;
    static String phoneName;
    static String marketPrice;
    static String tagline;
    static List<PhoneDetailPicturesUrl> pictureUrls;
    static String intro;
    /**
     * Quoted edition text and plan text. An empty string means not chosen, which the OK and buy
     * buttons check.
     */
    String mLastVersionContent;
    String mLastPlanContent;
    private ViewGroup indicatorLayout;
    private RelativeLayout detailView;
    private ViewGroup contentView;
    private Button mChooseMobilePlanBtn;
    private LayoutInflater mInflater;
    private SimpleAdapter installmentAdapter;
    private TextView mDialogTitleTxt;
    /**
     * True while the plan at mLastPlanItemSelectedPos is highlighted; another tap on the same plan
     * flips it and clears or restores the plan text.
     */
    private boolean mSamePlanItemSelected;
    private ExpandableHeightGridView planGV;
    private View instalmentHintView;
    private View instalmentLineView;
    /**
     * Model parameters from the response, passed to PhoneParamsPage.
     */
    String modelParameter;

    /**
     * State of the description page: whether one lift at the web view's top has been counted,
     * whether the web view has been set up, and whether the vertical layout shows the description
     * page; the last of these decides what the back key does.
     */
    boolean mIsWebScrollTop = false;
    boolean mIsWebViewLoaded = false;
    boolean mIsDetailPage = false;

    /**
     * Callback for the detail request. Failure dismisses the loading dialog and shows a
     * network-failure toast; success fills the shared fields and builds the screen.
     */
    ClientResultListener<PhoneDetailDataType> listener = new ClientResultListener<PhoneDetailDataType>() {
        @Override
        public void onFailure(PhoneDetailDataType result) {
            loadingDialog.dismiss();
            Util.toastMessage("网络请求失败",getApplicationContext());
        }

        @Override
        public void onSuccess(PhoneDetailDataType data) {
            modelId = data.getModelId();
            String brand = data.getBrand();
            String modelName = data.getModelName();
            // Display name is brand and model joined by a space.
            phoneName = brand + " " + modelName;
            tagline = data.getTagline();
            pictureUrls = data.getPictures();
            editions = data.getEditions();
            intro = data.getIntro();

            // Without editions there is nothing to choose, so a message is shown, confirming it
            // closes the page, and nothing else is built.
            if(editions == null) {
                AlertDialog dialog = new AlertDialog.Builder(PhoneDetailPage.this).create();
                dialog.setMessage("非常抱歉！您所选购的机型无对应的套餐类型。");
                dialog.setButton("确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToHomePage();
                    }
                });
                dialog.show();
                return;
            }
            // List price comes from the first edition, divided by 100 with integer division:
            // 199900 becomes "1999".
            marketPrice = Integer.toString(editions.get(0).getMarketPrice() / 100);

            modelParameter = data.getModelParameter();

            // Plain URL array for the preview strip and for passing to the image viewer as an
            // intent extra.
            picUrls = new String[pictureUrls.size()];
            for(int i = 0; i < pictureUrls.size(); i++) {
                picUrls[i] = pictureUrls.get(i).getUrl();
            }

            // Runs only after every shared field above is set, since the views built here read
            // them.
            initMainView();
        }

    };

    /**
     * Dismisses any open loading or choice dialog before finishing, so neither stays attached to a
     * finished activity, then plays the slide-back animation.
     */
    final void backToHomePage() {
        if ( loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (mChooseMobileDialog != null) {
            mChooseMobileDialog.dismiss();
        }
        PhoneDetailPage.this.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Shared click handler for the buttons of the page and of the dialog, switching on the view
     * id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 忽略600毫秒内的重复点击
            if (System.currentTimeMillis() - mLastClickTime > 600) {

                switch (v.getId()) {
                case R.id.title_left_btn:           // 左上角返回主页
                    backToHomePage();
                    break;
                case R.id.dialog_title_cancel_btn:  // 点击套餐选择对话框的小叉号按钮，退出对话框
                    mChooseMobileDialog.dismiss();
                    break;
                case R.id.bottom_btn:           // 点击确定按钮，点击购买按钮
                    if (v == mOkButton) {           // 点击确定按钮，机型和套餐都选择后才退出对话框
                        if (mLastPlanContent.equals("")) {               // 套餐没有选择
                            Util.toastMessage(getString(R.string.str_choose_plan), PhoneDetailPage.this);
                            break;
                        }
                        else if (mLastVersionContent.equals("")) {       // 机型没有选择
                            Util.toastMessage(getString(R.string.str_choose_version), PhoneDetailPage.this);
                            break;
                        }
                        // Reached only when both texts are non-empty; the selection stays in the
                        // fields after the dialog closes.
                        mChooseMobileDialog.dismiss();
                    }
                    else if (v == mBuyPhoneBtn) {          // 购买按钮
                        if ( !isChooseMobilePlanBtnAvailable ) {                     // 机型套餐缺货
                            Util.toastMessage(getString(R.string.short_supply), getApplicationContext());
                            break;
                        }
                        if (mLastPlanContent.equals("")) {                           // 套餐未选择
                            showChooseDialog();
                            break;
                        }

                        // A signed-in user who already has a contract, meaning contractId is not
                        // -1, and whose contract status is not 4 cannot start another one.
                        if(UserInfoData.getInstance().getCurrentUserId() != null
                                &&UserInfoData.getInstance().getUserInfoIntValue(UserInfoData.getInstance().getCurrentUserId(),"contractId")!=-1
                                &&HomePageDataUtils.getInstance().getContractData().getContractStatus()!=4)
                        {
                            Util.toastMessage("当前合约尚未结束，不能重复办理",getApplicationContext());
                            break;
                        }

                        // Logged-in users hand the selection over through UserInfoData; everyone
                        // else hands it over through the preferences written below.
                        boolean oldUserLogedIn = Util.getLoginStatus(mPreferences);  // 是否登录，跳转参数分支
                        if (oldUserLogedIn) {   // old use
                            // Edition and package ids are stored under the current user id before
                            // the notes page opens.
                            UserInfoData.getInstance().putUserInfoValue(UserInfoData.getInstance().getCurrentUserId(),edid,"edId");
                            UserInfoData.getInstance().putUserInfoValue(UserInfoData.getInstance().getCurrentUserId(),bpid,"bpId");
                            Intent intent = new Intent();
                            intent.putExtra("userType","oldUserType");
                            intent.setClass(PhoneDetailPage.this, BusinessProcessNotesPage.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            break;
                        }

                        // Everything needed to rebuild the choice later is saved with commit,
                        // which writes synchronously, before any next screen opens.
                        SharedPreferences.Editor editor = mPreferences.edit();   // new use
                        editor.putInt("edId", edid);
                        editor.putInt("bpId", bpid);
                        editor.putInt("modelId", modelId);
                        editor.putString("mobileBizPackage", mMobilePlanContent);
                        editor.putString("lastVersionContent", mLastVersionContent);
                        editor.putString("lastPlanContent", mLastPlanContent);
                        editor.putInt("lastInstalmentItemSelectedPos", mLastInstalMentItemSelectedPos);
                        editor.putInt("lastVersionItemSelectedPos", mLastVersionItemSelectedPos);
                        editor.putInt("lastPlanItemSelectedPos", mLastPlanItemSelectedPos);
                        editor.commit();

                        // The configured user type picks the route: new opens the notes page, old
                        // opens the login screen and expects a result, and both lets the user pick
                        // in a login dialog. Any other value leaves the user on this page.
                        String bizUserType = Configuration.getInstance().readBizUserType();
                        if ("new".equals(bizUserType)) {   // 新用户
                            Intent intent = new Intent();
                            intent.setClass(PhoneDetailPage.this, BusinessProcessNotesPage.class);
                            intent.putExtra("userType", "newUserType");
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else if ("old".equals(bizUserType)) {  // 老用户
                            Intent intent = new Intent(PhoneDetailPage.this, OldUserLoginActivity.class);
                            intent.putExtra("choosedPhone", true);
                            startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else if ("both".equals(bizUserType)) { // 新老用户均可
                            new LoginDialog(PhoneDetailPage.this, R.style.DialogStyle, true).show();
                        }
                    }
                    break;

                case R.id.right_text:     // 对话框右上角，查看所有套餐详情
                    Intent planListIntent = new Intent();
                    planListIntent.setClass(PhoneDetailPage.this, MobilePlanListWebView.class);
                    startActivity(planListIntent);
                    break;

                case R.id.phone_ad_info:  // 手机型号、价格、标签
                    Intent paramsIntent = new Intent();
                    paramsIntent.putExtra("modelParameter", modelParameter);
                    paramsIntent.setClass(PhoneDetailPage.this, PhoneParamsPage.class);
                    startActivity(paramsIntent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;

                // Does nothing while every edition is out of stock.
                case R.id.choose_mobile_plan_bar:  // 显示套餐的按钮
                    if (isChooseMobilePlanBtnAvailable) {
                        showChooseDialog();
                    }
                    break;

                // Returns from the description page to the header and scrolls the web view back so
                // the next visit starts at its top; clearing the flag restarts the count of lifts
                // at the top.
                case R.id.snap_to_header_btn:
                    mPhoneDetailScrollLayout.snapToScreen(HEADER_PAGE);
                    mWebview.scrollTo(0, 0);
                    mIsWebScrollTop = false;
                    break;

                // This row exists only in the normal-screen layout, where the description opens as
                // its own screen instead of a second page.
                case R.id.see_detail_info_webview:
                    Intent introIntent = new Intent();
                    introIntent.putExtra("phoneDetailIntro", intro);
                    introIntent.setClass(PhoneDetailPage.this, MoreMobileDetailContentWebView.class);
                    startActivity(introIntent);
                    break;

                // Opens the full-screen viewer at the picture shown in the strip right now.
                case R.id.phone_preview_img_scroll_view:
                    Intent imageViewerIntent = new Intent();
                    imageViewerIntent.putExtra("pictureUrls", picUrls);
                    imageViewerIntent.putExtra("previewPicturePosition", previewPicturePos);
                    imageViewerIntent.setClass(PhoneDetailPage.this, PhoneDetailImageViewPager.class);
                    startActivity(imageViewerIntent);
                    break;

                default:
                    break;
                }
                // Updated after every accepted click, including those that stop early with break,
                // since break only leaves the switch.
                mLastClickTime = System.currentTimeMillis();
            }
        }
    };
    /**
     * Registered only in the large-screen layout, so mIsDetailPage can become true only there.
     */
    private OnViewChangeListener onViewChangeListener = new OnViewChangeListener() {
        @Override
        public void OnViewChange(int position) {

            if (position == DETAIL_CONTENT_PAGE) {
                mIsDetailPage = true;
                // The web view is set up the first time the description page is reached, and only
                // then.
                if (!mIsWebViewLoaded) {
                    initPhoneDetailWebView();
                    mIsWebViewLoaded = true;
                }
            } else {
                // Leaving the description page resets the top flag, so coming back needs two lifts
                // at the top again.
                mIsDetailPage = false;
                mIsWebScrollTop = false;
            }
        }
    };

    /**
     * 改变分期方式条目选中时的颜色
     * @param instalmentGV              Item所属的grid view
     * @param instalmentItemSelectedTV  Item view
     * @param pos                       Item的位置
     */
    private void changeSelectedInstalMentItem(AdapterView<?> instalmentGV,
            View instalmentItemSelectedTV, int pos) {
        // 将上一次选中条目的颜色重置回原有色
        TextView instalmentItemLastSelectedTV = (TextView) instalmentGV.getChildAt(mLastInstalMentItemSelectedPos);
        // The previous item is found by its child index in the grid, which matches its position.
        setInstalItemDefaultColor(instalmentItemLastSelectedTV);

        // 将当前选中的条目变色
        setInstalmentItemSelectedColor(instalmentGV.getChildAt(pos));
        mLastInstalMentItemSelectedPos = pos;       // 保存选择的位置
        // The placeholder list offers nothing to switch to. Otherwise the shown plans become the
        // current edition's list at offset pos; for edition 0 and full pay that is 0 + 1 = 1.
        if (plansStr.size() != 1) {
            ArrayList<HashMap<String, String>> planSelected = plansStr
                    .get(getCurrentPlanStrPosByVerison() + pos);
            setPlanGVView(planSelected);
            // Both branches of the PLAN case leave the plan text empty, so a plan must be picked
            // again after the payment method changes; the new list has none highlighted.
            handleDialogTitleContent("", CHOOSE_ITEM_KIND.PLAN, pos);      // 分期方式改变后，套餐内容重置为空
            // No plan in the new list is highlighted, so the next plan tap has no earlier item to
            // reset.
            mLastPlanItemSelectedPos = -1;
        }
    }

    /**
     * 改变机型套餐条目选中时的颜色
     * @param planGV        Item所属的grid view
     * @param position      Item的位置
     */
    private void changeSelectedPlanItem(AdapterView<?> planGV, int position) {
        LinearLayout planItemSelectedRL = (LinearLayout) planGV.getChildAt(position);
        TextView planItemTitleSelectedTV = (TextView) planItemSelectedRL.findViewById(R.id.plan_title);
        TextView planItemContentSelectedTV = (TextView) planItemSelectedRL.findViewById(R.id.plan_content);
        TextView planItemYuanSelectedTV = (TextView) planItemSelectedRL.findViewById(R.id.yuan_txt);
        TextView planItemDownPaymentSelectedTV = (TextView) planItemSelectedRL.findViewById(R.id.down_payment_txt);     // 首付
        TextView planItemInstalmentSelectedTV = (TextView) planItemSelectedRL.findViewById(R.id.instalments_txt);      // 分期款
        TextView planItemDownPaymentHintTV = (TextView) planItemSelectedRL.findViewById(R.id.down_payment_hint);     // 首付
        TextView planItemInHintTV = (TextView) planItemSelectedRL.findViewById(R.id.in_hint);
        TextView planItemInTV = (TextView) planItemSelectedRL.findViewById(R.id.in_txt);
        // Builds the plan text for the title. It joins the down-payment label without its last
        // character, the amount and the yuan unit, then the model price divided by 100 ("360000"
        // gives 3600), then the plan title with the period label, again cut by one character, and
        // the period.
        String planInfo = " “" + planItemDownPaymentHintTV.getText().toString().substring(0, planItemDownPaymentHintTV.getText().toString().length() -1)
                + planItemDownPaymentSelectedTV.getText().toString()
                + this.getString(R.string.str_yuan) + "”"
                + " “分期款"
                +  Integer.parseInt(plansStr.get(this.getCurrentPlanStrPosByInstalment()).get(position).get("modelprice"))/100
                + "元”"
                + " “" + planItemTitleSelectedTV.getText().toString() + "("
                + planItemInHintTV.getText().toString().substring(0, planItemInHintTV.getText().length() -1)
                + planItemInTV.getText().toString() + ")”";
        // Monthly amount of the tapped plan, in the same /100 unit, written to preferences on
        // every tap, including a tap that deselects.
        int pay = Integer.parseInt(plansStr.get(this.getCurrentPlanStrPosByInstalment()).get(position).get("monthpay"))/100;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("minMonthlyAmount",pay);
        editor.commit();
        // A different plan gets highlighted, the old one is reset if there was one, and the new
        // plan's text is taken. For the same plan each tap toggles it: handleDialogTitleContent
        // clears the text only while it still sees mSamePlanItemSelected true for this position,
        // so the flag is flipped after that call.
        if (mLastPlanItemSelectedPos != position) {
            setPlanItemSelectedColor(planItemSelectedRL, planItemTitleSelectedTV, planItemContentSelectedTV, planItemYuanSelectedTV, planItemInstalmentSelectedTV, planItemDownPaymentHintTV);
            if (mLastPlanItemSelectedPos != -1) {
                LinearLayout planItemLastSelectedRL = (LinearLayout) planGV.getChildAt(mLastPlanItemSelectedPos);
                TextView planItemTitleUnSelectedTV = (TextView) planItemLastSelectedRL.findViewById(R.id.plan_title);
                TextView planItemContentUnSelectedTV = (TextView) planItemLastSelectedRL.findViewById(R.id.plan_content);
                TextView planItemYuanUnSelectedTV = (TextView) planItemLastSelectedRL.findViewById(R.id.yuan_txt);
                TextView planItemDownPaymentUnSelectedTV = (TextView) planItemLastSelectedRL.findViewById(R.id.instalments_txt);
                TextView planItemDownPaymentHintUnSelectedTV = (TextView) planItemLastSelectedRL.findViewById(R.id.down_payment_hint);   // 首付
                setPlanItemDefaultColor(planItemLastSelectedRL, planItemTitleUnSelectedTV, planItemContentUnSelectedTV, planItemYuanUnSelectedTV, planItemDownPaymentUnSelectedTV, planItemDownPaymentHintUnSelectedTV);
            }
            handleDialogTitleContent(planInfo, CHOOSE_ITEM_KIND.PLAN, position);
            mSamePlanItemSelected = true;
        } else {
            if (mSamePlanItemSelected) {
                setPlanItemDefaultColor(planItemSelectedRL, planItemTitleSelectedTV, planItemContentSelectedTV, planItemYuanSelectedTV, planItemInstalmentSelectedTV, planItemDownPaymentHintTV);
                handleDialogTitleContent(planInfo, CHOOSE_ITEM_KIND.PLAN, position);
                mSamePlanItemSelected = false;
            } else {
                setPlanItemSelectedColor(planItemSelectedRL, planItemTitleSelectedTV, planItemContentSelectedTV, planItemYuanSelectedTV, planItemInstalmentSelectedTV, planItemDownPaymentHintTV);
                handleDialogTitleContent(planInfo, CHOOSE_ITEM_KIND.PLAN, position);
                mSamePlanItemSelected = true;
            }
        }
        // The buy button shows the tapped plan's down payment, even when the tap deselected it.
        mBuyPhoneBtn.setText(planItemDownPaymentSelectedTV.getText().toString() + getString(R.string.str_yuan) + " " + getString(R.string.buy_txt));
        // Stored last, because the comparisons above need the previous position.
        mLastPlanItemSelectedPos = position;
    }

    /**
     * 改变机型版本条目选中时的颜色
     *
     * @param mobileVersionGV       Item所属的grid view
     * @param mobileVersionSelectedTV  Item view
     * @param position       Item的位置
     */
    private void changeSelectedVersionItem(AdapterView<?> mobileVersionGV,
            View mobileVersionSelectedTV, int position) {
        if (mLastVersionItemSelectedPos != position) {     /* 改变当前选中的颜色 */
            setVersionItemSelectedColor(mobileVersionSelectedTV);

            /* 重置最后一次选中的颜色 */
            if (mLastVersionItemSelectedPos != -1) {
                TextView mobileVersionLastSelectedTV = (TextView) mobileVersionGV.getChildAt(mLastVersionItemSelectedPos);
                setVersionItemDefaultColor(mobileVersionLastSelectedTV);
            }
            handleDialogTitleContent("“" + ((TextView) mobileVersionSelectedTV).getText().toString() + "”" , CHOOSE_ITEM_KIND.VERSION, position);
        }
        // Stored before the plan lists are looked up, since getCurrentPlanStrPosByVerison reads
        // it.
        mLastVersionItemSelectedPos = position;
        // Switching edition shows its instalment list, or its full-pay list when it has no
        // instalment plans, and clears the plan text. For example, edition 2 without instalment
        // plans shows list 4 + 1 = 5. resetPlanGridViewItemVar then drops the plan selection and
        // shows or hides the payment row for the new edition.
        if (plansStr.size() != 1) {
            if (plansStr.get(getCurrentPlanStrPosByVerison()).size() != 0) {
                mLastInstalMentItemSelectedPos = INSTALMENT_PAY_POS;
                setPlanGVView(plansStr.get(getCurrentPlanStrPosByVerison()));
            } else {
                mLastInstalMentItemSelectedPos = FULL_PAY_POS;
                setPlanGVView(plansStr.get(getCurrentPlanStrPosByVerison() + 1));
            }
            handleDialogTitleContent("", CHOOSE_ITEM_KIND.PLAN, position);
        }
        resetPlanGridViewItemVar();
    }

    /**
     * Index of the list shown: the edition's base plus the payment offset, so edition 1 with full
     * pay gives 2 + 1 = 3.
     */
    private int getCurrentPlanStrPosByInstalment() {
        return getCurrentPlanStrPosByVerison() + mLastInstalMentItemSelectedPos;
    }

    /**
     * 获得当前版本对应的选择套餐集合中的位置
     * @return
     */
    private int getCurrentPlanStrPosByVerison() {
        // plansStr holds two lists per edition, instalment plans first and full-pay plans second,
        // so an edition's first list sits at twice its index. Example: edition 2 starts at 2 * 2 =
        // 4, and its full-pay list is at 5. The placeholder list alone sits at 0.
        if (plansStr.size() == 1) {
            return 0;
        }
        return mLastVersionItemSelectedPos * INSTALMENT_METHOD_COUNT;
    }

    /**
     * Built once and reused. Its two rows must stay in the order of INSTALMENT_PAY_POS and
     * FULL_PAY_POS, because the tapped position is used directly as the list offset.
     */
    private SimpleAdapter getInstalmentAdapter() {
        if (installmentAdapter == null) {
            List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> instalmentItem = new HashMap<String, String>();
            instalmentItem.put("instalment", getResources().getString(R.string.instalment_pay));    // 分期付款
            HashMap<String, String> fullPayItem = new HashMap<String, String>();
            fullPayItem.put("instalment", getResources().getString(R.string.in_full));              // 全款购买
            data.add(instalmentItem);
            data.add(fullPayItem);

            installmentAdapter = new SimpleAdapter(this, data,
                    R.layout.instalment_item_layout, new String[] { "instalment" },
                    new int[] { R.id.gridview_item_btn_name });
        }
        return installmentAdapter;
    }

    /**
     * Records the new edition or plan text, then rewrites the dialog title and the plan bar from
     * both texts. Unless the combined text equals the default title, the bar shows a prompt for
     * whichever part is still empty, or the combined text once both are set.
     */
    final void handleDialogTitleContent(String dialogTitleStr,
            CHOOSE_ITEM_KIND chooseItemKind,
            int position) {

        switch (chooseItemKind) {
        case VERSION:
            mLastVersionContent = dialogTitleStr;
            break;
        case PLAN:
            // The same plan tapped while highlighted means a deselect, so the plan text is
            // cleared. If the edition text is empty too, the title falls back to the default and
            // the plan bar is left as it was.
            if ((mSamePlanItemSelected)
                    && (mLastPlanItemSelectedPos == position)) {
                mLastPlanContent = "";
                if ( mLastVersionContent.equals("") ) {
                    mMobilePlanContent = this.getString(R.string.str_default_dialog_title);
                    mDialogTitleTxt.setText(mMobilePlanContent);
                    return;
                }
            } else {
                mLastPlanContent = dialogTitleStr;
            }
            break;
        default:
            break;
        }
        // With only an edition chosen this is just the edition text, and the bar then asks for a
        // plan.
        mMobilePlanContent = mLastVersionContent + mLastPlanContent;
        mDialogTitleTxt.setText(mMobilePlanContent);                                             // 套餐对话框中，最上的标题

        if (!mMobilePlanContent.equals(this.getString(R.string.str_default_dialog_title))) {     // 若内容不是默认标题
            if( mLastVersionContent.equals("") ) {                                              // 若机型未选择
                mChooseMobilePlanBtn.setText(R.string.str_choose_version);                      // 按钮提示选择机型
                return;
            }
            if ( mLastPlanContent.equals("") ){                                                 // 若套餐未选择
                mChooseMobilePlanBtn.setText(R.string.str_choose_plan);
                return;
            }
        }
        mChooseMobilePlanBtn.setText(mMobilePlanContent);
    }

    /**
     * Used when the edition has at most one kind of plan: the payment row is hidden and the offset
     * points at whichever list has entries, instalment first. With the placeholder (one list
     * holding one entry) the offset is 0, so the placeholder itself is found.
     */
    private void hideInstalmentGridView() {
        instalmentHintView.setVisibility(View.GONE);
        instalmentGV.setVisibility(View.GONE);
        instalmentLineView.setVisibility(View.GONE);
        if (plansStr.get(getCurrentPlanStrPosByVerison()).size() != 0) {
            mLastInstalMentItemSelectedPos = INSTALMENT_PAY_POS;
        } else {
            mLastInstalMentItemSelectedPos = FULL_PAY_POS;
        }
    }

    /**
     * Chooses the layout by screen height in pixels. Above 960 it uses a two-page vertical layout
     * with the description as the second page; otherwise it uses one page with a row that opens
     * the description elsewhere. mPhoneDetailScrollLayout is set only in the first case.
     */
    final void initMainView() {
        this.detailView = null;
        Point size = Util.getDefaultDisplaySize(this);
        if (size.y > 960) {
            this.detailView = (RelativeLayout) mInflater.inflate(R.layout.include_loaded_phone_detail_page_large_screen, null);
            this.mPhoneDetailScrollLayout = (VerticalScrollLayout) this.detailView.findViewById(R.id.phone_detail_scroll_view);
            this.mPhoneDetailScrollLayout.SetOnViewChangeListener(this.onViewChangeListener);
        } else {
           this.detailView = (RelativeLayout) mInflater.inflate(R.layout.include_loaded_phone_detail_page_normal_screen, null);
           this.mSeeMoreDetailLayout = (LinearLayout) this.detailView.findViewById(R.id.see_detail_info_webview);
           this.mSeeMoreDetailLayout.setOnClickListener(onClickListener);
        }
        // The preview strip and the rest of the header look their views up in detailView, so it is
        // added before they run.
        contentView.addView(detailView);
        initPhonePreviewImgsBar();
        setRestView();
    }

    /**
     * Shows the list picked by the remembered edition and payment method, which initinstalmentPlan
     * has just settled, and re-highlights the remembered plan when the dialog is reopened.
     */
    private void initMobilePlanGridView(LinearLayout mobilePlanDialogView) {
        this.planGV = (ExpandableHeightGridView) mobilePlanDialogView
                .findViewById(R.id.mobile_plan_gridview);
        ArrayList<HashMap<String, String>> planSelected = this.plansStr
                .get(getCurrentPlanStrPosByInstalment());
        setPlanGVView(planSelected);

        this.planGV.setOnItemClickListener(this);
        // Values are copied into finals for the delayed task. It runs 300 ms later so the grid has
        // created its item views, which getChildAt needs.
        final int selectedPlanPos = this.mLastPlanItemSelectedPos;
        final ExpandableHeightGridView gridView = this.planGV;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedPlanPos != -1) {
                    LinearLayout planItemLastSelectedRL = (LinearLayout) gridView
                            .getChildAt(selectedPlanPos);
                    TextView planItemTitleSelectedTV = (TextView) planItemLastSelectedRL
                            .findViewById(R.id.plan_title);
                    TextView planItemContentSelectedTV = (TextView) planItemLastSelectedRL
                            .findViewById(R.id.plan_content);
                    TextView planItemYuanSelectedTV = (TextView) planItemLastSelectedRL
                            .findViewById(R.id.yuan_txt);
                    TextView planItemDownPaymentSelectedTV = (TextView) planItemLastSelectedRL
                            .findViewById(R.id.instalments_txt);
                    TextView planItemDownPaymentHintTV = (TextView) planItemLastSelectedRL
                            .findViewById(R.id.down_payment_hint);
                    setPlanItemSelectedColor(planItemLastSelectedRL, planItemTitleSelectedTV, planItemContentSelectedTV, planItemYuanSelectedTV, planItemDownPaymentSelectedTV, planItemDownPaymentHintTV);
                }
            }
        }, 300L);
    }

    /**
     * Fills the edition grid, picks an item width from the longest edition name and the screen
     * width, and after a delay greys out editions without stock and highlights the selected one.
     */
    private void initMobileVersionGridView(LinearLayout mobileVersionDialogView) {
        ExpandableHeightGridView mobileVersionsGV = (ExpandableHeightGridView) mobileVersionDialogView
                .findViewById(R.id.mobile_version_gridview);
        versionStr = new ArrayList<HashMap<String, String>>();
        int maxLength = 0;
        if(editions == null) {
            HashMap<String, String> versionTextNull = new HashMap<String, String>();
            versionTextNull.put("version", "暂无型号信息");
            versionStr.add(versionTextNull);
        }
        else {
            for (int i = 0; i < editions.size(); i++) {
                HashMap<String, String> versionText = new HashMap<String, String>();
                String packageName = editions.get(i).getName();
                if (packageName.length() > maxLength) {
                    maxLength = packageName.length();
                }
                versionText.put("version", packageName);
                versionStr.add(versionText);
            }
        }
        Point size = Util.getDefaultDisplaySize(this);
        // 按最长版本名和屏幕宽度决定条目宽度
        int width = 140;
        // A longest name of 6 or 7 characters gives 100, or keeps 140 when the screen is exactly
        // 1080 pixels wide. A length of 10 gives 200 on such a screen and keeps 140 otherwise. Any
        // other length gives 120 when it is over 10 on a screen narrower than 1080, and 180
        // otherwise. For example, 12 on a 720-wide screen gives 120, and 8 gives 180.
        switch (maxLength) {
        case 6:
        case 7:
            if (size.x != 1080) {
                width = 100;
            }
            break;
        case 10:
            if(size.x == 1080) {
                width = 200;
            }
            break;
        default:
            if((maxLength > 10) && (size.x < 1080)) {
                width = 120;
            }
            else {
                width = 180;
            }
            break;
        }
        VersionSimpleAdapter versionSimpleAdapter = new VersionSimpleAdapter(this, versionStr,
                R.layout.choose_mobile_version_gridview_item, new String[] { "version" },
                new int[] { R.id.gridview_item_btn_name }, width);
        mobileVersionsGV.setAdapter(versionSimpleAdapter);
        mobileVersionsGV.setExpanded(true);

        mobileVersionsGV.setOnItemClickListener(this);

        // Delayed like the plan grid so the item views exist. Through hasVersion, only the first
        // edition in stock triggers a selection; it restores the remembered edition when there is
        // one. Either branch sets edid, so edid matches the highlighted edition even if the user
        // never taps one.
        final int selectedVersionPos = mLastVersionItemSelectedPos;
        final ExpandableHeightGridView view = mobileVersionsGV;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasVersion = false;
                for (int i = 0; i < editions.size(); i++) {
                    int inventory = editions.get(i).getInventory();
                    if (inventory == 0) {    // 此版本下的机型没有库存，已经买完了
                        setVersionItemUnavailableColor(view.getChildAt(i));
                    } else {                        // 机型有库存，则进行版本选择
                        if (!hasVersion) {
                            if (selectedVersionPos != -1) { // 上次选择了的版本，本次进行恢复
                                setVersionItemSelectedColor(view.getChildAt(selectedVersionPos));
                                edid = editions.get(selectedVersionPos).getEdId();
                                handleDialogTitleContent("“" + versionStr.get(selectedVersionPos).get("version") + "”", CHOOSE_ITEM_KIND.VERSION, i);
                            } else {   // 第一次选择版本

                                setVersionItemSelectedColor(view.getChildAt(i));
                                handleDialogTitleContent("“" + versionStr.get(i).get("version") + "”", CHOOSE_ITEM_KIND.VERSION, i);
                                mLastVersionItemSelectedPos = i;
                                edid = editions.get(i).getEdId();
                            }
                            hasVersion = true;
                        }
                    }
                }

            }
        }, 300L);
    }

    /**
     * Sets up the description web view when its page is first shown, and makes two counted finger
     * lifts at the page's top return to the header.
     */
    @SuppressLint("SetJavaScriptEnabled")
    final void initPhoneDetailWebView() {

        Button mSnapToHeaderBtn = (Button) PhoneDetailPage.this.findViewById(R.id.snap_to_header_btn);
        mSnapToHeaderBtn.setOnClickListener(onClickListener);

        this.mWebview = (WebView) this.findViewById(R.id.phone_detail_webview);
        // WebViewUtil returns the view to use, and that view replaces the field.
        this.mWebview = WebViewUtil.initWebView(this.mWebview, intro, this);

        // The toast only informs the user; the load below runs either way.
        if (intro == null || intro.equals("")) {
            Util.toastMessage(this.getString(R.string.str_no_more_detail_img), this.getApplicationContext());
        }
        this.mWebview.loadUrl(intro);

        // Returning false leaves scrolling and other touch handling to the web view itself.
        this.mWebview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Lifts within 400 ms of the last counted one are ignored. At the top (scrollY
                    // of 0 or less) the first lift sets mIsWebScrollTop and the next one snaps
                    // back to the header. A lift further down clears the flag, so both lifts must
                    // happen at the top.
                    if (System.currentTimeMillis() - mLastDetailPageClickTime > 400) {
                        if (v.getScrollY() <= 0) {
                            if (mIsWebScrollTop) {
                                mPhoneDetailScrollLayout.snapToScreen(HEADER_PAGE);
                                mIsWebScrollTop = false;
                                break;
                            } else {
                                mIsWebScrollTop = true;
                            }
                        } else {
                            mIsWebScrollTop = false;
                        }
                        mLastDetailPageClickTime = System.currentTimeMillis();
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Builds one 13 by 13 pixel indicator dot with a 10 pixel left margin and one empty image view
     * per picture. Only the first picture is loaded at once; each other picture loads when its
     * page is shown.
     */
    private void initPhonePreviewImgsBar() {
        this.phonePreviewImgs = (HorizontalScrollLayout) this.detailView
                .findViewById(R.id.phone_preview_img_scroll_view);
        this.indicatorLayout = (ViewGroup) this.detailView
                .findViewById(R.id.phone_img_indicator);
        this.mHintPoints = new ImageView[pictureUrls.size()];
        this.previewImgs = new ImageView[pictureUrls.size()];
        for (int i = 0; i < pictureUrls.size(); i++) {
            ImageView imageView = new ImageView(this.getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(13, 13);
            layoutParams.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            this.mHintPoints[i] = imageView;
            if (i == 0) {
                this.mHintPoints[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                this.mHintPoints[i].setBackgroundResource(R.drawable.page_indicator);
            }
            this.indicatorLayout.addView(this.mHintPoints[i]);

            previewImgs[i] = new ImageView(getApplicationContext());
            this.phonePreviewImgs.addView(previewImgs[i]);
        }
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(picUrls[0], previewImgs[0]);
            }
        });
        this.phonePreviewImgs.setOnClickListener(onClickListener);
        this.phonePreviewImgs
        .SetOnViewChangeListener(new OnViewChangeListener() {

            @Override
            public void OnViewChange(final int page) {
                // Kept so that a click on the strip opens the viewer at this picture.
                previewPicturePos = page;

                PhoneDetailPage.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(picUrls[page],previewImgs[page]);
                    }
                });

                // Only the dot of the shown page gets the focused background; every other dot is
                // reset.
                for (int i = 0; i < PhoneDetailPage.this.mHintPoints.length; i++) {
                    if (page == i) {
                        PhoneDetailPage.this.mHintPoints[i]
                                .setBackgroundResource(R.drawable.page_indicator_focused);
                    } else {
                        PhoneDetailPage.this.mHintPoints[i]
                                .setBackgroundResource(R.drawable.page_indicator);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds plansStr each time the dialog opens. When the remembered edition has a package
     * list, every edition contributes an instalment list and then a full-pay list. Otherwise the
     * whole structure is one placeholder list with a single no-plan entry, whatever the other
     * editions hold.
     */
    private void initPlanData() {
        this.plansStr = new ArrayList<ArrayList<HashMap<String, String>>>(editions.size());
        if(editions.get(mLastVersionItemSelectedPos).getPackages()!=null) {
            // 每个版本对应两组套餐：分期付款和全款购买
            for (int i = 0; i < editions.size(); i++) {
                List<PhoneDetailPackages> packages = editions.get(i).getPackages();
                // An edition without packages gets two empty lists, so the later editions keep
                // their places.
                if (packages == null) {
                    packages = new ArrayList<PhoneDetailPackages>();
                }
                ArrayList<HashMap<String, String>> installmentPlans = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> fullPayPlans = new ArrayList<HashMap<String, String>>();
                for (int j = 0; j < packages.size(); j++) {
                    HashMap<String, String> packageText = new HashMap<String, String>();
                    // Ids and raw amounts are kept as strings so the click handlers can read bpid,
                    // monthpay and modelprice back by position; only title, content, downPayment,
                    // instalments and in are displayed.
                    packageText.put("bpid", "" + packages.get(j).getBpId());
                    packageText.put("monthpay", "" + packages.get(j).getMonthlyPayAmount());
                    packageText.put("modelprice", "" + packages.get(j).getModelPrice());
                    packageText.put("title", packages.get(j).getCallsPackageName());
                    packageText.put("content", packages.get(j).getCallsPackageTagline());
                    // Shown amounts are divided by 100 with integer division, so an initial pay of
                    // 50050 shows as 500.
                    packageText.put("downPayment", Integer.toString(packages.get(j).getInitialPayAmount() / 100));
                    packageText.put("in", packages.get(j).getTotalPeriod() + "月");

                    // A package counts as an instalment plan only when both model price and model
                    // period are non-zero. For example, 360000 over 12 periods gives 360000 / 12 /
                    // 100 = 300, shown as 300元x12期. Every other package goes to the full-pay list.
                    if ((packages.get(j).getModelPrice() != 0)
                            && (packages.get(j).getModelPeriod() != 0)) {

                        packageText.put("instalments",""+packages.get(j).getModelPrice() / packages.get(j).getModelPeriod() / 100 + "元x" + packages.get(j).getModelPeriod() + "期");
                        installmentPlans.add(packageText);
                    } else {
                        packageText.put("instalments", "无");
                        fullPayPlans.add(packageText);
                    }
                }
                plansStr.add(installmentPlans);
                plansStr.add(fullPayPlans);
            }
        }
        else {
            // The placeholder entry has no bpid; onItemClick never reads one from it because it
            // checks for the single-list case.
            HashMap<String, String> packageText = new HashMap<String, String>();
            packageText.put("title", "暂无套餐信息");
            packageText.put("content", "无");
            packageText.put("downPayment", "-");
            packageText.put("instalments", "无");
            ArrayList<HashMap<String, String>> fullPayPlans = new ArrayList<HashMap<String, String>>(1);
            fullPayPlans.add(packageText);
            plansStr.add(fullPayPlans);
        }
    }

    /**
     * Start state: the first edition, the instalment method, no plan and empty texts. setRestView
     * may move the edition to the first one in stock.
     */
    private void initVar() {
        mLastInstalMentItemSelectedPos = 0;
        mLastVersionItemSelectedPos = 0;
        mLastPlanItemSelectedPos = -1;
        mSamePlanItemSelected = false;

        isChooseMobilePlanBtnAvailable = true;
        mLastPlanContent = "";
        mLastVersionContent = "";
        mMobilePlanContent = "";
    }

    /**
     * 初始化分期方式
     *
     * @param plandialog
     */
    private void initinstalmentPlan(View plandialog) {
        // 初始化分期方式
        this.instalmentGV = (ExpandableHeightGridView) plandialog
                .findViewById(R.id.instalment_plan_gridview);
        View instalmentHintLL = plandialog.findViewById(R.id.instalment_plan_hint);
        TextView tvInstalmentHintHint = (TextView)instalmentHintLL.findViewById(R.id.text);
        tvInstalmentHintHint.setText(R.string.instalment_plan_hint);
        this.instalmentHintView = plandialog.findViewById(R.id.instalment_plan_hint);
        this.instalmentLineView = plandialog.findViewById(R.id.instalment_line_view);
        // Needs plansStr to be built already, because it decides from it whether to show the
        // payment row.
        setInstalMentGV();
    }

    private boolean isHadTwoInstalmentMethod() {
        // The choice between methods is offered only when both lists of the current edition have
        // entries; the placeholder list has no second list.
        return (plansStr.size() != 1) && (plansStr.get(getCurrentPlanStrPosByVerison()).size() != 0) && (plansStr.get(getCurrentPlanStrPosByVerison()+1).size() != 0);
    }

    /**
     * Clears the plan choice after an edition change and decides again whether the payment row is
     * shown for the new edition.
     */
    private void resetPlanGridViewItemVar() {
        mLastPlanItemSelectedPos = -1;
        mSamePlanItemSelected = false;
        mLastPlanContent = "";
        setInstalMentGV();
    }

    /**
     * Fills the header texts; tapping the whole block opens the parameters page.
     */
    private void setAdvertisementBar(String phoneName, String phoneAdMsg,
            String phonePrice) {
        LinearLayout adLayout = (LinearLayout) detailView.findViewById(R.id.phone_ad_info);
        adLayout.setOnClickListener(onClickListener);
        TextView phoneNameTV = (TextView) detailView.findViewById(R.id.phone_model);
        phoneNameTV.setText(phoneName);
        TextView phonePriceTV = (TextView) detailView.findViewById(R.id.phone_price);
        phonePriceTV.setText(phonePrice);
        TextView phoneAdMsgTV = (TextView) detailView.findViewById(R.id.phone_ad_message);
        phoneAdMsgTV.setText(phoneAdMsg);
    }

    private void setInstalItemDefaultColor(TextView instalItemTV) {
        instalItemTV.setBackgroundResource(R.drawable.choose_btn_style);
        instalItemTV.setTextColor(Color.parseColor(this
                .getString(R.color.prompt_text_color)));
    }

    /**
     * 设置分期方式栏是否可见
     */
    private void setInstalMentGV() {
        if (isHadTwoInstalmentMethod()) {
            showInstalmentGridView();
        } else {
            hideInstalmentGridView();
        }
    }

    final void setInstalmentItemSelectedColor(View instalItemTV) {
        instalItemTV.setBackgroundResource(R.drawable.choose_btn_selected_style);
        ((TextView) instalItemTV).setTextColor(Color.parseColor("#FF5A54"));
    }

    /**
     * Creates a new adapter on each call. The grid's positions equal the list's indices, which the
     * click handlers rely on when reading bpid and prices back from plansStr.
     */
    private void setPlanGVView(ArrayList<HashMap<String, String>> planSelected) {
        SimpleAdapter planAdapter = new SimpleAdapter(this, planSelected,
                R.layout.choose_mobile_plan_gridview_item, new String[] { "title", "content",
                "downPayment", "instalments", "in" }, new int[] {
                R.id.plan_title, R.id.plan_content, R.id.down_payment_txt, R.id.instalments_txt, R.id.in_txt});
        this.planGV.setAdapter(planAdapter);
        this.planGV.setExpanded(true);
    }

    private void setPlanItemDefaultColor(LinearLayout planItemSelectedBackGround, TextView tvAllocationTitle, TextView tvAllocationContent,
            TextView planItemYuanSelectedTV,
            TextView planItemDownPaymentSelectedTV,
            TextView planItemDownPaymentHintTV) {
        planItemSelectedBackGround.setBackgroundResource(R.drawable.choose_btn_style);
        tvAllocationTitle.setTextColor(Color.parseColor(this
                .getString(R.color.prompt_text_color)));
        tvAllocationContent.setTextColor(Color.parseColor(this
                .getString(R.color.see_detail_bar_txt_color)));
        planItemYuanSelectedTV.setTextColor(Color.parseColor(this
                .getString(R.color.prompt_text_color)));
        planItemDownPaymentSelectedTV.setTextColor(Color.parseColor(this
                .getString(R.color.red)));
        planItemDownPaymentHintTV.setTextColor(Color.parseColor(this
                .getString(R.color.prompt_text_color)));
    }

    /**
     * Turns the background and the first four texts red-accented; the hint view passed last keeps
     * its colour.
     */
    final void setPlanItemSelectedColor(LinearLayout planItemSelectedBackGround
            , TextView tvAllocationTitle
            , TextView tvAllocationContent
            , TextView planItemYuanSelectedTV
            , TextView planItemDownPaymentSelectedTV
            , TextView planItemDownPaymentHintTV) {
        planItemSelectedBackGround.setBackgroundResource(R.drawable.choose_btn_selected_style);
        tvAllocationTitle.setTextColor(Color.parseColor("#FF5A54"));
        tvAllocationContent.setTextColor(Color.parseColor("#FF5A54"));
        planItemYuanSelectedTV.setTextColor(Color.parseColor("#FF5A54"));
        planItemDownPaymentSelectedTV.setTextColor(Color.parseColor("#FF5A54"));
    }

    /**
     * Wires the header's buttons, picks the first edition in stock as the default, and turns the
     * plan bar into a short-supply notice when no edition is in stock.
     */
    private void setRestView() {
        mBuyPhoneBtn = (Button) detailView.findViewById(R.id.bottom_btn);
        mBuyPhoneBtn.setText(R.string.buy_txt);
        mBuyPhoneBtn.setOnClickListener(onClickListener);

        setAdvertisementBar(phoneName, tagline, marketPrice);

        mChooseMobilePlanBtn = (Button) detailView.findViewById(R.id.choose_mobile_plan_bar);
        mChooseMobilePlanBtn.setOnClickListener(onClickListener);

        // outOfProuduct equals i only while every edition before i is out of stock, so the branch
        // runs for the first in-stock edition alone. For example, inventories 0, 5 and 3 give a
        // default of 1 and a count of 1.
        int outOfProuduct = 0;
        for (int i = 0; i < editions.size(); i++) {
            int inventory = editions.get(i).getInventory();
            if (inventory == 0) {
                outOfProuduct++;
            } else if (outOfProuduct == i) {
                // The first edition in stock is the dialog's default.
                mLastVersionItemSelectedPos = i;
            }
        }
        if (outOfProuduct == editions.size()) {
            isChooseMobilePlanBtnAvailable = false;
            mChooseMobilePlanBtn.setText(this.getString(R.string.short_supply));
            mChooseMobilePlanBtn.setTextColor(Color.parseColor(this.getString(R.color.red)));
            mChooseMobilePlanBtn.setBackgroundColor(Color.parseColor(this.getString(R.color.page_bg_color)));
            mChooseMobilePlanBtn.setCompoundDrawables(null, null, null, null);
        } else {
            isChooseMobilePlanBtnAvailable = true;

            if (mMobilePlanContent.equals("")) {
                mChooseMobilePlanBtn.setText(this.getString(R.string.str_default_dialog_title));
            } else {
                mChooseMobilePlanBtn.setText(mMobilePlanContent);
            }
        }
        // The loading dialog stays up until the screen is built.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void setVersionItemDefaultColor(TextView mobileVersionLastSelectedTV) {
        mobileVersionLastSelectedTV.setBackgroundResource(R.drawable.choose_btn_style);
        mobileVersionLastSelectedTV.setTextColor(Color.parseColor(this
                .getString(R.color.prompt_text_color)));
    }

    final void setVersionItemSelectedColor(View mobileVersionSelectedTV) {
        mobileVersionSelectedTV.setBackgroundResource(R.drawable.choose_btn_selected_style);
        ((TextView) mobileVersionSelectedTV).setTextColor(Color.parseColor("#FF5A54"));
    }

    /**
     * Out-of-stock editions keep the unselected background with grey text.
     */
    final void setVersionItemUnavailableColor(View mobileVersionUnAvailableTV) {
        mobileVersionUnAvailableTV.setBackgroundResource(R.drawable.choose_btn_style);
        ((TextView) mobileVersionUnAvailableTV).setTextColor(Color.parseColor(this
                .getString(R.color.grey)));
    }

    /**
     * Builds a new dialog each time, in a fixed order. The edition grid comes first, then
     * plansStr, which the payment row reads, then the plan grid, which reads the payment offset
     * the payment row may have changed. The delayed edition task later writes the title through
     * mDialogTitleTxt, which is set before it.
     */
    final void showChooseDialog() {
        LinearLayout mobilePlanDialogView = (LinearLayout) mInflater.inflate(
                R.layout.choose_mobile_plan_dialog, null);

        View versionHintLL = mobilePlanDialogView
                .findViewById(R.id.version_hint);
        TextView tvVersionHintHint = (TextView)versionHintLL.findViewById(R.id.text);
        tvVersionHintHint.setText(R.string.str_version);

        View mobilePlanHintLL = mobilePlanDialogView
                .findViewById(R.id.mobile_plan_hint);
        TextView mobilePlanHintHint = (TextView)mobilePlanHintLL.findViewById(R.id.text);
        mobilePlanHintHint.setText(R.string.mobile_plan_str);

        TextView mMobilePlanRightTxt = (TextView)mobilePlanHintLL.findViewById(R.id.right_text);
        mMobilePlanRightTxt.setText(R.string.view_all_mobile_plan);
        // Underlines the link that opens the list of all plans.
        mMobilePlanRightTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mMobilePlanRightTxt.setOnClickListener(onClickListener);

        mOkButton = (Button) mobilePlanDialogView
                .findViewById(R.id.bottom_btn);
        this.mOkButton.setText(R.string.str_yes);
        this.mOkButton.setOnClickListener(onClickListener);

        Button mDialogCancelBtn = (Button) mobilePlanDialogView
        .findViewById(R.id.dialog_title_cancel_btn);  // button for close dialog
        mDialogCancelBtn.setOnClickListener(onClickListener);

        mDialogTitleTxt = (TextView) mobilePlanDialogView.findViewById(R.id.choose_mobile_plan_title);
        // Before any choice the title shows a generic prompt; after one it shows the saved
        // combined text.
        if ( mMobilePlanContent.equals("") ) {
            mDialogTitleTxt.setText(R.string.str_choose_mode);
        } else {
            mDialogTitleTxt.setText(mMobilePlanContent);
        }

        initMobileVersionGridView(mobilePlanDialogView);
        initPlanData();
        initinstalmentPlan(mobilePlanDialogView);
        initMobilePlanGridView(mobilePlanDialogView);

        this.mChooseMobileDialog = new Dialog(this, R.style.DialogStyle);
        this.mChooseMobileDialog.setContentView(mobilePlanDialogView);
        Window window = this.mChooseMobileDialog.getWindow();
        // Full width and content height, anchored to the bottom of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);
        this.mChooseMobileDialog.show();
    }

    /**
     * Shows the payment row and, 50 ms later once its two items exist, highlights the remembered
     * method.
     */
    private void showInstalmentGridView() {
        this.instalmentGV.setVisibility(View.VISIBLE);
        this.instalmentHintView.setVisibility(View.VISIBLE);
        this.instalmentLineView.setVisibility(View.VISIBLE);
        this.instalmentGV.setAdapter(getInstalmentAdapter());
        this.instalmentGV.setOnItemClickListener(this);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setInstalmentItemSelectedColor(instalmentGV
                        .getChildAt(mLastInstalMentItemSelectedPos));
            }
        }, 50L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The id is -1 when the intent carries none, and it is sent to the server as a string.
        modelId = intent.getIntExtra("model_id",-1);
        mInflater = getLayoutInflater();
        // Private preferences file that receives the saved selection and the monthly amount.
        mPreferences = getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
        this.setContentView(R.layout.phone_detail_page);
        initVar();
        ((TextView)this.findViewById(R.id.tvTitle)).setText(R.string.detail_page_title);
        Button btnBackHome = (Button)this.findViewById(R.id.title_left_btn);
        btnBackHome.setOnClickListener(onClickListener);
        this.contentView = (ViewGroup) this.findViewById(R.id.phone_detail_content_view);
        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
        loadingDialog.show();

        // The result arrives in listener, which builds the screen on success.
        ApiClient.getApiClient().getPhoneDetailData(Integer.toString(modelId), new DefaultRetrofitCallback<>(listener));
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (parent.getId()) {
        case R.id.mobile_version_gridview:
            // Taps on editions with zero inventory are ignored; otherwise edid is set before the
            // highlight and the plan lists change.
            if ( editions.get(position).getInventory() != 0 ) {
                edid = editions.get(position).getEdId();
                changeSelectedVersionItem(parent, view, position);
            }
            break;
        case R.id.instalment_plan_gridview:
            changeSelectedInstalMentItem(parent, view, position);
            break;
        case R.id.mobile_plan_gridview:
            // The placeholder list's only entry is no plan and has no bpid.
            if ( editions != null && plansStr.size() != 1 ) {
                // bpid is read at the tapped position from the list currently shown, which is
                // found from the remembered edition and payment offset.
                bpid = Integer.parseInt(plansStr.get(getCurrentPlanStrPosByInstalment()).get(position).get("bpid"));
                changeSelectedPlanItem(parent, position);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back leaves the description page for the header when that page is shown. mIsDetailPage
        // is true only in the large-screen layout, where the scroll layout and the web view exist;
        // otherwise back closes the page like the title button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsDetailPage) {
                this.mWebview.scrollTo(0, 0);
                this.mPhoneDetailScrollLayout.snapToScreen(HEADER_PAGE);
            } else {
                backToHomePage();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Dismissed whenever the page goes to the background, even while the request is still
        // running.
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        super.onPause();
    }
}
