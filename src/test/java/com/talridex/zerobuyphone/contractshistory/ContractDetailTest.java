/*
 * Drives the contract detail page against the server: how the page shows a contract at each
 * status, continue and cancel from the home panel, that a user token stays off the shared API
 * client, that the page's handler polling ends when the page does, and a full payment through the
 * WebView. Each test first makes a user with Signed and changes its status through the back
 * office. It then builds the detail either from a click on the home panel or directly with
 * Robolectric. The static helpers are shared with ContractsHistoryTest.
 */
package com.talridex.zerobuyphone.contractshistory;

import static com.talridex.zerobuyphone.homepage.ContractPanelTest.bar;
import static com.talridex.zerobuyphone.homepage.ContractPanelTest.home;
import static com.talridex.zerobuyphone.homepage.ContractPanelTest.openPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.businesspages.BusinessStep2Page;
import com.talridex.zerobuyphone.businesspages.InformationSupplementPage;
import com.talridex.zerobuyphone.homepage.ContractPanelTest;
import com.talridex.zerobuyphone.paymentdetail.PaymentDetailActivity;
import com.talridex.zerobuyphone.paymentdetail.PaymentDetailInfo;
import com.talridex.zerobuyphone.updatenewcard.UpdateNewCardPageStep1;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.website.ApiClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.RetrofitError;

/** Contract detail, cancel and pay (issue 11, jobs 3-5). */
public class ContractDetailTest extends AppTestBase {

    /** The detail page the app started last, once its contract is shown. */
    static ContractDetailActivity openDetail() {
        // Waits until the click has queued an activity start, since the click only requests one;
        // the page built from that request is then passed to shown.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shown(openNext(ContractDetailActivity.class));
    }

    /**
     * A closed loading dialog is taken as the sign that the contract reply was handled, so views
     * are read only after this returns.
     */
    static ContractDetailActivity shown(ContractDetailActivity detail) {
        waitFor(() -> !detail.loadingDialog.isShowing());
        return detail;
    }

