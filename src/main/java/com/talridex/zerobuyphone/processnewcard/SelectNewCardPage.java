/*
 * Lets the user pick a new phone number and a handset edition with a calls package, then hands the
 * choice to SelectNewCardLoginPage. onCreate restores earlier choices from shared preferences and
 * requests the number segments. When they arrive, the page builds the segment grid, requests the
 * first page of numbers through one shared callback, and then requests the phone detail data whose
 * editions fill the choice dialog. That callback routes each number response using the isInited,
 * isSearchNum and isPullUp flags and the segment marked current, and it builds or extends the
 * adapters held by PhoneSegment and SearchPhoneNumber. In the dialog, positions index plansStr,
 * which holds two plan lists per edition. handleDialogTitleContent joins the version and plan
 * texts into the dialog title and the page's plan button. When the number pool flag is 0, the grid
 * and search bar are hidden and the user types an 11-digit number instead.
 */
package com.talridex.zerobuyphone.processnewcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.commoncontrols.ExpandableHeightGridView;
import com.talridex.zerobuyphone.commoncontrols.InputEditText;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.commoncontrols.OnEditTextCleanTxtListener;
import com.talridex.zerobuyphone.phonedetailpage.MobilePlanListWebView;
import com.talridex.zerobuyphone.phonedetailpage.PhoneDetailPage;
import com.talridex.zerobuyphone.phonedetailpage.VersionSimpleAdapter;
import com.talridex.zerobuyphone.utils.ColorConstants;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.NewPhoneNumbers;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailDataType;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailEditions;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailPackages;
import com.talridex.zerobuyphone.webdatatype.Segment;
import com.talridex.zerobuyphone.webdatatype.SelectNewPhoneNumber;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ClientResultListener;
import com.talridex.zerobuyphone.website.DefaultRetrofitCallback;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for views, grids and the segment callback, so onClick and
 * onItemClick tell sources apart by view id or by comparing against the stored views and grids.
 */
public class SelectNewCardPage extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnEditTextCleanTxtListener, OnSegmentLoadedListener {
    /**
     * Page size sent, as a string, with every number request; the page numbers sent with it start
     * at 1.
     */
    private static final int PAGE_SIZE_PARAMS = 20;
    /**
     * Sentinel stored as the segment of phoneSegment's first entry; the search and segment
     * requests turn it into an empty segment string before sending.
     */
    private static final String SEGMENT_NO_LIMIT = "noLimit";

    ExpandableHeightGridView instalmentGV;
    private View instalmentHintView;
    private View instalmentLineView;
    /**
     * Matches the two entries getInstalmentAdapter builds: position 0 is the instalment list of a
     * plansStr pair and position 1 the list without instalments.
     */
    public static final int INSTALMENT_METHOD_COUNT = 2;

    /** 与“选号”相关变量 */
    private Button mNextStepBtn;
    private InputEditText mContactPhoneEdit;
    /**
     * Typed number and its length, used when the number pool flag is 0; the text watcher in
     * onCreate updates both, onCleanTxt resets them and toNextPage passes mPhoneNum on.
     */
    int mPhoneLength;
    String mPhoneNum;
    /**
     * Read from preferences with -1 when absent; used as the key of the phone detail request.
     */
    int modelId;
    /**
     * Package id of the last tapped plan, parsed from the "bpid" entry of its plansStr map and
     * saved with edid in toNextPage.
     */
    private int bpid;
    /**
     * Edition id, restored from preferences and then set from the tapped or auto-selected in-stock
     * edition.
     */
    int edid;

    /** 基础变量 */
    private boolean mIsBottomBtnAvailable;
    boolean mIsCleanSearchNumBtnAvailable;
    private boolean mIsNextBtnAvailable;
    Button mCleanNumBtn;
    private LayoutInflater mInflater;
    private ViewGroup contentView;
    private SharedPreferences preferences;
    /**
     * Returns false so the edit still handles the touch as usual (focus, cursor); it only
     * recolours the border, which the Done action in initSearchBar sets back to the default
     * colour.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == mSearchNumEdit)
                mSearchNumEdit.setBorderColor(ColorConstants.EDIT_TEXT_BORDOR_COLOR);

            return false;
        }
    };
    /**
     * Joined text of mLastVersionContent and mLastPlanContent shown as the dialog title and plan
     * button text; restored from the "mobileBizPackage" preference, with an empty value meaning
     * nothing was chosen.
     */
    String mMobilePlanContent;
    /**
     * Quoted texts of the chosen edition and plan; onClick refuses to go on while either is empty.
     */
    private String mLastVersionContent;
    private String mLastPlanContent;
    /**
     * Chosen edition, plan and instalment positions, restored from preferences with -1 for none.
     * The version and instalment positions together index plansStr as version * 2 + instalment, so
     * version 1 with instalment 1 reads plansStr[3].
     */
    int mLastVersionItemSelectedPos;
    int mLastPlanItemSelectedPos;
    int mLastInstalMentItemSelectedPos;
    /**
     * True while the plan at mLastPlanItemSelectedPos is highlighted; tapping that plan again then
     * clears the plan choice instead of reselecting it.
     */
    private boolean mSamePlanItemSelected;
    LoadingDialog loadingDialog;
    RelativeLayout detailContent;
    private SimpleAdapter installmentAdapter;
    /**
     * Whole-unit monthly payment of the chosen plan, read back from preferences when the next step
     * is pressed; 0 when no plan has been tapped, which skips the comparison.
     */
    private int planMinMonthlyAmount;

    /** “选择机型”相关变量 */

    Button mChooseMobilePlanBtn;
    private Dialog mChooseMobileDialog;
    /**
     * One map per edition under the key "version", in the same order as editions, so a version
     * grid position indexes both lists.
     */
    ArrayList<HashMap<String, String>> versionStr;
    /**
     * Two lists per edition, rebuilt by initPlanData every time the dialog opens; a single element
     * means only the placeholder list exists.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> plansStr;
    private TextView mDialogTitleTxt;
    private Button mOkButton;
    private ExpandableHeightGridView planGV;
    /**
     * Static, so the last loaded editions outlive this activity and are read by the next instance
     * until a new detail response replaces them.
     */
    static List<PhoneDetailEditions> editions;

    /** “选择新号” */
    List<SelectNewPhoneNumber> numbers;
    /**
     * Number, minimum monthly amount text and minimum period text of the last tapped number item,
     * passed on by toNextPage.
     */
    private String selectedPhoneNumber;
    private String minMonthlyAmount;
    private String minUsedPeriod;
    /**
     * Set after the first number response has built the list, so later responses go to the search
     * or segment branches.
     */
    boolean isInited;
    List<Segment> segmentsList;
    /**
     * One entry per segment grid position: index 0 is the no-limit entry and index i + 1 mirrors
     * segmentsList[i].
     */
    ArrayList<PhoneSegment> phoneSegment;
    /**
     * Set to this activity in initVar; the segment callback reaches onSegementLoaded through it.
     */
    OnSegmentLoadedListener onSegmentLoadedListener;
    /**
     * Current text of the search edit, kept up to date by its text watcher.
     */
    String searchNum;
    private Button mSearchNumBtn;
    InputEditText mSearchNumEdit;
    ExpandableHeightGridView mSearchNumGv;
    /**
     * Last tapped segment position, -1 until the first tap even though entry 0 starts highlighted
     * and current.
     */
    private int mLastSearchItemSelectedPos;
    /** 布局需要判断显示状态的View */

    PullToRefreshGridView mPullRefreshGridView;
    GridView mNewCardNumGridView;
    /**
     * isSearchNum selects the search branch of the number callback and of pull-up; isPullUp marks
     * a response that should be appended rather than replace the list; mFilterPosition is the
     * segment the search is filtered by.
     */
    boolean isSearchNum;
    boolean isPullUp;
    int mFilterPosition;
    /**
     * Created once in onSegementLoaded and reused by every later number request, so any response
     * arrives in newPhoneNumberListener.
     */
    DefaultRetrofitCallback<NewPhoneNumbers> retrofitCallback;
    SearchPhoneNumber searchPhoneNumber;

    /**
     * Paging state of the tail-number search; pagePos starts at 1. Once isLoadedOver is set,
     * pull-ups send the same page again instead of the next one.
     */
    class SearchPhoneNumber {
        public NumberItemAdapter numbersAdatper;
        public int pagePos;
        public boolean isLoadedOver;

        /**
         * The adapter starts null, and the number callback sets it back to null whenever a segment
         * page is shown; onItemClick uses that null to decide which list a number tap refers to.
         */
        SearchPhoneNumber(int pos, boolean isOver) {
            pagePos = pos;
            isLoadedOver = isOver;
            numbersAdatper = null;
        }
    }

