/*
 * Runs the bank card step of a multi-step business flow: the user picks a bank from a fetched list
 * and types a card number, which is checked before moving on to BusinessStep2_5Page. onCreate
 * reads the intent extras, shows a loading dialog and requests the bank list. The success callback
 * fills the parallel creditLogo and creditCards arrays and only then builds the page content, so
 * everything set up in initMainContentView depends on that response. Picking a bank enables the
 * next button and records bankPosition, which the next-button handler uses to match the typed
 * number against that bank's BIN prefixes. The back key and the title button both lead to a
 * confirm dialog before the page closes.
 */
package com.talridex.zerobuyphone.businesspages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.commoncontrols.InputEditComponent;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.commoncontrols.OnEditTextCleanTxtListener;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.EditTextUtil;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.webdatatype.BankCardInfo;
import com.talridex.zerobuyphone.webdatatype.BankCards;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ClientResultListener;
import com.talridex.zerobuyphone.website.DefaultRetrofitCallback;

import java.util.ArrayList;
import java.util.List;

public class BusinessStep2Page extends BaseActivity implements
		View.OnClickListener, BankCardsListLoadedListener, OnBankCardListItemClickListener, OnEditTextCleanTxtListener {
	/**
	 * Time of the last click that got through the 800 ms guard in onClick; it starts at zero, so
	 * the first click always passes.
	 */
	private long mLastClickTime;
	private LayoutInflater mInflater;
	private ViewGroup contentView;
	/**
	 * Hours taken from the "deadline" extra; -1 means no contract alert is shown once the list
	 * loads.
	 */
	private int deadline;
	AlertDialog alert;
	boolean isFromHomePage;

	private BankCardListView mBankCardView;
	private RelativeLayout mCardListLayout;

	InputEditComponent mBankCardNumEdit;
	/**
	 * Card number as typed, kept with any separator spaces; set to empty in onCreate and by the
	 * clear button, and trimmed only when it is checked.
	 */
	String mCardNum;
	private InputMethodManager mImm;
	
	private String mUserType;
	/**
	 * Gates the next-step click; only setNextBtnAvailable and setNextBtnUnavailable change it, so
	 * the flag and the button background stay in step.
	 */
	private boolean mIsNextBtnAvailable;
	private Button mNextStepBtn;


    /**
     * Parallel with creditCards: index i holds the logo URL and the BIN entries of the i-th bank
     * in the response, and bankPosition indexes both.
     */
    String[] creditLogo;
    ArrayList<List<BankCardInfo>> creditCards;
    
    private RelativeLayout mainContentView;
    
    private LoadingDialog loadingDialog;

    /**
     * Index of the last selected bank; stays 0 until a list item is selected.
     */
    private int bankPosition;

    /**
     * On failure the loading dialog is closed here; on success it stays up until the list view
     * calls OnBankCardListLoaded.
     */
    ClientResultListener<List<BankCards>> listener = new ClientResultListener<List<BankCards>>() {

		@Override
		public void onFailure(List<BankCards> data) {
			loadingDialog.dismiss();
			Util.toastMessage("获取银行卡列表数据失败", getApplicationContext());
		}

		@Override
		public void onSuccess(List<BankCards> data) {
			// Both arrays are sized from the response, so three banks give indexes 0 to 2 for
			// logos and card lists alike.
			creditLogo = new String[data.size()];
	        creditCards = new ArrayList<>(data.size());
			for (int i = 0; i < data.size(); i++) {
				 creditLogo[i] = data.get(i).getBankLogoUrl();
				 creditCards.add(data.get(i).getCreditCards());
			}
			// Content is built only after both arrays are filled, since initBankCardList reads
			// creditLogo.
			initMainContentView();
		}
	};
	
	DialogInterface.OnClickListener dialogListener=new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Shared by the exit dialog and the deadline alert, but it acts only for isExit, so
            // pressing the alert's button just closes that alert.
            if(dialog==isExit) {
                switch(which){
                    case AlertDialog.BUTTON_POSITIVE:
                        Intent intent = new Intent();
                        // When the page was entered from the home page, the home page is started
                        // again before this page finishes; otherwise the page only finishes.
                        if(isFromHomePage) {
                            intent.setClass(BusinessStep2Page.this, HomePageActivity.class);
                            startActivity(intent);
                        }
                        finish();
                        BusinessStep2Page.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        break;
                    default:
                        break;
                }
            }
            
        }
    };
    AlertDialog isExit;
     private void exitBusinessProcess() {
         // A new dialog each time, stored in isExit so dialogListener can tell it apart; setButton
         // sets the positive button and setButton2 the negative one.
         isExit = new AlertDialog.Builder(this).create();
         isExit.setMessage("是否退出业务办理流程?");
         isExit.setButton("确定",dialogListener);
         isExit.setButton2("取消",dialogListener);
         isExit.show();
    }

	 private void initBankCardList(){
	        // Needs mainContentView already inflated and creditLogo filled, which holds because it
	        // runs only from initMainContentView.
	        mCardListLayout = (RelativeLayout)mainContentView.findViewById(R.id.bank_list);
	        // The activity listens both for the list having loaded and for item selection, which
	        // drives the next button.
	        mBankCardView = new BankCardListView(this);
	        mBankCardView.setBankCardsListLoadedListener(this);
	        mBankCardView.setOnBankCardListItemClickListener(this);
	        mBankCardView.initCreditCardListView(creditLogo, mCardListLayout);
	        mBankCardView.ShowCreditCardList();
	    }
	    
	    private void initEditText(){
	        mBankCardNumEdit = (InputEditComponent)mainContentView.findViewById(R.id.card_input_edit);
	        mBankCardNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
	        /* 卡号连同分隔空格最长为23位 */
	        InputFilter[] inputFilters = { new InputFilter.LengthFilter(23)};
	        mBankCardNumEdit.setInputFilters(inputFilters);
	        mBankCardNumEdit.setCleanTxtListener(this);
	        mBankCardNumEdit.getEditText().addTextChangedListener(new TextWatcher() {

	            @Override
	            public void afterTextChanged(Editable editable) {
	                // The clear button shows only while the field holds text.
	                if(editable.length() == 0) {
	                    mBankCardNumEdit.hideCleanButton();
	                }else {
	                    mBankCardNumEdit.showCleanButton();
	                }
	                // Stored raw, with spaces, for the DONE action and the next button to use.
	                mCardNum = editable.toString();
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                    int after) {
	            }

	            @Override
	            public void onTextChanged(CharSequence s, int start, int before,
	                    int count) {
	                // Each change is passed to EditTextUtil with the count of characters just
	                // inserted.
	                EditTextUtil.handleBankNumEditText(mBankCardNumEdit.getEditText(), s, count);
	            }

	        });
	        mBankCardNumEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                if(actionId == EditorInfo.IME_ACTION_DONE) {
	                    // Spaces are trimmed only from non-empty input; the check's result is not
	                    // used here, and returning false leaves the IME action to its default
	                    // handling.
	                    Util.checkBankCardNumValid(mCardNum.length() > 0 ? Util.trimSpace(mCardNum) : mCardNum,
	                            getApplicationContext());
	                }
	                return false;
	            }
	        });
	    }

     /**
      * Called from the list callback, not from onCreate, so the views set up here do not exist
      * before the response arrives.
      */
     final void initMainContentView() {
        mainContentView = (RelativeLayout) mInflater.inflate(
                R.layout.include_business_step2_page_content, null);
        ScrollView scrollview = (ScrollView) mainContentView.findViewById(
        		R.id.business_step2_scroll_layout);
		Util.setScrollViewScrollTop(scrollview);
        //验证用户信息步骤，设为已完成状态
        ImageView imgLast = (ImageView) mainContentView.findViewById(R.id.verify_user_info);
        imgLast.setImageResource(R.drawable.dot_success);
        // For the "newUserType" user type the step hint text is swapped; either way the hint is
        // then colored green as a finished step.
        if(mUserType.equals("newUserType")) {
            TextView useInfo=(TextView)mainContentView.findViewById(R.id.verify_user_info_hint);
            useInfo.setText(getString(R.string.str_verify_new_user_info));
        }
        TextView tv = (TextView)mainContentView.findViewById(R.id.verify_user_info_hint);
        tv.setTextColor(Color.parseColor(getString(R.color.green)));
        //验证银行卡步骤，显示红色
        ImageView imgLife = (ImageView) mainContentView.findViewById(R.id.verify_bank_card);
        imgLife.setImageResource(R.drawable.dot_on);
       
        TextView tvLast = (TextView)mainContentView.findViewById(R.id.verify_bank_card_hint);
        tvLast.setTextColor(Color.parseColor(getString(R.color.red)));
        
		TextView tipsTv = (TextView)mainContentView.findViewById(R.id.text);
		tipsTv.setText(R.string.str_selected_credit);
		mNextStepBtn = (Button)mainContentView.findViewById(R.id.bottom_btn);
		// Starts with the disabled background, matching mIsNextBtnAvailable set to false in
		// onCreate.
		mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
		mNextStepBtn.setText(R.string.str_next_step);
		mNextStepBtn.setOnClickListener(this);
		initBankCardList();
        initEditText();

		// Added to the page only after every part of it is set up.
		contentView.addView(mainContentView);
     }

	private void setNextBtnAvailable() {
		// Acts only on a change of state, so selecting banks one after another does not reset the
		// background each time.
		if(!mIsNextBtnAvailable) {
			mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
			mIsNextBtnAvailable = true;
		}
	}

	private void setNextBtnUnavailable() {
		if(mIsNextBtnAvailable) {
			mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
			mIsNextBtnAvailable = false;
		}
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_step2_page);
        mUserType = getIntent().getStringExtra("userType");
        // -1 when the extra is absent, which OnBankCardListLoaded takes as no deadline.
        deadline = getIntent().getIntExtra("deadline", -1);
        isFromHomePage = getIntent().getBooleanExtra("IsFromHomePage", false);
        mInflater = getLayoutInflater();
        // Empty rather than null so the length checks in the listeners work before any typing.
        mCardNum = "";
		mIsNextBtnAvailable = false;
		mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		//setTitle
		TextView title = (TextView)findViewById(R.id.tvTitle);
		title.setText(R.string.str_business_process);
		//setTitle left btn
		Button left=(Button) findViewById(R.id.title_left_btn);
        left.setOnClickListener(this);
        contentView = (ViewGroup) findViewById(R.id.content_view);
        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
        // Shown before the request; closed on failure or by OnBankCardListLoaded.
        loadingDialog.show();
        ApiClient.getApiClient().getBankCardsList(2, new DefaultRetrofitCallback<List<BankCards>>(listener));
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumed, so the page stays until the exit dialog is answered.
			exitBusinessProcess();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnBankCardListLoaded() {
		// The loading dialog from onCreate stays up until the card list view reports it has
		// loaded, or the list request fails.
		if(loadingDialog.isShowing())
			loadingDialog.dismiss();
		// With a deadline of 24 the alert says the contract was created and the required materials
		// must be sent within 24 hours, or the contract is cancelled.
		if (deadline != -1) {
			alert = new AlertDialog.Builder(this).create();
			alert.setMessage("合约创建成功。请于" + deadline + "小时内提交业务办理"
					+ "需要的资料，超时未提交，合约将自动取消。");
			alert.setButton("确定", dialogListener);
			alert.show();
		}
	}

	@Override
	public void onCleanTxt(View v) {
		// 按X清除编辑框时，清空卡号
		mCardNum = "";
	}

    public void onClick(View v) {
        // Clicks within 800 ms of the last accepted one are dropped: an accepted click at t=1000
        // blocks every click up to t=1800, and a dropped click does not move that time.
        if(System.currentTimeMillis() - mLastClickTime > 800L){
            switch(v.getId()) {
	            case R.id.title_left_btn:
	                exitBusinessProcess();
	                break;
				case R.id.bottom_btn:
					// A click while no bank is selected does nothing.
					if(mIsNextBtnAvailable) {
					    if(mCardNum.length() > 0) {
					        mCardNum=Util.trimSpace(mCardNum);
					    }
						if(Util.checkBankCardNumValid(mCardNum, getApplicationContext())) {
							// The last bank in the list accepts any valid number; for the others
							// the number must start with one of that bank's BINs. With four banks
							// and bankPosition 3, isMatches starts true; with bankPosition 1, the
							// number needs a prefix from creditCards.get(1).
							boolean isMatches = (bankPosition == (creditCards.size() - 1));
							for(int i = 0; i < creditCards.get(bankPosition).size(); i++) {
								if(mCardNum.startsWith(creditCards.get(bankPosition).get(i).getBin())) {
									isMatches = true;
									break;
								}
							}
							if(isMatches) {
								Intent intent = new Intent();
								intent.putExtra("bankCardNumber", mCardNum);
								intent.putExtra("userType", mUserType);
								intent.putExtra("bankLogoUrl", creditLogo[bankPosition]);
								String userId = UserInfoData.getInstance().getCurrentUserId();
								// Saves the last four characters of the trimmed number for the
								// current user, so "6222000012345678" is stored as "5678", along
								// with the chosen bank's logo URL.
								UserInfoData.getInstance().putUserInfoValue(userId, mCardNum.substring(mCardNum.length()-4, mCardNum.length()),
										"bankCardTailNum");
								UserInfoData.getInstance().putUserInfoValue(userId, creditLogo[bankPosition],
										"bankLogoUrl");
								intent.setClass(this, BusinessStep2_5Page.class);
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							} else {
								Util.toastMessage("输入的卡号与选择的银行不一致", getApplicationContext());
							}
						} else {
							// On an invalid number the field is made focusable, focused and the
							// keyboard forced open so the number can be corrected.
							mBankCardNumEdit.getEditText().setFocusable(true);
							mBankCardNumEdit.getEditText().setFocusableInTouchMode(true);
							mBankCardNumEdit.getEditText().requestFocus();
							mImm.showSoftInput(mBankCardNumEdit.getEditText(), InputMethodManager.SHOW_FORCED);
						}
					}
					break;
                default:
                    break;
            }
            mLastClickTime = System.currentTimeMillis();
        }
    }

	@Override
	public void onListItemClick(int position, boolean status) {
		// A false status disables the button but keeps the old bankPosition; the flag stops that
		// old index from being used.
		if(status) {
			setNextBtnAvailable();
			bankPosition = position;
		} else {
			setNextBtnUnavailable();
		}
	}
}
