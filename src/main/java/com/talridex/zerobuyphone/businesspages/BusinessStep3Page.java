/*
 * Collects three photos, named in the code as an ID photo, an owner photo and a card photo, and
 * shows each in its own tile. Once all three exist it uploads them one after another and opens
 * BusinessStep4Page with the returned URLs. Tapping a tile stores the kind in mPhotoKind and opens
 * either the take dialog or the view/retake dialog. A capture is written to a per-kind file in a
 * cache directory, through the camera intent or, when that intent can't be started, through the
 * Weipos photo feature, and then passes through the crop screen. Crop results fill the tile and
 * set its flag, and the next button works only after all three flags are set; uploads then run as
 * a chain inside uploadCallBack, each success starting the next upload.
 */
package com.talridex.zerobuyphone.businesspages;

import app.sdk.api.InitListener;
import app.sdk.api.PhotoFeature;
import app.sdk.api.ResultListener;
import app.sdk.impl.WeiposProvider;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.PictureAttr;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class BusinessStep3Page extends BaseActivity implements OnClickListener
{
    private static final String CLASS_NAME = BusinessStep3Page.class.getSimpleName();

    /**
     * Fixed file names per kind. A retake of the same kind overwrites the earlier file, and the
     * next button rebuilds each upload path from these names.
     */
    private static final String ID_FACE_PHOTO_NAME = "idTemp.jpg";

    private static final String OWNER_FACE_PHOTO_NAME = "ownerTemp.jpg";

    private static final String CARD_FACE_PHOTO_NAME = "cardTemp.jpg";

    /**
     * Values of mPhotoKind; it stays -1 until a tile is tapped.
     */
    private static final int ID_FACE_PHOTO = 0;

    private static final int OWNER_FACE_PHOTO = 1;

    private static final int CARD_FACE_PHOTO = 2;

    private FrameLayout mTakeIdPhotoBtn;

    private FrameLayout mTakeSelfPhotoBtn;

    private FrameLayout mTakeCardPhotoBtn;

    private Button mTakePhotoBtn;

    private Button mViewPhotoBtn;

    private Button mRetakePhotoBtn;

    private Button mCancelTakePhotoBtn;

    private Button mCancelViewBtn;

    private Button mNextStepBtn;

    private Dialog mTakePhotoDialog;

    private Dialog mViewPhotoDialog;

    private LayoutInflater mInflater;

    /**
     * The tile that the dialogs, camera result and crop result apply to. It is set on every tile
     * tap and read only when a result comes back, so a result always lands on the most recently
     * tapped tile.
     */
    private int mPhotoKind;

    /**
     * Set only by a crop result for that kind and never cleared. They choose between the take
     * dialog and the view/retake dialog and gate the next button.
     */
    private boolean mTakedIdPhoto;

    private boolean mTakedOwnerPhoto;

    private boolean mTakedCardPhoto;

    /**
     * Becomes true once, in setNextBtnAvailable; until then the next button's click does nothing.
     */
    private boolean mIsNextBtnAvailable;

    private ImageView mIdFacePhoto;

    private ImageView mOwnerFacePhoto;

    private ImageView mCardFacePhoto;

    private String mPhotoName;

    /**
     * Time of the last click that was handled; it starts at 0, so the first click always passes
     * the 800 ms check.
     */
    private long mLastClickTime;

    String mUserType;

    private PictureAttr attr;

    /**
     * File that the latest capture is written to and cropped from; null until the first capture.
     * Its parent directory is where the next button expects all three photos.
     */
    File tempPathStored;

    String bankCardNumber;

    String idCardFrontPhotoUrl;

    String idCardBackPhotoUrl;

    String cardPhotoUrl;

    /**
     * Counts successful upload responses; its value picks the step in uploadCallBack.
     */
    int uploadCount;

    private String idPhotoUri;

    String cardPhotoUri;

    String facePhotoUri;

    String userAccessToken;

    int contractId;

    LoadingDialog loadingDialog;

    /**
     * Filled only when the Weipos init reports success; while null, the fallback in takePhotoGraph
     * shows a failure toast instead.
     */
    PhotoFeature mPhotoGraph;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_step3_page);
        // Starts the page scrolled to the top.
        Util.setScrollViewScrollTop((ScrollView) findViewById(R.id.business_step3_scroll_layout));
        // Must run before initProgressBar, which reads mUserType, and before the dialog setup,
        // which uses mInflater.
        initMemberVar();
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.str_business_process);
        Button backBtn = (Button) findViewById(R.id.title_left_btn);
        backBtn.setOnClickListener(this);
        initProgressBar();
        ((TextView) findViewById(R.id.text)).setText(R.string.str_provide_identity_photos);
        mNextStepBtn = ((Button) findViewById(R.id.bottom_btn));
        // Disabled look until setNextBtnAvailable swaps in the selector.
        mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
        mNextStepBtn.setText(R.string.str_next_step);
        mNextStepBtn.setOnClickListener(this);

        initPhotoBtns();
        initTakePhotoDialog();
        initViewPhotoDialog();

        // Initialization is asynchronous, so the photo-feature fallback is unavailable until
        // onInitOk has run.
        initWeiPos();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the provider set up in initWeiPos.
        WeiposProvider.getInstance().destroy();
    }

    private void initMemberVar()
    {
        tempPathStored = null;

        mUserType = getIntent().getStringExtra("userType");
        bankCardNumber = getIntent().getStringExtra("bankCardNumber");
        // performCrop reads targetWidth and targetHeight from this as the crop output size.
        attr = new PictureAttr(Constants.UPLOAD_IAMGE_WIDTH, Constants.UPLOAD_IAMGE_HEIGHT, 100);

        mIsNextBtnAvailable = false;

        mInflater = getLayoutInflater();

        mPhotoKind = -1;

        mPhotoName = "";

        mTakedIdPhoto = false;

        mTakedOwnerPhoto = false;

        mTakedCardPhoto = false;

        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
        // Matches the first upload; the callback changes the text before each later upload.
        loadingDialog.setDialogText("上传身份证正面照中...");

        uploadCount = 0;
    }

    private void initProgressBar()
    {
        // Marks the first two progress steps as done (green, success dot) and this step as current
        // (red); only the first hint text depends on the user type.
        if (mUserType.equals("newUserType"))
        {
            ((TextView) findViewById(R.id.verify_user_info_hint)).setText(getString(R.string.str_verify_new_user_info));
        }

        ((TextView) findViewById(R.id.verify_user_info_hint)).setTextColor(Color.parseColor(getString(R.color.green)));
        ((ImageView) findViewById(R.id.verify_user_info)).setImageResource(R.drawable.dot_success);
        ((ImageView) findViewById(R.id.verify_bank_card)).setImageResource(R.drawable.dot_success);
        ((TextView) findViewById(R.id.verify_bank_card_hint)).setTextColor(Color.parseColor(getString(R.color.green)));
        ((ImageView) findViewById(R.id.verify_identity)).setImageResource(R.drawable.dot_on);
        ((TextView) findViewById(R.id.verify_identity_hint)).setTextColor(Color.parseColor(getString(R.color.red)));
    }

    private void initPhotoBtns()
    {
        int btnMarginLeft = Util.dp2px(getApplicationContext(), 20);
        int btnMarginHor = Util.dp2px(getApplicationContext(), 5);
        // Screen width minus two 20 dp outer margins and two 5 dp inner margins, halved, so two
        // square tiles share a row. For example, at 1080 px and 3 px per dp: (1080 - 120 - 30) / 2
        // = 465 px.
        int btnWidth = (Util.getDefaultDisplaySize(this).x - btnMarginLeft * 2 - btnMarginHor * 2) / 2;

        mTakeIdPhotoBtn = (FrameLayout) findViewById(R.id.btn_identity_face_photo);
        // The ID and card tiles take the wide margin on the left (left column); the owner tile
        // takes it on the right.
        LayoutParams btnIdLlp = new LayoutParams(btnWidth, btnWidth);
        btnIdLlp.leftMargin = btnMarginLeft;
        btnIdLlp.topMargin = btnMarginHor;
        btnIdLlp.rightMargin = btnMarginHor;
        mTakeIdPhotoBtn.setLayoutParams(btnIdLlp);
        mTakeIdPhotoBtn.setOnClickListener(this);
        mIdFacePhoto = (ImageView) findViewById(R.id.img_identity_face_photo);

        mTakeSelfPhotoBtn = (FrameLayout) findViewById(R.id.btn_owner_face_photo);
        LayoutParams btnSelfLlp = new LayoutParams(btnWidth, btnWidth);
        btnSelfLlp.leftMargin = btnMarginHor;
        btnSelfLlp.topMargin = btnMarginHor;
        btnSelfLlp.rightMargin = btnMarginLeft;
        mTakeSelfPhotoBtn.setLayoutParams(btnSelfLlp);
        mTakeSelfPhotoBtn.setOnClickListener(this);
        mOwnerFacePhoto = (ImageView) findViewById(R.id.img_owner_face_photo);

        mTakeCardPhotoBtn = (FrameLayout) findViewById(R.id.btn_bank_card_face_photo);
        LayoutParams btnCardLlp = new LayoutParams(btnWidth, btnWidth);
        btnCardLlp.leftMargin = btnMarginLeft;
        btnCardLlp.topMargin = btnMarginHor;
        btnCardLlp.rightMargin = btnMarginHor;
        mTakeCardPhotoBtn.setLayoutParams(btnCardLlp);
        mTakeCardPhotoBtn.setOnClickListener(this);
        mCardFacePhoto = (ImageView) findViewById(R.id.img_bank_card_face_photo);

    }

    private void initTakePhotoDialog()
    {
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.take_photo_btn_dialog,
                null);
        mTakePhotoDialog = new Dialog(this, R.style.DialogStyle);
        mTakePhotoDialog.setContentView(layout);
        // Tapping outside only hides the sheet; mPhotoKind keeps the tapped tile.
        mTakePhotoDialog.setCanceledOnTouchOutside(true);
        Window window = mTakePhotoDialog.getWindow();
        // Full width and pinned to the bottom, as a bottom sheet.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);

        mTakePhotoBtn = (Button) layout.findViewById(R.id.take_photo_btn);
        mTakePhotoBtn.setOnClickListener(this);
        mCancelTakePhotoBtn = (Button) layout.findViewById(R.id.cancel_take_photo_btn);
        mCancelTakePhotoBtn.setOnClickListener(this);
    }

    private void initViewPhotoDialog()
    {
        LinearLayout layout = (LinearLayout) mInflater.inflate(
                R.layout.view_and_take_photo_btn_dialog, null);
        mViewPhotoDialog = new Dialog(this, R.style.DialogStyle);
        mViewPhotoDialog.setContentView(layout);
        mViewPhotoDialog.setCanceledOnTouchOutside(true);
        Window window = mViewPhotoDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);

        mViewPhotoBtn = (Button) layout.findViewById(R.id.view_photo_btn);
        mViewPhotoBtn.setOnClickListener(this);
        mRetakePhotoBtn = (Button) layout.findViewById(R.id.retake_photo_btn);
        mRetakePhotoBtn.setOnClickListener(this);
        mCancelViewBtn = (Button) layout.findViewById(R.id.cancel_view_photo_btn);
        mCancelViewBtn.setOnClickListener(this);
    }

    private void backToLastPage()
    {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The page is finished with its own slide animation, and the event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            backToLastPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view)
    {
        // Clicks within 800 ms of the last handled one are dropped. For example, a click at t=1000
        // is handled, one at t=1500 is ignored (500 ≤ 800), and one at t=1900 is handled (900 >
        // 800).
        if (System.currentTimeMillis() - mLastClickTime > 800)
        {
            switch (view.getId())
            {
            case R.id.title_left_btn:
                backToLastPage();
                break;
            case R.id.btn_identity_face_photo:
                // The kind is stored after show(), which is fine because the dialog buttons arrive
                // as later clicks.
                if (!mTakedIdPhoto)
                {
                    mTakePhotoDialog.show();
                }
                else
                {
                    mViewPhotoDialog.show();
                }
                mPhotoKind = ID_FACE_PHOTO;
                break;
            case R.id.btn_owner_face_photo:
                if (!mTakedOwnerPhoto)
                {
                    mTakePhotoDialog.show();
                }
                else
                {
                    mViewPhotoDialog.show();
                }
                mPhotoKind = OWNER_FACE_PHOTO;
                break;
            case R.id.btn_bank_card_face_photo:
                if (!mTakedCardPhoto)
                {
                    mTakePhotoDialog.show();
                }
                else
                {
                    mViewPhotoDialog.show();
                }
                mPhotoKind = CARD_FACE_PHOTO;
                break;
            case R.id.bottom_btn:
                // Ignored until all three photos have been cropped.
                if (mIsNextBtnAvailable)
                {
                    loadingDialog.show();
                    userAccessToken = UserInfoData
                            .getInstance()
                            .getUserInfoStrValue(
                                    UserInfoData.getInstance().getCurrentUserId(),
                                    "userAccessToken");
                    contractId = UserInfoData
                            .getInstance()
                            .getUserInfoIntValue(
                                    UserInfoData.getInstance().getCurrentUserId(),
                                    "contractId");

                    // All three paths are built from the directory of the latest capture, plus
                    // each kind's fixed file name.
                    idPhotoUri = tempPathStored.getParent() + File.separator
                            + ID_FACE_PHOTO_NAME;
                    cardPhotoUri = tempPathStored.getParent() + File.separator
                            + CARD_FACE_PHOTO_NAME;
                    facePhotoUri = tempPathStored.getParent() + File.separator
                            + OWNER_FACE_PHOTO_NAME;

                    File idIdcardFile = new File(idPhotoUri);
                    TypedFile idCardFile = new TypedFile("application/octet-stream", idIdcardFile);
                    // Reset so the success handler counts from 1 again. The chain always starts
                    // with the ID photo, uploaded as type 1.
                    uploadCount = 0;
                    ApiClient.getApiClient(userAccessToken).uploadImg(contractId, 1,
                            idCardFile, uploadCallBack);

                }
                break;
            case R.id.take_photo_btn:
                startCameraActivity();
                break;

            case R.id.cancel_take_photo_btn:
                mTakePhotoDialog.dismiss();
                break;
            case R.id.view_photo_btn:
                // Opens a viewer on the tapped tile's file; the view dialog is closed when the
                // viewer returns with a result other than cancelled.
                Intent intent = new Intent(this, PhotoViewActivity.class);
                String photoPath = null;
                if (mPhotoKind == ID_FACE_PHOTO)
                {
                    photoPath = tempPathStored.getParent() + File.separator
                            + ID_FACE_PHOTO_NAME;
                }
                else if (mPhotoKind == OWNER_FACE_PHOTO)
                {
                    photoPath = tempPathStored.getParent() + File.separator
                            + OWNER_FACE_PHOTO_NAME;
                }
                else if (mPhotoKind == CARD_FACE_PHOTO)
                {
                    photoPath = tempPathStored.getParent() + File.separator
                            + CARD_FACE_PHOTO_NAME;
                }
                intent.putExtra("keyPhotoUri", photoPath);
                startActivityForResult(intent, Constants.VIEW_IMAGE_REQUEST_CODE);
                break;

            // Reuses the same per-kind file name, so the new capture replaces the old one.
            case R.id.retake_photo_btn:
                startCameraActivity();
                break;

            case R.id.cancel_view_photo_btn:
                mViewPhotoDialog.dismiss();
                break;
            default:
                break;
            }
            // Only handled clicks refresh the timestamp, so ignored clicks don't extend the wait.
            mLastClickTime = System.currentTimeMillis();
        }
    }

    final String getPhotoUrl(String requestString)
    {
        // Takes the text between the first and second "=" and drops its last character; for
        // example "{url=abc}" gives "abc".
        return requestString.split("=")[1].substring(0, requestString.split("=")[1].length() - 1);
    }

    Callback<Object> uploadCallBack = new Callback<Object>()
    {

        @Override
        public void success(Object result, Response response)
        {
            // uploadCount counts successful responses and picks the step below. It is set to zero
            // each time the next button starts the chain.
            uploadCount++;
            // The URL is parsed from the response object's string form with getPhotoUrl.
            String currentRequestPhotoUrl = getPhotoUrl(result.toString());
            if (null == currentRequestPhotoUrl)
            {
                if (loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                Util.toastMessage("上传照片失败，请重试", getApplicationContext());
            }
            else
            {
                // Count 1: keeps the ID URL and uploads the owner file as type 2, the value of
                // CARD_FACE_PHOTO. Count 2: keeps that URL and uploads the card file as type 3.
                // Count 3: keeps the card URL and moves on to step 4.
                switch (uploadCount)
                {
                case 1:
                    idCardFrontPhotoUrl = currentRequestPhotoUrl;
                    loadingDialog.setDialogText("上传本人持身份证反面照中...");
                    File cardfrontFile = new File(facePhotoUri);
                    TypedFile iDCardFrontFile = new TypedFile("application/octet-stream",
                            cardfrontFile);
                    ApiClient.getApiClient(userAccessToken).uploadImg(contractId, CARD_FACE_PHOTO,
                            iDCardFrontFile, uploadCallBack);
                    break;
                case 2:
                    idCardBackPhotoUrl = currentRequestPhotoUrl;
                    loadingDialog.setDialogText("上传银行卡正面照中...");
                    File backcardFile = new File(cardPhotoUri);
                    TypedFile idCardBackFile = new TypedFile("application/octet-stream", backcardFile);
                    ApiClient.getApiClient(userAccessToken).uploadImg(contractId, 3, idCardBackFile,
                            uploadCallBack);
                    break;
                case 3:
                    cardPhotoUrl = currentRequestPhotoUrl;
                    if (loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("userType", mUserType);
                    intent.putExtra("idCardFrontPhoto", idCardFrontPhotoUrl);
                    intent.putExtra("idCardBackPhoto", idCardBackPhotoUrl);
                    intent.putExtra("bankCardFrontPhoto", cardPhotoUrl);
                    intent.putExtra("bankCardNumber", bankCardNumber);
                    intent.setClass(BusinessStep3Page.this, BusinessStep4Page.class);
                    // This page is not finished, so going back from step 4 returns here with the
                    // tiles still filled.
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                }
            }

        }

        @Override
        public void failure(RetrofitError error)
        {
            // A failure at any step ends the chain; the next press starts again from the ID upload
            // with uploadCount reset.
            if (loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            if (error.getBody() != null)
            {
                WebErrorHandler.handleErrorMessage(error.getBody().toString(),
                        getApplicationContext());
            }
            else
            {
                Util.toastMessage(getString(R.string.str_connect_failed),
                        getApplicationContext());
            }
        }
    };

    private void setNextBtnAvailable()
    {
        // Only the first call changes the background; later calls do nothing.
        if (!mIsNextBtnAvailable)
        {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
            mIsNextBtnAvailable = true;
        }
    }

    private void startCameraActivity()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With mPhotoKind still -1, none of these branches runs and mPhotoName keeps its previous
        // value.
        if (mPhotoKind == ID_FACE_PHOTO)
        {
            mPhotoName = ID_FACE_PHOTO_NAME;
        }
        else if (mPhotoKind == OWNER_FACE_PHOTO)
        {
            mPhotoName = OWNER_FACE_PHOTO_NAME;
        }
        else if (mPhotoKind == CARD_FACE_PHOTO)
        {
            mPhotoName = CARD_FACE_PHOTO_NAME;
        }
        // Uses the external cache when Util reports an SD card, otherwise the app's internal
        // cache.
        if (Util.isSdCardExsit())
        {
            tempPathStored = new File(getExternalCacheDir(), mPhotoName);
        }
        else
        {
            tempPathStored = new File(getCacheDir(), mPhotoName);
        }
        takePhotoGraph(takePictureIntent);
    }

    final void performCrop(Uri fileUri)
    {
        try
        {
            Intent cropIntent = new Intent(this, CropImage.class);
            cropIntent.putExtra("image-path", fileUri.getPath());
            cropIntent.putExtra("scale", true);
            // An output size is passed only when it is positive.
            if (0 < attr.targetWidth)
            {
                cropIntent.putExtra("outputX", attr.targetWidth);
            }
            if (0 < attr.targetHeight)
            {
                cropIntent.putExtra("outputY", attr.targetHeight);
            }

            // The aspect ratio is 3:2 unless both sizes are positive and equal; for example, 600
            // by 600 switches it to 1:1.
            cropIntent.putExtra("aspectX", 3);
            cropIntent.putExtra("aspectY", 2);

            // 如果宽高相同，改为1:1
            if (0 < attr.targetHeight && 0 < attr.targetWidth
                    && attr.targetWidth == attr.targetHeight)
            {
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
            }
            startActivityForResult(cropIntent, Constants.PHOTO_CUT_REQUEST_CODE);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e(CLASS_NAME, "Crop operation not supported on this device");
            return;
        }
    }

    private void processResultFromCamera(Intent data)
    {
        // The returned intent is not used, because the camera saved the full image to
        // tempPathStored through EXTRA_OUTPUT.
        performCrop(Uri.fromFile(tempPathStored));
    }

    private void processResultFromCrop(Intent data)
    {
        // Both dialogs are closed, because a crop result ends both the take path and the retake
        // path.
        if (null != mViewPhotoDialog)
            mViewPhotoDialog.dismiss();
        mTakePhotoDialog.dismiss();
        // The bitmap is decoded from the crop screen's output path, while the existence check is
        // made on the capture file.
        String photoPath = data.getStringExtra("image-path");
        if (tempPathStored.exists())
        {
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            if (mPhotoKind == ID_FACE_PHOTO)
            {
                mIdFacePhoto.setImageBitmap(bitmap);
                mTakedIdPhoto = true;
            }
            else if (mPhotoKind == OWNER_FACE_PHOTO)
            {
                mOwnerFacePhoto.setImageBitmap(bitmap);
                mTakedOwnerPhoto = true;
            }
            else if (mPhotoKind == CARD_FACE_PHOTO)
            {
                mCardFacePhoto.setImageBitmap(bitmap);
                mTakedCardPhoto = true;
            }

            // The flags are never cleared, so the button stays enabled through later retakes.
            if (mTakedIdPhoto && mTakedOwnerPhoto && mTakedCardPhoto)
            {
                setNextBtnAvailable();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled camera, crop or viewer result returns here before super, leaving the dialogs
        // and tiles as they were.
        if (Activity.RESULT_CANCELED == resultCode)
        {
            return;
        }

        switch (requestCode)
        {
        case Constants.PHOTO_TAKEPHOTO_REQUEST_CODE:
            processResultFromCamera(data);
            break;
        case Constants.PHOTO_CUT_REQUEST_CODE:
            processResultFromCrop(data);
            break;
        case Constants.VIEW_IMAGE_REQUEST_CODE:
            if (null != mViewPhotoDialog)
                mViewPhotoDialog.dismiss();
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initWeiPos()
    {
        // These callbacks may arrive after onCreate returns; mPhotoGraph is null until onInitOk.
        InitListener callBack = new InitListener() {

            @Override
            public void onError(String reason) {
                // an initialization failure is ignored; the camera intent is used instead
            }

            @Override
            public void onInitOk() {
                try {
                    // If this throws, the trace is printed and mPhotoGraph stays null.
                    mPhotoGraph = WeiposProvider.getInstance().getPhotoFeature();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        WeiposProvider.getInstance().init(this, callBack);
    }

    /**
     * Overwrites filePath with data. Returns false when the write fails (the error is logged), so
     * the caller does not crop whatever the file holds.
     */
    public static boolean writeImageDataTotempStored(byte[] data, File filePath) {
        BufferedOutputStream op = null;
        try {
            op = new BufferedOutputStream(
                    new FileOutputStream(filePath));
            op.write(data);
            op.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException can only come from write or close, after op was assigned, so op is
            // not null here.
            try {
                op.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }
        return false;
    }

    private void takePhotoGraph(Intent takePictureIntent) {
        try{
            // EXTRA_OUTPUT makes the camera write the full image into tempPathStored, which the
            // camera result handler then crops.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempPathStored));
            startActivityForResult(takePictureIntent, Constants.PHOTO_TAKEPHOTO_REQUEST_CODE);
        }catch(Exception e){
            // 自定义拍照完成后的回调
            if(null != mPhotoGraph){
                // Reached when starting the camera intent throws. The listener writes the returned
                // bytes into tempPathStored and crops them, the same way as the camera path.
                mPhotoGraph.setResultListener(new ResultListener() {

                    @Override
                    public void onResult(int resultId, byte[] data, String reason) {
                        // A null byte array or a failed write starts no crop, so the tile keeps
                        // its state.
                        if (null != data && BusinessStep3Page.writeImageDataTotempStored(data,tempPathStored)) {
                            performCrop(Uri.fromFile(tempPathStored));
                        }
                    }
                });
                mPhotoGraph.refresh(false);
            }else{
                // Shown when the photo feature never initialized.
                Toast.makeText(this, "初始化拍照sdk失败", Toast.LENGTH_LONG).show();
            }

        }
    }
}
