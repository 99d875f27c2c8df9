/*
 * Lets the signed-in user send balance to another mobile number, taken either from the main
 * recharge balance or from the utility balance, as chosen by two tabs. onCreateView reads the user
 * id, token and auth key from the "Mypreference" shared preferences, may prefill the recipient,
 * request id and amount from the arguments, and wires the tabs and the submit button. The tabs
 * only set the static request_for; submit copies the inputs into fields and calls transfer or
 * utility_transfer. Each posts a JSON body wrapped under "Multi" and, on "Success", stores the
 * returned balances, updates the Dashboard balance views and opens Dashboard_frag_other.
 */
package app.mpay.wallet.fragment.others;

import android.content.Context;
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

public class send_balance extends Fragment {

    View rootView;

    EditText mobileInput;
    EditText amountInput;
    EditText remarkInput;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * Read once in onCreateView from shared preferences (null when a key is absent); userId and
     * tokenNumber go into every request body, authKey into the "Authentication" header.
     */
    String userId, tokenNumber, authKey;

    /* Default tab sends recharge balance, utility tab sends utility balance */
    RelativeLayout defaultTab, utilityTab;
    /* Underline indicators for both tabs */
    View defaultTabIndicator, utilityTabIndicator;
    /* Labels of the default tab and the utility tab */
    TextView defaultTabLabel, utilityTabLabel;
    /**
     * Static, so one value is shared by every instance; the shown code only assigns "Recharge" or
     * "Utility", and submit picks the endpoint by it.
     */
    public static String request_for;
    Dashboard dashboard;
    RelativeLayout snackbarHost;
    /**
     * First set from the "mob_no" argument for the prefilled field, then replaced by the mobile
     * input's text on each submit.
     */
    String recipient;
    /**
     * amount and message are the raw input text, sent without parsing; requestId stays "0" unless
     * the "req_id" argument supplies one; initialAmount is used only to prefill the amount field.
     */
    String amount, message, initialAmount, requestId = "0";

    /**
     * Builds a long snackbar with empty text, hides its default text view and inserts the custom
     * layout at index 0 so only the given message shows; it needs a live context, which is why
     * callers check getView() or catch exceptions around it.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(snackbarHost, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = snackView.findViewById(R.id.image);
        TextView tv = snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Sends a main-balance transfer: the body is {"Multi": {userId, transferTo, requestId, amount,
     * message, tokenNumber}}, posted to the URL built as http + server + "/" + folder + "/" +
     * TransferBalance from string resources; the reply arrives later in the listener below.
     */
    private void transfer() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();

