/*
 * Drives the home page fragment under Robolectric: clicks on the ad carousel that open a phone, an
 * ad page or the user guide, the brand and order dialogs that reload the phone grid, and touch
 * drags on the page's scroll view. Each test starts its own home page with startHome. Helpers such
 * as grid, card, content, waitFor and idle come from the static import of HomePageActivityTest and
 * from AppTestBase. The brand and sort choices the dialogs make are read back from the
 * HomePageDataUtils singleton.
 */
package com.talridex.zerobuyphone.homepage;

import static com.talridex.zerobuyphone.HomePageActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.phonedetailpage.PhoneDetailPage;
import com.talridex.zerobuyphone.userguide.UserGuideFragment;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomePageFragmentTest extends AppTestBase {

    /** The carousel's image on screen (the middle one of the three it keeps). */
    static View currentAd(HomePageActivity home) {
        return ((ViewFlow) content(home).getView().findViewById(R.id.viewflow)).getChildAt(1);
    }

    /** Picks a row of the brand (sort_btn) or order (filter_text) dialog and waits for the list. */
    static void choose(HomePageActivity home, int bar, int row) {
        // The grid is captured before the click because the wait below compares references: it
        // ends only once a different grid object has replaced this one. A reload that reused the
        // same view would never end the wait.
        View before = grid(home);
        content(home).getView().findViewById(bar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.sort_listview);
        rows.performItemClick(null, row, row);
        waitFor(() -> grid(home) != before && !dialog.isShowing());
    }

    /**
     * Reads a label inside one title bar; the tests read both the moving and the static bar, which
     * must show the same choice.
     */
    static String text(HomePageActivity home, int bar, int id) {
        return ((TextView) content(home).getView().findViewById(bar).findViewById(id)).getText().toString();
    }

    @Test
    public void adsAndPhonesOpenTheirPages() throws Exception {
        HomePageActivity home = startHome();
        grid(home).getChildAt(2).performClick();
        assertEquals(3, nextStarted(PhoneDetailPage.class).getIntExtra("model_id", -1));

        // Each 4500 ms wait lets the carousel advance once, so the next click lands on the next ad
        // in the order the inline comments give.
        idle(4500);
        currentAd(home).performClick(); // ad 1: adType 2, a phone
        assertEquals(1, nextStarted(PhoneDetailPage.class).getIntExtra("model_id", -1));
        idle(4500);
        currentAd(home).performClick(); // ad 2: adType 0, its page
        // This ad's page is built with openNext so that its WebView can be checked for the loaded
        // URL; for the next ad only the intent's load_url extra is read.
        HomePageAdsDetailPage page = openNext(HomePageAdsDetailPage.class);
        assertEquals(endpoint + "/zerobuyphone/ads/2/page",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        idle(4500);
        currentAd(home).performClick(); // ad 3: adType 1, its page
        assertEquals(endpoint + "/zerobuyphone/ads/3/page",
                nextStarted(HomePageAdsDetailPage.class).getStringExtra("load_url"));
        idle(4500);
        currentAd(home).performClick(); // the built-in ad: the user guide
        idle(300);
        assertTrue(content(home) instanceof UserGuideFragment);
        assertEquals(5, home.getMenuFrag().getMenuLastPosition());
    }

    @Test
    public void brandAndOrderReloadTheList() throws Exception {
        HomePageActivity home = startHome();
        // Row 3 of the brand dialog leaves two phones, and the order dialog below then sorts
        // within that brand rather than resetting it.
        choose(home, R.id.sort_btn, 3);
        assertEquals(2, grid(home).getChildCount());
        assertEquals("远山 A7", card(home, 0));
        assertEquals("远山", text(home, R.id.choose_phone_title_bar_move, R.id.sort_btn));
        assertEquals("远山", text(home, R.id.choose_phone_title_bar_static, R.id.sort_btn));

        choose(home, R.id.filter_text, 1);
        assertEquals("远山 Lite", card(home, 0));
        assertEquals("价格从低到高", text(home, R.id.choose_phone_title_bar_move, R.id.filter_text));
        assertEquals("价格从低到高", text(home, R.id.choose_phone_title_bar_static, R.id.filter_text));
    }

    @Test
    public void dialogRowsMapToServerSortTypeAndBrandId() throws Exception {
        HomePageActivity home = startHome();
        HomePageDataUtils data = HomePageDataUtils.getInstance();
        choose(home, R.id.sort_btn, 2);
        assertEquals(2, data.getBrandId());
        choose(home, R.id.sort_btn, 0); // all brands
        assertEquals(0, data.getBrandId());
        assertEquals(6, grid(home).getChildCount());

        // Order rows 0 to 3 map to server sort types 1, 4, 3 and 2; a null entry skips the
        // first-card check for that row.
        int[] sortTypes = {1, 4, 3, 2};
        String[] first = {"星河 S9", "远山 Lite", "星河 S9", null};
        for (int row = 0; row < 4; row++) {
            choose(home, R.id.filter_text, row);
            assertEquals(sortTypes[row], data.getSortType());
            if (first[row] != null) {
                assertEquals(first[row], card(home, 0));
            }
        }
    }

    /**
     * Sends DOWN at the first x,y pair, a MOVE for each later pair and UP at the last pair, with
     * event times spaced from one start time rather than taken from the real clock. For
     * 280,100,200,100,40,100: DOWN at t, MOVEs at t+100 and t+200, and UP at t+300 at (40,100).
     * The xy array needs an even length of at least two.
     */
    static void drag(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 50, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void scrollingPinsTheBarAndSwipesStayWithTheAds() throws Exception {
        HomePageActivity home = startHome();
        View scroll = content(home).getView().findViewById(R.id.home_scroll_view);
        View pinned = content(home).getView().findViewById(R.id.choose_phone_title_bar_static);
        View indicator = content(home).getView().findViewById(R.id.viewflowindic);
        java.lang.reflect.Field current = CircleFlowIndicator.class.getDeclaredField("mCurrent");
        current.setAccessible(true);

        // sideways on the ads: the next ad, the page stays
        drag(scroll, 280, 100, 200, 100, 40, 100);
        idle(600);
        assertEquals(0, scroll.getScrollY());
        // A 240 px leftward drag moves the indicator to index 1, while the scroll offset stays 0
        // and the static bar stays hidden.
        assertEquals(1, current.getInt(indicator));
        assertEquals(View.GONE, pinned.getVisibility());

        // up from the ads' right side (x > y): the page scrolls and the bar pins
        drag(scroll, 280, 120, 280, 100, 280, -200);
        idle(100);
        assertTrue(scroll.getScrollY() > 0);
        assertEquals(View.VISIBLE, pinned.getVisibility());
    }
}
