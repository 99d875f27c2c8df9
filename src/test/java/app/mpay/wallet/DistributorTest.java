/*
 * Robolectric tests of a distributor's tasks that start from Dashboard_frag_other. They cover
 * adding members, the paged and searchable member list, sending, transferring and reverting
 * Recharge and Utility balances, and answering members' payment requests. Each test makes a new
 * distributor, funds it with fund, and adds members with newMember or addMember. It then drives
 * screens with click and type and checks both Dashboard's static balance views and the server's
 * stored rows. row() reaches the member list from home and returns a laid-out row, and many tests
 * open send_balance or revert_balance from the first member's row that way. Error paths are set up
 * on the server through nextReply, the down set or failedScroll, and down is restored in a finally
 * block.
 */
package app.mpay.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.fragment.Retailer.Dashboard_frag_retailer;
import app.mpay.wallet.fragment.others.Balance_transfer;
import app.mpay.wallet.fragment.others.Dashboard_frag_other;
import app.mpay.wallet.fragment.others.add_member;
import app.mpay.wallet.fragment.others.frag_receivedpayment_request_other;
import app.mpay.wallet.fragment.others.frag_user_list;
import app.mpay.wallet.fragment.others.revert_balance;
import app.mpay.wallet.fragment.others.send_balance;

import static app.mpay.wallet.TestSupport.PASSWORD;
import static app.mpay.wallet.TestSupport.back;
import static app.mpay.wallet.TestSupport.call;
import static app.mpay.wallet.TestSupport.click;
import static app.mpay.wallet.TestSupport.fund;
import static app.mpay.wallet.TestSupport.login;
import static app.mpay.wallet.TestSupport.addMember;
import static app.mpay.wallet.TestSupport.newMember;
import static app.mpay.wallet.TestSupport.newMobile;
import static app.mpay.wallet.TestSupport.newUser;
import static app.mpay.wallet.TestSupport.press;
import static app.mpay.wallet.TestSupport.recordTexts;
import static app.mpay.wallet.TestSupport.screen;
import static app.mpay.wallet.TestSupport.sendAndLeave;
import static app.mpay.wallet.TestSupport.failedScroll;
import static app.mpay.wallet.TestSupport.scrollFromTopToEnd;
import static app.mpay.wallet.TestSupport.waitForTextShownAndGone;
import static app.mpay.wallet.TestSupport.server;
import static app.mpay.wallet.TestSupport.settle;
import static app.mpay.wallet.TestSupport.shows;
import static app.mpay.wallet.TestSupport.type;
import static app.mpay.wallet.TestSupport.view;
import static app.mpay.wallet.TestSupport.waitFor;
import static app.mpay.wallet.TestSupport.waitForReplies;
import static app.mpay.wallet.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A distributor's jobs, each started from its home screen (Dashboard_frag_other). */
@RunWith(RobolectricTestRunner.class)
public class DistributorTest {

    @Test
    public void addMemberAndTheMemberLogsInWithTheIssuedPassword() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        assertTrue(screen(dashboard) instanceof Dashboard_frag_other);
        click(dashboard, R.id.adduser);
        String member = newMobile();
        type(dashboard, R.id.name, "Corner Shop");
        type(dashboard, R.id.mobile, member);
        type(dashboard, R.id.address, "12 Market Road");
        type(dashboard, R.id.pin, "110001");
        // Texts are recorded from before the submit, so the success message can still be checked
        // after the screen has returned home.
        List<String> shown = recordTexts(dashboard);
        click(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_other);
        assertTrue(shown.contains("Member added. The password is sent by SMS to " + member + "."));
        // The new member's parentId has to be the distributor's id.
        assertEquals(server().userByMobile(distributor).getString("id"),
                server().userByMobile(member).getString("parentId"));

