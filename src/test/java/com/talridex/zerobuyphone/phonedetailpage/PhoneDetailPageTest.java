/*
 * Robolectric tests that drive PhoneDetailPage for several model ids and follow where it sends the
 * user. Each test builds the page through detail, which waits until the model view exists. It then
 * fires clicks through click, which clears the page's double-click guard and advances the main
 * looper. The dialog and choose helpers open the edition and plan choice dialog from its bar and
 * confirm a plan. The tests then read the page's edid and bpid fields, toasts, and the activity
 * started next. State shared between calls includes ShadowDialog's latest dialog, the
 * Configuration singleton that bizUserType rewrites, and the static PhoneDetailPage.editions that
 * one test edits in place.
 */
package com.talridex.zerobuyphone.phonedetailpage;

import static com.talridex.zerobuyphone.login.LoginTest.code;
import static com.talridex.zerobuyphone.login.LoginTest.next;
import static com.talridex.zerobuyphone.login.LoginTest.oldUser;
import static com.talridex.zerobuyphone.login.LoginTest.phone;
import static com.talridex.zerobuyphone.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.app.Configuration;
import com.talridex.zerobuyphone.businesspages.BusinessProcessNotesPage;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;
import com.talridex.zerobuyphone.homepage.dialog.LoginDialog;
import com.talridex.zerobuyphone.login.LoginTest;
import com.talridex.zerobuyphone.login.OldUserLoginActivity;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailEditions;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The phone detail page, its sub-pages, the choice dialog and the buy button (issue 8). */
public class PhoneDetailPageTest extends AppTestBase {

    /** The detail page of a model, as a phone card or a type-2 ad opens it. */
    static ActivityController<PhoneDetailPage> detail(int modelId) {
        // setup() takes the activity through create, start and resume. The wait then blocks until
        // the phone_model view can be found, so callers get a page whose model, price and ad views
        // are already filled.
        ActivityController<PhoneDetailPage> page = Robolectric.buildActivity(PhoneDetailPage.class,
                new Intent().putExtra("model_id", modelId)).setup();
        waitFor(() -> page.get().findViewById(R.id.phone_model) != null);
        return page;
    }

