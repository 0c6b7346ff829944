/*
 * Robolectric checks for two shared widgets: a countdown button that is stopped and then restarted
 * must show only the new run before its label returns, and a loading dialog that was never shown
 * must accept dismiss without error.
 */
package com.talridex.zerobuyphone.commoncontrols;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CommonControlsTest extends AppTestBase {

    @Test
    public void aStoppedCountdownGivesWayToTheNextOne() {
        VerifyCodeButton button = new VerifyCodeButton(RuntimeEnvironment.getApplication());
        button.btnName = "获取验证码";
        button.countdown = 3;
        button.start();
        button.stop();
        // The watcher is added only after the 3-second run is stopped, so any label that the
        // stopped run still set would show up as an extra entry here.
        List<String> labels = new ArrayList<>();
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        button.countdown = 1;
        button.start();
        waitFor(() -> labels.contains("获取验证码"));
        // With countdown 1 the exact trace is the zero tick and then the restored button label; a
        // leftover tick from the first run would make the list longer.
        assertEquals("[0 秒, 获取验证码]", labels.toString());
    }

    @Test
    public void aDialogNeverShownCanBeDismissed() {
        new LoadingDialog(Robolectric.setupActivity(Activity.class), R.style.DialogStyle).dismiss();
    }
}
