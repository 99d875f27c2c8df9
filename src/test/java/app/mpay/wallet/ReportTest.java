/*
 * Robolectric tests that drive the Dashboard activity's report and complaint screens against the
 * test server returned by server(), checking the rows each screen draws. Each test makes a user
 * with newUser and logs in to get the Dashboard. It then builds the data straight on the server
 * through fund, call and the recharge and member helpers. Only after that does it open a screen,
 * search, scroll, refresh or switch tabs, and read rows with row once waitRows has seen the
 * expected count. The server is shared state: nextReply overrides the next answer of one endpoint,
 * and down makes an endpoint fail. The static chosen tab of the recharge history is cleared before
 * every test so no test inherits another's tab.
 */
package app.mpay.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.fragment.Retailer.Dashboard_frag_retailer;
import app.mpay.wallet.fragment.Retailer.complain_retailer;
import app.mpay.wallet.fragment.Retailer.complaint_list_retailer;
import app.mpay.wallet.fragment.Retailer.frag_recharge_history_retailer;
import app.mpay.wallet.fragment.others.complain_other;
import app.mpay.wallet.fragment.others.complaint_list_other;

import static app.mpay.wallet.TestSupport.PASSWORD;
import static app.mpay.wallet.TestSupport.back;
import static app.mpay.wallet.TestSupport.call;
import static app.mpay.wallet.TestSupport.click;
import static app.mpay.wallet.TestSupport.fund;
import static app.mpay.wallet.TestSupport.login;
import static app.mpay.wallet.TestSupport.newMember;
import static app.mpay.wallet.TestSupport.newUser;
import static app.mpay.wallet.TestSupport.press;
import static app.mpay.wallet.TestSupport.screen;
import static app.mpay.wallet.TestSupport.sendAndLeave;
import static app.mpay.wallet.TestSupport.failedScroll;
import static app.mpay.wallet.TestSupport.scrollFromTopToEnd;
import static app.mpay.wallet.TestSupport.server;
import static app.mpay.wallet.TestSupport.settle;
import static app.mpay.wallet.TestSupport.texts;
import static app.mpay.wallet.TestSupport.type;
import static app.mpay.wallet.TestSupport.view;
import static app.mpay.wallet.TestSupport.waitFor;
import static app.mpay.wallet.TestSupport.waitForReplies;
import static app.mpay.wallet.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reports and complaint lists show the rows the server computed from what the user did. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** Today in the format the screens' date pickers write into the date fields. */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    /** A range long past, before anything the tests do. */
    private static final String PAST_FROM = "01-01-2020";
    /**
     * Together with PAST_FROM this is a range that holds none of the rows the tests make today, so
     * searching it draws each screen's "No ... found" message.
     */
    private static final String PAST_TO = "31-12-2020";

    /**
     * JUnit runs this before every test, so each test starts with the field null whatever tab an
     * earlier test chose.
     */
    @Before
    public void resetChosenTab() {
        // The recharge history keeps its chosen tab in a static, which would carry over from another test.
        frag_recharge_history_retailer.request_for = null;
    }

    @Test
    public void ledgerReportSearchesTheDateRangePageByPageAndShowsTheUtilityLedger() throws Exception {
        // The retailer starts at zero, as the oldest ledger row's closing balance of 1000.00
        // shows, so every balance below follows from the two fund calls of 1000 recharge and 500
        // utility.
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        fund(mobile, "Recharge", "1000");
        fund(mobile, "Utility", "500");
        String last = "";
        // Six recharges of 100 go to 9876543210 through 9876543215; only the last transaction id
        // is kept because the ledger's newest row is that recharge's commission.
        for (int i = 0; i < 6; i++) {
            last = recharge(mobile, "1", "98765432" + (10 + i), "100").getString("transactionId");
        }
        // Operator 13 is paid from the utility balance, so it is not among the 13 recharge-ledger
        // rows and appears instead as the payment on the utility tab.
        String gas = recharge(mobile, "13", "IGL5001", "200").getString("transactionId");

        dashboard.findViewById(R.id.accrep).performClick();
        RecyclerView list = list(dashboard);
        // An empty from date is refused with the date message.
        search(dashboard, "", TODAY, R.id.search);
        waitForText(dashboard, "Please enter a valid date.");
        search(dashboard, PAST_FROM, PAST_TO, R.id.search);
        waitForText(dashboard, "No record found.");

        // 6 recharges, their 6 commissions and the top-up: 13 rows, 10 a page, newest first.
        search(dashboard, TODAY, TODAY, R.id.search);
        // Waiting for exactly 10 shows only the first page arrived, not all 13 rows at once.
        waitRows(list, 10);
        // A Flat user earns the operator's flat amount on each recharge.
        assertTrue(row(list, 0).containsAll(Arrays.asList("Commission " + last, "₹1.50", "Credit", "Closing Bal ₹409.00")));
        scrollToEnd(list);
        // Reaching the end fetches page two, which holds the last 3 of the 13 rows.
        waitRows(list, 13);
        assertTrue(row(list, 12).containsAll(Arrays.asList("Payment Request", "₹1000.00", "Credit", "Closing Bal ₹1000.00")));
        // A new search starts again from its own first page.
        search(dashboard, PAST_FROM, TODAY, R.id.search);
        waitRows(list, 10);
        // Had the earlier search's page counter been kept, this search would start past page one
        // and its first row would not be the newest commission.
        assertTrue(row(list, 0).contains("Commission " + last));

        click(dashboard, R.id.utility);
        waitRows(list, 3);
        // The utility tab holds three rows: the 500 top-up, the 200 payment at index 1 leaving
        // 300.00, and a newer row at index 0; the header's 302.00 shows that newest row credits
        // 2.00.
        assertTrue(row(list, 1).containsAll(Arrays.asList("Payment " + gas, "IGL5001", "₹200.00", "Closing Bal ₹300.00")));
        assertEquals("302.00", Dashboard.ubalance.getText().toString());
    }

    @Test
    public void ledgerReportPagesOnAfterANetworkErrorKeepsItsPlaceAndClosesAnEmptyUtilityLedger() throws Exception {
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        // Eleven top-ups of 1 to 11 give 11 ledger rows, one more than a page.
        for (int i = 1; i <= 11; i++) {
            fund(mobile, "Recharge", String.valueOf(i));
        }
        dashboard.findViewById(R.id.accrep).performClick();
        RecyclerView list = list(dashboard);
        search(dashboard, TODAY, TODAY, R.id.search);
        waitRows(list, 10);
        // The page that failed is asked for again on the next scroll, and added where the user is.
        failedScroll(list, "AccountReport");
        // A count of 11 rules out a duplicated or reloaded page, and a first visible position
        // above 0 shows the list did not jump back to row 0.
        waitRows(list, 11);
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        // The override is a Success whose result array is empty, so the utility tab's empty case
        // runs without changing the server's rows.
        server().nextReply.put("UtilityAccountReport", new JSONObject("{\"Multi\":{\"response\":\"Success\","
                + "\"result\":[],\"currentBalance\":\"66.00\",\"utilityBalance\":\"0.00\"}}"));
        click(dashboard, R.id.utility);
        waitForReplies();
        // The loader must be dismissed although no rows came, and waitRows then checks none of the
        // 11 recharge-ledger rows stay drawn.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitRows(list, 0);
    }

    @Test
    public void rechargeHistoryPagesBothTabsRefreshesAndSearchesByNumber() throws Exception {
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        elevenRechargesAndABill(mobile);

        dashboard.findViewById(R.id.recrep).performClick();
        RecyclerView list = list(dashboard);
        // The history opens on its default tab and loads page one without a search.
        waitRows(list, 10);
        // Row 0 is the newest recharge, 9876500020, and recharge rows carry a complaint button.
        assertTrue(row(list, 0).containsAll(Arrays.asList("9876500020", "Airtel", "₹10.00", "Success", "Complain")));
        scrollToEnd(list);
        waitRows(list, 11);
        // Row 10, fetched with page two, is the oldest recharge.
        assertTrue(row(list, 10).contains("9876500010"));

        // Pull to refresh reloads the first page only, with what happened since.
        recharge(mobile, "2", "9876599999", "10");
        pullToRefresh((SwipeRefreshLayout) view(dashboard, R.id.swipe_refresh_layout));
        // Back to 10 rows: the refresh drops page two and reloads page one of what are now 12
        // recharges.
        waitRows(list, 10);
        assertTrue(row(list, 0).containsAll(Arrays.asList("9876599999", "Jio")));

        EditText number = view(dashboard, R.id.searchview);
        // Five digits are refused as a number.
        number.setText("12345");
        click(dashboard, R.id.search_icon);
        waitForText(dashboard, "Please enter a valid number.");
        number.setText("9876500013");
        click(dashboard, R.id.search_icon);
        // Exactly one row: the search result replaces the paged list instead of being added to it.
        waitRows(list, 1);
        assertTrue(row(list, 0).containsAll(Arrays.asList("9876500013", "₹10.00")));
        // Pull to refresh after a search reloads the history, which pages again.
        pullToRefresh((SwipeRefreshLayout) view(dashboard, R.id.swipe_refresh_layout));
        // After the refresh the list pages again, so scrolling fetches the other 2 of the 12
        // recharges.
        waitRows(list, 10);
        scrollToEnd(list);
        waitRows(list, 12);
        // The search is on the recharge tab: a bill's consumer number finds no recharge.
        number.setText("IGL5001");
        click(dashboard, R.id.search_icon);
        waitForText(dashboard, "No recharge found.");
        waitRows(list, 0);

        click(dashboard, R.id.utility);
        // The utility tab lists the one bill.
        waitRows(list, 1);
        List<String> bill = row(list, 0);
        assertTrue(bill.toString(), bill.containsAll(Arrays.asList("IGL5001", "GAS", "₹200.00", "₹302.00")));
        // Bill rows, unlike recharge rows, carry no complaint button.
        assertFalse(bill.contains("Complain"));
    }

    @Test
    public void rechargeHistoryPagesAgainAfterAFailedPageShowsEmptyRepliesAndOutlivesBeingLeft() throws Exception {
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        elevenRechargesAndABill(mobile);

        dashboard.findViewById(R.id.recrep).performClick();
        RecyclerView list = list(dashboard);
        waitRows(list, 10);
        // The endpoint name is read from the app's string resources, the same name the screen
        // sends, so the failure hits the history's own request.
        failedScroll(list, dashboard.getString(R.string.RechargeHistory));
        waitRows(list, 11);

        // A search or a tab whose reply is a Success with no rows shows no rows and lets the loader go.
        server().nextReply.put(dashboard.getString(R.string.SearchRecharge), emptyPage(mobile));
        type(dashboard, R.id.searchview, "9876500013");
        click(dashboard, R.id.search_icon);
        waitForReplies();
        waitRows(list, 0);
        // The latest dialog is the loader; it must be hidden although the reply had no rows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(dashboard, R.id.utility);
        // After an empty search, switching tabs still loads the single bill row.
        waitRows(list, 1);
        // Back on the default tab, an empty history reply must clear the bill row and close the
        // loader as well.
        emptyPageClosesTheLoader(dashboard, list, dashboard.getString(R.string.RechargeHistory), mobile, R.id.defaulttab);

        // The user leaves for home before the utility tab's reply: the server answers only once
        // the history is gone, and the reply harms nothing.
        sendAndLeave(dashboard, R.id.utility);
        // The late reply must neither bring the history back nor throw; home stays the retailer
        // dashboard fragment.
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void printingAHistoryRowShowsTheRechargeAndSharesIt() throws Exception {
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        fund(mobile, "Recharge", "100");
        // The transaction id is what the dialog and the shared text show as the operator id.
        String transaction = recharge(mobile, "1", "9876512345", "50").getString("transactionId");

        dashboard.findViewById(R.id.recrep).performClick();
        RecyclerView list = list(dashboard);
        waitRows(list, 1);
        // The print button of the only row opens the details dialog.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.print).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals("Operator - Airtel", text(details, R.id.operator));
        assertEquals("Operator Id - " + transaction, text(details, R.id.operatorId));
        assertEquals("Amount - ₹50.00", text(details, R.id.amount));
        assertEquals("Mobile number - 9876512345", text(details, R.id.mob_no));
        assertEquals("Status - Success", text(details, R.id.status));

        details.findViewById(R.id.share).performClick();
        // Robolectric records started activities instead of showing them, so the share chooser can
        // be read back here.
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; the shared message is that intent's
        // EXTRA_TEXT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared amount is 50.00 with no currency sign, unlike the dialog's ₹50.00, and the
        // fields are joined by newlines.
        assertTrue(shared, shared.contains("Operator Name - Airtel\nOperator Id - " + transaction
                + "\nStatus - Success\nRecharge Amount - 50.00\nMobile Number - 9876512345"));
    }

    @Test
    public void complaintFromAHistoryRowShowsInTheRetailersComplaintList() throws Exception {
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        fund(mobile, "Recharge", "100");
        // The recharge row's id, not its transaction id, is what the complaint list shows.
        String rechargeId = recharge(mobile, "1", "9876512345", "50").getString("id");

        dashboard.findViewById(R.id.recrep).performClick();
        waitRows(list(dashboard), 1);
        // The row's Btn button opens the complaint form for that recharge.
        list(dashboard).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Btn).performClick();
        assertTrue(screen(dashboard) instanceof complain_retailer);
        click(dashboard, R.id.submit);
        // An empty complaint is refused with a message.
        waitForText(dashboard, "Please enter complain.");
        type(dashboard, R.id.complain, "Recharge not credited");
        click(dashboard, R.id.submit);
        // A sent complaint returns the app to the recharge history.
        waitFor(() -> screen(dashboard) instanceof frag_recharge_history_retailer);

        // list(dashboard) is looked up again after each screen change, since every screen brings
        // its own list view.
        dashboard.findViewById(R.id.complain).performClick();
        assertTrue(screen(dashboard) instanceof complaint_list_retailer);
        waitRows(list(dashboard), 1);
        assertTrue(row(list(dashboard), 0).containsAll(Arrays.asList(
                "Recharge Id - " + rechargeId, "Recharge not credited", "Pending")));
    }

    @Test
    public void leavingAComplaintBeforeItsReplyKeepsTheUserOnTheHistory() throws Exception {
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        fund(mobile, "Recharge", "100");
        recharge(mobile, "1", "9876512345", "50");

        dashboard.findViewById(R.id.recrep).performClick();
        waitRows(list(dashboard), 1);
        list(dashboard).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Btn).performClick();
        type(dashboard, R.id.complain, "Recharge not credited");
        sendAndLeave(dashboard, R.id.submit);
        assertTrue(screen(dashboard) instanceof frag_recharge_history_retailer);
        // The complaint was stored on the server exactly once even though the form was left before
        // its reply.
        assertEquals(1, server().where("complaints", "userId", server().userByMobile(mobile).getString("id")).size());
    }

    @Test
    public void retailersComplaintListPagesAgainAfterAFailedPage() throws Exception {
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        for (int i = 1; i <= 11; i++) {
            // Complaints without a recharge id are added straight on the server, oldest first, so
            // Complaint 1 ends the list.
            ok(call("AddComplains", mobile, new JSONObject().put("rechargeId", "").put("complain", "Complaint " + i)));
        }
        dashboard.findViewById(R.id.complain).performClick();
        RecyclerView list = list(dashboard);
        waitRows(list, 10);
        failedScroll(list, dashboard.getString(R.string.Complains));
        waitRows(list, 11);
        assertTrue(row(list, 10).contains("Complaint 1"));
    }

    @Test
    public void operatorsMarginTotalsRechargesAndCommissionPerOperatorInTheDateRange() throws Exception {
        // A Percentage user earns the operator's percentage of each recharge.
        String mobile = newUser("Retailer", 1);
        Dashboard dashboard = login(mobile, PASSWORD);
        fund(mobile, "Recharge", "1000");
        // Operator 1 gets 100 and 200; operator 2 gets 100.
        recharge(mobile, "1", "9876512345", "100");
        recharge(mobile, "2", "9876512346", "100");
        recharge(mobile, "1", "9876512347", "200");

        dashboard.findViewById(R.id.operators).performClick();
        RecyclerView list = list(dashboard);
        // An empty to date is refused like an empty from date.
        search(dashboard, TODAY, "", R.id.search);
        waitForText(dashboard, "Please enter a valid date.");
        search(dashboard, TODAY, TODAY, R.id.search);
        waitRows(list, 2);
        // Operator 1 totals 300.00 with 7.50 commission, 2.5% of 300; operator 2 totals 100.00
        // with 2.00, 2%.
        assertTrue(row(list, 0).containsAll(Arrays.asList("Airtel", "₹300.00", "₹7.50")));
        assertTrue(row(list, 1).containsAll(Arrays.asList("Jio", "₹100.00", "₹2.00")));
        // A later search that finds nothing leaves no totals of the earlier range drawn.
        search(dashboard, PAST_FROM, PAST_TO, R.id.search);
        waitForText(dashboard, "No recharge found.");
        waitRows(list, 0);
    }

    @Test
    public void distributorsComplaintListPagesAndANewComplaintShowsFirst() throws Exception {
        String mobile = newUser("Distributor");
        Dashboard dashboard = login(mobile, PASSWORD);
        for (int i = 1; i <= 11; i++) {
            ok(call("AddComplains", mobile, new JSONObject().put("rechargeId", "").put("complain", "Complaint " + i)));
        }
        dashboard.findViewById(R.id.complain).performClick();
        RecyclerView list = list(dashboard);
        waitRows(list, 10);
        // Newest complaint first: Complaint 11 heads the list, still Pending.
        assertTrue(row(list, 0).containsAll(Arrays.asList("Complaint 11", "Pending")));
        scrollToEnd(list);
        waitRows(list, 11);
        assertTrue(row(list, 10).contains("Complaint 1"));

        // add_request opens the distributor's complaint form.
        click(dashboard, R.id.add_request);
        assertTrue(screen(dashboard) instanceof complain_other);
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter complain.");
        type(dashboard, R.id.complain, "Transfer not received");
        click(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof complaint_list_other);
        // Ten rows after sending: the list reloads page one, and the new complaint pushes the
        // older ones down.
        waitRows(list(dashboard), 10);
        assertTrue(row(list(dashboard), 0).containsAll(Arrays.asList("Transfer not received", "Pending")));
    }

    @Test
    public void distributorsComplaintListAsksForAPageAgainAfterItFailed() throws Exception {
        String mobile = newUser("Distributor");
        Dashboard dashboard = login(mobile, PASSWORD);
        for (int i = 1; i <= 11; i++) {
            ok(call("AddComplains", mobile, new JSONObject().put("rechargeId", "").put("complain", "Complaint " + i)));
        }
        dashboard.findViewById(R.id.complain).performClick();
        RecyclerView list = list(dashboard);
        waitRows(list, 10);
        // Same failed-page retry as on the retailer's list, through the distributor's complaint
        // screen.
        failedScroll(list, dashboard.getString(R.string.Complains));
        waitRows(list, 11);
    }

    @Test
    public void memberRechargeReportFindsAMembersRechargesByNumberAndDateOnBothTabs() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        // The member's company name is what marks the member's rows in the report.
        String member = member(distributor);
        String company = server().userByMobile(member).getString("companyName");
        for (int i = 0; i < 11; i++) {
            recharge(member, "1", "98765100" + (10 + i), "10");
        }
        // One gas bill by the member, the only row of the utility tab.
        recharge(member, "13", "IGL5001", "100");

        dashboard.findViewById(R.id.memrecrep).performClick();
        RecyclerView list = list(dashboard);
        EditText number = view(dashboard, R.id.searchview);
        number.setText(member);
        // The member's number with an empty from date: here only the date check can fail.
        search(dashboard, "", TODAY, R.id.search_icon);
        waitForText(dashboard, "Please enter a valid date.");
        // Five digits are refused as a mobile number even with a valid date range.
        number.setText("98765");
        search(dashboard, TODAY, TODAY, R.id.search_icon);
        waitForText(dashboard, "Please enter a valid mobile number.");
        number.setText(member);
        search(dashboard, PAST_FROM, PAST_TO, R.id.search_icon);
        waitForText(dashboard, "No recharge found.");

        search(dashboard, TODAY, TODAY, R.id.search_icon);
        waitRows(list, 10);
        // Row 0 is the newest of the 11 recharges, made to 9876510020.
        assertTrue(row(list, 0).containsAll(Arrays.asList(company, "9876510020", "Airtel", "₹10.00", "Success")));
        scrollToEnd(list);
        waitRows(list, 11);
        assertTrue(row(list, 10).contains("9876510010"));
        // A number recharged by the member finds that recharge too.
        number.setText("9876510015");
        click(dashboard, R.id.search_icon);
        // One row: the search replaces the paged list.
        waitRows(list, 1);

        click(dashboard, R.id.utility);
        // Switching to the utility tab clears the number field, so it must be typed again before
        // searching.
        assertEquals("", number.getText().toString());
        number.setText(member);
        search(dashboard, TODAY, TODAY, R.id.search_icon);
        waitRows(list, 1);
        assertTrue(row(list, 0).containsAll(Arrays.asList(company, "IGL5001", "GAS", "₹100.00")));
    }

    @Test
    public void transferReportListsBalanceSentToMembersPageByPageOnBothTabs() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        String member = member(distributor);
        String company = server().userByMobile(member).getString("companyName");
        // Ten transfers of 1 to 10, after member()'s transfer of 500, make 11 rows on the default
        // tab.
        for (int i = 1; i <= 10; i++) {
            ok(call("TransferBalance", distributor, new JSONObject().put("transferTo", member).put("amount", String.valueOf(i))));
        }

        dashboard.findViewById(R.id.tranrep).performClick();
        RecyclerView list = list(dashboard);
        waitRows(list, 10);
        // Newest first: the transfer of 10.00 tops the list.
        assertTrue(row(list, 0).containsAll(Arrays.asList(company, member, "₹10.00")));
        // member() moved 500 first: the eleventh and oldest transfer comes with the next page.
        scrollToEnd(list);
        waitRows(list, 11);
        assertTrue(row(list, 10).contains("₹500.00"));

        click(dashboard, R.id.utility);
        waitRows(list, 1);
        // The utility tab holds only member()'s utility transfer of 300.
        assertTrue(row(list, 0).containsAll(Arrays.asList(company, member, "₹300.00")));
    }

    @Test
    public void transferReportPagesAgainAfterAFailedPageAndShowsOnlyTheChosenTabsReply() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        String member = member(distributor);
        for (int i = 1; i <= 10; i++) {
            ok(call("TransferBalance", distributor, new JSONObject().put("transferTo", member).put("amount", String.valueOf(i))));
        }
        dashboard.findViewById(R.id.tranrep).performClick();
        RecyclerView list = list(dashboard);
        waitRows(list, 10);
        // A page that fails to load is asked for again by the next scroll.
        failedScroll(list, "TransferList");
        waitRows(list, 11);

        // A utility tab with no transfers lets the loader go and leaves no default rows drawn.
        emptyPageClosesTheLoader(dashboard, list, "UtilityTransferList", distributor, R.id.utility);

        // Leaving the default tab before its reply: only the utility tab's rows are shown.
        press(dashboard, R.id.defaulttab);
        // Both tabs are pressed before any reply is let through, so the default tab's reply
        // arrives once utility is already chosen.
        press(dashboard, R.id.utility);
        waitForReplies();
        waitRows(list, 1);
        // The one row must be the utility transfer of 300.00, not a default-tab row.
        assertTrue(row(list, 0).contains("₹300.00"));
    }

    @Test
    public void memberRechargeReportPagesAgainAfterAFailedPageAndKeepsEachTabsRows() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        String member = member(distributor);
        for (int i = 0; i < 11; i++) {
            // Each round adds one recharge and one bill, so both tabs end with 11 rows, one more
            // than a page.
            recharge(member, "1", "98765100" + (10 + i), "10");
            recharge(member, "13", "IGL50" + (10 + i), "10");
        }
        dashboard.findViewById(R.id.memrecrep).performClick();
        RecyclerView list = list(dashboard);
        type(dashboard, R.id.searchview, member);
        search(dashboard, TODAY, TODAY, R.id.search_icon);
        waitRows(list, 10);
        // A page that fails to load is asked for again by the next scroll, on either tab.
        failedScroll(list, "MemberRechargeHistory");
        waitRows(list, 11);
        click(dashboard, R.id.utility);
        // The tab switch cleared the number, so the member is typed again.
        type(dashboard, R.id.searchview, member);
        search(dashboard, TODAY, TODAY, R.id.search_icon);
        waitRows(list, 10);
        failedScroll(list, "UtilityMemberRechargeHistory");
        waitRows(list, 11);

        // A search answered with no rows lets the loader go and leaves no earlier rows drawn.
        emptyPageClosesTheLoader(dashboard, list, "UtilityMemberRechargeHistory", distributor, R.id.search_icon);

        // Leaving the default tab while its next page loads: the page does not reach the utility tab.
        click(dashboard, R.id.defaulttab);
        type(dashboard, R.id.searchview, member);
        search(dashboard, TODAY, TODAY, R.id.search_icon);
        waitRows(list, 10);
        // Back on the default tab with 10 rows, this scroll asks for page two.
        scrollFromTopToEnd(list);
        press(dashboard, R.id.utility);
        waitForReplies();
        // Zero rows shows the default tab's page two was dropped instead of drawn on the utility
        // tab.
        waitRows(list, 0);
    }

    @Test
    public void receivedBalanceReportListsWhatTheAdminSentInTheDateRangeOnBothTabs() throws Exception {
        String mobile = newUser("Distributor");
        Dashboard dashboard = login(mobile, PASSWORD);
        // Eleven recharge top-ups of 1 to 11 make one more row than a page.
        for (int i = 1; i <= 11; i++) {
            fund(mobile, "Recharge", String.valueOf(i));
        }
        fund(mobile, "Utility", "250");

        click(dashboard, R.id.rcvBal_rep);
        RecyclerView list = list(dashboard);
        // Both dates empty are refused with the same date message.
        search(dashboard, "", "", R.id.search);
        waitForText(dashboard, "Please enter a valid date.");
        search(dashboard, PAST_FROM, PAST_TO, R.id.search);
        waitForText(dashboard, "No transfer found.");
        search(dashboard, TODAY, TODAY, R.id.search);
        waitRows(list, 10);
        // Sent by Admin, newest first: 11.00 tops the list and 1.00 ends it.
        assertTrue(row(list, 0).containsAll(Arrays.asList("Admin", "₹11.00")));
        scrollToEnd(list);
        waitRows(list, 11);
        assertTrue(row(list, 10).contains("₹1.00"));

        click(dashboard, R.id.utility);
        // The utility tab opens empty and loads only after a search.
        waitRows(list, 0);
        search(dashboard, TODAY, TODAY, R.id.search);
        waitRows(list, 1);
        assertTrue(row(list, 0).containsAll(Arrays.asList("Admin", "₹250.00")));
    }

    @Test
    public void receivedBalanceReportClosesAnEmptyPagePagesOnAfterAnErrorAndLetsTouchesThroughAfterLeaving() throws Exception {
        String mobile = newUser("Distributor");
        Dashboard dashboard = login(mobile, PASSWORD);
        for (int i = 1; i <= 11; i++) {
            fund(mobile, "Recharge", String.valueOf(i));
        }
        click(dashboard, R.id.rcvBal_rep);
        RecyclerView list = list(dashboard);
        // The first search gets a Success with an empty data array, and the loader must still
        // close.
        server().nextReply.put("BalanceRecivedList", new JSONObject("{\"Multi\":{\"response\":\"Success\","
                + "\"data\":[],\"currentBalance\":\"66.00\",\"utilityBalance\":\"0.00\"}}"));
        search(dashboard, TODAY, TODAY, R.id.search);
        waitForReplies();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The override was used up by one reply, so this search gets the 11 real rows.
        search(dashboard, TODAY, TODAY, R.id.search);
        waitRows(list, 10);
        failedScroll(list, "BalanceRecivedList");
        waitRows(list, 11);
        // The user leaves while the next page is asked for, and that request fails once the
        // screen is gone (the server's answer waits on its set of failing endpoints till then).
        server().down.add("BalanceRecivedList");
        // The finally takes the endpoint off the failing set even when a wait or assert throws, so
        // the shared server is not left failing it.
        try {
            // Moving up off the last row lets the next scroll to the end ask for a page again.
            list.scrollBy(0, -100);
            // Kept to check after leaving that the report has no activity any more.
            Fragment report = screen(dashboard);
            // Holding the set's monitor holds back the server's failing answer until the report is
            // gone and this block ends.
            synchronized (server().down) {
                scrollToEnd(list);
                back(dashboard);
                // settle runs pending work on each round of the wait, so the back navigation
                // completes and the fragment loses its activity.
                waitFor(() -> {
                    settle();
                    return report.getActivity() == null;
                });
            }
            // The monitor is released now, so the failing reply reaches the screen after it was
            // left.
            waitForReplies();
        } finally {
            server().down.remove("BalanceRecivedList");
        }
        // The flag must be clear: the window takes touches again although the failure came after
        // the screen was gone.
        assertEquals(0, dashboard.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // ---- helpers ----

    private static void ok(JSONObject reply) throws Exception {
        // Fails with the whole reply as message when its response is not Success.
        assertEquals(reply.toString(), "Success", reply.getString("response"));
    }

    /** Pays a recharge or bill on the server as the user, with the user's PIN; returns the recharge row. */
    private static JSONObject recharge(String mobile, String operator, String number, String amount) throws Exception {
        // The transfer PIN comes from the server's user row, so the call passes the PIN check
        // without typing.
        JSONObject user = server().userByMobile(mobile);
        ok(call("OperatorRecharge", mobile, new JSONObject().put("operator", operator)
                .put("mobileNumber", number).put("amount", amount).put("transferPin", user.getString("pin"))));
        List<JSONObject> recharges = server().where("recharges", "userId", user.getString("id"));
        // The newest recharge is taken as the last element of the list where returns, so this
        // assumes that list keeps the order rows were added.
        return recharges.get(recharges.size() - 1);
    }

    /**
     * A new member of the (funded) distributor, logged in on the server, holding 500 of recharge
     * balance and 300 of utility balance that the distributor transferred.
     */
    private static String member(String distributor) throws Exception {
        fund(distributor, "Recharge", "1000");
        fund(distributor, "Utility", "500");
        String mobile = newMember(distributor);
        // Logs the member in on the server directly, with the code last sent to the number as
        // password, and checks the reply inside Multi.
        ok(server().answer("AppLogin", new JSONObject().put("Multi", new JSONObject().put("mobileNumber", mobile)
                .put("password", server().lastCode(mobile))).toString(), null).getJSONObject("Multi"));
        ok(call("TransferBalance", distributor, new JSONObject().put("transferTo", mobile).put("amount", "500")));
        // After these transfers the distributor holds 500 recharge and 200 utility balance.
        ok(call("UtilityBalanceTransfer", distributor, new JSONObject().put("transferTo", mobile).put("amount", "300")));
        return mobile;
    }

    private static RecyclerView list(Dashboard dashboard) {
        // Each screen tested here draws its rows in a view with the id rv, so one lookup serves
        // them all.
        return view(dashboard, R.id.rv);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types the date range (an empty text leaves the field empty) and clicks the search button. */
    private static void search(Dashboard dashboard, String from, String to, int button) {
        // The screens reject an empty field as an invalid date.
        type(dashboard, R.id.from_, from);
        type(dashboard, R.id.to_, to);
        click(dashboard, button);
    }

    /** Waits until the list holds the rows and is laid out (with no row drawn when it holds none). */
    private static void waitRows(final RecyclerView list, final int rows) throws Exception {
        // A matching item count alone could pass before layout; isLayoutRequested being false
        // shows a pending layout ran, and for zero rows a child count of 0 proves old rows were
        // removed, not only the adapter emptied.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && !list.isLayoutRequested()
                && (rows > 0 || list.getChildCount() == 0));
    }

    /** Scrolls the list down to its last row, the way a finger would, which asks for the next page. */
    private static void scrollToEnd(final RecyclerView list) throws Exception {
        // 100000 pixels is far more than ten rows, so one call reaches the end; scrollBy also
        // fires the scroll listeners that ask for the next page.
        list.scrollBy(0, 100000);
    }

    /** Funds the retailer and pays eleven Airtel recharges (9876500010 to 9876500020) and a gas bill. */
    private static void elevenRechargesAndABill(String mobile) throws Exception {
        // Before commissions this leaves 1000 - 11 × 10 - 200 = 690 recharge balance and 500 - 200
        // = 300 utility balance if the bill is charged to utility, as the ledger test shows.
        fund(mobile, "Recharge", "1000");
        fund(mobile, "Utility", "500");
        for (int i = 0; i < 11; i++) {
            // The numbers run 9876500010 to 9876500020, so the newest, 9876500020, heads the
            // history.
            recharge(mobile, "1", "98765000" + (10 + i), "10");
        }
        recharge(mobile, "13", "IGL5001", "200");
    }

    /** A reply of "Success" with no rows, carrying the user's balances as a list reply does. */
    private static JSONObject emptyPage(String mobile) throws Exception {
        JSONObject user = server().userByMobile(mobile);
        // The balances are copied from the server's user row, so the fake reply shows the same
        // balances a real one would.
        return new JSONObject().put("Multi", new JSONObject().put("response", "Success").put("data", new JSONArray())
                .put("currentBalance", user.getString("currentBalance")).put("utilityBalance", user.getString("utilityBalance")));
    }

    /** Answers the next call to endpoint with an empty page, clicks the view, and checks that no rows are drawn and the loader is gone. */
    private static void emptyPageClosesTheLoader(Dashboard dashboard, RecyclerView list, String endpoint, String mobile, int view) throws Exception {
        // The override answers only the next call to that endpoint.
        server().nextReply.put(endpoint, emptyPage(mobile));
        click(dashboard, view);
        waitForReplies();
        waitRows(list, 0);
        // The latest dialog is the loader, which must be hidden after the empty reply.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** What the layout does when a finger pulls the list down: calls the screen's refresh listener. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener with no
        // getter, so reflection reads it; if the field were renamed, getDeclaredField would throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The texts shown in one row, brought into view without asking for another page. */
    private static List<String> row(final RecyclerView list, final int position) throws Exception {
        // scrollToPosition takes effect on the next layout, so the holder stays null until the
        // wait sees it; texts then gathers the shown texts of the row's views.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
