/*
 * Collects the items that a contract's validation data flags as needing to be supplied again (up
 * to three photos, a contact phone number and an address) and submits them. onCreate reads five
 * status values from the shared contract data, and every status equal to 0 adds one required
 * input. photoCount, the number of required photos, decides how many of three photo slots are
 * shown and how they are labelled. A photo goes from the camera, or the device photo SDK, through
 * the crop screen into a slot, which sets the taken flag that isNextButtonClick checks. Submitting
 * uploads the photos one after another, commits their URLs and the text fields through
 * commitBankInfo, then fetches the contract and opens the success page.
 */
package com.talridex.zerobuyphone.businesspages;

import app.sdk.api.InitListener;
import app.sdk.api.PhotoFeature;
import app.sdk.api.ResultListener;
import app.sdk.impl.WeiposProvider;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.commoncontrols.InputEditComponent;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.commoncontrols.OnEditTextCleanTxtListener;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.PictureAttr;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class InformationSupplementPage extends BaseActivity implements
		OnClickListener, OnEditTextCleanTxtListener {
	/**
	 * Cache file names for the three photos. All three are kept in the same folder as the last
	 * camera output, so paths are rebuilt from tempPathStored's parent folder.
	 */
	public static final String ID_FACE_PHOTO_NAME = "idTemp.jpg";
	public static final String OWNER_FACE_PHOTO_NAME = "ownerTemp.jpg";
	public static final String CARD_FACE_PHOTO_NAME = "cardTemp.jpg";
	/**
	 * Values of mPhotoKind. They choose the file name in startCameraActivity and the taken flag
	 * set in processResultFromCrop.
	 */
	public static final int ID_FACE_PHOTO = 0;
	public static final int OWNER_FACE_PHOTO = 1;
	public static final int CARD_FACE_PHOTO = 2;

	private LayoutInflater mInflater;
	private Button mNextStepBtn;
	/**
	 * Only looked up and shown when the matching status is 0; otherwise these stay null.
	 */
	InputEditComponent mDeliveryPhoneNumEdit, mDeliveryAddressEdit;
	/**
	 * Time of the last handled click, used by onClick to ignore taps that come within 800 ms of
	 * it.
	 */
	private long mLastClickTime;
	String mAddress, mPhoneNum;
	int mAddressLength, mPhoneNumLength;
	private FrameLayout mTakeIdPhotoBtn, mTakeSelfPhotoBtn, mTakeCardPhotoBtn;
	private ImageView mIdFacePhoto, mCardFacePhoto, mOwnerFacePhoto;
	private Dialog mTakePhotoDialog;
	private Button mTakePhotoBtn, mCancelTakePhotoBtn;
	/**
	 * -1 until a photo slot is tapped; after that it holds the kind of the slot last tapped, which
	 * camera, view and crop handling all read.
	 */
	private int mPhotoKind;
	private String mPhotoName;
	/**
	 * Set true only when a crop result arrives for the matching kind; isNextButtonClick requires
	 * the flag for each required photo.
	 */
	private boolean mTakedIdPhoto, mTakedOwnerPhoto, mTakedCardPhoto;
	private boolean mIsSubmitBtnAvailable;
	/**
	 * Static, so all instances share them; onCreate overwrites them from the contract data. A
	 * value of 0 marks the item as required, and the initial 1 means not required.
	 */
	static int identityStatus = 1;
	static int ownerStatus = 1;
	static int bankCardStatus = 1;
	private static int phoneNumberStatus = 1;
	private static int addressStatus = 1;
	/**
	 * Count of the three photo statuses equal to 0, so it ranges from 0 to 3.
	 */
	int photoCount = 0;
	private PictureAttr attr;
	/**
	 * Null until startCameraActivity runs; submitting with photos and the view dialog both read
	 * its parent folder.
	 */
	File tempPathStored;
	LoadingDialog loadingDialog;
	/**
	 * URLs in the order the uploads finished their chain, so index 0 is the first slot's photo.
	 */
	List<String> urlList;
	String userId, userAccessToken;
	int contractId;
	private LinearLayout firstLayout;
	LinearLayout secondLayout, thirdLayout;
	/**
	 * Number of successful upload responses in the current submission; reset to 0 before each
	 * chain starts.
	 */
	int uploadCount;
	private String idPhotoUri;
	String cardPhotoUri, facePhotoUri;
	private Dialog mViewPhotoDialog;
	private Button mViewPhotoBtn, mRetakePhotoBtn, mCancelViewBtn;

	/**
	 * Last step of a submission: parses the result into the shared contract data, stores the
	 * contract number for the user and opens the success page.
	 */
	Callback<Object> ContractCallBack = new Callback<Object>() {
		public void success(Object result, Response response) {
			loadingDialog.dismiss();
			HomePageDataUtils.getInstance().setContractData(
					HomePageDataUtils.getInstance().initContractData(
							result.toString().trim()));
			String contractNumber = HomePageDataUtils.getInstance()
					.getContractData().getContractNumber();
			UserInfoData.getInstance().putUserInfoValue(userId,
					contractNumber, "contractNumber");
			goToSuccessPage(contractNumber);
		}

		public void failure(RetrofitError retrofitError) {
			loadingDialog.dismiss();
			if (retrofitError.getBody() != null) {
				try {
					JSONObject object = new JSONObject(retrofitError.getBody()
							.toString());
					// An errorCode of 322302 is not passed to WebErrorHandler, so for it the
					// dialog only closes. A body with no errorCode key makes getString throw and
					// ends in the connection-failed toast.
					if (!object.getString("errorCode").equals("322302")) {
						WebErrorHandler.handleErrorMessage(retrofitError
								.getBody().toString(),
								InformationSupplementPage.this);
					}
				} catch (JSONException e) {
					Util.toastMessage(getString(R.string.str_connect_failed),
							InformationSupplementPage.this);
				}
			} else {
				Util.toastMessage(getString(R.string.str_connect_failed),
						getApplicationContext());
			}
		}
	};

	/**
	 * Runs after commitBankInfo succeeds and chains to getContractInfo; Integer.parseInt throws if
	 * userId is not numeric.
	 */
	Callback<Object> postCallBack = new Callback<Object>() {
		public void success(Object result, Response response) {
			ApiClient
					.getApiClient(userAccessToken)
					.getContractInfo(Integer.parseInt(userId), ContractCallBack);
		}

		public void failure(RetrofitError retrofitError) {
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			// A server error body shows its message and opens the failure page; with no body only
			// a toast is shown and the user stays here.
			if (retrofitError.getBody() != null) {
				WebErrorHandler.handleErrorMessage(retrofitError.getBody()
						.toString(), getApplicationContext());
				goToBindingFailurePage();
			} else {
				Util.toastMessage(getString(R.string.str_connect_failed),
						getApplicationContext());
			}
		}
	};

	/**
	 * Passes the contract number to the success page under the extra "contractNumber".
	 */
	final void goToSuccessPage(String contractNum) {
		Intent intent = new Intent();
		intent.setClass(InformationSupplementPage.this,
				BusinessProcessSuccessPage.class);
		intent.putExtra("contractNumber", contractNum);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	final void goToBindingFailurePage() {
		Intent intent = new Intent();
		intent.setClass(InformationSupplementPage.this,
				BusinessSigningFailurePage.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	final String getPhotoUrl(String resultUrl) {
		String[] strings = resultUrl.split("=");
		return strings[1].substring(0, strings[1].length() - 1);

	}

	/**
	 * Drives the upload chain: each success records a URL, then either uploads the next required
	 * photo or, once all are done, commits. Photos go in slot order (identity, owner, bank card),
	 * skipping the ones not required.
	 */
	Callback<Object> uploadCallBack = new Callback<Object>() {
		@Override
		public void success(Object result, Response response) {
			uploadCount++;
			String url = getPhotoUrl(result.toString());
			if (url != null) {
				urlList.add(url);
			} else {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				Util.toastMessage("上传照片失败，请重试", getApplicationContext());
				return;
			}
			// All uploads are done. The URLs go into the identity, owner and bank-card positions
			// of commitBankInfo, in that order after the first empty string, with "" for photos
			// that are not required.
			if (uploadCount == photoCount || uploadCount == 3) {
				if (photoCount == 1) {
					if (identityStatus == 0) {
						ApiClient
								.getApiClient(userAccessToken)
								.commitBankInfo(
										contractId,
										"supplyProfile",
										"",
										urlList.get(0),
										"",
										"",
										mPhoneNum,
										mAddress,
										"",
										postCallBack);
					} else if (ownerStatus == 0) {
						ApiClient
								.getApiClient(userAccessToken)
								.commitBankInfo(
										contractId,
										"supplyProfile",
										"",
										"",
										urlList.get(0),
										"",
										mPhoneNum,
										mAddress,
										"",
										postCallBack);
					} else if (bankCardStatus == 0) {
						ApiClient
								.getApiClient(userAccessToken)
								.commitBankInfo(
										contractId,
										"supplyProfile",
										"",
										"",
										"",
										urlList.get(0),
										mPhoneNum,
										mAddress,
										"",
										postCallBack);
					}
				} else if (photoCount == 2) {
					// Two photos: identity plus bank card, identity plus owner, or owner plus bank
					// card. For example identityStatus 0, ownerStatus 1 and bankCardStatus 0 give
					// urlList [identity, card], filling the identity and card positions.
					if (identityStatus == 0) {
						if (bankCardStatus == 0) {
							ApiClient
									.getApiClient(userAccessToken)
									.commitBankInfo(
											contractId,
											"supplyProfile",
											"",
											urlList.get(0),
											"",
											urlList.get(1),
											mPhoneNum,
											mAddress,
											"",
											postCallBack);
						} else {
							ApiClient
									.getApiClient(userAccessToken)
									.commitBankInfo(
											contractId,
											"supplyProfile",
											"",
											urlList.get(0),
											urlList.get(1),
											"",
											mPhoneNum,
											mAddress,
											"",
											postCallBack);
						}
					} else {
						ApiClient
								.getApiClient(userAccessToken)
								.commitBankInfo(
										contractId,
										"supplyProfile",
										"",
										"",
										urlList.get(0),
										urlList.get(1),
										mPhoneNum,
										mAddress,
										"",
										postCallBack);
					}
				} else if (photoCount == 3) {
					ApiClient
							.getApiClient(userAccessToken)
							.commitBankInfo(
									contractId,
									"supplyProfile",
									"",
									urlList.get(0),
									urlList.get(1),
									urlList.get(2),
									mPhoneNum,
									mAddress,
									"",
									postCallBack);
				}
			} else {
				// More photos remain: uploadCount tells which photo comes next, and the server
				// index sent is uploadCount + 1.
				switch (uploadCount) {
				case 1:
					// Second photo: the owner photo when identity and owner are both required,
					// otherwise the bank card. For example, with identity not required and
					// photoCount 2, the first upload was the owner photo and this picks the card.
					String photoUri = identityStatus == 0 ? ownerStatus == 0 ? facePhotoUri
							: cardPhotoUri : cardPhotoUri;
					// The dialog text reuses the second slot's label, which initUI set to match
					// the photo it holds.
					String text = "上传"
							+ ((TextView) secondLayout
									.findViewById(R.id.second_photo_text))
									.getText().toString();
					loadingDialog.setDialogText(text);
					File uploadImg1 = new File(photoUri);
					TypedFile face2 = new TypedFile("application/octet-stream",
							uploadImg1);
					ApiClient
							.getApiClient(userAccessToken)
							.uploadImg(contractId, 2, face2, uploadCallBack);
					break;
				// Only reached with three photos, where the third is always the bank card.
				case 2:
					String text3 = "上传"
							+ ((TextView) thirdLayout
									.findViewById(R.id.third_photo_text))
									.getText().toString();
					loadingDialog.setDialogText(text3);
					File uploadImg2 = new File(cardPhotoUri);
					TypedFile face3 = new TypedFile("application/octet-stream",
							uploadImg2);
					ApiClient
							.getApiClient(userAccessToken)
							.uploadImg(contractId, 3, face3, uploadCallBack);
					break;
				}
			}
		}

		// The chain stops on the first failure. The next submit clears urlList and uploadCount, so
		// a retry starts again from the first photo.
		@Override
		public void failure(RetrofitError retrofitError) {
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			if (retrofitError.getBody() != null) {
				WebErrorHandler.handleErrorMessage(retrofitError.getBody()
						.toString(), getApplicationContext());
			} else {
				Util.toastMessage(getString(R.string.str_connect_failed),
						getApplicationContext());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_supplement_page);
		loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
		// The statuses must be read before photoCount is tallied and before initUI, which branches
		// on both.
		identityStatus = HomePageDataUtils.getInstance().getContractData()
				.getValidation().getIdCardFront();
		ownerStatus = HomePageDataUtils.getInstance().getContractData()
				.getValidation().getIdCardBack();
		bankCardStatus = HomePageDataUtils.getInstance().getContractData()
				.getValidation().getBankCardFront();
		phoneNumberStatus = HomePageDataUtils.getInstance().getContractData()
				.getValidation().getContactTel();
		addressStatus = HomePageDataUtils.getInstance().getContractData()
				.getValidation().getAddress();
		if (identityStatus == 0)
			photoCount++;
		if (ownerStatus == 0)
			photoCount++;
		if (bankCardStatus == 0)
			photoCount++;
		Util.setScrollViewScrollTop((ScrollView) findViewById(R.id.information_supplement_scroll_layout));
		tempPathStored = null;
		urlList = new ArrayList<String>();
		mIsSubmitBtnAvailable = false;
		mInflater = getLayoutInflater();
		mPhotoKind = -1;
		uploadCount = 0;
		mPhotoName = "";
		mTakedIdPhoto = false;
		mTakedOwnerPhoto = false;
		mTakedCardPhoto = false;
		// Target crop size; performCrop only passes a side that is positive and picks the aspect
		// ratio from these values.
		attr = new PictureAttr(Constants.UPLOAD_IAMGE_WIDTH, Constants.UPLOAD_IAMGE_HEIGHT, 100);
		((TextView) findViewById(R.id.tvTitle))
				.setText(R.string.str_information_supplement);
		((Button) findViewById(R.id.title_left_btn))
				.setOnClickListener(InformationSupplementPage.this);
		TextView supplement = (TextView) findViewById(R.id.text);
		supplement.setText(R.string.str_resupplement);
		supplement.setTextColor(Color
				.parseColor(getString(R.color.red)));
		mNextStepBtn = (Button) findViewById(R.id.bottom_btn);
		// The submit button starts with the unclickable background, matching mIsSubmitBtnAvailable
		// being false.
		mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
		mNextStepBtn.setText(R.string.str_submit);
		mNextStepBtn.setOnClickListener(this);
		initUI();
		initPhotoBtns();
		initTakePhotoDialog();
		initViewPhotoDialog();
		// Initialises the photo SDK asynchronously; mPhotoGraph stays null until it reports
		// success.
		initWeiPosSDK();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the photo SDK set up in initWeiPosSDK.
		WeiposProvider.getInstance().destroy();
	}

	/**
	 * Shows one slot per required photo. The first slot's default is the identity photo, and slots
	 * are relabelled so each shows the next required kind.
	 */
	private void initUI() {
		this.firstLayout = (LinearLayout) findViewById(R.id.first_photo_layout);
		this.secondLayout = (LinearLayout) findViewById(R.id.second_photo_layout);
		this.thirdLayout = (LinearLayout) findViewById(R.id.third_photo_layout);
		// One photo: the first slot keeps the identity look, or is relabelled for the owner or the
		// bank-card photo.
		if (photoCount == 1) {
			firstLayout.setVisibility(View.VISIBLE);
			if (ownerStatus == 0) {
				((TextView) firstLayout.findViewById(R.id.first_photo_text))
						.setText(getResources().getString(
								R.string.str_owner_face_photo));
				((ImageView) firstLayout
						.findViewById(R.id.img_identity_face_photo))
						.setBackgroundResource(R.drawable.btn_owner_face_photo_bg);
			} else if (bankCardStatus == 0) {
				((TextView) firstLayout.findViewById(R.id.first_photo_text))
						.setText(getResources().getString(
								R.string.str_bank_card_face_photo));
				((ImageView) firstLayout
						.findViewById(R.id.img_identity_face_photo))
						.setBackgroundResource(R.drawable.btn_bank_card_face_photo_bg);
			}

		} else if (photoCount == 2) {
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.VISIBLE);
			// Two photos: identity plus card relabels the second slot as card. Without identity,
			// the first slot becomes owner and the second becomes card. Identity plus owner keeps
			// the defaults.
			if (identityStatus == 0) {
				if (bankCardStatus == 0) {
					((TextView) secondLayout.findViewById(R.id.second_photo_text))
							.setText(getResources().getString(
									R.string.str_bank_card_face_photo));
					((ImageView) secondLayout
							.findViewById(R.id.img_owner_face_photo))
							.setBackgroundResource(R.drawable.btn_bank_card_face_photo_bg);
				}
			} else {
				((TextView) firstLayout.findViewById(R.id.first_photo_text))
						.setText(getResources().getString(
								R.string.str_owner_face_photo));
				((ImageView) firstLayout
						.findViewById(R.id.img_identity_face_photo))
						.setBackgroundResource(R.drawable.btn_owner_face_photo_bg);
				((TextView) secondLayout.findViewById(R.id.second_photo_text))
						.setText(getResources().getString(
								R.string.str_bank_card_face_photo));
				((ImageView) secondLayout
						.findViewById(R.id.img_owner_face_photo))
						.setBackgroundResource(R.drawable.btn_bank_card_face_photo_bg);
			}
		} else if (photoCount == 3) {
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.VISIBLE);
			thirdLayout.setVisibility(View.VISIBLE);
		}
		// The text inputs are shown and wired only when their status is 0.
		if (phoneNumberStatus == 0) {
			initPhoneNumInputEdit();
		}
		if (addressStatus == 0) {
			initAddressInputEdit();
		}
	}

	private void initPhoneNumInputEdit() {
		mDeliveryPhoneNumEdit = (InputEditComponent) findViewById(R.id.delivery_phone_number_edit);
		mDeliveryPhoneNumEdit.setVisibility(View.VISIBLE);
		// Limits the phone number to 11 characters of numeric input.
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
						// The clear button shows only while there is text.
						if (editable.length() == 0) {
							mDeliveryPhoneNumEdit.hideCleanButton();
						} else {
							mDeliveryPhoneNumEdit.showCleanButton();
						}
						mPhoneNum = editable.toString();
						mPhoneNumLength = editable.length();
						// Submit is enabled only at exactly 11 digits with every other requirement
						// met. Any other length disables it.
						if (mPhoneNumLength == 11 && isNextButtonClick()) {
							setNextBtnAvailable();
						} else {
							if (mPhoneNumLength == 0) {
								isNextButtonClick();
							}
							setNextBtnUnavailable();
						}
					}
				});
	}

	private void initAddressInputEdit() {
		mDeliveryAddressEdit = (InputEditComponent) findViewById(R.id.delivery_address_edit);
		mDeliveryAddressEdit.setVisibility(View.VISIBLE);
		// Addresses are capped at 200 characters; any non-empty text counts as filled.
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
						if (mAddressLength > 0 && isNextButtonClick()) {
							setNextBtnAvailable();
						} else {
							setNextBtnUnavailable();
						}
					}

				});
	}

	/**
	 * True when every required item is present: each status 0 needs its taken flag or its input
	 * (11 phone digits, a non-empty address). For example, with only the phone required, 10 digits
	 * gives false and 11 gives true.
	 */
	final boolean isNextButtonClick() {
		return !((identityStatus == 0 && !mTakedIdPhoto)
				|| (ownerStatus == 0 && !mTakedOwnerPhoto)
				|| (bankCardStatus == 0 && !mTakedCardPhoto)
				|| (phoneNumberStatus == 0 && mPhoneNumLength != 11) || (addressStatus == 0 && mAddressLength == 0));
	}

	/**
	 * Sizes the slot buttons as squares that fill half the screen width after margins. With a 1080
	 * px width and margins of 60 and 15 px, the side is (1080 - 120 - 30) / 2 = 465 px.
	 */
	private void initPhotoBtns() {
		int startMargin = Util.dp2px(getApplicationContext(), 20);
		int verticalMargin = Util.dp2px(getApplicationContext(), 5);
		Point point = Util.getDefaultDisplaySize(this);
		int size = (point.x - startMargin * 2 - verticalMargin * 2) / 2;
		mTakeIdPhotoBtn = (FrameLayout) findViewById(R.id.btn_identity_face_photo);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,
				size);
		params.leftMargin = startMargin;
		params.topMargin = verticalMargin;
		params.rightMargin = verticalMargin;
		mTakeIdPhotoBtn.setLayoutParams(params);
		mTakeIdPhotoBtn.setOnClickListener(this);
		mIdFacePhoto = (ImageView) findViewById(R.id.img_identity_face_photo);
		mTakeSelfPhotoBtn = (FrameLayout) findViewById(R.id.btn_owner_face_photo);
		params = new LinearLayout.LayoutParams(size, size);
		params.leftMargin = verticalMargin;
		params.topMargin = verticalMargin;
		params.rightMargin = startMargin;
		mTakeSelfPhotoBtn.setLayoutParams(params);
		mTakeSelfPhotoBtn.setOnClickListener(this);
		mOwnerFacePhoto = (ImageView) findViewById(R.id.img_owner_face_photo);
		mTakeCardPhotoBtn = (FrameLayout) findViewById(R.id.btn_bank_card_face_photo);
		params = new LinearLayout.LayoutParams(size, size);
		params.leftMargin = startMargin;
		params.topMargin = verticalMargin;
		params.rightMargin = verticalMargin;
		mTakeCardPhotoBtn.setLayoutParams(params);
		mTakeCardPhotoBtn.setOnClickListener(this);
		mCardFacePhoto = (ImageView) findViewById(R.id.img_bank_card_face_photo);
	}

	/**
	 * Bottom sheet for a slot that already has a photo: view it, retake it, or cancel.
	 */
	private void initViewPhotoDialog() {
		LinearLayout mView = (LinearLayout) mInflater.inflate(
				R.layout.view_and_take_photo_btn_dialog, null);
		mViewPhotoDialog = new Dialog(this, R.style.DialogStyle);
		mViewPhotoDialog.setContentView(mView);
		mViewPhotoDialog.setCanceledOnTouchOutside(true);
		Window window = mViewPhotoDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogStyle);
		mViewPhotoBtn = (Button) mView.findViewById(R.id.view_photo_btn);
		mViewPhotoBtn.setOnClickListener(this);
		mRetakePhotoBtn = (Button) mView.findViewById(R.id.retake_photo_btn);
		mRetakePhotoBtn.setOnClickListener(this);
		mCancelViewBtn = (Button) mView.findViewById(R.id.cancel_view_photo_btn);
		mCancelViewBtn.setOnClickListener(this);
	}

	/**
	 * Bottom sheet for an empty slot: take a photo or cancel.
	 */
	private void initTakePhotoDialog() {
		LinearLayout mView = (LinearLayout) mInflater.inflate(
				R.layout.take_photo_btn_dialog, null);
		mTakePhotoDialog = new Dialog(this, R.style.DialogStyle);
		mTakePhotoDialog.setContentView(mView);
		mTakePhotoDialog.setCanceledOnTouchOutside(true);
		Window window = mTakePhotoDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.DialogStyle);
		mTakePhotoBtn = (Button) mView.findViewById(R.id.take_photo_btn);
		mTakePhotoBtn.setOnClickListener(this);
		mCancelTakePhotoBtn = (Button) mView
				.findViewById(R.id.cancel_take_photo_btn);
		mCancelTakePhotoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Clicks within 800 ms of the last handled click are dropped. The time is updated after
		// any handled click, including ids with no case.
		if (System.currentTimeMillis() - mLastClickTime > 800) {
			switch (view.getId()) {
			case R.id.cancel_view_photo_btn:
				mViewPhotoDialog.dismiss();
				break;
			case R.id.retake_photo_btn:
				startCameraActivity();
				break;
			case R.id.view_photo_btn:
				Intent intent = new Intent(InformationSupplementPage.this,
						PhotoViewActivity.class);
				// Path of the photo for the current kind; path stays null when mPhotoKind is still
				// -1.
				String path = null;
				if (mPhotoKind == ID_FACE_PHOTO) {
					path = tempPathStored.getParent()
							+ File.separator + ID_FACE_PHOTO_NAME;
				} else if (mPhotoKind == OWNER_FACE_PHOTO) {
					path = tempPathStored.getParent()
							+ File.separator + OWNER_FACE_PHOTO_NAME;
				} else if (mPhotoKind == CARD_FACE_PHOTO) {
					path = tempPathStored.getParent()
							+ File.separator + CARD_FACE_PHOTO_NAME;
				}
				intent.putExtra("keyPhotoUri", path);
				startActivityForResult(intent, Constants.VIEW_IMAGE_REQUEST_CODE);
				break;
			case R.id.title_left_btn:
				backToLastPage();
				break;
			case R.id.btn_identity_face_photo:
				// The first slot holds the identity photo when it is required, otherwise owner,
				// otherwise card, so the flag checked depends on photoCount and the statuses. With
				// one photo only one flag can ever be set, so any of them counts.
				if (photoCount == 1) {
					if (!mTakedIdPhoto && !mTakedOwnerPhoto && !mTakedCardPhoto)
						mTakePhotoDialog.show();
					else
						mViewPhotoDialog.show();
				} else if (photoCount == 2) {
					if (identityStatus == 0) {
						if (mTakedIdPhoto)
							mViewPhotoDialog.show();
						else
							mTakePhotoDialog.show();
					} else {
						if (mTakedOwnerPhoto)
							mViewPhotoDialog.show();
						else
							mTakePhotoDialog.show();
					}
				} else {
					if (mTakedIdPhoto)
						mViewPhotoDialog.show();
					else
						mTakePhotoDialog.show();
				}
				// Sets the kind to the first required of identity, owner and card, matching the
				// first slot's label. Dialog.show does not block, so this runs before a dialog
				// button can be tapped.
				if (identityStatus == 0)
					mPhotoKind = ID_FACE_PHOTO;
				else if (ownerStatus == 0 && identityStatus != 0)
					mPhotoKind = OWNER_FACE_PHOTO;
				else if (bankCardStatus == 0 && identityStatus != 0
						&& ownerStatus != 0)
					mPhotoKind = CARD_FACE_PHOTO;
				break;
			case R.id.btn_owner_face_photo:
				// With two photos the second slot is owner only when identity and owner are the
				// pair; otherwise it is the card. With three photos it is always owner.
				if (photoCount == 2) {
					if (identityStatus == 0) {
						if (ownerStatus == 0) {
							if (mTakedOwnerPhoto)
								mViewPhotoDialog.show();
							else
								mTakePhotoDialog.show();
						} else {
							if (mTakedCardPhoto)
								mViewPhotoDialog.show();
							else
								mTakePhotoDialog.show();
						}
					} else {
						if (mTakedCardPhoto)
							mViewPhotoDialog.show();
						else
							mTakePhotoDialog.show();
					}
				} else {
					if (mTakedOwnerPhoto)
						mViewPhotoDialog.show();
					else
						mTakePhotoDialog.show();
				}
				if (photoCount == 2) {
					if (identityStatus == 0) {
						if (ownerStatus == 0)
							mPhotoKind = OWNER_FACE_PHOTO;
						else
							mPhotoKind = CARD_FACE_PHOTO;
					} else
						mPhotoKind = CARD_FACE_PHOTO;
				} else
					mPhotoKind = OWNER_FACE_PHOTO;
				break;
			case R.id.btn_bank_card_face_photo:
				// The third slot appears only with three photos, where it is always the bank card.
				if (!mTakedCardPhoto)
					mTakePhotoDialog.show();
				else
					mViewPhotoDialog.show();
				mPhotoKind = CARD_FACE_PHOTO;
				break;
			case R.id.take_photo_btn:
				startCameraActivity();
				break;
			case R.id.cancel_take_photo_btn:
				mTakePhotoDialog.dismiss();
				break;
			case R.id.bottom_btn:
				// Taps are ignored until the submit button has been enabled.
				if (mIsSubmitBtnAvailable) {
					loadingDialog.show();
					userId = UserInfoData.getInstance().getCurrentUserId();
					userAccessToken = UserInfoData.getInstance()
							.getUserInfoStrValue(userId,
									"userAccessToken");
					contractId = UserInfoData.getInstance().getUserInfoIntValue(
							userId, "contractId");
					if (photoCount > 0) {
						String text = "上传"
								+ ((TextView) firstLayout
										.findViewById(R.id.first_photo_text))
										.getText().toString();
						loadingDialog.setDialogText(text);
						// All three paths are built from the last camera output's folder, since
						// every photo was stored beside it under its fixed name.
						idPhotoUri = tempPathStored.getParent() + File.separator + ID_FACE_PHOTO_NAME;
						cardPhotoUri = tempPathStored.getParent() + File.separator + CARD_FACE_PHOTO_NAME;
						facePhotoUri = tempPathStored.getParent() + File.separator + OWNER_FACE_PHOTO_NAME;
						String photoUri = null;
						// The first upload is the first slot's photo: the single required one,
						// identity when it is among two, or identity with three.
						if (photoCount == 1) {
							if (identityStatus == 0)
								photoUri = idPhotoUri;
							else if (ownerStatus == 0)
								photoUri = facePhotoUri;
							else if (bankCardStatus == 0)
								photoUri = cardPhotoUri;
						} else if (photoCount == 2) {
							if (identityStatus == 0)
								photoUri = idPhotoUri;
							else
								photoUri = facePhotoUri;
						} else
							photoUri = idPhotoUri;
						File uploadImg = new File(photoUri);
						TypedFile face1 = new TypedFile(
								"application/octet-stream", uploadImg);
						// Resets the chain state so results from an earlier failed submission are
						// not reused.
						uploadCount = 0;
						urlList.clear();
						ApiClient.getApiClient(userAccessToken).uploadImg(
								contractId, 1, face1, uploadCallBack);
					} else {
						// With no photos required, only the text fields are committed.
						ApiClient
								.getApiClient(userAccessToken)
								.commitBankInfo(
										contractId,
										"supplyProfile",
										"", "", "", "", mPhoneNum, mAddress,
										"", postCallBack);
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
	public void onCleanTxt(View view) {
		// Clearing an input resets its stored value and length, so isNextButtonClick sees it as
		// empty, and submit is disabled.
		switch (view.getId()) {
		case R.id.delivery_phone_number_edit:
			mPhoneNum = "";
			mPhoneNumLength = 0;
			break;
		case R.id.delivery_address_edit:
			mAddress = "";
			mAddressLength = 0;
			break;
		default:
			break;
		}
		setNextBtnUnavailable();
	}

	/**
	 * The background is only changed when the state actually changes; the flag and background
	 * always move together.
	 */
	final void setNextBtnAvailable() {
		if (!mIsSubmitBtnAvailable) {
			mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
			mIsSubmitBtnAvailable = true;
		}
	}

	final void setNextBtnUnavailable() {
		if (mIsSubmitBtnAvailable) {
			mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
			mIsSubmitBtnAvailable = false;
		}
	}

	private void startCameraActivity() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// When mPhotoKind is -1, mPhotoName keeps its earlier value.
		if (mPhotoKind == ID_FACE_PHOTO)
			mPhotoName = ID_FACE_PHOTO_NAME;
		else if (mPhotoKind == OWNER_FACE_PHOTO) {
			mPhotoName = OWNER_FACE_PHOTO_NAME;
		} else if (mPhotoKind == CARD_FACE_PHOTO) {
			mPhotoName = CARD_FACE_PHOTO_NAME;
		}
		// The photo goes to the external cache when an SD card is present, otherwise to the
		// internal cache. The view dialog reads the photo from the folder it was stored in.
		if (Util.isSdCardExsit()) {
			tempPathStored = new File(getExternalCacheDir(), mPhotoName);
		} else {
			tempPathStored = new File(getCacheDir(), mPhotoName);
		}
		takePhoto(intent);
	}

	private void takePhoto(Intent intent) {
		try {
			// EXTRA_OUTPUT makes the camera app write the full image to tempPathStored; the
			// returned intent is not read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempPathStored));
			startActivityForResult(intent, Constants.PHOTO_TAKEPHOTO_REQUEST_CODE);
		} catch (Exception e) {
			// No camera app available: fall back to the POS device's photo SDK
			if (mPhotoGraph != null) {
				// The SDK result is used only when image bytes arrive and are written to
				// tempPathStored; resultcode and errmsg are not read.
				mPhotoGraph.setResultListener(new ResultListener() {
					@Override
					public void onResult(int resultcode, byte[] imagedata,
							String errmsg) {
						if (null != imagedata && BusinessStep3Page.writeImageDataTotempStored(imagedata,
									tempPathStored)) {
							performCrop(Uri.fromFile(tempPathStored));
						}
					}
				});
				mPhotoGraph.refresh(false);
			} else {
				// Shown when neither a camera app nor the photo SDK is available.
				Toast.makeText(InformationSupplementPage.this, "初始化拍照sdk失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Returns the current local time as yyyyMMdd_HHmmss followed by the given suffix.
	 */
	private String getFileName(String suffix) {
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return format.format(date) + suffix;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// RESULT_CANCELED returns early without calling super. A cancelled camera or crop
		// therefore leaves the photo state unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// Any exception while handling a result shows the take-photo error toast instead of ending
		// the activity.
		try {
			switch (requestCode) {
			case Constants.PHOTO_TAKEPHOTO_REQUEST_CODE:
				processResultFromCamera(data);
				break;
			case Constants.PHOTO_CUT_REQUEST_CODE:
				processResultFromCrop(data);
				break;
			// Coming back from the photo viewer also closes the view dialog.
			case Constants.VIEW_IMAGE_REQUEST_CODE:
				if (mViewPhotoDialog != null) {
					mViewPhotoDialog.dismiss();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Util.toastMessage(getString(R.string.str_take_photo_error),
					getApplicationContext());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void processResultFromCamera(Intent intent) {
		// Crops the file the camera wrote through EXTRA_OUTPUT, so the intent is not used.
		performCrop(Uri.fromFile(tempPathStored));
	}

	private void processResultFromCrop(Intent intent) {
		if (mViewPhotoDialog != null) {
			mViewPhotoDialog.dismiss();
		}
		mTakePhotoDialog.dismiss();
		// The crop screen returns the cropped file's path in "image-path". The existence check is
		// made on tempPathStored, not on this path.
		String picPath = intent.getStringExtra("image-path");
		if (tempPathStored.exists()) {
			// The photo is kept in the app's own folder only, not published to the shared gallery.
			Bitmap faceBm = BitmapFactory.decodeFile(picPath);
			// Each kind is drawn into the slot initUI gave it. For example, a card photo goes to
			// slot 1 with one photo, slot 2 with two, and slot 3 with three.
			if (mPhotoKind == ID_FACE_PHOTO) {
				mIdFacePhoto.setImageBitmap(faceBm);
				mTakedIdPhoto = true;
			} else if (mPhotoKind == OWNER_FACE_PHOTO) {
				if (photoCount == 1)
					mIdFacePhoto.setImageBitmap(faceBm);
				else if (photoCount == 2) {
					if (identityStatus != 0) {
						mIdFacePhoto.setImageBitmap(faceBm);
					} else if (ownerStatus == 0)
						mOwnerFacePhoto.setImageBitmap(faceBm);
				} else
					mOwnerFacePhoto.setImageBitmap(faceBm);
				mTakedOwnerPhoto = true;
			} else if (mPhotoKind == CARD_FACE_PHOTO) {
				if (photoCount == 1)
					mIdFacePhoto.setImageBitmap(faceBm);
				else if (photoCount == 2)
					mOwnerFacePhoto.setImageBitmap(faceBm);
				else
					mCardFacePhoto.setImageBitmap(faceBm);
				mTakedCardPhoto = true;
			}
			// A crop result can only enable submit here; it never disables it.
			if (isNextButtonClick()) {
				setNextBtnAvailable();
			}
		}
	}

	final void performCrop(Uri uri) {
		try {
			Intent intent = new Intent(InformationSupplementPage.this,
					CropImage.class);
			intent.putExtra("image-path", uri.getPath());
			intent.putExtra("scale", true);
			// Output size is passed only for positive target sides. The aspect ratio is 3:2 unless
			// the target is square: 600x400 stays 3:2, 400x400 becomes 1:1.
			if (attr.targetWidth > 0) {
				intent.putExtra("outputX", attr.targetWidth);
			}
			if (attr.targetHeight > 0) {
				intent.putExtra("outputY", attr.targetHeight);
			}
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
			if (attr.targetHeight > 0 && attr.targetWidth > 0
					&& attr.targetWidth == attr.targetHeight) {
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
			}
			startActivityForResult(intent, Constants.PHOTO_CUT_REQUEST_CODE);
		} catch (ActivityNotFoundException anfe) {
			// With no crop screen the error is only logged, so the slot stays empty and its flag
			// stays false.
			String errorMessage = "Crop operation not supported on this device";
			Log.e(InformationSupplementPage.class.getSimpleName(),
					errorMessage);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// backToLastPage finishes the activity; super still runs, so the key event also
			// reaches the default handling.
			backToLastPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToLastPage() {
		InformationSupplementPage.this.finish();
		// Slides back the opposite way to the forward page transitions.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Null until the SDK reports init success; takePhoto falls back to it only when it is not
	 * null.
	 */
	PhotoFeature mPhotoGraph;

	private void initWeiPosSDK() {
		// Init is asynchronous. onError does nothing, so after a failed init mPhotoGraph stays
		// null and the fallback shows its toast.
		WeiposProvider.getInstance().init(this, new InitListener() {
			@Override
			public void onInitOk() {
				try {
					mPhotoGraph = WeiposProvider.getInstance()
							.getPhotoFeature();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errmsg) {

			}
		});
	}
}
