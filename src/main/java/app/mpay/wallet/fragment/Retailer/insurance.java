/*
 * Runs the insurance premium payment screen for a retailer: it fills an operator spinner from the
 * local `operator` table rows whose service is LICPAYMENT, then checks mobile number, policy
 * number, email and amount in that order. When every check passes and a network is available, it
 * posts the payment as JSON to the LicPayment endpoint straight away, with no PIN step. A Success
 * reply saves and shows the new balances and returns to the retailer dashboard. The operator list
 * and the amount field are static, so they reflect the most recently created view, and
 * `onCreateView` must run before any other method because it sets the `dashboard`, the credentials
 * and the views they use.
 */
package app.mpay.wallet.fragment.Retailer;

import android.content.Context;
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

public class insurance extends Fragment {
    Dashboard dashboard;
    /**
     * Shared by every instance; `getOperator` clears and refills it, and its indices match the
     * spinner positions because the adapter is built from it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Spinner operatorSpinner;
    RelativeLayout relativeLayout;
    DB db;
    /**
     * `mobileNumber` and `amountValue` are captured on each submit click. `operatorId` and
     * `instantPayCode` are set by the spinner selection and stay null until one arrives.
     */
    String userId, tokenNumber, deviceId, authKey, mobileNumber,amountValue, operatorId,instantPayCode;
    EditText mobileField;
    /**
     * Static, so it points at the amount field of the most recently created view.
     */
    public static EditText amount;
    EditText policyNumberField, emailField;
    RelativeLayout browseLayout, ourOfferLayout;
    SharedPreferences preferences;
    CustomLoader loader;
    Button submitButton;
    /**
     * Set in `onCreateView` and applied with `matches`, so the whole address must fit.
     */
    String emailPattern;

    View rootView;

    public insurance() {
    }

    private void ShowSnackbar(String message) {

        // The bar is anchored to `dashboard.cl`, so `dashboard` must already be assigned when this
        // runs.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);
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
        snackBarView.addView(snackView, 0);
        snackbar.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.insurance, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        mobileField = (EditText) rootView.findViewById(R.id.mobnumber);
        policyNumberField = (EditText) rootView.findViewById(R.id.polnumber);
        emailField = (EditText) rootView.findViewById(R.id.mail);
        amount=(EditText) rootView.findViewById(R.id.amount);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        browseLayout = (RelativeLayout) rootView.findViewById(R.id.browse);
        ourOfferLayout = (RelativeLayout) rootView.findViewById(R.id.our_offer);
        db = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());

        // Assigned before `getOperator`, whose empty case calls `ShowSnackbar` and so needs
        // `dashboard.cl`.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Insurance");
        dashboard.heading.setTextSize(16);

        emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The preference key is `authoKey`; a missing key yields null here.
        authKey = preferences.getString("authoKey", null);

        getOperator();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                operatorId = operator_list.get(position).get("operatorId");
                // Both values come from the same row, and the code for a row is the value of its
                // `instantPayCode` column.
                instantPayCode = operator_list.get(position).get("instantPayCode");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileNumber = mobileField.getText().toString();
                amountValue = amount.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                String message = null;

                // The first failing check wins, and each check's message is shown by the
                // `ShowSnackbar` at the end.
                if (mobileNumber.length() == 0) {
                    message = "Please enter your mobile number.";

                } else if (mobileNumber.length() < 10) {
                    message = "Mobile no. should be of 10 digits.";

                } else if (policyNumberField.getText().toString().isEmpty()) {
                    message = "Please enter your policy number.";
                } else if (emailField.getText().toString().isEmpty()) {
                    message = "Please enter your email id.";

                } else if (!emailField.getText().toString().matches(emailPattern)) {
                    message = "Invalid email address.";

                } else if (amountValue.length() == 0) {
                    message = "Please enter some amount.";

                } else if (Utils.isNetworkConnectedAvail(getContext()) == true) {

                    // The loader stays up until `submit`'s reply or error; `return` skips the
                    // snackbar because no message was set.
                    loader.show();
                    submit();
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
     * Loads the LICPAYMENT operators, including each row's `instantPayCode`, into `operator_list`
     * and binds them to the spinner, or shows "Data not found." when there are none.
     */
    private void getOperator() {
        operator_list.clear();
        String query = " SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = 'LICPAYMENT'";
        Cursor cursor = db.findCursor(query, null);
        // The first `moveToNext` enters row 0. Each pass reads a row and then advances, so
        // `getCount()` passes cover every row. With 2 rows it reads rows 0 and 1.
        if (cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("operatorId", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName", cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                map.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
                operator_list.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (operator_list.size() > 0) {
            setSpinnerInfo();
        } else {
            // Unlike the reply handlers, this call is not wrapped, so an exception here propagates
            // out of `onCreateView`.
            ShowSnackbar("Data not found.");
        }


    }

    private void setSpinnerInfo() {
        operator_adapter operator_adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(operator_adapter);
    }


    /**
     * Posts the payment and handles the reply. Each outcome first dismisses the loader shown by
     * the submit click.
     */
    private void submit() {
        JSONObject mainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("operator", operatorId);
            // The policy number and email are read from their fields at send time, which is the
            // same click that passed the checks.
            jsonObject.put("policyNumber", policyNumberField.getText().toString());
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("cemail", emailField.getText().toString());
            jsonObject.put("amount",amountValue);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("tokenNumber", tokenNumber);
            // The inner object is sent wrapped under `Multi`, and any null value leaves its key
            // out.
            mainObject.put("Multi", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is built from the `http`, `server`, `folder` and `LicPayment` string resources.
        AndroidNetworking.post(getString(R.string.http)
                + getString(R.string.server) + "/"
                + getString(R.string.folder) + "/" + getString(R.string.LicPayment))
                .addJSONObjectBody(mainObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        loader.cancel();
                        // A reply with no `Multi` object produces no message beyond removing the
                        // loader.
                        if (jsonObject.has("Multi")) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
                                JSONObject object = jsonObject1.getJSONObject("Multi");
                                String response = object.getString("response");
                                String message = object.getString("Message");
                                // Only Success and Fail are acted on; any other `response` value
                                // ends silently.
                                if (response.equals("Success")) {
                                    preferences.edit().putString("currentBalance",object.getString("currentBalance").toString()).putString("utilityBalance",object.getString("utilityBalance").toString()).commit();
                                    // Formatted to two decimals, so a `currentBalance` of "250"
                                    // shows as "250.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object.getString("utilityBalance").toString())));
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
