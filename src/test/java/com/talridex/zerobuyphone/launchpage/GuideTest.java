/*
 * Tests the guide screen on its own: the indicator dot that follows the pager, the check image on
 * the last page that sets the stored isFisrtLaunch flag, and where the start button leads, either
 * to city choice or, once isFirstStart is false, straight home.
 */
package com.talridex.zerobuyphone.launchpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.choosecity.ChooseCityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GuideTest extends AppTestBase {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE);
    }

    /**
     * Returns the resource id that the view's image, or its background when it has no image, was
     * built from, so drawables can be compared with R.drawable ids.
     */
    private static int drawn(View v) {
        return shadowOf(v instanceof ImageView && ((ImageView) v).getDrawable() != null
                ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    private static GuideActivity showLastPage() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    @Test
    public void theFocusedDotFollowsThePage() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.guide_page_indicator);
        assertEquals(4, dots.getChildCount());
        // The pages are visited out of order to cover forward, backward and skipped moves; each
        // time exactly one dot, the page's own, must be focused.
        for (int page : new int[] {0, 2, 3, 1}) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 4; i++) {
                assertEquals("dot " + i + " on page " + page, i == page ? R.drawable.guide_page_indicator_focused
                        : R.drawable.guide_page_indicator, drawn(dots.getChildAt(i)));
            }
        }
    }

    /** The check image shows and flips the stored isFisrtLaunch; the start button stores it. */
    @Test
    public void theCheckImageDecidesWhetherTheGuideShowsAgain() {
        GuideActivity guide = showLastPage();
        View check = guide.findViewById(R.id.check_image);
        assertEquals(R.drawable.check_off, drawn(check));
        check.performClick();
        assertEquals(R.drawable.check_on, drawn(check));
        guide.findViewById(R.id.startBtn).performClick();
        // The default of true lets this pass only if false was really stored; the check at the end
        // of the test works the other way round.
        assertFalse(prefs().getBoolean("isFisrtLaunch", true));
        // With isFirstStart unset, start leads to city choice.
        nextStarted(ChooseCityActivity.class);

        // opened again (from the about page): the check shows the stored choice; untick it
        guide = showLastPage();
        check = guide.findViewById(R.id.check_image);
        assertEquals(R.drawable.check_on, drawn(check));
        check.performClick();
        assertEquals(R.drawable.check_off, drawn(check));
        guide.findViewById(R.id.startBtn).performClick();
        assertTrue(prefs().getBoolean("isFisrtLaunch", false));
    }

    @Test
    public void theStartButtonGoesHomeOnceTheCityWasChosen() {
        prefs().edit().putBoolean("isFirstStart", false).commit();
        GuideActivity guide = showLastPage();
        guide.findViewById(R.id.startBtn).performClick();
        nextStarted(HomePageActivity.class);
        assertTrue(guide.isFinishing());
        // Leaving the check untouched stores isFisrtLaunch as true.
        assertTrue(prefs().getBoolean("isFisrtLaunch", false));
    }
}
