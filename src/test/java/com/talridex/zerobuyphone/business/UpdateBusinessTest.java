/*
 * Drives the app-update check from the home page. The check at start lights a hint dot, sets a
 * preference and fills the text of menu row 6. Tapping that row then offers the update in a
 * dialog, downloads it, or reports that the app is current. The update library's callback and the
 * network state are changed through reflection and Robolectric shadows.
 */
package com.talridex.zerobuyphone.business;

import static com.talridex.zerobuyphone.HomePageActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.menufragment.MenuItem;
import com.talridex.zerobuyphone.utils.Util;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UpdateBusinessTest extends AppTestBase {

    static String updateRow(HomePageActivity home) {
        // Row 6 of the side menu is the update row. Its message reads update while a newer version
        // is pending and is empty otherwise.
        return ((MenuItem) home.getMenuFrag().getListAdapter().getItem(6)).message;
    }

    @Test
    public void newerVersionShowsTheHintAndTheMenuRowOffersIt() throws Exception {
        // Every notice is stored as read first, so only the pending update can light the hint dot.
        JSONArray read = new JSONArray(http("GET", "/notices"));
        for (int i = 0; i < read.length(); i++) {
            read.getJSONObject(i).put("noticeReaded", true);
        }
        prefs().edit().putString("notificationMessageReadStatus", read.toString()).commit();
        HomePageActivity home = startHome();
        View hint = content(home).getView().findViewById(R.id.message_hint);
        idle(600);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("update", updateRow(home));
        assertTrue(prefs().getBoolean("appUpdateHint", false));

        menuRow(home, 6);
        idle(600);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0.1", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("", updateRow(home));
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    @Test
    public void offWifiTheConfirmedUpdateIsTheOneFound() throws Exception {
        HomePageActivity home = startHome();
        idle(600);
        UpdateBusiness.getInstance().mUpdateResponse = null; // the start's check timed out
        menuRow(home, 6);
        Field f = UmengUpdateAgent.class.getDeclaredField("updateListener");
        f.setAccessible(true);
        UmengUpdateListener user = (UmengUpdateListener) f.get(null);
        // The listener is swapped after the tap has started a new check and before the looper runs
        // it. That check therefore reaches the page's own listener with status 2. Because the
        // result of the check at start was dropped, the confirmed download must come from this
        // check, and the log must show version 2.
        f.set(null, (UmengUpdateListener) (status, info) -> user.onUpdateReturned(2, info)); // the phone is off Wi-Fi
        idle(600);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UmengUpdate");
        assertEquals("download version 2", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void noWifiAndNoMobileNetworkIsOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(Util.isNetworkConnected(app));
    }

    @Test
    public void latestVersionSaysSo() throws Exception {
        // The installed version code is raised to 2 before the home page starts, so the check at
        // start finds nothing newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .setLongVersionCode(2);
        HomePageActivity home = startHome();
        idle(600);
        assertEquals("", updateRow(home));
        // The default of true means this passes only if false was actually written.
        assertEquals(false, prefs().getBoolean("appUpdateHint", true));
        menuRow(home, 6);
        idle(600);
        assertEquals("当前版本为最新版本，无需更新！", ShadowToast.getTextOfLatestToast());
    }
}
