/*
 * Starts the app the way a launcher does and follows every screen it opens. The launch intent is
 * built into an activity, then the main looper runs 600 ms at a time, and any activity started
 * during a pass is built in turn until a pass starts none. The texts visible on the last screen
 * are collected from its window, printed, and checked against the guide's first page.
 */
package com.talridex.zerobuyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.launchpage.GuideActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as a phone runs it (mvn -q test -Dtest=StartAppTest): AppContext, then the
 * manifest's launcher; the screens it opens are followed until none opens another, and the one it
 * lands on is printed with its visible texts.
 */
public class StartAppTest extends AppTestBase {

    /**
     * Builds the activity named by the intent's component, with the intent attached, and takes it
     * through setup so it is created, started and resumed. A component that is not an Activity
     * fails at asSubclass.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void visibleTexts(View view, List<String> texts) {
        // A hidden view, or one with no area on screen, is skipped together with its whole
        // subtree, so text that is out of view is not collected.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // For a view that is not a group this loop runs zero times. Children are visited in order,
        // depth first, so texts come out in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void aFirstLaunchLandsOnTheGuide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        while (true) {
            // Each pass lets 600 ms of posted and delayed work run. A screen that starts the next
            // one after a longer delay would end the loop early.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = open(next);
        }
        List<String> texts = new ArrayList<>();
        visibleTexts(screen.getWindow().getDecorView(), texts);
        System.out.println(screen.getClass().getName() + "\n  " + String.join("\n  ", texts));

        assertEquals(GuideActivity.class, screen.getClass());
        assertTrue(texts.contains(app.getString(R.string.guide_step1_title)));
        assertTrue(!texts.contains(app.getString(R.string.guide_start_btn)));
    }
}
