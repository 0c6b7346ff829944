/*
 * Text watchers on the phone, address and optional recommender fields copy each edit into fields
 * that updateSubmitBtn reads to enable or disable submit. A submit click reads the current user's
 * id, token and contract id, then commits the form through ApiClient with postCallBack. A
 * successful commit chains into a contract fetch whose callback, ContractCallBack, records the
 * contract number and opens the success page. userId and userAccessToken are set in onClick before
 * either request, so both callbacks rely on that order.
 */
package com.talridex.zerobuyphone.businesspages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Last step of the business flow. It takes the contact phone, the delivery address and, where the
 * config asks for one, a recommender, then commits them with the bank card number and the three
 * photo URLs from step 3. On success the contract is fetched and the success page shows its
 * number; a rejected commit opens the signing failure page.
 */
public class BusinessStep4Page extends BaseActivity implements
		OnClickListener, OnEditTextCleanTxtListener {
	/**
	 * Scope of the first submit. InformationSupplementPage resubmits the same form under
	 * "supplyProfile".
	 */
	private static final String COMMIT_SCOPE = "bindBankCard";

	private Button mSubmitBtn;
	InputEditComponent mDeliveryPhoneNumEdit, mDeliveryAddressEdit, mRecommenderEdit;
	/**
	 * Time of the last click that passed the 800 ms gate in onClick; it starts at 0, so the first
	 * click always passes.
	 */
	private long mLastClickTime;
	String mAddress, mPhoneNum, mRecommender;
	/**
	 * Lengths are kept apart from the strings for updateSubmitBtn, and onCleanTxt sets them back
	 * to 0 together with the text.
	 */
	int mAddressLength, mPhoneNumLength;
	/**
	 * Mirrors the button background, so updateSubmitBtn changes the background only on a
	 * transition. The button stays clickable either way, which is why onClick checks this flag.
	 */
	private boolean mIsSubmitBtnAvailable;
	/**
	 * Extras handed over by step 3 and passed unchanged to commitBankInfo; each is null if its
	 * extra was not supplied.
	 */
	String bankCardNumber, idCardFrontPhoto, idCardBackPhoto, bankCardFrontPhoto;
	LoadingDialog loadingDialog;
	/**
	 * Set on each submit click and read later by both callbacks, so they hold the values of the
	 * latest submit.
	 */
	String userId, userAccessToken;
	int contractId;

	Callback<Object> ContractCallBack = new Callback<Object>() {
		public void success(Object result, Response response) {
			loadingDialog.dismiss();
			// The trimmed reply text is parsed and stored first, because getContractData is read
			// back from the same singleton on the next line.
			HomePageDataUtils.getInstance().setContractData(
					HomePageDataUtils.getInstance().initContractData(
							result.toString().trim()));
			String contractNumber = HomePageDataUtils.getInstance()
					.getContractData().getContractNumber();
			// The contract number is saved under the current user's "contractNumber" key before
			// the page switches.
			UserInfoData.getInstance().putUserInfoValue(userId,
					contractNumber, "contractNumber");
			goToSuccessPage(contractNumber);
		}

		public void failure(RetrofitError retrofitError) {
			loadingDialog.dismiss();
			// With a body, the errorCode field is checked. A body that is not JSON, or has no
			// errorCode, throws JSONException and ends in the connect-failed toast.
			if (retrofitError.getBody() != null) {
				try {
					JSONObject object = new JSONObject(retrofitError.getBody()
							.toString());
					// Error code "322302" (no current contract) is not shown.
					if (!object.getString("errorCode").equals("322302")) {
						WebErrorHandler.handleErrorMessage(retrofitError
								.getBody().toString(),
								BusinessStep4Page.this);
					}
				} catch (JSONException e) {
					Util.toastMessage(getString(R.string.str_connect_failed),
							BusinessStep4Page.this);
				}
			} else {
				Util.toastMessage(getString(R.string.str_connect_failed),
						getApplicationContext());
			}
		}
	};

	Callback<Object> postCallBack = new Callback<Object>() {
		// A successful commit is followed by a contract fetch to get the contract number. The
		// loading dialog stays up until ContractCallBack dismisses it.
		public void success(Object result, Response response) {
			// userId must be a decimal integer string here; it was read in onClick.
			ApiClient
					.getApiClient(userAccessToken)
					.getContractInfo(Integer.parseInt(userId), ContractCallBack);
		}

		public void failure(RetrofitError retrofitError) {
			// The dialog is dismissed only if still showing, so it is never dismissed twice.
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			if (retrofitError.getBody() != null) {
				WebErrorHandler.handleErrorMessage(retrofitError.getBody()
						.toString(), getApplicationContext());
				// A commit rejected with a response body leads to the failure page. A commit
				// with no body (no connection) only shows a toast and stays here.
				goToSigningFailurePage();
			} else {
				Util.toastMessage(getString(R.string.str_connect_failed),
						getApplicationContext());
			}
		}
	};

	/**
	 * This page is not finished here, so it stays below the success page on the stack.
	 */
	final void goToSuccessPage(String contractNum) {
		Intent intent = new Intent();
		intent.setClass(BusinessStep4Page.this,
				BusinessProcessSuccessPage.class);
		intent.putExtra("contractNumber", contractNum);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Also leaves this page open, with its form contents still entered.
	 */
	final void goToSigningFailurePage() {
		Intent intent = new Intent();
		intent.setClass(BusinessStep4Page.this,
				BusinessSigningFailurePage.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_step4_page);
		Util.setScrollViewScrollTop((ScrollView) findViewById(R.id.business_step4_scroll_layout));
		loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
		bankCardNumber = getIntent().getStringExtra("bankCardNumber");
		idCardFrontPhoto = getIntent().getStringExtra("idCardFrontPhoto");
		idCardBackPhoto = getIntent().getStringExtra("idCardBackPhoto");
		bankCardFrontPhoto = getIntent().getStringExtra("bankCardFrontPhoto");
		// Empty strings rather than null, so a commit with untouched fields, or with the
		// recommender hidden, sends "".
		mPhoneNum = "";
		mAddress = "";
		mRecommender = "";
		// Starts false, matching the unclick background set on the button below.
		mIsSubmitBtnAvailable = false;
		((TextView) findViewById(R.id.tvTitle))
				.setText(R.string.str_business_process);
		((Button) findViewById(R.id.title_left_btn))
				.setOnClickListener(BusinessStep4Page.this);
		mSubmitBtn = (Button) findViewById(R.id.bottom_btn);
		mSubmitBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
		mSubmitBtn.setText(R.string.str_submit);
		mSubmitBtn.setOnClickListener(this);
		initPhoneNumInputEdit();
		initAddressInputEdit();
		// The recommender field is only offered when config.xml asks for it.
		if (Configuration.getInstance().readRecommend()) {
			initRecommenderInputEdit();
		}
	}

	/**
	 * Besides setting up the field, each edit updates mPhoneNum and mPhoneNumLength and rechecks
	 * submit.
	 */
	private void initPhoneNumInputEdit() {
		mDeliveryPhoneNumEdit = (InputEditComponent) findViewById(R.id.delivery_phone_number_edit);
		mDeliveryPhoneNumEdit.setInputHint(R.string.str_contact_phone_hint);
		// The phone number is limited to 11 digits, and the submit check requires exactly 11.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(11);
		mDeliveryPhoneNumEdit.setInputFilters(new InputFilter[] { lengthFilter });
		mDeliveryPhoneNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mDeliveryPhoneNumEdit.setCleanTxtListener(this);
		mDeliveryPhoneNumEdit.getEditText().addTextChangedListener(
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
					public void afterTextChanged(Editable editable) {
						// The clean button is shown only while there is text to clear.
						if (editable.length() == 0) {
							mDeliveryPhoneNumEdit.hideCleanButton();
						} else {
							mDeliveryPhoneNumEdit.showCleanButton();
						}
						// The text and its length are stored before updateSubmitBtn runs, since
						// that method reads only the stored length.
						mPhoneNum = editable.toString();
						mPhoneNumLength = editable.length();
						updateSubmitBtn();
					}
				});
	}

	/**
	 * Mirrors the phone field: each edit updates mAddress and mAddressLength, then rechecks
	 * submit.
	 */
	private void initAddressInputEdit() {
		mDeliveryAddressEdit = (InputEditComponent) findViewById(R.id.delivery_address_edit);
		mDeliveryAddressEdit.setInputHint(R.string.str_delivery_address_hint);
		// The address may be 1 to 200 characters; an empty address keeps submit disabled.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(200);
		mDeliveryAddressEdit.setInputFilters(new InputFilter[] { lengthFilter });
		mDeliveryAddressEdit.setCleanTxtListener(this);
		mDeliveryAddressEdit.setInputSingleLine(true);
		mDeliveryAddressEdit.getEditText().addTextChangedListener(
				new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence,
							int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence charSequence,
							int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
						if (editable.length() == 0) {
							mDeliveryAddressEdit.hideCleanButton();
						} else {
							mDeliveryAddressEdit.showCleanButton();
						}
						mAddress = editable.toString();
						mAddressLength = editable.length();
						updateSubmitBtn();
					}

				});
	}

	/**
	 * The recommender is optional, so it never changes whether submit is available.
	 */
	private void initRecommenderInputEdit() {
		mRecommenderEdit = (InputEditComponent) findViewById(R.id.recommender_edit);
		mRecommenderEdit.setVisibility(View.VISIBLE);
		mRecommenderEdit.setInputHint(R.string.str_recommender_hint);
		// The recommender is capped at 20 characters.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(20);
		mRecommenderEdit.setInputFilters(new InputFilter[] { lengthFilter });
		mRecommenderEdit.setCleanTxtListener(this);
		mRecommenderEdit.setInputSingleLine(true);
		mRecommenderEdit.getEditText().addTextChangedListener(
				new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence,
							int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence charSequence,
							int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
						if (editable.length() == 0) {
							mRecommenderEdit.hideCleanButton();
						} else {
							mRecommenderEdit.showCleanButton();
						}
						// Only the text is stored; updateSubmitBtn is not called because the
						// recommender plays no part in it.
						mRecommender = editable.toString();
					}

				});
	}

	/**
	 * Submit is available while the phone number has 11 digits and the address is not empty.
	 */
	final void updateSubmitBtn() {
		// For example, a 10-digit phone with any address keeps submit off; typing the 11th digit
		// turns it on. Clearing the address turns it off again.
		if (mPhoneNumLength == 11 && mAddressLength > 0) {
			// The background is swapped only when availability actually changes.
			if (!mIsSubmitBtnAvailable) {
				mSubmitBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
				mIsSubmitBtnAvailable = true;
			}
		} else if (mIsSubmitBtnAvailable) {
			mSubmitBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
			mIsSubmitBtnAvailable = false;
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks closer than 800 ms to the last accepted click are ignored.
		if (System.currentTimeMillis() - mLastClickTime > 800) {
			switch (view.getId()) {
			case R.id.title_left_btn:
				backToLastPage();
				break;
			case R.id.bottom_btn:
				// A click while submit is unavailable does nothing, but it still restarts the 800
				// ms window below.
				if (mIsSubmitBtnAvailable) {
					// The dialog goes up before the request; postCallBack's failure, or
					// ContractCallBack after a successful commit, takes it down.
					loadingDialog.show();
					userId = UserInfoData.getInstance().getCurrentUserId();
					userAccessToken = UserInfoData.getInstance()
							.getUserInfoStrValue(userId,
									"userAccessToken");
					// The contract id is read from the stored user info under the same userId as
					// the token.
					contractId = UserInfoData.getInstance().getUserInfoIntValue(
							userId, "contractId");
					ApiClient
							.getApiClient(userAccessToken)
							.commitBankInfo(
									contractId,
									COMMIT_SCOPE,
									bankCardNumber,
									idCardFrontPhoto,
									idCardBackPhoto,
									bankCardFrontPhoto,
									mPhoneNum,
									mAddress,
									mRecommender,
									postCallBack);
				}
				break;
			default:
				break;
			}
			// Any click that passed the gate, even one that did nothing, moves the window forward.
			mLastClickTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onCleanTxt(View view) {
		switch (view.getId()) {
		case R.id.delivery_phone_number_edit:
			mPhoneNum = "";
			mPhoneNumLength = 0;
			break;
		case R.id.delivery_address_edit:
			mAddress = "";
			mAddressLength = 0;
			break;
		case R.id.recommender_edit:
			mRecommender = "";
			break;
		default:
			break;
		}
		updateSubmitBtn();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The page finishes with its reverse animation before super's default back handling
			// runs.
			backToLastPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToLastPage() {
		// finish comes first; the pending transition then applies the left-to-right slide to that
		// exit.
		BusinessStep4Page.this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
