/*
 * Checks the contract history reached from the side menu and the adapter behind its rows. The
 * first test makes three contracts for one user and opens the history from menu row 2. It checks
 * the rows that are listed, opens one row's detail and payment records, and then feeds the
 * listener a reply with no phone model. The second test reuses a row view between two statuses to
 * check that the row's text colour is reset.
 */
package com.talridex.zerobuyphone.contractshistory;

import static com.talridex.zerobuyphone.homepage.ContractPanelTest.home;
import static com.talridex.zerobuyphone.homepage.ContractPanelTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.HomePageActivity;
import com.talridex.zerobuyphone.paymentdetail.PaymentDetailActivity;
import com.talridex.zerobuyphone.userdata.UserInfoData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Contract history from the menu (issue 11, job 2) and the history rows. */
public class ContractsHistoryTest extends AppTestBase {

    @Test
    public void menuRowTwoListsTheHistoryAndARowOpensItsDetail() throws Exception {
        // One user, three contracts: the first ends at status 31, the second is paid once and then
        // set to 21, and the third stays current; only the first two should be listed.
        Signed first = Signed.oldUser().status(31, "");
        Signed second = first.another().status(11, "").withhold("00").status(21, "");
        Signed current = second.another();
        HomePageActivity home = home();
        ListView menu = home.getMenuFrag().getListView();
        // The list view exists only after the history fragment has been added, so the wait checks
        // for null before it reads the adapter.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        waitFor(() -> home.findViewById(R.id.contract_listview) != null
                && ((ListView) home.findViewById(R.id.contract_listview)).getAdapter() != null);
        ListView list = home.findViewById(R.id.contract_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holds the second contract, so the later contract is listed above the earlier one.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(text(row, R.id.contract_number_text).endsWith(String.format("%06d", second.contractId)));
        assertEquals("青橙K3 4G+64G 橙", text(row, R.id.contract_phone_info_text));
        assertEquals("已完成", text(row, R.id.contract_status_text));
        assertEquals(19, text(row, R.id.contract_time_text).length());
        assertEquals("业务中止", text(list.getAdapter().getView(1, null, list), R.id.contract_status_text));

        list.performItemClick(row, 0, 0);
        ContractDetailActivity detail = ContractDetailTest.openDetail();
        assertEquals("已完成", ContractDetailTest.text(detail, R.id.user_status_text));
        // Exactly one withholding was paid on this contract, so its ring shows 1.
        assertEquals("1", ContractDetailTest.text(detail, R.id.least_time_text));
        // the current contract stays the one paid and cancelled from the home page
        assertEquals(current.contractId,
                UserInfoData.getInstance().getUserInfoIntValue(current.userId, "contractId"));
        // the ring shows this contract's payment
        detail.findViewById(R.id.contract_circle_layout).performClick();
        ListView records = openNext(PaymentDetailActivity.class).findViewById(R.id.payment_detail_listview);
        waitFor(() -> records.getAdapter() != null);
        assertEquals(1, records.getAdapter().getCount());

        // a contract that came without its phone model still gets a row
        home.getMenuFrag().getContractsHistoryFragment().listener.onSuccess(
                "[{contractId=9.0, contractStatus=31.0, selectedPackage={totalPeriod=24.0}}]");
        assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.contract_phone_info_text));
    }

    @Test
    public void aReusedRowLosesTheRedOfAStoppedContract() {
        // The first contract has status 31, the one the test name calls red, and the second has
        // status 21.
        HistoryContractAdapter adapter = new HistoryContractAdapter(RuntimeEnvironment.getApplication(),
                new ContractInfo[] {new ContractInfo("ZB1", "t", "p", "业务中止", 31),
                        new ContractInfo("ZB2", "t", "p", "已完成", 21)});
        View row = adapter.getView(0, null, null);
        int red = ((TextView) row.findViewById(R.id.contract_status_text)).getCurrentTextColor();
        // Passing the first row back as the convertView makes the adapter rebind the same views,
        // so the colour must be set again for status 21.
        row = adapter.getView(1, row, null);
        assertNotEquals(red, ((TextView) row.findViewById(R.id.contract_status_text)).getCurrentTextColor());
    }
}
