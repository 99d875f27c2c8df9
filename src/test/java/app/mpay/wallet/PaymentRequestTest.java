/*
 * Robolectric tests that drive the Dashboard activity through the TestSupport helpers against the
 * test server returned by server(). They cover the payment request list, requests to a parent or
 * to the admin, bank details, margin rates, feedback and the ApiUser home. Each test creates its
 * own users with newUser, logs in, clicks and types into views, then checks both the texts on
 * screen and the rows the server stored. The private helpers at the end support this: askAdmin
 * seeds pending requests by calling the endpoint directly, last reads the user's newest stored
 * request, and waitLoaded blocks until the loader dialog a screen opened has closed.
 */
package app.mpay.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.fragment.APIuser.Dashboard_frag_api;
import app.mpay.wallet.fragment.APIuser.operator_code;
import app.mpay.wallet.fragment.common.Add_request;
import app.mpay.wallet.fragment.common.account_report_;
import app.mpay.wallet.fragment.common.frag_sendpayment_request;
import app.mpay.wallet.fragment.common.new_paymentrequest;
import app.mpay.wallet.fragment.others.Dashboard_frag_other;

import static app.mpay.wallet.TestSupport.PASSWORD;
import static app.mpay.wallet.TestSupport.back;
import static app.mpay.wallet.TestSupport.call;
import static app.mpay.wallet.TestSupport.click;
import static app.mpay.wallet.TestSupport.login;
import static app.mpay.wallet.TestSupport.newMember;
import static app.mpay.wallet.TestSupport.newUser;
import static app.mpay.wallet.TestSupport.screen;
import static app.mpay.wallet.TestSupport.select;
import static app.mpay.wallet.TestSupport.sendAndLeave;
import static app.mpay.wallet.TestSupport.failedScroll;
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

