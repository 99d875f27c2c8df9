package app.mpay.wallet;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Login.Login;
import app.mpay.wallet.Login.Sign_up;

import static app.mpay.wallet.TestSupport.PASSWORD;
import static app.mpay.wallet.TestSupport.login;
import static app.mpay.wallet.TestSupport.newMobile;
import static app.mpay.wallet.TestSupport.newUser;
import static app.mpay.wallet.TestSupport.server;
import static app.mpay.wallet.TestSupport.shows;
import static app.mpay.wallet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void signUpThenLogInShowsTheDashboardWithBalances() throws Exception {
        server();
        final Sign_up signUp = Robolectric.buildActivity(Sign_up.class).setup().get();
        String mobile = newMobile();
        ((EditText) signUp.findViewById(R.id.name)).setText("Corner Shop");
        ((EditText) signUp.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.password)).setText(PASSWORD);
        ((EditText) signUp.findViewById(R.id.password_confirm)).setText(PASSWORD);
        signUp.findViewById(R.id.submit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.Shadows.shadowOf(signUp).peekNextStartedActivity() != null;
            }
        });
        TestSupport.next(signUp, Login.class);
        assertEquals("Retailer", server().userByMobile(mobile).getString("userType"));

        Dashboard dashboard = login(mobile, PASSWORD);
        assertEquals("0.00", Dashboard.balance.getText().toString());
        assertEquals("0.00", Dashboard.ubalance.getText().toString());
        assertNotNull(dashboard.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        String mobile = newUser("Retailer");
        final Login login = TestSupport.start(Login.class);
        ((EditText) login.findViewById(R.id.Username)).setText(mobile);
        ((EditText) login.findViewById(R.id.pswd)).setText("wrong-password");
        login.findViewById(R.id.submit_login).performClick();
        final String message = server().answer("AppLogin", "{\"Multi\":{\"mobileNumber\":\"" + mobile
                + "\",\"password\":\"x\"}}", null).getJSONObject("Multi").getString("Message");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(login, message);
            }
        });
        assertFalse(login.isFinishing());
    }
}
