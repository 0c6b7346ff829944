/*
 * Tests the splash screen's routing by the two stored launch flags, and one whole first launch
 * through the guide, city choice and the home page. splash runs the screen and steps the main
 * looper's clock past its delay. The first-launch test also copies everything written to
 * System.out, so that the server's request log can show the home page's request carrying the
 * chosen city's code.
 */
package com.talridex.zerobuyphone.launchpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.choosecity.ChooseCityActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppTestBase {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
    }

    private static android.support.v4.app.Fragment content(HomePageActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_page);
    }

    /** Runs the splash and lets its delay pass; returns it. */
    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 400 ms, but the splash is finishing by 500 ms, so its delay ends
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return splash;
    }

    /** A first launch: splash, the guide's four pages, the server's cities, a pick, the home page. */
    @Test
    public void firstLaunchGoesThroughGuideAndCityChoiceToHome() throws Exception {
        splash();
        GuideActivity guide = openNext(GuideActivity.class);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 1 to 3 are shown in turn, ending on the last page, as a user swiping through would
        // see them.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Ticking the check stores isFisrtLaunch as false.
        guide.findViewById(R.id.check_image).performClick();
        guide.findViewById(R.id.startBtn).performClick();
        assertTrue(guide.isFinishing());
        assertFalse(prefs().getBoolean("isFisrtLaunch", true));

        ChooseCityActivity choose = openNext(ChooseCityActivity.class);
        ListView cities = (ListView) choose.findViewById(R.id.city_list);
        // The city list fills asynchronously from the server, so the test waits for all six rows.
        waitFor(() -> cities.getAdapter().getCount() == 6);
        assertEquals("北京", cities.getAdapter().getItem(0));
        assertEquals("深圳", cities.getAdapter().getItem(3));
        // the server's console shows the CityCode header of every request it answers
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Each byte goes both to the real console and to the buffer. Writes and the later reads
        // lock the buffer because the server can log from another thread, and autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
        // The finally block restores System.out even when an assertion fails, so later tests don't
        // keep writing into this buffer.
        try {
            // Row 3 is the city with code 440300, which the next assertions find in the
            // preferences and in the server's log.
            cities.performItemClick(null, 3, 3);
            assertTrue(choose.isFinishing());
            assertEquals("440300", prefs().getString("city_code", null));
            assertEquals("深圳", prefs().getString("city_name", null));

            HomePageActivity home = openNext(HomePageActivity.class);
            waitFor(() -> content(home) != null && content(home).getView() != null);
            assertEquals("深圳", ((TextView) content(home).getView().findViewById(R.id.city_name)).getText().toString());
            waitFor(() -> {
                synchronized (console) {
                    return console.toString().contains("GET /zerobuyphone/brands -> 200 [OperatorCode=0001 BizCode=ZBP001 CityCode=440300]");
                }
            });
        } finally {
            System.setOut(out);
        }
        // the home page clears isFirstStart, so the next launch goes straight home
        assertFalse(prefs().getBoolean("isFirstStart", true));
        splash();
        nextStarted(HomePageActivity.class);
    }

    /** Guide while isFisrtLaunch holds (or is unset), then city choice while isFirstStart holds, else home. */
    @Test
    public void splashRoutesByTheStoredFlags() {
        splash();
        nextStarted(GuideActivity.class);

        // isFisrtLaunch true wins over isFirstStart false, so the guide still shows.
        prefs().edit().putBoolean("isFisrtLaunch", true).putBoolean("isFirstStart", false).commit();
        splash();
        nextStarted(GuideActivity.class);

        // An unset isFirstStart counts as true, so city choice comes next.
        prefs().edit().putBoolean("isFisrtLaunch", false).remove("isFirstStart").commit();
        splash();
        nextStarted(ChooseCityActivity.class);

        prefs().edit().putBoolean("isFirstStart", false).commit();
        splash();
        nextStarted(HomePageActivity.class);
    }
}