    /**
     * Paging state and adapter for one segment; isCurrent marks the segment whose responses the
     * shared number callback fills.
     */
    class PhoneSegment {
        public String segment;
        public int pagePos;
        public boolean isCurrent;
        public boolean isLoadedOver;
        public NumberItemAdapter numbersAdapter;

        PhoneSegment(String sm, int pos, boolean isCur, boolean isOver) {
            segment = sm;
            pagePos = pos;
            isCurrent = isCur;
            isLoadedOver = isOver;
        }

        public void setNumberItemAdapter(NumberItemAdapter adapter) {
            numbersAdapter = adapter;
        }
    }

    ClientResultListener<List<Segment>> segmentListener = new ClientResultListener<List<Segment>>() {

        @Override
        public void onSuccess(List<Segment> segments) {
            segmentsList = segments;
            initSelectSectionNum();
            onSegmentLoadedListener.onSegementLoaded();
            // Detail response only stores editions; if it fails, editions keep their previous
            // static value, or null on first use, and the dialog shows placeholders.
            ApiClient.getApiClient().getPhoneDetailData(Integer.toString(modelId), new DefaultRetrofitCallback<>(listener));
        }

        @Override
        public void onFailure(List<Segment> segments) {
            // The loading dialog is dismissed only on failure here; on success the first number
            // response dismisses it.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Util.toastMessage("网络连接失败", getApplicationContext());
        }
    };

    ClientResultListener<PhoneDetailDataType> listener = new ClientResultListener<PhoneDetailDataType>() {
        @Override
        public void onSuccess(PhoneDetailDataType phoneDetailData) {
            // Read later when the choice dialog is built and on version taps; nothing is redrawn
            // here.
            editions = phoneDetailData.getEditions();
        }

        @Override
        public void onFailure(PhoneDetailDataType responseString) {
            Util.toastMessage("网络请求失败", getApplicationContext());
        }
    };

    @Override
    public void onSegementLoaded() {
        // The shared callback is used by every later number request, so each response is routed by
        // isInited, isSearchNum and isPullUp.
        retrofitCallback = new DefaultRetrofitCallback<>(newPhoneNumberListener);
        // Page 1 with empty segment and search fields matches the no-limit entry that
        // initSelectSectionNum marks current.
        ApiClient.getApiClient().getPhoneNewNumber(Integer.toString(PAGE_SIZE_PARAMS), "1", "", "", "", retrofitCallback);
    }

    ClientResultListener<NewPhoneNumbers> newPhoneNumberListener = new ClientResultListener<NewPhoneNumbers>() {

        @Override
        public void onSuccess(NewPhoneNumbers newNumbers) {
            // Every response, whether a search, a segment change or a pull-up, ends the loading
            // state.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Replaced on each response, so initNumberItems below always reads this page only.
            numbers = newNumbers.getNumbers();

            // First response after start-up: entry 0 is current only until a segment tap, and
            // isInited keeps this branch from running again.
            if (phoneSegment.get(0).isCurrent && !isInited) {
                initNumbersList();

                // The plan button is wired here rather than in initMainContentView;
                // handleDialogTitleContent writes to it later.
                mChooseMobilePlanBtn = (Button) detailContent.findViewById(R.id.choose_mobile_plan_bar);
                mChooseMobilePlanBtn.setOnClickListener(SelectNewCardPage.this);
                // An empty saved plan text shows the default title instead of a blank button.
                if (mMobilePlanContent.equals("")) {
                    mChooseMobilePlanBtn.setText(getString(R.string.str_default_dialog_title));
                } else {
                    mChooseMobilePlanBtn.setText(mMobilePlanContent);
                }
                // Swaps the loading layout for the page content and dismisses the loading dialog
                // if still shown.
                addContentView();
                // The segment grid has no children until laid out; after 300 ms child 0, the
                // no-limit entry, is highlighted, and setSearchItemSelectedColor ignores a null
                // view.
                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                setSearchItemSelectedColor(mSearchNumGv.getChildAt(0));
                            }
                        }, 300);

