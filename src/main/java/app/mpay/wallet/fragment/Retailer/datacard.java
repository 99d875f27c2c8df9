/*
 * Shows the fragment_datacard layout and sets the Dashboard header to "Datacard Recharge" at size
 * 16, after making open-sans the default SERIF font.
 */
package app.mpay.wallet.fragment.Retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;

public class datacard  extends Fragment{
    View rootView;
    Dashboard dashboard;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_datacard,container,false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        // The host activity must be a Dashboard, because the cast is unchecked and the header is
        // set through its heading view.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Datacard Recharge");
        dashboard.heading.setTextSize(16);

        return rootView;
    }
}
