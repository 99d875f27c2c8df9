/*
 * Profile menu screen inside Profile_manager. Four rows open a fragment through the activity's
 * load_fragment. The share row sends a plain-text intent, and the logout row writes to preferences
 * and starts Login.
 */
package app.mpay.wallet.fragment.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.mpay.wallet.Activity.Profile_manager;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.Login.Login;
import app.mpay.wallet.R;

public class profile_manger_frag extends Fragment{
    View rootView;
    RelativeLayout profileLayout, contactLayout, passwordLayout, shareLayout, logoutLayout, pinLayout;
    Profile_manager profileActivity;
    SharedPreferences prefs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.profile_managerfrag, container, false);
        // The same "Mypreference" store as the rest of the app; only the logout handler writes to
        // it.
        prefs = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        profileLayout=(RelativeLayout)rootView.findViewById(R.id.profile);
        passwordLayout=(RelativeLayout)rootView.findViewById(R.id.password);
        contactLayout=(RelativeLayout)rootView.findViewById(R.id.contact);
        shareLayout=(RelativeLayout)rootView.findViewById(R.id.share);
        logoutLayout=(RelativeLayout)rootView.findViewById(R.id.logout);
        pinLayout=(RelativeLayout)rootView.findViewById(R.id.pin);
        // The host must be a Profile_manager; its back control is shown and its heading is set for
        // this screen.
        profileActivity=(Profile_manager) getActivity();
        profileActivity.back.setVisibility(View.VISIBLE);
        profileActivity.heading.setText("Profile");
        profileActivity.heading.setTextSize(16);
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is delegated to the activity, which swaps in the given fragment.
                profileActivity.load_fragment(new update_profile());
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileActivity.load_fragment(new change_password());
            }
        });
        pinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileActivity.load_fragment(new change_pin());
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileActivity.load_fragment(new contact_us());
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share body is the app name followed directly, with no separator, by a store
                // link ending in this app's package name.
                String appName= getContext().getResources().getString(R.string.app_name);
                String shareBody =appName+ "https://play.google.com/store/apps/details?id="
                        +getContext().getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // FLAG_ACTIVITY_NEW_TASK is set before the intent is started from the fragment's
                // context; addFlags below sets the same flag again.
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent.createChooser(sharingIntent, "Share via");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(sharingIntent);
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the string "false" under the key "false" with commit(), which writes
                // synchronously. Login is then started, and the current activity is not finished
                // here.
                SharedPreferences.Editor editor = prefs.edit();
                String isLogin = "false";
                editor.putString("false", isLogin).commit();
                Intent lgt=new Intent(getContext(), Login.class);
                startActivity(lgt);
            }
        });

        return rootView;


    }



}
