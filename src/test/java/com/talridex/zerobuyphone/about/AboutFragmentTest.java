/*
 * Opens the About screen from menu row 7 of the home page and checks its version label. It then
 * checks that the features button starts the guide and the protocol button starts the protocol
 * page. That page must load its HTML from the app's assets and finish when its title's left button
 * is tapped.
 */
package com.talridex.zerobuyphone.about;

import static com.talridex.zerobuyphone.HomePageActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.launchpage.GuideActivity;

import org.junit.Test;

public class AboutFragmentTest extends AppTestBase {

    @Test
    public void aboutShowsVersionFeaturesAndProtocol() throws Exception {
        HomePageActivity home = startHome();
        menuRow(home, 7);
        View about = content(home).getView();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.version_num_txt)).getText().toString());

        about.findViewById(R.id.new_features_btn).performClick();
        nextStarted(GuideActivity.class);
        about.findViewById(R.id.user_protocal_btn).performClick();
        UserProtocolPage protocol = openNext(UserProtocolPage.class);
        assertEquals("file:///android_asset/protocol.html",
                shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl());
        protocol.findViewById(R.id.title_left_btn).performClick();
        assertTrue(protocol.isFinishing());
    }
}
