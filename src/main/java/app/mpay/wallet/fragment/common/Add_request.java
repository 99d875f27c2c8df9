/*
 * Runs the Add Request screen: the user picks a bank, enters a reference id, amount and remarks,
 * and posts a payment request. onCreateView reads the session values and the stored "bank_array"
 * JSON from the "Mypreference" preferences and turns it into banks items for the spinner. A
 * spinner selection sets selectedBankId. The submit button checks the fields and the network,
 * shows the loader and calls add_request. On a Success reply it stores the new balances, updates
 * the dashboard labels and loads frag_sendpayment_request.
 */
package app.mpay.wallet.fragment.common;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_request extends Fragment {
    View rootView;
    RelativeLayout rootLayout;
    Spinner bankSpinner;
    ArrayAdapter adapter;
    /**
     * Kept across view recreation and cleared before refilling, so returning to the screen does
     * not duplicate banks.
     */
    List<banks> banks;
    EditText referenceIdField, amountField, remarkField;
    Button submitButton;
    CustomLoader loader;
    /**
     * selectedBankId is only set by the spinner listener. The other three are read from the fields
     * on each submit click.
     */
    String selectedBankId, referenceId, amount, remarks;
    String userId, tokenNumber, authKey, userType;
    SharedPreferences preferences;
    Dashboard dashboard;
    /**
     * Loop temporaries for parsing; after loading they hold the last bank in the array.
     */
    String bankId, bankName;

    /**
     * Same custom Snackbar as elsewhere, but anchored to this fragment's rootLayout. It only works
     * once onCreateView has assigned rootLayout.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_payment_request, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        bankSpinner = (Spinner)rootView.findViewById(R.id.bank);
        referenceIdField = (EditText)rootView.findViewById(R.id.ref_no);
        amountField = (EditText)rootView.findViewById(R.id.amount);
        remarkField = (EditText)rootView.findViewById(R.id.remark);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rl);
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Add Request");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);
        try {
            // Malformed stored JSON, or an entry without bankId or bankName, throws JSONException.
            // The catch below skips the rest, so the spinner may have no adapter and
            // selectedBankId stays null. Example: [{"bankId":"7","bankName":"A"}] gives one entry
            // shown as "A" with id "7".
            JSONArray bank_array = new JSONArray(preferences.getString("bank_array", null));
            if(banks == null) {
                banks = new ArrayList<banks>();
            }else{
                banks.clear();
            }
            for(int i=0; i<bank_array.length(); i++){
                bankId = bank_array.getJSONObject(i).getString("bankId");
                bankName = bank_array.getJSONObject(i).getString("bankName");
                banks.add(new banks(bankId, bankName));
            }
            // ArrayAdapter shows each item's toString, which is the bank name.
            adapter = new ArrayAdapter<banks>(getContext(), R.layout.outer_spinner, banks);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bankSpinner.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds banks objects, so the selected item casts back and gives its
                // id.
                banks bank = (banks)parent.getItemAtPosition(position);
                selectedBankId = bank.bankId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order: reference id, amount, remarks, each only for emptiness. The
                // first empty one stops the submit with its message.
                referenceId = referenceIdField.getText().toString();
                amount = amountField.getText().toString();
                remarks = remarkField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (referenceId.length() == 0) {
                    ShowSnackbar("Please enter reference Id.");
                } else if (amount.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                }else if(remarks.length() == 0){
                    ShowSnackbar("Please enter remarks.");
                } else {
                    Boolean checkInternet = Utils.isNetworkConnectedAvail(getContext());
                    if (checkInternet) {
                        // The loader stays up until either callback of add_request cancels it.
                        loader.show();
                        add_request();
                    }else ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return rootView;
    }

    /**
     * Sends the fields under "Multi"; remarks go under the key "message". requestFor is read from
     * frag_sendpayment_request.request_for at send time, so it carries whatever that static field
     * holds then.
     */
    private void add_request() {
        JSONObject main = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("bankId", selectedBankId);
            body.put("referenceId", referenceId);
            body.put("amount", amount);
            body.put("message", remarks);
            body.put("requestFor", frag_sendpayment_request.request_for);
            body.put("tokenNumber", tokenNumber);
            main.put("Multi", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddPaymentRequest))
                .addJSONObjectBody(main)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // A JSONException here is caught and ignored, so a reply with missing keys
                        // shows no message after the loader closes.
                        try {

                            // A reply without "Multi", or with a status other than Success or
                            // Fail, only closes the loader.
                            if (response.has("Multi")) {
                                JSONObject obj = new JSONObject(response.toString());
                                JSONObject multi = obj.getJSONObject("Multi");

                                String responseStatus = multi.getString("response");

                                if (responseStatus.equals("Success")) {
                                    String message = multi.getString("Message");
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString())
                                            .commit();

                                    // Formats to two decimals, e.g. "250" becomes "250.00".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    // The success message is shown before the isAdded check, so it
                                    // appears even if the user has left this screen.
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {

                                    }
                                    // A user who left before the reply stays where they went.
                                    if (!isAdded()) return;
                                    ((Dashboard)getContext()).load_fragment(new frag_sendpayment_request());

                                } else if (responseStatus.equals("Fail")) {
                                    // The server's failure message is shown and the form keeps its
                                    // inputs for a retry.
                                    String message = multi.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }

                                }
                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network errors only close the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }

    /**
     * Pairs a bank id with its name; toString returns the name so the spinner shows names while
     * the id is sent.
     */
    class banks{
        String bankId, bankName;
        public banks(String id, String name){
            this.bankId = id;
            this.bankName = name;
        }
        @Override
        public String toString() {
            return bankName;
        }
    }
}
