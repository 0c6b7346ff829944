/*
 * Walks the contract signing flow against the test server at endpoint. A user is logged in or
 * registered through the API clients, and then each page is built with Robolectric. Each page is
 * filled one keystroke at a time and tapped past its double-tap guard, and the activity it starts
 * is opened next. Photos come from a fake camera result followed by the crop activity, or from the
 * device photo service bound to an in-process BizService. Server state that pages read, such as a
 * contract's status and redo items, is set through admin endpoints.
 */
package com.talridex.zerobuyphone.businesspages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.commoncontrols.InputEditComponent;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.UserLoginClient;

import cn.weipass.service.BizService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import com.cmsc.zerobuyphone.R;

/** The signing flow (issue 9): notes, steps 1 to 4, photos, result pages, supplement. */
public class SigningTest extends AppTestBase {
    /** Phone numbers 1399xxxxxxx and ID numbers 990009 19900101 xxxx, new for each run. */
    private static int seq = (int) (System.currentTimeMillis() / 1000 % 1000000) * 10;

    /**
     * Each call advances the shared counter and keeps its last seven digits. The counter starts at
     * the clock's seconds modulo a million, times ten, so it starts below ten million. With seq at
     * 1234560, the next call gives 13991234561, eleven digits.
     */
    static String phone() {
        return "1399" + String.format("%07d", ++seq % 10000000);
    }

    /**
     * Keeps the last four digits after the same increment. If seq is 1234561, it becomes 1234562
     * and the ID ends in 4562, eighteen characters in all.
     */
    static String idCard() {
        return "99000919900101" + String.format("%04d", ++seq % 10000);
    }

