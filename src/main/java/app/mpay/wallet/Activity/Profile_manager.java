/*
 * Shows the profile screen by loading profile_manger_frag into the frame as its root fragment. It
 * uses the same helpers as Dashboard: load_firstfragment replaces without history, load_fragment
 * records history, and clearBackstack empties the stack. The back view starts a new Dashboard
 * activity.
 */
package app.mpay.wallet.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.fragment.common.profile_manger_frag;

public class Profile_manager extends AppCompatActivity {


    /**
     * Static, so each onCreate overwrites them with the newest activity's views.
     */
    public static RelativeLayout back, cl;
    public static TextView heading;


    /**
     * Requires at least one back-stack entry, because getBackStackEntryAt(0) is called without a
     * count check. It pops that entry and all above it, then runs the pops at once.
     */
    public void clearBackstack() {


        FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
        getSupportFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().executePendingTransactions(); // flush your pending ops


    }

    /**
     * Replaces the frame content with no back-stack entry, so this fragment becomes the root.
     */
    public void load_firstfragment(Fragment fragment) {
        FragmentManager manager11 = getSupportFragmentManager();
        Utils.hideSoftKeyboard(Profile_manager.this);
        FragmentTransaction t1 = manager11.beginTransaction();
        t1.replace(R.id.frame, fragment).commit();

    }

    /**
     * Records the replacement on the back stack, using the same slide animations as Dashboard.
     */
    public void load_fragment(Fragment fragment) {
        FragmentManager manager11 = getSupportFragmentManager();
        Utils.hideSoftKeyboard(Profile_manager.this);
        FragmentTransaction t1 = manager11.beginTransaction();
        t1.setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.nothing, R.anim.out_from_left);
        t1.replace(R.id.frame, fragment).addToBackStack(null).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_manager);
        back = findViewById(R.id.back);
        heading = findViewById(R.id.heading);
        cl = findViewById(R.id.cl);

        // The profile fragment is the root, so the system back button leaves this activity.
        Profile_manager.this.load_firstfragment(new profile_manger_frag());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Starts a fresh Dashboard instead of finishing, so Dashboard's onCreate runs again
               // and rereads the cached preferences.
               Intent profile_intent = new Intent(Profile_manager.this,Dashboard.class);
                startActivity(profile_intent);

            }
        });
    }
}