    /** A click past the page's 600 ms guard against double clicks. */
    static void click(PhoneDetailPage page, View view) {
        // Zeroing the stored click time makes every helper click look far from the previous one.
        // Without it, two clicks in a row would fall inside the 600 ms window and the second would
        // be ignored.
        page.mLastClickTime = 0;
        view.performClick();
        // Runs the main-looper tasks due within the next 400 ms of simulated time, so dialogs and
        // delayed UI updates triggered by the click exist before the test looks for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * performItemClick runs the grid's item-click listener as a real tap would, with the position
     * also passed as the row id. getChildAt(position) only works while that row is among the
     * grid's laid-out children.
     */
    static void tap(View dialog, int grid, int position) {
        AdapterView<?> view = (AdapterView<?>) dialog.findViewById(grid);
        view.performItemClick(view.getChildAt(position), position, position);
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Casts the child row straight to TextView, so this helper only fits grids whose item view is
     * a bare TextView, such as the edition grid.
     */
    static TextView item(View dialog, int grid, int position) {
        return (TextView) ((ViewGroup) dialog.findViewById(grid)).getChildAt(position);
    }

    /** Opens the choice dialog from the bar; its root view. */
    static View dialog(PhoneDetailPage page) {
        // The page does not hand out its dialog, so it is taken from ShadowDialog's latest dialog.
        // The root view of the plan grid is the dialog's content root, which holds every grid and
        // button the tests need.
        click(page, page.findViewById(R.id.choose_mobile_plan_bar));
        return ShadowDialog.getLatestDialog().findViewById(R.id.mobile_plan_gridview).getRootView();
    }

    /** Plan at that position of the default edition, then OK. */
    static void choose(PhoneDetailPage page, int plan) {
        // Only the plan is tapped; the edition stays whichever the dialog opens on. The OK is the
        // bottom_btn inside the dialog, not the page's buy button.
        View dialog = dialog(page);
        tap(dialog, R.id.mobile_plan_gridview, plan);
        click(page, dialog.findViewById(R.id.bottom_btn));
    }

    static void bizUserType(String type) throws Exception {
        // Reads config.xml from the source tree and replaces every quoted "both" with the given
        // type before the Configuration singleton parses it. Any attribute whose value is "both"
        // changes, not only the Biz_usertype one.
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/config.xml")), StandardCharsets.UTF_8);
        Configuration.getInstance().readConfig(new ByteArrayInputStream(config.replace("\"both\"", "\"" + type + "\"").getBytes(StandardCharsets.UTF_8)));
    }

    static String loadedUrl(Activity page) {
        // The sub-page's WebView is the first child of content_view. The shadow reports the last
        // URL given to loadUrl, so the assertions check the address without any page content.
        return shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.content_view)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void detailPageShowsTheModelAndItsSubPages() {
        PhoneDetailPage page = detail(4).get();
        assertEquals("远山 A7", text(page, R.id.phone_model));
        assertEquals("999", text(page, R.id.phone_price));
        assertEquals("长续航 双卡双待", text(page, R.id.phone_ad_message));

        // Tapping the preview strip opens the picture pager. Model 4 has three images, and moving
        // to index 2 gives the third hint point the focused drawable. Clicking the indicator
        // finishes the pager.
        click(page, page.findViewById(R.id.phone_preview_img_scroll_view));
        PhoneDetailImageViewPager pictures = openNext(PhoneDetailImageViewPager.class);
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.view_pager_phone_img);
        assertEquals(3, pager.getAdapter().getCount());
        waitFor(() -> pager.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertNotNull(((ImageView) pager.findViewById(R.id.img_view_phone_preview)).getDrawable());
        pager.setCurrentItem(2);
        assertEquals(R.drawable.page_indicator_focused, shadowOf(pictures.mHintPoints[2].getBackground()).getCreatedFromResId());
        pictures.findViewById(R.id.phone_detail_img_indicator).performClick();
        assertTrue(pictures.isFinishing());

        click(page, page.findViewById(R.id.phone_ad_info));
        PhoneParamsPage params = openNext(PhoneParamsPage.class);
        // endpoint comes from AppTestBase. The parameter and intro pages build their URLs from the
        // model id in the intent, here 4.
        assertEquals(endpoint + "/zerobuyphone/phoneModels/4/parameters", loadedUrl(params));

        click(page, page.findViewById(R.id.see_detail_info_webview));
        MoreMobileDetailContentWebView intro = openNext(MoreMobileDetailContentWebView.class);
        assertEquals(endpoint + "/zerobuyphone/phoneModels/4/intro", loadedUrl(intro));

        // right_text sits inside the choice dialog, not on the page, so the dialog is opened
        // first. It leads to the plan list for operator code 0001.
        click(page, dialog(page).findViewById(R.id.right_text));
        MobilePlanListWebView plans = openNext(MobilePlanListWebView.class);
        assertEquals(endpoint + "/zerobuyphone/callpackage?operatorCode=0001", loadedUrl(plans));
    }

    /** Large screens show the intro as the page's second screen; leaving it disarms the tap that snaps back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void largeScreenIntroIsTheSecondScreen() {
        PhoneDetailPage page = detail(4).get();
        // snapToScreen(1) moves the page's scroll layout to its second screen. That is where the
        // phone_detail_webview loads the intro of model 4.
        page.mPhoneDetailScrollLayout.snapToScreen(1);
        WebView web = (WebView) page.findViewById(R.id.phone_detail_webview);
        assertEquals(endpoint + "/zerobuyphone/phoneModels/4/intro", shadowOf(web).getLastLoadedUrl());
        // The first top tap comes right after arriving on the second screen. The round trip
        // through screen 0 and back follows before the taps that the asserts check.
        tapTop(page, web);
        page.mPhoneDetailScrollLayout.snapToScreen(0);
        page.mPhoneDetailScrollLayout.snapToScreen(1);
        tapTop(page, web);
        // After returning to the second screen, one top tap still leaves mIsDetailPage true; only
        // the following tap sets it false.
        assertTrue(page.mIsDetailPage);
        tapTop(page, web);
        assertFalse(page.mIsDetailPage);
    }

    /** A tap at the top of the intro, past the page's 400 ms guard. */
    static void tapTop(PhoneDetailPage page, View web) {
        // Zeroing this time clears the 400 ms guard, so each tapTop counts as a separate tap even
        // when calls follow each other at once.
        page.mLastDetailPageClickTime = 0;
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at x 10, y 10 is sent, with no ACTION_DOWN before it. Its down time
        // and event time are both the current uptime.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void choiceDialogTakesAnEditionInStockAndAPlan() {
        // Model 6 has two editions. Edition 0 is drawn in the grey colour resource and edition 1
        // in #FF5A54. Tapping the grey edition 0 leaves edition 1 highlighted, so it cannot be
        // chosen, and this model shows no instalment row.
        PhoneDetailPage page = detail(6).get();
        View dialog = dialog(page);
        assertEquals(Color.parseColor(page.getString(R.color.grey)), item(dialog, R.id.mobile_version_gridview, 0).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF5A54"), item(dialog, R.id.mobile_version_gridview, 1).getCurrentTextColor());
        tap(dialog, R.id.mobile_version_gridview, 0);
        assertEquals(Color.parseColor("#FF5A54"), item(dialog, R.id.mobile_version_gridview, 1).getCurrentTextColor());
        assertEquals(View.GONE, dialog.findViewById(R.id.instalment_plan_gridview).getVisibility());

        // Pressing OK with no plan picked keeps the dialog open and toasts the choose-plan string.
        click(page, dialog.findViewById(R.id.bottom_btn));
        assertEquals(page.getString(R.string.str_choose_plan), ShadowToast.getTextOfLatestToast());
        tap(dialog, R.id.mobile_plan_gridview, 0);
        // Picking plan 0 updates the page's bottom button to that plan's price before the dialog
        // is confirmed. The confirm then closes the dialog and stores edid 110 and bpid 1028 on
        // the page.
        assertEquals("779元 立即购买", text(page, R.id.bottom_btn));
        click(page, dialog.findViewById(R.id.bottom_btn));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(110, page.edid);
        assertEquals(1028, page.bpid);
    }

    /** Plans with a model price and period are instalments, the rest full pay; the method row shows when both exist. */
    @Test
    public void plansSplitIntoInstalmentAndFullPay() {
        PhoneDetailPage page = detail(4).get();
        View dialog = dialog(page);
        // Model 4 has both instalment and full-pay plans, so the method row is visible. The grid
        // starts on the instalment list of three plans, the first showing 58 per month over 12
        // periods.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.instalment_plan_gridview).getVisibility());
        AdapterView<?> plans = (AdapterView<?>) dialog.findViewById(R.id.mobile_plan_gridview);
        assertEquals(3, plans.getAdapter().getCount());
        assertEquals("58元x12期", "" + ((TextView) plans.getChildAt(0).findViewById(R.id.instalments_txt)).getText());

        tap(dialog, R.id.mobile_plan_gridview, 2);
        // Method position 1 switches the plan grid to the full-pay list, which holds a single
        // plan.
        tap(dialog, R.id.instalment_plan_gridview, 1);
        assertEquals(1, plans.getAdapter().getCount());
        // Idling lets the grid lay out its new single row before the test reads it. That row's
        // instalment text reads as none.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无", "" + ((TextView) plans.getChildAt(0).findViewById(R.id.instalments_txt)).getText());
        tap(dialog, R.id.mobile_plan_gridview, 0);
        // The full-pay plan gives bpid 1031 and a bottom price of 999, the same as the model price
        // shown on the page.
        assertEquals(1031, page.bpid);
        assertEquals("999元 立即购买", text(page, R.id.bottom_btn));
    }

    /** An edition the server sends without plans: choosing it empties the plan grid; opened on it, the dialog says there are none. */
    @Test
    public void editionWithoutPlansOffersNone() throws Exception {
        PhoneDetailPage page = detail(1).get();
        // editions is static and shared with the page, so nulling the packages field of edition 1
        // changes the data the dialog reads, as if the server had sent that edition without plans.
        Field packages = PhoneDetailEditions.class.getDeclaredField("packages");
        packages.setAccessible(true);
        packages.set(PhoneDetailPage.editions.get(1), null);
        View dialog = dialog(page);
        tap(dialog, R.id.mobile_version_gridview, 1);
        assertEquals(0, ((AdapterView<?>) dialog.findViewById(R.id.mobile_plan_gridview)).getAdapter().getCount());

        // After cancelling, the dialog reopens on edition 1. Its plan grid then shows a single
        // placeholder row whose title is the no-plan text, and tapping it leaves bpid at 0.
        click(page, dialog.findViewById(R.id.dialog_title_cancel_btn));
        dialog = dialog(page);
        AdapterView<?> plans = (AdapterView<?>) dialog.findViewById(R.id.mobile_plan_gridview);
        assertEquals("暂无套餐信息", "" + ((TextView) plans.getChildAt(0).findViewById(R.id.plan_title)).getText());
        tap(dialog, R.id.mobile_plan_gridview, 0);
        assertEquals(0, page.bpid);
    }

    @Test
    public void soldOutModelCannotBeChosenOrBought() {
        PhoneDetailPage page = detail(2).get();
        // Model 2 is sold out. The choose bar shows the short_supply string, and tapping it brings
        // up a LoadingDialog instead of the choice dialog. The buy button only toasts the same
        // string.
        assertEquals(page.getString(R.string.short_supply), text(page, R.id.choose_mobile_plan_bar));
        click(page, page.findViewById(R.id.choose_mobile_plan_bar));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        click(page, page.findViewById(R.id.bottom_btn));
        assertEquals(page.getString(R.string.short_supply), ShadowToast.getTextOfLatestToast());
    }

    /** Buy logged out with Biz_usertype "both": the login choice; old user without a contract → notes page. */
    @Test
    public void buyLoggedOutOffersBothLoginsAndAnOldUserGoesOn() throws Exception {
        ActivityController<PhoneDetailPage> page = detail(4);
        // Buying before any plan is chosen opens a dialog. After choose picks plan 1, a logged-out
        // buy with the shipped "both" setting shows LoginDialog.
        click(page.get(), page.get().findViewById(R.id.bottom_btn));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        choose(page.get(), 1);
        click(page.get(), page.get().findViewById(R.id.bottom_btn));
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof LoginDialog);

        choice.findViewById(R.id.old_user_login_image).performClick();
        // The old-user login runs on a number from LoginTest.phone() with the SMS code the helper
        // returns. Once login finishes, the notes page starts as an old user.
        ActivityController<OldUserLoginActivity> login = next(page, OldUserLoginActivity.class);
        String phone = phone();
        LoginTest.sendCode(login.get(), phone);
        type(login.get(), R.id.message_input_edit, code(phone));
        login.get().findViewById(R.id.login_btn).performClick();
        waitFor(login.get()::isFinishing);
        assertEquals("oldUserType", nextStarted(BusinessProcessNotesPage.class).getStringExtra("userType"));
        // The choice was saved to preferences under edId and bpId: edition 107 and plan 1020 for
        // model 4 with plan position 1.
        assertEquals(107, LoginTest.prefs().getInt("edId", 0));
        assertEquals(1020, LoginTest.prefs().getInt("bpId", 0));
    }

    /** An old user with a current contract who chose a phone: the alert, then home; buying again is refused. */
    @Test
    public void oldUserWithAContractIsSentHome() throws Exception {
        String phone = phone();
        // LoginTest.oldUser registers the number as an old user. With this second argument, the
        // login below answers with the running-contract alert.
        oldUser(phone, "合约用户");
        // The choosedPhone extra marks a login that follows a phone choice; the alert path here is
        // taken with it set to true.
        OldUserLoginActivity login = Robolectric.buildActivity(OldUserLoginActivity.class,
                new Intent().putExtra("choosedPhone", true)).setup().get();
        LoginTest.sendCode(login, phone);
        type(login, R.id.message_input_edit, code(phone));
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前合约尚未结束，不能重复办理！", shadowOf(alert).getMessage().toString());
        // The alert's positive button starts HomePageActivity and finishes the login activity.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(HomePageActivity.class);
        assertTrue(login.isFinishing());

        PhoneDetailPage page = detail(5).get();
        // Still logged in as that user, a buy on model 5 is refused with a toast, and
        // getNextStartedActivity returning null shows that no page was opened.
        choose(page, 0);
        click(page, page.findViewById(R.id.bottom_btn));
        assertEquals("当前合约尚未结束，不能重复办理", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** Logged out: Biz_usertype "both" → the login choice, "new" → notes page as a new user, "old" → old-user login; logged in → notes page. */
    @Test
    public void buyRoutesByLoginStateAndBizUserType() throws Exception {
        PhoneDetailPage page = detail(5).get();
        choose(page, 0);
        // With "both", the buy shows the login choice, and the new-user image leads to the notes
        // page with newUserType.
        click(page, page.findViewById(R.id.bottom_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.new_user_login_image).performClick();
        assertEquals("newUserType", nextStarted(BusinessProcessNotesPage.class).getStringExtra("userType"));
        // With "new", the same buy skips the dialog and goes straight to the notes page as a new
        // user.
        bizUserType("new");
        click(page, page.findViewById(R.id.bottom_btn));
        assertEquals("newUserType", nextStarted(BusinessProcessNotesPage.class).getStringExtra("userType"));
        // With "old", the buy opens the old-user login with choosedPhone true. A LoginDialog built
        // with false as its third argument passes choosedPhone false instead.
        bizUserType("old");
        click(page, page.findViewById(R.id.bottom_btn));
        assertTrue(nextStarted(OldUserLoginActivity.class).getBooleanExtra("choosedPhone", false));
        LoginDialog noPhone = new LoginDialog(page, R.style.DialogStyle, false);
        noPhone.show();
        noPhone.findViewById(R.id.old_user_login_image).performClick();
        assertFalse(nextStarted(OldUserLoginActivity.class).getBooleanExtra("choosedPhone", true));

        String phone = phone();
        // Once logged in, the buy goes to the notes page as an old user, whatever the config says.
        // The choice is stored per user in UserInfoData, not in plain preferences: edition 108 and
        // plan 1022 for model 5, plan 0.
        LoginTest.loggedIn(oldUser(phone, null), phone);
        click(page, page.findViewById(R.id.bottom_btn));
        assertEquals("oldUserType", nextStarted(BusinessProcessNotesPage.class).getStringExtra("userType"));
        String id = UserInfoData.getInstance().getCurrentUserId();
        assertEquals(108, UserInfoData.getInstance().getUserInfoIntValue(id, "edId"));
        assertEquals(1022, UserInfoData.getInstance().getUserInfoIntValue(id, "bpId"));
    }
}