    @Before
    public void sdCard() {
        // Every test starts with storage mounted. The no-storage test changes this later in its
        // own run, and this resets it before the next test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Logs an old user in through UserLoginClient (phone and SMS code) and stores what the login page stores. */
    static String loginOldUser(String phone) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<Object>();
        // The reply slot stays null until the callback fires. A failure fills it with an
        // AssertionError, so the wait ends either way.
        UserLoginClient.createInterface().sendCode(phone, callback(reply));
        waitFor(() -> reply.get() != null);
        // The SMS code is read back from the server's admin endpoint for the number just used.
        String code = new JSONObject(http("GET", "/admin/lastCode?phoneNumber=" + phone)).getString("code");
        // The slot is cleared so the next wait does not see the sendCode reply.
        reply.set(null);
        UserLoginClient.createInterface().oldLogin(phone, code, callback(reply));
        waitFor(() -> reply.get() != null);
        JSONObject items = new JSONObject(reply.get().toString());
        // Numbers in the reply arrive as doubles, so the id is cast before it is turned into text:
        // 57.0 becomes the string 57.
        String userId = String.valueOf((int) items.getDouble("userId"));
        Context app = RuntimeEnvironment.getApplication();
        // Writes the login state the app reads. The same edId and bpId values are passed to
        // newCardLogin in the new-user test.
        app.getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE).edit().putBoolean("loginStatus", true)
                .putString("userType", "oldUserType").putInt("edId", 105).putInt("bpId", 1013).commit();
        UserInfoData.getInstance().putUserId(userId);
        UserInfoData.getInstance().putUserInfoValue(userId, items.getString("userAccessToken"), "userAccessToken");
        UserInfoData.getInstance().putUserInfoValue(userId, phone, "userPhoneNumber");
        UserInfoData.getInstance().putUserInfoValue(userId, "oldUserType", "userType");
        return userId;
    }

    static Callback<Object> callback(AtomicReference<Object> reply) {
        return new Callback<Object>() {
            public void success(Object o, Response response) {
                reply.set(o);
            }

            public void failure(RetrofitError error) {
                // Only the body's string form is kept. When a caller then parses this reply as
                // JSON, the parse fails the test.
                reply.set(new AssertionError(String.valueOf(error.getBody())));
            }
        };
    }

    static void type(Activity page, int id, String text) {
        // The id must belong to an InputEditComponent; the text goes to its inner EditText.
        EditText edit = ((InputEditComponent) page.findViewById(id)).getEditText();
        for (char c : text.toCharArray()) {
            // Characters go in one at a time at the cursor, so a watcher on the field formats them
            // as it would for a keyboard. Thirteen digits typed into the card field show as 6258
            // 0112 3456 7.
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
    }

    /** A tap, past the page's 800 ms double-tap guard (its last tap time, on the wall clock, is cleared). */
    static void click(Activity page, int id) {
        click(page, page.findViewById(id));
    }

    static void click(Activity page, View view) {
        try {
            // getDeclaredField looks only at the page's own class. A guard field declared in a
            // superclass is not reset, and the exception below is swallowed.
            java.lang.reflect.Field last = page.getClass().getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(page, 0);
        } catch (ReflectiveOperationException e) {
            // a page without the guard
        }
        view.performClick();
        // Runs whatever the tap posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean started() {
        // Peeks without removing, so the intent stays queued for openNext or nextStarted.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    // ---- the steps, as the user goes through them ----

    /** Notes (old user) → Step1: name and ID → bizQualification, createContracts → Step2. */
    static BusinessStep2Page step1(String name, String id) {
        // The notes page is built directly with the old-user type; its bottom button leads to
        // Step1.
        Intent notes = new Intent(RuntimeEnvironment.getApplication(), BusinessProcessNotesPage.class)
                .putExtra("userType", "oldUserType");
        BusinessProcessNotesPage page = Robolectric.buildActivity(BusinessProcessNotesPage.class, notes).setup().get();
        click(page, R.id.bottom_btn);
        BusinessStep1Page step1 = openNext(BusinessStep1Page.class);
        type(step1, R.id.phone_owner_name_edit, name);
        type(step1, R.id.phone_owner_identity_edit, id);
        click(step1, R.id.bottom_btn);
        // Step1's Next waits on server calls, so Step2 only starts once their replies are in.
        waitFor(SigningTest::started);
        return openNext(BusinessStep2Page.class);
    }

    /** Step2: waits for the bank logos, picks a bank, types the card number digit by digit, Next. */
    static void step2(BusinessStep2Page step2, int bank, String card) {
        // Bank logos get ids of 300000 plus their index: bank 0 is 300000 and bank 2 is 300002.
        // The wait needs the logo at index 2 and the deadline alert, and the alert is dismissed
        // before a bank is picked.
        waitFor(() -> step2.findViewById(300000 + 2) != null && step2.alert != null);
        step2.alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        click(step2, 300000 + bank);
        type(step2, R.id.card_input_edit, card);
        click(step2, R.id.bottom_btn);
    }

    /** Step2_5: CVN2, valid period, bank phone, Next. */
    static void step2_5(BusinessStep2_5Page page, String cvn2, String valid, String phone) {
        type(page, R.id.cvn2_edit, cvn2);
        type(page, R.id.valid_period_edit, valid);
        type(page, R.id.bank_phone_number_edit, phone);
        click(page, R.id.bottom_btn);
    }

    /** A camera: writes a JPEG where EXTRA_OUTPUT points and returns RESULT_OK; then the crop stand-in runs. */
    static void camera(Activity page) throws Exception {
        // This consumes the page's capture intent, which must be the next activity started.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The page reads the photo from the file it named, so a real JPEG is written at that path
        // before the result arrives.
        jpeg(new File(out.getPath()));
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        crop(page);
    }

    static void jpeg(File file) throws Exception {
        // A solid-color image, 120 by 90 pixels, compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static void crop(Activity page) {
        Intent cropIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("eu.janmuller.android.simplecropimage.CropImage", cropIntent.getComponent().getClassName());
        // The crop activity runs its setup on the page's intent. The result code and data it sets
        // are then handed back to the page as its activity result.
        Activity crop = Robolectric.buildActivity(eu.janmuller.android.simplecropimage.CropImage.class, cropIntent)
                .setup().get();
        shadowOf(page).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** A tile: its take dialog, the camera, the crop. */
    static void photo(Activity page, int tile) throws Exception {
        // Tapping a tile opens its action dialog; take_photo_btn in the latest dialog then starts
        // the camera.
        click(page, tile);
        click(page, ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn));
        camera(page);
    }

    /** Step3 → three photos by the camera → uploads type 1, 2, 3 → Step4 → commit → success page. */
    static BusinessProcessSuccessPage step3To4(String card, int contractId) throws Exception {
        BusinessStep3Page step3 = openNext(BusinessStep3Page.class);
        photo(step3, R.id.btn_identity_face_photo);
        photo(step3, R.id.btn_owner_face_photo);
        photo(step3, R.id.btn_bank_card_face_photo);
        click(step3, R.id.bottom_btn);
        waitFor(SigningTest::started);
        BusinessStep4Page step4 = openNext(BusinessStep4Page.class);
        assertEquals(card, step4.bankCardNumber);
        // Uploaded photo URLs carry the contract id and the photo type. For contract 42, the
        // identity photo's URL contains /photos/c42-1-.
        assertTrue(step4.idCardFrontPhoto.contains("/photos/c" + contractId + "-1-"));
        assertTrue(step4.idCardBackPhoto.contains("/photos/c" + contractId + "-2-"));
        assertTrue(step4.bankCardFrontPhoto.contains("/photos/c" + contractId + "-3-"));
        type(step4, R.id.delivery_phone_number_edit, "13900002222");
        type(step4, R.id.delivery_address_edit, "北京市海淀区一号");
        click(step4, R.id.bottom_btn);
        waitFor(SigningTest::started);
        return openNext(BusinessProcessSuccessPage.class);
    }

    /** Step2 → Step2_5 (the card shown in groups of four) → Step3 → Step4 → the success page. */
    static BusinessProcessSuccessPage sign(BusinessStep2Page step2, int bank, String card, String grouped, String valid,
            String phone) throws Exception {
        step2(step2, bank, card);
        BusinessStep2_5Page step25 = openNext(BusinessStep2_5Page.class);
        assertEquals(grouped, text(step25, R.id.user_bank_card_num));
        step2_5(step25, "123", valid, phone);
        waitFor(SigningTest::started);
        // The contract id is read from the current user's data. For old users Step1 fills it, and
        // the new-user test stores it itself.
        return step3To4(card, contractId());
    }

    static int contractId() {
        return UserInfoData.getInstance().getUserInfoIntValue(UserInfoData.getInstance().getCurrentUserId(), "contractId");
    }

    static String token() {
        return UserInfoData.getInstance().getUserInfoStrValue(UserInfoData.getInstance().getCurrentUserId(), "userAccessToken");
    }

    static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldUserSignsAContractThroughEveryStep() throws Exception {
        loginOldUser(phone());
        BusinessStep2Page step2 = step1("王小明", idCard());
        // For this user, Step1 passes a 48-hour deadline on to Step2.
        assertEquals(48, step2.getIntent().getIntExtra("deadline", 0));
        int contractId = contractId();
        assertTrue(contractId > 0);

        BusinessProcessSuccessPage success = sign(step2, 0, "6258011234567890", "6258 0112 3456 7890", "0828",
                "13900001111");
        String number = text(success, R.id.contract_num);
        // The contract number must start with ZB and end with the id padded to six digits: id 42
        // must end in 000042.
        assertTrue(number, number.startsWith("ZB") && number.endsWith(String.format("%06d", contractId)));
        click(success, R.id.bottom_btn);
        nextStarted(HomePageActivity.class);
        assertTrue(success.isFinishing());
    }

    @Test
    public void newUserSignsAContractFromTheNewNumber() throws Exception {
        Intent notes = new Intent(RuntimeEnvironment.getApplication(), BusinessProcessNotesPage.class)
                .putExtra("userType", "newUserType");
        click(Robolectric.buildActivity(BusinessProcessNotesPage.class, notes).setup().get(), R.id.bottom_btn);
        nextStarted(com.talridex.zerobuyphone.processnewcard.SelectNewCardPage.class);

        // what SelectNewCardLoginPage does with the number chosen: phoneNumberApplication, then Step2
        org.json.JSONArray free = new JSONObject(http("GET", "/zerobuyphone/phoneNumbers?pageSize=100"))
                .getJSONArray("numbers");
        // The counter also picks which free number is used. With seq at 1234563 and 100 free
        // numbers, index 63 is taken.
        String number = free.getJSONObject(seq % free.length()).getString("phoneNumber");
        String name = "李新", id = idCard();
        AtomicReference<Object> reply = new AtomicReference<Object>();
        // newCardLogin returns the token, the new contract's id and the deadline. The test stores
        // what the login page would store before it builds Step2.
        UserLoginClient.createInterface().newCardLogin(number, 105, 1013, name, id, callback(reply));
        waitFor(() -> reply.get() != null);
        JSONObject items = new JSONObject(reply.get().toString());
        String userId = String.valueOf((int) items.getDouble("userId"));
        RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE).edit()
                .putBoolean("loginStatus", true).putString("userType", "newUserType").commit();
        UserInfoData data = UserInfoData.getInstance();
        data.putUserId(userId);
        data.putUserInfoValue(userId, items.getString("userAccessToken"), "userAccessToken");
        data.putUserInfoValue(userId, (int) items.getDouble("contractId"), "contractId");
        data.putUserInfoValue(userId, name, "userName");
        data.putUserInfoValue(userId, id, "idCardNumber");
        data.putUserInfoValue(userId, number, "userPhoneNumber");
        data.putUserInfoValue(userId, "newUserType", "userType");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessStep2Page.class)
                .putExtra("userType", "newUserType").putExtra("deadline", (int) items.getDouble("deadline"))
                .putExtra("IsFromHomePage", true);
        BusinessStep2Page step2 = Robolectric.buildActivity(BusinessStep2Page.class, intent).setup().get();

        // The bank at index 2 is chosen; this 19-digit card shows with a last group of three
        // digits.
        sign(step2, 2, "6260021234567890123", "6260 0212 3456 7890 123", "1230", number);
    }

    /** Bank and card number rules of Step2: the BINs of the bank, the last bank takes any, length, spacing, empty field. */
    @Test
    public void step2ChecksTheCardNumber() throws Exception {
        loginOldUser(phone());
        // Step2 is built directly with a 48-hour deadline, which the alert's message must quote.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessStep2Page.class)
                .putExtra("userType", "oldUserType").putExtra("deadline", 48);
        BusinessStep2Page step2 = Robolectric.buildActivity(BusinessStep2Page.class, intent).setup().get();
        waitFor(() -> step2.alert != null);
        assertTrue(((TextView) step2.alert.findViewById(android.R.id.message)).getText().toString().contains("请于48小时内"));
        step2.alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        EditText edit = ((InputEditComponent) step2.findViewById(R.id.card_input_edit)).getEditText();

        // The empty field is sent first through the editor action, before any bank is chosen, and
        // then through Next after one is chosen. Both give the same prompt.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE); // empty field: refused, not crashed on
        toast(step2.getString(R.string.str_input_card_num));
        click(step2, 300000); // the first bank
        click(step2, R.id.bottom_btn);
        toast(step2.getString(R.string.str_input_card_num));
        type(step2, R.id.card_input_edit, "6258011234567");
        // Thirteen digits are too short for a card, so Next below refuses them.
        assertEquals("6258 0112 3456 7", edit.getText().toString());
        click(step2, R.id.bottom_btn);
        toast("请输入正确的银行卡卡号");
        // The field is cleared directly, because type only inserts text.
        edit.setText("");
        // Twenty digits are typed; the field stops at nineteen and drops the last 4.
        type(step2, R.id.card_input_edit, "62590112345678901234");
        assertEquals("6259 0112 3456 7890 123", edit.getText().toString()); // 19 digits at most
        click(step2, R.id.bottom_btn);
        toast("输入的卡号与选择的银行不一致"); // the second bank's BIN
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(step2, 300002); // the last bank takes any number
        click(step2, R.id.bottom_btn);
        // The number passed on is the digits alone, without the grouping spaces.
        assertEquals("6259011234567890123", nextStarted(BusinessStep2_5Page.class).getStringExtra("bankCardNumber"));
    }

    /** Step2_5: the month of the valid period, then the server's refusal shown (a card of no bank's BIN). */
    @Test
    public void step2_5ChecksTheMonthAndShowsTheServerError() throws Exception {
        loginOldUser(phone());
        step2(step1("赵六", idCard()), 2, "6222001234567890");
        BusinessStep2_5Page page = openNext(BusinessStep2_5Page.class);
        // Valid periods are read as month then year. The 13 in 1328 is out of range, as is the 00
        // in 0028; 1228 passes and reaches the server.
        step2_5(page, "123", "1328", "13900001111");
        toast("请输入正确的日期格式");
        ((InputEditComponent) page.findViewById(R.id.valid_period_edit)).getEditText().setText("");
        type(page, R.id.valid_period_edit, "0028");
        click(page, R.id.bottom_btn);
        toast("请输入正确的日期格式");
        // A refused format never opens the loading dialog, so the field is still null.
        assertNull(page.loadingDialog);
        ((InputEditComponent) page.findViewById(R.id.valid_period_edit)).getEditText().setText("");
        type(page, R.id.valid_period_edit, "1228");
        click(page, R.id.bottom_btn);
        // The loading dialog closes when the server replies. Its refusal appears as a toast, and
        // nothing starts.
        waitFor(() -> !page.loadingDialog.isShowing());
        toast("不支持该银行卡");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Step2 without the card list: its loading dialog closes; back asks before leaving, and stays. */
    @Test
    public void step2ClosesTheLoadingOfAFailedListAndAsksBeforeLeaving() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Requests to this address fail. The endpoint is restored in finally, so later tests reach
        // the server even if the wait fails.
        apiAt("http://127.0.0.1:9");
        BusinessStep2Page step2;
        try {
            step2 = Robolectric.buildActivity(BusinessStep2Page.class,
                    new Intent(app, BusinessStep2Page.class).putExtra("userType", "oldUserType")).setup().get();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            apiAt(endpoint);
        }
        toast("获取银行卡列表数据失败");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Both halves of a back press are sent, key down and then key up.
        step2.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        step2.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(step2.isExit.isShowing() && !step2.isFinishing());
    }

    /** Step3 → Step4, back, Next again: the three uploads run again and Step4 gets each photo in its place. */
    @Test
    public void step3UploadsAgainAfterComingBackFromStep4() throws Exception {
        loginOldUser(phone());
        step1("吴九", idCard());
        // Step3 is built on its own after step1, which leaves the contract id set for the uploads.
        BusinessStep3Page step3 = Robolectric.buildActivity(BusinessStep3Page.class, new Intent(
                RuntimeEnvironment.getApplication(), BusinessStep3Page.class).putExtra("userType", "oldUserType"))
                .setup().get();
        photo(step3, R.id.btn_identity_face_photo);
        photo(step3, R.id.btn_owner_face_photo);
        photo(step3, R.id.btn_bank_card_face_photo);
        // Each pass consumes the Step4 it starts through openNext, so the second wait sees only
        // the new start.
        for (int i = 0; i < 2; i++) {
            click(step3, R.id.bottom_btn);
            waitFor(SigningTest::started);
            BusinessStep4Page step4 = openNext(BusinessStep4Page.class);
            assertTrue(step4.idCardFrontPhoto.contains("-1-") && step4.idCardBackPhoto.contains("-2-")
                    && step4.bankCardFrontPhoto.contains("-3-"));
        }
    }

    // ---- supplement, failure page, the device photo service ----

    /** The back office sends the contract back (status 4) for the items of redo; the page opens on the home page's data. */
    static InformationSupplementPage supplement(String redo) throws Exception {
        // Status 4 with a comma-separated redo list, such as idCardFront,bankCardFront, sends the
        // contract back for those items.
        http("POST", "/admin/contractStatus?contractId=" + contractId() + "&status=4&redo=" + redo);
        AtomicReference<Object> reply = new AtomicReference<Object>();
        ApiClient.getApiClient(token()).getContractInfo(Integer.parseInt(UserInfoData.getInstance().getCurrentUserId()),
                callback(reply));
        waitFor(() -> reply.get() != null);
        // The fetched contract is parsed and stored where the home page keeps its data. The page
        // is built with no intent and reads the contract from there.
        HomePageDataUtils.getInstance().setContractData(HomePageDataUtils.getInstance().initContractData(reply.get().toString()));
        return Robolectric.buildActivity(InformationSupplementPage.class).setup().get();
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * A signed contract sent back three times: ID and card photos (two slots, the second for the card,
     * both uploaded) → success; phone and address alone (no slot, a direct commit) → success; a
     * supplement the server no longer takes → the failure page.
     */
    @Test
    public void supplementGivesOnlyThePendingItems() throws Exception {
        loginOldUser(phone());
        sign(step1("孙七", idCard()), 1, "6259011234567890", "6259 0112 3456 7890", "0130", "13900004444");

        InformationSupplementPage page = supplement("idCardFront,bankCardFront");
        // The two photo items fill the first two slots in order, ID front first and bank card
        // front second. The third slot and the delivery fields are hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.second_photo_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.third_photo_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.delivery_phone_number_edit).getVisibility());
        assertEquals(page.getString(R.string.str_identity_face_photo), text(page, R.id.first_photo_text));
        assertEquals(page.getString(R.string.str_bank_card_face_photo), text(page, R.id.second_photo_text));
        photo(page, R.id.btn_identity_face_photo);
        // Tiles keep their layout ids, so btn_owner_face_photo is the second slot, here holding
        // the bank card.
        photo(page, R.id.btn_owner_face_photo);
        // No row is inserted through the content resolver, so the photos are not added to the
        // media store.
        assertTrue(shadowOf(page.getContentResolver()).getInsertStatements().isEmpty());
        click(page, R.id.bottom_btn);
        waitFor(SigningTest::started);
        assertTrue(text(openNext(BusinessProcessSuccessPage.class), R.id.contract_num).startsWith("ZB"));
        // The accepted supplement leaves the contract at status 3 in the stored home data.
        assertEquals(3, HomePageDataUtils.getInstance().getContractData().getContractStatus());

        page = supplement("contactTel,address");
        assertEquals(View.GONE, page.findViewById(R.id.first_photo_layout).getVisibility());
        type(page, R.id.delivery_phone_number_edit, "13900003333");
        type(page, R.id.delivery_address_edit, "上海市浦东新区二号");
        click(page, R.id.bottom_btn);
        waitFor(SigningTest::started);
        openNext(BusinessProcessSuccessPage.class);

        page = supplement("contactTel");
        // The server status is moved to 2 after the page has opened. The page still offers the
        // field, but the commit is refused.
        http("POST", "/admin/contractStatus?contractId=" + contractId() + "&status=2");
        type(page, R.id.delivery_phone_number_edit, "13900003333");
        click(page, R.id.bottom_btn);
        waitFor(SigningTest::started);
        nextStarted(BusinessSigningFailurePage.class);
    }

    /** Step4's commit refused (a card the server never authenticated) → the failure page; its buttons. */
    @Test
    public void refusedCommitsOpenTheFailurePage() throws Exception {
        loginOldUser(phone());
        BusinessStep2Page step2 = step1("周八", idCard());
        // Waiting for Step2's alert lets Step1's contract and Step2's loading finish before Step4
        // is built.
        waitFor(() -> step2.alert != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessStep4Page.class)
                .putExtra("userType", "oldUserType").putExtra("bankCardNumber", "6258011234567890");
        BusinessStep4Page step4 = Robolectric.buildActivity(BusinessStep4Page.class, intent).setup().get();
        type(step4, R.id.delivery_phone_number_edit, "13900002222");
        type(step4, R.id.delivery_address_edit, "北京市海淀区一号");
        click(step4, R.id.bottom_btn);
        waitFor(SigningTest::started);
        BusinessSigningFailurePage failure = openNext(BusinessSigningFailurePage.class);
        click(failure, R.id.change_bank_card_btn);
        // Changing the card reopens Step2 for the same user type and finishes the failure page.
        Intent cardChoice = nextStarted(BusinessStep2Page.class);
        assertEquals("oldUserType", cardChoice.getStringExtra("userType"));
        assertTrue(failure.isFinishing());
        // Retry is tried on a fresh failure page with no intent; it only finishes the page.
        failure = Robolectric.buildActivity(BusinessSigningFailurePage.class).setup().get();
        click(failure, R.id.retry_btn);
        assertTrue(failure.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A phone without external storage: the photo goes to the app's cache, and the viewer opens it there. */
    @Test
    public void step3ViewsThePhotoWithoutExternalStorage() throws Exception {
        // Overrides, for this test only, the mounted state set before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        android.app.Application app = RuntimeEnvironment.getApplication();
        BusinessStep3Page step3 = Robolectric.buildActivity(BusinessStep3Page.class,
                new Intent(app, BusinessStep3Page.class).putExtra("userType", "oldUserType")).setup().get();
        photo(step3, R.id.btn_identity_face_photo);
        click(step3, R.id.btn_identity_face_photo);
        click(step3, ShadowDialog.getLatestDialog().findViewById(R.id.view_photo_btn));
        Intent view = nextStarted(PhotoViewActivity.class);
        // The viewer gets a plain file path under the cache directory, not a content URI.
        assertEquals(new File(app.getCacheDir(), "idTemp.jpg").getPath(), view.getStringExtra("keyPhotoUri"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get();
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.photo_view)).getDrawable());
    }

    /** ContextImpl as a device runs this app (targetSdk 19): an implicit service intent is bound, not refused. */
    @Implements(className = "android.app.ContextImpl")
    public static class DeviceContextImpl extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
            // Android refuses implicit service intents for apps targeting API 21 and up. Below
            // that the check is skipped, so binding works as it does on the device.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
                super.validateServiceIntent(service);
            }
        }
    }

    /** No camera app: the device photo service (WeiposProvider) takes the photo; then view it and retake it. */
    @Test
    @Config(shadows = DeviceContextImpl.class)
    public void step3TakesThePhotoWithTheDeviceServiceViewsAndRetakes() throws Exception {
        // Here app.sdk is a package name, because the local variable app is declared only below. A
        // variable of that name in scope at this point would hide the package.
        java.lang.reflect.Field instance = app.sdk.impl.WeiposProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The singleton is cleared so the provider is created afresh for this test; it is cleared
        // again at the end.
        instance.set(null, null);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Binding BizService by its component returns the binder of a service created here, in the
        // test's own process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BizService.class),
                Robolectric.buildService(BizService.class).create().get().onBind(null));
        // With activity checking on, starting an activity that nothing resolves throws, so no
        // camera app can take the photo.
        shadowOf(app).checkActivities(true);
        Intent intent = new Intent(app, BusinessStep3Page.class).putExtra("userType", "oldUserType")
                .putExtra("bankCardNumber", "6258011234567890");
        BusinessStep3Page step3 = Robolectric.buildActivity(BusinessStep3Page.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(step3.mPhotoGraph);

        click(step3, R.id.btn_identity_face_photo);
        click(step3, ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn));
        // The device service takes the photo without a capture intent, so the crop activity is the
        // next one started.
        crop(step3);
        assertNotNull(((android.widget.ImageView) step3.findViewById(R.id.img_identity_face_photo)).getDrawable());

        click(step3, R.id.btn_identity_face_photo);
        android.app.Dialog viewDialog = ShadowDialog.getLatestDialog();
        click(step3, viewDialog.findViewById(R.id.view_photo_btn));
        Intent view = nextStarted(PhotoViewActivity.class);
        // With storage mounted, the photo is in the external cache directory, unlike in the
        // no-storage test.
        assertEquals(new File(app.getExternalCacheDir(), "idTemp.jpg").getPath(), view.getStringExtra("keyPhotoUri"));
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get();
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.photo_view)).getDrawable());
        click(viewer, R.id.photo_view);
        // The viewer's result is handed back to the page by hand, and the view dialog must be
        // closed afterwards.
        shadowOf(step3).receiveResult(view, shadowOf(viewer).getResultCode(), null);
        assertTrue(!viewDialog.isShowing());

        click(step3, R.id.btn_identity_face_photo);
        // Retaking goes through the device service again and ends in the crop activity.
        click(step3, ShadowDialog.getLatestDialog().findViewById(R.id.retake_photo_btn));
        crop(step3);
        instance.set(null, null);
    }
}
