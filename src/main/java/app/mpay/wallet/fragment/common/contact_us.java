/*
 * Shows a static contact screen inside the Profile_manager host. It inflates the layout and swaps
 * the default serif font, then retitles the host's heading and hides its back control.
 */
package app.mpay.wallet.fragment.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mpay.wallet.Activity.Profile_manager;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;

public class contact_us extends Fragment {
    View rootView;
    Profile_manager activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contactus_new, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        // The cast fails with ClassCastException if this fragment is attached to any other
        // activity.
        activity = (Profile_manager) getActivity();
        activity.heading.setText("Contact US");
        activity.heading.setTextSize(16);
        activity.back.setVisibility(View.GONE);

        return rootView;
    }
}
