package app.mpay.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Login.Login;
import walletserver.WalletServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the server replacement, started once, and waiting for its replies. */
public final class TestSupport {

    private static WalletServer server;
    private static int nextMobile = 0;

    private TestSupport() {
    }

    public static synchronized WalletServer server() throws Exception {
        if (server == null) {
            server = new WalletServer();
            server.start(WalletServer.DEFAULT_PORT);
        }
        return server;
    }

    /** A mobile number no test has used yet. */
    public static synchronized String newMobile() {
        nextMobile++;
        return String.valueOf(8000000000L + System.nanoTime() % 100000000L * 10 + nextMobile % 10);
    }

    /** Runs the main looper until the condition holds (replies arrive from another thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Every text shown in the activity's window, the snackbars' included. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static boolean shows(Activity activity, String text) {
        return texts(activity).contains(text);
    }

    public static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }

    /** Starts the activity that the given one started last (the way Android would). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Calls the server the way a screen does, as the given user (setup and checks, not the app). */
    public static JSONObject call(String endpoint, String mobile, JSONObject multi) throws Exception {
        JSONObject user = server().userByMobile(mobile);
        multi.put("userId", user.getString("id")).put("tokenNumber", user.getString("tokenNumber"));
        return server().answer(endpoint, new JSONObject().put("Multi", multi).toString(),
                user.getString("authoKey")).getJSONObject("Multi");
    }

    /** A new user of the given type, signed up on the server; its password is PASSWORD. */
    public static String newUser(String userType) throws Exception {
        String mobile = newMobile();
        JSONObject reply = server().answer("SignUp", new JSONObject().put("Multi", new JSONObject()
                .put("userType", userType).put("commissionType", 0).put("companyName", userType + " " + mobile)
                .put("mobileNumber", mobile).put("password", PASSWORD)).toString(), null);
        if (!reply.getJSONObject("Multi").getString("response").equals("Success")) {
            throw new AssertionError(reply.toString());
        }
        return mobile;
    }

    public static final String PASSWORD = "secret1";

    /** Logs in through the Login screen and returns the Dashboard it opens. */
    public static Dashboard login(String mobile, String password) throws Exception {
        server();
        final Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.Username)).setText(mobile);
        ((EditText) login.findViewById(R.id.pswd)).setText(password);
        login.findViewById(R.id.submit_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next(login, Dashboard.class);
    }

    /** Money enters as the system lets it: a request to the admin, approved by the admin. */
    public static void fund(String mobile, String requestFor, String amount) throws Exception {
        JSONObject reply = call("AddPaymentRequestToAdmin", mobile, new JSONObject().put("bankId", "1")
                .put("accountId", "1").put("referenceId", "REF" + mobile).put("amount", amount)
                .put("message", "top up").put("requestFor", requestFor));
        if (!reply.getString("response").equals("Success")) {
            throw new AssertionError(reply.toString());
        }
        String userId = server().userByMobile(mobile).getString("id");
        List<JSONObject> requests = server().where("paymentRequests", "userId", userId);
        server().approveRequest(requests.get(requests.size() - 1).getString("id"));
    }
}