    /**
     * Checks only the view's own flag: GONE and INVISIBLE both count as hidden, and a VISIBLE view
     * inside a hidden parent still counts as visible, unlike the isShown check in
     * ContractPanelTest.bar.
     */
    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Looks up from the decor view so that the same helper that reads panels and list rows also
     * reads whole activities.
     */
    static String text(Activity a, int id) {
        return ContractPanelTest.text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void detailFromHomeShowsStatusTimelineAndContinues() throws Exception {
        Signed user = Signed.oldUser();
        openPanel(home()).findViewById(R.id.detail_info_button).performClick();
        ContractDetailActivity detail = openDetail();
        assertEquals("新创建", text(detail, R.id.user_status_text));
        // The number ends in the contract id padded to six digits; for example, id 42 gives the
        // suffix 000042.
        assertTrue(text(detail, R.id.contract_number_text).endsWith(String.format("%06d", user.contractId)));
        ViewGroup timeline = detail.findViewById(R.id.contract_check_layout);
        // A freshly made contract has a one-step timeline, and status 2 below gives two steps.
        assertEquals(1, timeline.getChildCount());
        assertEquals("合约已创建", ContractPanelTest.text(timeline.getChildAt(0), R.id.contract_status));
        assertTrue(visible(detail, R.id.button_group));
        assertFalse(visible(detail, R.id.contract_circle_layout));
        assertFalse(visible(detail, R.id.card_info_layout));

        // Continue carries the login type that Signed.signIn stored through to step 2.
        detail.findViewById(R.id.continue_handle_button).performClick();
        assertEquals("oldUserType", nextStarted(BusinessStep2Page.class).getStringExtra("userType"));
    }

    @Test
    public void panelsAndButtonsByStatus() throws Exception {
        Signed user = Signed.oldUser();
        // Each block sets a status through the back office and then builds a new page from no
        // intent, so each check sees that status as loaded when the page starts.
        user.status(2, "");
        ContractDetailActivity detail = shown(Robolectric.buildActivity(ContractDetailActivity.class).setup().get());
        assertEquals("审核中", text(detail, R.id.user_status_text));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.contract_check_layout)).getChildCount());
        assertFalse(visible(detail, R.id.button_group));
        assertFalse(visible(detail, R.id.one_button_continue_handle));

        user.status(4, "");
        detail = shown(Robolectric.buildActivity(ContractDetailActivity.class).setup().get());
        assertEquals("资料补充", text(detail, R.id.user_status_text));
        assertTrue(visible(detail, R.id.one_button_continue_handle));
        // The continue button leads to the supplement page once this preference is committed,
        // which the next two lines check.
        detail.getSharedPreferences("zerobuyphone.pref", 0).edit().putBoolean("bussiness", true).commit();
        detail.findViewById(R.id.one_button_continue_handle).performClick();
        nextStarted(InformationSupplementPage.class);

        user.status(7, "");
        detail = shown(Robolectric.buildActivity(ContractDetailActivity.class).setup().get());
        assertEquals("等待支付", text(detail, R.id.user_status_text));
        assertTrue(visible(detail, R.id.button_group));
        assertEquals("立即支付", text(detail, R.id.continue_handle_button));

        // With needPay=false, status 11 keeps both the ring and the card-change button hidden.
        user.status(11, "&needPay=false");
        detail = shown(Robolectric.buildActivity(ContractDetailActivity.class).setup().get());
        assertEquals("已签约", text(detail, R.id.user_status_text));
        assertFalse(visible(detail, R.id.contract_circle_layout));
        assertFalse(visible(detail, R.id.change_new_card_button));

        // Two paid withholdings make the ring read 2 of the package's 24 periods.
        user.withhold("00").withhold("00").status(12, "&changeBankCardStatus=0");
        detail = shown(Robolectric.buildActivity(ContractDetailActivity.class).setup().get());
        assertEquals("分期进行中", text(detail, R.id.user_status_text));
        assertTrue(visible(detail, R.id.contract_circle_layout));
        assertEquals("2", text(detail, R.id.least_time_text));
        assertEquals("/24", text(detail, R.id.totail_time_text));
        detail.findViewById(R.id.change_new_card_button).performClick();
        nextStarted(UpdateNewCardPageStep1.class);

        // With changeBankCardStatus=1 the same click starts nothing, so the next started activity
        // is null.
        user.status(12, "&changeBankCardStatus=1");
        detail = shown(Robolectric.buildActivity(ContractDetailActivity.class).setup().get());
        detail.findViewById(R.id.change_new_card_button).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aUserTokenStaysOffTheSharedClient() throws Exception {
        Signed user = Signed.oldUser();
        // The client built with the user's token must be accepted; the shared client fetched
        // afterwards must not carry that token, so the same call fails with 403.
        ApiClient.getApiClient(UserInfoData.getInstance().getUserInfoStrValue(user.userId, "userAccessToken"))
                .getContractProcesses("" + user.contractId);
        try {
            ApiClient.getApiClient().getContractProcesses("" + user.contractId);
            fail("the shared client sent the user's token");
        } catch (RetrofitError e) {
            assertEquals(403, e.getResponse().getStatus());
        }
    }

    @Test
    public void headerPollingEndsWithThePage() throws Exception {
        Signed.oldUser();
        ActivityController<ContractDetailActivity> page = Robolectric.buildActivity(ContractDetailActivity.class);
        ContractDetailActivity detail = shown(page.setup().get());
        // The release touch is sent before the page is taken down, so any message it schedules
        // under touchEventId must be gone once destroy has run.
        detail.homeScrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        page.pause().stop().destroy();
        assertFalse(detail.handler.hasMessages(detail.touchEventId));
    }

    /** Confirms the cancel dialog of the detail page. */
    static void cancel(ContractDetailActivity detail) {
        // The click raises an AlertDialog whose positive button confirms, and the page finishing
        // shows that the cancel reply was handled.
        detail.findViewById(R.id.cancel_contract_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
    }

    @Test
    public void cancelLogsANewUserOutAndHomeFollows() throws Exception {
        Signed.newUser();
        HomePageActivity home = home();
        openPanel(home).findViewById(R.id.detail_info_button).performClick();
        // The start request is captured so that the detail can be built from it and home can later
        // be given a result for the same request.
        Intent request = nextStarted(ContractDetailActivity.class);
        ContractDetailActivity detail = shown(Robolectric.buildActivity(ContractDetailActivity.class, request)
                .setup().get());
        cancel(detail);
        assertEquals("取消合约成功", ShadowToast.getTextOfLatestToast());
        // A new user's cancel sets result 103, and after home receives it, home shows the login
        // bar (child 1).
        assertEquals(103, shadowOf(detail).getResultCode());
        shadowOf(home).receiveResult(request, 103, null);
        waitFor(() -> bar(home, 1));
    }

    @Test
    public void cancelKeepsAnOldUserLoggedIn() throws Exception {
        // At status 2 the panel offers the single contract-detail button that is clicked next.
        Signed.oldUser().status(2, "");
        openPanel(home()).findViewById(R.id.one_button_contract_detail).performClick();
        ContractDetailActivity detail = openDetail();
        cancel(detail);
        // An old user's cancel leaves the result as canceled, and a new home page shows child 2 of
        // the bar rather than the login bar.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertTrue(bar(home(), 2));
    }

    @Test
    public void payEndsOnEndpayAndShowsInTheRecords() throws Exception {
        // Status 11 without needPay=false, with one paid (00) and one failed (03) withholding,
        // gives the three records checked at the end together with the payment made here.
        Signed user = Signed.oldUser().status(11, "").withhold("00").withhold("03");
        openPanel(home()).findViewById(R.id.one_button_contract_detail).performClick();
        ContractDetailActivity detail = openDetail();
        assertEquals("等待支付", text(detail, R.id.user_status_text));
        detail.findViewById(R.id.continue_handle_button).performClick();
        PaymentActivity pay = openNext(PaymentActivity.class);
        WebView web = pay.findViewById(R.id.payment_content);
        String page = shadowOf(web).getLastLoadedUrl();
        // endpoint is the server base address from AppTestBase, so the page path is this string
        // with that prefix removed.
        assertEquals(endpoint + "/zerobuyphone/startpay?signed_id=" + user.contractId, page);
        assertTrue(http("GET", page.substring(endpoint.length())).contains("id=\"pay\""));

        // The page's button posts the form; the server answers with the endpay page.
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + "/zerobuyphone/startpay").openConnection();
        // Redirects are not followed, so the 303 and its Location header can be read and passed to
        // the WebView client by hand.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("signed_id=" + user.contractId).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(303, c.getResponseCode());
        String endpay = c.getHeaderField("Location");
        // The shadow WebView runs no page, so the client is driven directly: first with the
        // redirect target, then with page finished for the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, endpay);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());

        // A new detail page is built after payment, and tapping its ring opens the payment
        // records.
        shown(Robolectric.buildActivity(ContractDetailActivity.class).setup().get())
                .findViewById(R.id.contract_circle_layout).performClick();
        ListView records = openNext(PaymentDetailActivity.class).findViewById(R.id.payment_detail_listview);
        waitFor(() -> records.getAdapter() != null);
        assertEquals(3, records.getAdapter().getCount());
        // Index 2 is the last of the three records, and it must be the 58 that was just paid, with
        // a successful status.
        PaymentDetailInfo paid = (PaymentDetailInfo) records.getAdapter().getItem(2);
        assertEquals("58", paid.getPaymentAmount());
        assertEquals("成功", paid.getPaymentStatus());
    }
}
