/*
 * A Dialog subclass used as a loader; only the theme constructor sets its content to the
 * custom_dialog layout, and the other two constructors leave it without content.
 */
package app.mpay.wallet.Classes;

import android.app.Dialog;
import android.content.Context;

import app.mpay.wallet.R;

public class CustomLoader extends Dialog {
    public CustomLoader(Context context) {
        super(context);
    }

    public CustomLoader(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomLoader(Context context, int theme) {
        super(context, theme);
        try {
            setContentView(R.layout.custom_dialog);
        } catch (Exception e) {
        }
    }

}
