/*
 * Robolectric tests that drive the login activity and its forgot-password and OTP screens against
 * the test server from TestSupport. Each test starts Login, types into its fields and clicks. It
 * then waits for the asynchronous reply and checks the text shown, the loader dialog, or which
 * activity was started next. server() scripts a single reply through nextReply and hands back the
 * OTP it last issued through lastCode, so a test can type a correct code or a wrong one.
 */
package app.mpay.wallet;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Login.Forgot_password;
import app.mpay.wallet.Login.Login;
import app.mpay.wallet.Login.otp;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static app.mpay.wallet.TestSupport.PASSWORD;
import static app.mpay.wallet.TestSupport.login;
import static app.mpay.wallet.TestSupport.newMobile;
import static app.mpay.wallet.TestSupport.newUser;
import static app.mpay.wallet.TestSupport.next;
import static app.mpay.wallet.TestSupport.server;
import static app.mpay.wallet.TestSupport.shows;
import static app.mpay.wallet.TestSupport.start;
import static app.mpay.wallet.TestSupport.waitFor;
import static app.mpay.wallet.TestSupport.waitForStart;
import static app.mpay.wallet.TestSupport.waitForReplies;
import static app.mpay.wallet.TestSupport.waitForText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherIntentStartsLoginWithItsForm() throws Exception {
        // The server is touched first; its return value is not used in this test.
        server();
        // Resolving the launcher intent through the package manager checks that the manifest makes
        // Login the launcher activity, not merely that Login can be started.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("app.mpay.wallet");
        assertEquals(Login.class.getName(), org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        Login login = start(Login.class);
        assertNotNull(login.findViewById(R.id.Username));
        assertNotNull(login.findViewById(R.id.pswd));
        assertTrue(((Button) login.findViewById(R.id.submit_login)).isShown());
    }

    @Test
    public void emptyMobileNumberIsRefusedWithoutARequest() {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.pswd)).setText("secret");
        // Only the password is filled, so the click must be refused on the client.
        login.findViewById(R.id.submit_login).performClick();
        // Idling the main looper runs the posted UI work, so the message is on screen before it is
        // checked and before the started-activity queue is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(shows(login, "Please enter Mobile number."));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsTheFormAndALoggedInUserGoesStraightToTheDashboard() throws Exception {
        String mobile = newUser("Retailer");
        final Login login = start(Login.class);
        // ticked before typing: the login click keeps what was typed
        login.findViewById(R.id.remember_me).performClick();
        ((EditText) login.findViewById(R.id.Username)).setText(mobile);
        ((EditText) login.findViewById(R.id.pswd)).setText(PASSWORD);
        login.findViewById(R.id.submit_login).performClick();
        // Login finishes only after a successful login reply, so waiting for that makes the check
        // that Dashboard was started meaningful.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        next(login, Dashboard.class);

        // A second Login must restore all three values saved by remember-me, and still move on to
        // Dashboard on its own without a click.
        Login again = start(Login.class);
        assertTrue(((CheckBox) again.findViewById(R.id.remember_me)).isChecked());
        assertEquals(mobile, ((EditText) again.findViewById(R.id.Username)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.pswd)).getText().toString());
        next(again, Dashboard.class);
    }

    @Test
    public void aLoginReplyLackingAFieldClosesTheLoaderAndSaysSo() throws Exception {
        String mobile = newUser("Retailer");
        // The scripted reply says Success but carries no other fields, so the app cannot read what
        // it needs from it. The test expects the loader closed, the generic message shown and
        // Login left open.
        server().nextReply.put("AppLogin", new JSONObject().put("Multi", new JSONObject().put("response", "Success")));
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.Username)).setText(mobile);
        ((EditText) login.findViewById(R.id.pswd)).setText(PASSWORD);
        login.findViewById(R.id.submit_login).performClick();
        waitForReplies();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitForText(login, "Something went wrong. Please try again.");
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsAnOtpThatSetsANewPassword() throws Exception {
        String mobile = newUser("Retailer");
        Login login = start(Login.class);
        login.findViewById(R.id.forgot_pswd).performClick();
        Forgot_password forgot = next(login, Forgot_password.class);
        ((EditText) forgot.findViewById(R.id.mobile)).setText(newMobile());
        forgot.findViewById(R.id.submit).performClick();
        // An unregistered mobile from newMobile must be refused before the registered one is tried
        // on the same form.
        waitForText(forgot, "This mobile number is not registered.");
        ((EditText) forgot.findViewById(R.id.mobile)).setText(mobile);
        forgot.findViewById(R.id.submit).performClick();
        waitForStart(forgot);

        otp reset = next(forgot, otp.class);
        ((EditText) reset.findViewById(R.id.otp)).setText("000000");
        ((EditText) reset.findViewById(R.id.password)).setText("newpass2");
        ((EditText) reset.findViewById(R.id.confirm_password)).setText("newpass2");
        reset.findViewById(R.id.submit).performClick();
        waitForText(reset, "Invalid OTP.");
        ((EditText) reset.findViewById(R.id.otp)).setText(server().lastCode(mobile));
        reset.findViewById(R.id.submit).performClick();
        waitForStart(reset);
        // A successful reset returns to Login and finishes the OTP screen; logging in with the new
        // password proves it was stored.
        next(reset, Login.class);
        assertTrue(reset.isFinishing());
        assertNotNull(login(mobile, "newpass2"));
    }
}
