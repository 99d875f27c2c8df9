/*
 * Robolectric tests of the retailer money-transfer flow, which Dashboard runs by swapping
 * fragments: the outlet OTP, remitter lookup, remitter registration with its OTP, the beneficiary
 * list and the add-beneficiary form. Server state is prepared directly with setup, which calls an
 * endpoint as a given user and requires Success. The UI is then driven with type and click, and
 * await waits for the expected fragment. Scripted replies (nextReply), failing endpoints (down)
 * and leaving a screen before its reply arrives (sendAndLeave, leave) check that the loader is
 * dismissed and that late replies do not pull the user back. Mobiles come from newUser and
 * newMobile, so lookups by mobile find only the records each test made.
 */
package app.mpay.wallet;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import com.androidnetworking.common.ANRequest;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.adapters.Retailer.beneficiary_list_adapter;
import app.mpay.wallet.fragment.Retailer.Dashboard_frag_retailer;
import app.mpay.wallet.fragment.Retailer.add_beneficiary;
import app.mpay.wallet.fragment.Retailer.beneficiary_list;
import app.mpay.wallet.fragment.Retailer.otp_outletid;
import app.mpay.wallet.fragment.Retailer.otp_remitter;
import app.mpay.wallet.fragment.Retailer.remitter_number;
import app.mpay.wallet.fragment.Retailer.remitter_registration;

