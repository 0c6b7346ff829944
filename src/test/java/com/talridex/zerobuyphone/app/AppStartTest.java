/*
 * Checks what the application's onCreate sets up when start() runs it again: the API address, the
 * configured operator and business codes, the push switch and a later fetch of resource URLs. It
 * also checks that a push broadcast is routed to the home page, and that the push device token is
 * written to the work folder. Singletons that onCreate fills are cleared by reflection first, so
 * each run sets them afresh.
 */
package com.talridex.zerobuyphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.utils.Util;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;
import com.umeng.message.MessageReceiver;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

    /** Runs AppContext.onCreate once more, as a new process would; keeps the test VM alive. */
    private static AppContext start() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        try {
            app.onCreate();
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        } finally {
            // This runs in finally, even when the check above fails, so the app's handler never
            // stays the default handler for later tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        return app;
    }

    @Test
    public void theStartReadsTheConfigAndFetchesTheResourceUrls() throws Exception {
        // Nulling the singleton and ApiClient.url forces onCreate to set both again. Otherwise
        // values left by an earlier start would pass the checks below.
        Field instance = ResourceUrlsInstance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ApiClient.url = null;
        start();
        assertEquals(endpoint, ApiClient.url);
        assertEquals("0001", Configuration.getInstance().readOperatorCode());
        assertEquals("ZBP001", Configuration.getInstance().readBizCode());
        assertTrue(AppConfig.getInstance().isUmengEnabled());

        ResourceUrlsInstance urls = ResourceUrlsInstance.getInstance();
        // The resource URLs arrive after onCreate returns, so the test waits for the first of them
        // before reading all four.
        waitFor(() -> urls.getUserGuideUrl() != null);
        assertEquals(endpoint + "/zerobuyphone/userGuide", urls.getUserGuideUrl());
        assertEquals(endpoint + "/zerobuyphone/appDownload", urls.getAppDownloadUrl());
        assertEquals(1, urls.getBizType());
        assertEquals(1, urls.getIsNewNumberPool());
    }

    /** A push message with a custom action opens the notices; others are ignored. */
    @Test
    public void aPushMessageForTheNoticesOpensTheHomePage() {
        Context app = RuntimeEnvironment.getApplication();
        // The custom value other matches no action the receiver handles, so no activity is
        // started.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION).putExtra(MessageReceiver.EXTRA_CUSTOM, "other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        app.sendBroadcast(new Intent(MessageReceiver.ACTION).putExtra(MessageReceiver.EXTRA_CUSTOM, "notificationCenter:3"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStarted(HomePageActivity.class);
        assertEquals("notificationCenter:3", intent.getStringExtra("notificationCenter"));
        // The flag is needed because the activity is started from a broadcast receiver's context,
        // not from an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The push service's device token is appended to the work folder once, on the start after it was made. */
    @Test
    public void theDeviceTokenIsWrittenOnce() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        File file = new File(Util.getAppWorkDir(app), "Umeng_device_token");
        file.delete();
        // the first screen enables the push service, which makes the token
        PushAgent.getInstance(app).enable();
        String token = UmengRegistrar.getRegistrationId(app);
        assertFalse(file.exists());
        // The app starts twice. If the second start appended the token again, the file would hold
        // it twice and the comparison below would fail; the preference flag records that it was
        // written.
        start();
        start();
        assertEquals(token, new String(Files.readAllBytes(file.toPath())).trim());
        assertTrue(app.getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE).getBoolean("umengDeviceToken", false));
    }
}
