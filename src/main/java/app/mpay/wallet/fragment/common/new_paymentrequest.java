/*
 * Lets the user file a payment request with the server. onCreateView reads login values and two
 * cached JSON arrays from shared preferences. The bank array fills the bank spinner, and the
 * account array is split into four parallel lists. Picking a bank filters those lists into the
 * account spinner, and picking an account sets selectedAccountId. Submit checks three text fields
 * and the network, shows the loader and calls request(). request() posts the fields under a
 * "Multi" object, shows the server's message, returns the Dashboard to frag_sendpayment_request on
 * "Success" and cancels the loader.
 */
package app.mpay.wallet.fragment.common;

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

public class new_paymentrequest extends Fragment {


    /**
     * Opened on the "Mypreference" store in onCreateView; it holds the login values and the cached
     * bank and account arrays.
     */
    SharedPreferences prefs;

    /**
     * userId, authKey, tokenNumber and userType come from preferences, referenceId, amount and
     * message are captured on submit, the two selected ids are set by the spinners, and the parsed
     * values are scratch values overwritten on each loop pass.
     */
    String userId, authKey, tokenNumber, userType, referenceId, amount, message, selectedBankId, selectedAccountId, parsedBankName, parsedBankId, parsedAccountId, parsedAccountNumber, parsedIfscCode, parsedAccBankId;
    List<banks> bankList;
    List<accounts> accountList;
    RelativeLayout snackbarAnchor;
    /**
     * Parallel lists where index j describes one account, so all four must keep the same length
     * and order for the bank filter to read matching entries.
     */
    List<String> bankIds, accountIds, accountNumbers, ifscCodes;
    Spinner bankSpinner, accountSpinner;
    View rootView;
    ArrayAdapter bankAdapter;
    ArrayAdapter accountAdapter;
    Dashboard dashboard;
    EditText referenceInput, amountInput, remarkInput;
    Button submitButton;
    CustomLoader loader;

    /**
     * Hides the Snackbar's own text and inserts the custom layout at index 0 with the message
     * centred in white; it needs snackbarAnchor, so it works only after onCreateView has run.
     */
    private void ShowSnackbar(String s){
        final Snackbar snackbar = Snackbar.make(snackbarAnchor, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout)snackbar.getView();
        TextView tv = (TextView)layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView snackimageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(s);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);

