/*
 * Robolectric tests of the retailer's recharge and bill screens, driven from the Dashboard's
 * tiles. Each test first calls retailer(), which sets the shared fields mobile, pin and dashboard
 * that every other helper reads, so it must run before them. A payment goes through open or form
 * to reach and fill a screen, then enterPin or pay for the PIN dialog, then paid to check the
 * server's recharge row, the balance on the server and on screen, and the home's message. Other
 * tests leave a screen before its reply arrives, or mark endpoints as down through server().down,
 * and check that the balances and the shown screen stay consistent.
 */
package app.mpay.wallet;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.mpay.wallet.Activity.Browse_Plans;
import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Activity.Offers;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.fragment.Retailer.Dashboard_frag_retailer;
import app.mpay.wallet.fragment.Retailer.dth;
import app.mpay.wallet.fragment.Retailer.electricity;
import app.mpay.wallet.fragment.Retailer.frag_browse_plans;
import app.mpay.wallet.fragment.Retailer.gasbill;
import app.mpay.wallet.fragment.Retailer.insurance;
import app.mpay.wallet.fragment.Retailer.otp_outletid;
import app.mpay.wallet.fragment.Retailer.postpaid;
import app.mpay.wallet.fragment.Retailer.prepaid;
import app.mpay.wallet.fragment.Retailer.water;