                // Set only after the list exists, so a pull-up can never reach this branch.
                isInited = true;
            } else if (isSearchNum) {
                // A new search page no longer shows the picked number, so the next step is
                // disabled until another tap.
                setNextBtnUnavailable();
                if (numbers.size() <= 0) {
                    // An empty page on pull-up marks the search exhausted but keeps the results
                    // already shown. isPullUp is reset here because this path returns before the
                    // reset at the end.
                    if (isPullUp) {
                        searchPhoneNumber.isLoadedOver = true;
                        Util.toastMessage("非常抱歉，无更多号码可供选择", getApplicationContext());
                        isPullUp = false;
                        mNewCardNumGridView.setAdapter(searchPhoneNumber.numbersAdatper);
                        mPullRefreshGridView.invalidate();
                        mPullRefreshGridView.onRefreshComplete();
                        return;
                    } else {
                        // A first search page that comes back empty clears the grid instead of
                        // leaving the previous results.
                        Util.toastMessage("非常抱歉，没有符合条件的号码", getApplicationContext());
                        mNewCardNumGridView.setAdapter(null);
                    }
                } else {
                    // A fresh search replaces the old search adapter; the old one is cleared
                    // before the field is overwritten.
                    if (!isPullUp) {
                        NumberItemAdapter adapter = new NumberItemAdapter(getApplicationContext());
                        ArrayList<NumberItem> list = initNumberItems();
                        for (int i = 0; i < list.size(); i++) {
                            adapter.add(list.get(i));
                        }

                        if (searchPhoneNumber.numbersAdatper != null) {
                            searchPhoneNumber.numbersAdatper.clear();
                        }
                        searchPhoneNumber.numbersAdatper = adapter;
                    } else {
                        // Pull-up in search mode appends to the adapter built by the first search
                        // page and ends the refresh spinner.
                        ArrayList<NumberItem> list = initNumberItems();
                        for (int i = 0; i < list.size(); i++) {
                            searchPhoneNumber.numbersAdatper.add(list.get(i));
                        }
                        mPullRefreshGridView.invalidate();
                        mPullRefreshGridView.onRefreshComplete();
                    }
                    // Notify on change keeps the grid in step with later adds; the adapter is set
                    // again so the grid shows the search list.
                    searchPhoneNumber.numbersAdatper.setNotifyOnChange(true);
                    mNewCardNumGridView.setAdapter(searchPhoneNumber.numbersAdatper);
                }
            } else {
                // Only the segment marked current takes the page; searchSegment and onItemClick
                // keep a single entry current.
                for (int i = 0; i < phoneSegment.size(); i++) {
                    if (phoneSegment.get(i).isCurrent) {
                        // An empty page marks the segment exhausted, so later pull-ups send the
                        // same page number again instead of advancing.
                        if (numbers.size() <= 0) {
                            Util.toastMessage("非常抱歉，无更多号码可供选择", getApplicationContext());
                            phoneSegment.get(i).isLoadedOver = true;
                        }

                        NumberItemAdapter adapter = new NumberItemAdapter(getApplicationContext());

                        // A non-pull-up response starts the segment over: its adapter is replaced
                        // with one holding just this page.
                        if (!isPullUp) {
                            ArrayList<NumberItem> list = initNumberItems();
                            for (int j = 0; j < list.size(); j++) {
                                adapter.add(list.get(j));
                            }
                            phoneSegment.get(i).setNumberItemAdapter(adapter);
                            adapter.setNotifyOnChange(true);
                        } else {
                            // Pull-up appends to the segment's existing adapter only when the page
                            // has numbers; the spinner ends either way.
                            if (numbers.size() > 0) {
                                ArrayList<NumberItem> list = initNumberItems();
                                for (int j = 0; j < list.size(); j++) {
                                    phoneSegment.get(i).numbersAdapter.add(list.get(j));
                                }
                                phoneSegment.get(i).numbersAdapter.setNotifyOnChange(true);
                            }

                            mPullRefreshGridView.invalidate();
                            mPullRefreshGridView.onRefreshComplete();
                        }

                        // Leaving search mode drops the search adapter, so onItemClick reads
                        // number taps from the segment adapter.
                        if (searchPhoneNumber.numbersAdatper != null) {
                            searchPhoneNumber.numbersAdatper.clear();
                            searchPhoneNumber.numbersAdatper = null;
                        }
                        // Shows the segment's adapter even when nothing was appended, so the
                        // earlier pages stay visible.
                        mNewCardNumGridView.setAdapter(phoneSegment.get(i).numbersAdapter);
                    }
                }
            }
            // Cleared after every branch, so the next response is treated as a fresh load unless a
            // new pull-up sets it.
            isPullUp = false;
        }

        @Override
        public void onFailure(NewPhoneNumbers newNumbers) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Util.toastMessage("网络连接失败", getApplicationContext());
        }
    };

    /**
     * removeAllViews also detaches detailContent when this runs a second time, as in pool mode 0,
     * where it runs in onCreate and again on the first number response; addView would refuse a
     * view that still has a parent.
     */
    final synchronized void addContentView() {
        contentView.removeAllViews();
        contentView.addView(detailContent);

        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void backToLastPage() {
        // overridePendingTransition has to follow finish to set the slide animation of this exit.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Unhighlights the previous instalment cell, highlights the tapped one, then shows the plan
     * list for the current edition and the tapped method.
     */
    private void changeSelectedInstalMentItem(AdapterView<?> parent, View view,
                                              int pos) {
        setInstalItemDefaultColor((TextView) parent.getChildAt(mLastInstalMentItemSelectedPos));

        setInstalmentItemSelectedColor(parent.getChildAt(pos));
        mLastInstalMentItemSelectedPos = pos;
        // With only the placeholder list there is no pair to switch between, so the plan grid and
        // title are left alone.
        if (plansStr.size() != 1) {
            // Example: edition 2 and tapped position 1 show plansStr[5], the plans without
            // instalments.
            setPlanGVView(plansStr.get(getCurrentPlanStrPosByVerison() + pos));
            handleDialogTitleContent("",
                    PhoneDetailPage.CHOOSE_ITEM_KIND.PLAN, pos);
        }

    }

    /**
     * Reads the tapped plan cell's texts, saves its monthly pay and toggles its selection, then
     * updates the title through handleDialogTitleContent.
     */
    private void changeSelectedPlanItem(AdapterView<?> parent, int pos) {
        LinearLayout itemLayout = (LinearLayout) parent.getChildAt(pos);
        TextView title = (TextView) itemLayout.findViewById(R.id.plan_title);
        TextView price = (TextView) itemLayout.findViewById(R.id.plan_content);
        TextView yuan = (TextView) itemLayout.findViewById(R.id.yuan_txt);
        TextView downPaymentTxt = (TextView) itemLayout
                .findViewById(R.id.down_payment_txt);
        TextView instalments = (TextView) itemLayout
                .findViewById(R.id.instalments_txt);
        TextView downPaymentHint = (TextView) itemLayout
                .findViewById(R.id.down_payment_hint);
        TextView yuanHint = (TextView) itemLayout.findViewById(R.id.in_hint);
        TextView in = (TextView) itemLayout.findViewById(R.id.in_txt);

        // Builds the plan part of the title from the visible texts: the down-payment hint without
        // its last character, the down payment and str_yuan, the stored model price divided by 100
        // (for example "259900" gives 2599), then the plan title with the in_hint label, less its
        // last character, and the period in parentheses.
        String title_content = " “"
                + downPaymentHint
                .getText()
                .toString()
                .substring(
                        0,
                        downPaymentHint.getText().toString()
                                .length() - 1)
                + downPaymentTxt.getText().toString()
                + getString(R.string.str_yuan)
                + "” “分期款"
                + (Integer.parseInt(plansStr.get(getCurrentPlanStrPosByInstalment())
                .get(pos).get("modelprice")) / 100)
                + "元” “"
                + title.getText().toString()
                + "("
                + yuanHint.getText()
                .toString()
                .substring(0, yuanHint.getText().length() - 1)
                + in.getText().toString() + ")”";

        // The stored monthly pay divided by 100, for example "12800" gives 128, is saved on every
        // tap, including a tap that deselects the plan.
        int minMonthlyAmount = Integer.parseInt(plansStr.get(getCurrentPlanStrPosByInstalment())
                .get(pos).get("monthpay")) / 100;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("minMonthlyAmount", minMonthlyAmount);
        editor.commit();

        // A different plan moves the highlight. The same plan toggles it, so a second tap clears
        // the plan text and a third sets it again.
        if (mLastPlanItemSelectedPos != pos) {
            setPlanItemSelectedColor(itemLayout, title, price, yuan, instalments,
                    downPaymentHint);
            if (mLastPlanItemSelectedPos != -1) {
                LinearLayout lastItemLayout = (LinearLayout) parent
                        .getChildAt(mLastPlanItemSelectedPos);
                setPlanItemDefaultColor(
                        lastItemLayout,
                        (TextView) lastItemLayout
                                .findViewById(R.id.plan_title),
                        (TextView) lastItemLayout
                                .findViewById(R.id.plan_content),
                        (TextView) lastItemLayout.findViewById(R.id.yuan_txt),
                        (TextView) lastItemLayout
                                .findViewById(R.id.instalments_txt),
                        (TextView) lastItemLayout
                                .findViewById(R.id.down_payment_hint));
            }
            // handleDialogTitleContent reads mSamePlanItemSelected and mLastPlanItemSelectedPos,
            // so both are updated only after this call.
            handleDialogTitleContent(title_content,
                    PhoneDetailPage.CHOOSE_ITEM_KIND.PLAN, pos);
            mSamePlanItemSelected = true;
        } else {
            if (mSamePlanItemSelected) {
                setPlanItemDefaultColor(itemLayout, title, price, yuan,
                        instalments, downPaymentHint);
                handleDialogTitleContent(title_content,
                        PhoneDetailPage.CHOOSE_ITEM_KIND.PLAN, pos);
                mSamePlanItemSelected = false;
            } else {
                setPlanItemSelectedColor(itemLayout, title, price, yuan,
                        instalments, downPaymentHint);
                handleDialogTitleContent(title_content,
                        PhoneDetailPage.CHOOSE_ITEM_KIND.PLAN, pos);
                mSamePlanItemSelected = true;
            }
        }
        // Stored even on a deselect, so the next tap on the same cell takes the toggle branch.
        mLastPlanItemSelectedPos = pos;
    }

    /**
     * Moves the version highlight, shows the plan list of the new edition and clears any chosen
     * plan.
     */
    private void changeSelectedVersionItem(AdapterView<?> parent, View view,
                                           int pos) {
        // Re-tapping the current edition keeps its highlight and title but still resets the plan
        // grid below.
        if (mLastVersionItemSelectedPos != pos) {
            setVersionItemSelectedColor(view);
            if (mLastVersionItemSelectedPos != -1) {
                setVersionItemDefaultColor((TextView) parent.getChildAt(mLastVersionItemSelectedPos));
            }
            handleDialogTitleContent("“" + ((TextView) view).getText().toString()
                    + "”", PhoneDetailPage.CHOOSE_ITEM_KIND.VERSION, pos);
        }

        mLastVersionItemSelectedPos = pos;

        // Prefers the instalment list of the edition; if it is empty the list without instalments
        // is shown and the instalment position is set to 1 to match. Example: version 1 with an
        // empty plansStr[2] shows plansStr[3].
        if (plansStr.size() != 1) {
            if ((plansStr.get(mLastVersionItemSelectedPos << 1)).size() != 0) {
                mLastInstalMentItemSelectedPos = 0;
                setPlanGVView(plansStr.get(mLastVersionItemSelectedPos << 1));
            } else {
                mLastInstalMentItemSelectedPos = 1;
                setPlanGVView(plansStr.get((mLastVersionItemSelectedPos << 1) + 1));
            }
            handleDialogTitleContent("",
                    PhoneDetailPage.CHOOSE_ITEM_KIND.PLAN, pos);
        }
        // Clears the plan selection and shows or hides the instalment choice for the new edition.
        resetPlanGridViewItemVar();

    }

    /**
     * Index into plansStr of the list currently shown in the plan grid, as version * 2 +
     * instalment.
     */
    private int getCurrentPlanStrPosByInstalment() {
        return getCurrentPlanStrPosByVerison() + mLastInstalMentItemSelectedPos;
    }

    private int getCurrentPlanStrPosByVerison() {
        return mLastVersionItemSelectedPos << 1;
    }

    /**
     * Built once and reused by each later showInstalmentGridView.
     */
    private SimpleAdapter getInstalmentAdapter() {
        if (installmentAdapter == null) {
            // 为gridview添加数据
            List<Map<String, Object>> instalments = new ArrayList<Map<String, Object>>();

            Map<String, Object> item = new HashMap<String, Object>();
            item.put("instalment", getResources().getString(R.string.instalment_pay));

            Map<String, Object> itemInFull = new HashMap<String, Object>();
            itemInFull.put("instalment", getResources().getString(R.string.in_full));

            instalments.add(item);
            instalments.add(itemInFull);

            // 为gridview设置适配器
            installmentAdapter = new SimpleAdapter(this, instalments,
                    R.layout.instalment_item_layout,
                    new String[]{"instalment"},
                    new int[]{R.id.gridview_item_btn_name});
        }

        return installmentAdapter;
    }

    /**
     * Stores the version or plan text, rebuilds the joined title and writes it to the dialog
     * title, then sets the plan button text.
     */
    final void handleDialogTitleContent(String title_content,
                                        PhoneDetailPage.CHOOSE_ITEM_KIND kind, int pos) {
        switch (kind) {
            case VERSION:
                mLastVersionContent = title_content;
                break;
            case PLAN: {
                // The else branch is a deselect: the highlighted plan tapped again. Callers that
                // pass an empty text end with an empty plan text on either branch.
                if ((!mSamePlanItemSelected) || (mLastPlanItemSelectedPos != pos)) {
                    mLastPlanContent = title_content;
                } else {
                    mLastPlanContent = "";
                    // With no version either, the default title is shown and the plan button keeps
                    // its previous text.
                    if (mLastVersionContent.equals("")) {
                        mMobilePlanContent = getString(R.string.str_default_dialog_title);
                        mDialogTitleTxt.setText(mMobilePlanContent);
                        return;
                    }
                }
            }
        }
        // Example: a version text with no plan gives a title of just that text, and the button
        // then reads str_choose_plan.
        mMobilePlanContent = mLastVersionContent + mLastPlanContent;
        mDialogTitleTxt.setText(mMobilePlanContent);
        // If both texts are empty the joined text is empty, not the default title, so the button
        // reads str_choose_version.
        if (!mMobilePlanContent
                .equals(getString(R.string.str_default_dialog_title))) {
            if (mLastVersionContent.equals("")) {
                mChooseMobilePlanBtn.setText(R.string.str_choose_version);
                return;
            }
            if (mLastPlanContent.equals("")) {
                mChooseMobilePlanBtn.setText(R.string.str_choose_plan);
                return;
            }
        }
        mChooseMobilePlanBtn.setText(mMobilePlanContent);
    }

    private void hideInstalmentGridView() {
        instalmentHintView.setVisibility(View.GONE);
        instalmentGV.setVisibility(View.GONE);
        instalmentLineView.setVisibility(View.GONE);
    }

    /** 初始化主布局的View对象 */
    private void initMainContentView() {
        // Inflated without a parent; addContentView attaches it once the first number page or pool
        // mode 0 is ready.
        detailContent = (RelativeLayout) mInflater.inflate(R.layout.include_select_new_card_page_content, null);

        mNextStepBtn = (Button) detailContent.findViewById(R.id.bottom_btn);
        mNextStepBtn.setText(R.string.str_next_step);
        // The next step starts with the disabled background; the setNext and setBinding methods
        // change it later.
        mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
        mNextStepBtn.setOnClickListener(this);

        initSearchBar();
    }

    /**
     * Shows the plan list of the saved edition and instalment, then restores the saved plan
     * highlight after layout.
     */
    private void initMobilePlanGridView(LinearLayout dialogView) {
        planGV = (ExpandableHeightGridView) dialogView
                .findViewById(R.id.mobile_plan_gridview);
        // With only the placeholder list, the saved positions (-1 when none is saved) name no list.
        setPlanGVView(plansStr.get(plansStr.size() == 1 ? 0 : (mLastVersionItemSelectedPos << 1)
                + mLastInstalMentItemSelectedPos));
        planGV.setOnItemClickListener(this);
        final ExpandableHeightGridView planGV2 = planGV;
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Restores the plan highlight after the delayed layout. -1 means no plan
                        // is chosen; the placeholder list may have no item at the saved position.
                        if (mLastPlanItemSelectedPos != -1 && planGV2.getChildAt(mLastPlanItemSelectedPos) != null) {
                            LinearLayout itemLayout = (LinearLayout) planGV2
                                    .getChildAt(mLastPlanItemSelectedPos);
                            TextView title = (TextView) itemLayout
                                    .findViewById(R.id.plan_title);
                            TextView price = (TextView) itemLayout
                                    .findViewById(R.id.plan_content);
                            TextView yuan = (TextView) itemLayout
                                    .findViewById(R.id.yuan_txt);
                            TextView instalments = (TextView) itemLayout
                                    .findViewById(R.id.instalments_txt);
                            TextView downPaymentHint = (TextView) itemLayout
                                    .findViewById(R.id.down_payment_hint);

                            setPlanItemSelectedColor(itemLayout, title, price, yuan,
                                    instalments, downPaymentHint);
                        }
                    }
                }, 300);
    }

    /**
     * Fills the version grid from editions, sizes its rows by the longest name, and after layout
     * selects the first in-stock edition or the saved one.
     */
    private void initMobileVersionGridView(LinearLayout dialogView) {
        ExpandableHeightGridView mobileVersionGV = (ExpandableHeightGridView) dialogView
                .findViewById(R.id.mobile_version_gridview);

        versionStr = new ArrayList<HashMap<String, String>>();
        int size = 0;
        // Without editions the grid gets one placeholder entry and size stays 0, which gives the
        // 180 row height.
        if (editions == null) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("version", "暂无型号信息");
            versionStr.add(item);
        } else {
            for (int i = 0; i < editions.size(); i++) {
                HashMap<String, String> item = new HashMap<String, String>();

                String name = editions.get(i).getName();
                // size ends as the char length of the longest edition name.
                if (name.length() > size)
                    size = name.length();
                item.put("version", name);
                versionStr.add(item);
            }
        }
        Point defaultDisplaySize = Util.getDefaultDisplaySize(this);
        int rowHeight = 140;
        // The row height comes from the longest edition name and the screen width. 6–7 characters
        // give 100 unless the screen is exactly 1080 wide, which keeps 140. 8–9 give 180. 10 gives
        // 200 at 1080 and 140 otherwise. Over 10 gives 120 on screens narrower than 1080. Every
        // other case, including 5 or fewer, gives 180.
        switch (size) {
            case 6:
            case 7:
                if (defaultDisplaySize.x != 1080) {
                    rowHeight = 100;
                }
                break;
            case 8:
            case 9:
                rowHeight = 180;
                break;
            case 10:
                if (defaultDisplaySize.x == 1080) {
                    rowHeight = 200;
                }
                break;
            default: {
                if(size > 10 && defaultDisplaySize.x < 1080) {
                    rowHeight = 120;
                } else {
                    rowHeight = 180;
                }
            }
        }

        SimpleAdapter adapter = new VersionSimpleAdapter(this,
                versionStr, R.layout.choose_mobile_version_gridview_item,
                new String[]{"version"},
                new int[]{R.id.gridview_item_btn_name}, rowHeight);
        mobileVersionGV.setAdapter(adapter);

        mobileVersionGV.setExpanded(true);
        mobileVersionGV.setOnItemClickListener(this);

        // Captures the saved position as it is when the dialog is built, before the runnable runs
        // 300 ms later.
        final int selectedPos = mLastVersionItemSelectedPos;
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean hasFind = false;
                        // Only the first in-stock edition is handled, or the saved position in its
                        // place when one is saved; out-of-stock ones are greyed and later in-stock
                        // ones keep their default look.
                        for (int i = 0; editions != null && i < editions.size(); i++) {
                            if (editions.get(i).getInventory() != 0) {
                                if (!hasFind) {
                                    // A saved position wins over the first in-stock edition, and
                                    // its edid is restored from editions.
                                    if (selectedPos != -1) {
                                        setVersionItemSelectedColor(mobileVersionGV
                                                .getChildAt(selectedPos));
                                        handleDialogTitleContent(
                                                "“"
                                                        + versionStr
                                                        .get(selectedPos)
                                                        .get("version") + "”",
                                                PhoneDetailPage.CHOOSE_ITEM_KIND.VERSION,
                                                i);
                                        edid = (editions.get(selectedPos)).getEdId();
                                    } else {
                                        setVersionItemSelectedColor(mobileVersionGV
                                                .getChildAt(i));
                                        handleDialogTitleContent(
                                                "“"
                                                        + versionStr
                                                        .get(i)
                                                        .get("version") + "”",
                                                PhoneDetailPage.CHOOSE_ITEM_KIND.VERSION,
                                                i);
                                        // The auto-selected edition becomes the current one, so
                                        // later plan list lookups use its pair in plansStr.
                                        mLastVersionItemSelectedPos = i;
                                        edid = (editions.get(i)).getEdId();
                                    }
                                    hasFind = true;
                                }
                            } else {
                                setVersionItemUnavailableColor(mobileVersionGV
                                        .getChildAt(i));
                            }
                        }
                    }
                }, 300);
    }

    /**
     * Turns the current page into grid items; a zero amount or period gives an empty string, so
     * nothing is shown for it.
     */
    final ArrayList<NumberItem> initNumberItems() {
        ArrayList<NumberItem> numberItems = new ArrayList<>(PAGE_SIZE_PARAMS);
        for (int i = 0; i < numbers.size(); i++) {
            String amount = "", time = "";
            // Divided by 100 with integer division, so 5850 becomes "58元".
            if(numbers.get(i).getMinMonthlyAmount() != 0)
                amount = Integer.toString(numbers.get(i).getMinMonthlyAmount()/100) + "元";
            if(numbers.get(i).getMinUsedPeriod() != 0)
                time = Integer.toString(numbers.get(i).getMinUsedPeriod()) + "月";

            NumberItem item = new NumberItem(numbers.get(i).getPhoneNumber(),
                    amount, time, numbers.get(i).getRemark(), false);
            numberItems.add(item);
        }
        return numberItems;
    }

    /** 初始化选择新号 */
    final void initNumbersList() {
        // Sets up the pull-to-refresh grid, its pull-up paging and the first page's adapter, which
        // is stored as the no-limit segment's adapter.
        mPullRefreshGridView = (PullToRefreshGridView) detailContent.findViewById(R.id.pull_refresh_grid);
        mNewCardNumGridView = mPullRefreshGridView.getRefreshableView();
        mNewCardNumGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Pull-down does nothing; only pull-up loads more.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Set before the request so the shared callback appends the response instead of
                // replacing the list.
                isPullUp = true;

                if (!isSearchNum) {
                    for (int i = 0; i < phoneSegment.size(); i++) {
                        if (phoneSegment.get(i).isCurrent) {
                            String segment = "";
                            // The no-limit entry at index 0 sends an empty segment; the others
                            // send their own.
                            if (i != 0) {
                                segment = phoneSegment.get(i).segment;
                            }

                            // pagePos advances only while the segment still has pages; once
                            // exhausted, the same page is requested again and comes back empty.
                            if (!phoneSegment.get(i).isLoadedOver) {
                                ++phoneSegment.get(i).pagePos;
                            }
                            ApiClient.getApiClient().getPhoneNewNumber(Integer.toString(PAGE_SIZE_PARAMS),
                                    Integer.toString(phoneSegment.get(i).pagePos), segment, "", "",
                                    retrofitCallback);
                            break;
                        }
                    }
                } else {
                    if (!searchPhoneNumber.isLoadedOver)
                        ++searchPhoneNumber.pagePos;

                    Log.d(SelectNewCardPage.class.getSimpleName(), "" + searchPhoneNumber.pagePos);
                    // Search pull-up keeps the segment filter from mFilterPosition and passes "1"
                    // in the last field, as the search button does.
                    final String segment = (phoneSegment.get(mFilterPosition).segment.equals(SEGMENT_NO_LIMIT) ? ""
                            : phoneSegment.get(mFilterPosition).segment);
                    ApiClient.getApiClient().getPhoneNewNumber(Integer.toString(PAGE_SIZE_PARAMS),
                            Integer.toString(searchPhoneNumber.pagePos), segment, searchNum, "1",
                            retrofitCallback);
                }
            }
        });

        // First page goes to entry 0, which initSelectSectionNum created as the current no-limit
        // segment.
        NumberItemAdapter adapter = new NumberItemAdapter(this);
        ArrayList<NumberItem> list = initNumberItems();
        for (int i = 0; i < list.size(); i++) {
            adapter.add(list.get(i));
        }

        phoneSegment.get(0).setNumberItemAdapter(adapter);
        mNewCardNumGridView.setAdapter(adapter);
        mNewCardNumGridView.setOnItemClickListener(this);
    }

    /** 以下三个成员函数都是处理“选择机型”dialog中的数据和添加数据 */
    private void initPlanData() {
        // The layout built here is used through the shifts by one: for each edition, the list of
        // packages with a plan is added first, then the list without one. If the first edition has
        // no packages, or the editions have not arrived, plansStr holds only one placeholder list,
        // which is why callers test plansStr.size() != 1.
        plansStr = new ArrayList<ArrayList<HashMap<String, String>>>();
        // Only the first edition's packages are checked for the placeholder case; later editions
        // without packages get empty lists below.
        if (editions == null || editions.get(0).getPackages() == null) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("title", "暂无套餐信息");
            item.put("content", "无");
            item.put("downPayment", "-");
            item.put("instalments", "无");
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(
                    1);
            list.add(item);
            plansStr.add(list);
            return;
        }
        for (int i = 0; i < editions.size(); i++) {
            List<PhoneDetailPackages> packages = editions.get(i).getPackages();
            // A later edition without packages gets a pair of empty lists, so every edition keeps
            // its pair.
            if (packages == null) {
                packages = new ArrayList<PhoneDetailPackages>();
            }
            ArrayList<HashMap<String, String>> itemWithInstalmentPlan = new ArrayList<HashMap<String, String>>();

            ArrayList<HashMap<String, String>> itemWithoutInstalmentPlan = new ArrayList<HashMap<String, String>>();

            HashMap<String, String> item;
            for (int j = 0; j < packages.size(); j++) {
                item = new HashMap<String, String>();
                item.put("bpid", "" + packages.get(j).getBpId());
                item.put("monthpay",
                        "" + packages.get(j).getMonthlyPayAmount());
                item.put("modelprice", "" + packages.get(j).getModelPrice());
                item.put("title", packages.get(j).getCallsPackageName());
                item.put("content", packages.get(j).getCallsPackageTagline());
                // Down payment is divided by 100 with integer division.
                item.put("downPayment", Integer.toString(packages.get(j)
                        .getInitialPayAmount() / 100));
                item.put("in", Integer.toString(packages.get(j)
                        .getTotalPeriod()) + "月");
                // A package is listed under instalments only when both model price and model
                // period are non-zero. Example: price 259900 over 12 periods gives 259900 / 12 /
                // 100 = 216 per period after integer division.
                if ((packages.get(j).getModelPrice() != 0)
                        && (packages.get(j).getModelPeriod() != 0)) {
                    item.put(
                            "instalments",
                            Integer.toString(packages.get(j).getModelPrice()
                                    / packages.get(j).getModelPeriod() / 100)
                                    + "元x"
                                    + Integer.toString(packages.get(j)
                                    .getModelPeriod()) + "期");
                    itemWithInstalmentPlan.add(item);
                } else {
                    item.put("instalments", "无");
                    itemWithoutInstalmentPlan.add(item);
                }
            }
            // Adding the instalment list first keeps it at index version * 2, which the instalment
            // grid position 0 maps to.
            plansStr.add(itemWithInstalmentPlan);
            plansStr.add(itemWithoutInstalmentPlan);
        }
    }

    /**
     * Wires the search edit, its clear button and the search button; mCleanNumBtn is shown only
     * while the edit has text.
     */
    private void initSearchBar() {
        mCleanNumBtn = (Button) detailContent.findViewById(R.id.clean_num_btn);
        mCleanNumBtn.setOnClickListener(this);
        mSearchNumBtn = (Button) detailContent.findViewById(R.id.search_num_btn);
        mSearchNumBtn.setOnClickListener(this);
        /** 初始化搜索输入框属性 */
        mSearchNumEdit = (InputEditText) detailContent.findViewById(R.id.search_num_edit);
        mSearchNumEdit.setHint(R.string.str_input_phone_tail_num);
        // At most 4 digits can be typed; the search button also needs at least 2.
        InputFilter[] filters = {new InputFilter.LengthFilter(4)};
        mSearchNumEdit.setFilters(filters);
        mSearchNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mSearchNumEdit.setOnTouchListener(mOnTouchListener);
        mSearchNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept in a field because the search button and pull-up read the text later.
                searchNum = s.toString();
                if (s.length() > 0) {
                    if (!mIsCleanSearchNumBtnAvailable) {
                        mCleanNumBtn.setVisibility(View.VISIBLE);
                        mIsCleanSearchNumBtnAvailable = true;
                    }
                } else if (s.length() == 0) {
                    mCleanNumBtn.setVisibility(View.INVISIBLE);
                    mIsCleanSearchNumBtnAvailable = false;
                }
            }
        });
        mSearchNumEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done resets the border that a touch recoloured and keeps the focus on the edit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mSearchNumEdit.setBorderColor(ColorConstants.EDIT_TEXT_DEFAULT_BORDOR_COLOR);
                    mSearchNumEdit.requestFocus();
                }

                return false;
            }
        });
    }

    /** 初始化按号段筛选方式 */
    final void initSelectSectionNum() {
        // Builds the segment grid and phoneSegment in the same order, so a grid position is also
        // an index into phoneSegment.
        mSearchNumGv = (ExpandableHeightGridView) detailContent.findViewById(R.id.section_num_gridview);
        mSearchNumGv.setSelector(new ColorDrawable(Color.TRANSPARENT));

        List<Map<String, Object>> sectionList = new ArrayList<>();
        phoneSegment = new ArrayList<>(segmentsList.size());

        Map<String, Object> item = new HashMap<>();
        item.put("sectionNum", "不限号段");

        // The no-limit entry starts as the current segment at page 1, which is the page
        // onSegementLoaded requests.
        phoneSegment.add(new PhoneSegment(SEGMENT_NO_LIMIT, 1, true, false));
        sectionList.add(item);
        // Every real segment starts at page 1, not current and not exhausted.
        for (int i = 0; i < segmentsList.size(); i++) {
            item = new HashMap<>();
            item.put("sectionNum", segmentsList.get(i).getSegment());
            phoneSegment.add(new PhoneSegment(segmentsList.get(i).getSegment(), 1, false, false));
            sectionList.add(item);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, sectionList,
                R.layout.section_num_gridview_item,
                new String[]{"sectionNum"},
                new int[]{R.id.gridview_item_btn_name});
        mSearchNumGv.setAdapter(adapter);
        mSearchNumGv.setOnItemClickListener(this);
    }

    /**
     * Resets page state and restores saved choices; it must run before any view setup, since later
     * steps read mInflater, preferences and the restored positions.
     */
    private void initVar() {
        mIsCleanSearchNumBtnAvailable = false;
        mIsNextBtnAvailable = false;
        isInited = false;
        isPullUp = false;
        mLastSearchItemSelectedPos = -1;
        mFilterPosition = 0;

        selectedPhoneNumber = "";
        segmentsList = null;
        searchNum = "";
        mInflater = getLayoutInflater();
        onSegmentLoadedListener = this;
        searchPhoneNumber = new SearchPhoneNumber(1, false);
        // The same preference file holds the saved positions, texts and ids, and minMonthlyAmount
        // written from the dialog.
        preferences = getSharedPreferences("zerobuyphone.pref", MODE_PRIVATE);
        modelId = preferences.getInt("modelId", -1);
        mMobilePlanContent = preferences.getString("mobileBizPackage", "");
        mLastVersionContent = preferences.getString("lastVersionContent", "");
        mLastPlanContent = preferences.getString("lastPlanContent", "");
        edid = preferences.getInt("edId", -1);
        bpid = preferences.getInt("bpId", -1);

        mLastVersionItemSelectedPos = preferences.getInt("lastVersionItemSelectedPos", -1);
        mLastPlanItemSelectedPos = preferences.getInt("lastPlanItemSelectedPos", -1);
        mLastInstalMentItemSelectedPos = preferences.getInt("lastInstalmentItemSelectedPos", -1);
    }

    /**
     * Both the hint text and the field use the instalment_plan_hint view; resetInstalMentGV then
     * decides whether the instalment grid shows.
     */
    private void initinstalmentPlan(LinearLayout dialogView) {
        instalmentGV = (ExpandableHeightGridView) dialogView.findViewById(R.id.instalment_plan_gridview);
        View hintView = dialogView.findViewById(R.id.instalment_plan_hint);
        ((TextView) hintView.findViewById(R.id.text))
                .setText(R.string.instalment_plan_hint);

        //add hint
        instalmentHintView = dialogView.findViewById(R.id.instalment_plan_hint);
        instalmentLineView = dialogView.findViewById(R.id.instalment_line_view);
        resetInstalMentGV();
    }

    /**
     * True only when plan pairs exist and both lists of the current edition are non-empty, as when
     * a model has both instalment and full-payment packages.
     */
    private boolean isHadTwoInstalmentMethod() {
        return (plansStr.size() != 1) && ((plansStr.get(getCurrentPlanStrPosByVerison())).size() != 0) && ((plansStr.get(getCurrentPlanStrPosByVerison()+1)).size() != 0);
    }

    /**
     * 根据分期方式的个数，显示对应的分期信息
     */
    private void resetInstalMentGV() {
        if (isHadTwoInstalmentMethod() ) {
            showInstalmentGridView();
        } else {
            hideInstalmentGridView();
        }
    }

    /**
     * 重置套餐变量
     */
    private void resetPlanGridViewItemVar() {
        mLastPlanItemSelectedPos = -1;
        mSamePlanItemSelected = false;
        mLastPlanContent = "";

        resetInstalMentGV();
    }

    /**
     * Starts a segment over from page 1 and marks it current and not exhausted; the caller has to
     * clear isCurrent on the previous segment.
     */
    private void searchSegment(final int position) {
        phoneSegment.get(position).isCurrent = true;
        phoneSegment.get(position).pagePos = 1;
        phoneSegment.get(position).isLoadedOver = false;
        this.mFilterPosition = position;
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        final String segment = (phoneSegment.get(position).segment.equals(SEGMENT_NO_LIMIT) ? ""
                : phoneSegment.get(position).segment);
        // No search text is sent, and the callback takes the segment branch because callers clear
        // isSearchNum first.
        ApiClient.getApiClient().getPhoneNewNumber(Integer.toString(PAGE_SIZE_PARAMS), "1", segment, "",
                "", retrofitCallback);
    }

    /**
     * 底部按钮变为可用
     */
    final void setBindingBtnAvailable() {
        // Used in pool mode 0 when the typed number reaches 11 digits; the flag avoids resetting
        // the same background.
        if (!mIsBottomBtnAvailable) {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
            mIsBottomBtnAvailable = true;
        }
    }

    /**
     * 底部按钮变为不可用
     */
    final void setBindingBtnUnavailable() {
        // Called when the typed number drops below 11 digits or is cleared.
        if (mIsBottomBtnAvailable) {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
            mIsBottomBtnAvailable = false;
        }
    }

    private void setInstalItemDefaultColor(TextView item) {
        item.setBackgroundResource(R.drawable.choose_btn_style);
        item.setTextColor(Color.parseColor(getString(R.color.prompt_text_color)));
    }

    final void setInstalmentItemSelectedColor(View view) {
        ((TextView) view).setBackgroundResource(R.drawable.choose_btn_selected_style);
        ((TextView) view).setTextColor(Color.parseColor(ColorConstants.CHOOSE_TEXTVIEW_SELECTED_COLOR));
    }

    private void setNewCardNumItemDefaultColor(View view) {
        // Grid children can be null for positions that are not laid out, so the colour helpers for
        // number items skip null views.
        if (view != null) {
            view.setBackgroundResource(R.drawable.choose_btn_style);
            ((TextView) view.findViewById(R.id.select_number))
                    .setTextColor(Color.parseColor(getString(R.color.prompt_text_color)));
        }
    }

    private void setNewCardNumItemSelectedColor(View view) {
        if (view != null) {
            ((TextView) view.findViewById(R.id.select_number))
                    .setTextColor(Color.parseColor(ColorConstants.CHOOSE_TEXTVIEW_SELECTED_COLOR));
            view.setBackgroundResource(R.drawable.choose_btn_selected_style);
        }
    }

    /**
     * 下一步按钮变为可用
     */
    private void setNextBtnAvailable() {
        // Enabled when a number is tapped in the grid and disabled by new searches and segment
        // taps.
        if (!mIsNextBtnAvailable) {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
            mIsNextBtnAvailable = true;
        }
    }

    /**
     * 下一步按钮变为不可用
     */
    final void setNextBtnUnavailable() {
        if (mIsNextBtnAvailable) {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
            mIsNextBtnAvailable = false;
        }
    }

    /**
     * 设置选择套餐GridView中的辅助函数
     */
    private void setPlanGVView(ArrayList<HashMap<String, String>> list) {
        // A new adapter each time, so switching editions or instalment methods replaces the plan
        // cells and their highlight.
        SimpleAdapter adapter = new SimpleAdapter(this, list,
                R.layout.choose_mobile_plan_gridview_item, new String[]{
                "title", "content", "downPayment", "instalments", "in"},
                new int[]{R.id.plan_title, R.id.plan_content, R.id.down_payment_txt,
                        R.id.instalments_txt, R.id.in_txt});
        planGV.setAdapter(adapter);
        planGV.setExpanded(true);
    }

    private void setPlanItemDefaultColor(LinearLayout itemLayout, TextView title,
                                         TextView price, TextView yuan, TextView instalments,
                                         TextView downPaymentHint) {
        itemLayout.setBackgroundResource(R.drawable.choose_btn_style);
        title.setTextColor(Color.parseColor(getString(R.color.prompt_text_color)));
        price.setTextColor(Color.parseColor(getString(R.color.see_detail_bar_txt_color)));
        yuan.setTextColor(Color.parseColor(getString(R.color.prompt_text_color)));
        instalments.setTextColor(Color.parseColor(getString(R.color.red)));
        downPaymentHint.setTextColor(Color.parseColor(getString(R.color.prompt_text_color)));
    }

    final void setPlanItemSelectedColor(LinearLayout itemLayout, TextView title,
                                        TextView price, TextView yuan, TextView instalments,
                                        TextView downPaymentHint) {
        itemLayout.setBackgroundResource(R.drawable.choose_btn_selected_style);
        title.setTextColor(Color.parseColor(ColorConstants.CHOOSE_TEXTVIEW_SELECTED_COLOR));
        price.setTextColor(Color.parseColor(ColorConstants.CHOOSE_TEXTVIEW_SELECTED_COLOR));
        yuan.setTextColor(Color.parseColor(ColorConstants.CHOOSE_TEXTVIEW_SELECTED_COLOR));
        instalments.setTextColor(Color.parseColor(ColorConstants.CHOOSE_TEXTVIEW_SELECTED_COLOR));
    }

    private void setSearchItemDefaultColor(TextView item) {
        item.setBackgroundResource(R.drawable.choose_btn_style);
        item.setTextColor(Color.parseColor(getString(R.color.prompt_text_color)));
    }

    final void setSearchItemSelectedColor(View view) {
        // Null is skipped because the delayed highlight in the number callback may run before the
        // segment grid has children.
        if (view != null) {
            ((TextView) view).setBackgroundResource(R.drawable.search_num_item_selected_style);
            ((TextView) view).setTextColor(Color.parseColor(getString(R.color.white)));
        }
    }

    private void setVersionItemDefaultColor(TextView item) {
        item.setBackgroundResource(R.drawable.choose_btn_style);
        item.setTextColor(Color.parseColor(getString(R.color.prompt_text_color)));
    }

    final void setVersionItemSelectedColor(View view) {
        ((TextView) view).setBackgroundResource(R.drawable.choose_btn_selected_style);
        ((TextView) view).setTextColor(Color.parseColor(ColorConstants.CHOOSE_TEXTVIEW_SELECTED_COLOR));
    }

    /**
     * Greys an out-of-stock edition; onItemClick ignores taps on it because its inventory is 0.
     */
    final void setVersionItemUnavailableColor(View unavaliableView) {
        ((TextView) unavaliableView).setBackgroundResource(R.drawable.choose_btn_style);
        ((TextView) unavaliableView).setTextColor(Color.parseColor(getString(R.color.grey)));
    }

    /**
     * Builds a new dialog on each call from the current editions and saved positions.
     */
    private void showChooseDialog() {
        LinearLayout dialogView = (LinearLayout) mInflater.inflate(R.layout.choose_mobile_plan_dialog, null);

        View dialogHintView = dialogView.findViewById(R.id.version_hint);
        ((TextView) dialogHintView.findViewById(R.id.text))
                .setText(R.string.str_version);

        dialogHintView = dialogView.findViewById(R.id.mobile_plan_hint);
        ((TextView) dialogHintView.findViewById(R.id.text))
                .setText(R.string.mobile_plan_str);

        TextView seeList = (TextView) dialogHintView.findViewById(R.id.right_text);
        seeList.setText(R.string.view_all_mobile_plan);
        seeList.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        seeList.setOnClickListener(this);

        mOkButton = (Button) dialogView.findViewById(R.id.bottom_btn);
        mOkButton.setText(R.string.str_yes);
        mOkButton.setOnClickListener(this);

        Button cancel = (Button) dialogView.findViewById(R.id.dialog_title_cancel_btn);
        cancel.setOnClickListener(this);

        mDialogTitleTxt = (TextView) dialogView.findViewById(R.id.choose_mobile_plan_title);

        // An empty saved text shows the str_choose_mode prompt instead of the default title.
        if (mMobilePlanContent.equals("")) {
            mDialogTitleTxt.setText(R.string.str_choose_mode);
        } else {
            mDialogTitleTxt.setText(mMobilePlanContent);
        }
        initMobileVersionGridView(dialogView);

        // Must come before initinstalmentPlan and initMobilePlanGridView, which both read
        // plansStr.
        initPlanData();

        initinstalmentPlan(dialogView);

        initMobilePlanGridView(dialogView);

        // Shown at the bottom, full width and wrapping its content.
        mChooseMobileDialog = new Dialog(this, R.style.DialogStyle);
        mChooseMobileDialog.setContentView(dialogView);
        Window window = mChooseMobileDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);
        mChooseMobileDialog.show();
    }

    /**
     * Shows the instalment choice and highlights the saved method once the grid has children.
     */
    private void showInstalmentGridView() {
        instalmentGV.setVisibility(View.VISIBLE);
        instalmentHintView.setVisibility(View.VISIBLE);
        instalmentLineView.setVisibility(View.VISIBLE);

        instalmentGV.setAdapter(getInstalmentAdapter());
        instalmentGV.setOnItemClickListener(this);
        // highlight the last selected instalment item once the grid has its children
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // -1 means no saved method; the first method is then chosen and stored.
                        if (mLastInstalMentItemSelectedPos == -1) {
                            mLastInstalMentItemSelectedPos = 0;
                            setInstalmentItemSelectedColor(instalmentGV.getChildAt(0));
                        } else {
                            setInstalmentItemSelectedColor(instalmentGV
                                    .getChildAt(mLastInstalMentItemSelectedPos));
                        }
                    }
                }, 50);
    }

    /**
     * Saves the chosen edition and package ids, then opens the login page with the number and its
     * limits; this page stays open behind it.
     */
    private void toNextPage() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("edId", edid);
        editor.putInt("bpId", bpid);
        editor.commit();

        Intent intent = new Intent();
        // Pool mode 0 passes the typed number; otherwise the number picked from the grid.
        if (ResourceUrlsInstance.getInstance().getIsNewNumberPool() == 0) {
            intent.putExtra("selectedPhoneNumber", mPhoneNum);
        } else {
            intent.putExtra("selectedPhoneNumber", selectedPhoneNumber);
        }
        intent.putExtra("minMonthlyAmount",minMonthlyAmount);
        intent.putExtra("minUsedPeriod", minUsedPeriod);
        intent.setClass(this, SelectNewCardLoginPage.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onCleanTxt(View v) {
        switch (v.getId()) {
            case R.id.contact_phone_edit:
                mPhoneLength = 0;
                mPhoneNum = "";
                setBindingBtnUnavailable();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, so the dialog's OK button and the page's next step button,
        // which share bottom_btn, are then told apart by reference.
        switch (v.getId()) {
            case R.id.title_left_btn:
                backToLastPage();
                break;
            case R.id.dialog_title_cancel_btn:
                mChooseMobileDialog.dismiss();
                break;
            case R.id.bottom_btn:
                // OK closes the dialog only when both a plan and a version are chosen; the plan is
                // checked first.
                if (v == mOkButton) {
                    if (mLastPlanContent.equals("")) {
                        Util.toastMessage(getString(R.string.str_choose_plan), this);
                    } else {
                        if (mLastVersionContent.equals("")) {
                            Util.toastMessage(
                                    getString(R.string.str_choose_version),
                                    this);
                        } else {
                            mChooseMobileDialog.dismiss();
                        }
                    }
                } else if (v == mNextStepBtn) {
                    // Pool mode 0 needs 11 typed digits plus both choices; otherwise a picked
                    // number and both choices are needed.
                    if (ResourceUrlsInstance.getInstance().getIsNewNumberPool() == 0
                            && mIsBottomBtnAvailable) {
                        if (mLastPlanContent.equals("")) {
                            Util.toastMessage(getString(R.string.str_choose_plan), this);
                        } else if (mLastVersionContent.equals("")) {
                            Util.toastMessage(getString(R.string.str_choose_version),this);
                        } else {
                            toNextPage();
                        }
                    } else if(mIsNextBtnAvailable) {
                        // A missing choice reopens the dialog so it can be completed.
                        if (mLastPlanContent.equals("")) {
                            Util.toastMessage(getString(R.string.str_choose_plan), this);
                            // The dialog is reopened so the user can complete the missing choice,
                            // or built if it was never opened on this page.
                            if (mChooseMobileDialog == null) {
                                showChooseDialog();
                            } else {
                                mChooseMobileDialog.show();
                            }
                        } else if (mLastVersionContent.equals("")) {
                            Util.toastMessage(getString(R.string.str_choose_version),this);
                            if (mChooseMobileDialog == null) {
                                showChooseDialog();
                            } else {
                                mChooseMobileDialog.show();
                            }
                        } else {
                            // planMinMonthlyAmount is the whole-unit value changeSelectedPlanItem
                            // saved; 0 means no plan was tapped and skips the check.
                            planMinMonthlyAmount = preferences.getInt("minMonthlyAmount",0);
                            if(planMinMonthlyAmount > 0) {
                                // The picked number's minimum must not exceed the plan's monthly
                                // pay: the part before str_yuan is parsed, so a minimum of 158
                                // against a plan of 128 shows the toast, while 188 goes on.
                                if (!minMonthlyAmount.equals("")
                                        && (!minMonthlyAmount.contains(getString(R.string.str_yuan))
                                        || Integer.parseInt(minMonthlyAmount.split(getString(R.string.str_yuan))[0])
                                        > planMinMonthlyAmount)) {
                                    Util.toastMessageLongTime("请选择大于"+minMonthlyAmount+"/月的机型套餐或重新选号", getApplicationContext());
                                }else {
                                    toNextPage();
                                }
                            }else {
                                toNextPage();
                            }
                        }
                    }
                }
                break;
            case R.id.right_text:
                Intent intent = new Intent();
                intent.setClass(this, MobilePlanListWebView.class);
                startActivity(intent);
                break;
            case R.id.choose_mobile_plan_bar:
                showChooseDialog();
                break;
            case R.id.clean_num_btn:
                mSearchNumEdit.setText("");
                break;
            case R.id.search_num_btn:
                // At least 2 digits are needed, so "12" searches and "7" shows the hint toast.
                if (searchNum.length() > 1) {
                    isSearchNum = true;
                    // A new search starts at page 1 and is not exhausted, while still using the
                    // current segment filter.
                    searchPhoneNumber.pagePos = 1;
                    searchPhoneNumber.isLoadedOver = false;
                    final String segment = (phoneSegment.get(mFilterPosition).segment.equals(SEGMENT_NO_LIMIT) ? ""
                            : phoneSegment.get(mFilterPosition).segment);
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    ApiClient.getApiClient().getPhoneNewNumber(Integer.toString(PAGE_SIZE_PARAMS),"1", segment, searchNum,"1",
                            retrofitCallback);
                } else {
                    Util.toastMessage(
                            getString(R.string.str_input_phone_tail_num),
                            getApplicationContext());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading dialog stays up until the first number page or pool mode 0 puts the content
        // in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_new_card_page);

        initVar();

        ((TextView) findViewById(R.id.tvTitle))
                .setText(R.string.str_select_new_card);

        ((Button) findViewById(R.id.title_left_btn)).setOnClickListener(this);
        contentView = (ViewGroup) findViewById(R.id.content_view);

        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
        loadingDialog.show();
        initMainContentView();

        // Pool mode 0 shows the content at once and swaps the number grid and search bar for a
        // typed-number field.
        if (ResourceUrlsInstance.getInstance().getIsNewNumberPool() == 0) {
            addContentView();
            detailContent.findViewById(R.id.search_bar).setVisibility(View.GONE);
            detailContent.findViewById(R.id.pull_refresh_grid).setVisibility(View.GONE);
            detailContent.findViewById(R.id.input_phone).setVisibility(View.VISIBLE);

            mContactPhoneEdit = (InputEditText) detailContent.findViewById(R.id.contact_phone_edit);
            InputFilter[] filters = {new InputFilter.LengthFilter(11)};
            mContactPhoneEdit.setFilters(filters);
            mContactPhoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            mContactPhoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mPhoneNum = s.toString();
                    mPhoneLength = s.length();

                    // Only exactly 11 digits enable the next step; the length filter caps input at
                    // 11.
                    if (mPhoneLength == 11) {
                        setBindingBtnAvailable();
                    } else {
                        setBindingBtnUnavailable();
                    }
                }
            });
            mContactPhoneEdit
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // The Next action checks the number only through
                            // Util.checkPhoneNumbValid and does not change the button state.
                            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                Util.checkPhoneNumbValid(
                                        getApplicationContext(), mPhoneLength, mPhoneNum);
                            }
                            return false;
                        }
                    });
        }

        // Requested in both modes; segments must load before numbers and phone details are
        // requested.
        ApiClient.getApiClient().getPhoneNumberSegments(new DefaultRetrofitCallback<>(segmentListener));
    }

    /**
     * Handles taps from the segment grid, the number grid and the three dialog grids; the switch
     * at the end acts only on the dialog grid ids.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 搜索号段
        if (parent == mSearchNumGv) {
            // Example: with no tap yet and entry 0 current, tapping position 2 unhighlights child
            // 0, clears entry 0 and then searchSegment(2) makes entry 2 current.
            if (mLastSearchItemSelectedPos != position) {
                setNextBtnUnavailable();
                isSearchNum = false;
                setSearchItemSelectedColor(view);
                if (mLastSearchItemSelectedPos != -1) {
                    setSearchItemDefaultColor((TextView) parent.getChildAt(mLastSearchItemSelectedPos));
                    phoneSegment.get(mLastSearchItemSelectedPos).isCurrent = false;
                } else if (position != 0) {
                    setSearchItemDefaultColor((TextView) parent.getChildAt(0));
                    phoneSegment.get(0).isCurrent = false;
                } else {
                    searchSegment(position);
                    return;
                }
            }
            // Tapping the segment already selected still reloads it from page 1, leaving search mode.
            isSearchNum = false;
            searchSegment(position);
            mLastSearchItemSelectedPos = position;
        } else if (parent == mNewCardNumGridView) {
            // 选号
            if (searchPhoneNumber.numbersAdatper != null) {
                // A non-null search adapter means the grid is showing search results, so the tap
                // indexes them.
                selectedPhoneNumber = searchPhoneNumber.numbersAdatper
                        .getItem(position).number;
                minMonthlyAmount = searchPhoneNumber.numbersAdatper.getItem(position).minMonthlyAmount;
                minUsedPeriod = searchPhoneNumber.numbersAdatper.getItem(position).minUsedPeriod;
                // Only visible children are recoloured; the search items keep no selected flag.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    setNewCardNumItemDefaultColor(parent.getChildAt(i));
                }
                setNewCardNumItemSelectedColor(view);
                setNextBtnAvailable();
                String mRemark = searchPhoneNumber.numbersAdatper
                        .getItem(position).remark;
                if (mRemark != null && !"".equals(mRemark)) {
                    new AlertDialog.Builder(this)
                            .setMessage(mRemark)
                            .setPositiveButton(
                                    "确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
                return;
            }

            // Segment taps reset every item's selected flag, then mark only the tapped one.
            for (int i = 0; i < parent.getChildCount(); i++) {
                setNewCardNumItemDefaultColor(parent.getChildAt(i));
            }
            for (int i = 0; i < phoneSegment.get(mFilterPosition).numbersAdapter
                    .getCount(); ++i) {
                phoneSegment.get(mFilterPosition).numbersAdapter
                        .getItem(i).selected = false;
            }
            setNewCardNumItemSelectedColor(view);
            phoneSegment.get(mFilterPosition).numbersAdapter
                    .getItem(position).selected = true;
            selectedPhoneNumber = phoneSegment.get(mFilterPosition).numbersAdapter
                    .getItem(position).number;
            minMonthlyAmount = phoneSegment.get(mFilterPosition).numbersAdapter.getItem(position).minMonthlyAmount;
            minUsedPeriod = phoneSegment.get(mFilterPosition).numbersAdapter.getItem(position).minUsedPeriod;
            String mRemark = phoneSegment.get(mFilterPosition).numbersAdapter
                    .getItem(position).remark;
            setNextBtnAvailable();
            if (mRemark != null && !"".equals(mRemark)) {
                new AlertDialog.Builder(this)
                        .setMessage(mRemark)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        }

        // 选择机型dialog中的数据分别处理
        switch (parent.getId()) {
            case R.id.mobile_version_gridview: // 选择机型
                // Out-of-stock editions ignore taps, keeping edid and the highlight unchanged.
                if (editions != null && editions.get(position).getInventory() != 0) {
                    edid = (editions.get(position)).getEdId();
                    changeSelectedVersionItem(parent, view, position);
                }
                break;
            case R.id.instalment_plan_gridview:
                changeSelectedInstalMentItem(parent, view, position);
                break;
            case R.id.mobile_plan_gridview: // 选择套餐
                // The placeholder plan has no package behind it.
                if (editions != null && plansStr.size() != 1) {
                    bpid = Integer.parseInt(plansStr.get(
                            getCurrentPlanStrPosByInstalment()).get(position)
                            .get("bpid"));
                    changeSelectedPlanItem(parent, position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish runs on key down, and the event still goes on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastPage();
        }
        return super.onKeyDown(keyCode, event);
    }
}
