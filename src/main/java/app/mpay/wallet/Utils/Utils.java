/*
 * Static helpers for the screens: hide the keyboard of the focused view, test for an active
 * connected network, read ANDROID_ID, and show a toast whose millisecond duration maps to
 * Android's two toast lengths.
 */
package app.mpay.wallet.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Utils {

    public static void hideSoftKeyboard(Activity activity) {
        // A null activity is a no-op rather than a crash.
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        // With nothing focused there is no window token, so nothing is hidden.
        if (focused != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkConnectedAvail(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void showToast(Context context, String message, int duration) {
        // Example: 1000 and 2000 give LENGTH_SHORT, and 2500 gives LENGTH_LONG.
        Toast.makeText(context, message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