import static android.os.Looper.getMainLooper;
import static app.mpay.wallet.TestSupport.PASSWORD;
import static app.mpay.wallet.TestSupport.call;
import static app.mpay.wallet.TestSupport.click;
import static app.mpay.wallet.TestSupport.leave;
import static app.mpay.wallet.TestSupport.login;
import static app.mpay.wallet.TestSupport.newMobile;
import static app.mpay.wallet.TestSupport.newUser;
import static app.mpay.wallet.TestSupport.press;
import static app.mpay.wallet.TestSupport.screen;
import static app.mpay.wallet.TestSupport.sendAndLeave;
import static app.mpay.wallet.TestSupport.waitForTextShownAndGone;
import static app.mpay.wallet.TestSupport.server;
import static app.mpay.wallet.TestSupport.shows;
import static app.mpay.wallet.TestSupport.type;
import static app.mpay.wallet.TestSupport.view;
import static app.mpay.wallet.TestSupport.waitFor;
import static app.mpay.wallet.TestSupport.waitForReplies;
import static app.mpay.wallet.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {

    @Test
    public void newRetailerRegistersTheOutletByOtpThenReachesTheRemitterScreen() throws Exception {
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        click(dashboard, R.id.money);
        // A retailer with no registered outlet is sent to the outlet OTP screen, not to the
        // remitter lookup.
        await(dashboard, otp_outletid.class);
        waitForText(dashboard, "OTP has been sent to your registered mobile number.");

        type(dashboard, R.id.otp, server().lastCode(mobile));
        click(dashboard, R.id.submit_login);
        await(dashboard, remitter_number.class);

        // The server must have given the outlet a real id, and the app must have saved that same
        // id in its Mypreference preferences.
        String outletId = server().userByMobile(mobile).getString("outletId");
        assertFalse(outletId.equals("0"));
        assertEquals(outletId, dashboard.getSharedPreferences("Mypreference", Context.MODE_PRIVATE)
                .getString("outletId", null));

        // Back all the way home leaves only the home drawn, not the remitter screen the OTP opened.
        while (dashboard.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Each back press pops one back-stack entry, so the loop stops at the home fragment;
            // screen is read after every press before the count is checked again.
            dashboard.onBackPressed();
            screen(dashboard);
        }
        assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
        // Exactly one child in the frame means no view from a popped screen is left drawn under or
        // over the home.
        assertEquals(1, ((ViewGroup) dashboard.findViewById(R.id.frame)).getChildCount());
    }

    @Test
    public void lookingUpAKnownRemitterShowsItsBeneficiaries() throws Exception {
        String retailer = outletRetailer();
        String remitter = newMobile();
        String remitterId = registerRemitter(retailer, remitter);
        // The beneficiary is stored through the server, so only the lookup and the list go through
        // the UI.
        setup("BeneficiaryRegistration", retailer, new JSONObject().put("remitterId", remitterId)
                .put("beneficiaryName", "Asha Rao").put("mobileNumber", newMobile())
                .put("accountNumber", "123456789").put("ifsc", "HDFC0001234"));
        Dashboard dashboard = moneyTransfer(retailer);

        lookUp(dashboard, remitter);
        await(dashboard, beneficiary_list.class);

        RecyclerView list = view(dashboard, R.id.rv);
        assertTrue(list.getAdapter() instanceof beneficiary_list_adapter);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows(dashboard, "Asha Rao"));
        // The bank line is not typed by the test; it is expected to follow from the IFSC
        // HDFC0001234 given above.
        assertTrue(shows(dashboard, "Bank - HDFC Bank"));
    }

    @Test
    public void unknownRemitterRegistersWithOtpAndIsThenFound() throws Exception {
        String retailer = outletRetailer();
        String remitter = newMobile();
        Dashboard dashboard = moneyTransfer(retailer);
        fillRegistration(dashboard, remitter);
        // Read before the wrong attempt, so the same issued code can be typed afterwards.
        String otp = server().lastCode(remitter);

        // The wrong code is chosen to differ from the real one. If the server issued 123456 the
        // test types 654321; for any other code it types 123456.
        type(dashboard, R.id.otp, otp.equals("123456") ? "654321" : "123456");
        click(dashboard, R.id.submit_login);
        waitForText(dashboard, "Invalid OTP.");
        assertTrue(screen(dashboard) instanceof otp_remitter);

        type(dashboard, R.id.otp, otp);
        click(dashboard, R.id.submit_login);
        await(dashboard, remitter_number.class);
        lookUp(dashboard, remitter);
        await(dashboard, beneficiary_list.class);
        // A successful OTP must mark the remitter as verified on the server, not only move the UI
        // on.
        assertEquals("1", server().find("remitters", "mobile", remitter).getString("verified"));
    }

    @Test
    public void backAfterRegisteringARemitterLeavesOneScreenDrawn() throws Exception {
        String remitter = newMobile();
        Dashboard dashboard = moneyTransfer(outletRetailer());
        fillRegistration(dashboard, remitter);
        type(dashboard, R.id.otp, server().lastCode(remitter));
        click(dashboard, R.id.submit_login);
        await(dashboard, remitter_number.class);

        // A single back press from the remitter lookup that the OTP opened; the frame must then
        // hold one view, not two stacked screens.
        dashboard.onBackPressed();
        screen(dashboard);
        assertEquals(1, ((ViewGroup) dashboard.findViewById(R.id.frame)).getChildCount());
    }

    @Test
    public void addedBeneficiaryShowsInTheRefreshedList() throws Exception {
        String retailer = outletRetailer();
        String remitter = newMobile();
        registerRemitter(retailer, remitter);
        Dashboard dashboard = openAddBeneficiary(retailer, remitter);

        fillBeneficiary(dashboard, "Meena Iyer", newMobile(), "987654321", "SBIN0000691");
        click(dashboard, R.id.submit);
        await(dashboard, beneficiary_list.class);

        RecyclerView list = view(dashboard, R.id.rv);
        // A new remitter has no other beneficiaries, so the count of 1 is the one just added.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows(dashboard, "Meena Iyer"));
        assertTrue(shows(dashboard, "Account - 987654321"));
    }

    @Test
    public void addBeneficiaryFormRefusesIncompleteInputAndShowsTheServersRefusal() throws Exception {
        String retailer = outletRetailer();
        String remitter = newMobile();
        registerRemitter(retailer, remitter);
        Dashboard dashboard = openAddBeneficiary(retailer, remitter);
        // Each row holds name, mobile, account, IFSC and the expected message, and each row spoils
        // one field. For example, the second row gives a 5-digit mobile and the fifth a
        // 7-character IFSC.
        String[][] cases = {
                {"", newMobile(), "987654321", "SBIN0000691", "Please enter beneficiary name."},
                {"Meena", "98765", "987654321", "SBIN0000691", "Mobile no. should be of 10 digits."},
                {"Meena", newMobile(), "", "SBIN0000691", "Please enter account number."},
                {"Meena", newMobile(), "987654321", "", "Please enter IFSC."},
                {"Meena", newMobile(), "987654321", "SBIN123", "Please enter a valid IFSC code."},
        };
        for (String[] c : cases) {
            // The same form is reused without a reset, so all four fields are retyped for every
            // case.
            fillBeneficiary(dashboard, c[0], c[1], c[2], c[3]);
            click(dashboard, R.id.submit);
            waitForText(dashboard, c[4]);
            assertTrue(screen(dashboard) instanceof add_beneficiary);
        }
        // None of the five refused submits may have stored a beneficiary for this remitter.
        assertTrue(server().where("beneficiaries", "remitterId",
                server().find("remitters", "mobile", remitter).getString("id")).isEmpty());
    }

    @Test
    public void resendingTheOutletOtpLetsTheLoaderGoWhenTheServerRefusesOrFails() throws Exception {
        Dashboard dashboard = login(newUser("Retailer"), PASSWORD);
        click(dashboard, R.id.money);
        await(dashboard, otp_outletid.class);
        waitForText(dashboard, "OTP has been sent to your registered mobile number.");

        // A Fail reply with a Message must show that message and close the loader.
        server().nextReply.put("OutletOtp", new JSONObject("{\"Multi\":{\"response\":\"Fail\",\"Message\":\"Please wait a minute.\"}}"));
        click(dashboard, R.id.resend);
        waitForText(dashboard, "Please wait a minute.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the endpoint marked down the request fails. Removing it in finally restores the
        // endpoint even when an assertion fails.
        server().down.add("OutletOtp");
        try {
            click(dashboard, R.id.resend);
            waitForReplies();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server().down.remove("OutletOtp");
        }
    }

    @Test
    public void remitterOtpReplyOtherThanSuccessOrFailLetsTheLoaderGoWithAMessage() throws Exception {
        String remitter = newMobile();
        Dashboard dashboard = moneyTransfer(outletRetailer());
        fillRegistration(dashboard, remitter);
        // Each row is a scripted reply and the text expected for it. A Pending reply shows its own
        // Message, while a Fail without a Message and an empty object both fall back to the
        // generic text.
        String[][] cases = {
                {"{\"Multi\":{\"response\":\"Pending\",\"Message\":\"OTP is being checked.\"}}", "OTP is being checked."},
                {"{\"Multi\":{\"response\":\"Fail\"}}", "Something went wrong. Please try again."},
                {"{}", "Something went wrong. Please try again."},
        };
        for (final String[] c : cases) {
            server().nextReply.put("RemitterValidation", new JSONObject(c[0]));
            // The real code is typed each time, but the scripted reply decides the outcome, so the
            // screen must stay on the remitter OTP.
            type(dashboard, R.id.otp, server().lastCode(remitter));
            click(dashboard, R.id.submit_login);
            waitForReplies();
            // The reply text is the assertion message, so a failure names the case.
            assertFalse(c[0], ShadowDialog.getLatestDialog().isShowing());
            // the snackbar goes before the next case
            waitForTextShownAndGone(dashboard, c[1]);
            assertTrue(screen(dashboard) instanceof otp_remitter);
        }
    }

    @Test
    public void leavingTheRemitterScreensBeforeTheirRepliesKeepsTheUserWhereTheyWent() throws Exception {
        String retailer = outletRetailer();
        String known = newMobile();
        registerRemitter(retailer, known);
        Dashboard dashboard = moneyTransfer(retailer);

        // a lookup of a known remitter (Success) and of an unknown one (Fail)
        for (String remitter : new String[] {known, newMobile()}) {
            type(dashboard, R.id.mobile, remitter);
            // The user leaves before the reply arrives. The reply must not push a fragment over
            // the home the user went back to.
            sendAndLeave(dashboard, R.id.submit);
            assertTrue(screen(dashboard) instanceof Dashboard_frag_retailer);
            // This retailer's outlet is registered, so money leads straight back to the remitter
            // lookup for the next round.
            click(dashboard, R.id.money);
            await(dashboard, remitter_number.class);
        }

        // a registration still stores the new remitter's id
        String remitter = newMobile();
        typeRegistration(dashboard, remitter);
        // Even when the user leaves before the registration reply, the remitter id from that reply
        // must still reach the remId preference.
        sendAndLeave(dashboard, R.id.submit);
        assertTrue(screen(dashboard) instanceof remitter_number);
        assertEquals(server().find("remitters", "mobile", remitter).getString("id"), dashboard
                .getSharedPreferences("Mypreference", Context.MODE_PRIVATE).getString("remId", null));
    }

    @Test
    public void leavingAddBeneficiaryBeforeItsRepliesKeepsTheUserOnTheList() throws Exception {
        String retailer = outletRetailer();
        String remitter = newMobile();
        String remitterId = registerRemitter(retailer, remitter);
        Dashboard dashboard = openAddBeneficiary(retailer, remitter);

        // before the registration's reply
        fillBeneficiary(dashboard, "Meena Iyer", newMobile(), "987654321", "SBIN0000691");
        // Leaving before the registration reply must not move the user off the list.
        sendAndLeave(dashboard, R.id.submit);
        assertTrue(screen(dashboard) instanceof beneficiary_list);

        // after it, before the reply of the list it asks for again (the server answers only after)
        click(dashboard, R.id.add_request);
        await(dashboard, add_beneficiary.class);
        fillBeneficiary(dashboard, "Asha Rao", newMobile(), "123456789", "HDFC0001234");
        // press submits without waiting, unlike click, so the test can control when the reply is
        // handled.
        press(dashboard, R.id.submit);
        // Polls until the network library reports no request in flight, so the registration reply
        // is ready to be handled.
        while (ANRequest.pending() > 0) {
            Thread.sleep(20);
        }
        // The main looper is idled and the screen left while the server's monitor is held, so the
        // reply of the list requested again comes only after the user has left.
        synchronized (server()) {
            shadowOf(getMainLooper()).idle();
            leave(dashboard);
        }
        waitForReplies();
        assertTrue(screen(dashboard) instanceof beneficiary_list);
        // Both submits must have stored a beneficiary, including the one whose screen was left
        // early.
        assertEquals(2, server().where("beneficiaries", "remitterId", remitterId).size());
    }

    // ---- helpers ----

    /** A Retailer whose outlet is already registered on the server (so no outlet OTP screen). */
    private static String outletRetailer() throws Exception {
        String mobile = newUser("Retailer");
        // The retailer logs in on the server with its credentials before the outlet calls are made
        // as that mobile.
        server().answer("AppLogin", new JSONObject().put("Multi", new JSONObject()
                .put("mobileNumber", mobile).put("password", PASSWORD)).toString(), null);
        setup("OutletOtp", mobile, new JSONObject());
        // Registers the outlet with the OTP that the preceding OutletOtp call made the server
        // issue.
        setup("OutletRegister", mobile, new JSONObject().put("otp", server().lastCode(mobile)));
        return mobile;
    }

    /** Registers and validates a remitter on the server; returns its id. */
    private static String registerRemitter(String retailer, String remitter) throws Exception {
        // The new remitter's id is read from data.remitter.id in the registration reply.
        String id = setup("RemitterRegister", retailer, new JSONObject().put("remitterMobile", remitter)
                .put("remitterName", "Ravi").put("remitterSurname", "Kumar").put("pincode", "110001"))
                .getJSONObject("data").getJSONObject("remitter").getString("id");
        // Validation uses the OTP the server sent to the remitter's mobile, not to the retailer's.
        setup("RemitterValidation", retailer, new JSONObject().put("remitterId", id)
                .put("otp", server().lastCode(remitter)));
        return id;
    }

    /** Calls the server as the user and insists on "Success". */
    private static JSONObject setup(String endpoint, String mobile, JSONObject multi) throws Exception {
        JSONObject reply = call(endpoint, mobile, multi);
        // The whole reply is the assertion message, so a refused setup step shows what the server
        // said.
        assertEquals(reply.toString(), "Success", reply.getString("response"));
        return reply;
    }

    private static Dashboard moneyTransfer(String retailer) throws Exception {
        // Expects a retailer with a registered outlet, as from outletRetailer. For a new retailer
        // the outlet OTP screen comes first instead of the lookup.
        Dashboard dashboard = login(retailer, PASSWORD);
        click(dashboard, R.id.money);
        await(dashboard, remitter_number.class);
        return dashboard;
    }

    private static Dashboard openAddBeneficiary(String retailer, String remitter) throws Exception {
        Dashboard dashboard = moneyTransfer(retailer);
        lookUp(dashboard, remitter);
        await(dashboard, beneficiary_list.class);
        click(dashboard, R.id.add_request);
        await(dashboard, add_beneficiary.class);
        return dashboard;
    }

    private static void lookUp(Dashboard dashboard, String remitter) {
        type(dashboard, R.id.mobile, remitter);
        // Does not wait: callers await either the beneficiary list or the registration form,
        // depending on whether the remitter is known.
        click(dashboard, R.id.submit);
    }

    /** Looks up an unknown remitter, fills its registration form and submits it. */
    private static void fillRegistration(Dashboard dashboard, String remitter) throws Exception {
        typeRegistration(dashboard, remitter);
        click(dashboard, R.id.submit);
        await(dashboard, otp_remitter.class);
    }

    /** Looks up an unknown remitter and fills its registration form. */
    private static void typeRegistration(Dashboard dashboard, String remitter) throws Exception {
        lookUp(dashboard, remitter);
        await(dashboard, remitter_registration.class);
        type(dashboard, R.id.rem_no, remitter);
        type(dashboard, R.id.rem_name, "Ravi");
        type(dashboard, R.id.rem_sname, "Kumar");
        type(dashboard, R.id.rem_pin, "110001");
    }

    private static void fillBeneficiary(Dashboard dashboard, String name, String mobile, String account, String ifsc) {
        // Typed in this order, one field each, into the add-beneficiary form that is on screen.
        type(dashboard, R.id.bname, name);
        type(dashboard, R.id.mobile, mobile);
        type(dashboard, R.id.acc, account);
        type(dashboard, R.id.ifsc, ifsc);
    }

    /** Waits until the Dashboard shows a fragment of the given type with its view. */
    private static void await(final Dashboard dashboard, final Class<? extends Fragment> type) throws Exception {
        // A fragment can be current before its view exists, and the callers then look up views
        // inside it, so both conditions are required.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = screen(dashboard);
                return type.isInstance(fragment) && fragment.getView() != null;
            }
        });
    }
}
