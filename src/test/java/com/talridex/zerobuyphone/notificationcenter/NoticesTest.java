/*
 * Tests of the notices page, reached either from menu row 3 or from a push broadcast, run against
 * a test server that lists four notices. Read states are kept in preferences under
 * notificationMessageReadStatus as a JSON array of noticeId and noticeReaded pairs. Tests set this
 * array before startHome, then check the row dots, the unread count in menu item 3, and the title
 * hint. tapNoticesRow returns once the page is built, noticeList waits until an exact number of
 * rows is shown, and rows finds the list as the last child of the content frame.
 */
package com.talridex.zerobuyphone.notificationcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.menufragment.MenuItem;
import com.umeng.update.UmengUpdateAgent;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

// Tall enough to show every notice row.
@Config(qualifiers = "h640dp")
public class NoticesTest extends AppTestBase {
    /**
     * These fields are set by startHome, or for the push test by openNext, before any helper reads
     * them.
     */
    private SharedPreferences prefs;
    private ActivityController<HomePageActivity> controller;
    private HomePageActivity home;

    @Before
    public void pastTheGuide() throws Exception {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref",
                Context.MODE_PRIVATE);
        // Clearing both first-launch flags lets setup go straight to the home page. The keys are
        // spelled as the app stores them.
        prefs.edit().putBoolean("isFisrtLaunch", false).putBoolean("isFirstStart", false).commit();
        // The user ignored the update stand-in's newer version, so the title dot tells of notices.
        Properties latest = new Properties();
        // The version code is read from a properties resource that sits beside the update agent
        // class; parseInt throws if the key is missing, which fails setup.
        latest.load(UmengUpdateAgent.class.getResourceAsStream("update.properties"));
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_update_stub",
                Context.MODE_PRIVATE).edit().putInt("ignoredVersionCode",
                Integer.parseInt(latest.getProperty("versionCode"))).commit();
    }

    /** The home page as the app starts it, with the menu built and laid out. */
    private void startHome() {
        // setup takes the activity through create, start and resume, as a real launch does.
        controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        home = controller.get();
        // More than three laid-out rows are needed so that getChildAt(3), the notices row, exists.
        waitFor(() -> home.getMenuFrag() != null && home.getMenuFrag().getListView() != null
                && home.getMenuFrag().getListView().getChildCount() > 3);
    }

    /** Title menu button, then menu row 3; returns the notice list once the server's reply shows. */
    private NotificationCenterFragment openFromMenu() {
        tapNoticesRow();
        return noticeList();
    }

    /** Title menu button, then menu row 3; returns the notices page once it is built. */
    private NotificationCenterFragment tapNoticesRow() {
        shownFragment().getView().findViewById(R.id.title_bar_left_menu).performClick();
        ListView rows = home.getMenuFrag().getListView();
        // The list's position is passed both as the position and as the item id.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        waitFor(() -> shownFragment() instanceof NotificationCenterFragment && shownFragment().getView() != null);
        return (NotificationCenterFragment) shownFragment();
    }

    private android.support.v4.app.Fragment shownFragment() {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_page);
    }

    private NotificationCenterFragment noticeList() {
        // Four is the number of notices the server returns by default, as the count asserts below
        // show.
        return noticeList(4);
    }

    private NotificationCenterFragment noticeList(int count) {
        // The row count must match exactly, so noticeList(5) waits for the refetched list rather
        // than returning the earlier four-row one.
        waitFor(() -> shownFragment() instanceof NotificationCenterFragment
                && shownFragment().getView() != null
                && rows((NotificationCenterFragment) shownFragment()) != null
                && rows((NotificationCenterFragment) shownFragment()).getChildCount() == count);
        return (NotificationCenterFragment) shownFragment();
    }

    /** The notice list the fragment put in its content frame. */
    private static ListView rows(NotificationCenterFragment list) {
        ViewGroup frame = (ViewGroup) list.getView().findViewById(R.id.home_content_view);
        // The list may not be in the frame yet, so only a ListView found as the last child counts;
        // anything else gives null and keeps waitFor polling.
        View last = frame.getChildCount() == 0 ? null : frame.getChildAt(frame.getChildCount() - 1);
        return last instanceof ListView ? (ListView) last : null;
    }

    private static int dot(View row) {
        // The dot is VISIBLE for an unread notice and INVISIBLE for a read one.
        return row.findViewById(R.id.hint_icon).getVisibility();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String menuCount() {
        // Menu item 3 carries the unread count as a string in its message field.
        return ((MenuItem) home.getMenuFrag().getListAdapter().getItem(3)).message;
    }

    @Test
    public void menuRowListsTheNoticesWithDotsAndCount() {
        startHome();
        // With no read states stored, all four notices count as unread.
        assertEquals("4", menuCount());
        assertEquals(View.VISIBLE, home.getMenuFrag().getListView().getChildAt(3)
                .findViewById(R.id.menu_item_message_hint).getVisibility());
        NotificationCenterFragment list = openFromMenu();
        View row = rows(list).getChildAt(3);
        assertEquals(View.VISIBLE, dot(row));
        // Row 3 has a long title, so it shows in shortened form ending in an ellipsis.
        assertEquals("关于调整合约机月费扣款时间及银行卡绑定规则的重要通知，请...",
                text(row, R.id.notification_title));
        assertEquals("2024-05-20 12:00:00", text(row, R.id.notification_time));
        assertEquals("系统维护通知", text(rows(list).getChildAt(0),
                R.id.notification_title));
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.message_hint).getVisibility());
    }

    @Test
    public void readAllWithoutTheListChangesNothing() throws Exception {
        startHome();
        // Pointing the API at an unreachable local address makes the notices request fail.
        apiAt("http://127.0.0.1:9");
        NotificationCenterFragment page;
        try {
            page = tapNoticesRow();
            // Waits for the loading dialog to close after the failure, so the page is left with no
            // list.
            waitFor(() -> !page.dialog.isShowing());
        } finally {
            // The endpoint is restored in finally so later requests go to the test server even if
            // this part fails.
            apiAt(endpoint);
        }
        // Read-all pressed with no list loaded must leave the menu count at four.
        page.getView().findViewById(R.id.read_all).performClick();
        assertEquals("4", menuCount());
    }

    @Test
    public void aReplyAfterTheUserLeftIsDropped() {
        startHome();
        NotificationCenterFragment page = tapNoticesRow();
        // The activity is destroyed while the request is still pending; the test passes only if
        // the dialog still closes and nothing throws.
        controller.pause().stop().destroy();
        waitFor(() -> !page.dialog.isShowing());
    }

    @Test
    public void readAllClearsDotsStoredStatesAndMenuCount() throws Exception {
        startHome();
        NotificationCenterFragment list = openFromMenu();
        list.getView().findViewById(R.id.read_all).performClick();
        // The dots change after the click is handled, so the test waits for the first one before
        // checking all four.
        waitFor(() -> dot(rows(list).getChildAt(0)) == View.INVISIBLE);
        for (int i = 0; i < 4; i++) {
            assertEquals(View.INVISIBLE, dot(rows(list).getChildAt(i)));
        }
        // After read-all, all four stored entries must be marked read.
        JSONArray stored = new JSONArray(prefs.getString("notificationMessageReadStatus", null));
        assertEquals(4, stored.length());
        for (int i = 0; i < stored.length(); i++) {
            assertTrue(stored.getJSONObject(i).getBoolean("noticeReaded"));
        }
        assertEquals("0", menuCount());
        assertEquals(View.INVISIBLE, list.getView().findViewById(R.id.message_hint).getVisibility());
    }

    @Test
    public void openingANoticeMarksItReadAndBackReturnsToTheList() throws Exception {
        startHome();
        NotificationCenterFragment list = openFromMenu();
        ListView rows = rows(list);
        // Tapping row 1 marks it read at once: the unread count goes from 4 to 3, and only entry 1
        // of the stored array changes.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(View.INVISIBLE, dot(rows.getChildAt(1)));
        assertEquals(3, list.mUnreadMessageNum);
        JSONArray stored = new JSONArray(prefs.getString("notificationMessageReadStatus", null));
        assertTrue(stored.getJSONObject(1).getBoolean("noticeReaded"));
        assertFalse(stored.getJSONObject(0).getBoolean("noticeReaded"));

        // The home page is paused and stopped, as it would be when the detail page comes to the
        // front.
        controller.pause().stop();
        NotificationDetailPage detail = openNext(NotificationDetailPage.class);
        assertEquals("新机型上架", text(detail.getWindow().getDecorView(), R.id.detail_title));
        assertEquals("2024-05-08 09:30:00", text(detail.getWindow().getDecorView(), R.id.detail_time));
        assertEquals("澜舟M2已上架，欢迎选购。",
                text(detail.getWindow().getDecorView(), R.id.detail_content));
        // The detail page's back button must finish it; the home page it starts is then handed
        // back to the running activity.
        detail.findViewById(R.id.title_left_btn).performClick();
        assertTrue(detail.isFinishing());
        // HomePageActivity is singleTask: the running one gets the intent.
        controller.newIntent(nextStarted(HomePageActivity.class)).restart().start().resume();
        waitFor(() -> true);
        // The same fragment instance must still be shown after returning, with row 1 still marked
        // read.
        assertSame(list, shownFragment());
        assertEquals(View.INVISIBLE, dot(rows(list).getChildAt(1)));
    }

    @Test
    public void pushOfANewNoticeBringsHomeToTheRefetchedList() throws Exception {
        // All four default notices are stored as read, so the pushed one is the only unread
        // notice.
        prefs.edit().putString("notificationMessageReadStatus", "[{\"noticeId\":1,\"noticeReaded\":true},"
                + "{\"noticeId\":2,\"noticeReaded\":true},{\"noticeId\":3,\"noticeReaded\":true},"
                + "{\"noticeId\":4,\"noticeReaded\":true}]").commit();
        startHome();
        controller.pause().stop();
        // The admin endpoint adds a notice and returns its id; finally removes it so other tests
        // still see four.
        String id = new JSONObject(http("POST", "/admin/notice?title=Store%20hours")).getString("noticeId");
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent("com.umeng.message.action.CUSTOM_MESSAGE")
                            .putExtra("custom", "notificationCenter:" + id));
            waitFor(() -> true);
            Intent started = nextStarted(HomePageActivity.class);
            // A start from a broadcast receiver has no activity task, so the intent must carry
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // HomePageActivity is singleTask: the running one gets the intent.
            controller.newIntent(started).restart().start().resume();
            NotificationCenterFragment list = noticeList(5);
            // The page shown must be the same instance the menu fragment holds, not a second copy.
            assertSame(list, home.getMenuFrag().getNotificationCenterFragment());
            assertEquals("Store hours", text(rows(list).getChildAt(4), R.id.notification_title));
            assertEquals(View.VISIBLE, dot(rows(list).getChildAt(4)));
            assertEquals(View.VISIBLE, list.getView().findViewById(R.id.message_hint).getVisibility());
            // The menu button must still open the menu on a page reached by a push.
            list.getView().findViewById(R.id.title_bar_left_menu).performClick();
            assertTrue(home.getMenu().isMenuShowing());
            list.getView().findViewById(R.id.read_all).performClick();
            waitFor(() -> dot(rows(list).getChildAt(4)) == View.INVISIBLE);
            assertEquals(View.INVISIBLE, list.getView().findViewById(R.id.message_hint).getVisibility());
        } finally {
            http("POST", "/admin/notice?remove=" + id);
        }
    }

    @Test
    public void unreadCountFollowsStoredReadStates() throws Exception {
        // Notices 1 to 3 are stored as read and notice 4 is not, so the menu count starts at 1.
        // After the fetch, the stored array grows to four entries.
        prefs.edit().putString("notificationMessageReadStatus",
                "[{\"noticeId\":1,\"noticeReaded\":true},{\"noticeId\":2,\"noticeReaded\":true},"
                        + "{\"noticeId\":3,\"noticeReaded\":true}]").commit();
        startHome();
        assertEquals("1", menuCount());
        NotificationCenterFragment list = openFromMenu();
        assertEquals(View.INVISIBLE, dot(rows(list).getChildAt(0)));
        assertEquals(View.VISIBLE, dot(rows(list).getChildAt(3)));
        assertEquals(4, new JSONArray(prefs.getString("notificationMessageReadStatus", null))
                .length());
        // A read notice changes nothing; reading the last unread one clears the menu and title dots.
        rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
        // Tapping row 0, which is already read, leaves both the count and the menu unchanged.
        assertEquals(1, list.mUnreadMessageNum);
        assertEquals("1", menuCount());
        rows(list).performItemClick(rows(list).getChildAt(3), 3, 3);
        assertEquals(0, list.mUnreadMessageNum);
        assertEquals("0", menuCount());
        assertEquals(View.INVISIBLE, list.getView().findViewById(R.id.message_hint).getVisibility());
    }

    @Test
    public void readAllMarksStoredIdsAndKeepsTheUpdateDot() throws Exception {
        // Notice 9 is gone from the server but still stored unread.
        prefs.edit().putBoolean("appUpdateHint", true).putString("notificationMessageReadStatus",
                "[{\"noticeId\":9,\"noticeReaded\":false}]").commit();
        startHome();
        NotificationCenterFragment list = openFromMenu();
        list.getView().findViewById(R.id.read_all).performClick();
        JSONArray stored = new JSONArray(prefs.getString("notificationMessageReadStatus", null));
        // Five entries are expected: the stale id 9 plus the four notices from the server, all
        // marked read.
        assertEquals(5, stored.length());
        for (int i = 0; i < stored.length(); i++) {
            assertTrue(stored.getJSONObject(i).getBoolean("noticeReaded"));
        }
        assertEquals("0", menuCount());
        // The title hint stays visible at zero unread because appUpdateHint is still set.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.message_hint).getVisibility());
    }

    @Test
    public void aNoticePushWithNoHomePageStartsOneOnTheList() {
        // No home page has been started yet; a push whose payload is just notificationCenter, with
        // no id, must start one showing the notices list.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.umeng.message.action.CUSTOM_MESSAGE")
                        .putExtra("custom", "notificationCenter"));
        waitFor(() -> true);
        home = openNext(HomePageActivity.class);
        NotificationCenterFragment list = noticeList();
        list.getView().findViewById(R.id.title_bar_left_menu).performClick();
        assertTrue(home.getMenu().isMenuShowing());
        list.getView().findViewById(R.id.read_all).performClick();
        assertEquals("0", menuCount());
    }
}
