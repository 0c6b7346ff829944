/*
 * Robolectric tests for the new-number flow. SelectNewCardPage lists numbers by segment or tail
 * search, adds more pages on a pull-up, and lets the user re-pick edition and plan.
 * SelectNewCardLoginPage takes the real-name details and opens signing step 2. Before each test,
 * the choice the detail page would leave is written to zerobuyphone.pref, the test waits for the
 * number-pool flag to be read as on, and the static editions are cleared. open reaches the page as
 * a new user through BusinessProcessNotesPage. The other helpers tap grids, read the number
 * adapter, drag for the next page, run tail searches, and ask the server directly for the page a
 * pull should bring.
 */
package com.talridex.zerobuyphone.processnewcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmsc.zerobuyphone.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talridex.zerobuyphone.AppTestBase;
import com.talridex.zerobuyphone.businesspages.BusinessProcessNotesPage;
import com.talridex.zerobuyphone.website.ResourceUrlsInstance;

import com.talridex.zerobuyphone.businesspages.BusinessStep2Page;
import com.talridex.zerobuyphone.homepage.HomePageDataUtils;
import com.talridex.zerobuyphone.webdatatype.ContractInfoData;
import com.talridex.zerobuyphone.webdatatype.PhoneDetailEditions;
import com.talridex.zerobuyphone.userdata.UserInfoData;
import com.talridex.zerobuyphone.website.ApiClient;

