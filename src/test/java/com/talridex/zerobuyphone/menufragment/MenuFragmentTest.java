/*
 * Robolectric tests of the home page's slide-out menu. Each test opens the menu from the title
 * button, taps rows by position through menuRow, and checks which page replaces the content, which
 * activity or dialog starts, and what the rows show. The row positions used are 0 home, 1 charge
 * client, 2 contracts history, 3 notices, 5 user guide, 7 about, 8 log in or out, and 10 hotline.
 * Signed-in cases call logIn before startHome, so the home page is built already signed in.
 * started pops the application's queue of started activities, so each call takes one intent.
 */
package com.talridex.zerobuyphone.menufragment;

import static com.talridex.zerobuyphone.HomePageActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.about.AboutFragment;
import com.talridex.zerobuyphone.contractshistory.ContractsHistoryFragment;
import com.talridex.zerobuyphone.homepage.HomePageFragment;
import com.talridex.zerobuyphone.login.LoginTest;
import com.talridex.zerobuyphone.login.OldUserLoginActivity;
import com.talridex.zerobuyphone.notificationcenter.NotificationCenterFragment;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.userguide.UserGuideFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;

public class MenuFragmentTest extends AppTestBase {

    /**
     * Sends the form as a UTF-8 body to the test server and returns the reply body as UTF-8 text.
     * The form is sent with no URL encoding, so callers pass only values that need none, such as
     * digit-only phone numbers and codes. An error status makes getInputStream throw, which fails
     * the calling test.
     */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A user of the server signed in by SMS code, stored as the login page stores one. */
    static void logIn(String phone) throws Exception {
        // The server is asked to send a code, and the code is then read back from its admin
        // endpoint, since no SMS arrives in a test.
        post("/authService/sendVerificationCode", "phoneNumber=" + phone);
        String code = new JSONObject(http("GET", "/admin/lastCode?phoneNumber=" + phone)).getString("code");
        JSONObject user = new JSONObject(post("/authService/checkVerificationCode",
                "phoneNumber=" + phone + "&code=" + code));
        // The id is read as a double and cast to int, so a JSON number such as 42 or 42.0 becomes
        // the string "42".
        String id = Integer.toString((int) user.getDouble("userId"));
        // commit rather than apply writes the flags at once, so they are in place before startHome
        // reads them.
        prefs().edit().putBoolean("loginStatus", true).putString("userType", "oldUserType").commit();
        UserInfoData.getInstance().putUserId(id);
        // The access token is stored under the same id just set as the current user.
        UserInfoData.getInstance().putUserInfoValue(id, user.getString("userAccessToken"), "userAccessToken");
    }

