/*
 * Tests the About screen's share dialog. It checks that the dialog's QR image decodes, through
 * ZXing, to the download URL the app fetched, and that each share button starts an intent to its
 * target package with the share text, or logs failure code -1 when no such app is installed.
 * openShare builds the home page once per test and opens the About row from the menu, then presses
 * share afresh on each call. Apps are registered on Robolectric's package manager with install,
 * and started intents are taken from the application shadow.
 */
package com.talridex.zerobuyphone.homepage.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.cmsc.zerobuyphone.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.about.AboutFragment;
import com.talridex.zerobuyphone.business.UpdateBusiness;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

public class ShareDialogTest extends AppTestBase {
    private static final String TEXT = "0首付，手机不要钱，还等什么？猛戳这里http://xxx.com";

    /**
     * Set on the first openShare call of a test; JUnit builds a new test instance for each method,
     * so it starts null in every test.
     */
    private HomePageActivity home;

    /** Home page, title menu button, the About row (7), then the share button: the dialog shown. */
    private Dialog openShare() {
        if (home == null) {
            // the update check's answer would reach the home page of an earlier test (a singleton)
            UpdateBusiness.getInstance().setHintPointListener(null);
            // Both launch flags are stored as done before the home page is built.
            RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE)
                    .edit().putBoolean("isFisrtLaunch", false).putBoolean("isFirstStart", false).commit();
            home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            // The menu must have more than seven rows drawn before row 7 can be clicked with its
            // view.
            waitFor(() -> home.getMenuFrag() != null && home.getMenuFrag().getListView() != null
                    && home.getMenuFrag().getListView().getChildCount() > 7);
            home.findViewById(R.id.title_bar_left_menu).performClick();
            ListView rows = home.getMenuFrag().getListView();
            rows.performItemClick(rows.getChildAt(7), 7, 7);
            waitFor(() -> shown() instanceof AboutFragment && shown().getView() != null);
        }
        // A successful share closes its dialog, so each call presses the share button again and
        // returns the newest dialog.
        shown().getView().findViewById(R.id.share_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private android.support.v4.app.Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_page);
    }

    @Test
    public void qrCodeOfTheDownloadUrl() throws Exception {
        // The QR image is generated from the download URL, so the URL must have arrived before the
        // dialog opens.
        waitFor(() -> ResourceUrlsInstance.getInstance().getAppDownloadUrl() != null);
        Dialog dialog = openShare();
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.code_image)).getDrawable())
                .getBitmap();
        // The bitmap's ARGB pixels go into a row-major array. RGBLuminanceSource turns it into
        // luminance, HybridBinarizer into black and white, and QRCodeReader into text.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(ResourceUrlsInstance.getInstance().getAppDownloadUrl(), read);
    }

    /** Each button hands the text to its app's Intent; the listener hears 200, or -1 without the app. */
    @Test
    public void eachButtonHandsTheTextToItsApp() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

        // not installed: nothing starts, the listener logs the failure code
        openShare().findViewById(R.id.qq_button).performClick();
        assertNull(app.getNextStartedActivity());
        // The listener logs the failure code as the message under this tag.
        assertEquals("-1", ShadowLog.getLogsForTag("分享失败 : error code : ").get(0).msg);

        // Each entry pairs a package with its button's id name, which getIdentifier resolves at
        // runtime.
        String[][] apps = {{"com.tencent.mobileqq", "qq_button"}, {"com.qzone", "qq_qzone_button"},
                {"com.sina.weibo", "sina_weibo_button"}};
        for (String[] a : apps) {
            install(pm, a[0], new IntentFilter(Intent.ACTION_SEND, "text/plain"));
            Dialog dialog = openShare();
            dialog.findViewById(home.getResources().getIdentifier(a[1], "id", home.getPackageName()))
                    .performClick();
            assertFalse(dialog.isShowing());
            Intent sent = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(a[0], sent.getPackage());
            assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
        }

        // The messaging target answers SENDTO with an smsto URI. The intent names no recipient, so
        // its data is just the scheme, and the text goes in sms_body.
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        install(pm, "com.android.mms", sms);
        openShare().findViewById(R.id.sms_share_button).performClick();
        Intent sent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:", sent.getDataString());
        assertEquals(TEXT, sent.getStringExtra("sms_body"));

        openShare().findViewById(R.id.weixin_button).performClick();
        assertNull(app.getNextStartedActivity());
        // This package gets a plain SEND filter with no MIME type.
        install(pm, "com.tencent.mm", new IntentFilter(Intent.ACTION_SEND));
        int[] buttons = {R.id.weixin_button, R.id.friend_circle_button};
        // The button index is the expected scene, 0 for the first button and 1 for the second;
        // both send command type 2 with the text in its own extra.
        for (int scene = 0; scene < 2; scene++) {
            openShare().findViewById(buttons[scene]).performClick();
            sent = app.getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getPackage());
            assertEquals(2, sent.getIntExtra("_wxapi_command_type", 0));
            assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(TEXT, sent.getStringExtra("_wxtextobject_text"));
        }
        // failures heard: QQ and WeChat before their apps were there
        assertEquals(2, ShadowLog.getLogsForTag("分享失败 : error code : ").size());
        assertTrue(shown() instanceof AboutFragment);
    }

    /**
     * Registers an activity pkg.Share with the given filter, and the caller's filter object is
     * modified in place. CATEGORY_DEFAULT is added because implicit startActivity intents resolve
     * only to filters that declare it. addActivityIfNotPresent keeps a repeated install from
     * adding a second activity.
     */
    private static void install(ShadowPackageManager pm, String pkg, IntentFilter filter) {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        pm.addActivityIfNotPresent(share);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(share, filter);
    }
}