import static android.os.Looper.getMainLooper;
import static app.mpay.wallet.TestSupport.PASSWORD;
import static app.mpay.wallet.TestSupport.back;
import static app.mpay.wallet.TestSupport.call;
import static app.mpay.wallet.TestSupport.click;
import static app.mpay.wallet.TestSupport.fund;
import static app.mpay.wallet.TestSupport.login;
import static app.mpay.wallet.TestSupport.newMobile;
import static app.mpay.wallet.TestSupport.newUser;
import static app.mpay.wallet.TestSupport.next;
import static app.mpay.wallet.TestSupport.press;
import static app.mpay.wallet.TestSupport.screen;
import static app.mpay.wallet.TestSupport.waitForTextShownAndGone;
import static app.mpay.wallet.TestSupport.server;
import static app.mpay.wallet.TestSupport.shows;
import static app.mpay.wallet.TestSupport.texts;
import static app.mpay.wallet.TestSupport.type;
import static app.mpay.wallet.TestSupport.view;
import static app.mpay.wallet.TestSupport.waitFor;
import static app.mpay.wallet.TestSupport.waitForReplies;
import static app.mpay.wallet.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Retailer recharges and bills, from the Dashboard's tiles through the PIN dialog to the server. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * Set by retailer() and read by the helpers: the user's mobile, the PIN texted at sign-up, and
     * the logged-in Dashboard.
     */
    private String mobile;
    private String pin;
    private Dashboard dashboard;

    @Test
    public void prepaidRechargeTakesTheAmountLessCommissionAndShowsInHistory() throws Exception {
        retailer();
        open(R.id.prepaid, prepaid.class);
        choose("Vodafone");
        String number = newMobile();
        type(dashboard, R.id.number, number);
        type(dashboard, R.id.amount, "179");
        click(dashboard, R.id.submit);
        enterPin(pin);
        // The recharge balance starts at 1000, as funded by retailer().
        paid("currentBalance", 1000, number, "179.00");

        // The user is new, so this recharge is its only history row and is found at position 0.
        JSONObject row = call("RechargeHistory", mobile, new JSONObject().put("index", "0"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals(number, row.getString("mobileNumber"));
        assertEquals("Vodafone", row.getString("operatorName"));
        assertEquals("179.00", row.getString("rechargeAmount"));
    }

    @Test
    public void prepaidOfferAndBrowsedPlanFillTheAmount() throws Exception {
        retailer();
        open(R.id.prepaid, prepaid.class);
        choose("Airtel");
        type(dashboard, R.id.number, "9876543210");
        click(dashboard, R.id.our_offer);
        final Offers offers = next(dashboard, Offers.class);
        final RecyclerView offerList = offers.findViewById(R.id.rv);
        waitFor(() -> offerList.getAdapter() != null);
        // The rows list each offer's price, then its description.
        assertEquals(Arrays.asList("₹149", "Unlimited calls, 2GB data, 28 days",
                "₹99", "Special offer for you: 1GB/day for 14 days"), listed(offerList));
        // Tapping an offer finishes Offers and puts its price, without the ₹ sign, into the amount
        // field.
        row(offerList, "₹99").performClick();
        assertTrue(offers.isFinishing());
        assertEquals("99", text(R.id.amount));

        click(dashboard, R.id.browse);
        final Browse_Plans plans = next(dashboard, Browse_Plans.class);
        // The zone list's view created again lists each zone once.
        Fragment zones = screen(plans);
        // Detaching and attaching the zone fragment destroys and recreates its view, which lists
        // the zones again.
        plans.getSupportFragmentManager().beginTransaction().detach(zones).commitNow();
        plans.getSupportFragmentManager().beginTransaction().attach(zones).commitNow();
        assertEquals(plans.getResources().getStringArray(R.array.Zone_name).length,
                ((RecyclerView) plans.findViewById(R.id.rv)).getAdapter().getItemCount());
        row((RecyclerView) plans.findViewById(R.id.rv), "Delhi NCR").performClick();
        waitFor(() -> screen(plans) instanceof frag_browse_plans);
        // The plan categories bar shows FULLTT then TOPUP, and the full talktime list is shown
        // first, without the top-up prices.
        assertEquals(Arrays.asList("FULLTT", "TOPUP"), listed((ViewGroup) plans.findViewById(R.id.ll)));
        List<String> fullTalktime = listed((RecyclerView) plans.findViewById(R.id.rv));
        assertTrue(fullTalktime.contains("₹199"));
        assertFalse(fullTalktime.contains("₹100") || fullTalktime.contains("₹299"));
        row((ViewGroup) plans.findViewById(R.id.ll), "TOPUP").performClick();
        // The main looper is idled so the tab switch is processed before the rows are read.
        shadowOf(getMainLooper()).idle();
        row((RecyclerView) plans.findViewById(R.id.rv), "₹100").performClick();
        assertTrue(plans.isFinishing());
        assertEquals("100", text(R.id.amount));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void operatorTilesOpenTheirScreenWithTheOperatorChosen() throws Exception {
        retailer();
        Object[][] tiles = {{R.id.jio, prepaid.class, "Jio"}, {R.id.airtel, prepaid.class, "Airtel"},
                {R.id.voda, prepaid.class, "Vodafone"}, {R.id.bsnl, prepaid.class, "BSNL"},
                {R.id.d2h, dth.class, "Videocon D2H"}, {R.id.tata, dth.class, "Tata Sky"}, {R.id.dish, dth.class, "Dish TV"}};
        // The timer threads alive before the tiles are tapped; the count must come back to this
        // value.
        long timers = bannerTimers();
        for (Object[] tile : tiles) {
            open((Integer) tile[0], (Class<? extends Fragment>) tile[1]);
            assertEquals(tile[2], chosen());
            // Back plus idling the looper runs the fragment transaction that returns to the
            // retailer home.
            dashboard.onBackPressed();
            shadowOf(getMainLooper()).idle();
            assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        }
        // The home left for each tile stopped its banner timer: one runs, for the home shown.
        waitFor(() -> bannerTimers() == timers);
    }

    @Test
    public void rechargeNeedsAnAmountAndTheRightPin() throws Exception {
        retailer();
        open(R.id.prepaid, prepaid.class);
        type(dashboard, R.id.number, newMobile());
        click(dashboard, R.id.submit);
        waitForText(dashboard, "Please enter some amount.");
        // Without an amount no PIN dialog opens; getLatestDialog may be null here, hence the null
        // check.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        type(dashboard, R.id.amount, "50");
        click(dashboard, R.id.submit);
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        // An empty PIN is refused with a message and the PIN dialog stays open.
        enterPin("");
        waitForText(dashboard, "Please enter your PIN.");
        assertTrue(pinDialog.isShowing());

        // The wrong PIN is whichever of 1111 and 2222 differs from the real one.
        enterPin(pin.equals("1111") ? "2222" : "1111");
        waitForText(dashboard, "Invalid transaction PIN.");
        assertTrue(screen(dashboard) instanceof prepaid);
        // A refused PIN changes neither balance, on screen or on the server, and stores no
        // recharge row.
        assertEquals("1000.00", Dashboard.balance.getText().toString());
        assertEquals("1000.00", server().userByMobile(mobile).getString("currentBalance"));
        assertTrue(server().where("recharges", "userId", userId()).isEmpty());
    }

    @Test
    public void postpaidBillIsPaidFromTheRechargeBalance() throws Exception {
        retailer();
        open(R.id.postpaid, postpaid.class);
        choose("Jio Postpaid");
        String number = newMobile();
        type(dashboard, R.id.number, number);
        type(dashboard, R.id.amount, "399");
        click(dashboard, R.id.submit);
        enterPin(pin);
        assertEquals("Jio Postpaid", paid("currentBalance", 1000, number, "399.00").getString("operatorName"));
    }

    @Test
    public void dthShowsTheCustomerAndItsPlansThenRecharges() throws Exception {
        retailer();
        open(R.id.dth, dth.class);
        choose("Tata Sky");
        type(dashboard, R.id.number, "1023456789");
        click(dashboard, R.id.our_offer);
        // The latest dialog can first be the loader; the wait ends only on a shown dialog that has
        // the customer's name field.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.name) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Name - Priya Nair", ((TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals("Plan - Hindi Basic", ((TextView) info.findViewById(R.id.plan)).getText().toString());
        info.findViewById(R.id.ok_btn).performClick();

        click(dashboard, R.id.browse);
        final Browse_Plans plans = next(dashboard, Browse_Plans.class);
        row((RecyclerView) plans.findViewById(R.id.rv), "Mumbai").performClick();
        waitFor(() -> screen(plans) instanceof frag_browse_plans);
        row((RecyclerView) plans.findViewById(R.id.rv), "₹300").performClick();
        // The browsed plan's price, without the ₹ sign, fills the amount.
        assertEquals("300", text(R.id.amount));

        click(dashboard, R.id.submit);
        enterPin(pin);
        paid("currentBalance", 1000, "1023456789", "300.00");
    }

    @Test
    public void electricityAsksForTheOutletOtpFirstThenPaysTheBillDue() throws Exception {
        retailer();
        click(dashboard, R.id.electricity);
        // the outlet OTP is texted when the OTP screen opens (the only text before it is the PIN)
        waitFor(() -> screen(dashboard) instanceof otp_outletid && !server().lastCode(mobile).equals(pin));
        type(dashboard, R.id.otp, server().lastCode(mobile));
        click(dashboard, R.id.submit_login);
        waitFor(() -> screen(dashboard) instanceof electricity);
        // A correct outlet OTP stores the server's outletId in the Mypreference shared
        // preferences.
        assertEquals(server().userByMobile(mobile).getString("outletId"),
                dashboard.getSharedPreferences("Mypreference", 0).getString("outletId", null));

        choose("Tata Power Delhi");
        type(dashboard, R.id.consmer_no, "60001234567");
        // The due amount is read from the server's bills table, so the checks follow whatever the
        // table holds.
        final String due = server().find("bills", "consumerNumber", "60001234567").getString("dueAmount");
        click(dashboard, R.id.bill_details);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.name) != null);
        Dialog bill = ShadowDialog.getLatestDialog();
        assertEquals("Customer Name: Sunita Sharma", ((TextView) bill.findViewById(R.id.name)).getText().toString());
        bill.findViewById(R.id.ok_btn).performClick();
        // Closing the bill details dialog leaves the amount field filled with the bill's due
        // amount.
        assertEquals(due, text(R.id.amount));

        click(dashboard, R.id.submit);
        enterPin(pin);
        // Electricity is paid from the utility balance, which retailer() funded with 2000.
        paid("utilityBalance", 2000, "60001234567", due);
        // Paying the bill sets its due amount to 0.00 on the server.
        assertEquals("0.00", server().find("bills", "consumerNumber", "60001234567").getString("dueAmount"));
        // the electricity form opened after the OTP is gone with the rest: only the home is drawn
        assertEquals(1, ((ViewGroup) dashboard.findViewById(R.id.frame)).getChildCount());
    }

    @Test
    public void gasAndWaterBillsArePaidFromTheUtilityBalance() throws Exception {
        retailer();
        open(R.id.gas, gasbill.class);
        choose("Mahanagar Gas");
        type(dashboard, R.id.consmer_no, "210098");
        type(dashboard, R.id.amount, "500");
        click(dashboard, R.id.submit);
        enterPin(pin);
        // The utility balance left after the gas bill, for example 2000 - 500 + 5 = 1505 if the
        // commission were 5, becomes the starting balance for the water bill.
        double left = 2000 - 500 + Double.parseDouble(paid("utilityBalance", 2000, "210098", "500.00").getString("commission"));

        open(R.id.water, water.class);
        type(dashboard, R.id.consmer_no, "DJB7788");
        type(dashboard, R.id.amount, "300");
        click(dashboard, R.id.submit);
        enterPin(pin);
        // No operator is chosen on the water screen; the server names the operator Delhi Jal
        // Board.
        assertEquals("Delhi Jal Board", paid("utilityBalance", left, "DJB7788", "300.00").getString("operatorName"));
    }

    @Test
    public void insurancePremiumIsPaidWithoutAPin() throws Exception {
        retailer();
        open(R.id.insurance, insurance.class);
        type(dashboard, R.id.mobnumber, mobile);
        type(dashboard, R.id.polnumber, "LIC4455667");
        type(dashboard, R.id.mail, "shop@mail");
        type(dashboard, R.id.amount, "750");
        click(dashboard, R.id.submit);
        // The email is checked before any payment, so "shop@mail" is refused and nothing is paid.
        waitForText(dashboard, "Invalid email address.");
        type(dashboard, R.id.mail, "shop@mail.com");
        click(dashboard, R.id.submit);
        // Insurance has no PIN dialog: the payment is made on submit and checked at once.
        assertEquals("LIC of India", paid("utilityBalance", 2000, "LIC4455667", "750.00").getString("operatorName"));
    }

    @Test
    public void leavingThePinDialogWithoutAPinTakesTheLoaderAway() throws Exception {
        retailer();
        // Each payment screen with a PIN dialog is closed three ways: the cancel button, the close
        // button, and the back key (marked by 0).
        for (Class<? extends Fragment> type : Arrays.asList(prepaid.class, postpaid.class, dth.class,
                gasbill.class, water.class, electricity.class)) {
            form(type);
            for (int way : new int[]{R.id.cancel, R.id.close_btn, 0}) {
                click(dashboard, R.id.submit);
                Dialog pinDialog = ShadowDialog.getLatestDialog();
                // The loader is shown while the PIN dialog is up, and each way out must take it
                // away.
                assertTrue(type.getSimpleName(), loaderShown());
                if (way == 0) {
                    pinDialog.onBackPressed();
                } else {
                    pinDialog.findViewById(way).performClick();
                }
                shadowOf(getMainLooper()).idle();
                assertFalse(pinDialog.isShowing());
                assertFalse(type.getSimpleName() + " keeps its loader", loaderShown());
            }
            // Back to home before the next screen type is opened.
            back(dashboard);
        }
    }

    @Test
    public void aPaymentAnsweredAfterTheUserLeftKeepsTheBalanceAndTheScreen() throws Exception {
        retailer();
        for (Class<? extends Fragment> type : Arrays.asList(prepaid.class, postpaid.class, dth.class,
                gasbill.class, water.class, insurance.class, electricity.class)) {
            // The number of recharge rows before this payment, so exactly one new row can be
            // checked.
            int paid = server().where("recharges", "userId", userId()).size();
            form(type);
            // pay runs nothing after OK, so the reply is still pending when back is pressed.
            pay(type);
            back(dashboard);
            Fragment left = screen(dashboard);
            waitForReplies();
            // The reply must not replace the screen the user went to, and both balances on screen
            // must match the server's.
            assertSame(left, screen(dashboard));
            assertEquals(paid + 1, server().where("recharges", "userId", userId()).size());
            assertEquals(server().userByMobile(mobile).getString("currentBalance"), Dashboard.balance.getText().toString());
            assertEquals(server().userByMobile(mobile).getString("utilityBalance"), Dashboard.ubalance.getText().toString());
        }
    }

    @Test
    public void aPaymentThatGetsNoReplyIsShownAsNotConfirmed() throws Exception {
        retailer();
        String[] endpoints = {dashboard.getString(R.string.OperatorRecharge), dashboard.getString(R.string.BillPayment),
                dashboard.getString(R.string.LicPayment)};
        // Replies from these endpoints never arrive; the finally block removes them again even
        // when an assertion fails.
        server().down.addAll(Arrays.asList(endpoints));
        try {
            for (Class<? extends Fragment> type : Arrays.asList(prepaid.class, postpaid.class, dth.class,
                    gasbill.class, water.class, insurance.class, electricity.class)) {
                form(type);
                pay(type);
                waitForReplies();
                // The message must appear and then go away, and the screen stays on the same form.
                waitForTextShownAndGone(dashboard, "Payment not confirmed. Please check your recharge history.");
                assertEquals(type, screen(dashboard).getClass());
                back(dashboard);
            }
        } finally {
            server().down.removeAll(Arrays.asList(endpoints));
        }
    }

    // ---- helpers ----

    /**
     * A new Retailer, logged in, then given Rs 1000 recharge and Rs 2000 utility balance (refreshed
     * on screen); pin is the transaction PIN that SignUp texted.
     */
    private void retailer() throws Exception {
        mobile = newUser("Retailer");
        // The last code texted to the new user is its transaction PIN, sent at sign-up.
        pin = server().lastCode(mobile);
        dashboard = login(mobile, PASSWORD);
        fund(mobile, "Recharge", "1000");
        fund(mobile, "Utility", "2000");
        // Tapping the balance layout refreshes both balances from the server; the wait ends once
        // the utility balance shows 2000.00.
        dashboard.findViewById(R.id.balance_layout).performClick();
        waitFor(() -> Dashboard.ubalance.getText().toString().equals("2000.00"));
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
    }

    /** The java.util.Timer threads alive (each is named Timer-N), such as the homes' banner timers. */
    private static long bannerTimers() {
        // Counts every live thread in the JVM whose name starts with "Timer-".
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private String userId() throws Exception {
        return server().userByMobile(mobile).getString("id");
    }

    /**
     * Opens the payment screen of the type from home (electricity through the outlet OTP, so only
     * once a test) and fills its form with a number the server knows and Rs 10.
     */
    private void form(Class<? extends Fragment> type) throws Exception {
        if (type == electricity.class) {
            click(dashboard, R.id.electricity);
            // A code that differs from the PIN shows that the outlet OTP was texted after the OTP
            // screen opened.
            waitFor(() -> screen(dashboard) instanceof otp_outletid && !server().lastCode(mobile).equals(pin));
            type(dashboard, R.id.otp, server().lastCode(mobile));
            click(dashboard, R.id.submit_login);
            waitFor(() -> screen(dashboard) instanceof electricity);
            choose("BSES Rajdhani");
            type(dashboard, R.id.consmer_no, "100200300");
        } else if (type == insurance.class) {
            open(R.id.insurance, insurance.class);
            type(dashboard, R.id.mobnumber, mobile);
            type(dashboard, R.id.polnumber, "LIC1002003");
            type(dashboard, R.id.mail, "shop@mail.com");
        } else if (type == dth.class) {
            open(R.id.dth, dth.class);
            choose("Videocon D2H");
            type(dashboard, R.id.number, "12345678");
        } else if (type == gasbill.class) {
            open(R.id.gas, gasbill.class);
            choose("Indraprastha Gas");
            type(dashboard, R.id.consmer_no, "210099");
        } else if (type == water.class) {
            open(R.id.water, water.class);
            type(dashboard, R.id.consmer_no, "DJB7799");
        } else {
            // Prepaid and postpaid share this branch, choosing the tile and the operator by type.
            open(type == prepaid.class ? R.id.prepaid : R.id.postpaid, type);
            choose(type == prepaid.class ? "Jio" : "Airtel Postpaid");
            type(dashboard, R.id.number, newMobile());
        }
        // Every screen type gets the same amount of 10.
        type(dashboard, R.id.amount, "10");
    }

    /** Presses submit and, on a screen that asks for it, OK with the right PIN, running nothing after: no reply is in yet. */
    private void pay(Class<? extends Fragment> type) {
        // press is used instead of click, so replies are not run; insurance has no PIN dialog and
        // skips the PIN step.
        press(dashboard, R.id.submit);
        if (type != insurance.class) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.pin)).setText(pin);
            dialog.findViewById(R.id.ok_btn).performClick();
        }
    }

    /** Whether a loader (a CustomLoader dialog) still covers the screen. */
    private boolean loaderShown() {
        // Goes through every dialog shown so far and checks whether any CustomLoader is still
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomLoader && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Taps a Dashboard tile and checks the screen it opens. */
    private void open(int tile, Class<? extends Fragment> type) {
        click(dashboard, tile);
        assertEquals(type, screen(dashboard).getClass());
    }

    private String text(int id) {
        return ((TextView) view(dashboard, id)).getText().toString();
    }

    private Spinner spinner() {
        return view(dashboard, R.id.operator);
    }

    @SuppressWarnings("unchecked")
    private void choose(String operatorName) {
        Spinner spinner = spinner();
        for (int i = 0; i < spinner.getCount(); i++) {
            // The spinner's items are HashMaps with an "operatorName" key; the first item with an
            // equal name is selected.
            if (((HashMap<String, String>) spinner.getItemAtPosition(i)).get("operatorName").equals(operatorName)) {
                spinner.setSelection(i);
                // Idling lets the selection listener run before the choice is checked.
                shadowOf(getMainLooper()).idle();
                assertEquals(operatorName, chosen());
                return;
            }
        }
        // Fails the test when no spinner item has the name.
        throw new AssertionError("no operator " + operatorName);
    }

    @SuppressWarnings("unchecked")
    private String chosen() {
        return ((HashMap<String, String>) spinner().getSelectedItem()).get("operatorName");
    }

    /** Types the PIN into the PIN dialog (dialog_pin) and presses OK. */
    private void enterPin(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin)).setText(value);
        dialog.findViewById(R.id.ok_btn).performClick();
        // Idling runs the PIN check and whatever it starts on the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** Every text a list or bar shows, in order (laid out first, so a RecyclerView has its rows). */
    private static List<String> listed(ViewGroup list) {
        shadowOf(getMainLooper()).idle();
        // An exact 1080 by 4000 measure and layout makes a RecyclerView create its rows; without
        // layout it has no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return texts(list);
    }

    /** The child of a list or bar that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Only direct children are candidates; contains searches each one's descendants for a
        // TextView with exactly the text.
        listed(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (contains(child, text)) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean contains(View view, String text) {
        // The match needs text exactly equal to the text sought, not just containing it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The payment went through: the Dashboard is back home showing the server's message, the
     * balance it was paid from is down by the amount less the commission the server credited, as
     * the server holds it. Answers the server's recharge row.
     */
    private JSONObject paid(String field, double before, String number, String amount) throws Exception {
        // The payment is done once the Dashboard is back on the retailer home.
        waitFor(() -> screen(dashboard) instanceof Dashboard_frag_retailer);
        List<JSONObject> recharges = server().where("recharges", "userId", userId());
        // The last recharge row is taken as the one just paid.
        final JSONObject recharge = recharges.get(recharges.size() - 1);
        assertEquals(number, recharge.getString("number"));
        assertEquals(amount, recharge.getString("amount"));
        assertEquals(field, recharge.getString("balance"));
        // Expected balance is before - amount + commission, formatted to two decimals with
        // Locale.US; for example 1000 - 179.00 + 3.58 gives "824.58".
        String left = String.format(Locale.US, "%.2f",
                before - Double.parseDouble(amount) + Double.parseDouble(recharge.getString("commission")));
        assertEquals(left, server().userByMobile(mobile).getString(field));
        // The on-screen balance that must match is the recharge balance or the utility balance,
        // according to the field paid from.
        TextView shown = field.equals("currentBalance") ? Dashboard.balance : Dashboard.ubalance;
        assertEquals(left, shown.getText().toString());
        boolean told = false;
        // The home must show some text containing the recharge's transactionId.
        for (String text : texts(dashboard)) {
            told |= text.contains(recharge.getString("transactionId"));
        }
        assertTrue(told);
        return recharge;
    }
}