        // lastCode returns the code sent to the member's mobile, which is the issued password.
        Dashboard memberHome = login(member, server().lastCode(member));
        assertTrue(screen(memberHome) instanceof Dashboard_frag_retailer);
    }

    @Test
    public void homeScreenEndsItsBannerTimerWithItsView() throws Exception {
        Dashboard dashboard = login(newUser("Distributor"), PASSWORD);
        // Counted after login, so the home screen's own timer is part of the baseline.
        long timers = timerThreads();
        // Each open-and-back cycle recreates the home view. If its timer outlived the old view,
        // the count would grow by one for each cycle.
        for (int i = 0; i < 3; i++) {
            click(dashboard, R.id.adduser);
            back(dashboard);
            assertTrue(screen(dashboard) instanceof Dashboard_frag_other);
        }
        // Polled instead of asserted at once, because a cancelled timer's thread may still take a
        // moment to end.
        waitFor(() -> timerThreads() == timers);
    }

    @Test
    public void addMemberChecksEachFieldAndShowsTheServersRefusal() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        click(dashboard, R.id.adduser);
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter name.");
        type(dashboard, R.id.name, "Corner Shop");
        type(dashboard, R.id.mobile, "98765");
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Mobile no. should be of 10 digits.");
        // The distributor's own number has a valid form but is already registered, which makes the
        // final refusal come from the server.
        type(dashboard, R.id.mobile, distributor);
        type(dashboard, R.id.address, "12 Market Road");
        // "1100" has four characters, which is fewer than the six the pin needs.
        type(dashboard, R.id.pin, "1100");
        click(dashboard, R.id.submit);
        waitForText(dashboard, "The Pin number must be at least 6 characters in length.");
        type(dashboard, R.id.pin, "110001");
        click(dashboard, R.id.submit);
        waitForText(dashboard, "This mobile number is already registered.");
        assertTrue(screen(dashboard) instanceof add_member);
    }

    @Test
    public void memberListPagesOnScrollSearchesByNumberAndDoesNotPageASearch() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        // A "7" and six digits of a new mobile form a seven-digit prefix. The three-digit suffix
        // below makes each member a ten-digit number, e.g. i = 4 gives prefix + "004".
        String prefix = "7" + newMobile().substring(1, 7);
        // Eleven members fill a first page of 10 and leave exactly one for the second page.
        for (int i = 0; i < 11; i++) {
            addMember(distributor, prefix + String.format("%03d", i));
        }
        click(dashboard, R.id.memlist);
        RecyclerView list = view(dashboard, R.id.rv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        settle();
        // Scrolling by a large amount reaches the end of the list, which asks for the next page
        // and raises the count to 11.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        type(dashboard, R.id.searchview, prefix + "004");
        click(dashboard, R.id.search_icon);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        waitForText(dashboard, prefix + "004");

        // A search is not paged: scrolling to its end must not append the unfiltered list.
        type(dashboard, R.id.searchview, prefix);
        click(dashboard, R.id.search_icon);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        settle();
        list.scrollBy(0, 100000);
        // After scrolling to the end of the search result, the loading row stays invisible and the
        // count stays at 11, so no unfiltered page was added.
        assertEquals(View.INVISIBLE, view(dashboard, R.id.loadItemsLayout_recyclerView).getVisibility());
        settle();
        assertEquals(11, list.getAdapter().getItemCount());

        // Back from a row's Send, the list is loaded afresh and pages again.
        list.scrollToPosition(0);
        row(dashboard, 0).findViewById(R.id.send).performClick();
        settle();
        assertTrue(screen(dashboard) instanceof send_balance);
        dashboard.onBackPressed();
        // The list is looked up again because coming back from send_balance builds a new view, and
        // the old RecyclerView is not the one on show.
        RecyclerView again = view(dashboard, R.id.rv);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 10);
        settle();
        again.scrollBy(0, 100000);
        waitFor(() -> again.getAdapter().getItemCount() == 11);

        // A search that finds nobody leaves no rows drawn.
        type(dashboard, R.id.searchview, "6000000000");
        click(dashboard, R.id.search_icon);
        waitForText(dashboard, "No member found.");
        // Settling inside each poll lets the adapter change reach the layout, so the child count
        // can fall to zero.
        waitFor(() -> {
            settle();
            return again.getChildCount() == 0;
        });
    }

    @Test
    public void memberListPagesAgainAfterAFailedPage() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        for (int i = 0; i < 11; i++) {
            addMember(distributor, newMobile());
        }
        click(dashboard, R.id.memlist);
        RecyclerView list = view(dashboard, R.id.rv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // After a page request fails, a later page load still has to bring the count to 11.
        failedScroll(list, "MemberList");
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void sendAndRevertBalanceFromAMembersRow() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        fund(distributor, "Recharge", "500");
        String member = newMember(distributor);

        row(dashboard, 0).findViewById(R.id.send).performClick();
        settle();
        assertTrue(screen(dashboard) instanceof send_balance);
        EditText mobile = view(dashboard, R.id.mobile);
        // The row fills in the member's number and disables the field, so send_balance only sends
        // to that member.
        assertEquals(member, mobile.getText().toString());
        assertFalse(mobile.isEnabled());
        type(dashboard, R.id.amount, "200");
        click(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_other);
        assertEquals("200.00", server().userByMobile(member).getString("currentBalance"));
        // 500 funded minus 200 sent leaves 300 on the distributor's view.
        assertEquals("300.00", Dashboard.balance.getText().toString());

        row(dashboard, 0).findViewById(R.id.revert).performClick();
        settle();
        assertTrue(screen(dashboard) instanceof revert_balance);
        assertFalse(view(dashboard, R.id.mobile).isEnabled());
        type(dashboard, R.id.amount, "50");
        click(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_other);
        assertEquals("150.00", server().userByMobile(member).getString("currentBalance"));
        // Reverting 50 leaves the member 150 and brings the distributor back to 300 + 50 = 350.
        assertEquals("350.00", Dashboard.balance.getText().toString());
    }

    @Test
    public void balanceTransferMovesEitherBalanceToAMember() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        fund(distributor, "Recharge", "500");
        fund(distributor, "Utility", "300");
        String member = newMember(distributor);

        click(dashboard, R.id.transferbal);
        transfer(dashboard, member, "120");
        click(dashboard, R.id.transferbal);
        // The screen opens on the Recharge balance, so Utility is picked before the second
        // transfer.
        click(dashboard, R.id.utility);
        transfer(dashboard, member, "70");

        JSONObject row = server().userByMobile(member);
        assertEquals("120.00", row.getString("currentBalance"));
        assertEquals("70.00", row.getString("utilityBalance"));
        // Recharge 500 - 120 = 380 and Utility 300 - 70 = 230.
        assertEquals("380.00", Dashboard.balance.getText().toString());
        assertEquals("230.00", Dashboard.ubalance.getText().toString());
    }

    @Test
    public void revertBalanceTakesEitherBalanceBackFromAMember() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        fund(distributor, "Recharge", "500");
        fund(distributor, "Utility", "300");
        String member = newMember(distributor);
        // Each balance is given to the member through the API, so the revert screens have
        // something to take back.
        call("TransferBalance", distributor, new JSONObject().put("transferTo", member).put("amount", "100"));
        call("UtilityBalanceTransfer", distributor, new JSONObject().put("transferTo", member).put("amount", "100"));

        click(dashboard, R.id.revert);
        List<String> shown = recordTexts(dashboard);
        revert(dashboard, member, "40");
        assertTrue(shown.contains("Balance reverted successfully."));
        click(dashboard, R.id.revert);
        click(dashboard, R.id.utility);
        // shown is the same recorded list, so clearing it makes the next check see only the second
        // revert's message.
        shown.clear();
        revert(dashboard, member, "25");
        assertTrue(shown.contains("Balance reverted successfully."));

        JSONObject row = server().userByMobile(member);
        assertEquals("60.00", row.getString("currentBalance"));
        assertEquals("75.00", row.getString("utilityBalance"));
        // The distributor ends with Recharge 500 - 100 + 40 = 440 and Utility 300 - 100 + 25 =
        // 225. The member keeps 100 - 40 = 60 and 100 - 25 = 75.
        assertEquals("440.00", Dashboard.balance.getText().toString());
        assertEquals("225.00", Dashboard.ubalance.getText().toString());
    }

    @Test
    public void transferAndRevertRefusalsAreShownAndMoveNothing() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        fund(distributor, "Recharge", "100");
        String member = newMember(distributor);

        click(dashboard, R.id.transferbal);
        type(dashboard, R.id.mobile, member);
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter some amount.");
        // 150 is more than the 100 funded.
        type(dashboard, R.id.amount, "150");
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Insufficient balance with Distributor " + distributor + ".");
        // A new retailer exists but has no parent in this distributor's network, so the server
        // refuses it as a non-member.
        type(dashboard, R.id.mobile, newUser("Retailer"));
        type(dashboard, R.id.amount, "10");
        click(dashboard, R.id.submit);
        waitForText(dashboard, "No member of yours has this mobile number.");
        assertTrue(screen(dashboard) instanceof Balance_transfer);

        dashboard.onBackPressed();
        settle();
        click(dashboard, R.id.revert);
        type(dashboard, R.id.amount, "10");
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter mobile number.");
        type(dashboard, R.id.mobile, member);
        click(dashboard, R.id.submit);
        // The member has no balance yet, so any revert amount is refused.
        waitForText(dashboard, "Insufficient balance with Member " + member + ".");
        assertTrue(screen(dashboard) instanceof revert_balance);
        // The balances are unchanged, which shows that none of the refused requests moved money.
        assertEquals("100.00", server().userByMobile(distributor).getString("currentBalance"));
        assertEquals("0.00", server().userByMobile(member).getString("currentBalance"));
    }

    @Test
    public void receivedRequestsListBothTabsAndSendBalanceAnswersOne() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        fund(distributor, "Recharge", "500");
        String member = newMember(distributor);
        // Logs the member in at the server with the issued password before the member files
        // payment requests.
        server().answer("AppLogin", new JSONObject().put("Multi", new JSONObject().put("mobileNumber", member)
                .put("password", server().lastCode(member))).toString(), null);
        request(member, "Recharge", "150");
        request(member, "Utility", "80");

        click(dashboard, R.id.rcvpay);
        RecyclerView list = view(dashboard, R.id.rv);
        waitFor(() -> list.getAdapter() != null);
        click(dashboard, R.id.utility);
        // The Utility tab has to list the 80 request, and going back to the default tab has to
        // list the 150 one.
        waitForText(dashboard, "₹80.00");
        click(dashboard, R.id.defaulttab);
        waitForText(dashboard, "₹150.00");
        assertTrue(shows(dashboard, "Pending"));

        row(dashboard, 0).findViewById(R.id.send).performClick();
        settle();
        assertTrue(screen(dashboard) instanceof send_balance);
        // send_balance opened from a request fills in the requested amount.
        assertEquals("150.00", ((EditText) view(dashboard, R.id.amount)).getText().toString());
        click(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_other);
        assertEquals("150.00", server().userByMobile(member).getString("currentBalance"));
        // 500 funded minus the 150 request leaves 350.
        assertEquals("350.00", Dashboard.balance.getText().toString());

        click(dashboard, R.id.rcvpay);
        waitForText(dashboard, "Approved");
        // Once a request is Approved, its row hides Send, so it cannot be paid twice.
        assertEquals(View.GONE, row(dashboard, 0).findViewById(R.id.send).getVisibility());

        // The Utility request is refused from the Recharge tab send_balance opens on, then answered from its own tab.
        fund(distributor, "Utility", "100");
        click(dashboard, R.id.utility);
        waitForText(dashboard, "₹80.00");
        row(dashboard, 0).findViewById(R.id.send).performClick();
        settle();
        click(dashboard, R.id.submit);
        // The Utility request is refused while the Recharge tab is chosen, and neither balance of
        // the member moves.
        waitForText(dashboard, "This payment request is for Utility balance: send it from that tab.");
        assertEquals("0.00", server().userByMobile(member).getString("utilityBalance"));
        assertEquals("150.00", server().userByMobile(member).getString("currentBalance"));
        click(dashboard, R.id.utility);
        // With the Utility tab chosen, the same request goes through and credits the member's
        // Utility balance.
        click(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_other);
        assertEquals("80.00", server().userByMobile(member).getString("utilityBalance"));
    }

    @Test
    public void receivedRequestsKeepToTheirTabPageAgainAfterAFailedPageAndShowAnEmptyTab() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        String member = newMember(distributor);
        server().answer("AppLogin", new JSONObject().put("Multi", new JSONObject().put("mobileNumber", member)
                .put("password", server().lastCode(member))).toString(), null);
        for (int i = 1; i <= 11; i++) {
            // Eleven Recharge requests of 101 to 111 give that tab a full first page and a one-row
            // second page.
            request(member, "Recharge", String.valueOf(100 + i));
        }
        request(member, "Utility", "80");
        // The endpoint name comes from the app's resources, so the failed page and the forced
        // reply below aim at the request that the screen actually makes.
        String endpoint = dashboard.getString(R.string.ReceivedPaymentList);

        // The screen keeps its chosen tab in a static, which another test may have left on Utility.
        frag_receivedpayment_request_other.request_for = null;
        click(dashboard, R.id.rcvpay);
        RecyclerView list = view(dashboard, R.id.rv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // The Utility tab is chosen while the next Recharge page is on its way.
        scrollFromTopToEnd(list);
        press(dashboard, R.id.utility);
        waitForReplies();
        // Only the Utility request is listed, so the Recharge page that arrived late was not added
        // to the Utility tab.
        assertEquals(1, list.getAdapter().getItemCount());
        waitForText(dashboard, "₹80.00");

        click(dashboard, R.id.defaulttab);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // A failed page on the Recharge tab still lets a later page bring the count to 11.
        failedScroll(list, endpoint);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // A tab with no requests (a Success with no rows) lets the loader go.
        server().nextReply.put(endpoint, new JSONObject().put("Multi", new JSONObject().put("response", "Success")
                .put("currentBalance", "0.00").put("utilityBalance", "0.00").put("data", new JSONArray())));
        click(dashboard, R.id.utility);
        waitForReplies();
        // An empty Success reply still has to dismiss the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void transferScreensLeftBeforeTheirReplyKeepTheNewBalances() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        fund(distributor, "Recharge", "500");
        String member = newMember(distributor);

        click(dashboard, R.id.transferbal);
        // Each transfer and revert is sent and then left before its reply. The Dashboard balance
        // must still show the amount after every step.
        type(dashboard, R.id.mobile, member);
        type(dashboard, R.id.amount, "100");
        sendAndLeave(dashboard, R.id.submit);
        // 500 - 100 = 400, then 400 - 50 = 350 below, then 350 + 30 = 380 after the revert.
        assertEquals("400.00", Dashboard.balance.getText().toString());

        row(dashboard, 0).findViewById(R.id.send).performClick();
        settle();
        type(dashboard, R.id.amount, "50");
        sendAndLeave(dashboard, R.id.submit);
        assertEquals("350.00", Dashboard.balance.getText().toString());

        row(dashboard, 0).findViewById(R.id.revert).performClick();
        settle();
        type(dashboard, R.id.amount, "30");
        sendAndLeave(dashboard, R.id.submit);
        assertEquals("380.00", Dashboard.balance.getText().toString());
        // The member holds 100 + 50 - 30 = 120.
        assertEquals("120.00", server().userByMobile(member).getString("currentBalance"));
        // The user stays where Back took them.
        assertTrue(screen(dashboard) instanceof frag_user_list);
    }

    @Test
    public void aTransferOrRevertWithNoReplyIsToldAndMovesNothing() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        fund(distributor, "Recharge", "500");
        String member = newMember(distributor);
        String transfer = dashboard.getString(R.string.TransferBalance);
        String revert = dashboard.getString(R.string.RevertBalance);
        // Marks both endpoints as down so no reply comes. The finally block removes them so later
        // tests can reach the endpoints again.
        server().down.add(transfer);
        server().down.add(revert);
        try {
            row(dashboard, 0).findViewById(R.id.send).performClick();
            settle();
            type(dashboard, R.id.amount, "50");
            click(dashboard, R.id.submit);
            // The warning has to appear and then go, and the user stays on send_balance.
            waitForTextShownAndGone(dashboard, "Transfer not confirmed. Please check the balance before trying again.");
            assertTrue(screen(dashboard) instanceof send_balance);

            dashboard.onBackPressed();
            row(dashboard, 0).findViewById(R.id.revert).performClick();
            settle();
            type(dashboard, R.id.amount, "10");
            click(dashboard, R.id.submit);
            waitForTextShownAndGone(dashboard, "Revert not confirmed. Please check the balance before trying again.");

            // Two Backs leave revert_balance and then the member list, returning to home, where
            // Balance_transfer is opened.
            dashboard.onBackPressed();
            dashboard.onBackPressed();
            settle();
            click(dashboard, R.id.transferbal);
            type(dashboard, R.id.mobile, member);
            type(dashboard, R.id.amount, "100");
            click(dashboard, R.id.submit);
            waitForTextShownAndGone(dashboard, "Transfer not confirmed. Please check the balance before trying again.");
        } finally {
            server().down.remove(transfer);
            server().down.remove(revert);
        }
        // None of the three unanswered requests moved the distributor's balance.
        assertEquals("500.00", server().userByMobile(distributor).getString("currentBalance"));
    }

    // ---- helpers (private to this class) ----

    private static void request(String member, String requestFor, String amount) throws Exception {
        // referenceId is "UTR" plus the amount, e.g. "UTR150", so requests with different amounts
        // carry different references.
        JSONObject reply = call("AddPaymentRequest", member, new JSONObject().put("bankId", "1")
                .put("referenceId", "UTR" + amount).put("amount", amount).put("message", "stock")
                .put("requestFor", requestFor));
        // The reply is included in the failure message, so a refusal shows what the server
        // answered.
        assertEquals(reply.toString(), "Success", reply.getString("response"));
    }

    /** Fills the open Balance_transfer screen and waits for the home screen it returns to. */
    private static void transfer(Dashboard dashboard, String mobile, String amount) throws Exception {
        type(dashboard, R.id.mobile, mobile);
        type(dashboard, R.id.amount, amount);
        type(dashboard, R.id.remark, "stock");
        click(dashboard, R.id.submit);
        // A successful transfer returns to the distributor's home, which is what the wait looks
        // for.
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_other);
    }

    /** Fills the open revert_balance screen and waits for the home screen it returns to. */
    private static void revert(Dashboard dashboard, String mobile, String amount) throws Exception {
        type(dashboard, R.id.mobile, mobile);
        type(dashboard, R.id.amount, amount);
        click(dashboard, R.id.submit);
        // A successful revert also returns to the distributor's home.
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_other);
    }

    /** The live threads of java.util.Timer, which names each "Timer-" and a number. */
    private static long timerThreads() {
        // Counts live threads by name, so timers from any source with the "Timer-" prefix are
        // counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Opens the member list from the home screen and returns the laid out row at the position. */
    private static View row(Dashboard dashboard, int position) throws Exception {
        // The list is opened only from home. Callers already on the member list reuse it.
        if (screen(dashboard) instanceof Dashboard_frag_other) {
            click(dashboard, R.id.memlist);
        }
        RecyclerView list = view(dashboard, R.id.rv);
        // Settles on every poll so the list can lay out its rows until one exists at the given
        // position.
        waitFor(() -> {
            settle();
            return list.getLayoutManager().findViewByPosition(position) != null;
        });
        return list.getLayoutManager().findViewByPosition(position);
    }
}
