package app.mpay.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.common.ANRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Login.Login;
import walletserver.WalletServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the server replacement, started once, waiting for its replies, and the screens' views. */
public final class TestSupport {

    private static WalletServer server;
    private static int nextMobile = 0;

    private TestSupport() {
    }

    public static synchronized WalletServer server() throws Exception {
        if (server == null) {
            server = new WalletServer();
            // On the port of the address the app calls (R.string.server, the setting).
            String address = RuntimeEnvironment.getApplication().getString(R.string.server);
            server.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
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

    /** Runs what is due on the main looper a little ahead: layout passes, spinner selections, snackbar animations. */
    public static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Every text shown in the activity's window, the snackbars' included. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every text the view (a list, a row, a bar) shows, in order: visible text views inside visible parents. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Every text the activity's window shows from now on, recorded at each layout pass: a snackbar
     * shown just before a home screen comes back can come and go inside one idle of the looper.
     */
    public static List<String> recordTexts(final Activity activity) {
        final List<String> seen = new ArrayList<>();
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> seen.addAll(texts(activity)));
        return seen;
    }

    public static boolean shows(Activity activity, String text) {
        return texts(activity).contains(text);
    }

    /** Waits until the text is shown, letting layout and snackbar animations run meanwhile. */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                settle();
                return shows(activity, text);
            }
        });
    }

    /** Waits until the text is shown and then gone again, so a later check of it sees a new message. */
    public static void waitForTextShownAndGone(final Activity activity, final String text) throws Exception {
        waitForText(activity, text);
        waitFor(() -> {
            settle();
            return !shows(activity, text);
        });
    }

    /** Waits until the activity has started another one (see next). */
    public static void waitForStart(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    /**
     * The screen (fragment) the activity shows in its R.id.frame (Dashboard, Profile_manager,
     * Browse_Plans), pending fragment transactions done first.
     */
    public static Fragment screen(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** A view of the activity's current screen. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(FragmentActivity activity, int id) {
        return (T) screen(activity).getView().findViewById(id);
    }

    public static void type(FragmentActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** Clicks a view of the current screen that the user can see, and runs what the click posted. */
    public static void click(FragmentActivity activity, int id) {
        View view = view(activity, id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is not shown", view.isShown());
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks a view of the current screen and runs nothing after it, so no reply can arrive before the test acts. */
    public static void press(FragmentActivity activity, int id) {
        view(activity, id).performClick();
    }

    /** Presses Back on the activity once the screen a click opened is shown. */
    public static void back(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Back, and the screen's exit animation runs to its end, so the screen is gone as on a device. */
    public static void leave(FragmentActivity activity) {
        back(activity);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Clicks the view of the current screen, then leaves the screen before the reply can arrive: the
     * server replacement answers one call at a time under its own lock, held here till the screen is
     * gone. Then the reply is handled (a crash in it is thrown here).
     */
    public static void sendAndLeave(FragmentActivity activity, int id) throws Exception {
        synchronized (server()) {
            press(activity, id);
            leave(activity);
        }
        waitForReplies();
    }

    /** Waits until every request sent has had its reply handled on the main looper (a crash there is thrown here). */
    public static void waitForReplies() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ANRequest.pending() == 0;
            }
        });
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Scrolls the list to its end while the endpoint fails (the page request gets no reply), then
     * again, the way a user asks once more for the page that did not come.
     */
    public static void failedScroll(RecyclerView list, String endpoint) throws Exception {
        server().down.add(endpoint);
        try {
            scrollFromTopToEnd(list);
            waitForReplies();
        } finally {
            server().down.remove(endpoint);
        }
        scrollFromTopToEnd(list);
    }

    /**
     * Scrolls the laid out list from its top to its end, which asks for the next page: a list redrawn
     * where an earlier one was scrolled to can already be at its end.
     */
    public static void scrollFromTopToEnd(RecyclerView list) {
        settle();
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    /** Picks a spinner item of the current screen the way a user does, and lets the spinner report it. */
    public static void select(FragmentActivity activity, int id, int position) {
        ((Spinner) view(activity, id)).setSelection(position);
        settle();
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

    /** A new user of the given type with Flat commission, signed up on the server; its password is PASSWORD. */
    public static String newUser(String userType) throws Exception {
        return newUser(userType, 0);
    }

    /** The same, with the commission type Sign_up sends: 0 Flat, 1 Percentage. */
    public static String newUser(String userType, int commissionType) throws Exception {
        String mobile = newMobile();
        JSONObject reply = server().answer("SignUp", new JSONObject().put("Multi", new JSONObject()
                .put("userType", userType).put("commissionType", commissionType).put("companyName", userType + " " + mobile)
                .put("mobileNumber", mobile).put("password", PASSWORD)).toString(), null);
        if (!reply.getJSONObject("Multi").getString("response").equals("Success")) {
            throw new AssertionError(reply.toString());
        }
        return mobile;
    }

    /** Adds a member with the given mobile number under the distributor, on the server. */
    public static void addMember(String distributor, String mobile) throws Exception {
        JSONObject reply = call("AddMember", distributor, new JSONObject().put("companyName", "Member " + mobile)
                .put("mobileNumber", mobile).put("address", "Main Road").put("pincode", "110001"));
        assertEquals(reply.toString(), "Success", reply.getString("response"));
    }

    /** A new member under the distributor, added on the server; returns the member's mobile number. */
    public static String newMember(String distributor) throws Exception {
        String member = newMobile();
        addMember(distributor, member);
        return member;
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
