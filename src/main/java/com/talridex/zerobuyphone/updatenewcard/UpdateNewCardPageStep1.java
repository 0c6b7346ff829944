/*
 * Collects a new bank card number and a photo of the card face, checks the number with the server,
 * uploads the photo, and then opens the second step with the results. onCreate builds the views
 * and two bottom dialogs. Tapping the photo tile opens one of the dialogs, chosen by
 * mTakedCardPhoto. A camera app, or the WeiposProvider photo feature as a fallback, writes to
 * tempPathStored, and that file goes to the cropper. The submit button is enabled by the text
 * watcher or the crop result and disabled by the clean-text listener. Submitting chains
 * checkBankCardBin, checkBinCallBack, uploadImg and uploadCallBack, then starts step 2.
 */
package com.talridex.zerobuyphone.updatenewcard;

import app.sdk.api.InitListener;
import app.sdk.api.PhotoFeature;
import app.sdk.api.ResultListener;
import app.sdk.impl.WeiposProvider;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.BaseActivity;
import com.talridex.zerobuyphone.businesspages.BusinessStep3Page;
import com.talridex.zerobuyphone.businesspages.PhotoViewActivity;
import com.talridex.zerobuyphone.commoncontrols.InputEditComponent;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.commoncontrols.OnEditTextCleanTxtListener;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.Constants;
import com.talridex.zerobuyphone.utils.EditTextUtil;
import com.talridex.zerobuyphone.utils.PictureAttr;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.WebErrorHandler;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

//修改绑定的新卡（第一步）
public class UpdateNewCardPageStep1 extends BaseActivity implements OnClickListener, OnEditTextCleanTxtListener
{
    /**
     * Time of the last click that onClick handled. It starts at 0, so the first click always
     * passes the 800 ms gate.
     */
    private long mLastClickTime;

    private LayoutInflater mInflater;
    private ImageView mCardFacePhoto;

    private Dialog mTakePhotoDialog; //输入银行卡正面照片以及输入持卡人正面照片时弹出的仅有拍照的对话框
    private Button mTakePhotoBtn;
    private Button mCancelTakePhotoBtn;

    private Dialog mViewPhotoDialog; //输入银行卡正面照片以及输入持卡人正面照片时用户点击缩略图页面后弹出的可拍照和可查看照片的对话框
    private Button mViewPhotoBtn;
    private Button mRetakePhotoBtn;
    private Button mCancelViewBtn;

    /**
     * Stays -1 until the photo tile is tapped, which sets it to CARD_FACE_PHOTO.
     * startCameraActivity, the view button and the crop result only act on the photo when it holds
     * that kind.
     */
    private int mPhotoKind;

    /**
     * File name inside the cache folder. It stays empty until startCameraActivity sets it for the
     * card face kind.
     */
    private String mPhotoName;

    public static final String CARD_FACE_PHOTO_NAME = "cardTemp.jpg";
    private FrameLayout mTakeCardPhotoBtn;

    /**
     * Mirrors the button's current look, so the two setters below change the background only on a
     * real transition.
     */
    private boolean mIsSubmitBtnAvailable;//下一步按钮可用标志
    private Button mNextStepBtn;//下一步

    InputEditComponent mBankCardNumEdit;

    /**
     * Counts the raw characters in the edit box, before trimSpace, so any characters the formatter
     * leaves in count toward the 17-character threshold.
     */
    int mNewCardNumLength;
    String mNewCardNum;
    PhotoFeature mPhotoGraph;
    String userId;

    /**
     * Set true only after a crop returns while the kind is CARD_FACE_PHOTO. It chooses which
     * dialog the photo tile opens and gates both submit paths.
     */
    boolean mTakedCardPhoto;
    LoadingDialog loadingDialog;
    String mOldCardtailNum;

    /**
     * Of these three kinds, this screen only ever assigns CARD_FACE_PHOTO to mPhotoKind.
     */
    public static final int ID_FACE_PHOTO = 0;
    public static final int OWNER_FACE_PHOTO = 1; //持卡人拿着身份证的人脸照
    public static final int CARD_FACE_PHOTO = 2;

    /**
     * Holds the target width and height that performCrop passes to the cropper.
     */
    private PictureAttr attr;

