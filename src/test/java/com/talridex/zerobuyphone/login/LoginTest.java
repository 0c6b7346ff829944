/*
 * Drives login and logout across the home page, the old-user and new-user login screens and the
 * menu. The screens are chained through ActivityControllers with next and back, which pause the
 * starter, start the captured intent and hand the result back. Test users, SMS codes and contracts
 * are set up directly over HTTP against the server at endpoint. loggedIn writes the preferences
 * and UserInfoData that a login leaves, so a test can begin already logged in.
 */
package com.talridex.zerobuyphone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.menufragment.MenuItem;
import com.talridex.zerobuyphone.userdata.UserInfoData;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, logout (issue 8): old users by SMS code, new users by name and ID card. */
public class LoginTest extends AppTestBase {
    /** Phone numbers 1398xxxxxxx and ID numbers 990008 19900101 xxxx, new for each run. */
    private static int seq = (int) (System.currentTimeMillis() / 1000 % 1000000) * 10;

    /**
     * Each call bumps seq, which phone and idCard share, and keeps its last seven digits: with seq
     * at 1234560 the call returns 13981234561, eleven digits in all.
     */
    public static String phone() {
        return "1398" + String.format("%07d", ++seq % 10000000);
    }

    /**
     * Keeps the last four digits after the bump, giving 18 characters: with seq at 1234561 the
     * call returns 990008199001014562.
     */
    public static String idCard() {
        return "99000819900101" + String.format("%04d", ++seq % 10000);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
    }

    /** The home page past the first start, its data loaded. */
    public static ActivityController<HomePageActivity> home() throws Exception {
        // Sets HomePageDataUtils's static dataUtils field to null by reflection, dropping the
        // instance an earlier home page left there.
        Field data = HomePageDataUtils.class.getDeclaredField("dataUtils");
        data.setAccessible(true);
        data.set(null, null);
        prefs().edit().putBoolean("isFirstStart", false).commit();
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        // The wait ends once the login bar's button is in the view tree.
        waitFor(() -> home.get().findViewById(R.id.login_button) != null);
        return home;
    }

