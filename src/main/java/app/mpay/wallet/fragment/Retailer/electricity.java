/*
 * Lets a retailer pay an electricity bill. Operators for the ELECTRICITY service are read from the
 * local DB into the shared operator_list and shown in the spinner, and the spinner choice sets
 * selectedOperator. Tapping the bill-details area posts to the BillDetails endpoint; on Success it
 * fills the bill dialog, whose OK button copies the due amount into the amount field. Submit
 * checks the fields, asks for a PIN, then posts to BillPayment; on Success the returned balances
 * go to preferences and the Dashboard, which then loads the retailer home fragment. Both requests
 * wrap their fields in a "Multi" object, send authKey in the Authentication header and read their
 * reply from "Multi".
 */
package app.mpay.wallet.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import app.mpay.wallet.R;
import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.DB;
import app.mpay.wallet.Classes.ReplaceFont;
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

/**
 * Hosted by Dashboard. onCreateView reads every session value and builds the dialogs both requests
 * rely on, so no request can start before it has run.
 */
public class electricity extends Fragment {
    View rootView;
    /**
     * "Mypreference" store: read for userId, tokenNumber, authoKey and outletId, and written with
     * the new balances after a payment.
     */
    SharedPreferences preferences;
    DB db;
    /**
     * Bill-details dialog built in onCreateView. Its views are static fields of AlertDialog, so
     * they always belong to the most recently built instance.
     */
    private AlertDialog dialog;
    /**
     * PIN dialog, also rebuilt in onCreateView; its ok, cancel, close and pin views are static
     * fields of AlertDialog4.
     */
    public static AlertDialog4 dialog4;
    /**
     * Static, so it is shared by every instance of this fragment. getOperator clears and refills
     * it, and the spinner position indexes straight into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<HashMap<String, String>>();
    Spinner operatorSpinner;

    /**
     * selectedOperator holds the operatorId of the spinner choice, not its name. consumerNumber
     * and amount are re-read from the fields on each click.
     */
    String userId, selectedOperator, consumerNumber, amount, tokenNumber, authKey, deviceId, outletId;
    RelativeLayout rlContainer, billDetailsLayout;
    Button submitButton;
    EditText consumerNoField, amountField;
    /**
     * Set only from a Success bill-details reply. dueAmount stays null until one arrives.
     */
    String customerName, dueDate, dueAmount;
    CustomLoader loader;


    Dashboard dashboard;

