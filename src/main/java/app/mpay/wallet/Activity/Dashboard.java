/*
 * Main screen after login, which hosts one fragment at a time in the frame and shows the wallet
 * balances. onCreate reads the user's cached values from the "Mypreference" shared preferences. It
 * uses the user type to pick the home fragment and to choose which drawer report entries are
 * visible. Tapping the balance calls get_bal, which posts to the balance endpoint, writes the new
 * values back to the same preferences and redraws them. Root screens go through clearBackstack
 * then load_firstfragment, while report screens go through load_fragment so the back button can
 * return. Several views are public static, so code outside this activity can reach them.
 */
package app.mpay.wallet.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.fragment.APIuser.Dashboard_frag_api;
import app.mpay.wallet.fragment.Retailer.Dashboard_frag_retailer;
import app.mpay.wallet.fragment.Retailer.complaint_list_retailer;
import app.mpay.wallet.fragment.Retailer.frag_recharge_history_retailer;
import app.mpay.wallet.fragment.Retailer.operators_commission;
import app.mpay.wallet.fragment.common.account_report_;
import app.mpay.wallet.fragment.others.Dashboard_frag_other;
import app.mpay.wallet.fragment.others.complaint_list_other;
import app.mpay.wallet.fragment.others.frag_transfer_report;
import app.mpay.wallet.fragment.others.member_recharge_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {

    /**
     * Static, so each onCreate overwrites them and they always point at the views of the most
     * recently created Dashboard.
     */
    public static RelativeLayout footer, toolbar, toolbar2;
    RelativeLayout back, accountreport, recharge_report, recharge_report_member, transfer_report, operators, complain;
    public static TextView balance;
    LinearLayout blnc;
    RelativeLayout home, menu;
    public DrawerLayout sidemenu;
    public static TextView ubalance;
    public static View v1, v2, v3, v4, v5, v2_, v3_;
    public static FrameLayout frame;
    TextView company_name_tv;
    public TextView heading, heading2;
    public ConstraintLayout cl;
    SharedPreferences preferences;
    /**
     * Filled once in onCreate from shared preferences; usertype is compared against "Retailer" and
     * "ApiUser" throughout, and any other value gets the "other" screens.
     */
    String company_name, currBalance, uBalance,
            usertype, authkey, userid, tokenno, parentno;
    ProgressBar loader;
    RelativeLayout drawer, balance_layout;

    /**
     * Builds a long snackbar on cl with empty text, hides its default text view and inserts a
     * custom inflated view that carries the message centred in white.
     */
    private void ShowSnackbar(String message) {

        Snackbar snackbar = Snackbar.make(cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE, so the default text view keeps its space while its empty
        // text is not drawn.
        textView.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());

        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);

        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view before the snackbar's own children.
        snackbarLayout.addView(snackView, 0);

        snackbar.show();


    }

    /**
     * Request body is {"Multi":{"userId":…,"tokenNumber":…}} with the auth key in the
     * "Authentication" header. The caller must show the loader and hide blnc first. Both callbacks
     * hide the loader, but only a "Success" response makes blnc visible again, so after a network
     * error or a "Fail" the balance row stays hidden until a later tap succeeds.
     */
    private void get_bal() {
        JSONObject object = new JSONObject();
        JSONObject innerobject = new JSONObject();
        try {
            innerobject.put("userId", userid);
            innerobject.put("tokenNumber", tokenno);

            object.put("Multi", innerobject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // URL is http + server + "/" + folder + "/" + GetBalance, all taken from string resources.
        AndroidNetworking.post(
                getString(R.string.http)
                        + getString(R.string.server)
                        + "/"
                        + getString(R.string.folder)
                        + "/"
                        + getString(R.string.GetBalance))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authkey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        loader.setVisibility(View.GONE);
                        try {
                            // A response without "Multi" is ignored; only the loader hiding above
                            // takes effect.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject inner_obj = object.getJSONObject("Multi");
                                String resp = inner_obj.getString("response");

                                // Preferences are updated before the views, so the next onCreate
                                // starts from the fresh values. Balances show with two decimals,
                                // e.g. "1234.567" becomes "1234.57".
                                if (resp.equals("Success")) {
                                    // commit() writes the preferences synchronously before
                                    // returning.
                                    preferences.edit()
                                            .putString("currentBalance", inner_obj.getString("currentBalance").toString())
                                            .putString("utilityBalance", inner_obj.getString("utilityBalance").toString())
                                            .commit();

                                    balance.setText(String.format("%.2f", Float.parseFloat(inner_obj.getString("currentBalance").toString())));
                                    ubalance.setText(String.format("%.2f", Float.parseFloat(inner_obj.getString("utilityBalance").toString())));
                                    blnc.setVisibility(View.VISIBLE);


                                } else if (resp.equals("Fail")) {
                                    String msg = inner_obj.getString("Message");

                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ex) {

                                    }
                                }

                            }
                        } catch (JSONException e) {
                        }
                    }


                });
    }


    /**
     * Pops every back-stack entry, leaving only the fragment added by load_firstfragment. Returns
     * early on an empty stack, because getBackStackEntryAt(0) would fail there.
     */
    public void clearBackstack() {

        // nothing to clear when only the first fragment is shown
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return;
        }
        // Popping by the oldest entry's id with POP_BACK_STACK_INCLUSIVE removes that entry and
        // everything above it; e.g. a stack [A, B, C] becomes empty.
        FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
        getSupportFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Runs the pop now rather than later, so a replace that follows applies on top of the
        // emptied stack.
        getSupportFragmentManager().executePendingTransactions(); // flush your pending ops


    }

    /**
     * Replaces the frame content without adding to the back stack or animating, so the new
     * fragment becomes the root that back cannot leave.
     */
    public void load_firstfragment(Fragment fragment) {
        FragmentManager manager11 = getSupportFragmentManager();
        Utils.hideSoftKeyboard(Dashboard.this);
        FragmentTransaction t1 = manager11.beginTransaction();
        t1.replace(R.id.frame, fragment).commit();

    }

    /**
     * Replaces the frame content and records the transaction, so onBackPressed can pop back to the
     * previous screen.
     */
    public void load_fragment(Fragment fragment) {
        FragmentManager manager11 = getSupportFragmentManager();
        Utils.hideSoftKeyboard(Dashboard.this);
        FragmentTransaction t1 = manager11.beginTransaction();

        // Order is enter, exit, popEnter, popExit: new screens slide in from the right, and
        // popping uses "nothing" for the returning screen.
        t1.setCustomAnimations(R.anim.in_from_right, R.anim.out_from_left, R.anim.nothing, R.anim.out_from_left);
        t1.replace(R.id.frame, fragment).addToBackStack(null).commit();


    }

    /**
     * Closes the drawer on every back press. It pops one screen if the stack has any; otherwise it
     * sends the task to the background instead of finishing, so the activity and its state stay
     * alive.
     */
    @Override
    public void onBackPressed() {
        sidemenu.closeDrawer(Gravity.START);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            getSupportFragmentManager().popBackStack();
        } else {
            moveTaskToBack(true);

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below, or the later setText and listener
        // calls hit null views.
        setContentView(R.layout.dashboard_activity);

        // Sets the slide animation used for entering this activity.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ReplaceFont.ReplaceDefaultFont(Dashboard.this, "SERIF", "fonts/open-sans.regular.ttf");
        sidemenu = findViewById(R.id.drawer_layout);
        frame = findViewById(R.id.frame);
        heading = findViewById(R.id.heading);
        heading2 = findViewById(R.id.heading2);
        balance = findViewById(R.id.balance);
        footer = findViewById(R.id.footer);
        menu = findViewById(R.id.menu_ll);
        toolbar = findViewById(R.id.toolbar);
        toolbar2 = findViewById(R.id.toolbar2);
        back = findViewById(R.id.back);
        ubalance = findViewById(R.id.u_balance);
        v1 = findViewById(R.id.v1);
        v2 = findViewById(R.id.v2);
        v3 = findViewById(R.id.v3);
        v4 = findViewById(R.id.v4);
        v5 = findViewById(R.id.v5);
        v3_ = findViewById(R.id.v3_);
        v2_ = findViewById(R.id.v2_);
        blnc = findViewById(R.id.blnc);


        accountreport = findViewById(R.id.accrep);
        recharge_report = findViewById(R.id.recrep);
        recharge_report_member = findViewById(R.id.memrecrep);
        transfer_report = findViewById(R.id.tranrep);
        operators = findViewById(R.id.operators);
        complain = findViewById(R.id.complain);
        home = findViewById(R.id.home);
        drawer = findViewById(R.id.drawer);
        company_name_tv = findViewById(R.id.cname_tv);

        cl = findViewById(R.id.cl);
        loader = findViewById(R.id.loaderSmall);
        balance_layout = findViewById(R.id.balance_layout);

        // Same preference file that get_bal writes to; keys are read once here and not re-read
        // while the activity lives.
        preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        company_name = preferences.getString("companyName", null);
        currBalance = preferences.getString("currentBalance", null);
        uBalance = preferences.getString("utilityBalance", null);
        usertype = preferences.getString("userType", null);
        authkey = preferences.getString("authoKey", null);
        userid = preferences.getString("userId", null);
        tokenno = preferences.getString("tokenNumber", null);
        parentno = preferences.getString("parentId", null);

        company_name_tv.setText(company_name);
        // Cached balance strings are parsed and shown with two decimals, e.g. "250" becomes
        // "250.00".
        balance.setText(String.format("%.2f", Float.parseFloat(currBalance)));
        ubalance.setText(String.format("%.2f", Float.parseFloat(uBalance)));


        // Starts with toolbar shown; report screens and home swap to toolbar2.
        toolbar.setVisibility(View.VISIBLE);
        toolbar2.setVisibility(View.GONE);

        // Shows the spinner and hides the balance while get_bal runs; get_bal's callbacks undo
        // this.
        balance_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                blnc.setVisibility(View.GONE);

                get_bal();
            }
        });

        // Resets to the user type's home fragment by emptying the stack first. Toolbar visibility
        // is left as it is.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contentEquals is an exact, case-sensitive match, so e.g. "retailer" falls
                // through to the "other" branch.
                if (usertype.contentEquals("Retailer")) {
                    clearBackstack();
                    Dashboard.this.load_firstfragment(new Dashboard_frag_retailer());
                } else if (usertype.contentEquals("ApiUser")) {
                    clearBackstack();
                    Dashboard.this.load_firstfragment(new Dashboard_frag_api());
                } else {
                    clearBackstack();
                    Dashboard.this.load_firstfragment(new Dashboard_frag_other());

                }
            }
        });

        // Retailers see their own recharge report and operators; all other types see member
        // recharge and transfer reports instead.
        if (usertype.contentEquals("Retailer")) {
            recharge_report.setVisibility(View.VISIBLE);
            recharge_report_member.setVisibility(View.GONE);
            transfer_report.setVisibility(View.GONE);
            operators.setVisibility(View.VISIBLE);
        } else {
            recharge_report.setVisibility(View.GONE);
            recharge_report_member.setVisibility(View.VISIBLE);
            transfer_report.setVisibility(View.VISIBLE);
            operators.setVisibility(View.GONE);
        }

        // Opens Profile_manager as a new activity on top of this one.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dashboard.this, Profile_manager.class);

                startActivity(intent);
            }
        });

        // All four callbacks are empty, so drawer movement triggers nothing here.
        sidemenu.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            public void onDrawerOpened(View drawerView) {
            }

            public void onDrawerClosed(View drawerView) {
            }

            public void onDrawerStateChanged(int newState) {
            }
        });

        // Home fragment chosen by user type, loaded as root without a back-stack entry.
        if (usertype.contentEquals("Retailer")) {
            Dashboard.this.load_firstfragment(new Dashboard_frag_retailer());
        } else if (usertype.contentEquals("ApiUser")) {
            Dashboard.this.load_firstfragment(new Dashboard_frag_api());
        } else {
            Dashboard.this.load_firstfragment(new Dashboard_frag_other());
        }

        // Unlike the other branches, ApiUser does not switch toolbars; it also closes the drawer.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearBackstack runs before the load, so home becomes the only screen and back
                // then moves the task to the background.
                if (usertype.contentEquals("Retailer")) {
                    toolbar.setVisibility(View.GONE);
                    toolbar2.setVisibility(View.VISIBLE);
                    clearBackstack();
                    Dashboard.this.load_firstfragment(new Dashboard_frag_retailer());
                } else if (usertype.contentEquals("ApiUser")) {
                    clearBackstack();
                    Dashboard.this.load_firstfragment(new Dashboard_frag_api());
                    sidemenu.closeDrawer(Gravity.START);


                } else {
                    toolbar.setVisibility(View.GONE);
                    toolbar2.setVisibility(View.VISIBLE);
                    clearBackstack();
                    Dashboard.this.load_firstfragment(new Dashboard_frag_other());
                }
            }
        });


        // This and the following report entries switch to toolbar2 and push their fragment onto
        // the back stack.
        accountreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                toolbar2.setVisibility(View.VISIBLE);
                Dashboard.this.load_fragment(new account_report_());
            }
        });


        recharge_report_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                toolbar2.setVisibility(View.VISIBLE);
                // Only reachable for non-retailers, since the entry is hidden for "Retailer".
                Dashboard.this.load_fragment(new member_recharge_report());
            }
        });
        transfer_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                toolbar2.setVisibility(View.VISIBLE);
                Dashboard.this.load_fragment(new frag_transfer_report());
            }
        });
        recharge_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                toolbar2.setVisibility(View.VISIBLE);
                // Only reachable for retailers, per the visibility set above.
                Dashboard.this.load_fragment(new frag_recharge_history_retailer());
            }
        });

        // Toolbars switch before the type check. Retailers and "other" types each push their own
        // complaint list.
        complain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                toolbar2.setVisibility(View.VISIBLE);
                Fragment complainfragment;
                if (usertype.contentEquals("Retailer")) {
                    complainfragment = new complaint_list_retailer();
                    Dashboard.this.load_fragment(complainfragment);

                } else if (usertype.contentEquals("ApiUser")) {

                } else {
                    complainfragment = new complaint_list_other();
                    Dashboard.this.load_fragment(complainfragment);

                }

            }
        });

        // Visible only to retailers; pushes the operator commission screen.
        operators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                toolbar2.setVisibility(View.VISIBLE);
                Dashboard.this.load_fragment(new operators_commission());
            }
        });
    }


}
