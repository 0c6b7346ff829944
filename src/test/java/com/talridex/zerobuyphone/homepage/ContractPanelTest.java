/*
 * Checks the home page's status bar and its sliding contract panel for a signed user. Tests build
 * the page with home() and open the panel with openPanel; both wait until the asynchronous replies
 * have been handled before any views are read. Statuses are set through Signed before the page is
 * built. The static helpers here are also used by the contract history and detail tests.
 */
package com.talridex.zerobuyphone.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.businesspages.BusinessStep2Page;
import com.talridex.zerobuyphone.businesspages.InformationSupplementPage;
import com.talridex.zerobuyphone.contractshistory.Signed;
import com.talridex.zerobuyphone.paymentdetail.PaymentDetailActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home status bar and the contract panel (issue 11, job 1). */
public class ContractPanelTest extends AppTestBase {

    /** The home page of a signed user, once the current contract's reply is handled. */
    public static HomePageActivity home() {
        HomePageFragment.isInfoShow = false; // static: still set by the last test's page
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The page is ready once the fragment exists, has a view and its loading dialog has
        // closed.
        waitFor(() -> fragment(home) != null && fragment(home).getView() != null && !fragment(home).dialog.isShowing());
        // idleFor moves the main looper's clock forward by one second and runs the delayed posts
        // that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the update check's answer
        return home;
    }

    static HomePageFragment fragment(HomePageActivity home) {
        return (HomePageFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_page);
    }

    /** The bar of the user status: 0 contract info, 1 login, 2 no business. */
    public static boolean bar(HomePageActivity home, int which) {
        // isShown counts a child only if it and every one of its ancestors are visible and it is
        // attached to a window.
        return ((ViewGroup) home.findViewById(R.id.user_status_bar)).getChildAt(which).isShown();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the panel and waits for its slide to end. */
    public static View openPanel(HomePageActivity home) {
        home.findViewById(R.id.user_info_open_button).performClick();
        View panel = home.findViewById(R.id.user_order_layout);
        // An empty contract_status means the panel has not yet been filled from the contract
        // reply.
        waitFor(() -> panel.isShown() && !text(panel, R.id.contract_status).isEmpty());
        return panel;
    }

    @Test
    public void newContractOpensInThePanelAndContinuesToStep2() throws Exception {
        Signed.oldUser();
        HomePageActivity home = home();
        assertEquals("李合约", text(home.getWindow().getDecorView(), R.id.user_name));
        assertEquals("新创建", text(home.getWindow().getDecorView(), R.id.user_status_text));

        View panel = openPanel(home);
        assertEquals("青橙K3", text(panel, R.id.phone_name_text));
        assertEquals("合约已创建", text(panel, R.id.contract_status));
        assertTrue(panel.findViewById(R.id.button_group).isShown());
        // A new contract keeps the card info part gone, while status 4 below shows it.
        assertEquals(View.GONE, panel.findViewById(R.id.card_info_layout).getVisibility());

        panel.findViewById(R.id.continue_handle_button).performClick();
        Intent step2 = nextStarted(BusinessStep2Page.class);
        // The step 2 intent marks that it came from home and carries the stored login type.
        assertTrue(step2.getBooleanExtra("IsFromHomePage", false));
        assertEquals("oldUserType", step2.getStringExtra("userType"));
    }

    @Test
    public void barFollowsLoginAndContract() throws Exception {
        // Before anyone in this test is signed in, the login bar shows; once an old user's
        // contract is set to 31, child 2 of the bar shows instead.
        assertTrue(bar(home(), 1));
        Signed.oldUser().status(31, "");
        assertTrue(bar(home(), 2));
    }

    @Test
    public void panelByStatus() throws Exception {
        // At status 4 the panel shows both the button group and the card info, and continue opens
        // the supplement page.
        Signed user = Signed.oldUser().status(4, "");
        View panel = openPanel(home());
        assertTrue(panel.findViewById(R.id.button_group).isShown());
        assertTrue(panel.findViewById(R.id.card_info_layout).isShown());
        panel.findViewById(R.id.continue_handle_button).performClick();
        nextStarted(InformationSupplementPage.class);

        // Status 12 with one paid withholding; the ring is waited for separately because the check
        // at the panel's opening covers only its status text.
        user.status(12, "").withhold("00");
        View paying = openPanel(home());
        assertEquals("第1期已还款", text(paying, R.id.contract_status));
        assertTrue(paying.findViewById(R.id.one_button_contract_detail).isShown());
        waitFor(() -> paying.findViewById(R.id.contract_circle_layout).isShown());
        assertEquals("1", text(paying, R.id.least_time_text));
        assertEquals("/24", text(paying, R.id.totail_time_text));
        paying.findViewById(R.id.contract_circle_layout).performClick();
        nextStarted(PaymentDetailActivity.class);
    }
}