    /**
     * Stays null until startCameraActivity runs. The same file then serves as camera output, crop
     * input, the existence check before upload and the uploaded file.
     */
    File tempPathStored;

    @Override
    protected void onCreate(Bundle objBundle)
    {
        super.onCreate(objBundle);
        setContentView(R.layout.update_new_card_page);

        Util.setScrollViewScrollTop((ScrollView)findViewById(R.id.update_new_card_scroll_layout));
        // initVar must run before the dialog builders below, because they inflate with the
        // mInflater set there.
        initVar();
        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.str_update_new_card);

        Button btnLeft = (Button)findViewById(R.id.title_left_btn);
        btnLeft.setOnClickListener(this);

        RelativeLayout conditionLayout = (RelativeLayout)findViewById(R.id.conditions_bar);
        TextView conditionText = (TextView)conditionLayout.findViewById(R.id.text);
        conditionText.setText(R.string.str_update_card_notes);

        RelativeLayout hintLayout = (RelativeLayout)findViewById(R.id.update_card_hint_bar);
        ((TextView)hintLayout.findViewById(R.id.text)).setText(R.string.str_provide_new_card_info);
        ((TextView)findViewById(R.id.card_hint)).setText(R.string.str_signed_card_num);

        // Used later as the key for reading the access token and contract id for the upload.
        userId = UserInfoData.getInstance().getCurrentUserId();

        ImageView bankLogo = (ImageView)findViewById(R.id.bank_logo);
        bankLogo.setImageBitmap(HomePageDataUtils.getInstance().getBankCardBitmap());
        // Supplied by the caller. It is shown here and forwarded to step 2 as oldBankCardTailNum.
        mOldCardtailNum = getIntent().getStringExtra("bankCardTailNum");
        ((TextView)findViewById(R.id.bank_tail_num)).setText(mOldCardtailNum);

        mNextStepBtn = (Button)findViewById(R.id.bottom_btn);
        // Starts with the disabled look, matching the false flag set in initVar.
        mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
        mNextStepBtn.setText(R.string.str_next_step);
        mNextStepBtn.setOnClickListener(this);