        snackbar.show();
    }


    /**
     * Sends whatever the fields hold at call time, so the submit handler must set referenceId,
     * amount and message first; requestFor is read from a static field of
     * frag_sendpayment_request.
     */
    private void request(){
        JSONObject jsonBody = new JSONObject();
        JSONObject multi = new JSONObject();
        try {
            multi.put("userId", userId);
            multi.put("bankId", selectedBankId);
            multi.put("accountId", selectedAccountId);
            multi.put("referenceId", referenceId);
            multi.put("amount", amount);
            multi.put("message", message);
            multi.put("requestFor", frag_sendpayment_request.request_for);
            multi.put("tokenNumber",tokenNumber);

            jsonBody.put("Multi", multi);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins four string resources: scheme, then server, folder and endpoint separated
        // by "/".
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.AddPaymentRequestToAdmin))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                        // A response with no Multi key, or a response value other than Success or
                        // Fail, reaches no branch, so the loader is not cancelled.
                        if (response.has("Multi")) {
                            JSONObject receivedData = new JSONObject(response.toString());
                            JSONObject Multi = receivedData.getJSONObject("Multi");
                            String response1 = Multi.getString("response");
                            if (response1.equals("Success")) {

                                String message = Multi.getString("Message");
                                // A failure while building the Snackbar is swallowed so that the
                                // loader below still gets cancelled.
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception r) {

                                }

                                // A detached fragment has no Dashboard to switch.
                                if (isAdded()) {
                                    ((Dashboard) getContext()).load_fragment(new frag_sendpayment_request());
                                }


                                loader.cancel();


                            } else if (response1.equals("Fail")) {
                                String message = Multi.getString("Message");
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception r) {

                                }
                                loader.cancel();

                            }

                        }
                        }catch (JSONException e){

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or HTTP error the loader is dismissed and no message is
                        // shown.
                        loader.cancel();
                    }
                });

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.new_payment_request, container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        bankSpinner = (Spinner) rootView.findViewById(R.id.bank);
        accountSpinner = (Spinner) rootView.findViewById(R.id.acc);
        referenceInput =(EditText)rootView.findViewById(R.id.ref_no);
        amountInput =(EditText)rootView.findViewById(R.id.amount);
        remarkInput =(EditText)rootView.findViewById(R.id.remark);
        submitButton =(Button)rootView.findViewById(R.id.submit);
        loader =new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarAnchor=(RelativeLayout)rootView.findViewById(R.id.rl);
        // The host activity must be a Dashboard; its heading is retitled for this screen.
        dashboard=(Dashboard) getActivity();
        dashboard.heading.setText("Payment Request");
        dashboard.heading.setTextSize(16);
        // Each getString returns null when the key is absent.
        prefs = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        userType = prefs.getString("userType", null);
        try {
            // Malformed JSON jumps to the catch below, which skips account parsing and leaves the
            // bank spinner with no adapter.
            JSONArray bank_array = new JSONArray(prefs.getString("bank_array", null));
            // The list is reused if this fragment instance already holds one, so recreating the
            // view does not duplicate entries.
            if (bankList == null) {
                bankList = new ArrayList<banks>();
            } else {
                bankList.clear();

            }
            // Each element needs both bankId and bankName; a missing key throws and stops the
            // parse partway.
            for (int i = 0; i < bank_array.length(); i++) {
                parsedBankId = bank_array.getJSONObject(i).getString("bankId");
                parsedBankName = bank_array.getJSONObject(i).getString("bankName");
                bankList.add(new banks(parsedBankId, parsedBankName));

            }

            JSONArray acc_array = new JSONArray(prefs.getString("acc_array", null));
            // The four lists are created or cleared together so they stay aligned.
            if (bankIds == null && accountIds == null && accountNumbers == null && ifscCodes == null) {
                bankIds = new ArrayList<>();
                accountIds = new ArrayList<>();
                accountNumbers = new ArrayList<>();
                ifscCodes = new ArrayList<>();

            } else {

                bankIds.clear();
                accountIds.clear();
                accountNumbers.clear();
                ifscCodes.clear();

            }

            // An element such as {bankId:"3", accountNumber:"123", accountId:"9", ifscCode:"X"}
            // appends "3", "9", "123" and "X" at the same index of the four lists.
            for (int i = 0; i < acc_array.length(); i++) {
                parsedAccBankId = acc_array.getJSONObject(i).getString("bankId");
                parsedAccountNumber = acc_array.getJSONObject(i).getString("accountNumber");
                parsedAccountId = acc_array.getJSONObject(i).getString("accountId");
                parsedIfscCode = acc_array.getJSONObject(i).getString("ifscCode");
                bankIds.add(parsedAccBankId);
                accountIds.add(parsedAccountId);
                accountNumbers.add(parsedAccountNumber);
                ifscCodes.add(parsedIfscCode);
            }
            // ArrayAdapter shows each bank through toString(), which returns its name.
            bankAdapter = new ArrayAdapter<banks>(getContext(), R.layout.outer_spinner, bankList);
            bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Once laid out, the spinner reports its initial selection, which runs the bank
            // listener and fills the account spinner for the first bank.
            bankSpinner.setAdapter(bankAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is the banks object held by bankAdapter.
                banks cap = (banks) adapterView.getItemAtPosition(i);
                selectedBankId=cap.id;
                // The previous bank's account is dropped; an account of this bank, if any, is
                // selected when the account adapter is set below.
                selectedAccountId=null;
                if (accountList == null) {
                    accountList = new ArrayList<>();
                } else {
                    accountList.clear();

                }
                // keep only the accounts that belong to the selected bank
                for (int j = 0; j < bankIds.size(); j++) {
                    // Compares the string content. For bank id "3", only entries whose bankIds
                    // value is "3" are kept.
                    if (bankIds.get(j).contentEquals(cap.id)) {
                        String accountId = accountIds.get(j);
                        String accountNumber=accountNumbers.get(j);
                        String ifscCode=ifscCodes.get(j);
                        accountList.add(new accounts(accountId,accountNumber,ifscCode));
                    }
                }
                // A new adapter is built on each bank change; each row shows toString() of an
                // account.
                accountAdapter = new ArrayAdapter<accounts>(getContext(), R.layout.support_simple_spinner_dropdown_item, accountList);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountAdapter.notifyDataSetChanged();
                // Setting the adapter lets the account listener fire for the first account; if the
                // bank has no accounts, selectedAccountId stays null.
                accountSpinner.setAdapter(accountAdapter);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                accounts cap = (accounts) adapterView.getItemAtPosition(i);
                // This is the id request() sends as accountId.
                selectedAccountId =cap.id;

                
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into fields because request() reads them later, not from the views.
                referenceId=referenceInput.getText().toString();
                amount=amountInput.getText().toString();
                message=remarkInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checked in order: reference, amount, then remarks; only the first empty field is
                // reported. The amount is checked only for being non-empty, not for being numeric.
                if(referenceId.length()==0){
                    ShowSnackbar("Please enter reference Id.");
                }else if(amount.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }
                else if(message.length()==0){
                    ShowSnackbar("Please enter remarks.");
                }
                else {
                    Boolean netAvail = Utils.isNetworkConnectedAvail(getContext());
                    if (netAvail) {
                        // The loader stays up until a branch of the response listener or onError
                        // cancels it.
                        loader.show();
                        request();

                    } else {
                        ShowSnackbar("No Internet Connection.");

                    }
                }

            }
        });



        return rootView;
    }

    /**
     * Bank entry from bank_array; toString() supplies the spinner label.
     */
    class banks {

        String id;
        String name;

        public banks(String id, String bank){
            this.id=id;
            this.name=bank;
        }
        @Override
        public String toString() {
            return name;
        }
    }
    /**
     * Account entry from acc_array; toString() gives two lines, for example "123" then "IFSC- X".
     */
    class accounts {

        String id;
        String accountNumber;
        String ifscCode;
        public accounts(String id, String account_nm, String ifsc_cd){

            this.id=id;
            this.accountNumber=account_nm;
            this.ifscCode=ifsc_cd;
        }
        @Override
        public String toString() {
            return accountNumber+"\nIFSC- "+ifscCode;
        }
    }
}
