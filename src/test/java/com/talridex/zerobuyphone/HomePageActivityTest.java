package com.talridex.zerobuyphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.about.AboutFragment;
import com.talridex.zerobuyphone.choosecity.ChooseCityActivity;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.homepage.HomePageFragment;
import com.talridex.zerobuyphone.homepage.ViewFlow;
import com.talridex.zerobuyphone.login.LoginTest;
import com.talridex.zerobuyphone.menufragment.MenuItem;
import com.talridex.zerobuyphone.notificationcenter.NotificationCenterFragment;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomePageActivityTest extends AppTestBase {
    /**
     * Only startHome sets this, so it refers to the activity of the latest startHome call.
     * Activities built directly in a test are not in it.
     */
    public static ActivityController<HomePageActivity> controller;

    public static SharedPreferences prefs() {
        // The tests write this file to steer the activity and read it back to check what the
        // activity saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
    }

    /** Past the first start, with a city and no home data yet: the home page as the user opens it. */
    public static HomePageActivity startHome() throws Exception {
        // An intent with no extras opens the default home page.
        return startHome(new Intent());
    }

    public static HomePageActivity startHome(Intent intent) throws Exception {
        set(HomePageDataUtils.class, "dataUtils", null);
        // With both first-start flags false the start is an ordinary one.
        // firstStartOpensTheMenuOnce sets isFirstStart back to true to get the other case.
        prefs().edit().putBoolean("isFisrtLaunch", false).putBoolean("isFirstStart", false)
                .putString("city_code", "110000").putString("city_name", "北京").commit();
        controller = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        HomePageActivity home = controller.get();
        // setup() alone is not enough. grid and card read through the fragment's view, so the wait
        // lasts until that view exists.
        waitFor(() -> home.mContent != null && home.mContent.getView() != null);
        return home;
    }

    public static void idle(long ms) {
        // Moves the main looper's clock forward and runs whatever falls due, so delayed posts fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        // The null target in set works only for static fields.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Clicks a row of the sliding menu and lets the page switch (200 ms) run. */
    public static void menuRow(HomePageActivity home, int position) {
        ListView list = home.getMenuFrag().getListView();
        // The child at that position is passed as the clicked row, so the row must already be laid
        // out in the list.
        list.performItemClick(list.getChildAt(position), position, position);
        idle(300);
    }

    public static void back(HomePageActivity home) {
        // Both a down and an up event are sent, as a real key press gives.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(300);
    }

    public static android.support.v4.app.Fragment content(HomePageActivity home) {
        return home.mContent;
    }

    public static ViewGroup grid(HomePageActivity home) {
        // The cards are the children of phone_list's first child, one per phone.
        return (ViewGroup) ((ViewGroup) home.mContent.getView().findViewById(R.id.phone_list)).getChildAt(0);
    }

    public static String card(HomePageActivity home, int i) {
        // Child 1 of a card holds the phone name. The test below reads child 0 as the image and
        // child 2 as the second line of text.
        return ((TextView) ((ViewGroup) grid(home).getChildAt(i)).getChildAt(1)).getText().toString();
    }

    @Test
    public void homeLoadShowsPhonesAndAdvancingAds() throws Exception {
        HomePageActivity home = startHome();
        assertTrue(home.mContent instanceof HomePageFragment);
        assertEquals(6, grid(home).getChildCount());
        ViewGroup card = (ViewGroup) grid(home).getChildAt(0);
        // The casts fail unless the image view holds a BitmapDrawable; the bitmap must be
        // non-null.
        assertNotNull(((android.graphics.drawable.BitmapDrawable) ((ImageView) card.getChildAt(0)).getDrawable()).getBitmap());
        assertEquals("星河 S9", card(home, 0));
        assertEquals("旗舰影像 全天续航", ((TextView) card.getChildAt(2)).getText().toString());

        View indicator = home.mContent.getView().findViewById(R.id.viewflowindic);
        // The indicator's position is read through its private mCurrent field.
        Field current = indicator.getClass().getDeclaredField("mCurrent");
        current.setAccessible(true);
        assertEquals(0, current.getInt(indicator));
        // 4500 ms of looper time moves the strip one place, from 0 to 1.
        idle(4500);
        assertEquals(1, current.getInt(indicator));
        // Three more steps go from 1 to 2, to 3, then to 0, which shows four views in the strip.
        for (int i = 0; i < 3; i++) {
            idle(4500);
        }
        assertEquals(0, current.getInt(indicator)); // 3 ads and the built-in one, round again
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        // Nothing answers on port 9 here, so the start's fetch fails.
        apiAt("http://127.0.0.1:9");
        prefs().edit().putBoolean("isFisrtLaunch", false).putBoolean("isFirstStart", false).commit();
        HomePageActivity home;
        AlertDialog alert;
        try {
            home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("网络连接失败", shadowOf(alert).getMessage().toString());
            // A failed start leaves no content fragment until the user retries.
            assertEquals(null, home.mContent);
        } finally {
            apiAt(endpoint);
        }
        // The positive button retries the start. This time it loads the six cards and three ads.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.mContent != null && home.mContent.getView() != null);
        assertEquals(6, grid(home).getChildCount());
        assertEquals(3, HomePageDataUtils.getInstance().getAdslist().size());
    }

    @Test
    public void backClosesMenuThenGoesHomeThenAsksForASecondPress() throws Exception {
        HomePageActivity home = startHome();
        home.mContent.getView().findViewById(R.id.title_bar_left_menu).performClick();
        assertTrue(home.getMenu().isMenuShowing());
        back(home);
        assertFalse(home.getMenu().isMenuShowing());

        // Row 7 opens the about page. Back from it returns home and puts the menu selection back
        // on row 0.
        menuRow(home, 7);
        assertTrue(home.mContent instanceof AboutFragment);
        back(home);
        assertTrue(home.mContent instanceof HomePageFragment);
        assertEquals(0, home.getMenuFrag().getMenuLastPosition());

        // On the home page with the menu closed, back shows a toast asking for a second press
        // instead of finishing.
        back(home);
        assertEquals("再按一次返回键关闭程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Reset so the next check sees a new toast, not the earlier one.
        ShadowToast.reset();
        Thread.sleep(2100); // the window is on the wall clock
        back(home); // too late for the second press: asks again
        assertEquals("再按一次返回键关闭程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void unreadCountMergesStoredReadStates() throws Exception {
        int notices = new JSONArray(http("GET", "/notices")).length();
        // Stored in the same JSON form the activity saves: an array of noticeId and noticeReaded
        // pairs.
        prefs().edit().putString("notificationMessageReadStatus",
                "[{\"noticeId\":1,\"noticeReaded\":true},{\"noticeId\":99,\"noticeReaded\":false}]").commit();
        HomePageActivity home = startHome();
        // notice 1 read, the other server notices new and unread, 99 kept unread
        assertEquals(Integer.toString(notices),
                ((MenuItem) home.getMenuFrag().getListAdapter().getItem(3)).message);
        // With n server notices including notice 1, n − 1 are unread and the kept 99 adds one,
        // giving n. The stored list holds the n server notices plus 99, giving n + 1.
        assertEquals(notices, home.getUnreadMessagesNum());
        assertEquals(notices + 1, new JSONArray(prefs().getString("notificationMessageReadStatus", "")).length());
        // The unread count also shows as the message_hint view on the home content.
        assertEquals(View.VISIBLE, home.mContent.getView().findViewById(R.id.message_hint).getVisibility());
    }

    @Test
    public void firstStartOpensTheMenuOnce() throws Exception {
        HomePageActivity home = startHome();
        // With isFirstStart false, the menu stays closed.
        assertFalse(home.getMenu().isMenuShowing());

        prefs().edit().putBoolean("isFirstStart", true).commit();
        // Built directly because startHome would set the flag back to false.
        HomePageActivity first = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitFor(() -> first.mContent != null && first.mContent.getView() != null);
        // 1500 ms of looper time gives the menu time to open.
        idle(1500);
        assertTrue(first.getMenu().isMenuShowing());
        // The flag is cleared so the menu opens only on that one start.
        assertFalse(prefs().getBoolean("isFirstStart", true));
        // loaded a second time in the process: still the 3 ads and the built-in one
        assertEquals(4, ((ViewFlow) first.mContent.getView().findViewById(R.id.viewflow)).getViewCount());
    }

    @Test
    public void changingTheCityReloadsTheList() throws Exception {
        HomePageActivity home = startHome();
        ViewGroup before = grid(home);
        home.mContent.getView().findViewById(R.id.city_name).performClick();
        // Tapping the city name starts the chooser; openNext creates it from that intent.
        ChooseCityActivity choose = openNext(ChooseCityActivity.class);
        ListView cities = (ListView) choose.findViewById(R.id.city_list);
        // The city rows come from a server reply, so the test waits for them.
        waitFor(() -> cities.getAdapter().getCount() > 0);
        assertEquals("上海", cities.getAdapter().getItem(1));
        // Row 1 is 上海; choosing it finishes the chooser.
        cities.performItemClick(null, 1, 1);
        assertTrue(choose.isFinishing());

        // Pausing and resuming stands for the return from the chooser.
        controller.pause().resume();
        // This compares view identity, so a rebuilt grid counts as changed even with the same six
        // cards.
        waitFor(() -> grid(home) != before);
        assertEquals("上海", ((TextView) home.mContent.getView().findViewById(R.id.city_name)).getText().toString());
        // The chosen code is kept in the chooser's static field.
        assertEquals("310000", ChooseCityActivity.cityCode);
        assertEquals(6, grid(home).getChildCount());
    }

    /** Opened on the notices (a notice's back): back, and a logout, go to the home page. */
    @Test
    public void openedOnTheNoticesBackAndLogoutGoHome() throws Exception {
        // This extra opens the activity on the notices page.
        Intent notices = new Intent().putExtra("notificationCenterPage", true);
        HomePageActivity home = startHome(notices);
        assertTrue(home.mContent instanceof NotificationCenterFragment);
        back(home);
        assertTrue(home.mContent instanceof HomePageFragment);

        // With loginStatus true, menu row 8 asks to log out. Confirming goes home and shows the
        // login button.
        prefs().edit().putBoolean("loginStatus", true).commit();
        HomePageActivity again = startHome(notices);
        menuRow(again, 8);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(again.mContent instanceof HomePageFragment);
        assertTrue(LoginTest.shown(again, R.id.login_button));
    }

    /** Without the server, a city change or a brand choice keeps the list and says so. */
    @Test
    public void failedReloadsKeepTheListAndSaySo() throws Exception {
        HomePageActivity home = startHome();
        ViewGroup before = grid(home);
        // The expected text comes from the app's resources, so the check follows the string
        // resource.
        String failed = home.getString(R.string.str_connect_failed);
        apiAt("http://127.0.0.1:9");
        try {
            // Setting the chooser's flag by hand makes the resume reload as after a city change,
            // without opening the chooser.
            ChooseCityActivity.isChooseNewCity = true;
            controller.pause().resume();
            waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // Reset so the next wait needs a new toast from the brand choice.
            ShadowToast.reset();
            // The sort button opens a dialog, and row 1 of its list starts a reload for that
            // choice.
            home.mContent.getView().findViewById(R.id.sort_btn).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sort_listview)).performItemClick(null, 1, 1);
            waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            apiAt(endpoint);
        }
        // The dialog closes even though the reload failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Same view object: neither failed reload replaced the grid.
        assertSame(before, grid(home));
    }
}