        try {
            jsonObject2.put("userId", userId);
            jsonObject2.put("transferTo", recipient);
            jsonObject2.put("requestId", requestId);
            jsonObject2.put("amount", amount);
            jsonObject2.put("message", message);
            jsonObject2.put("tokenNumber", tokenNumber);

            // If building the body throws, the trace is printed and the request is still sent with
            // whatever fields were already put.
            jsonObject.put("Multi", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                '/' + getString(R.string.folder) + '/' + getString(R.string.TransferBalance))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey).setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Cancelled before any parsing, so the loader closes even when the reply
                        // is malformed or lacks "Multi".
                        loader.cancel();
                        try {
                            // Replies without "Multi" are dropped with no message to the user.
                            if (response.has("Multi")) {
                                JSONObject jsonObject1 = new JSONObject(response.toString());
                                JSONObject jsonObject = jsonObject1.getJSONObject("Multi");
                                String responseresult = jsonObject.getString("response");
                                String msg = jsonObject.getString("Message");
                                // Only "Success" and "Fail" are acted on; any other response value
                                // leaves the screen unchanged apart from the closed loader.
                                if (responseresult.equals("Success")) {
                                    // Both balances are stored as the server's strings and written
                                    // at once with commit; for example "1250.5" is stored as is
                                    // and then shown as "1250.50" through %.2f.
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString()).putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();
                                    Dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    // What the reply changed above is kept even when the user has
                                    // left this screen; the screen changes below are then skipped.
                                    if (getView() == null)
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // The snackbar is shown after the new fragment is loaded; any
                                    // exception from it is swallowed so clearBackstack still runs.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (responseresult.equals("Fail")) {
                                    // On "Fail" the server's message is shown and the form keeps
                                    // its inputs, so the user can correct and resubmit.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or server errors also close the loader; the message is shown
                        // only while this fragment still has a view.
                        loader.cancel();
                        // The transfer may have failed: the user is told, if still on this screen.
                        if (getView() != null)
                            ShowSnackbar("Transfer not confirmed. Please check the balance before trying again.");
                    }
                });
    }


    /**
     * Same body and flow as transfer, but posted to the UtilityBalanceTransfer resource path; on
     * success only utilityBalance is stored and shown, as the main balance is not read from this
     * reply.
     */
    private void utility_transfer() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();

        try {
            jsonObject2.put("userId", userId);
            jsonObject2.put("transferTo", recipient);
            jsonObject2.put("requestId", requestId);
            jsonObject2.put("amount", amount);
            jsonObject2.put("message", message);
            jsonObject2.put("tokenNumber", tokenNumber);

            jsonObject.put("Multi", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) +
                '/' + getString(R.string.folder) + '/' + getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey).setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Closed first for the same reason as in transfer: every reply path must
                        // end the loader.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject1 = new JSONObject(response.toString());
                                JSONObject jsonObject = jsonObject1.getJSONObject("Multi");
                                String responseresult = jsonObject.getString("response");
                                String msg = jsonObject.getString("Message");
                                if (responseresult.equals("Success")) {
                                    // Only the utility balance is written here; the stored
                                    // currentBalance keeps its previous value.
                                    preferences.edit().putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();
                                    Dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));

                                    // What the reply changed above is kept even when the user has
                                    // left this screen; the screen changes below are then skipped.
                                    if (getView() == null)
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }
                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (responseresult.equals("Fail")) {
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Mirrors transfer's error path: the loader closes and the user is told
                        // only while this screen is still shown.
                        loader.cancel();
                        // The transfer may have failed: the user is told, if still on this screen.
                        if (getView() != null)
                            ShowSnackbar("Transfer not confirmed. Please check the balance before trying again.");
                    }
                });
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * arrives through arguments instead.
     */
    public send_balance() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.fragment_send_bal,
                container, false);


        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        mobileInput = rootView.findViewById(R.id.mobile);
        amountInput = rootView.findViewById(R.id.amount);
        remarkInput = rootView.findViewById(R.id.remark);
        submitButton = rootView.findViewById(R.id.submit);
        // Created once per view; submit shows it before a request and both callbacks cancel it.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // The "rl" layout of this fragment hosts every snackbar shown here.
        snackbarHost = rootView.findViewById(R.id.rl);

        defaultTab = rootView.findViewById(R.id.defaulttab);
        utilityTab = rootView.findViewById(R.id.utility);
        defaultTabLabel = rootView.findViewById(R.id.pre_tv);
        utilityTabLabel = rootView.findViewById(R.id.post_tv);
        defaultTabIndicator = rootView.findViewById(R.id.v1);
        utilityTabIndicator = rootView.findViewById(R.id.v2);


        // Initial highlight matches request_for = "Recharge": the default tab uses color_light,
        // the utility tab color_textbox; the tab listeners swap these two colors.
        defaultTabLabel.setTextColor(getResources().getColor(R.color.color_light));
        defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
        utilityTabLabel.setTextColor(getResources().getColor(R.color.color_textbox));
        utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
        // Reset each time the view is created, so a utility choice from an earlier instance does
        // not carry over through the static field.
        request_for = "Recharge";

        // "authoKey" is read under that exact key; a different spelling would return null and send
        // a null header.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // Makes Dashboard's shared frame fill its parent and hides the shared footer; these static
        // views are changed here and not restored by this fragment.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Dashboard.frame.setLayoutParams(layoutParams);
        Dashboard.footer.setVisibility(View.GONE);

        dashboard = ((Dashboard) getActivity());
        ((Dashboard) getActivity()).heading2.setText("Send Balance");
        ((Dashboard) getActivity()).heading2.setTextSize(16);

        // With arguments present the recipient is fixed (the field is disabled) while the
        // prefilled amount stays editable.
        if (getArguments() != null) {
            recipient = getArguments().getString("mob_no");
            requestId = getArguments().getString("req_id");
            initialAmount = getArguments().getString("amt");
            // Keeps the "0" default when the arguments carry no "req_id", so the body always has a
            // request id.
            if (requestId == null) {
                requestId = "0";
            }
            mobileInput.setText(recipient);
            mobileInput.setEnabled(false);
            amountInput.setText(initialAmount);
        }

        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Set The Current Switchbutton Label */
                defaultTabLabel.setTextColor(getResources().getColor(R.color.color_light));
                defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                utilityTabLabel.setTextColor(getResources().getColor(R.color.color_textbox));
                utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

                request_for = "Recharge";
            }
        });

        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Set The Current Switchbutton Label */
                defaultTabLabel.setTextColor(getResources().getColor(R.color.color_textbox));
                defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                utilityTabLabel.setTextColor(getResources().getColor(R.color.color_light));
                utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

                request_for = "Utility";
            }
        });

        // On submit the current inputs are read, the keyboard is hidden, then the amount and
        // connectivity checks decide whether a request is sent.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at submit time, so the request always uses what is in the fields now,
                // including the locked recipient.
                amount = amountInput.getText().toString();
                message = remarkInput.getText().toString();
                recipient = mobileInput.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                /* check Wether Amount Field are empty */
                if (amount.length() == 0)
                    ShowSnackbar("Please enter some amount.");

                    /* if User have Some INternet Connection */
                else if (Utils.isNetworkConnectedAvail(getContext()) == true) {
                    // Dispatches on the static request_for; the loader is shown only when one of
                    // the two requests actually starts.
                    if (request_for.contentEquals("Recharge")) {
                        loader.show();
                        transfer();
                    } else if (request_for.contentEquals("Utility")) {
                        loader.show();
                        utility_transfer();
                    }
                }
                    /* If Phone is not connected with wifi or Connectivity */
                else {
                    // Without a network no request is sent and the loader is never shown.
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });

        // The inflated view also serves as the root for every findViewById above.
        return rootView;
    }


}
