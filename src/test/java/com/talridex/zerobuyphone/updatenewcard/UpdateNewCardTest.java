/*
 * Robolectric tests for replacing the bank card on a signed contract. UpdateNewCardPageStep1 takes
 * the new card number and a card photo; UpdateNewCardPageStep2 takes the CVN2, expiry and bank
 * phone; UpdateCardCompletePage shows the old and new tails and the contract number. signedUser
 * builds the needed server state over plain HTTP: a number application, a bank-card check with
 * values encrypted by XCryptor, and an admin status change. It then writes the login into
 * preferences, UserInfoData and HomePageDataUtils. takeCardPhoto walks the photo dialog, supplies
 * the camera's file and runs CropImage, and nextClick sleeps keep each click past the pages' 800
 * ms guard.
 */
package com.talridex.zerobuyphone.updatenewcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.businesspages.PhotoViewActivity;
import com.talridex.zerobuyphone.commoncontrols.InputEditComponent;
import com.talridex.zerobuyphone.contractshistory.ContractDetailActivity;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.XCryptor;
import com.talridex.zerobuyphone.utils.XStringUtils;
import com.talridex.zerobuyphone.website.ApiClient;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateNewCardTest extends AppTestBase {
    /**
     * Counts the users signedUser has made in this JVM, so each gets its own ID number and name.
     */
    private static int people;

    /** A form POST to the server stand-in, with the user's token when given. */
    private static JSONObject post(String path, String token, String... form) throws Exception {
        // form holds name, value pairs. Values are URL-encoded as UTF-8 and names are written as
        // given, so ("a", "1", "b", "x y") becomes a=1&b=x+y. An odd count fails at form[k + 1].
        StringBuilder body = new StringBuilder();
        for (int k = 0; k < form.length; k += 2) {
            body.append(k == 0 ? "" : "&").append(form[k]).append('=').append(URLEncoder.encode(form[k + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The token header is sent only when one is given; the first application call has none
        // yet.
        if (token != null) {
            c.setRequestProperty("userAccessToken", token);
        }
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // For codes 400 and up the body comes from the error stream, so an error reply is still
        // parsed as JSON instead of getInputStream throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    private static String enc(XCryptor x, String key, String value) throws Exception {
        // 3DES-encrypts the value's bytes with the key's bytes, both in the platform's default
        // charset, and hex-encodes the result.
        return XStringUtils.hexEncode(x.encryptBytesFor3DES(value.getBytes(), key.getBytes()));
    }

    /**
     * A user whose contract is signed and paying (status 12) with the card 6258 0100 0000 1234,
     * logged in as the login page leaves it. Returns the contract id.
     */
    static int signedUser() throws Exception {
        // The counter fills two digits: the first user's ID ends in 011X. From 100 on, the field
        // widens to three digits and the ID gets longer.
        String id = String.format("11010119800101%02d1X", ++people);
        JSONObject numbers = new JSONObject(http("GET", "/zerobuyphone/phoneNumbers?pageSize=1&segment=189"));
        String phone = numbers.getJSONArray("numbers").getJSONObject(0).getString("phoneNumber");
        JSONObject user = post("/zerobuyphone/bizService/phoneNumberApplication", null, "phoneNumber", phone,
                "edId", "105", "bpId", "1014", "userName", "卡十" + people, "idCardNumber", id);
        String token = user.getString("userAccessToken");
        int contractId = user.getInt("contractId");
        // Configuration.readSecretKey supplies the 3DES key. The card number itself is sent
        // unencrypted.
        String card = "6258010000001234", key = Configuration.getInstance().readSecretKey();
        XCryptor x = new XCryptor();
        // cvn2 321, expiry 1229 and the phone are encrypted. The sign is the MD5 of the plain
        // values joined as card_321_1229_phone.
        post("/zerobuyphone/contracts/" + contractId + "/bankcardRealNameAuth", token, "bankCardNumber", card,
                "cvn2", enc(x, key, "321"), "validDate", enc(x, key, "1229"), "phoneNumber", enc(x, key, phone),
                "sign", x.calMD5Value((card + "_321_1229_" + phone).getBytes()));
        http("POST", "/admin/contractStatus?contractId=" + contractId + "&status=12");

        String userId = user.getString("userId");
        // Same login state the login page leaves: preference flags plus user id, token, contract
        // id, name and ID number in UserInfoData. The contract data is loaded so pages reading
        // HomePageDataUtils find the card.
        RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE).edit()
                .putBoolean("loginStatus", true).putBoolean("bussiness", true).commit();
        UserInfoData.getInstance().putUserId(userId);
        UserInfoData.getInstance().putUserInfoValue(userId, token, "userAccessToken");
        UserInfoData.getInstance().putUserInfoValue(userId, contractId, "contractId");
        UserInfoData.getInstance().putUserInfoValue(userId, "卡十" + people, "userName");
        UserInfoData.getInstance().putUserInfoValue(userId, id, "idCardNumber");
        HomePageDataUtils.getInstance().setContractData(HomePageDataUtils.getInstance().initContractData(
                ApiClient.getApiClient(token).getContractInfo(Integer.parseInt(userId)).toString()));
        return contractId;
    }

    /** Types like a keyboard: one character at a time. */
    static void type(InputEditComponent edit, String text) {
        // Appending one character at a time fires the field's text watchers after each one.
        // Sixteen digits typed this way read back in groups of four, as the card test checks.
        for (char ch : text.toCharArray()) {
            edit.getEditText().append(String.valueOf(ch));
        }
    }

    /** The pages drop a click that comes within 800 ms of the one before. */
    static void nextClick() throws InterruptedException {
        // 810 ms is just over the 800 ms window, so the click after this call is accepted.
        Thread.sleep(810);
    }

    /** The card photo: take-photo dialog, the camera's picture, the cropper; ends ready for the next click. */
    static void takeCardPhoto(UpdateNewCardPageStep1 step1) throws Exception {
        step1.findViewById(R.id.btn_bank_card_face_photo).performClick();
        nextClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera is not run. A 120 by 80 JPEG is written to the path step 1 gave it, and
        // RESULT_OK is delivered so step 1 goes on to start the cropper.
        try (FileOutputStream out = new FileOutputStream(step1.tempPathStored)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(step1).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The cropper runs on the intent step 1 started, and its real result code and intent are
        // passed back. After that, mTakedCardPhoto must be true.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadowOf(step1).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(step1.mTakedCardPhoto);
        nextClick();
    }

    @Test
    public void signedUserChangesCard() throws Exception {
        int contractId = signedUser();
        ContractDetailActivity detail = Robolectric.buildActivity(ContractDetailActivity.class).setup().get();
        // The card tail is filled only after contract data loads, so the test waits before
        // pressing change card.
        waitFor(() -> ((TextView) detail.findViewById(R.id.card_end_text)).getText().length() > 0);
        detail.findViewById(R.id.change_new_card_button).performClick();
        UpdateNewCardPageStep1 step1 = openNext(UpdateNewCardPageStep1.class);
        assertEquals("尾号1234", ((TextView) step1.findViewById(R.id.bank_tail_num)).getText().toString());

        type(step1.mBankCardNumEdit, "6258020000005678");
        // The digits come back in groups of four; trim drops any space at either end.
        assertEquals("6258 0200 0000 5678", step1.mBankCardNumEdit.getEditText().getText().toString().trim());
        takeCardPhoto(step1);
        step1.findViewById(R.id.bottom_btn).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        UpdateNewCardPageStep2 step2 = openNext(UpdateNewCardPageStep2.class);
        type(step2.mCvn2Edit, "456");
        type(step2.mValidPeriodEdit, "0830");
        type(step2.mBankPhoneNumEdit, "13910000001");
        step2.findViewById(R.id.bottom_btn).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        UpdateCardCompletePage done = openNext(UpdateCardCompletePage.class);
        assertEquals("尾号5678", ((TextView) done.findViewById(R.id.new_card).findViewById(R.id.bank_tail_num)).getText().toString());
        assertEquals("尾号1234", ((TextView) done.findViewById(R.id.old_card).findViewById(R.id.bank_tail_num)).getText().toString());
        assertEquals(HomePageDataUtils.getInstance().getContractData().getContractNumber(),
                ((TextView) done.findViewById(R.id.contract_num)).getText().toString());

        // The admin call sets the card-change status to 3 and returns the contract. Its
        // bankCardNumber shows the new card has replaced the old one.
        JSONObject contract = new JSONObject(http("POST", "/admin/contractStatus?contractId=" + contractId
                + "&status=12&changeBankCardStatus=3"));
        assertEquals("6258020000005678", contract.getString("bankCardNumber"));
        done.findViewById(R.id.bottom_btn).performClick();
        nextStarted(ContractDetailActivity.class);
    }

    @Test
    public void refusedCardOrMonthStaysOnPage() throws Exception {
        UpdateNewCardPageStep1 step1 = Robolectric.buildActivity(UpdateNewCardPageStep1.class,
                new Intent().putExtra("bankCardTailNum", "尾号1234")).setup().get();
        // A 6222 card is refused at step 1: after loading, a toast shows and no activity is
        // started.
        type(step1.mBankCardNumEdit, "6222000000001234");
        takeCardPhoto(step1);
        step1.findViewById(R.id.bottom_btn).performClick();
        waitFor(() -> !step1.loadingDialog.isShowing());
        assertEquals("不支持该银行卡", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        UpdateNewCardPageStep2 step2 = Robolectric.buildActivity(UpdateNewCardPageStep2.class, new Intent()
                .putExtra("bankCardNumber", "6258020000005678").putExtra("oldBankCardTailNum", "尾号1234")
                .putExtra("updatePhotoUrl", "x")).setup().get();
        type(step2.mCvn2Edit, "456");
        // Month 13 fails the date check before any request is made. The toast shows and the
        // loading dialog never appears.
        type(step2.mValidPeriodEdit, "1330");
        type(step2.mBankPhoneNumEdit, "13910000001");
        step2.findViewById(R.id.bottom_btn).performClick();
        assertEquals("请输入正确的日期格式", ShadowToast.getTextOfLatestToast());
        assertTrue(!step2.loadingDialog.isShowing());
    }

    /** A phone without external storage: the card photo stays in the app's cache, where the viewer opens it. */
    @Test
    public void cardPhotoStaysInTheApp() throws Exception {
        // With external storage removed, the photo is not inserted into the MediaStore. Viewing it
        // opens PhotoViewActivity on cardTemp.jpg in the app's cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UpdateNewCardPageStep1 step1 = Robolectric.buildActivity(UpdateNewCardPageStep1.class,
                new Intent().putExtra("bankCardTailNum", "尾号1234")).setup().get();
        takeCardPhoto(step1);
        assertTrue(shadowOf(step1.getContentResolver()).getInsertStatements().isEmpty());
        step1.findViewById(R.id.btn_bank_card_face_photo).performClick();
        nextClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_photo_btn).performClick();
        assertEquals(new File(step1.getCacheDir(), "cardTemp.jpg").getPath(),
                nextStarted(PhotoViewActivity.class).getStringExtra("keyPhotoUri"));
    }

    @Test
    public void completePageTakesStoredContractNumber() {
        // Only a login flag and a contractNumber under user 9910 are set, and the complete page
        // shows that stored value.
        RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE).edit()
                .putBoolean("loginStatus", true).commit();
        UserInfoData.getInstance().putUserId("9910");
        UserInfoData.getInstance().putUserInfoValue("9910", "ZB10", "contractNumber");
        UpdateCardCompletePage done = Robolectric.buildActivity(UpdateCardCompletePage.class, new Intent()
                .putExtra("oldBankCardTailNum", "尾号1234").putExtra("newBankCardTailNum", "5678")).setup().get();
        assertEquals("ZB10", ((TextView) done.findViewById(R.id.contract_num)).getText().toString());
    }
}