    /**
     * getChildAt counts laid-out children, so row equals the adapter position only while the menu
     * list is scrolled to the top.
     */
    static float titleSize(HomePageActivity home, int row) {
        return ((TextView) home.getMenuFrag().getListView().getChildAt(row).findViewById(R.id.row_title)).getTextSize();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void titleButtonOpensTheMenuAndRowsSwitchPages() throws Exception {
        HomePageActivity home = startHome();
        content(home).getView().findViewById(R.id.title_bar_left_menu).performClick();
        assertTrue(home.getMenu().isMenuShowing());
        assertEquals(20f, titleSize(home, 0), 0.1f); // the current page's row stands out
        assertEquals(16f, titleSize(home, 5), 0.1f);

        menuRow(home, 5);
        assertFalse(home.getMenu().isMenuShowing());
        assertTrue(content(home) instanceof UserGuideFragment);
        // The menu is reopened here so the highlighted row can be checked again: the guide row is
        // now large and the home row is back to normal size.
        content(home).getView().findViewById(R.id.title_bar_left_menu).performClick();
        assertEquals(20f, titleSize(home, 5), 0.1f);
        assertEquals(16f, titleSize(home, 0), 0.1f);

        menuRow(home, 3);
        assertTrue(content(home) instanceof NotificationCenterFragment);
        ViewGroup notices = (ViewGroup) content(home).getView().findViewById(R.id.home_content_view);
        // The notices list is added only after the server replies, so the test waits for a
        // ListView as the last child of the content frame before leaving the page.
        waitFor(() -> notices.getChildCount() > 0 && notices.getChildAt(notices.getChildCount() - 1) instanceof ListView);
        menuRow(home, 7);
        assertTrue(content(home) instanceof AboutFragment);
        menuRow(home, 0);
        assertTrue(content(home) instanceof HomePageFragment);
    }

    @Test
    public void loggedOutRowsAskForLogin() throws Exception {
        HomePageActivity home = startHome();
        // Row 2, tapped while logged out, must start the login page for result code 102 and set
        // history_contract_login, while the content stays on the home page.
        menuRow(home, 2);
        Intent login = started();
        assertEquals(OldUserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(102, shadowOf(home).getNextStartedActivityForResult().requestCode);
        assertTrue(prefs().getBoolean("history_contract_login", false));
        assertTrue(content(home) instanceof HomePageFragment);

        menuRow(home, 8);
        assertEquals(OldUserLoginActivity.class.getName(), started().getComponent().getClassName());
        // The row's tag carries its label, which reads as the login text while no user is signed
        // in.
        assertEquals("登录", ((MenuItem) home.getMenuFrag().getListAdapter().getItem(8)).tag);
    }

    @Test
    public void loggedInRowsOpenHistoryAndLogOut() throws Exception {
        logIn("13970000001");
        HomePageActivity home = startHome();
        LoginTest.settled();
        // Signed in, row 8 is expected to show the logout label instead.
        assertEquals("退出登录", ((MenuItem) home.getMenuFrag().getListAdapter().getItem(8)).tag);
        menuRow(home, 2);
        assertTrue(content(home) instanceof ContractsHistoryFragment);
        // The history page is done loading once its contract list exists and has an adapter.
        waitFor(() -> home.findViewById(R.id.contract_listview) != null
                && ((ListView) home.findViewById(R.id.contract_listview)).getAdapter() != null);
        menuRow(home, 0);
        LoginTest.settled();

        menuRow(home, 8);
        // Logging out first shows a confirmation dialog; only its positive button clears the
        // session.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The default here is true, so the check passes only if loginStatus was written as false.
        assertFalse(prefs().getBoolean("loginStatus", true));
        assertEquals("登录", ((MenuItem) home.getMenuFrag().getListAdapter().getItem(8)).tag);
    }

    /** The menu, row 8, logged out: the SMS-code login; its result comes back to the home page. */
    static void logInFromTheMenu(HomePageActivity home) throws Exception {
        // Drives the whole login: it opens the menu, taps row 8, enters a phone number and the
        // code the server issued, taps login, and then goes back so the login page's result
        // returns to the home page.
        content(home).getView().findViewById(R.id.title_bar_left_menu).performClick();
        assertTrue(home.getMenu().isMenuShowing());
        menuRow(home, 8);
        ActivityController<OldUserLoginActivity> login = LoginTest.next(controller, OldUserLoginActivity.class);
        String phone = LoginTest.phone();
        LoginTest.sendCode(login.get(), phone);
        LoginTest.type(login.get(), R.id.message_input_edit, LoginTest.code(phone));
        login.get().findViewById(R.id.login_btn).performClick();
        LoginTest.back(controller, login.get());
        idle(300);
        LoginTest.settled();
    }

    @Test
    public void loginFromTheMenuOverAboutGoesHomeAndTheMenuKeepsWorking() throws Exception {
        // Logging in from the menu while About is shown must bring back the home page with its
        // login button hidden. The menu must still switch pages afterwards, and logging out must
        // show the button again with the menu closed.
        HomePageActivity home = startHome();
        menuRow(home, 7);
        assertTrue(content(home) instanceof AboutFragment);
        logInFromTheMenu(home);
        assertTrue(content(home) instanceof HomePageFragment);
        assertFalse(LoginTest.shown(home, R.id.login_button));

        menuRow(home, 0);
        assertTrue(content(home) instanceof HomePageFragment);
        assertFalse(home.getMenu().isMenuShowing());
        menuRow(home, 8);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(content(home) instanceof HomePageFragment);
        assertTrue(LoginTest.shown(home, R.id.login_button));
        assertFalse(home.getMenu().isMenuShowing());
    }

    @Test
    public void loginFromTheMenuOnTheHomePageClosesTheMenu() throws Exception {
        HomePageActivity home = startHome();
        logInFromTheMenu(home);
        assertFalse(LoginTest.shown(home, R.id.login_button));
        assertFalse(home.getMenu().isMenuShowing());
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void hotlineRowAsksThenDials() throws Exception {
        HomePageActivity home = startHome();
        // With the SIM reported ready the phone can dial; the tall screen set above lets row 10 be
        // laid out so it can be tapped.
        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        // hotlineCase holds the hotline row's position, which is expected to be 10 for this screen
        // size.
        assertEquals(10, home.getMenuFrag().hotlineCase);
        menuRow(home, 10);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否需要拨打客服热线?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent call = started();
        // Confirming the dialog must start a direct call to the hotline number, not just open the
        // dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    /** Rows handed back by the list for another position show that position's entry; row 1 starts the charge client. */
    @Test
    public void recycledRowsShowTheirEntryAndTheChargeRowStartsTheClient() throws Exception {
        HomePageActivity home = startHome();
        ListView list = home.getMenuFrag().getListView();
        MenuListAdapter rows = (MenuListAdapter) home.getMenuFrag().getListAdapter();
        // A view built for row 1 is passed back as the convertView for row 0, so the check proves
        // the adapter rebinds the title instead of keeping row 1's.
        View home0 = rows.getView(0, rows.getView(1, null, list), list);
        assertEquals("首页", ((TextView) home0.findViewById(R.id.row_title)).getText().toString());
        // Row 5, drawn into a view first built for row 4, must show its title and icon and hide
        // the border.
        View guide = rows.getView(5, rows.getView(4, null, list), list);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.row_title).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.row_icon).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.item_bordor).getVisibility());

        String charge = "com.talridex.easycharge";
        // Registers a launcher activity for the charge package so the package manager can resolve
        // it; row 1 must then start that activity's class.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(charge),
                ShadowResolveInfo.newResolveInfo("charge", charge, charge + ".Main"));
        menuRow(home, 1);
        assertEquals(charge + ".Main", started().getComponent().getClassName());
    }
}
