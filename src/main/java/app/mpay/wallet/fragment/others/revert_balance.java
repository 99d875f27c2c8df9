/*
 * A screen that sends a balance revert request for a mobile number and amount to one of two server
 * endpoints, chosen by which of two tabs is selected. onCreateView reads the user id, token and
 * auth key from the "Mypreference" preferences, sets up the host Dashboard's heading, frame and
 * footer, and wires the tab and submit listeners. Submit checks the input and connectivity, shows
 * the loader, then calls revert or utility_revert. Each of these posts the same "Multi" JSON body
 * with an Authentication header. On a Success reply it stores the returned balances, updates the
 * Dashboard, loads another fragment and clears the back stack. selectedTab is the shared state
 * that picks the endpoint, and the loader is opened by submit and closed by the reply callbacks.
 */
package app.mpay.wallet.fragment.others;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class revert_balance extends Fragment {

    /**
     * Kept so ShowSnackbar and the listeners can reach views after onCreateView returns; it is the
     * same view getView later reports, and becomes null once the view is gone.
     */
    View rootView;


    /**
     * userId and tokenNumber come from preferences; mobileNumber is read from the field on each
     * submit; mobNo holds the number passed in the arguments, if any.
     */
    String userId, tokenNumber, mobileNumber, mobNo;
    EditText mobileInput, amountInput;
    Button submitButton;
    /**
     * The amount text exactly as typed on the last submit; it is sent to the server as a string,
     * not parsed.
     */
    String amount;

    CustomLoader loader;
    RelativeLayout snackbarLayout;
    String authKey;
    RelativeLayout defaultTabLayout, utilityTabLayout;
    View defaultTabIndicator, utilityTabIndicator;
    TextView preTabText, postTabText;
    /**
     * Either "default" or "utility". Only the tab listeners and onCreateView assign it, and the
     * submit listener compares against these exact strings to choose the request.
     */
    String selectedTab;


    SharedPreferences sharedPreferences;

    /**
     * The hosting activity, whose heading, frame, footer and balance views this screen updates
     * directly.
     */
    Dashboard dashboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.revert_balance, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        snackbarLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

        defaultTabLayout = (RelativeLayout) rootView.findViewById(R.id.defaulttab);
        utilityTabLayout = (RelativeLayout) rootView.findViewById(R.id.utility);

        preTabText = (TextView) rootView.findViewById(R.id.pre_tv);
        postTabText = (TextView) rootView.findViewById(R.id.post_tv);

        defaultTabIndicator = (View) rootView.findViewById(R.id.v1);
        utilityTabIndicator = (View) rootView.findViewById(R.id.v2);

        // Missing keys give null, and those nulls flow into the request body and the
        // Authentication header unchanged.
        sharedPreferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", null);
        tokenNumber = sharedPreferences.getString("tokenNumber", null);
        authKey = sharedPreferences.getString("authoKey", null);

        // Initial state matches a click on the default tab: its text and indicator are
        // highlighted, the utility tab's are dimmed, and selectedTab is set to match.
        preTabText.setTextColor(getResources().getColor(R.color.color_light));
        defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
        postTabText.setTextColor(getResources().getColor(R.color.color_textbox));
        utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
        selectedTab = "default";

        // The cast requires the host activity to be a Dashboard; any other host throws
        // ClassCastException here.
        dashboard = (Dashboard) getActivity();
        dashboard.heading2.setText("Revert Balance");
        dashboard.heading2.setTextSize(16);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The frame is stretched to fill its parent and the footer is hidden while this screen is
        // shown.
        dashboard.frame.setLayoutParams(layoutParams);
        dashboard.footer.setVisibility(View.GONE);

        // When arguments are passed, the mobile number comes from "mob_no" and the field is
        // locked, so submit always sends that number.
        if (getArguments() != null) {
            mobNo = getArguments().getString("mob_no");
            mobileInput.setText(mobNo);
            mobileInput.setEnabled(false);
        }

        // Each tab listener swaps the two colour pairs and records the choice. Nothing is sent
        // until submit.
        defaultTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preTabText.setTextColor(getResources().getColor(R.color.color_light));
                defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

                postTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

                selectedTab = "default";
            }
        });
        utilityTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

                postTabText.setTextColor(getResources().getColor(R.color.color_light));
                utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

                selectedTab = "utility";
            }
        });

        // Checks run in order: amount, then mobile number, then connectivity. Only a zero-length
        // string fails, so input made only of spaces passes.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount = amountInput.getText().toString();
                mobileNumber = mobileInput.getText().toString();

                Utils.hideSoftKeyboard(getActivity());
                if (amount.length() == 0) {

                    ShowSnackbar("Please enter some amount.");
                } else if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter mobile number.");
                } else {
                    if (Utils.isNetworkConnectedAvail(getContext()) == true)
                    {
                        // The loader is shown before the request starts; both reply callbacks of
                        // each request cancel it.
                        if (selectedTab.contentEquals("default")) {
                            loader.show();
                            revert();
                        } else if (selectedTab.contentEquals("utility")) {
                            loader.show();
                            utility_revert();
                        }
                    }
                    else
                    {
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Builds a snackbar anchored on the screen's layout. Its built-in text is hidden and an
     * inflated custom view showing the message centred in white is added in its place. It needs a
     * live view and context, so callers check getView or wrap it in try.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(snackbarLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hide the built-in text and show the custom layout instead
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackbarView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackbarView.findViewById(R.id.image);
        TextView text = (TextView) snackbarView.findViewById(R.id.tv);

        text.setText(message);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view before the hidden built-in text inside the snackbar
        // layout.
        layout.addView(snackbarView, 0);
        snackbar.show();
    }

    /**
     * Posts the default revert. The body is
     * {"Multi":{"userId","mobileNumber","amount","tokenNumber"}}. With org.json, putting a null
     * value drops that key, so a missing preference leaves the field out rather than sending null.
     */
    private void revert() {
        JSONObject json = new JSONObject();
        JSONObject mainJsonArray = new JSONObject();
        try {
            mainJsonArray.put("userId", userId);
            mainJsonArray.put("mobileNumber", mobileNumber);
            mainJsonArray.put("amount", amount);
            mainJsonArray.put("tokenNumber", tokenNumber);
            json.put("Multi", mainJsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http, server and folder string resources joined with slashes, ending in
        // the RevertBalance resource.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" +getString(R.string.RevertBalance))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled first, so the loader closes on every reply path, including a
                        // reply without "Multi" or a malformed one.
                        loader.cancel();
                        try {
                            // A reply without a "Multi" object is ignored with no message. A
                            // JSONException from a missing field falls to the empty catch below,
                            // so the user then sees nothing either.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject object1 = object.getJSONObject("Multi");
                                String status = object1.getString("response");
                                String message = object1.getString("Message");
                                // Only "Success" and "Fail" are acted on; any other status leaves
                                // the screen unchanged.
                                if (status.equals("Success")) {

                                    // Both balances are saved synchronously with commit before the
                                    // Dashboard labels are updated, so stored and shown values
                                    // agree.
                                    sharedPreferences.edit()
                                            .putString("currentBalance", object1.getString("currentBalance").toString())
                                            .putString("utilityBalance", object1.getString("utilityBalance").toString())
                                            .commit();
                                    // The balance string is parsed as a float and shown with two
                                    // decimals; for example "125.5" is displayed as "125.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object1.getString("utilityBalance").toString())));
                                    // What the reply changed above is kept even when the user has
                                    // left this screen; the screen changes below are then skipped.
                                    if (getView() == null)
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());

                                    // The message is shown while this screen is still attached,
                                    // before the back stack is cleared. Any exception here is
                                    // swallowed, so navigation stands either way.
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    } catch (Exception e) {

                                    }
                                    ((Dashboard) getContext()).clearBackstack();


                                } else if (status.equals("Fail")) {
                                    // On failure the server's message is shown and the user stays
                                    // on this screen with their input intact. Exceptions from the
                                    // snackbar are swallowed.
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network or HTTP error closes the loader, and the user is told if still on
                        // this screen: the revert may have failed.
                        loader.cancel();
                        // The snackbar is only built while the view exists, since ShowSnackbar
                        // needs the layout and context.
                        if (getView() != null)
                            ShowSnackbar("Revert not confirmed. Please check the balance before trying again.");
                    }
                });
    }

    /**
     * Same request body and reply handling as revert, but posted to the UtilityBalanceRevert
     * endpoint. On success only the utility balance is stored and displayed.
     */
    private void utility_revert() {

        JSONObject json = new JSONObject();
        JSONObject mainJsonArray = new JSONObject();
        try {
            mainJsonArray.put("userId", userId);
            mainJsonArray.put("mobileNumber", mobileNumber);
            mainJsonArray.put("amount", amount);
            mainJsonArray.put("tokenNumber", tokenNumber);
            json.put("Multi", mainJsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityBalanceRevert))
                .addJSONObjectBody(json)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject object1 = object.getJSONObject("Multi");
                                String status = object1.getString("response");
                                String message = object1.getString("Message");
                                if (status.equals("Success")) {

                                    // Only utilityBalance is read from the reply here; the current
                                    // balance in preferences and on the Dashboard is left as it
                                    // was.
                                    sharedPreferences.edit().putString("utilityBalance", object1.getString("utilityBalance").toString()).commit();
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object1.getString("utilityBalance").toString())));
                                    // What the reply changed above is kept even when the user has
                                    // left this screen; the screen changes below are then skipped.
                                    if (getView() == null)
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // As in revert, the message is shown before the back stack is
                                    // cleared, and any exception from it is swallowed so
                                    // navigation still happens.
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    } catch (Exception e) {
                                    }
                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (status.equals("Fail")) {
                                    // A "Fail" status shows the server message and leaves the user
                                    // on the form.
                                    try {
                                        ShowSnackbar(message);
                                        loader.cancel();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Errors close the loader, and the user is told if still on this screen.
                        loader.cancel();
                        if (getView() != null)
                            ShowSnackbar("Revert not confirmed. Please check the balance before trying again.");
                    }
                });
    }
}