        initPhotoBtns();
        initTakePhotoDialog();
        initViewPhotoDialog();
        initCardNumInputEdit();
        // Runs last, and the SDK reports back asynchronously. Until onInitOk fires, mPhotoGraph
        // stays null, so the camera fallback can only show a toast.
        initWeiPos();
    }

    private void initTakePhotoDialog()
    {
        // The layout is inflated without a parent, so its root layout params are ignored; the
        // window layout below sets the size instead.
        LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.take_photo_btn_dialog, null);
        mTakePhotoDialog = new Dialog(this, R.style.DialogStyle);
        mTakePhotoDialog.setContentView(layout);
        // Like the view dialog, this is a full-width sheet pinned to the bottom that closes when
        // the user taps outside it.
        mTakePhotoDialog.setCanceledOnTouchOutside(true);

        Window window = mTakePhotoDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);

        mTakePhotoBtn = (Button)layout.findViewById(R.id.take_photo_btn);
        mTakePhotoBtn.setOnClickListener(this);

        mCancelTakePhotoBtn = (Button)layout.findViewById(R.id.cancel_take_photo_btn);
        mCancelTakePhotoBtn.setOnClickListener(this);
    }

    private void initViewPhotoDialog()
    {
        LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.view_and_take_photo_btn_dialog,
                null);
        mViewPhotoDialog = new Dialog(this, R.style.DialogStyle);
        mViewPhotoDialog.setContentView(layout);
        mViewPhotoDialog.setCanceledOnTouchOutside(true);

        Window window = mViewPhotoDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogStyle);

        // Offers three choices: view the current photo, retake it or cancel. It is shown only once
        // a photo exists.
        mViewPhotoBtn = (Button)layout.findViewById(R.id.view_photo_btn);
        mViewPhotoBtn.setOnClickListener(this);

        mRetakePhotoBtn = (Button)layout.findViewById(R.id.retake_photo_btn);
        mRetakePhotoBtn.setOnClickListener(this);

        mCancelViewBtn = (Button)layout.findViewById(R.id.cancel_view_photo_btn);
        mCancelViewBtn.setOnClickListener(this);
    }

    private void initVar()
    {
        tempPathStored = null;
        mIsSubmitBtnAvailable = false;
        mInflater = getLayoutInflater();
        mPhotoKind = -1;
        mPhotoName = "";
        mNewCardNum = "";
        mNewCardNumLength = 0;
        mTakedCardPhoto = false;
        loadingDialog = new LoadingDialog(this, R.style.DialogStyle);
        attr = new PictureAttr(Constants.UPLOAD_IAMGE_WIDTH, Constants.UPLOAD_IAMGE_HEIGHT, 100);
    }

    private void initPhotoBtns()
    {
        int midWidth = Util.dp2px(getApplicationContext(), 20);
        int normalWidth = Util.dp2px(getApplicationContext(), 5);
        // Two equal squares fit across the screen after subtracting both margin sizes twice
        // (normalWidth << 1 doubles it). For example, on a 1080 px wide screen at density 3,
        // midWidth is 60 and normalWidth is 15, giving (1080 - 120 - 30) / 2 = 465 px.
        int square = (Util.getDefaultDisplaySize(this).x - (midWidth * 2) - (normalWidth << 1)) / 2;

        mTakeCardPhotoBtn = (FrameLayout)findViewById(R.id.btn_bank_card_face_photo);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(square, square);
        params.leftMargin = midWidth;
        params.topMargin = normalWidth;
        params.rightMargin = normalWidth;
        mTakeCardPhotoBtn.setLayoutParams(params);
        mTakeCardPhotoBtn.setOnClickListener(this);

        mCardFacePhoto = (ImageView)findViewById(R.id.img_bank_card_face_photo);
    }

    private void initCardNumInputEdit()
    {
        mBankCardNumEdit = (InputEditComponent)findViewById(R.id.bank_card_edit);
        mBankCardNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Caps the box at 23 characters, counting whatever separators the formatter leaves in.
        int bankCardNumLen = 16 + 3 + 4;
        InputFilter[] inputFilter = new InputFilter[1];
        inputFilter[0] = new InputFilter.LengthFilter(bankCardNumLen);
        mBankCardNumEdit.setCleanTxtListener(this);
        mBankCardNumEdit.setInputFilters(inputFilter);

        mBankCardNumEdit.getEditText().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // The clean button appears only while there is text to clear.
                if (0 == s.length())
                {
                    mBankCardNumEdit.hideCleanButton();
                }
                else
                {
                    mBankCardNumEdit.showCleanButton();
                }
                mNewCardNum = s.toString();
                mNewCardNumLength = s.length();
                if (mNewCardNumLength > 0)
                {
                    // Always drops to disabled first, then re-enables only when both conditions
                    // hold. For example, 16 characters with a photo stays disabled, while 17 with
                    // a photo enables the button.
                    setSubmitBtnUnavailable();
                    if ((mNewCardNumLength >= 17) && mTakedCardPhoto)
                    {
                        setSubmitBtnAvailable();
                    }
                }
                else
                {
                    setSubmitBtnUnavailable();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Formatting is handed to EditTextUtil with the number of characters just
                // inserted.
                EditTextUtil.handleBankNumEditText(mBankCardNumEdit.getEditText(), s, count);
            }
        });

        mBankCardNumEdit.getEditText().setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // 输入完成时校验卡号
                if (EditorInfo.IME_ACTION_DONE == actionId)
                {
                    // Spaces are stripped before validation. The return value is not used here,
                    // and nothing else on the screen changes.
                    String newCardNum = Util.trimSpace(mNewCardNum);
                    Util.checkBankCardNumValid(newCardNum, getApplicationContext());
                }
                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Both setters do nothing when the state already matches, so repeated calls from the watcher
     * cost nothing.
     */
    final void setSubmitBtnAvailable()
    {
        if (!mIsSubmitBtnAvailable)
        {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_selector);
            mIsSubmitBtnAvailable = true;
        }
    }

    final void setSubmitBtnUnavailable()
    {
        if (mIsSubmitBtnAvailable)
        {
            mNextStepBtn.setBackgroundResource(R.drawable.bottom_btn_unclick);
            mIsSubmitBtnAvailable = false;
        }
    }

    @Override
    public void onClick(View v)
    {
        // 防止连续点击
        if (System.currentTimeMillis() - mLastClickTime > 800)
        {
            Intent intent;
            switch (v.getId())
            {
                case R.id.title_left_btn:
                    backToLastPage();
                    break;
                case R.id.btn_bank_card_face_photo:
                    // Without a photo, only the take-photo dialog is offered; once cropped, the
                    // view/retake dialog replaces it.
                    if(!mTakedCardPhoto){
                        mTakePhotoDialog.show();
                    }else{
                        mViewPhotoDialog.show();
                    }
                    // Set while the dialog is open and before any of its buttons is tapped, so
                    // startCameraActivity and the view button see the card kind.
                    mPhotoKind = CARD_FACE_PHOTO;
                    break;
                case R.id.view_photo_btn:
                    // 跳转到查看照片页面
                    intent = new Intent(this, PhotoViewActivity.class);
                    String tempPhotoPath = null;
                    if (mPhotoKind == CARD_FACE_PHOTO)
                    {
                        // The path is null for any kind other than the card face photo. The
                        // photo is in the folder startCameraActivity stored it in.
                        tempPhotoPath = tempPathStored.getParent() + File.separator
                                + CARD_FACE_PHOTO_NAME;
                    }

                    // 将图片保存路径传过去
                    intent.putExtra("keyPhotoUri", tempPhotoPath);
                    // When the viewer returns, onActivityResult dismisses the view dialog.
                    startActivityForResult(intent, Constants.VIEW_IMAGE_REQUEST_CODE);
                    break;
                case R.id.retake_photo_btn:
                    // Take and retake share startCameraActivity. The fixed file name means a
                    // retake overwrites the previous capture.
                    startCameraActivity();
                    break;
                case R.id.cancel_view_photo_btn:
                    mViewPhotoDialog.dismiss();
                    break;
                case R.id.take_photo_btn:
                    startCameraActivity();
                    break;
                case R.id.cancel_take_photo_btn:
                    mTakePhotoDialog.dismiss();
                    break;
                case R.id.bottom_btn:
                    // Taps are ignored while the button is disabled.
                    if (mIsSubmitBtnAvailable)
                    {
                        if (mNewCardNum.length() > 0)
                        {
                            // The trimmed number is written back, so both the bin check and step 2
                            // receive it without spaces.
                            mNewCardNum = Util.trimSpace(mNewCardNum);
                        }
                        // If validation fails, nothing more happens here.
                        if (Util.checkBankCardNumValid(mNewCardNum, getApplicationContext()))
                        {
                            if (mTakedCardPhoto)
                            {
                                // The loading dialog stays up across both requests; only a
                                // callback dismisses it.
                                loadingDialog.setDialogText("检查银行卡号中...");
                                loadingDialog.show();
                                ApiClient.getApiClient().checkBankCardBin(mNewCardNum, checkBinCallBack);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Updated only for clicks that passed the gate, so taps ignored inside the 800 ms
            // window do not extend it.
            mLastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Builds a name from the current local date and time plus the suffix. For example, a capture
     * at 14:05:09 ends in _140509 followed by the suffix.
     */
    private String getFileName(String fileSuffix)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = Calendar.getInstance().getTime();
        String fileName = dateFormat.format(date) + fileSuffix;
        return fileName;
    }

    /**
     * First stage of submit. A failure with a body goes to WebErrorHandler; one without a body
     * gets the generic connection-failed toast. On success the result is not read; the callback
     * moves on to the upload.
     */
    private Callback<Object> checkBinCallBack = new Callback<Object>()
    {
        @Override
        public void failure(RetrofitError error)
        {
            loadingDialog.dismiss();
            if (error.getBody() != null)
            {
                WebErrorHandler.handleErrorMessage(error.getBody().toString(), getApplicationContext());
            }
            else
            {
                Util.toastMessage(getString(R.string.str_connect_failed), getApplicationContext());
            }
        }

        @Override
        public void success(Object result, Response response)
        {
            // The captured file must still exist in the cache; otherwise the dialog closes and the
            // user is asked to retake the photo.
            if (tempPathStored.exists())
            {
                loadingDialog.setDialogText("提交中...");
                TypedFile photoFile = new TypedFile("application/octet-stream", tempPathStored);
                String accessToken = UserInfoData.getInstance().getUserInfoStrValue(userId, "userAccessToken");
                int contractId = UserInfoData.getInstance().getUserInfoIntValue(userId, "contractId");
                // Uses a client built with the user's access token and the contract id stored for
                // this user.
                ApiClient.getApiClient(accessToken).uploadImg(contractId, 1, photoFile, uploadCallBack);
            }
            else
            {
                loadingDialog.dismiss();
                Util.toastMessage("获取照片失败，请重新拍照", getApplicationContext());
            }
        }
    };

    /**
     * Second stage of submit. Its failure handling matches the bin check; on success it turns the
     * server reply into the photo URL needed by step 2.
     */
    Callback<Object> uploadCallBack = new Callback<Object>()
    {
        @Override
        public void failure(RetrofitError error)
        {
            loadingDialog.dismiss();
            if (error.getBody() != null)
            {
                WebErrorHandler.handleErrorMessage(error.getBody().toString(), getApplicationContext());
            }
            else
            {
                Util.toastMessage(getString(R.string.str_connect_failed), getApplicationContext());
            }
        }

        @Override
        public void success(Object result, Response response)
        {
            loadingDialog.dismiss();
            String url = getPhotoUrl(result.toString());
            if (url == null)
            {
                Util.toastMessage("上传照片失败，请重试", getApplicationContext());
            }
            else
            {
                Intent intent = new Intent();
                // Step 2 receives the old tail number, the trimmed new card number and the
                // uploaded photo URL.
                intent.setClass(UpdateNewCardPageStep1.this, UpdateNewCardPageStep2.class);
                intent.putExtra("oldBankCardTailNum", mOldCardtailNum);
                intent.putExtra("bankCardNumber", mNewCardNum);
                intent.putExtra("updatePhotoUrl", url);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    };

    /**
     * Takes the piece after the first '=' and up to any later '=', then drops its last character.
     * For example, "{url=abc.jpg}" splits into "{url" and "abc.jpg}", which returns "abc.jpg".
     */
    final String getPhotoUrl(String result)
    {
        String separator = "=";
        String value = result.split(separator)[1];
        return value.substring(0, value.length() - 1);
    }

    /**
     * Sends the photo's file path to CropImage and asks for scaling to the target size. The aspect
     * ratio is 3:2 unless the width and height are equal and positive, in which case it is 1:1.
     */
    final void performCrop(Uri picUri)
    {
        try
        {
            Intent cropIntent = new Intent(this, CropImage.class);
            cropIntent.putExtra("image-path", picUri.getPath());
            cropIntent.putExtra("scale", true);
            if (attr.targetWidth > 0)
            {
                cropIntent.putExtra("outputX", attr.targetWidth);
            }
            if (attr.targetHeight > 0)
            {
                cropIntent.putExtra("outputY", attr.targetHeight);
            }
            cropIntent.putExtra("aspectX", 3);
            cropIntent.putExtra("aspectY", 2);
            if (attr.targetHeight > 0 && attr.targetWidth > 0 && attr.targetWidth == attr.targetHeight)
            {
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
            }
            // The cropped result comes back through onActivityResult under PHOTO_CUT_REQUEST_CODE.
            startActivityForResult(cropIntent, Constants.PHOTO_CUT_REQUEST_CODE);
        }
        catch (ActivityNotFoundException anfe)
        {
            // A missing cropper is only logged; the user sees no message and no photo.
            String errorMessage = "Crop operation not supported on this device";
            Log.e(UpdateNewCardPageStep1.class.getSimpleName(), errorMessage);
        }
    }

    /**
     * The camera app is told to write its full image to tempPathStored. Any exception while
     * starting it switches to the SDK photo feature, whose listener writes the bytes into the same
     * file and crops directly, without passing through the camera branch of onActivityResult.
     */
    private void takePhotoGraph(Intent capture)
    {
        try
        {
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPathStored));
            startActivityForResult(capture, Constants.PHOTO_TAKEPHOTO_REQUEST_CODE);
        }

        catch (Exception e)
        {
            if (mPhotoGraph != null)
            {
                mPhotoGraph.setResultListener(new ResultListener()
                {
                    @Override
                    public void onResult(int length, byte[] data, String erroMsg)
                    {
                        if (data != null && BusinessStep3Page.writeImageDataTotempStored(data, tempPathStored))
                        {
                            UpdateNewCardPageStep1.this.performCrop(Uri.fromFile(tempPathStored));
                        }
                    }
                });
                mPhotoGraph.refresh(false);
            }
            else
            {
                // Reached when the SDK never finished initialising, or failed to hand over its
                // photo feature.
                Toast.makeText(this, "初始化拍照sdk失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Picks external cache storage when the SD card check passes and internal cache storage
     * otherwise. The path is rebuilt on every capture.
     */
    private void startCameraActivity()
    {
        if (mPhotoKind == CARD_FACE_PHOTO)
        {
            mPhotoName = CARD_FACE_PHOTO_NAME;
        }
        if (Util.isSdCardExsit())
        {
            tempPathStored = new File(getExternalCacheDir(), mPhotoName);
        }
        else
        {
            tempPathStored = new File(getCacheDir(), mPhotoName);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoGraph(intent);
    }

    /**
     * The returned intent is not read, because the camera already wrote its image to
     * tempPathStored.
     */
    private void processResultFromCamera(Intent data) throws IOException
    {
        Uri imgUri = Uri.fromFile(tempPathStored);
        performCrop(imgUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled result returns before any handling, and super.onActivityResult is not called
        // for it either.
        if (RESULT_CANCELED == resultCode)
        {
            return;
        }
        try
        {
            switch (requestCode)
            {
            // 查看照片
                case Constants.VIEW_IMAGE_REQUEST_CODE:
                    if (mViewPhotoDialog != null)
                    {
                        mViewPhotoDialog.dismiss();
                    }
                    break;
            // 拍照
                case Constants.PHOTO_TAKEPHOTO_REQUEST_CODE:
                    processResultFromCamera(data);
                    break;
            // 剪裁照片
                case Constants.PHOTO_CUT_REQUEST_CODE:
                    // Both dialogs are closed, because a crop can start from the first take or
                    // from a retake.
                    if (mViewPhotoDialog != null)
                    {
                        mViewPhotoDialog.dismiss();
                    }
                    mTakePhotoDialog.dismiss();
                    // The cropper hands back its own output path. The bitmap shown comes from
                    // that path, while the upload later sends tempPathStored. The card photo is
                    // kept there only, not published to the shared gallery.
                    String selectedImgPath = data.getStringExtra("image-path");
                    if (tempPathStored.exists())
                    {
                        // The preview is decoded from the cropper's output path, not from
                        // tempPathStored.
                        Bitmap bitmap = BitmapFactory.decodeFile(selectedImgPath);

                        if (mPhotoKind == CARD_FACE_PHOTO)
                        {
                            mCardFacePhoto.setImageBitmap(bitmap);
                            mTakedCardPhoto = true;
                        }
                        // After a crop, 17 or more raw characters together with a photo enable the
                        // submit button, as in the text watcher.
                        if ((mNewCardNumLength >= 17) && mTakedCardPhoto)
                        {
                            setSubmitBtnAvailable();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Only processResultFromCamera can throw the IOException caught here.
            Util.toastMessage(getString(R.string.str_take_photo_error), getApplicationContext());
        }
        // Runs after this screen's own handling for every result that is not cancelled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Finishes with the slide-back animation, and the key is still passed to super
            // afterwards.
            backToLastPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToLastPage()
    {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void initWeiPos()
    {
        // On a successful init, onInitOk stores the photo feature. An exception there, or an
        // onError call, leaves mPhotoGraph null.
        WeiposProvider.getInstance().init(this, new InitListener()
        {
            @Override
            public void onInitOk()
            {
                try
                {
                    mPhotoGraph = WeiposProvider.getInstance().getPhotoFeature();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error)
            {

            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the provider initialised in initWeiPos, after the activity's own teardown.
        WeiposProvider.getInstance().destroy();
    }

    @Override
    public void onCleanTxt(View v)
    {
        // Resets the stored number and its length and disables submit, whatever the photo state.
        mNewCardNum = "";
        mNewCardNumLength = 0;
        setSubmitBtnUnavailable();
    }
}
