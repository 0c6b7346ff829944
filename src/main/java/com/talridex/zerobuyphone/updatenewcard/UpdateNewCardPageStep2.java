/*
 * Collects a replacement bank card's CVN2, four-digit validity period and 11-digit bank-reserved
 * phone number, then submits the card change in two chained server requests. On creation it
 * requests a public key, reads the new card number, old card tail and photo URL from the launching
 * intent, and shows the user's name, ID number and the spaced-out card number. Three text watchers
 * keep each field's value and length and enable the bottom button only when the lengths are 3, 4
 * and 11. A tap runs a card check; its success callback encrypts the three fields and sends the
 * update, whose success opens the completion page.
 */
package com.talridex.zerobuyphone.updatenewcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.commoncontrols.InputEditComponent;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.commoncontrols.OnEditTextCleanTxtListener;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.utils.XCryptionException;
import com.talridex.zerobuyphone.utils.XCryptor;
import com.talridex.zerobuyphone.utils.XStringUtils;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ClientResultListener;
import com.talridex.zerobuyphone.website.DefaultRetrofitCallback;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateNewCardPageStep2 extends BaseActivity implements
		View.OnClickListener, OnEditTextCleanTxtListener {
	/**
	 * Time in milliseconds of the last handled click; onClick ignores clicks that arrive within
	 * 800 ms of it.
	 */
	private long mLastClickTime;
	private ImageView logoIv;
	private Button mNextStepBtn;// 下一步按钮
	/**
	 * Tracks whether the button currently shows the clickable background; onClick sends requests
	 * only while it is true.
	 */
	private boolean mIsNextBtnAvailable;
	InputEditComponent mCvn2Edit;
	InputEditComponent mValidPeriodEdit;
	InputEditComponent mBankPhoneNumEdit;
	LoadingDialog loadingDialog;

	String publicKey;//公钥

	String userId; // 用户ID
	String userAccessToken;	//校验令牌
	String mCardNum;	//银行卡号
	String mOldCardtailNum; //老银行卡尾号
	String mCVN2;		//cvn2
	String mValidPeriod;	//有效期
	String mBankPhone;		//银行预留手机号
	String updatePhotoUrl;	//照片地址
	int contractId;
	/**
	 * Lengths updated by the text watchers and zeroed by onCleanTxt; the button is enabled only
	 * when they are exactly 3, 4 and 11.
	 */
	int mCvn2Length;
	int mValidPeriodLength;
	int mBankPhoneNumLength;
	/**
	 * Receives the getPublicKey result requested in onCreate and stores the extracted key text in
	 * publicKey.
	 */
	ClientResultListener<Object> listener = new ClientResultListener<Object>() {

		@Override
		public void onSuccess(Object result) {
			// Drops the first 37 characters of the response string, then cuts at the next "-----"
			// marker, keeping only the text between them.
			publicKey = result.toString().substring(37);
			int index = publicKey.indexOf("-----");
			publicKey = publicKey.substring(0, index);
		}

		// Failure is ignored, so publicKey keeps whatever value it already had.
		@Override
		public void onFailure(Object error) {

		}
	};

	/**
	 * 检查回调
	 */
	private Callback<Object> checkCallback = new Callback<Object>() {
		@Override
		public void failure(RetrofitError error) {
			// The dialog shown in onClick is dismissed first, so every failure path below leaves
			// the screen usable again.
			loadingDialog.dismiss();
			try {
				if (error != null && error.getBody() != null) {
					WebErrorHandler.handleErrorMessage(error.getBody()
							.toString(), getApplicationContext());
				} else {
					Util.toastMessage(getString(R.string.str_connect_failed),
							getApplicationContext());
				}
			} catch (Exception e) {
				// Any exception while handling the error body falls back to the same generic
				// connection-failed toast.
				Util.toastMessage(getString(R.string.str_connect_failed),
						getApplicationContext());
			}
		}

		@Override
		public void success(Object result, Response response) {
			// The card check passed, so the entered fields are now encrypted with the stored
			// symmetric key, using its bytes as the 3DES key.
			String symmetricalKey = Configuration.getInstance().readSecretKey();
			XCryptor xCryptor = new XCryptor();
			try {
				String cvnNum = XStringUtils.hexEncode(xCryptor
						.encryptBytesFor3DES(mCVN2.getBytes(),
								symmetricalKey.getBytes()));
				String validPeriod = XStringUtils.hexEncode(xCryptor
						.encryptBytesFor3DES(mValidPeriod.getBytes(),
								symmetricalKey.getBytes()));
				String phoneNum = XStringUtils.hexEncode(xCryptor
						.encryptBytesFor3DES(mBankPhone.getBytes(),
								symmetricalKey.getBytes()));
				// The digest is taken over the plain values joined by underscores, e.g. card
				// 6222020200001234567, CVN2 123, validity 1228, phone 13800000000 give
				// "6222020200001234567_123_1228_13800000000".
				String codeString = mCardNum + "_" + mCVN2 + "_" + mValidPeriod
						+ "_" + mBankPhone;
				String contentMD5Code = xCryptor.calMD5Value(codeString.getBytes());
				// Sends the contract id saved in onClick, the action name, a fixed string, the
				// plain card number, photo URL, three hex ciphertexts and the digest; the reply
				// goes to updateCardCallback.
				ApiClient.getApiClient(userAccessToken).applyUpdateBankCard(
						contractId,
						"changeBankCard",
						"vXPKTxMcpl6HOzx+SaflBTMNlHrD3Epf9UzuduCxMfttC063CTJRvBPdDh4oQhVG20vrXFQYoX65guvEMXZ+c2unh/qizDNmEaucdfR3fHIoEOEpKyl4S7xFR13U2zxLu1DMa/1+5qSnSvVPF9myAQekMND0LdteAEbno4xaK8vyMc9LpZPQrEbC5DRWPgOi3q75qfnT68GtjKFJj9iVilv0Ll8CBg7DljfcxIr38Y8UFTHSuePUhWHo4kWcHdWoY/pDzapjrhnuo7eM5+vJEVXoNusMWB+Zw3rXS6DT2kqm32CNtMx0eFCBrPdTDoU2Wte7VEqXcD9ps1K76BzHiA==",
						mCardNum, updatePhotoUrl, cvnNum, validPeriod,
						phoneNum, contentMD5Code, updateCardCallback);
			} catch (XCryptionException e) {
				// If encryption fails only the stack trace is printed and no update request is
				// sent.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 更换银行卡回调
	 */
	Callback<Object> updateCardCallback = new Callback<Object>() {
		@Override
		public void failure(RetrofitError error) {
			loadingDialog.dismiss();
			// A body from the server is handed to WebErrorHandler for its message; otherwise a
			// generic connection-failed toast is shown.
			if (error.getBody() != null) {
				WebErrorHandler.handleErrorMessage(error.getBody().toString(),
						getApplicationContext());
			} else {
				Util.toastMessage(getString(R.string.str_connect_failed),
						getApplicationContext());
			}
		}

		@Override
		public void success(Object result, Response response) {
			loadingDialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("oldBankCardTailNum", mOldCardtailNum);
			// The last four characters become the new tail, e.g. 6222020200001234567 gives 4567;
			// it is saved under bankCardTailNum for the current user before the completion page
			// opens.
			String mNewBankCardTailNum = mCardNum.substring(mCardNum.length()-4, mCardNum.length());
			intent.putExtra("newBankCardTailNum", mNewBankCardTailNum);
			UserInfoData.getInstance().putUserInfoValue(userId, mNewBankCardTailNum, "bankCardTailNum");
			intent.setClass(UpdateNewCardPageStep2.this,
					UpdateCardCompletePage.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The access token is read before getPublicKey because the API client is built with it;
		// the key arrives later through listener.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_step2_5_page);

		// 请求公钥
		userAccessToken = UserInfoData.getInstance().getUserInfoStrValue(
				UserInfoData.getInstance().getCurrentUserId(), "userAccessToken");
		ApiClient.getApiClient(userAccessToken).getPublicKey(
				new DefaultRetrofitCallback<Object>(listener));
		mCardNum = getIntent().getStringExtra("bankCardNumber");
		mOldCardtailNum = getIntent().getStringExtra("oldBankCardTailNum");
		updatePhotoUrl = getIntent().getStringExtra("updatePhotoUrl");
		// The dialog is created here because both request callbacks dismiss it.
		loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
		// 设置默认按钮状态
		mIsNextBtnAvailable = false;

		// 设置标题
		Button mBackToLastPageBtn;
		mBackToLastPageBtn = (Button) findViewById(R.id.title_left_btn);
		TextView mTitle = (TextView) findViewById(R.id.tvTitle);
		mTitle.setText(R.string.str_update_new_card);
		mBackToLastPageBtn.setOnClickListener(this);

		// 设置进度条
		setProgressBar();

		// 设置提示
		RelativeLayout hintLayout = (RelativeLayout) findViewById(R.id.provide_card_hint_bar);
		TextView hintTxt = (TextView) hintLayout.findViewById(R.id.text);
		hintTxt.setText(R.string.str_provide_bank_card_info_hint);

		// 获取用户个人信息
		userId = UserInfoData.getInstance().getCurrentUserId();

		TextView userName = (TextView) findViewById(R.id.user_name);
		userName.setText("姓名："
				+ UserInfoData.getInstance().getUserInfoStrValue(userId, "userName"));

		TextView userIdCard = (TextView) findViewById(R.id.user_id_card);
		userIdCard.setText("身份证："
				+ UserInfoData.getInstance().getUserInfoStrValue(userId, "idCardNumber"));

		// 银行卡信息
		logoIv = (ImageView) findViewById(R.id.bank_logo);
		HomePageDataUtils homePageDataUtils = HomePageDataUtils.getInstance();
		logoIv.setImageBitmap(homePageDataUtils.getBankCardBitmap());
		// 显示修改后的银行卡号
		TextView userBankCardNum = (TextView) findViewById(R.id.user_bank_card_num);
		// The card number comes from the intent extra and must hold at least 12 characters for
		// formatBankNumber.
		userBankCardNum.setText(formatBankNumber(mCardNum));

		mNextStepBtn = (Button) findViewById(R.id.bottom_btn);
		// Starts with the unclickable background to match mIsNextBtnAvailable being false.
		mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
		mNextStepBtn.setText(R.string.str_signing_binding);
		mNextStepBtn.setOnClickListener(this);

		// 添加输入框事件监听
		initEditText();
	}

	/**
	 * 格式化银行卡号
	 */
	private String formatBankNumber(String bankNumber) {
		// Splits the number into groups of four separated by spaces, e.g. 6222020200001234567
		// becomes "6222 0202 0000 1234 567"; input shorter than 12 characters makes substring
		// throw.
		String newNumber = "";
		// Up to 16 characters the last group takes everything from index 12, so a 15-digit number
		// ends with a three-digit group.
		if (bankNumber.length() <= 16) {
			newNumber = bankNumber.substring(0, 4) + " "
					+ bankNumber.substring(4, 8) + " "
					+ bankNumber.substring(8, 12) + " "
					+ bankNumber.substring(12, bankNumber.length());
		} else if (bankNumber.length() > 16) {
			newNumber = bankNumber.substring(0, 4) + " "
					+ bankNumber.substring(4, 8) + " "
					+ bankNumber.substring(8, 12) + " "
					+ bankNumber.substring(12, 16) + " "
					+ bankNumber.substring(16, bankNumber.length());
		}

		return newNumber;
	}

	/**
	 * 监听输入框事件
	 */
	private void initEditText() {
		// CVN2
		mCvn2Edit = (InputEditComponent) findViewById(R.id.cvn2_edit);
		// CVN2 is limited to three numeric characters, matching the length of 3 required by the
		// button check.
		InputFilter[] cvn2FilterArray = new InputFilter[1];
		cvn2FilterArray[0] = new InputFilter.LengthFilter(3);
		mCvn2Edit.setInputFilters(cvn2FilterArray);

		mCvn2Edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mCvn2Edit.setCleanTxtListener(this);
		mCvn2Edit.getEditText().addTextChangedListener(new TextWatcher() {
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
				// The clean button is shown only while the field has text.
				if (s.length() == 0) {
					mCvn2Edit.hideCleanButton();
				} else {
					mCvn2Edit.showCleanButton();
				}
				mCVN2 = s.toString();
				mCvn2Length = s.length();
				// All three lengths are checked on every edit, so a change in any one field can
				// enable or disable the button.
				if (mValidPeriodLength == 4 && mCvn2Length==3 && mBankPhoneNumLength == 11) {
					setNextBtnAvailable();
				} else {
					setNextBtnUnavailable();
				}
			}
		});

		mCvn2Edit.getEditText().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Warns only when Next is pressed with fewer than three digits; returning
						// false lets the keyboard's default Next handling still run.
						if ((actionId == EditorInfo.IME_ACTION_NEXT)
								&& (mCvn2Length < 3)) {
							Util.toastMessage("请输入三位数字",
									getApplicationContext());
						}
						return false;
					}
				});

		// 有效期
		mValidPeriodEdit = (InputEditComponent) findViewById(R.id.valid_period_edit);
		InputFilter[] validPeriodFilterArray = new InputFilter[1];
		// Validity is capped at four digits, of which onClick reads the first two as the month.
		validPeriodFilterArray[0] = new InputFilter.LengthFilter(4);
		mValidPeriodEdit.setInputFilters(validPeriodFilterArray);

		mValidPeriodEdit.setCleanTxtListener(this);
		mValidPeriodEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mValidPeriodEdit.getEditText().addTextChangedListener(new TextWatcher() {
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
				if (s.length() == 0) {
					mValidPeriodEdit.hideCleanButton();
				} else {
					mValidPeriodEdit.showCleanButton();
				}
				mValidPeriod = s.toString();
				mValidPeriodLength = s.length();
				if (mValidPeriodLength == 4 && mCvn2Length ==3 && mBankPhoneNumLength == 11) {
					setNextBtnAvailable();
				} else {
					setNextBtnUnavailable();
				}
			}
		});

		mValidPeriodEdit.getEditText().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Same Next-key warning as CVN2, triggered when fewer than four digits are
						// entered.
						if ((actionId == EditorInfo.IME_ACTION_NEXT)
								&& (mValidPeriodLength < 4)) {
							Util.toastMessage("请输入正确的日期格式",
									getApplicationContext());
						}
						return false;
					}
				});

		// 银行预留手机号
		mBankPhoneNumEdit = (InputEditComponent) findViewById(R.id.bank_phone_number_edit);
		InputFilter[] bankPhoneFilterArray = new InputFilter[1];
		// Phone is capped at 11 digits, the length the button check requires.
		bankPhoneFilterArray[0] = new InputFilter.LengthFilter(11);
		mBankPhoneNumEdit.setInputFilters(bankPhoneFilterArray);
		mBankPhoneNumEdit.setCleanTxtListener(this);
		mBankPhoneNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mBankPhoneNumEdit.getEditText().addTextChangedListener(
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
						if (s.length() == 0) {
							mBankPhoneNumEdit.hideCleanButton();
						} else {
							mBankPhoneNumEdit.showCleanButton();
						}
						// 不能判断手机号码是否存在 待定
						mBankPhone = s.toString();
						mBankPhoneNumLength = s.length();
						if (mValidPeriodLength == 4 && mCvn2Length == 3 && mBankPhoneNumLength == 11) {
							setNextBtnAvailable();
						} else {
							setNextBtnUnavailable();
						}
					}
				});

		mBankPhoneNumEdit.getEditText().setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Warns on Done only when the phone field is partly filled, so an empty
						// field gives no toast.
						if ((actionId == EditorInfo.IME_ACTION_DONE)
								&& (mBankPhoneNumLength > 0)
								&& (mBankPhoneNumLength < 11)) {
							Util.toastMessage("请输入正确的手机号码",
									getApplicationContext());
						}
						return false;
					}
				});
	}

	/**
	 * 下一步按钮可用
	 */
	final void setNextBtnAvailable() {
		// The background changes only when the state flips, so repeated calls from the watchers do
		// nothing.
		if (mIsNextBtnAvailable == false) {
			mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
			mIsNextBtnAvailable = true;
		}
	}

	/**
	 * 下一步按钮不可用
	 */
	final void setNextBtnUnavailable() {
		if (mIsNextBtnAvailable == true) {
			mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
			mIsNextBtnAvailable = false;
		}
	}

	/**
	 * 设置进度条
	 */
	private void setProgressBar() {
		// Scrolls the page to the top and hides the progress bar section of the shared layout.
		ScrollView mScrollView = (ScrollView) findViewById(R.id.business_step2_5_scroll_layout);
		Util.setScrollViewScrollTop(mScrollView);

		RelativeLayout mProgressBar = (RelativeLayout) findViewById(R.id.progress_bar);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onCleanTxt(View view) {
		// Zeroes the length of the cleared field so the three-length check fails; validity also
		// drops its stored text.
		switch (view.getId()) {
		case R.id.cvn2_edit:
			mCvn2Length = 0;
			break;

		case R.id.valid_period_edit:
			mValidPeriodLength = 0;
			mValidPeriod = "";
			break;

		case R.id.bank_phone_number_edit:
			mBankPhoneNumLength = 0;
			break;

		default:
			break;
		}

		// Clearing any field leaves the set incomplete, so the button is disabled regardless of
		// which view was cleared.
		setNextBtnUnavailable();
	}

	@Override
	public void onClick(View view) {
		long currentTime = System.currentTimeMillis();
		// Debounce: clicks at 1000 ms and 1500 ms give a gap of 500, so the second is ignored;
		// mLastClickTime is updated only after a handled click.
		if (currentTime - mLastClickTime > 800) {
			switch (view.getId()) {
			case R.id.title_left_btn:
				backToLastPage();
				break;

			case R.id.bottom_btn:
				if (mIsNextBtnAvailable) {
					// 请求服务器校验银行卡信息
					int month = Integer.parseInt(mValidPeriod.substring(0, 2));
					if (month > 12 || month <= 0) {
						Util.toastMessage("请输入正确的日期格式",
								getApplicationContext());
						return;
					}

					loadingDialog.setDialogText("签约绑定中...");
					loadingDialog.show();
					// Token and contract id are read again at click time; contractId is stored in
					// the field because checkCallback uses it later.
					userAccessToken = UserInfoData.getInstance()
							.getUserInfoStrValue(userId, "userAccessToken");
					contractId = UserInfoData.getInstance().getUserInfoIntValue(
							userId, "contractId");
					// Only starts the card check; the actual update is sent from checkCallback
					// when this succeeds.
					ApiClient.getApiClient(userAccessToken)
							.checkUpdateBankCardBin(contractId, mCardNum,
									checkCallback);

				}
				break;

			default:
				break;
			}

			mLastClickTime = System.currentTimeMillis();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page with the reverse slide animation, and the key is still passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastPage();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回上一个Activity
	 */
	private void backToLastPage() {
		// The slide-in-from-left animation mirrors the one used when moving forward to the
		// completion page.
		UpdateNewCardPageStep2.this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
