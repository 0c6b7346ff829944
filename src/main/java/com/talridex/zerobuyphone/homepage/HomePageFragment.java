/*
 * Builds and drives the app's home screen: an advert carousel, a phone grid, a sort/filter bar
 * with a pinned copy, a login-dependent status bar and a collapsible contract panel that slides
 * the lower list. Data comes from the HomePageDataUtils singleton, and contract data arrives
 * through ApiClient into ContractCallBack. On success that callback stores the contract, writes
 * the "loginStatus", "bussiness" and "userType" preferences, requests the contract processes
 * through processListener and calls checkoutStatus. checkoutStatus reads those preference flags to
 * choose which of three status bars is shown. The static isInfoShow flag records whether the panel
 * is expanded and is shared by every instance of this fragment.
 */
package com.talridex.zerobuyphone.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talridex.zerobuyphone.BaseFragment;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.businesspages.BusinessStep2Page;
import com.talridex.zerobuyphone.businesspages.InformationSupplementPage;
import com.talridex.zerobuyphone.choosecity.ChooseCityActivity;
import com.talridex.zerobuyphone.commoncontrols.ButtonClickUtil;
import com.talridex.zerobuyphone.commoncontrols.CircleSeekBar;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.contractshistory.ContractDetailActivity;
import com.talridex.zerobuyphone.homepage.dialog.FilterDialog;
import com.talridex.zerobuyphone.homepage.dialog.FilterDialog.OnSequenceChangeListener;
import com.talridex.zerobuyphone.homepage.dialog.SortDialog;
import com.talridex.zerobuyphone.homepage.dialog.SortDialog.OnSortDialogChangeListener;
import com.talridex.zerobuyphone.login.OldUserLoginActivity;
import com.talridex.zerobuyphone.menufragment.HintPointListener;
import com.talridex.zerobuyphone.paymentdetail.PaymentDetailActivity;
import com.talridex.zerobuyphone.phonedetailpage.PhoneDetailPage;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.userguide.UserGuideFragment;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.BrandData;
import com.talridex.zerobuyphone.webdatatype.ContractProcessData;
import com.talridex.zerobuyphone.webdatatype.PhoneAdsImageData;
import com.talridex.zerobuyphone.webdatatype.PhoneListModelsType;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ClientResultListener;
import com.talridex.zerobuyphone.website.DefaultRetrofitCallback;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the click, touch, dialog, advert and hint-point callbacks itself, so the dialogs,
 * adapters and activity call back into this one fragment rather than into separate listener
 * objects.
 */