import java.lang.reflect.Type;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SelectNewCardPageTest extends AppTestBase {

    /** The choice the phone detail page leaves: model 1, its first edition, the 88 yuan plan. */
    @Before
    public void phoneChosen() {
        // minMonthlyAmount 88 is the saved plan's monthly amount, which a chosen number's minimum
        // is checked against. The last*Pos keys say which edition, plan and instalment cells the
        // dialog marks as chosen.
        RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE).edit()
                .putInt("modelId", 1).putInt("edId", 101).putInt("bpId", 1002)
                .putString("mobileBizPackage", "“8G+128G 黑”“88元套餐”").putString("lastVersionContent", "“8G+128G 黑”")
                .putString("lastPlanContent", "“88元套餐”").putInt("lastVersionItemSelectedPos", 0)
                .putInt("lastPlanItemSelectedPos", 1).putInt("lastInstalmentItemSelectedPos", 0)
                .putInt("minMonthlyAmount", 88).commit();
        // the app's start reads the server's settings (pool on); the singleton outlives the test
        ResourceUrlsInstance.getInstance().setIsNewNumberPool(-1);
        // Setting -1 first means the wait can only end after a new read of the settings stores 1,
        // not on a value left by an earlier test.
        waitFor(() -> ResourceUrlsInstance.getInstance().getIsNewNumberPool() == 1);
        // the page keeps the editions it last loaded (static); each test waits for its own
        SelectNewCardPage.editions = null;
    }

    private SelectNewCardPage open() {
        // The notes page's bottom button starts SelectNewCardPage for a newUserType user, and
        // openNext builds the started activity.
        BusinessProcessNotesPage notes = Robolectric.buildActivity(BusinessProcessNotesPage.class,
                new Intent().putExtra("userType", "newUserType")).setup().get();
        notes.findViewById(R.id.bottom_btn).performClick();
        SelectNewCardPage page = openNext(SelectNewCardPage.class);
        // The wait ends once the page has inited, its loading dialog is hidden, and editions have
        // arrived. With no saved model (modelId negative), it ends without editions, since none
        // are loaded.
        waitFor(() -> page.isInited && !page.loadingDialog.isShowing() && (page.editions != null || page.modelId < 0));
        return page;
    }

    /** The plan dialog as the page shows it, after its delayed highlights. */
    private static View dialog() {
        // One second of looper time lets the dialog's delayed highlight posts run before the test
        // reads or taps its grids.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowDialog.getLatestDialog().findViewById(R.id.mobile_plan_gridview).getRootView();
    }

    private static Object plan(View dialog, int position) {
        // Items of the plan grid's adapter are maps, and each plan's label is kept under "title".
        return ((Map<?, ?>) ((AdapterView<?>) dialog.findViewById(R.id.mobile_plan_gridview)).getItemAtPosition(position)).get("title");
    }

    private static void tap(AdapterView<?> grid, int position) {
        // getChildAt counts from the first visible row, so the position is shifted by
        // getFirstVisiblePosition. The wait covers rows that are not laid out yet.
        waitFor(() -> grid.getChildAt(position - grid.getFirstVisiblePosition()) != null);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
    }

    private static NumberItem item(SelectNewCardPage page, int position) {
        return (NumberItem) page.mNewCardNumGridView.getAdapter().getItem(position);
    }

    private static int count(SelectNewCardPage page) {
        // Before the first load the grid has no adapter, which counts as zero numbers.
        return page.mNewCardNumGridView.getAdapter() == null ? 0 : page.mNewCardNumGridView.getAdapter().getCount();
    }

    /** Drags the number grid up at its end, as a finger does, and waits for the reply. */
    private static void pullUp(SelectNewCardPage page) {
        PullToRefreshGridView pull = page.mPullRefreshGridView;
        GridView grid = page.mNewCardNumGridView;
        // The drag only requests more at the end of the list, so the grid is scrolled to its last
        // item and the helper waits until that item is visible.
        grid.setSelection(grid.getCount() - 1);
        waitFor(() -> grid.getLastVisiblePosition() == grid.getCount() - 1);
        long t = SystemClock.uptimeMillis();
        // One gesture: down at y 300, move to y 100, up at y 100, an upward pull of 200 px at x
        // 50. All three events carry the same time t.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        // isPullUp drops back to false once the page has handled the reply for the next page.
        waitFor(() -> !page.isPullUp);
    }

    private static String search(SelectNewCardPage page, String digits) {
        page.mSearchNumEdit.setText(digits);
        page.findViewById(R.id.search_num_btn).performClick();
        waitFor(() -> !page.loadingDialog.isShowing());
        // Returns the digits the page actually searched with, which can differ from those typed:
        // "168899" becomes "1688".
        return page.searchNum;
    }

    /** No phone chosen before (nothing saved, no model): next opens the dialog, whose placeholders ignore taps. */
    @Test
    public void planDialogWithoutSavedChoiceOrEditions() {
        // Clearing the preferences removes the saved model and plan. The plan dialog then has no
        // editions and only the no-plan placeholder, and taps on it leave edid at -1.
        RuntimeEnvironment.getApplication().getSharedPreferences("zerobuyphone.pref", Context.MODE_PRIVATE).edit().clear().commit();
        SelectNewCardPage page = open();
        tap(page.mNewCardNumGridView, 0);
        // With no plan saved, the bottom button opens the plan dialog instead of moving on, even
        // though a number is picked.
        page.findViewById(R.id.bottom_btn).performClick();
        View dialog = dialog();
        assertEquals("暂无套餐信息", plan(dialog, 0));
        tap((AdapterView<?>) dialog.findViewById(R.id.mobile_version_gridview), 0);
        tap((AdapterView<?>) dialog.findViewById(R.id.mobile_plan_gridview), 0);
        assertEquals(-1, page.edid);
    }

    /** The server lists the first, then a later edition without packages: a placeholder plan, then no plans. */
    @Test
    public void editionWithoutPackages() {
        SelectNewCardPage page = open();
        // The loaded editions are turned into JSON once, then parsed again on each round. That way
        // exactly one edition lacks "packages" per round: the first when k is 0, the second when k
        // is 1.
        String json = new Gson().toJson(SelectNewCardPage.editions);
        Type type = new TypeToken<List<PhoneDetailEditions>>() {}.getType();
        for (int k = 0; k < 2; k++) {
            JsonArray list = new Gson().fromJson(json, JsonArray.class);
            list.get(k).getAsJsonObject().remove("packages");
            SelectNewCardPage.editions = new Gson().fromJson(list, type);
            // Pressing the choose-plan button builds a new dialog from the edited static editions.
            page.mChooseMobilePlanBtn.performClick();
            View dialog = dialog();
            AdapterView<?> plans = (AdapterView<?>) dialog.findViewById(R.id.mobile_plan_gridview);
            tap((AdapterView<?>) dialog.findViewById(R.id.mobile_version_gridview), 1);
            // In round 0 the plan grid's first item still carries the placeholder title after the
            // taps. In round 1 the tapped edition has no packages and the grid is empty.
            if (k == 0) {
                tap(plans, 0);
                assertEquals("暂无套餐信息", plan(dialog, 0));
            } else {
                assertEquals(0, plans.getCount());
            }
            // Dismissing makes the next round's getLatestDialog return the new dialog rather than
            // this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void newUserPicksNumberAndPlan() {
        SelectNewCardPage page = open();
        assertEquals("不限号段", ((android.widget.TextView) page.mSearchNumGv.getChildAt(0)).getText().toString());
        // Tapping segment 2 reloads the number list. Every number shown starts with that segment's
        // prefix, taken from page.phoneSegment.
        tap(page.mSearchNumGv, 2);
        waitFor(() -> !page.loadingDialog.isShowing());
        String segment = page.phoneSegment.get(2).segment;
        assertTrue(count(page) > 0 && item(page, 0).number.startsWith(segment));

        // Tapping a number shows an alert whose message is that number's remark.
        tap(page.mNewCardNumGridView, 0);
        NumberItem picked = item(page, 0);
        assertEquals(picked.remark, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        page.mChooseMobilePlanBtn.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.mobile_plan_gridview).getRootView();
        // Edition 1 with plan 2 is a 128 plan. Confirming the dialog writes 128 as
        // minMonthlyAmount into the preferences.
        tap((AdapterView<?>) dialog.findViewById(R.id.mobile_version_gridview), 1);
        tap((AdapterView<?>) dialog.findViewById(R.id.mobile_plan_gridview), 2);
        dialog.findViewById(R.id.bottom_btn).performClick();
        assertEquals(128, page.getSharedPreferences("zerobuyphone.pref", 0).getInt("minMonthlyAmount", 0));

        // Next passes the picked number and its minimum amount string to SelectNewCardLoginPage.
        // The new choice, edition 102 and plan 1006, is saved under edId and bpId.
        page.findViewById(R.id.bottom_btn).performClick();
        Intent next = nextStarted(SelectNewCardLoginPage.class);
        assertEquals(picked.number, next.getStringExtra("selectedPhoneNumber"));
        assertEquals(picked.minMonthlyAmount, next.getStringExtra("minMonthlyAmount"));
        assertEquals(102, page.getSharedPreferences("zerobuyphone.pref", 0).getInt("edId", 0));
        assertEquals(1006, page.getSharedPreferences("zerobuyphone.pref", 0).getInt("bpId", 0));
    }

    @Test
    public void poolOffTakesTypedNumber() {
        // Set after @Before has seen the pool turned on. The page therefore opens with the pool
        // off: it hides the number grid and passes on the number typed into contact_phone_edit.
        ResourceUrlsInstance.getInstance().setIsNewNumberPool(0);
        SelectNewCardPage page = open();
        assertEquals(View.GONE, page.findViewById(R.id.pull_refresh_grid).getVisibility());
        ((android.widget.EditText) page.findViewById(R.id.contact_phone_edit)).setText("13910000002");
        page.findViewById(R.id.bottom_btn).performClick();
        assertEquals("13910000002", nextStarted(SelectNewCardLoginPage.class).getStringExtra("selectedPhoneNumber"));
    }

    /** The numbers of page n as the server gives them: the app's next page must show the same. */
    private static String firstOfPage(int n, String query) throws Exception {
        // A page size of 20 matches the twenty numbers the app shows per page. query is appended
        // as is, so it must start with "&".
        return new JSONObject(http("GET", "/zerobuyphone/phoneNumbers?pageSize=20&pageNumber=" + n + query))
                .getJSONArray("numbers").getJSONObject(0).getString("phoneNumber");
    }

    @Test
    public void moreAfterNewSegmentOrSearchIsPageTwo() throws Exception {
        SelectNewCardPage page = open();
        // One pull-up adds a second page of 20, giving 40.
        pullUp(page);
        assertEquals(40, count(page));
        // Changing segment and changing back starts over at 20 numbers. The next pull must then
        // fetch page 2 again, not page 3, so item 20 equals the first number of server page 2.
        tap(page.mSearchNumGv, 1);
        waitFor(() -> !page.loadingDialog.isShowing());
        tap(page.mSearchNumGv, 0);
        waitFor(() -> !page.loadingDialog.isShowing());
        assertEquals(20, count(page));
        pullUp(page);
        assertEquals(firstOfPage(2, ""), item(page, 20).number);

        // A search restarts paging too. Repeating the same search after a pull drops back to 20,
        // and the next pull gives page 2 of the tail search (keywords 5200, endInKeywords 1).
        search(page, "5200");
        pullUp(page);
        assertTrue(count(page) > 20);
        search(page, "5200");
        assertEquals(20, count(page));
        pullUp(page);
        assertEquals(firstOfPage(2, "&keywords=5200&endInKeywords=1"), item(page, 20).number);
        // Choosing the first segment cell again clears the search, so the next pull gives page 2
        // of the unfiltered list.
        tap(page.mSearchNumGv, 0);
        waitFor(() -> !page.loadingDialog.isShowing());
        pullUp(page);
        assertEquals(firstOfPage(2, ""), item(page, 20).number);
    }

    @Test
    public void searchTakesTwoToFourTailDigits() {
        SelectNewCardPage page = open();
        // A single digit is refused with the tail-number toast, and isSearchNum stays false.
        search(page, "8");
        assertEquals(page.getString(R.string.str_input_phone_tail_num), ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isSearchNum);
        // Of six digits only the first four are used, and every number returned ends in 1688.
        assertEquals("1688", search(page, "168899"));
        assertTrue(count(page) > 0);
        for (int k = 0; k < count(page); k++) {
            assertTrue(item(page, k).number.endsWith("1688"));
        }
        // Tapping a second number clears the first. Row 0's select_number text goes back to
        // prompt_text_color.
        tap(page.mNewCardNumGridView, 0);
        tap(page.mNewCardNumGridView, 1);
        assertEquals(page.getResources().getColor(R.color.prompt_text_color), ((android.widget.TextView) page
                .mNewCardNumGridView.getChildAt(0).findViewById(R.id.select_number)).getCurrentTextColor());
        // A tail with no match empties the grid and shows the no-match toast.
        search(page, "0000");
        assertEquals(0, count(page));
        assertEquals("非常抱歉，没有符合条件的号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numberMinimumAbovePlanBlocksNext() {
        SelectNewCardPage page = open();
        // The number ending 6666 needs 128 a month, above the saved 88. Next only toasts and
        // starts no activity.
        search(page, "6666");
        tap(page.mNewCardNumGridView, 0);
        assertEquals("128元", item(page, 0).minMonthlyAmount);
        page.findViewById(R.id.bottom_btn).performClick();
        assertEquals("请选择大于128元/月的机型套餐或重新选号", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Raising the saved amount to exactly 128 lets next go on, so an equal amount passes the
        // check.
        page.getSharedPreferences("zerobuyphone.pref", 0).edit().putInt("minMonthlyAmount", 128).commit();
        page.findViewById(R.id.bottom_btn).performClick();
        nextStarted(SelectNewCardLoginPage.class);
    }

    @Test
    public void realNameOpensSigningStep2() throws Exception {
        // A missing number shows an empty string. A four-digit value is shown as given, without
        // the spacing applied to full numbers.
        for (String missing : new String[] {null, "1391"}) {
            SelectNewCardLoginPage page = Robolectric.buildActivity(SelectNewCardLoginPage.class,
                    new Intent().putExtra("selectedPhoneNumber", missing)).setup().get();
            assertEquals(missing == null ? "" : missing, ((android.widget.TextView) page.findViewById(R.id.new_number)).getText().toString());
        }
        // A real number from segment 177 is taken from the server, so the application can succeed.
        String number = new JSONObject(http("GET", "/zerobuyphone/phoneNumbers?pageSize=1&segment=177"))
                .getJSONArray("numbers").getJSONObject(0).getString("phoneNumber");
        SelectNewCardLoginPage login = Robolectric.buildActivity(SelectNewCardLoginPage.class, new Intent()
                .putExtra("selectedPhoneNumber", number).putExtra("minMonthlyAmount", "")
                .putExtra("minUsedPeriod", "")).setup().get();
        // An 11-digit number is shown in 3-4-4 groups, for example 177 1234 5678.
        assertEquals(number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7),
                ((android.widget.TextView) login.findViewById(R.id.new_number)).getText().toString());
        login.mUserNameEditText.setText("号十");
        login.mUserIdEditText.setText("110101198510101010");
        login.findViewById(R.id.bottom_btn).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The real-name submit opens BusinessStep2Page as a new user, with deadline 48.
        Intent step2 = nextStarted(BusinessStep2Page.class);
        assertEquals("newUserType", step2.getStringExtra("userType"));
        assertEquals(48, step2.getIntExtra("deadline", -1));

        UserInfoData user = UserInfoData.getInstance();
        String userId = user.getCurrentUserId();
        // The contract fetched with the stored token must carry the contractId saved in
        // UserInfoData and the chosen number.
        ContractInfoData contract = HomePageDataUtils.getInstance().initContractData(ApiClient.getApiClient(
                user.getUserInfoStrValue(userId, "userAccessToken")).getContractInfo(Integer.parseInt(userId)).toString());
        assertEquals(user.getUserInfoIntValue(userId, "contractId"), contract.getContractId());
        assertEquals(number, contract.getPhoneNumber());
    }
}
