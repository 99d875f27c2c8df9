package app.mpay.wallet;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.mpay.wallet.Login.Login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void launcherIntentStartsLoginWithItsForm() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("app.mpay.wallet");
        assertEquals(Login.class.getName(), org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNotNull(login.findViewById(R.id.Username));
        assertNotNull(login.findViewById(R.id.pswd));
        assertTrue(((Button) login.findViewById(R.id.submit_login)).isShown());
    }

    @Test
    public void emptyMobileNumberIsRefusedWithoutARequest() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.pswd)).setText("secret");
        login.findViewById(R.id.submit_login).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(TestSupport.shows(login, "Please enter Mobile number."));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
