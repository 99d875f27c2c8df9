/*
 * A form that sends an amount to a mobile number, from either the main balance or the utility
 * balance, picked with two tabs. onCreateView reads the user id, token and auth key from the
 * "Mypreference" store. It wires the tabs to set transferMode and wires the submit button to read
 * the three inputs. Submit shows the loader and calls transfer or utility_transfer according to
 * transferMode; each posts a JSON body wrapped under "Multi" and sends the key in an
 * "Authentication" header. On a "Success" reply the new balances are saved and shown in the
 * Dashboard header, then the home fragment is loaded and the back stack cleared.
 */
package app.mpay.wallet.fragment.others;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class Balance_transfer extends Fragment {
    View rootView;
    EditText mobileInput;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * userId, tokenNumber and authKey come from preferences in onCreateView; transferMode holds
     * "default" or "utility" and is set by the two tabs.
     */
    String userId, tokenNumber, authKey, transferMode;
    RelativeLayout defaultTabLayout, utilityTabLayout;
    View defaultTabIndicator, utilityTabIndicator;
    TextView defaultTabText, utilityTabText;
    Dashboard dashboard;
    RelativeLayout rootLayout;
    /**
     * Filled from the inputs on each submit click, then read by whichever request builder runs.
     */
    String transferTo, amount, message;
    EditText amountInput, remarkInput;
    /**
     * No shown code assigns it again, so each request sends "0".
     */
    String requestId = "0";

    /**
     * Needs rootLayout, so it can only run after onCreateView. The snackbar is created with empty
     * text, its own text view is hidden, and a custom view carrying the given text is placed in
     * front.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Snackbar_custom is the custom snackbar xmlfile in res/layout.
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView mTextView = (TextView) snackView.findViewById(R.id.tv);
        mTextView.setText(text);
        mTextView.setGravity(Gravity.CENTER);
        // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
        mTextView.setTextColor(-1);
        layout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view before the snackbar's own children.
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Builds {"Multi": {userId, transferTo, requestId, amount, message, tokenNumber}} with every
     * value as a string. org.json drops a key whose value is null, so a preference that was
     * missing leaves its key out of the body.
     */
    private void transfer() {
        JSONObject jsonMainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("transferTo", transferTo);
            jsonObject.put("requestId", requestId);
            jsonObject.put("amount", amount);
            jsonObject.put("message", message);
            jsonObject.put("tokenNumber", tokenNumber);
            jsonMainObject.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is built from string resources as http + server + "/" + folder + "/" +
        // TransferBalance. Only the last segment differs from utility_transfer.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.TransferBalance))
                .addJSONObjectBody(jsonMainObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM).build().
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            // A reply without "Multi" is ignored, and the loader stays as it is.
                            if (object.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(object.toString()).getJSONObject("Multi");
                                String response = jsonObject.getString("response");
                                String Message = jsonObject.getString("Message");

                                if (response.equals("Success")) {
                                    // commit writes both balances to preferences synchronously
                                    // before the header is updated.
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString()).putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();
                                    // Formats to two decimals, so "1234.5" is shown as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    // What the reply changed above is kept even when the user has
                                    // left this screen; the screen changes below are then skipped.
                                    if (getView() == null)
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    // Any exception from the snackbar or loader is swallowed, so
                                    // clearBackstack below still runs.
                                    try {
                                        ShowSnackbar(Message);
                                        loader.cancel();
                                    } catch (Exception e) {
                                    }

                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (response.equals("Fail")) {

                                    // On "Fail" the server's Message is shown; stored and
                                    // displayed balances are left unchanged.
                                    try {
                                        ShowSnackbar(Message);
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
                        // Closes the loader whatever the outcome, because the server's reply, and
                        // so its result, is not known.
                        loader.cancel();
                        // The transfer may have failed: the user is told, if still on this screen.
                        if (getView() != null)
                            ShowSnackbar("Transfer not confirmed. Please check the balance before trying again.");
                    }
                });
    }

    /**
     * Same body and flow as transfer, but posted to the UtilityBalanceTransfer path. On success it
     * updates only the utility balance.
     */
    private void utility_transfer() {
        JSONObject jsonMainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("transferTo", transferTo);
            jsonObject.put("requestId", requestId);
            jsonObject.put("amount", amount);
            jsonObject.put("message", message);
            jsonObject.put("tokenNumber", tokenNumber);
            jsonMainObject.put("Multi", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityBalanceTransfer))
                .addJSONObjectBody(jsonMainObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM).build().
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject object) {
                        try {
                            if (object.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(object.toString()).getJSONObject("Multi");
                                String response = jsonObject.getString("response");
                                String Message = jsonObject.getString("Message");

                                if (response.equals("Success")) {
                                    // Only utilityBalance is stored; currentBalance keeps its
                                    // previous value.
                                    preferences.edit().putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    // What the reply changed above is kept even when the user has
                                    // left this screen; the screen changes below are then skipped.
                                    if (getView() == null)
                                        return;
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_other());
                                    try {
                                        ShowSnackbar(Message);
                                        loader.cancel();
                                    } catch (Exception e) {
                                    }

                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (response.equals("Fail")) {

                                    try {
                                        ShowSnackbar(Message);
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
                        // Logs the network error before the loader is closed.
                        Log.d("kjkjkj", String.valueOf(error));
                        loader.cancel();
                        // The transfer may have failed: the user is told, if still on this screen.
                        if (getView() != null)
                            ShowSnackbar("Transfer not confirmed. Please check the balance before trying again.");
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.balance_transfer, container, false);
        // Replaces the default SERIF typeface with the bundled Open Sans asset.
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        remarkInput = (EditText) rootView.findViewById(R.id.remark);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        // A dialog with a translucent, untitled theme; it is shown before each request and
        // cancelled on the reply paths.
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        defaultTabLayout = (RelativeLayout) rootView.findViewById(R.id.defaulttab);
        utilityTabLayout = (RelativeLayout) rootView.findViewById(R.id.utility);
        defaultTabText = (TextView) rootView.findViewById(R.id.pre_tv);
        utilityTabText = (TextView) rootView.findViewById(R.id.post_tv);
        defaultTabIndicator = rootView.findViewById(R.id.v1);
        utilityTabIndicator = rootView.findViewById(R.id.v2);

        // The default tab starts highlighted, which matches transferMode being set to "default"
        // below.
        defaultTabText.setTextColor(getResources().getColor(R.color.color_light));
        defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
        utilityTabText.setTextColor(getResources().getColor(R.color.color_textbox));
        utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

        transferMode = "default";

        // The same private preference file that transfer and utility_transfer later update with
        // new balances.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // Read under the key "authoKey" and sent as the "Authentication" header.
        authKey = preferences.getString("authoKey", null);

        // The cast requires the host activity to be Dashboard; its header, frame and footer are
        // changed directly.
        dashboard = (Dashboard) getActivity();
        dashboard.heading2.setText("Send Balance");
        dashboard.heading2.setTextSize(16);
        // The frame fills its parent with no bottom margin and the footer is hidden;
        // Dashboard_frag_other restores both.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(params);
        dashboard.footer.setVisibility(View.GONE);

        defaultTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected tab gets color_light, the other color_textbox; the utility listener
                // below swaps them.
                defaultTabText.setTextColor(getResources().getColor(R.color.color_light));
                defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                utilityTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

                transferMode = "default";
            }
        });

        utilityTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                utilityTabText.setTextColor(getResources().getColor(R.color.color_light));
                utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

                transferMode = "utility";
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inputs are read at click time, so edits made after a failed attempt are picked
                // up.
                amount = amountInput.getText().toString();
                message = remarkInput.getText().toString();
                transferTo = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only an empty amount is rejected here; the number and remark are sent as
                // entered.
                if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");

                } else if (Utils.isNetworkConnectedAvail(getContext())) {

                    // transferMode only ever holds "default" or "utility", so exactly one branch
                    // runs.
                    if (transferMode.contentEquals("default")) {

                        loader.show();

                        transfer();

                    } else if (transferMode.contentEquals("utility")) {

                        loader.show();

                        utility_transfer();

                    }


                } else {
                    ShowSnackbar("No Internet Connection");

                }
            }

        });

        return rootView;
    }


}
