package app.mpay.wallet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
}
