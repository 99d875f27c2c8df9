/*
 * Runs the Water Bill screen inside the Dashboard activity. It loads WATER operators from the
 * local database into a spinner, checks the consumer number and amount, asks for a PIN in a dialog
 * and posts a recharge request. onCreateView reads the session values from the "Mypreference"
 * preferences and calls getOperator, which fills the static operator_list and then sets the
 * spinner adapter. The submit button opens dialog4, and its OK button calls submit with the PIN.
 * The reply cancels the loader, stores the new balances in the preferences and the dashboard, and
 * on success returns to the retailer dashboard.
 */
package app.mpay.wallet.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.DB;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.Retailer.operator_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class water extends Fragment {
    View rootView;
    String userId;
    String tokenNumber;
    String authKey;
    String deviceId;
    Spinner operatorSpinner;
    RelativeLayout rootLayout;
    Button submitButton;
    Dashboard dashboard;
    /**
     * Static, so every instance of this fragment shares one list. getOperator clears and refills
     * it, and spinner positions index straight into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String, String>>();
    DB db;
    String consumerNumber;
    String amount;
    EditText consumerNumberField, amountField;
    /**
     * Static and replaced in each onCreateView; the click handlers read its PIN field and buttons.
     */
    public static AlertDialog4 dialog4;
    /**
     * Only a spinner selection event sets this, so it stays null until that event fires.
     */
    String operatorId;
    CustomLoader loader;
    SharedPreferences preferences;

    /**
     * Builds a long Snackbar on the dashboard's cl view, hides its own text and puts the custom
     * layout at index 0 with the message centred in white. It needs dashboard and a context, so it
     * only works after onCreateView has run; the network callbacks wrap every call in a try block
     * that drops any exception.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());

        final View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Loads every operator row whose service name is WATER into operator_list. The first
     * moveToNext moves to row 0, then the loop runs getCount times, each pass reading one row and
     * moving on. With 3 rows it reads rows 0, 1 and 2, and the last moveToNext just returns false.
     */
    private void getOperator() {
        operator_list.clear();
        String sql = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'WATER'";
        Cursor c = db.findCursor(sql, null);
        if (c != null && c.moveToNext()) {
            for (int i = 0; i < c.getCount(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("operatorId", c.getString(c.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", c.getString(c.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", c.getString(c.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(map);
                c.moveToNext();
            }
        }
        c.close();

        // With no rows the spinner gets no adapter and no operatorId is ever selected; only the
        // message is shown.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception e) {

            }
        }
    }

    private void setSpinnerInfo() {
        operator_adapter dataAdapter = new operator_adapter(getContext(), operator_list);

        operatorSpinner.setAdapter(dataAdapter);
    }

    /**
     * Wraps the form values and PIN in a {"Multi": {...}} body and posts it with the stored key in
     * the Authentication header. The consumer number goes under the key "mobileNumber". The loader
     * was shown by the submit click, and both callbacks cancel it.
     */
    private void submit(String mpin) {
        JSONObject main = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("operator", operatorId);
            body.put("mobileNumber", consumerNumber);
            body.put("amount", amount);
            body.put("transferPin", mpin);
            body.put("deviceId", deviceId);
            body.put("tokenNumber", tokenNumber);
            main.put("Multi", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the http, server, folder and OperatorRecharge string resources joined with
        // "/" between server, folder and endpoint.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(main)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {

                            // A reply without "Multi", or with a status other than Success or
                            // Fail, changes nothing on screen. A missing key inside "Multi" throws
                            // JSONException, which shows the payment as not confirmed.
                            if (response.has("Multi")) {
                                JSONObject obj = new JSONObject(response.toString());
                                JSONObject multi = obj.getJSONObject("Multi");

                                String responseStatus = multi.getString("response");
                                String message = multi.getString("Message");

                                // Only the exact strings "Success" and "Fail" are handled.
                                // Balances are written with commit, which saves synchronously
                                // before the dashboard labels change.
                                if (responseStatus.equals("Success")) {
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString())
                                            .commit();

                                    // Shows two decimals, so a currentBalance of "1234.5" appears
                                    // as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    // A user who left this screen before the reply keeps the new
                                    // balances and stays on the screen they went to.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (responseStatus.equals("Fail")) {

                                    // On failure the form keeps its inputs, so the user can change
                                    // them and submit again.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            // Reached when "Multi" lacks response, Message or a balance key. The
                            // request may still have gone through, so the user is sent to the
                            // history rather than told it failed.
                            try {
                                ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                            } catch (Exception e1) {
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or server error also leaves the payment state unknown, so it
                        // gets the same message.
                        loader.cancel();
                        try {
                            ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the fragment_gas layout; the view ids read below must exist in it.
        rootView = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        operatorSpinner = (Spinner)rootView.findViewById(R.id.operator);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rl);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        consumerNumberField = (EditText)rootView.findViewById(R.id.consmer_no);
        amountField = (EditText)rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // Requires the host activity to be Dashboard; ShowSnackbar and the reply handler use its
        // views.
        dashboard = (Dashboard)getActivity();
        dashboard.heading2.setText("Water Bill");
        dashboard.heading2.setTextSize(16);
        // Stretches the dashboard frame to full size and hides the footer while this screen is
        // shown.
        RelativeLayout.LayoutParams ren = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(ren);
        dashboard.footer.setVisibility(View.GONE);
        dialog4 = new AlertDialog4(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Keys not yet stored give null, which is then sent as is in the request body.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // Must run after db and dashboard are set, since it queries db and may show a snackbar on
        // dashboard.cl.
        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position maps to operator_list because the adapter was built over that same
                // list.
                operatorId = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                consumerNumber = consumerNumberField.getText().toString();
                amount = amountField.getText().toString();

                // Only emptiness is checked: consumer number first, then amount. Any non-empty
                // amount text is sent unchanged.
                if (consumerNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    Boolean checkInternet = Utils.isNetworkConnectedAvail(getContext());
                    if (checkInternet) {
                        // The loader goes up with the dialog and stays through the request. The
                        // response callbacks or the dialog's cancel listener take it down.
                        loader.show();
                        dialog4.show();
                        // setOnClickListener keeps one listener, so each submit click replaces the
                        // previous OK, cancel and close handlers rather than adding more.
                        dialog4.ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty PIN keeps the dialog open and shows a hint.
                                if (dialog4.pin.getText().toString().isEmpty()){
                                    ShowSnackbar("Please enter your PIN.");
                                }else{
                                    // dismiss, unlike cancel, does not fire the cancel listener,
                                    // so the loader stays up until the reply arrives.
                                    dialog4.dismiss();
                                    submit(dialog4.pin.getText().toString());
                                }
                            }
                        });

                        dialog4.cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                    // cancel fires the OnCancelListener set below, which takes
                                    // down the loader.
                                    dialog4.cancel();
                            }
                        });

                        dialog4.close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog4.cancel();
                            }
                        });

                        // Leaving the dialog without a PIN (cancel, close or Back) also takes
                        // away the loader shown with it.
                        dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                loader.cancel();
                            }
                        });

                    } else ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return  rootView;
    }

    /**
     * Dialog showing the PIN layout. Its views are held in static fields, so each new dialog
     * overwrites the references read through dialog4.
     */
    public static class AlertDialog4 extends Dialog {
        public static EditText pin;
        public static Button ok;
        public static Button cancel;
        public static RelativeLayout rl;
        public static RelativeLayout close;

        public AlertDialog4(Context context, int theme) {
            super(context, theme);
            // The content view has to be set before findViewById can find the buttons and the PIN
            // field.
            setContentView(R.layout.dialog_pin);
            ok = (Button) findViewById(R.id.ok_btn);
            pin = (EditText) findViewById(R.id.pin);
            cancel = (Button) findViewById(R.id.cancel);
            rl = (RelativeLayout) findViewById(R.id.rl);
            close = (RelativeLayout)findViewById(R.id.close_btn);
        }
    }
}
