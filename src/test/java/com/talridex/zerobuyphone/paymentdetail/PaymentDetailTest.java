/*
 * Tests of the payment records page. The first test opens it from the contract ring on the home
 * page for a signed contract with two withholding records. It then drives the status filter dialog
 * and checks which records each choice keeps. The second test starts the page directly with the
 * API unreachable and checks that the user can still leave.
 */
package com.talridex.zerobuyphone.paymentdetail;

import static com.talridex.zerobuyphone.homepage.ContractPanelTest.home;
import static com.talridex.zerobuyphone.homepage.ContractPanelTest.openPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.contractshistory.Signed;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment records from the home page's ring, and their filter (issue 11, job 6). */
public class PaymentDetailTest extends AppTestBase {

    /** Picks a row of the filter dialog opened by the title button. */
    static ListAdapter filter(PaymentDetailActivity records, int which) {
        // The title's right button opens the filter dialog, and row which of that dialog is
        // tapped. The list's adapter is returned afterwards and can be null when nothing matches.
        records.findViewById(R.id.title_right_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.sort_listview);
        items.performItemClick(items.getChildAt(which), which, which);
        return records.listView.getAdapter();
    }

    static String status(ListAdapter rows, int i) {
        return ((PaymentDetailInfo) rows.getItem(i)).getPaymentStatus();
    }

    @Test
    public void ringOpensTheRecordsAndTheFilterPicksByStatus() throws Exception {
        Signed.oldUser().status(11, "").withhold("00").withhold("01");
        View ring = openPanel(home()).findViewById(R.id.contract_circle_layout);
        // The ring is clicked only once it is shown, so the click reaches a laid-out view.
        waitFor(ring::isShown);
        ring.performClick();
        PaymentDetailActivity records = openNext(PaymentDetailActivity.class);
        waitFor(() -> records.listView.getAdapter() != null);
        ListAdapter rows = records.listView.getAdapter();
        assertEquals(2, rows.getCount());
        PaymentDetailInfo paid = (PaymentDetailInfo) rows.getItem(0);
        assertEquals("58", paid.getPaymentAmount());
        // The 19 characters match a date and time written as 2024-05-20 12:00:00.
        assertEquals(19, paid.getPaymentTime().length());
        assertEquals("成功", paid.getPaymentStatus());

        // Filter 1 keeps the in-progress record, and filter 3 keeps the successful one.
        rows = filter(records, 1);
        assertEquals(1, rows.getCount());
        assertEquals("处理中", status(rows, 0));
        // Filter 2 matches neither record, so the list is left with no adapter and a no-records
        // toast appears.
        assertNull(filter(records, 2));
        assertEquals("无记录！", ShadowToast.getTextOfLatestToast());
        rows = filter(records, 3);
        assertEquals(1, rows.getCount());
        assertEquals("成功", status(rows, 0));
        // Filter 0 brings back both records, which shows that each choice filters the full set and
        // not the previous result.
        assertEquals(2, filter(records, 0).getCount());
    }

    @Test
    public void aFailedRequestLetsTheUserBack() throws Exception {
        apiAt("http://127.0.0.1:9");
        try {
            // contractId 1 is passed as the extra the page reads, since this test does not go
            // through the ring.
            PaymentDetailActivity records = Robolectric.buildActivity(PaymentDetailActivity.class,
                    new Intent().putExtra("contractId", 1)).setup().get();
            // Waits for the loading dialog to close after the failed request, so the back button
            // can be tapped.
            waitFor(() -> !records.dialog.isShowing());
            records.findViewById(R.id.title_left_btn).performClick();
            assertTrue(records.isFinishing());
        } finally {
            apiAt(endpoint);
        }
    }
}