    /**
     * Builds a long snackbar on Dashboard's cl view. It hides the default text and shows msg in a
     * custom centred white layout, so dashboard must already be set.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = snackbarLayout.findViewById(R.id.snackbar_text);
        // The default text view is hidden because the message is drawn by the custom view instead.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view ahead of the hidden default text view.
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    //================================================Get Details=========================================================================================
    private void getBill_details() {
        // Body is {"Multi": {userId, operator, mobileNumber, tokenNumber}}; the consumer number
        // travels under the key mobileNumber.
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("userId", userId);
            jsonObject2.put("operator", selectedOperator);
            jsonObject2.put("mobileNumber", consumerNumber);
            jsonObject2.put("tokenNumber", tokenNumber);
            jsonObject1.put("Multi", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // URL is http + server + "/" + folder + "/" + BillDetails, all taken from string
        // resources.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" +
                getString(R.string.BillDetails))
                .addJSONObjectBody(jsonObject1)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // On a network error the loader shown by the click handler is closed and
                        // the error is only logged.
                        loader.cancel();
                        Log.d("kok--", String.valueOf(anError));
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("kok--", String.valueOf(response));
                        try {
                            // Only a reply carrying "Multi" is read. "response" and "Message" are
                            // required keys, and a JSONException from a missing one is caught
                            // silently.
                            if (response.has("Multi")) {
                                // The reply is re-parsed from its text before "Multi" is taken
                                // out.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String statusCode = jsonObject1.getString("response");
                                String message = jsonObject1.getString("Message");

                                // Status is compared as the exact strings "Success" and "Fail";
                                // any other value changes nothing on screen.
                                if (statusCode.equals("Success")) {
                                    customerName = jsonObject1.getString("Customername");
                                    dueDate = jsonObject1.getString("Duedate");
                                    dueAmount = jsonObject1.getString("Dueamount");

                                    AlertDialog.name.setText("Customer Name: " + customerName);
                                    AlertDialog.date.setText("Due Date: " + dueDate);
                                    // For example, a Dueamount of "450.00" shows as "Amount: ₹
                                    // 450.00".
                                    AlertDialog.amount.setText("Amount: ₹ " + dueAmount);

                                    loader.cancel();
                                    // The dialog's OK handler later copies dueAmount into the
                                    // amount field.
                                    dialog.show();
                                } else if (statusCode.equals("Fail")) {
                                    // Any exception thrown while showing the snackbar is
                                    // swallowed.
                                    try {
                                        loader.cancel();
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
    }

    //=====================================Get operator=========================================================================

    private void getOperator() {
        // Cleared first so that repeated calls do not add duplicate operators.
        operator_list.clear();
        // Keeps only rows whose service-name column equals the literal 'ELECTRICITY'.
        String selectQuery = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName + " = 'ELECTRICITY'";
        Cursor cursor = db.findCursor(selectQuery, null);

        // The first moveToNext lands on row 0. The loop then runs getCount times, reading the
        // current row and advancing, so with 3 rows it reads rows 0, 1 and 2 once each.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> bt = new HashMap<>();
                // The spinner listener reads the "operatorId" key of each map.
                bt.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                bt.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                bt.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));

                operator_list.add(bt);
                cursor.moveToNext();
            }
        }
        cursor.close();

        // An empty result sets no adapter on the spinner and shows "Data not found." instead.
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo() {
        // The adapter gets the same list instance that the selection listener indexes.
        operator_adapter oa = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(oa);
    }

//==========================================submit amount=============================================

    private void submit(String pin) {
        // Payment body is the bill-details fields plus amount, transferPin and deviceId, wrapped
        // in "Multi".
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("userId", userId);
            jsonObject2.put("operator", selectedOperator);
            jsonObject2.put("mobileNumber", consumerNumber);
            jsonObject2.put("amount", amount);
            jsonObject2.put("transferPin", pin);
            jsonObject2.put("deviceId", deviceId);
            jsonObject2.put("tokenNumber", tokenNumber);
            jsonObject1.put("Multi", jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same URL pattern as the bill-details request, ending in the BillPayment resource.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" +
                getString(R.string.BillPayment))
                .addJSONObjectBody(jsonObject1)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        // A network error does not report a failure; it tells the user to check
                        // recharge history.
                        loader.cancel();
                        try {
                            ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed for every reply before the reply is read.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String statusCode = jsonObject1.getString("response");
                                String message = jsonObject1.getString("Message");

                                if (statusCode.equals("Success")) {
                                    // commit() writes the balances synchronously, as the strings
                                    // the server returned.
                                    preferences.edit()
                                            .putString("currentBalance", jsonObject1.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObject1.getString("utilityBalance").toString())
                                            .commit();

                                    // Shown with two decimals; for example, "1234.5" is parsed and
                                    // displayed as "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));

                                    // A user who left this screen before the reply keeps the new
                                    // balances and stays on the screen they went to.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    try {
                                        // After the message, Dashboard loads
                                        // Dashboard_frag_retailer and then calls clearBackstack.
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }

                                    ((Dashboard) getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard) getContext()).clearBackstack();

                                } else if (statusCode.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // An unreadable reply gets the same not-confirmed message as a network
                            // error.
                            try {
                                ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                            } catch (Exception e1) {
                            }
                        }
                    }
                });
    }


    /**
     * Order matters here: dashboard is assigned before getOperator, which may call ShowSnackbar,
     * and both dialogs are built before their static views get listeners.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_electricity, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        // Building the dialog binds AlertDialog's static views, so it must come before
        // AlertDialog.ok is given a listener below.
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        rlContainer = (RelativeLayout) rootView.findViewById(R.id.rl);
        billDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.bill_details);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        consumerNoField = (EditText) rootView.findViewById(R.id.consmer_no);
        amountField = (EditText) rootView.findViewById(R.id.amount);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        dialog4 = new AlertDialog4(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        dashboard = (Dashboard) getActivity();
        (dashboard).heading2.setText("Electricity Bill");
        (dashboard).heading2.setTextSize(16.0F);

        // The host frame is stretched to full size and the footer is hidden while this form is
        // shown.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        (dashboard).frame.setLayoutParams(params);
        (dashboard).footer.setVisibility(View.GONE);
        // The key "authoKey" is read exactly as spelt here.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        outletId = preferences.getString("outletId", null);
        // An outletId of "0" loads otp_outletid with _from "electricity". The rest of this setup
        // still runs afterwards.
        if(outletId.contentEquals("0")){
            String from = "electricity";
            Bundle bundle = new Bundle();
            bundle.putString("_from", from);
            otp_outletid otpOutletid = new otp_outletid();
            otpOutletid.setArguments(bundle);
            ((Dashboard) getActivity()).load_fragment(otpOutletid);
        }
        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes operator_list because the adapter was built from that same
                // list.
                selectedOperator = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Needs a consumer number and a network connection. The loader shown here is closed by
        // getBill_details' callbacks.
        billDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                consumerNumber = consumerNoField.getText().toString();

                if (consumerNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                    loader.show();
                    getBill_details();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the due amount, for example "450.00", into the amount field, where it can
                // still be edited before submitting.
                amountField.setText(dueAmount);
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                consumerNumber = consumerNoField.getText().toString();
                amount = amountField.getText().toString();

                // Checked in order: consumer number, then amount, then network. Only the first
                // failure is reported.
                if (consumerNumber.length() == 0) {
                    ShowSnackbar("Please enter your consumer number.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                } else if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                    // The loader stays up beneath the PIN dialog and is cancelled by submit's
                    // callbacks, or when the PIN dialog is left without a PIN.
                    loader.show();
                    dialog4.show();

                    //dialog: pin submit
                    dialog4.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty PIN keeps the dialog open and shows a message.
                            if (dialog4.pin.getText().toString().isEmpty()) {
                                ShowSnackbar("Please enter your PIN.");

                            } else {
                                // dismiss() does not fire the cancel listener, so the loader stays
                                // up until submit's callbacks close it.
                                dialog4.dismiss();
                                submit(dialog4.pin.getText().toString());
                            }
                        }
                    });
                    //dialog: cancel
                    dialog4.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() fires the cancel listener set below, which closes the
                            // loader.
                            dialog4.cancel();
                        }
                    });
                    //dialog : close
                    dialog4.close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog4.cancel();
                        }
                    });
                    //dialog: cancel, close or Back take the loader away too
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
        });

        return rootView;
    }


    //Bill details dialog
    public static class AlertDialog extends Dialog {
        /**
         * Static, so each construction overwrites them with the newest dialog's views.
         */
        public static TextView name, date, amount;
        public static Button ok;

        /**
         * Inflates bill_detail_dialog and binds its OK button and its three text views.
         */
        public AlertDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            this.setContentView(R.layout.bill_detail_dialog);
            ok = (Button) findViewById(R.id.ok_btn);
            name = (TextView) findViewById(R.id.name);
            date = (TextView) findViewById(R.id.date);
            amount = (TextView) findViewById(R.id.amount);
        }
    }

    //Enter PIN dialog
    public static class AlertDialog4 extends Dialog {
        /**
         * Static, like those of AlertDialog; the most recent construction wins.
         */
        public static Button ok, cancel;
        public static EditText pin;
        public static RelativeLayout rl, close;

        /**
         * Inflates dialog_pin and binds its buttons, its PIN field and its layouts.
         */
        public AlertDialog4(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            this.setContentView(R.layout.dialog_pin);
            ok = (Button) findViewById(R.id.ok_btn);
            pin = (EditText) findViewById(R.id.pin);
            cancel = (Button) findViewById(R.id.cancel);
            rl = (RelativeLayout) findViewById(R.id.rl);
            close = (RelativeLayout) findViewById(R.id.close_btn);
        }
    }
}
