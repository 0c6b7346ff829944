package com.talridex.zerobuyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talridex.zerobuyphone.stubserver.StubServer;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.utils.XmlParser;
import com.talridex.zerobuyphone.utils.XmlUtils;
import com.talridex.zerobuyphone.website.ApiClient;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: the app as its manifest joins it (AppContext, then the activities it
 * starts), against the REST server stand-in on the port that assets/config.xml names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static String endpoint;

    /** Starts the server stand-in, unless one already listens there (the README's start). */
    @BeforeClass
    public static void startServer() throws Exception {
        if (endpoint != null) {
            return;
        }
        XmlParser parser = new XmlParser();
        parser.setPath("src/main/assets/config.xml");
        endpoint = XmlUtils.parsePrefValue(parser.parse(), "rest_service_endpoint");
        try {
            new StubServer().start(URI.create(endpoint).getPort());
        } catch (BindException e) {
            // already running
        }
    }

    /**
     * Each test has a new application and new preferences: point the user data singleton at them,
     * and keep the crash handler from ending the test VM.
     */
    @Before
    public void freshApp() throws Exception {
        Field field = UserInfoData.class.getDeclaredField("userInfoData");
        field.setAccessible(true);
        field.set(null, null);
        UserInfoData.getInstance(RuntimeEnvironment.getApplication());
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * The settings that the app's start fetches go to a new singleton in the next test, so a reply
     * that comes after its test has ended writes only to that test's singleton.
     */
    @After
    public void forgetStartSettings() throws Exception {
        Field field = ResourceUrlsInstance.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; server replies come on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The intent the app started last, checked against the activity expected. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Creates, starts and resumes the activity the app started last, as the system would. */
    public static <T extends Activity> T openNext(Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** Points the app's shared client at url (a new client is built on the next request). */
    public static void apiAt(String url) throws Exception {
        ApiClient.url = url;
        Field service = ApiClient.class.getDeclaredField("mApiService");
        service.setAccessible(true);
        service.set(null, null);
    }

    /** A call to the server stand-in (its /admin calls included); returns the reply body. */
    public static String http(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + path).openConnection();
        c.setRequestMethod(method);
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