    /** The screen the app started last, over the starter, which pauses. */
    public static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        // The starter is paused, as it would be when covered, and the new screen is built from the
        // intent that was actually started, extras included.
        from.pause();
        return Robolectric.buildActivity(type, nextStarted(type)).setup();
    }

    /** The started screen ends: its result goes to the starter, which resumes. */
    public static void back(ActivityController<?> to, Activity done) {
        // receiveResult delivers the finished screen's result code and data to the starter's
        // onActivityResult; the starter then resumes, and the looper runs whatever that queued.
        waitFor(done::isFinishing);
        shadowOf(to.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        to.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    public static void sendCode(OldUserLoginActivity login, String phone) {
        type(login, R.id.phone_input_edit, phone);
        login.findViewById(R.id.get_message_btn).performClick();
        // The wait ends when the screen's isMessageSend field turns true.
        waitFor(() -> login.isMessageSend);
    }

    public static String code(String phone) throws Exception {
        // Reads the last code the server issued for this phone from its admin endpoint.
        return new JSONObject(http("GET", "/admin/lastCode?phoneNumber=" + phone)).getString("code");
    }

    /** A form POST to the server stand-in, with the user's token when given; the reply as JSON. */
    static JSONObject post(String path, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("userAccessToken", token);
        }
        StringBuilder body = new StringBuilder();
        // form holds name and value pairs, so its count must be even. Values are URL-encoded but
        // names are not, and an ampersand goes before every pair but the first: (phoneNumber, p,
        // code, 1234) becomes phoneNumber=p&code=1234.
        for (int k = 0; k < form.length; k += 2) {
            body.append(k == 0 ? "" : "&").append(form[k]).append('=').append(URLEncoder.encode(form[k + 1], "UTF-8"));
        }
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** An old user (phone and SMS code) the server knows; with a name, also a current contract (model 4). */
    public static JSONObject oldUser(String phone, String name) throws Exception {
        post("/authService/sendVerificationCode", null, "phoneNumber", phone);
        // The server's reply to a correct code is the user's JSON, holding the userId and
        // userAccessToken that contract and loggedIn read.
        JSONObject user = post("/authService/checkVerificationCode", null, "phoneNumber", phone, "code", code(phone));
        if (name != null) {
            contract(user, name, idCard());
        }
        return user;
    }

    static void contract(JSONObject user, String name, String id) throws Exception {
        post("/zerobuyphone/users/" + user.getInt("userId") + "/contracts", user.getString("userAccessToken"),
                "edId", "107", "bpId", "1019", "userName", name, "idCardNumber", id);
    }

    /** What the login page keeps of a logged-in old user. */
    public static void loggedIn(JSONObject user, String phone) throws Exception {
        // The stored flags mark an old user as logged in; the id, token and phone go into
        // UserInfoData under the user's id.
        prefs().edit().putBoolean("loginStatus", true).putString("userType", "oldUserType").commit();
        String id = String.valueOf(user.getInt("userId"));
        UserInfoData.getInstance().putUserId(id);
        UserInfoData.getInstance().putUserInfoValue(id, user.getString("userAccessToken"), "userAccessToken");
        UserInfoData.getInstance().putUserInfoValue(id, phone, "userPhoneNumber");
    }

    /** The home page's contract request has come back. */
    public static void settled() {
        // Waits for the newest dialog to close; a dialog must have been shown first.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    public static boolean shown(Activity page, int id) {
        // isShown also needs every ancestor to be visible, so a view hidden along with its parent
        // counts as not shown.
        return page.findViewById(id) != null && page.findViewById(id).isShown();
    }

    /** The login button shows that it takes no click. */
    static boolean greyed(Activity login) {
        // Compares the button's background with the resource id of the unclickable drawable.
        return shadowOf(login.findViewById(R.id.login_btn).getBackground()).getCreatedFromResId() == R.drawable.bottom_btn_unclick;
    }

    static String menuRow(HomePageActivity home, int position) {
        return ((MenuItem) home.getMenuFrag().getListAdapter().getItem(position)).tag;
    }

    @Test
    public void oldUserLogsInWithTheSmsCode() throws Exception {
        ActivityController<HomePageActivity> home = home();
        home.get().findViewById(R.id.login_button).performClick();
        ActivityController<OldUserLoginActivity> login = next(home, OldUserLoginActivity.class);
        String phone = phone();
        sendCode(login.get(), phone);
        type(login.get(), R.id.message_input_edit, code(phone));
        login.get().findViewById(R.id.login_btn).performClick();

        // The login screen's result reaches the home page before its code, 102, is checked.
        back(home, login.get());
        assertEquals(102, shadowOf(login.get()).getResultCode());
        settled();
        assertFalse(shown(home.get(), R.id.login_button));
        assertEquals("退出登录", menuRow(home.get(), 8));
        UserInfoData user = UserInfoData.getInstance();
        assertEquals(phone, user.getUserInfoStrValue(user.getCurrentUserId(), "userPhoneNumber"));
        assertEquals(32, user.getUserInfoStrValue(user.getCurrentUserId(), "userAccessToken").length());
    }

    @Test
    public void newUserLoginReachesTheHomePage() throws Exception {
        String name = "新用户" + (seq % 1000), id = idCard();
        // The server first gets the user by name and ID card, then a contract, so the login screen
        // below finds a known user.
        contract(post("/zerobuyphone/authService/loginByIdcard", null, "userName", name, "idCardNumber", id), name, id);

        ActivityController<HomePageActivity> home = home();
        home.get().findViewById(R.id.login_button).performClick();
        ActivityController<OldUserLoginActivity> login = next(home, OldUserLoginActivity.class);
        login.get().findViewById(R.id.new_phone_login_text).performClick();
        ActivityController<NewUserLoginActivity> newLogin = next(login, NewUserLoginActivity.class);
        type(newLogin.get(), R.id.user_name_input_edit, name);
        type(newLogin.get(), R.id.user_num_input_edit, id);
        newLogin.get().findViewById(R.id.login_btn).performClick();

        // Results travel back one screen at a time: the new-user screen's result goes to the
        // old-user screen, then that screen's result goes to the home page.
        back(login, newLogin.get());
        back(home, login.get());
        assertEquals(102, shadowOf(login.get()).getResultCode());
        waitFor(() -> shown(home.get(), R.id.user_name));
        assertEquals(name, ((TextView) home.get().findViewById(R.id.user_name)).getText().toString());
        assertEquals("newUserType", prefs().getString("userType", null));
    }

    @Test
    public void logoutFromTheMenuBringsBackTheLoginBar() throws Exception {
        String phone = phone();
        loggedIn(oldUser(phone, null), phone);
        ActivityController<HomePageActivity> home = home();
        // The home page starts already logged in, so its contract request's dialog must close
        // before the bar is checked.
        settled();
        assertFalse(shown(home.get(), R.id.login_button));

        ListView menu = home.get().getMenuFrag().getListView();
        // Menu row 8 is the logout entry while logged in; clicking it asks for confirmation first.
        menu.performItemClick(null, 8, 8);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home.get(), R.id.login_button));
        assertEquals("登录", menuRow(home.get(), 8));
        assertFalse(prefs().getBoolean("loginStatus", true));
    }

    /** Phone of 11 digits and a code of 4 or more, sent first; the server checks the code. */
    @Test
    public void oldUserLoginChecksItsInput() throws Exception {
        OldUserLoginActivity login = Robolectric.buildActivity(OldUserLoginActivity.class).setup().get();
        String phone = phone();
        // With ten digits, the phone check fails before any code is requested.
        type(login, R.id.phone_input_edit, phone.substring(0, 10));
        login.findViewById(R.id.get_message_btn).performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_input_edit, phone);
        type(login, R.id.message_input_edit, "123");
        // A three-digit code keeps the button greyed, so the text checked after the click matches
        // the earlier toast.
        assertTrue(greyed(login));
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.message_input_edit, "1234");
        assertFalse(greyed(login));
        login.findViewById(R.id.login_btn).performClick();
        // With valid input but no code requested, the screen refuses locally, and the server holds
        // no code for this phone.
        assertEquals("请先获取短信验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(new JSONObject(http("GET", "/admin/lastCode?phoneNumber=" + phone)).isNull("code"));

        sendCode(login, phone);
        // Picks a six-digit code that differs from the real one.
        String wrong = code(phone).equals("123456") ? "654321" : "123456";
        type(login, R.id.message_input_edit, wrong);
        login.findViewById(R.id.login_btn).performClick();
        // The server's answer arrives asynchronously, so the test waits for the toast, and the
        // screen stays open.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /** A name (the field takes 20 characters) and an ID of 18; the server checks the ID's birth date. */
    @Test
    public void newUserLoginChecksItsInput() throws Exception {
        NewUserLoginActivity login = Robolectric.buildActivity(NewUserLoginActivity.class).setup().get();
        type(login, R.id.user_num_input_edit, idCard());
        // An ID without a name keeps the button greyed; a name enables it, and a 17-character ID
        // greys it again.
        assertTrue(greyed(login));
        type(login, R.id.user_name_input_edit, "名字");
        assertFalse(greyed(login));
        type(login, R.id.user_num_input_edit, idCard().substring(1));
        assertTrue(greyed(login));
        // Eighteen characters pass the screen's own check, but the birth-date digits 19901301
        // carry month 13, which the server rejects with a format toast.
        type(login, R.id.user_num_input_edit, "99000819901301" + "0001");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "身份证号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }
}
