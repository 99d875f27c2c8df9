/*
 * Robolectric tests drive the Login, Sign_up, Dashboard and Profile_manager screens against the
 * test server that TestSupport's server() returns. They check both what the screens show and what
 * the server then stores for the user. Each test makes its own user with newUser or newMobile,
 * logs in through login, and moves between activities with next. screen(...) gives the fragment on
 * show, so navigation is checked by fragment class. A before/after pair sets, then clears, a
 * system property so spinners select as on a device. Several tests submit a form and leave it
 * before the reply, to check that the reply's effect is still kept.
 */
package app.mpay.wallet;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Activity.Profile_manager;
import app.mpay.wallet.Login.Login;
import app.mpay.wallet.Login.Sign_up;
import app.mpay.wallet.fragment.APIuser.Dashboard_frag_api;
import app.mpay.wallet.fragment.Retailer.Dashboard_frag_retailer;
import app.mpay.wallet.fragment.Retailer.complaint_list_retailer;
import app.mpay.wallet.fragment.Retailer.frag_recharge_history_retailer;
import app.mpay.wallet.fragment.Retailer.operators_commission;
import app.mpay.wallet.fragment.common.account_report_;
import app.mpay.wallet.fragment.common.contact_us;
import app.mpay.wallet.fragment.common.profile_manger_frag;
import app.mpay.wallet.fragment.others.Dashboard_frag_other;
import app.mpay.wallet.fragment.others.complaint_list_other;
import app.mpay.wallet.fragment.others.frag_transfer_report;
import app.mpay.wallet.fragment.others.member_recharge_report;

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
import static app.mpay.wallet.TestSupport.select;
import static app.mpay.wallet.TestSupport.sendAndLeave;
import static app.mpay.wallet.TestSupport.server;
import static app.mpay.wallet.TestSupport.settle;
import static app.mpay.wallet.TestSupport.shows;
import static app.mpay.wallet.TestSupport.start;
import static app.mpay.wallet.TestSupport.type;
import static app.mpay.wallet.TestSupport.view;
import static app.mpay.wallet.TestSupport.waitFor;
import static app.mpay.wallet.TestSupport.waitForReplies;
import static app.mpay.wallet.TestSupport.waitForStart;
import static app.mpay.wallet.TestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Robolectric's spinner shadow calls onItemSelected inside setSelection, even for -1; a device
     * selects on the next layout pass and ignores -1. update_profile relies on the device's way.
     */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    /**
     * Set before each test so the spinner selection that update_profile depends on follows the
     * device order described on REAL_SPINNER.
     */
    @Before
    public void selectSpinnersAsADeviceDoes() {
        System.setProperty(REAL_SPINNER, "true");
    }

    @After
    public void restoreSpinnerSelection() {
        // System properties are JVM-wide, so clearing the property keeps it from reaching later
        // test classes that expect Robolectric's default spinner behaviour.
        System.clearProperty(REAL_SPINNER);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        String mobile = newUser("Retailer");
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.Username)).setText(mobile);
        ((EditText) login.findViewById(R.id.pswd)).setText("wrong-password");
        login.findViewById(R.id.submit_login).performClick();
        // The password "x" is wrong too, so the server's reply holds the same failure Message that
        // the app should display for "wrong-password".
        String message = server().answer("AppLogin", "{\"Multi\":{\"mobileNumber\":\"" + mobile
                + "\",\"password\":\"x\"}}", null).getJSONObject("Multi").getString("Message");
        waitForText(login, message);
        // The activity is not finishing, so a failed login left the user on Login instead of
        // moving on.
        assertFalse(login.isFinishing());
    }

    @Test
    public void eachUserTypeSignsUpAndLogsInToItsOwnHome() throws Exception {
        server();
        // types and homes are parallel arrays. Index i picks both the spinner position and the
        // expected home fragment, e.g. i = 1 selects "Distributor" and expects
        // Dashboard_frag_other.
        String[] types = {"Retailer", "Distributor", "ApiUser"};
        Class<?>[] homes = {Dashboard_frag_retailer.class, Dashboard_frag_other.class, Dashboard_frag_api.class};
        for (int i = 0; i < types.length; i++) {
            Sign_up signUp = start(Sign_up.class);
            shadowOf(signUp).clearNextStartedActivities(); // the last login's Login went on to the Dashboard
            Spinner userType = signUp.findViewById(R.id.userType);
            userType.setSelection(i);
            // With real spinner selection, the item is only selected on a later layout pass, so
            // the test settles before it reads getSelectedItem.
            settle();
            // Confirms that the spinner's item order matches the types array, which the index
            // pairing above depends on.
            assertEquals(types[i], userType.getSelectedItem().toString());
            String mobile = newMobile();
            fillSignUp(signUp, types[i] + " shop", mobile, PASSWORD, PASSWORD);
            // A successful sign-up shows up as a started activity, and that activity has to be
            // Login.
            waitForStart(signUp);
            next(signUp, Login.class);
            // The stored userType comes from the spinner choice, so this checks that the selection
            // reached the request.
            assertEquals(types[i], server().userByMobile(mobile).getString("userType"));
            assertEquals(homes[i], home(login(mobile, PASSWORD)).getClass());
            // balance and ubalance are static views on Dashboard, so they are read without a
            // Dashboard instance. A new account starts at zero in both.
            assertEquals("0.00", Dashboard.balance.getText().toString());
            assertEquals("0.00", Dashboard.ubalance.getText().toString());
        }
    }

    @Test
    public void signUpRefusesAnIncompleteFormWithoutARequest() throws Exception {
        Sign_up signUp = start(Sign_up.class);
        String mobile = newMobile();
        // Each row holds name, mobile, password, confirmation and the expected message. Each row
        // fails exactly one check, e.g. "98765" has five digits and "abc" has fewer than six
        // characters.
        String[][] forms = {
                {"", mobile, PASSWORD, PASSWORD, "Please enter your name."},
                {"Shop", "98765", PASSWORD, PASSWORD, "Mobile no. should be of 10 digits."},
                {"Shop", mobile, "abc", "abc", "The Password field must be at least 6 characters in length."},
                {"Shop", mobile, PASSWORD, PASSWORD + "x", "Password do not match."},
        };
        for (String[] form : forms) {
            // Every form is filled on the same Sign_up screen, so each row overwrites all four
            // fields left by the row before.
            fillSignUp(signUp, form[0], form[1], form[2], form[3]);
            settle();
            assertTrue(form[4], shows(signUp, form[4]));
        }
        // No activity was started and no user exists for the valid mobile used in three rows, so
        // none of the refused forms created an account.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(server().userByMobile(mobile));
    }

    @Test
    public void tappingTheBalanceRefreshesBothBalances() throws Exception {
        final String mobile = newUser("Retailer");
        final Dashboard dashboard = login(mobile, PASSWORD);
        // The accounts are funded after login, so the Dashboard still shows the old figures until
        // the balance area is tapped.
        fund(mobile, "Recharge", "500");
        fund(mobile, "Utility", "120");
        dashboard.findViewById(R.id.balance_layout).performClick();
        // Waits for the Recharge balance to change, then checks Utility and the visible balance
        // block.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Dashboard.balance.getText().toString().equals("500.00");
            }
        });
        assertEquals("120.00", Dashboard.ubalance.getText().toString());
        assertTrue(dashboard.findViewById(R.id.blnc).isShown());

        // a login elsewhere ends this session: the server's message shows
        server().answer("AppLogin", new JSONObject().put("Multi", new JSONObject()
                .put("mobileNumber", mobile).put("password", PASSWORD)).toString(), null);
        // The server login above replaces the app's session, so this refresh gets a
        // session-expired reply instead of balances.
        dashboard.findViewById(R.id.balance_layout).performClick();
        waitForText(dashboard, "Session expired. Please login again.");
    }

    @Test
    public void retailerFooterEntriesOpenTheirScreensAndBackOrHomeReturns() throws Exception {
        Dashboard dashboard = login(newUser("Retailer"), PASSWORD);
        // Retailers must not see the distributor-only report entries.
        assertFalse(dashboard.findViewById(R.id.memrecrep).isShown());
        assertFalse(dashboard.findViewById(R.id.tranrep).isShown());
        // Each entry is left by Back, except the complaint list, which is left by the Home button.
        opensAndReturns(dashboard, R.id.accrep, account_report_.class, "Ledger Report", R.id.back);
        opensAndReturns(dashboard, R.id.recrep, frag_recharge_history_retailer.class, "Recharge History", R.id.back);
        opensAndReturns(dashboard, R.id.operators, operators_commission.class, "Operators Margin", R.id.back);
        opensAndReturns(dashboard, R.id.complain, complaint_list_retailer.class, "Complain List", R.id.home);
    }

    @Test
    public void distributorFooterEntriesOpenTheirScreensAndBackOrHomeReturns() throws Exception {
        Dashboard dashboard = login(newUser("Distributor"), PASSWORD);
        // Distributors must not see the retailer-only recharge history and operator margin
        // entries.
        assertFalse(dashboard.findViewById(R.id.recrep).isShown());
        assertFalse(dashboard.findViewById(R.id.operators).isShown());
        opensAndReturns(dashboard, R.id.accrep, account_report_.class, "Ledger Report", R.id.back);
        opensAndReturns(dashboard, R.id.memrecrep, member_recharge_report.class, "Member Recharge Report", R.id.back);
        opensAndReturns(dashboard, R.id.tranrep, frag_transfer_report.class, "Transfer Report", R.id.back);
        opensAndReturns(dashboard, R.id.complain, complaint_list_other.class, "Complain", R.id.home);
    }

    @Test
    public void apiUserGoingHomeFromAReportLeavesOneScreenDrawnAfterBack() throws Exception {
        Dashboard dashboard = login(newUser("ApiUser"), PASSWORD);
        dashboard.findViewById(R.id.accrep).performClick();
        settle();
        assertEquals(account_report_.class, screen(dashboard).getClass());
        dashboard.findViewById(R.id.home).performClick();
        settle();
        dashboard.onBackPressed();
        settle();
        assertEquals(Dashboard_frag_api.class, screen(dashboard).getClass());
        assertEquals(1, ((ViewGroup) dashboard.findViewById(R.id.frame)).getChildCount());
    }

    @Test
    public void updateProfileSavesTheFormAndFillsItNextTime() throws Exception {
        String mobile = newUser("Retailer");
        // State and city are picked at index 1 in fillProfileForm. The server is expected to store
        // them as the ids asserted below.
        Profile_manager profile = openProfile(login(mobile, PASSWORD));
        fillProfileForm(profile, "asha@shop.in");
        click(profile, R.id.submit);
        waitForStart(profile);
        next(profile, Dashboard.class);
        JSONObject user = server().userByMobile(mobile);
        assertEquals("Asha", user.getString("companyName"));
        assertEquals("2", user.getString("stateId"));
        assertEquals("4", user.getString("cityId"));

        // A new login and a new Profile_manager make the form values come from the server's reply,
        // not from the earlier form.
        Profile_manager again = openProfile(login(mobile, PASSWORD));
        openProfileForm(again);
        assertEquals("Asha", ((EditText) view(again, R.id.fname)).getText().toString());
        assertEquals("Maharashtra", ((Spinner) view(again, R.id.state)).getSelectedItem().toString());
        assertEquals("Pune", ((Spinner) view(again, R.id.city)).getSelectedItem().toString());
    }

    @Test
    public void retailersUpdateProfileTakesAnyValidEmailAndItsReplyAfterLeavingKeepsTheUserWhereTheyWent() throws Exception {
        String mobile = newUser("Retailer");
        Dashboard dashboard = login(mobile, PASSWORD);
        dashboard.load_fragment(new app.mpay.wallet.fragment.Retailer.update_profile());
        // The state and city spinners only get adapters once the profile reply has arrived. Typing
        // and selecting before that would be lost.
        waitFor(() -> ((Spinner) view(dashboard, R.id.city)).getAdapter() != null);
        settle();
        type(dashboard, R.id.fname, "Asha");
        type(dashboard, R.id.lname, "Rao");
        // Mixed case, a hyphen and a two-level domain check that the email check accepts any
        // well-formed address.
        type(dashboard, R.id.mail_id, "Asha.Rao@Mail-1.co.in");
        type(dashboard, R.id.pan, "ABCDE1234F");
        type(dashboard, R.id.address, "12 Main Road");
        type(dashboard, R.id.pin, "411001");
        select(dashboard, R.id.state, 1);
        select(dashboard, R.id.city, 1);
        // The user opens the recharge history before the reply comes, and stays there.
        press(dashboard, R.id.submit);
        dashboard.findViewById(R.id.recrep).performClick();
        assertTrue(screen(dashboard) instanceof frag_recharge_history_retailer);
        // Once the replies are handled, the email must be stored and the user must still be on the
        // recharge history.
        waitForReplies();
        assertEquals("Asha.Rao@Mail-1.co.in", server().userByMobile(mobile).getString("email"));
        assertTrue(screen(dashboard) instanceof frag_recharge_history_retailer);
    }

    @Test
    public void changePasswordNeedsTheOldOneAndTheNewOneLogsIn() throws Exception {
        String mobile = newUser("Distributor");
        Profile_manager profile = openProfile(login(mobile, PASSWORD));
        open(profile, R.id.password);
        type(profile, R.id.oldP, "not-my-password");
        type(profile, R.id.newP, "newpass1");
        type(profile, R.id.confirmP, "newpass1");
        click(profile, R.id.submit);
        waitForText(profile, "Old password is incorrect.");

        type(profile, R.id.oldP, PASSWORD);
        click(profile, R.id.submit);
        waitForStart(profile);
        next(profile, Dashboard.class);
        // Logging in with the new password proves the change was stored.
        assertNotNull(login(mobile, "newpass1"));
    }

    @Test
    public void changePinTakesTheOtpAndTheNewPinPaysARecharge() throws Exception {
        final String mobile = newUser("Retailer");
        Profile_manager profile = openProfile(login(mobile, PASSWORD));
        fund(mobile, "Recharge", "100");
        open(profile, R.id.pin);
        click(profile, R.id.submit);
        waitForText(profile, "Please enter OTP.");
        type(profile, R.id.oldP, "123456");
        type(profile, R.id.newP, "4321");
        type(profile, R.id.confirmP, "4322");
        click(profile, R.id.submit);
        // newP is 4321 and confirmP is 4322, so the mismatch is caught.
        waitForText(profile, "Password do not matched.");

        click(profile, R.id.send);
        waitForText(profile, "OTP has been sent to your registered mobile number.");
        type(profile, R.id.oldP, "000000");
        // Only the confirmation is corrected. newP keeps 4321 from the earlier attempt.
        type(profile, R.id.confirmP, "4321");
        click(profile, R.id.submit);
        // This refusal arrives as a toast, so the latest toast text is polled instead of the
        // screen's views.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Invalid OTP.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // lastCode returns the code the server issued to this mobile, so the right OTP is entered
        // now.
        type(profile, R.id.oldP, server().lastCode(mobile));
        click(profile, R.id.submit);
        waitForStart(profile);
        next(profile, Dashboard.class);

        // Pays 10 from the 100 funded above. A Success reply shows that the server accepts 4321 as
        // the transfer PIN.
        JSONObject recharge = call("OperatorRecharge", mobile, new JSONObject().put("operator", "1")
                .put("mobileNumber", newMobile()).put("amount", "10").put("transferPin", "4321"));
        assertEquals(recharge.toString(), "Success", recharge.getString("response"));
    }

    @Test
    public void profileAndPinSentJustBeforeLeavingTheirFormsAreKept() throws Exception {
        String mobile = newUser("Retailer");
        Profile_manager profile = openProfile(login(mobile, PASSWORD));
        fillProfileForm(profile, "asha.rao@mail.shop-2.co.in");
        sendAndLeave(profile, R.id.submit);
        assertEquals("asha.rao@mail.shop-2.co.in", server().userByMobile(mobile).getString("email"));

        open(profile, R.id.pin);
        click(profile, R.id.send);
        waitForText(profile, "OTP has been sent to your registered mobile number.");
        // The OTP is taken from the server after the send message appears, so it is the code that
        // was just issued.
        type(profile, R.id.oldP, server().lastCode(mobile));
        type(profile, R.id.newP, "4321");
        type(profile, R.id.confirmP, "4321");
        sendAndLeave(profile, R.id.submit);
        assertEquals("4321", server().userByMobile(mobile).getString("pin"));
        assertEquals(profile_manger_frag.class, screen(profile).getClass());
    }

    @Test
    public void contactUsShareAndBackFromTheProfileMenu() throws Exception {
        Profile_manager profile = openProfile(login(newUser("ApiUser"), PASSWORD));
        assertEquals(contact_us.class, open(profile, R.id.contact).getClass());
        // heading is a static view on Profile_manager, so it is read without the instance.
        assertEquals("Contact US", Profile_manager.heading.getText().toString());
        profile.onBackPressed();
        settle();

        assertEquals(profile_manger_frag.class, screen(profile).getClass());
        click(profile, R.id.share);
        // Share must start an ACTION_SEND intent whose text ends with the app's package id.
        Intent share = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=app.mpay.wallet"));

        // The static back view on Profile_manager leaves the menu for the Dashboard.
        Profile_manager.back.performClick();
        next(profile, Dashboard.class);
    }

    @Test
    public void logOutReturnsToLoginAndTheNextStartStaysThere() throws Exception {
        Profile_manager profile = openProfile(login(newUser("Retailer"), PASSWORD));
        click(profile, R.id.logout);
        Login login = next(profile, Login.class);
        // After logout, neither the Login it returns to nor a new Login start forwards to a
        // Dashboard.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(start(Login.class)).getNextStartedActivity());
    }

    // ---- helpers ----

    private static Fragment home(Dashboard dashboard) {
        // Settles first, so that the fragment committed after login is the one read.
        settle();
        return screen(dashboard);
    }

    private static void fillSignUp(Sign_up signUp, String name, String mobile, String password, String confirm) {
        ((EditText) signUp.findViewById(R.id.name)).setText(name);
        ((EditText) signUp.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        ((EditText) signUp.findViewById(R.id.password_confirm)).setText(confirm);
        signUp.findViewById(R.id.submit).performClick();
    }

    /** Clicks a footer entry, checks the screen and its heading, then goes home by returnBy. */
    private static void opensAndReturns(Dashboard dashboard, int entry, Class<?> opened, String heading, int returnBy) {
        // The home class is taken before the click, so one helper works for every user type's
        // home.
        Class<?> home = home(dashboard).getClass();
        View view = dashboard.findViewById(entry);
        // The entry has to be visible for this user type before it is clicked.
        assertTrue(view.isShown());
        view.performClick();
        settle();
        assertEquals(opened, screen(dashboard).getClass());
        assertEquals(heading, dashboard.heading.getText().toString());
        dashboard.findViewById(returnBy).performClick();
        settle();
        assertEquals(home, screen(dashboard).getClass());
    }

    private static Profile_manager openProfile(Dashboard dashboard) {
        // menu_ll starts Profile_manager, which next returns as the new activity.
        dashboard.findViewById(R.id.menu_ll).performClick();
        return next(dashboard, Profile_manager.class);
    }

    /** Clicks a row of the profile menu and returns the screen it opens. */
    private static Fragment open(Profile_manager profile, int row) {
        // Settles before and after the click so the previous screen's transaction and the new one
        // are both committed.
        settle();
        click(profile, row);
        settle();
        return screen(profile);
    }

    /** Opens Update Profile and fills it as Asha Rao of 12 Main Road, with the given email. */
    private static void fillProfileForm(Profile_manager profile, String email) throws Exception {
        openProfileForm(profile);
        type(profile, R.id.fname, "Asha");
        type(profile, R.id.lname, "Rao");
        type(profile, R.id.mail_id, email);
        type(profile, R.id.pan, "ABCDE1234F");
        type(profile, R.id.address, "12 Main Road");
        type(profile, R.id.pin, "411001");
        select(profile, R.id.state, 1);
        select(profile, R.id.city, 1);
    }

    /** Opens Update Profile and waits until GetProfileDetails has filled its state and city lists. */
    private static void openProfileForm(Profile_manager profile) throws Exception {
        final Fragment form = open(profile, R.id.profile);
        // The form's city spinner gets its adapter only after the profile reply has arrived. The
        // form's own view is searched, so the lookup stays inside that fragment.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) form.getView().findViewById(R.id.city)).getAdapter() != null;
            }
        });
        // One more settle lets the spinner selections made from the reply take effect before
        // callers read or change them.
        settle();
    }
}
