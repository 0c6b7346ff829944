package com.talridex.zerobuyphone.launchpage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talridex.zerobuyphone.AppTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        GuideActivity guide = openNext(GuideActivity.class);
        assertTrue(splash.isFinishing());
    }
}