public class HomePageFragment extends BaseFragment implements
        OnClickListener, OnTouchListener, OnDismissListener, ImageAdapter.AdsClickSwitchListener, OnItemClickListener,
        OnSequenceChangeListener, OnSortDialogChangeListener, HintPointListener {

    /**
     * Root of the inflated include_home_page content; most view lookups in this class search
     * inside it rather than inside the outer home_page frame.
     */
    private FrameLayout mHomePagerListView;
    private RelativeLayout mPhoneListView;
    /**
     * Built by initAnimation and rebuilt whenever scale changes, so each run uses the current
     * distance.
     */
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHidenAnimation;
    /**
     * Lower part of the page that the show and hide animations translate vertically while the
     * contract panel opens or closes.
     */
    LinearLayout bottomListView;
    /**
     * Holds the contract detail panel; it is visible only while expanded and is filled by
     * loadDetailAnimation.
     */
    RelativeLayout orderLayout;
    /**
     * Null until loadDetailAnimation first assigns it, which happens before any show animation can
     * end and read it.
     */
    RelativeLayout circleLayout;
    /**
     * Static, so it is shared across fragment instances. It is set true when expansion starts and
     * cleared by the hide animation's end, by showLoginBtnView and by the failure branch of
     * loadDetailAnimation.
     */
    static boolean isInfoShow = false;
    /**
     * Set by the one-button detail click and consumed in ContractCallBack.success, which opens the
     * contract detail page only after the contract has been refreshed.
     */
    static boolean isDetailButtonClick = false;

    /**
     * Returned by Util.setTitleMessagesHint; show() and hide() toggle it as the HintPointListener.
     */
    private ImageView hintPoint;

    private LayoutInflater mInflater;
    /**
     * staticHeader is the pinned copy of the sort/filter bar and moveHeader is the copy that
     * scrolls; the handler shows the pinned copy once the scrolling one reaches it.
     */
    RelativeLayout staticHeader;
    RelativeLayout moveHeader;
    /**
     * Assigned only through setMenu; the left menu button dereferences it, so setMenu must run
     * before that button is tapped.
     */
    SlidingMenu mMenu;
    private TextView staticSortText;
    private TextView moveSortText;
    private TextView movefilterText;
    private TextView staticfilterText;
    HomePageScrollView homeScrollView;
    private RelativeLayout userLoginBarView;
    private RelativeLayout noBussinessBar;
    private RelativeLayout userInfoOpenLayout;
    LoadingDialog dialog;
    /**
     * Preference file "zerobuyphone.pref", holding the keys loginStatus, bussiness, userType,
     * city_name and appUpdateHint that the status logic reads.
     */
    SharedPreferences mPreferences;
    private TextView mCityText;
    /**
     * Rebuilt on each sort click. Index 0 is the all-brands label and index i is brand i-1, so
     * three brands give a length of 4, and SortDialogChange indexes it with the same position.
     */
    private String[] brands;
    private Button userOpenButton;
    private List<PhoneListModelsType> models;

    /**
     * Fraction of bottomListView's own height used as the translation distance; 0 means no
     * expansion has happened yet.
     */
    private float scale;
    /**
     * Group of two buttons and the single detail button; loadDetailAnimation shows exactly one of
     * them, depending on contract status.
     */
    private LinearLayout buttonGroup;
    private Button oneButtonContractDttial;

    // 合约跟踪数据获取监听接口
    ClientResultListener<List<ContractProcessData>> processListener = new ClientResultListener<List<ContractProcessData>>() {
        // Dismisses the loading dialog opened by getContractInfo. On a successful contract fetch,
        // this listener is what closes that dialog.
        public void onFailure(List<ContractProcessData> data) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Util.toastMessage("获取合约的跟踪信息失败！", getActivity());
        }

        // The stored process list is what loadDetailAnimation later reads at index 0 for the
        // status and time texts.
        @Override
        public void onSuccess(List<ContractProcessData> data) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            HomePageDataUtils.getInstance().setProcess(data);
        }
    };

    /*
     * 通过token获取合约信息接口，获得数据后打开合约信息；
     */
    private Callback<Object> ContractCallBack = new Callback<Object>() {

        // Marks the current user's contract id as -1. New-type users are then logged out through
        // the menu fragment, and everyone else drops to the no-business bar.
        public void failure(RetrofitError re) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            UserInfoData.getInstance().putUserInfoValue(UserInfoData.getInstance().getCurrentUserId(), -1, "contractId");

            // 合约查询不到时：新用户退出登录，否则置为无业务状态
            if (mPreferences.getString("userType", "oldUserType").equals("newUserType")) {
                ((HomePageActivity)getActivity()).getMenuFrag().userLoginOut();
            } else {
                // Clearing "bussiness" before checkoutStatus makes it choose the no-business bar,
                // because loginStatus is still set.
                Editor editor = mPreferences.edit();
                editor.putBoolean("bussiness", false);
                editor.commit();
                checkoutStatus();
            }
            // 没有合约时不在此处报错
            if (re.getBody() != null) {
                // Error codes other than "322302" are passed to WebErrorHandler, "322302" is
                // silent, and either way the return skips the generic toast.
                JSONObject jsonObject;
                try {
                    // A body that is not JSON or lacks "errorCode" throws JSONException, which is
                    // swallowed so execution falls through to the connection-failed toast.
                    jsonObject = new JSONObject(re.getBody().toString());
                    String errorMessage = jsonObject.getString("errorCode");
                    if (!errorMessage.equals("322302")) {
                    WebErrorHandler.handleErrorMessage(re.getBody().toString(), getActivity());
                    }
                    return;
                } catch (JSONException e) {
                }
            }

            Util.toastMessage(getString(R.string.str_connect_failed), getActivity());
            return;
        }

        // The raw response is trimmed and parsed by initContractData, and the parsed contract
        // becomes the shared contract that every later read here uses.
        public void success(Object result, Response response) {
            // result为真实的返回值
            HomePageDataUtils.getInstance().setContractData(HomePageDataUtils.getInstance().initContractData(result.toString().trim()));

            // 进入个人信息分支
            int contractStatus = HomePageDataUtils.getInstance().getContractData().getContractStatus();
            // Status 11 or 12 also marks the account as a logged-in old user. Every success sets
            // "bussiness" true, so checkoutStatus below picks the user-info bar.
            Editor editor = mPreferences.edit();

            // 当合约信息获取成功时。根据账号状态将账号类型更改到另一种账号
            if (contractStatus == 11 || contractStatus == 12) {
                editor.putBoolean("loginStatus", true);
                editor.putString("userType", "oldUserType");
                UserInfoData.getInstance().putUserInfoValue(UserInfoData.getInstance().getCurrentUserId(), "oldUserType", "userType");
            }
            editor.putBoolean("bussiness", true);
            editor.commit();

            // 合约有效时获取 合约状态
            ApiClient.ClientApiInterface apiclient = ApiClient.getApiClient(UserInfoData.getInstance().getUserInfoStrValue(UserInfoData.getInstance().getCurrentUserId(), "userAccessToken"));
            // The loading dialog stays up across this second request; processListener dismisses it
            // on either outcome.
            apiclient.getContractProcesses("" + HomePageDataUtils.getInstance().getContractData().getContractId(),
                    new DefaultRetrofitCallback<List<ContractProcessData>>(processListener));

            // 将合约编号保存起来用于查询
            String currentUserId = UserInfoData.getInstance().getCurrentUserId();
            // The contract id and ID-card number are cached per user in UserInfoData.
            UserInfoData.getInstance().putUserInfoValue(currentUserId, HomePageDataUtils.getInstance().getContractData().getContractId(), "contractId");
            UserInfoData.getInstance().putUserInfoValue(currentUserId, HomePageDataUtils.getInstance().getContractData().getIdCardNumber(),
                    "idCardNumber");
            // 展开个人信息显示
            checkoutStatus();

            // The flag is consumed here so only the refresh started by the one-button click opens
            // the detail page. Request code 103 matches detail_info_button, so the activity
            // handles both results alike.
            if (isDetailButtonClick) {
                isDetailButtonClick = false;
                Intent intent = new Intent(getActivity(), ContractDetailActivity.class);
                getActivity().startActivityForResult(intent, 103);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }

    };

    /**
     * Slot 0 of the carousel is the bundled default image and slot i shows advert bitmap i-1. For
     * example, two adverts give three slots, and getAdsBitmap must hold at least as many bitmaps
     * as getAdslist has entries.
     */
    private void initAdsView() {
        ViewFlow viewFlow = (ViewFlow) mHomePagerListView.findViewById(R.id.viewflow);

        // 第一张为默认的广告图
        viewFlow.setViewCount(HomePageDataUtils.getInstance().getAdslist().size() + 1);
        Bitmap defaultAdBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ads);
        Bitmap[] bitmaparray = new Bitmap[HomePageDataUtils.getInstance().getAdslist().size() + 1];

        for (int i = 0; i < bitmaparray.length; i++) {
            if (i == 0)
                bitmaparray[0] = defaultAdBitmap;
            else
                bitmaparray[i] = HomePageDataUtils.getInstance().getAdsBitmap().get(i - 1);
        }
        // The adapter reports taps to onSwitchedClick with the same slot numbering, where 0 is the
        // default image.
        ImageAdapter imageAdapter = new ImageAdapter(getActivity(), bitmaparray);
        imageAdapter.setListener(this);

        viewFlow.setAdapter(imageAdapter);
        CircleFlowIndicator indic = (CircleFlowIndicator) mHomePagerListView.findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);

        // The adapter and indicator are attached before the timer starts, so automatic paging
        // begins on a fully set-up carousel.
        viewFlow.setTimeSpan(4500);
        viewFlow.setSelection(3000);
        viewFlow.startAutoFlowTimer();
    }

    /**
     * The pinned header starts hidden. The touch listener lets onTouch start the position polling
     * that decides when it appears.
     */
    private void initScrollView() {
        homeScrollView = (HomePageScrollView) mHomePagerListView.findViewById(R.id.home_scroll_view);
        staticHeader = (RelativeLayout) mHomePagerListView.findViewById(R.id.choose_phone_title_bar_static);
        moveHeader = (RelativeLayout) mHomePagerListView.findViewById(R.id.choose_phone_title_bar_move);
        staticHeader.setVisibility(View.GONE);

        homeScrollView.setOnTouchListener(this);
    }

    private void setLeftMenuBtnListener(FrameLayout homeView) {
        homeView.findViewById(R.id.title_bar_left_menu).setOnClickListener(new OnClickListener() { // 获得左侧滑动的页面选择栏
                    @Override
                    public void onClick(View v) {
                        // Opens the sliding menu only if it is not already showing.
                        if (!mMenu.isMenuShowing()) {
                            mMenu.showMenu();
                        }
                    }
                });
    }

    // 手机列表点击按钮实现
    public void OnItemClick(int position, List<PhoneListModelsType> mModels) {
        // 进入手机详情之前获取合约信息
        if (!ButtonClickUtil.isFastDoubleClick()) {
            // Starts a contract refresh before leaving for the phone page, and the
            // fast-double-click guard stops two detail pages from being pushed. The refresh
            // callback updates this fragment's status bar in the background.
            getContractInfo();
            Intent intent = new Intent();
            intent.putExtra("model_id", mModels.get(position).getModelId());
            intent.setClass(getActivity(), PhoneDetailPage.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    // 回调分类信息监听
    public void SortDialogChange(int which) {
        // Position 0 selects brand id 0, which covers all brands; position n selects brand n-1
        // from getBrands. The label comes from the brands array built by the sort click.
        dialog.show();
        if (which == 0) {
            HomePageDataUtils.getInstance().setBrandId(0);
        } else {
            HomePageDataUtils.getInstance().setBrandId(HomePageDataUtils.getInstance().getBrands().get(which - 1).getBrandId());
        }
        moveSortText.setText(brands[which]);
        staticSortText.setText(brands[which]);
        new SortAsynctask(this).execute();
    }

    // 根据登录状态找出用户状态并监听
    public void checkoutStatus() {
        // An expanded panel is collapsed first, so the panel never stays open over a bar that has
        // just been switched.
        if (isInfoShow) {
            loadDetailAnimation();
        }

        // Not logged in shows the login bar. Logged in without a contract shows the no-business
        // bar. Logged in with a contract shows the user-info bar.
        if (!mPreferences.getBoolean("loginStatus", false)) {
            showLoginBtnView();
        } else {
            if (!mPreferences.getBoolean("bussiness", false)) {
                showNoBussinessBar();
            } else {
                showUserInfoView();
            }
        }
    }

    /**
     * Null-checked, so it can be called before onCreateView has created the dialog.
     */
    public void dimssDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // 获取合约信息
    public void getContractInfo() { // 仅在登录状态下获取
        // Only logged-in users are queried. The current user id is parsed with Integer.parseInt,
        // which throws NumberFormatException for a non-numeric id.
        if (mPreferences.getBoolean("loginStatus", false)) {
            dialog.show();
            ApiClient.ClientApiInterface apiclient = ApiClient.getApiClient(UserInfoData.getInstance().getUserInfoStrValue(UserInfoData.getInstance()
                    .getCurrentUserId(), "userAccessToken"));
            apiclient.getContractInfo(Integer.parseInt(UserInfoData.getInstance().getCurrentUserId()), ContractCallBack);
        }
    }

    @Override
    public void hide() {
        hintPoint.setVisibility(View.INVISIBLE);
    }

    public void initAnimation() {
        // Both animations move only on Y, relative to bottomListView's own height. Showing runs
        // from -scale up to 0, and hiding runs from 0 to -scale. With scale 0.23 and a 1000-pixel
        // list, the travel is 230 pixels.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -scale, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mShowAction.setAnimationListener(new AnimationListener() { // 展开结束后显示还款进度
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // For statuses 12 and 21 the progress ring appears only after the slide
                        // finishes, even though loadDetailAnimation hides it. The angle is
                        // 360*paid/total in integer arithmetic, so paying 3 of 12 periods gives
                        // 90.
                        if (HomePageDataUtils.getInstance().getContractData().getContractStatus() == 12
                                || HomePageDataUtils.getInstance().getContractData().getContractStatus() == 21) {
                            circleLayout.setVisibility(View.VISIBLE);
                            CircleSeekBar circularSeekBar = (CircleSeekBar) orderLayout.findViewById(R.id.circular_seek_bar);
                            circularSeekBar.setCircular(360 * HomePageDataUtils.getInstance().getContractData().getPaidPeriod() / HomePageDataUtils.getInstance().getContractData().getPackages().getTotalPeriod());
                            circularSeekBar.barAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                });

        mHidenAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -scale);
        mHidenAnimation.setDuration(500);
        mHidenAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // No fill-after is set, so clearing the animation returns the list to its layout
                // position once the panel is hidden.
                bottomListView.clearAnimation();
                orderLayout.setVisibility(View.GONE);
                isInfoShow = false;
            }
        });
    }

    public void initData() {
        // Clears both status flags before the login page opens, so the page reads as logged out
        // until the login result sets them again.
        Editor editor = mPreferences.edit();
        editor.putBoolean("bussiness", false);
        editor.putBoolean("loginStatus", false);
        editor.commit();
    }

    public void initMainView() {
        // 设置通用主标题栏主交互
        RelativeLayout homeTitleBarMove = (RelativeLayout) mHomePagerListView.findViewById(R.id.choose_phone_title_bar_move);
        RelativeLayout homeTitleBarStatic = (RelativeLayout) mHomePagerListView.findViewById(R.id.choose_phone_title_bar_static);

        homeTitleBarMove.findViewById(R.id.help_text).setOnClickListener(this);
        homeTitleBarStatic.findViewById(R.id.help_text).setOnClickListener(this);

        moveSortText = (TextView) homeTitleBarMove.findViewById(R.id.sort_btn);
        moveSortText.setOnClickListener(this);
        movefilterText = (TextView) homeTitleBarMove.findViewById(R.id.filter_text);
        movefilterText.setOnClickListener(this);

        staticSortText = (TextView) homeTitleBarStatic.findViewById(R.id.sort_btn);
        staticSortText.setOnClickListener(this);
        staticfilterText = (TextView) homeTitleBarStatic.findViewById(R.id.filter_text);
        staticfilterText.setOnClickListener(this);

        // 底部列表，展开/收起合约信息时做平移动画
        bottomListView = (LinearLayout) mHomePagerListView.findViewById(R.id.bottom_list_view);

        RelativeLayout baseLayout = (RelativeLayout) mHomePagerListView.findViewById(R.id.user_status_bar);
        // The three status bars are inflated without a parent, hidden, then added to
        // user_status_bar; checkoutStatus later makes one visible. They must exist before
        // checkoutStatus or any show method runs.
        userLoginBarView = (RelativeLayout) mInflater.inflate(R.layout.include_unlogin_bar, null);
        noBussinessBar = (RelativeLayout) mInflater.inflate(R.layout.include_no_bussiness_bar, null);
        userInfoOpenLayout = (RelativeLayout) mInflater.inflate(R.layout.include_user_info_open_view, null);
        orderLayout = (RelativeLayout) mHomePagerListView.findViewById(R.id.user_order_layout);
        RelativeLayout userOrderLayout = (RelativeLayout) mInflater.inflate(R.layout.include_user_order_info, null);

        ((Button) userOrderLayout.findViewById(R.id.detail_info_button)).setOnClickListener(this);
        ((Button) userOrderLayout.findViewById(R.id.continue_handle_button)).setOnClickListener(this);

        // These live inside userOrderLayout, which is itself placed inside orderLayout, so
        // loadDetailAnimation reaches them through these fields.
        buttonGroup = (LinearLayout) userOrderLayout.findViewById(R.id.button_group);
        oneButtonContractDttial = (Button) userOrderLayout.findViewById(R.id.one_button_contract_detail);
        oneButtonContractDttial.setOnClickListener(this);
        orderLayout.addView(userOrderLayout);

        userOpenButton = (Button) userInfoOpenLayout.findViewById(R.id.user_info_open_button);
        userOpenButton.setOnClickListener(this);

        userInfoOpenLayout.findViewById(R.id.simple_user_info).setOnClickListener(this);
        userInfoOpenLayout.setVisibility(View.GONE);
        userLoginBarView.setVisibility(View.GONE);
        noBussinessBar.setVisibility(View.GONE);

        baseLayout.addView(userInfoOpenLayout);
        baseLayout.addView(userLoginBarView);
        baseLayout.addView(noBussinessBar);
        userLoginBarView.findViewById(R.id.login_button).setOnClickListener(this);
    }

    /**
     * Replaces the grid with a new PhoneListGridView built from the given models and bitmaps.
     */
    public void initPhoneListView(List<PhoneListModelsType> mModels, List<Bitmap> mBitmaps) {
        mPhoneListView = (RelativeLayout) mHomePagerListView.findViewById(R.id.phone_list);
        mPhoneListView.removeAllViews(); // 避免了页面切换重加载的问题

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The layout params take pixels, so the gap above the grid is 10 raw pixels.
        layoutParams.topMargin = 10;

        // 获取图片信息
        PhoneListGridView mPhoneListGridView = new PhoneListGridView(this);
        mPhoneListGridView.initUI(mInflater, mModels, mBitmaps);
        mPhoneListView.addView(mPhoneListGridView, layoutParams);
    }

    public void loadDetailAnimation() {
        try {
            // The panel is filled only when it is about to expand. It reads process entry 0, so an
            // empty process list throws, and the catch below resets the panel.
            if (!isInfoShow) { // 进入展开页面再填充
                ((ImageView) orderLayout.findViewById(R.id.phone_logo)).setImageBitmap(HomePageDataUtils.getInstance().getContractPhoneBitmap());
                ((TextView) orderLayout.findViewById(R.id.phone_name_text)).setText(HomePageDataUtils.getInstance().getContractData().getModel().getBrand()
                        + HomePageDataUtils.getInstance().getContractData().getModel().getModel());
                ((TextView) orderLayout.findViewById(R.id.phone_info_text)).setText(HomePageDataUtils.getInstance().getContractData().getModel().getEdition());
                ((TextView) orderLayout.findViewById(R.id.order_info_text)).setText(HomePageDataUtils.getInstance().getContractData().getPackages().getContractPayData());
                ((TextView) orderLayout.findViewById(R.id.contract_status)).setText(HomePageDataUtils.getInstance().getProcess().get(0).getDescription());
                ((TextView) orderLayout.findViewById(R.id.contract_time)).setText(HomePageDataUtils.getInstance().getProcess().get(0).getProcessDatetime());

                final TextView totalTimeText = ((TextView) orderLayout.findViewById(R.id.totail_time_text));
                final TextView leastTimeText = ((TextView) orderLayout.findViewById(R.id.least_time_text));
                final RelativeLayout cardInfoLayout = (RelativeLayout) orderLayout.findViewById(R.id.card_info_layout);
                circleLayout = (RelativeLayout) orderLayout.findViewById(R.id.contract_circle_layout);
                circleLayout.setOnClickListener(this);

                // The contract status decides the panel layout. Status 0 shows the button pair
                // with no card. Statuses 2, 3, 5, 7 and 11 show the single detail button and the
                // card. Status 4 shows the pair plus the card. Statuses 6, 12 and 21 also show
                // paid/total periods. Any other status leaves visibility unchanged.
                switch (HomePageDataUtils.getInstance().getContractData().getContractStatus()) {
                case 0:
                    circleLayout.setVisibility(View.GONE); // 不显示小定时器
                    cardInfoLayout.setVisibility(View.GONE); // 卡片信息不显示即可
                    buttonGroup.setVisibility(View.VISIBLE);
                    oneButtonContractDttial.setVisibility(View.GONE);
                    break;
                case 2:
                case 3:
                case 5:
                    buttonGroup.setVisibility(View.GONE);
                    oneButtonContractDttial.setVisibility(View.VISIBLE);
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    ((ImageView) cardInfoLayout.findViewById(R.id.card_image)).setImageBitmap(HomePageDataUtils.getInstance().getBankCardBitmap());
                    ((TextView) cardInfoLayout.findViewById(R.id.card_end_text)).setText(HomePageDataUtils.getInstance().getContractData().getEndCardNumber());
                    circleLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    buttonGroup.setVisibility(View.VISIBLE);
                    oneButtonContractDttial.setVisibility(View.GONE);
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    ((ImageView) cardInfoLayout.findViewById(R.id.card_image)).setImageBitmap(HomePageDataUtils.getInstance().getBankCardBitmap());
                    ((TextView) cardInfoLayout.findViewById(R.id.card_end_text)).setText(HomePageDataUtils.getInstance().getContractData().getEndCardNumber());
                    circleLayout.setVisibility(View.GONE);
                    break;
                case 6:
                    buttonGroup.setVisibility(View.GONE);
                    oneButtonContractDttial.setVisibility(View.VISIBLE);
                    circleLayout.setVisibility(View.GONE); // 不显示小定时器
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    ((ImageView) cardInfoLayout.findViewById(R.id.card_image)).setImageBitmap(HomePageDataUtils.getInstance().getBankCardBitmap());
                    ((TextView) cardInfoLayout.findViewById(R.id.card_end_text)).setText(HomePageDataUtils.getInstance().getContractData().getEndCardNumber());
                    leastTimeText.setText("" + HomePageDataUtils.getInstance().getContractData().getPaidPeriod());
                    totalTimeText.setText("/" + HomePageDataUtils.getInstance().getContractData().getPackages().getTotalPeriod());
                    break;
                case 11:
                case 7:
                    buttonGroup.setVisibility(View.GONE);
                    oneButtonContractDttial.setVisibility(View.VISIBLE);
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    ((ImageView) cardInfoLayout.findViewById(R.id.card_image)).setImageBitmap(HomePageDataUtils.getInstance().getBankCardBitmap());
                    ((TextView) cardInfoLayout.findViewById(R.id.card_end_text)).setText(HomePageDataUtils.getInstance().getContractData().getEndCardNumber());
                    circleLayout.setVisibility(View.GONE);
                    break;
                case 21:
                case 12:
                    buttonGroup.setVisibility(View.GONE);
                    oneButtonContractDttial.setVisibility(View.VISIBLE);
                    circleLayout.setVisibility(View.GONE); // 不显示小定时器
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    ((ImageView) cardInfoLayout.findViewById(R.id.card_image)).setImageBitmap(HomePageDataUtils.getInstance().getBankCardBitmap());
                    ((TextView) cardInfoLayout.findViewById(R.id.card_end_text)).setText(HomePageDataUtils.getInstance().getContractData().getEndCardNumber());
                    leastTimeText.setText("" + HomePageDataUtils.getInstance().getContractData().getPaidPeriod());
                    totalTimeText.setText("/" + HomePageDataUtils.getInstance().getContractData().getPackages().getTotalPeriod());
                    break;
                }
            }

            // The first expansion uses 0.23. Each collapse recomputes the ratio from real heights,
            // so a 300-pixel panel over a 1200-pixel list gives 0.25, and later expansions reuse
            // that value.
            if (0.0 == scale && !isInfoShow) {
                scale = 0.23f; // 首次展开使用默认比例
                initAnimation();
            } else if (isInfoShow) {
                // 按订单布局与底部列表的高度比计算收起距离
                scale = (float) ((double) orderLayout.getHeight() / bottomListView.getHeight());
                initAnimation();
            }

            // Expanding sets isInfoShow at once, while collapsing clears it only when the hide
            // animation ends.
            if (isInfoShow) {
                userOpenButton.setBackgroundResource(R.drawable.button_close_bg);
                bottomListView.startAnimation(mHidenAnimation);
            } else {
                userOpenButton.setBackgroundResource(R.drawable.button_open_bg);
                bottomListView.startAnimation(mShowAction);
                orderLayout.setVisibility(View.VISIBLE);
                isInfoShow = true;
            }

        } catch (Exception e) {
            // Any missing contract field, bitmap or process entry ends here. The panel is hidden
            // and the flag is reset, so the next tap tries to expand again.
            Util.toastMessage("获取合约详情数据失败！", getActivity());
            userOpenButton.setBackgroundResource(R.drawable.button_close_bg);
            orderLayout.setVisibility(View.GONE);
            isInfoShow = false;
        }
    }

    /**
     * One handler serves every clickable view in the page, and the case is chosen by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.continue_handle_button:
            // Acts only when a contract exists. Status 0 goes to BusinessStep2Page and status 4
            // goes to InformationSupplementPage; other statuses do nothing.
            if (mPreferences.getBoolean("bussiness", false)) {
                if (HomePageDataUtils.getInstance().getContractData().getContractStatus() == 0) {
                    Intent intent = new Intent(getActivity(), BusinessStep2Page.class);
                    intent.putExtra("IsFromHomePage", true);
                    intent.putExtra("userType", UserInfoData.getInstance().getUserInfoStrValue(UserInfoData.getInstance().getCurrentUserId(),
                            "userType"));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(HomePageDataUtils.getInstance().getContractData().getContractStatus() == 4){
                    Intent intent = new Intent(getActivity(),InformationSupplementPage.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
            break;
        case R.id.user_info_open_button:
        case R.id.simple_user_info:
            // An open panel closes immediately without fetching anything.
            if (isInfoShow) {
                loadDetailAnimation();
            } else {
                new ContractDetailAsynctask(this).execute(); // 在获取数据成功后再调用动画
            }
            break;
        case R.id.contract_circle_layout:
            Intent mintent = new Intent(getActivity(), PaymentDetailActivity.class);
            getActivity().startActivity(mintent);
            break;
        case R.id.filter_text:
            FilterDialog filterDialog = new FilterDialog(getActivity(), R.style.DialogStyle);
            filterDialog.setListener(this);
            filterDialog.show();
            break;
        case R.id.city_name:
            Intent mIntent = new Intent(getActivity(), ChooseCityActivity.class);
            getActivity().startActivity(mIntent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        // Request code 102 sends the login result to the activity's onActivityResult.
        case R.id.login_button:
            initData();
            getActivity().startActivityForResult(new Intent(getActivity(), OldUserLoginActivity.class), 102);// 直接启动登录页面
            break;
        case R.id.sort_btn:
            // The labels are rebuilt on every tap, so they match the current brand list that
            // SortDialogChange will index.
            int size = HomePageDataUtils.getInstance().getBrands().size();
            brands = new String[size + 1];
            brands[0] = getActivity().getString(R.string.all_brands_text);
            for (int i = 1; i < size + 1; i++) {
                brands[i] = HomePageDataUtils.getInstance().getBrands().get(i - 1).getBrandName();
            }
            new SortDialog(getActivity(), R.style.DialogStyle, brands, this).show();
            break;
        case R.id.detail_info_button:
            getActivity().startActivityForResult(new Intent(getActivity(), ContractDetailActivity.class), 103);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        case R.id.help_text:
            // 打开使用手册
            HomePageActivity mHomePageActivity = (HomePageActivity) getActivity();
            UserGuideFragment newContent = new UserGuideFragment();
            newContent.setMenu(mHomePageActivity.getMenu());
            mHomePageActivity.getMenuFrag().setMenuLastPosition(5);
            mHomePageActivity.switchContent(newContent);
            break;
        case R.id.one_button_contract_detail:
            // 重新获取合约信息，成功后打开合约详情
            isDetailButtonClick = true;
            getContractInfo();
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog, preferences and inflater must exist before the view setup and status checks
        // below use them.
        mInflater = inflater;
        ((HomePageActivity) getActivity()).setHintPointShowListener(this);
        ((HomePageActivity) getActivity()).getMenuFrag().setHintPointListener(this);
        dialog = new LoadingDialog(getActivity(), R.style.DialogStyle);
        mPreferences = getActivity().getSharedPreferences("zerobuyphone.pref", Activity.MODE_PRIVATE);
        // "bussiness" is reset on every creation, so the no-business or login bar shows until
        // getContractInfo's callback confirms a contract.
        Editor editor = mPreferences.edit();
        editor.putBoolean("bussiness", false);
        editor.commit();
        models = HomePageDataUtils.getInstance().getModels();

        FrameLayout homeView = (FrameLayout) inflater.inflate(R.layout.home_page, null);
        FrameLayout mfragmentView = (FrameLayout) homeView.findViewById(R.id.home_content_view);
        mHomePagerListView = (FrameLayout) inflater.inflate(R.layout.include_home_page, null);

        mCityText = (TextView) homeView.findViewById(R.id.city_name);

        mCityText.setText(mPreferences.getString("city_name", ""));

        mCityText.setOnClickListener(this);

        // The views are built before checkoutStatus and getContractInfo, because both of those,
        // and the callbacks they trigger, touch these views.
        initMainView();

        initAdsView();

        initPhoneListView(models, HomePageDataUtils.getInstance().getBitmaps());

        initScrollView();

        mfragmentView.addView(mHomePagerListView);

        hintPoint = Util.setTitleMessagesHint(getArguments(), homeView);

        setLeftMenuBtnListener(homeView);

        checkoutStatus();

        getContractInfo();

        return homeView;
    }

    public void onDismiss() {

    }

    public void onSequenceChange(int which) {
        dialog.show();

        // Maps the filter position to a sort type: 0 to 1, 1 to 4, 2 to 3 and 3 to 2. Any other
        // position keeps 1.
        int sortType = 1;
        String filters[] = getActivity().getResources().getStringArray(R.array.filter_on_array);
        staticfilterText.setText(filters[which]);
        movefilterText.setText(filters[which]);
        switch (which) {
        case 0:
            sortType = 1;
            break;
        case 1:
            sortType = 4;
            break;
        case 2:
            sortType = 3;
            break;
        case 3:
            sortType = 2;
            break;
        }
        HomePageDataUtils.getInstance().setSortType(sortType);
        new SortAsynctask(this).execute();
    }

    public void onSwitchedClick(View view, int position) {
        // Slot p above 0 maps to advert p-1. Types 0 and 1 open the advert page URL, type 2 opens
        // the phone detail page for the model id, and other types do nothing.
        if (position == 0) {// 默认广告图，打开使用手册
            HomePageActivity mHomePageActivity = (HomePageActivity) getActivity();
            UserGuideFragment newContent = new UserGuideFragment();
            newContent.setMenu(mHomePageActivity.getMenu());
            mHomePageActivity.getMenuFrag().setMenuLastPosition(5);
            mHomePageActivity.switchContent(newContent);
        } else {// 其余为广告列表中的广告
            if (HomePageDataUtils.getInstance().getAdslist().get(position - 1).getAdsType() == 1 || HomePageDataUtils.getInstance().getAdslist().get(position - 1).getAdsType() == 0) {
                Intent intent = new Intent();
                intent.putExtra("load_url", HomePageDataUtils.getInstance().getAdslist().get(position - 1).getPageUrl());
                intent.setClass(getActivity(), HomePageAdsDetailPage.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            } else if (HomePageDataUtils.getInstance().getAdslist().get(position - 1).getAdsType() == 2) {
                Intent intent = new Intent();
                intent.putExtra("model_id", HomePageDataUtils.getInstance().getAdslist().get(position - 1).getModeId());
                intent.setClass(getActivity(), PhoneDetailPage.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each handled message queues the next one 5 ms later, so the header check keeps
            // polling after the finger lifts and while a fling settles, until the page's view is
            // gone; a touch restarts the one chain.
            if (msg.what == touchEventId && getView() != null) {
                // The two screen Y positions are compared on each tick. For example, a scrolling
                // header at y=150 against a pinned one at y=150 counts as reached, so the pinned
                // copy is shown.
                handler.sendMessageDelayed(handler.obtainMessage(touchEventId, homeScrollView), 5);
                moveHeader.getLocationOnScreen(moveLocation);
                staticHeader.getLocationOnScreen(staticLocation);
                if (moveLocation[1] <= staticLocation[1]) {
                    staticHeader.setVisibility(View.VISIBLE);
                } else {
                    staticHeader.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * These arrays are reused on each polling tick to receive screen coordinates.
     */
    int moveLocation[] = new int[2];

    int staticLocation[] = new int[2];

    /**
     * The message code that identifies polling messages, so removeMessages can cancel just this
     * chain.
     */
    int touchEventId = -9983761;

    // 滑动时检查分类栏位置，决定是否显示悬停的分类栏
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pending polls are removed first so only one chain runs. ACTION_DOWN schedules nothing.
        handler.removeMessages(touchEventId);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
        }

        // Returning false leaves the event unconsumed, so the scroll view still scrolls normally.
        return false;
    }

    public void setMenu(SlidingMenu menu) {
        this.mMenu = menu;
        // Restricts the drag that opens the sliding menu to the screen margin, as the library's
        // margin touch mode defines.
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    };

    @Override
    public void show() {
        hintPoint.setVisibility(View.VISIBLE);
        // The answer may come after the user left this page, so the activity is the hint's own.
        ((HomePageActivity) hintPoint.getContext()).getMenuFrag().setUpdateItemMessage("update");
        // The update hint is persisted so it can be read again after this fragment is gone.
        Editor editor = mPreferences.edit();
        editor.putBoolean("appUpdateHint", true);
        editor.commit();
    }

    public void showLoadingDialog() {
        // Skips show when the dialog is already visible, so repeated calls do not stack.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showLoginBtnView() {
        userLoginBarView.setVisibility(View.VISIBLE);
        orderLayout.setVisibility(View.GONE);
        noBussinessBar.setVisibility(View.GONE);
        // The panel is hidden without animation here, so the flag is reset directly to match.
        isInfoShow = false;
        userInfoOpenLayout.setVisibility(View.GONE);
    }

    public void showNoBussinessBar() {
        userLoginBarView.setVisibility(View.GONE);
        orderLayout.setVisibility(View.GONE);
        noBussinessBar.setVisibility(View.VISIBLE);
        userInfoOpenLayout.setVisibility(View.GONE);
    }

    /**
     * Needs contract data to be loaded, because it fills the bar from that data and caches the
     * user name and phone in UserInfoData.
     */
    public void showUserInfoView() {
        userLoginBarView.setVisibility(View.GONE);
        noBussinessBar.setVisibility(View.GONE);
        userInfoOpenLayout.setVisibility(View.VISIBLE);

        ((TextView) userInfoOpenLayout.findViewById(R.id.user_name)).setText(HomePageDataUtils.getInstance().getContractData().getUserName());
        ((TextView) userInfoOpenLayout.findViewById(R.id.user_phone)).setText(HomePageDataUtils.getInstance().getContractData().getPhoneNumber());
        ((TextView) userInfoOpenLayout.findViewById(R.id.user_status_text)).setText(HomePageDataUtils.getInstance().getContractData().getContractStatusCN());
        UserInfoData.getInstance().putUserInfoValue(UserInfoData.getInstance().getCurrentUserId(), HomePageDataUtils.getInstance().getContractData().getUserName(),
                "userName");
        UserInfoData.getInstance().putUserInfoValue(UserInfoData.getInstance().getCurrentUserId(), HomePageDataUtils.getInstance().getContractData().getPhoneNumber(),
                "userPhoneNumber");
    }

    public void updateCity() {
        // Re-reads the saved city, falling back to the empty string when none is stored.
        mCityText.setText(mPreferences.getString("city_name", ""));
    }

}
