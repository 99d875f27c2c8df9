/*
 * Runs the gas bill payment screen for a retailer: it fills an operator spinner from the local
 * `operator` table rows whose service is GAS, checks the consumer number and amount, asks for a
 * PIN in an `AlertDialog4`, and posts the payment as JSON to the recharge endpoint. A successful
 * reply updates the saved and shown wallet balances and returns to the retailer dashboard. The
 * operator list, the dialog and the dialog's widgets are static, so they hold whatever the most
 * recently created view put there. `onCreateView` must run first, because it loads the
 * credentials, the device id and the `dashboard` reference that the later calls use.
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

public class gasbill extends Fragment {
    Dashboard dashboard;
    /**
     * Shared by every instance of this fragment; `getOperator` clears and refills it, and the
     * spinner adapter is built on this same list, so a spinner position is also an index into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Spinner operatorSpinner;
    RelativeLayout relativeLayout;
    DB db;
    /**
     * `userId`, `tokenNumber` and `authKey` come from preferences in `onCreateView` and are null
     * when absent. `mobileNumber` and `amount` are captured on each submit click, and `submit`
     * reads them later, so the values sent are those of the last click.
     */
    String userId, tokenNumber, deviceId, authKey, mobileNumber, operatorId,amount;
    SharedPreferences preferences;
    EditText consumerNumberField,amountField;
    CustomLoader loader;
    Button submitButton;
    /**
     * Replaced on every `onCreateView`; constructing it also reassigns the static widgets of
     * `AlertDialog4`.
     */
    public static AlertDialog4 dialog4;

    View rootView;

    public gasbill() {
    }

    /**
     * Requires `dashboard` to be set and the fragment to have a context, since the bar is anchored
     * to `dashboard.cl` and the custom view is inflated from `getContext()`.
     */
    private void ShowSnackbar(String message) {

        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);
        // The stock text view is hidden, not removed, so only the custom view's text shows.
        textView.setVisibility(View.INVISIBLE);
        // Inflate the custom view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View snackView = inflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageview1 = (ImageView) snackView.findViewById(R.id.image);
        // set the text
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);

        tv.setTextColor(Color.WHITE);
        // add the custom view to the layout
        snackBarView.setPadding(10, 0, 0, 0);
        // Index 0 puts the custom view ahead of the snackbar's own children.
        snackBarView.addView(snackView, 0);
        snackbar.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_gas, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        consumerNumberField = (EditText) rootView.findViewById(R.id.consmer_no);
        amountField = (EditText) rootView.findViewById(R.id.amount);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Built fresh for each view, so the PIN field starts empty each time the screen opens.
        dialog4 = new AlertDialog4(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());

        // Must be assigned before `getOperator` runs, because its empty-result path calls
        // `ShowSnackbar`, which reads `dashboard.cl`.
        dashboard = (Dashboard) getActivity();
        dashboard.heading2.setText("Gas Bill");
        dashboard.heading2.setTextSize(16);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(layoutParams);
        dashboard.footer.setVisibility(View.GONE);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The auth key is read under the preference key `authoKey` and later sent as the
        // Authentication header.
        authKey = preferences.getString("authoKey", null);

        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to `operator_list`. While no selection has arrived,
                // or when the list is empty and no adapter is set, `operatorId` stays null.
                operatorId = operator_list.get(position).get("operatorId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(getActivity());
                // The consumer number is kept in `mobileNumber`, and `submit` sends it under that
                // JSON key.
                mobileNumber = consumerNumberField.getText().toString();
                amount = amountField.getText().toString();
                String message = null;

                // The first failing check sets the message. For example, with both fields empty
                // the user sees only the consumer number prompt.
                if (mobileNumber.length() == 0) {
                    message = "Please enter your consumer number.";

                } else if (amount.length() == 0) {
                    message = "Please enter some amount.";

                } else if (Utils.isNetworkConnectedAvail(getContext()) == true) {
                    // The loader goes up before the dialog so it stays behind it. The listeners
                    // below are attached again on each click to the static widgets of the current
                    // dialog.
                    loader.show();
                    dialog4.show();
                    // An empty PIN keeps the dialog open and shows a prompt. Otherwise the dialog
                    // is dismissed rather than cancelled, so the cancel listener does not run and
                    // the loader stays visible until the request finishes.
                    AlertDialog4.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AlertDialog4.pin.getText().toString().isEmpty()) {
                                ShowSnackbar("Please enter your PIN.");
                            } else {
                                dialog4.dismiss();
                                submit(AlertDialog4.pin.getText().toString());
                            }
                        }
                    });
                    AlertDialog4.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog4.cancel();
                        }
                    });
                    AlertDialog4.close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog4.cancel();
                        }
                    });
                    // Leaving the dialog without a PIN (cancel, close or Back) also takes away the
                    // loader shown with it.
                    dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            loader.cancel();
                        }
                    });
                    // This skips the `ShowSnackbar` at the end, since `message` is still null on
                    // this path.
                    return;
                } else {
                    message = "No Internet Connection.";
                }
                ShowSnackbar(message);
            }
        });
        return rootView;
    }


    /**
     * Loads the GAS operators into `operator_list` and binds them to the spinner, or shows "Data
     * not found." when there are none.
     */
    private void getOperator() {
        operator_list.clear();
        String query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'GAS'";
        Cursor cursor = db.findCursor(query, null);
        // The first `moveToNext` lands on row 0. The loop then reads `getCount()` rows, advancing
        // after each one. With 3 rows it reads rows 0, 1 and 2, and the last advance simply
        // returns false.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                operator_list.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            // Any exception from showing the message is swallowed, so building the view carries on
            // without a spinner adapter.
            try {
                ShowSnackbar("Data not found.");
            } catch (Exception e) {
            }
        }


    }

    private void setSpinnerInfo() {
        operator_adapter operator_adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(operator_adapter);
    }


    /**
     * A PIN dialog built from `dialog_pin`. Its widgets are static and reassigned by every
     * construction, so `AlertDialog4.ok` and `AlertDialog4.pin` always refer to the most recently
     * built dialog, which is `dialog4`.
     */
    public static class AlertDialog4 extends Dialog {
        public static Button ok, cancel;
        public static EditText pin;
        public static RelativeLayout rl, close;

        public AlertDialog4(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.dialog_pin);
            ok = (Button) findViewById(R.id.ok_btn);
            pin = (EditText) findViewById(R.id.pin);
            cancel = (Button) findViewById(R.id.cancel);
            rl = (RelativeLayout) findViewById(R.id.rl);
            close = (RelativeLayout) findViewById(R.id.close_btn);
        }
    }

    /**
     * Sends one payment with the given PIN and handles the reply. Every reply and every error
     * dismisses the loader.
     */
    private void submit(String pin) {

        JSONObject mainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("operator", operatorId);
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("amount", amount);
            jsonObject.put("transferPin",pin);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("tokenNumber", tokenNumber);
            // The body has the shape `{"Multi": {...}}`. A null value, such as a missing
            // preference or an unselected operator, leaves that key out of the inner object.
            mainObject.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is the `http`, `server`, `folder` and `OperatorRecharge` string resources,
        // joined by slashes after the server.
        AndroidNetworking.post(getString(R.string.http)
                + getString(R.string.server) + "/"
                + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(mainObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("ouiyty", String.valueOf(jsonObject));
                        loader.cancel();
                        // A reply without a `Multi` object ends here with no message, after the
                        // loader is gone.
                        if (jsonObject.has("Multi")) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
                                JSONObject object = jsonObject1.getJSONObject("Multi");
                                String response = object.getString("response");
                                String message = object.getString("Message");
                                // Only the values Success and Fail are acted on; any other
                                // `response` value shows nothing.
                                if (response.equals("Success")) {

                                   // `commit` writes both balances synchronously, as the strings
                                   // received, before they are displayed.
                                   preferences.edit().putString("currentBalance",object.getString("currentBalance").toString()).putString("utilityBalance",object.getString("utilityBalance").toString()).commit();
                                    // For example, a `currentBalance` of "1500.5" is shown as
                                    // "1500.50".
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(object.getString("utilityBalance").toString())));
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
                                } else if (response.equals("Fail")) {
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (JSONException e) {
                                try {
                                    ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                                } catch (Exception e1) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or server error dismisses the loader and shows the payment as
                        // not confirmed.
                        loader.cancel();
                        try {
                            ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