/**
 * Payment requests (the list, asking the parent, asking the admin) and the other jobs every home
 * screen shares: bank details, margin rate, feedback; and the ApiUser home's own content.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRequestTest {

    @Test
    public void requestListShowsEachTabsRequests() throws Exception {
        // Both requests are stored through the endpoint before the list is opened, so the first
        // load of the list already contains them.
        String retailer = newUser("Retailer");
        Dashboard dashboard = login(retailer, PASSWORD);
        askAdmin(retailer, "Recharge", "150");
        askAdmin(retailer, "Utility", "80");
        // The list opens on its Recharge tab, so only the 150 request shows, with the Pending
        // status the server gives new requests.
        click(dashboard, R.id.paymentreq);
        waitForText(dashboard, "₹150.00");
        assertTrue(shows(dashboard, "Pending"));
        click(dashboard, R.id.utility);
        waitForText(dashboard, "₹80.00");
        // Switching to Utility must replace the rows rather than add to them, which is why the
        // Recharge amount must be gone.
        assertFalse(shows(dashboard, "₹150.00"));
    }

    @Test
    public void requestListClosesItsLoaderOnAnEmptyPageKeepsToItsTabAndPagesAgainAfterAFailedPage() throws Exception {
        String retailer = newUser("Retailer");
        Dashboard dashboard = login(retailer, PASSWORD);
        // The first PaymentRequestList call gets a canned reply with an empty data array; the
        // loader dialog must still close even though there is no row to show.
        server().nextReply.put("PaymentRequestList", new JSONObject("{\"Multi\":{\"response\":\"Success\","
                + "\"Message\":\"Success\",\"currentBalance\":\"0\",\"utilityBalance\":\"0\",\"data\":[]}}"));
        click(dashboard, R.id.paymentreq);
        waitForReplies();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Eleven Recharge requests (amounts 100 to 110) plus one Utility request: a first page of
        // ten leaves exactly one Recharge row for the next page.
        for (int i = 0; i < 11; i++) {
            askAdmin(retailer, "Recharge", String.valueOf(100 + i));
        }
        askAdmin(retailer, "Utility", "80");
        click(dashboard, R.id.defaulttab);
        RecyclerView list = view(dashboard, R.id.rv);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        settle();
        // the Recharge page asked for by the scroll comes after the user went to Utility
        list.scrollBy(0, 100000);
        click(dashboard, R.id.utility);
        waitForReplies();
        // Only the single Utility row shows, so the late Recharge page was not appended to the
        // Utility tab's list.
        assertEquals(1, list.getAdapter().getItemCount());

        click(dashboard, R.id.defaulttab);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // After a page that fails, a later scroll must still fetch the eleventh Recharge row.
        failedScroll(list, "PaymentRequestList");
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void memberAsksItsParentWithABankOfTheLoginAndTheParentReceivesIt() throws Exception {
        String distributor = newUser("Distributor");
        login(distributor, PASSWORD);
        // A member added by the distributor logs in with the code the server last texted to it,
        // not with PASSWORD.
        String member = newMember(distributor);
        Dashboard dashboard = login(member, server().lastCode(member));
        click(dashboard, R.id.paymentreq);
        waitLoaded();
        // Choosing the Utility tab before adding makes the request's mode utilityBalance, as
        // checked below.
        click(dashboard, R.id.utility);
        waitLoaded();
        click(dashboard, R.id.add_request);
        assertTrue(screen(dashboard) instanceof Add_request);
        // Bank position 1 of the spinner is the bank the server stores as HDFC Bank.
        select(dashboard, R.id.bank, 1);
        type(dashboard, R.id.ref_no, "UTR7781");
        type(dashboard, R.id.amount, "60");
        type(dashboard, R.id.remark, "stock");
        click(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof frag_sendpayment_request);
        waitForText(dashboard, "₹60.00");
        JSONObject request = last(member);
        // The member's request goes to its parent: toUserId is the distributor's server id.
        assertEquals(server().userByMobile(distributor).getString("id"), request.getString("toUserId"));
        assertEquals("HDFC Bank", request.getString("bankName"));
        assertEquals("utilityBalance", request.getString("mode"));

        // The parent logs in and opens received payments (rcvpay) on the Utility tab, where the
        // member's 60 request must appear with the member's mobile.
        Dashboard parent = login(distributor, PASSWORD);
        click(parent, R.id.rcvpay);
        waitLoaded();
        click(parent, R.id.utility);
        waitForText(parent, "₹60.00");
        assertTrue(shows(parent, member));
    }

    @Test
    public void memberWhoLeavesBeforeTheRequestIsAnsweredStaysWhereTheyWent() throws Exception {
        String distributor = newUser("Distributor");
        login(distributor, PASSWORD);
        String member = newMember(distributor);
        Dashboard dashboard = login(member, server().lastCode(member));
        click(dashboard, R.id.paymentreq);
        waitLoaded();
        click(dashboard, R.id.add_request);
        select(dashboard, R.id.bank, 1);
        type(dashboard, R.id.ref_no, "UTR7790");
        type(dashboard, R.id.amount, "40");
        type(dashboard, R.id.remark, "stock");
        // sendAndLeave submits and leaves before the reply arrives; the reply must not move the
        // Dashboard off the request list the member is now on.
        sendAndLeave(dashboard, R.id.submit);
        assertTrue(screen(dashboard) instanceof frag_sendpayment_request);
    }

    @Test
    public void userOfTheAdminAsksTheAdminIntoTheChosenBanksAccount() throws Exception {
        // An ApiUser's parent is the admin, so its request is addressed to user id "1" and uses
        // the new_paymentrequest screen, which has an account spinner.
        String apiUser = newUser("ApiUser");
        Dashboard dashboard = login(apiUser, PASSWORD);
        click(dashboard, R.id.paymentreq);
        waitLoaded();
        // The default tab gives the mode currentBalance.
        click(dashboard, R.id.defaulttab);
        waitLoaded();
        click(dashboard, R.id.add_request);
        assertTrue(screen(dashboard) instanceof new_paymentrequest);
        select(dashboard, R.id.bank, 1);
        Spinner accounts = view(dashboard, R.id.acc);
        assertEquals(1, accounts.getAdapter().getCount());
        // Picking the bank fills the account spinner with that bank's accounts; each item shows
        // the account number and the IFSC on two lines.
        assertEquals("50200012345678\nIFSC- HDFC0000003", accounts.getAdapter().getItem(0).toString());
        type(dashboard, R.id.ref_no, "UTR5512");
        type(dashboard, R.id.amount, "2500");
        type(dashboard, R.id.remark, "deposit");
        click(dashboard, R.id.submit);
        waitFor(() -> screen(dashboard) instanceof frag_sendpayment_request);
        JSONObject request = last(apiUser);
        assertEquals("1", request.getString("toUserId"));
        assertEquals("HDFC Bank", request.getString("bankName"));
        assertEquals("50200012345678", request.getString("accountNumber"));
        assertEquals("currentBalance", request.getString("mode"));
    }

    @Test
    public void requestToTheAdminSentJustBeforeLeavingIsKept() throws Exception {
        String apiUser = newUser("ApiUser");
        Dashboard dashboard = login(apiUser, PASSWORD);
        click(dashboard, R.id.paymentreq);
        waitLoaded();
        click(dashboard, R.id.add_request);
        select(dashboard, R.id.bank, 1);
        type(dashboard, R.id.ref_no, "UTR5513");
        type(dashboard, R.id.amount, "700");
        type(dashboard, R.id.remark, "deposit");
        sendAndLeave(dashboard, R.id.submit);
        assertTrue(screen(dashboard) instanceof frag_sendpayment_request);
        // The request is stored with its reference even though the screen was left before the
        // reply.
        assertEquals("UTR5513", last(apiUser).getString("reference"));
    }

    @Test
    public void requestScreensRefuseMissingFieldsABadAmountAndABankWithoutAccount() throws Exception {
        String distributor = newUser("Distributor");
        login(distributor, PASSWORD);
        String member = newMember(distributor);
        Dashboard dashboard = login(member, server().lastCode(member));
        click(dashboard, R.id.paymentreq);
        waitLoaded();
        click(dashboard, R.id.add_request);
        // The checks run one at a time in this order: reference, amount, remarks, then the
        // amount's value.
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter reference Id.");
        type(dashboard, R.id.ref_no, "UTR1");
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter some amount.");
        // An amount of "0" passes the first amount check, so the remarks message comes next and
        // "Please enter a valid amount." only appears once remarks are filled.
        type(dashboard, R.id.amount, "0");
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter remarks.");
        type(dashboard, R.id.remark, "stock");
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter a valid amount.");
        assertTrue(screen(dashboard) instanceof Add_request);

        // A bank with no collection account cannot be asked into.
        String distributorOfAdmin = newUser("Distributor");
        Dashboard other = login(distributorOfAdmin, PASSWORD);
        click(other, R.id.paymentreq);
        waitLoaded();
        click(other, R.id.add_request);
        // Bank position 2 has no collection account, so the account spinner is empty and
        // submitting is refused before any request reaches the server.
        select(other, R.id.bank, 2);
        assertEquals(0, ((Spinner) view(other, R.id.acc)).getAdapter().getCount());
        type(other, R.id.ref_no, "UTR2");
        type(other, R.id.amount, "100");
        type(other, R.id.remark, "deposit");
        click(other, R.id.submit);
        waitForText(other, "Please select an account.");
        assertTrue(server().where("paymentRequests", "userId", server().userByMobile(distributorOfAdmin).getString("id")).isEmpty());
    }

    @Test
    public void bankDetailsListTheAdminsAccountsOnlyToItsOwnUsers() throws Exception {
        String distributor = newUser("Distributor");
        Dashboard dashboard = login(distributor, PASSWORD);
        // The admin's own user sees the bank tile, which lists the admin's accounts.
        click(dashboard, R.id.bank);
        waitForText(dashboard, "A/C No - 32145678901");
        assertTrue(shows(dashboard, "State Bank of India"));
        assertTrue(shows(dashboard, "HDFC Bank"));
        assertTrue(shows(dashboard, "A/C No - 50200012345678"));

        String member = newMember(distributor);
        Dashboard memberHome = login(member, server().lastCode(member));
        // A member's home hides the bank tile entirely (View.GONE).
        assertEquals(View.GONE, view(memberHome, R.id.bank).getVisibility());
    }

    @Test
    public void marginRateListsEachOperatorsCommissionOfTheUsersType() throws Exception {
        // Each row holds the user type passed to newUser, then the commission and the commission
        // kind that type's margin list must show.
        String[][] users = {{"0", "1.50", "Flat"}, {"1", "2.5", "Percentage"}};
        for (String[] user : users) {
            Dashboard dashboard = login(newUser("Distributor", Integer.parseInt(user[0])), PASSWORD);
            assertTrue(screen(dashboard) instanceof Dashboard_frag_other);
            click(dashboard, R.id.margin);
            RecyclerView list = view(dashboard, R.id.rv);
            waitFor(() -> list.getAdapter() != null);
            // The list holds one row per operator in the server's operators table.
            assertEquals(server().table("operators").size(), list.getAdapter().getItemCount());
            waitForText(dashboard, "Airtel");
            assertTrue(shows(dashboard, user[1]));
            assertTrue(shows(dashboard, user[2]));
        }
    }

    @Test
    public void marginRateListsEachOperatorOnceAfterBackAndAFailureAfterLeavingShowsNothing() throws Exception {
        Dashboard dashboard = login(newUser("Distributor"), PASSWORD);
        click(dashboard, R.id.margin);
        waitFor(() -> ((RecyclerView) view(dashboard, R.id.rv)).getAdapter() != null);
        // Back from a screen opened over it rebuilds the view, which fetches the rates again.
        dashboard.findViewById(R.id.accrep).performClick();
        assertTrue(screen(dashboard) instanceof account_report_);
        back(dashboard);
        RecyclerView list = view(dashboard, R.id.rv);
        waitFor(() -> list.getAdapter() != null);
        // The row count still matches the operators table after the refetch, so the rows were
        // replaced, not appended.
        assertEquals(server().table("operators").size(), list.getAdapter().getItemCount());

        back(dashboard);
        // The next OperatorCommission call fails; the margin screen is opened and left at once,
        // and the failure reply must leave the home in place.
        server().nextReply.put("OperatorCommission", new JSONObject("{\"Multi\":{\"response\":\"Fail\",\"Message\":\"Try later.\"}}"));
        sendAndLeave(dashboard, R.id.margin);
        assertTrue(screen(dashboard) instanceof Dashboard_frag_other);
    }

    @Test
    public void feedbackIsSentFromTheApiUserHomeAndAnEmptyOneIsRefused() throws Exception {
        String apiUser = newUser("ApiUser");
        Dashboard dashboard = login(apiUser, PASSWORD);
        click(dashboard, R.id.feedback);
        // Submitting with no text is refused with a message and nothing is sent.
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter your feedback.");
        type(dashboard, R.id.feedback, "Quick recharges, thanks");
        click(dashboard, R.id.submit);
        // A sent feedback returns to the ApiUser home, and exactly one feedback row with the typed
        // message is stored.
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_api);
        List<JSONObject> sent = server().where("feedback", "userId", server().userByMobile(apiUser).getString("id"));
        assertEquals(1, sent.size());
        assertEquals("Quick recharges, thanks", sent.get(0).getString("message"));
    }

    @Test
    public void feedbackSentJustBeforeLeavingIsKept() throws Exception {
        String apiUser = newUser("ApiUser");
        Dashboard dashboard = login(apiUser, PASSWORD);
        click(dashboard, R.id.feedback);
        type(dashboard, R.id.feedback, "Sent on the way out");
        sendAndLeave(dashboard, R.id.submit);
        assertTrue(screen(dashboard) instanceof Dashboard_frag_api);
        // The feedback is stored once even though the screen was left before the reply.
        assertEquals(1, server().where("feedback", "userId", server().userByMobile(apiUser).getString("id")).size());
    }

    @Test
    public void apiUserHomeShowsTheLoginsHolidaysAndOffers() throws Exception {
        Dashboard dashboard = login(newUser("ApiUser"), PASSWORD);
        assertTrue(screen(dashboard) instanceof Dashboard_frag_api);
        ViewFlipper holidays = view(dashboard, R.id.viewflipper);
        // The ViewFlipper has one child per holiday the server returns for this user, two here.
        assertEquals(2, holidays.getChildCount());
        String first = ((TextView) holidays.getChildAt(0)).getText().toString();
        // The expected prefix formats a fixed instant as MMM-dd-yyyy in English, in the default
        // time zone.
        String day = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH).format(new Date(1798761600000L));
        assertTrue(first, first.startsWith(day));
        assertTrue(first, first.endsWith("New Year's Day: bank deposits are credited the next working day."));
        // The ticker text holds every offer message, so each is checked with contains.
        String ticker = ((TextView) view(dashboard, R.id.msg)).getText().toString();
        assertTrue(ticker, ticker.contains("Earn up to 3.5% margin on BSNL and Dish TV recharges"));
        assertTrue(ticker, ticker.contains("Pay electricity bills from your utility balance"));
    }

    @Test
    public void operatorCodesListEachOperatorsCodeForTheApiUser() throws Exception {
        Dashboard dashboard = login(newUser("ApiUser"), PASSWORD);
        click(dashboard, R.id.op_code);
        RecyclerView list = view(dashboard, R.id.rv);
        waitFor(() -> list.getAdapter() != null);
        // One row per operator, showing the operator's name and its type, such as PRE-PAID.
        assertEquals(server().table("operators").size(), list.getAdapter().getItemCount());
        waitForText(dashboard, "Airtel");
        assertTrue(shows(dashboard, "PRE-PAID"));
    }

    @Test
    public void operatorCodesShownAgainListEachOnceAndAReplyAfterLeavingIsDropped() throws Exception {
        Dashboard dashboard = login(newUser("ApiUser"), PASSWORD);
        // The operator count is read before navigating so the later check compares against the
        // same table.
        int operators = server().table("operators").size();
        click(dashboard, R.id.op_code);
        waitFor(() -> ((RecyclerView) view(dashboard, R.id.rv)).getAdapter() != null);
        // Back from a drawer screen draws the same screen again, which fetches the codes again.
        dashboard.findViewById(R.id.accrep).performClick();
        back(dashboard);
        assertTrue(screen(dashboard) instanceof operator_code);
        // Both fetches, the first one and the one made when the screen is drawn again, must have
        // answered before the count is checked; an equal count means no operator was listed twice.
        waitForReplies();
        assertEquals(operators, ((RecyclerView) view(dashboard, R.id.rv)).getAdapter().getItemCount());

        // Left before its refusal arrives: the reply must not need the screen.
        back(dashboard);
        // The endpoint key is read from the app's string resource, the same name the screen uses
        // for its call.
        server().nextReply.put(dashboard.getString(R.string.OperatorCode),
                new JSONObject("{\"Multi\":{\"response\":\"Fail\",\"Message\":\"No operator found.\"}}"));
        sendAndLeave(dashboard, R.id.op_code);
        assertTrue(screen(dashboard) instanceof Dashboard_frag_api);
    }

    // ---- helpers (private to this class) ----

    /** A payment request to the admin, sent as the screen sends it, left pending. */
    private static void askAdmin(String mobile, String requestFor, String amount) throws Exception {
        // The request uses bank 1 and account 1, and a reference made from the amount, such as
        // "UTR150" for 150.
        JSONObject reply = call("AddPaymentRequestToAdmin", mobile, new JSONObject().put("bankId", "1")
                .put("accountId", "1").put("referenceId", "UTR" + amount).put("amount", amount)
                .put("message", "deposit").put("requestFor", requestFor));
        // Any reply other than Success fails the test, with the whole reply as the message.
        assertEquals(reply.toString(), "Success", reply.getString("response"));
    }

    /** A member the distributor adds (as add_member sends it); its password is server().lastCode(member). */
    /** The user's newest payment request on the server. */
    private static JSONObject last(String mobile) throws Exception {
        // The last row of the server's list is taken as the newest; with no rows, get(-1) throws
        // IndexOutOfBoundsException.
        List<JSONObject> requests = server().where("paymentRequests", "userId", server().userByMobile(mobile).getString("id"));
        return requests.get(requests.size() - 1);
    }

    /** Waits for the reply that closes the loader the screen opened. */
    private static void waitLoaded() throws Exception {
        // A dialog must have been shown before this is called, since getLatestDialog returns null
        // otherwise.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
