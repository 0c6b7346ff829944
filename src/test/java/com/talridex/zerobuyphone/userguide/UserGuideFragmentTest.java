/*
 * Opens menu row 5 of the home page and expects UserGuideFragment with a WebView that loads the
 * endpoint's user guide path. It then empties the guide URL held by the ResourceUrlsInstance
 * singleton through reflection. Opening the same row again must then show the no-guide tip as a
 * toast and no WebView.
 */
package com.talridex.zerobuyphone.userguide;

import static com.talridex.zerobuyphone.HomePageActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserGuideFragmentTest extends AppTestBase {

    @Test
    public void guideShowsTheServersPageOrTheTip() throws Exception {
        HomePageActivity home = startHome();
        menuRow(home, 5);
        assertTrue(content(home) instanceof UserGuideFragment);
        WebView page = (WebView) content(home).getView().findViewById(R.id.webview);
        assertEquals(endpoint + "/zerobuyphone/userGuide", shadowOf(page).getLastLoadedUrl());

        Field url = ResourceUrlsInstance.class.getDeclaredField("userGuideUrl");
        url.setAccessible(true);
        url.set(ResourceUrlsInstance.getInstance(), "");
        menuRow(home, 0);
        // Row 0 comes first so that row 5 is opened again and reads the emptied URL.
        menuRow(home, 5);
        assertEquals(home.getString(R.string.no_user_guide_tip), ShadowToast.getTextOfLatestToast());
        assertNull(content(home).getView().findViewById(R.id.webview));
    }
}
