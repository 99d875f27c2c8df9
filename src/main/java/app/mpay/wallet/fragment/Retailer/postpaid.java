/*
 * Runs a postpaid recharge. Operators whose service name is 'POST-PAID' are read from the local DB
 * into the static operator_list and shown in the spinner, whose selection sets the operator id. A
 * submit click checks the mobile number and amount, then, if online, shows the loader and the PIN
 * dialog; OK with a PIN posts the recharge, while cancel, close or Back hide both. On a "Success"
 * reply the new balances go to preferences and to the Dashboard labels, and the retailer dashboard
 * is loaded. dashboard must be set before getOperator or ShowSnackbar run, since snackbars are
 * anchored on dashboard.cl.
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

public class postpaid extends Fragment {

    /**
     * Static, so every instance shares one list; getOperator clears and refills it, and spinner
     * positions index straight into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    View rootView;
    Spinner operatorSpinner;
    /**
     * Static and replaced on each onCreateView, so it points at the dialog of the latest view.
     */
    public static AlertDialog4 dialog4;
    RelativeLayout snackbarParent;
    Dashboard dashboard;
    Button submitButton;
    CustomLoader loader;
    EditText mobileInput, amountInput;
    /**
     * operator stays null until the spinner reports a selection; mobileNumber and amount are
     * captured on each submit click.
     */
    String operator, mobileNumber, amount, deviceId;
    SharedPreferences preferences;
    String authKey, tokenNumber, userId;
    DB database;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_postpaid, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        snackbarParent = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        mobileInput = (EditText) rootView.findViewById(R.id.number);
        amountInput = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        database = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        // Built once per view; its button listeners are set afresh on each valid submit click.
        dialog4 = new AlertDialog4(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        dashboard = (Dashboard) getActivity();
        // The screen restyles the hosting Dashboard's header, stretches its frame to fill the
        // parent and hides its footer.
        dashboard.heading2.setText("Postpaid Recharge");
        dashboard.heading2.setTextSize(16);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(params);
        dashboard.footer.setVisibility(View.GONE);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        // Must follow the dashboard assignment above, because an empty result calls ShowSnackbar,
        // which uses dashboard.cl.
        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from operator_list itself, so a spinner position is also an
                // index into that list.
                operator = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = mobileInput.getText().toString();
                amount = amountInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in order and the first failure wins; only a lower bound applies, so
                // "98765" (5 chars) is rejected while a 12-character entry passes, and any
                // non-empty amount is accepted.
                if (mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                } else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else {
                    // Offline, only the snackbar is shown; neither the loader nor the dialog
                    // appears.
                    boolean check = Utils.isNetworkConnectedAvail(getContext());
                    if (check) {
                        // The loader stays up behind the dialog until the dialog is cancelled or
                        // the request finishes.
                        loader.show();
                        dialog4.show();
                        //when user clicks ok button of dialog box
                        dialog4.ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty PIN keeps the dialog open and shows a snackbar; the PIN
                                // is not trimmed, so spaces pass.
                                if (dialog4.pin.getText().toString().isEmpty()) {
                                    ShowSnackbar("Please enter your PIN.");
                                } else {
                                    // dismiss, unlike cancel, does not fire the OnCancelListener
                                    // below, so the loader stays visible while the request runs.
                                    dialog4.dismiss();
                                    submit(dialog4.pin.getText().toString());
                                }
                            }
                        });

                        dialog4.cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog4.cancel();
                            }
                        });

                        dialog4.close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }

    //this method fetches operator details from database
    private void getOperator() {
        // Clearing first keeps each new view from appending duplicate operators to the shared
        // static list.
        operator_list.clear();
        // The column name comes from DB.Table.Name.serviceName and the value is a fixed literal,
        // so nothing the user types goes into this SQL.
        String sql = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'POST-PAID'";
        Cursor cursor = database.findCursor(sql, null);
        // The first moveToNext puts the cursor on row 0; the loop then reads getCount() rows,
        // advancing after each, e.g. 3 rows are read at positions 0, 1 and 2, and the last advance
        // just moves past the end.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> m = new HashMap<>();
                String operatorId = cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString()));
                String operatorName = cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString()));
                String imgUrl = cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString()));

                m.put("operatorId", operatorId);
                m.put("operatorName", operatorName);
                m.put("imgUrl", imgUrl);
                operator_list.add(m);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // With no rows the spinner gets no adapter, so no selection event comes and operator stays
        // null.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            ShowSnackbar("Data not found.");
        }
    }

    //this method sets operator info into spinner
    private void setSpinnerInfo() {
        operator_adapter operator_adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(operator_adapter);
    }

    //this method shows snackbar
    private void ShowSnackbar(String message) {
        // Anchored on the hosting Dashboard's cl view; as in otp_remitter, the default text is
        // hidden and the snackbar_custom view inserted at index 0 carries the message.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    //this method contains actual recharge process
    private void submit(String pin1) {
        // pin1 is the dialog's PIN text, passed in at OK time; the other values come from the
        // submit click and onCreateView, all nested under one "Multi" key.
        JSONObject parentObject = new JSONObject();
        JSONObject childObject = new JSONObject();
        try {
            childObject.put("userId", userId);
            childObject.put("operator", operator);
            childObject.put("mobileNumber", mobileNumber);
            childObject.put("amount", amount);
            childObject.put("transferPin", pin1);
            childObject.put("deviceId", deviceId);
            childObject.put("tokenNumber", tokenNumber);
            parentObject.put("Multi", childObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same URL pattern as the OTP screen but ending in the OperatorRecharge resource, with the
        // stored auth key in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(parentObject)
                .addHeaders(("Authentication"), authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled before parsing so the loader closes whatever the reply holds;
                        // a reply without Multi then ends with no message at all.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject2 = jsonObject.getJSONObject("Multi");
                                // A missing response or Message key throws JSONException and ends
                                // in the not-confirmed message below.
                                String serverResponse = jsonObject2.getString("response");
                                String responseMessage = jsonObject2.getString("Message");
                                if (serverResponse.equals("Success")) {
                                    String currentBalance = jsonObject2.getString("currentBalance").toString();
                                    String utilityBalance = jsonObject2.getString("utilityBalance").toString();
                                    // commit writes both balances synchronously before the labels
                                    // change, so they are stored even if the fragment has since
                                    // been detached.
                                    preferences.edit().putString("currentBalance", currentBalance).putString("utilityBalance", utilityBalance).commit();
                                    // Each balance is parsed as a float and shown with two
                                    // decimals, e.g. "1500.5" shows as "1500.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject2.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject2.getString("utilityBalance").toString())));
                                    // A user who left this screen before the reply keeps the new
                                    // balances and stays on the screen they went to.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    try {
                                        ShowSnackbar(responseMessage);
                                    } catch (Exception e) {

                                    }
                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();
                                } else if (serverResponse.equals("Fail")) {
                                    try {
                                        ShowSnackbar(responseMessage);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when Multi lacks a key this path reads, including
                            // currentBalance or utilityBalance on success, and gives the same
                            // message as a network error.
                            try {
                                ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                            } catch (Exception e1) {

                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On network or server errors the loader is hidden and the payment is
                        // shown as not confirmed.
                        loader.cancel();
                        try {
                            ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                        } catch (Exception e) {

                        }
                    }
                });

    }

    //this class is dialog which enable user to enter pin on transferring of amount
    public static class AlertDialog4 extends Dialog {
        /**
         * These fields are static, so each new AlertDialog4 overwrites them and postpaid reaches
         * the latest dialog's views through dialog4.
         */
        public static EditText pin;
        public static Button ok, cancel;
        public static RelativeLayout rl, close;

        public AlertDialog4(Context context, int themeResId) {
            // setContentView must come before the findViewById calls, since the views exist only
            // once the dialog_pin layout is set.
            super(context, themeResId);
            setContentView(R.layout.dialog_pin);
            ok = (Button) findViewById(R.id.ok_btn);
            pin = (EditText) findViewById(R.id.pin);
            cancel = (Button) findViewById(R.id.cancel);
            rl = (RelativeLayout) findViewById(R.id.rl);
            close = (RelativeLayout) findViewById(R.id.close_btn);
        }
    }
}
