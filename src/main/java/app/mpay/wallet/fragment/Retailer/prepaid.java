/*
 * Runs the prepaid mobile recharge screen inside the Dashboard activity. It loads PRE-PAID
 * operators from the local database into a spinner, checks the typed number and amount, asks for a
 * PIN in a dialog, and posts the recharge to the server. The spinner listener keeps operatorId and
 * instantPayCode in step with the selection, and the offers and browse-plans buttons read those
 * fields when they start other activities. On a "Success" reply the new balances go to shared
 * preferences and to the Dashboard's balance views, and then the user is sent back to the retailer
 * dashboard. All user messages go through one snackbar helper drawn on the Dashboard's layout.
 */
package app.mpay.wallet.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import app.mpay.wallet.Activity.Browse_Plans;
import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Activity.Offers;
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

public class prepaid extends Fragment {

    View rootView;
    RelativeLayout contentLayout,browseLayout,offerLayout;
    /**
     * Public and static, so it refers to the amount field of the most recently created view; the
     * submit click reads its text through this reference.
     */
    public static EditText amount;
    Spinner operatorSpinner;
    Button submitButton;
    EditText mobileInput;
    /**
     * Static list of operator rows, each a map with operatorId, operatorName, imgUrl and
     * instantPayCode keys. getOperator clears and refills it, and spinner positions index straight
     * into it.
     */
    public static ArrayList<HashMap<String, String>> operator_list = new ArrayList<>();
    Dashboard dashboard;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * The ids and keys come from shared preferences or the spinner. mobileNumber and amountValue
     * are captured when a button is clicked, and submit reads them later.
     */
    String userId, mobileNumber, operatorId,instantPayCode,amountValue,tokenNumber,authKey, deviceId;
    DB database;
    /**
     * Static PIN dialog that is rebuilt in each onCreateView; its button listeners are set again
     * on every submit click.
     */
    public static AlertDialog4 dialog4;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_prepaid, container, false);

        dialog4 = new AlertDialog4(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        mobileInput = (EditText) rootView.findViewById(R.id.number);
        amount = (EditText) rootView.findViewById(R.id.amount);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        browseLayout = (RelativeLayout) rootView.findViewById(R.id.browse);
        offerLayout = (RelativeLayout) rootView.findViewById(R.id.our_offer);
        database = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());

        // The host must be a Dashboard, because the cast throws ClassCastException under any other
        // activity. The code then sets the heading, stretches the frame to fill its parent and
        // hides the footer.
        dashboard = (Dashboard) getActivity();
        dashboard.heading2.setText("Prepaid Recharge");
        dashboard.heading2.setTextSize(16);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(params);
        dashboard.footer.setVisibility(View.GONE);
        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        // The key is read under the name "authoKey" and later sent as the Authentication header in
        // submit.
        authKey = preferences.getString("authoKey",null);

        // Operators must be loaded before the argument check below, because that check searches
        // operator_list for the passed id.
        getOperator();
        // When an "id" argument is given, the spinner moves to the row whose operatorId matches
        // it. For ids [A, B, C] and id B, the selection becomes 1. If several rows match, the last
        // one wins; if none match, the default selection stays.
        if(getArguments() != null){
            String check = getArguments().getString("id");
            for(int i=0;i<operator_list.size();i++){
                if(operator_list.get(i).get("operatorId").equals(check)){
                    operatorSpinner.setSelection(i);
                }
            }
        }

        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Checks run in order: empty, then shorter than 10 characters, then network. Only
                // a lower bound is checked, so a 12-character entry passes.
                if(mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                }
                else if(mobileNumber.length() < 10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))){
                    // Offers receives the number, the operatorId selected at that moment and a
                    // "prepaid" marker that tells it which screen sent the request.
                    Intent intent = new Intent(getActivity(),Offers.class);
                    intent.putExtra("mobile_no",mobileNumber);
                    intent.putExtra("operator_id",operatorId);
                    intent.putExtra("requestFrom","prepaid");
                    startActivity(intent);
                }
                else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with operator_list because setSpinnerInfo builds the adapter
                // from that same list.
                operatorId = operator_list.get(position).get("operatorId");
                instantPayCode = operator_list.get(position).get("instantPayCode");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        browseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browse_Plans receives the selected operator's instantPayCode; this button makes
                // no number or network check.
                Intent intent = new Intent(getActivity(),Browse_Plans.class);
                intent.putExtra("PlanCode",instantPayCode);
                intent.putExtra("searchbar","prepaid");
                startActivity(intent);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mobileNumber = mobileInput.getText().toString();
                amountValue = amount.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Uses the same number checks as the offers button and adds a non-empty amount
                // check; the value and format of the amount are not checked here.
                if(mobileNumber.length() == 0) {
                    ShowSnackbar("Please enter your mobile number.");
                }
                else if(mobileNumber.length() < 10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if(amountValue.length() == 0) {
                    ShowSnackbar("Please enter some amount.");
                }
                else if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))){
                    // The loader is shown before the PIN is entered. onResponse and onError cancel
                    // it, or leaving the PIN dialog without a PIN does.
                    loader.show();
                    dialog4.show();
                    // Listeners are reassigned on every submit click, so each click replaces the
                    // handlers set by the previous one on the shared static buttons.
                    dialog4.ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty PIN keeps the dialog open and shows a message. A non-empty
                            // PIN dismisses the dialog and starts the request. dismiss does not
                            // fire the cancel listener, so the loader stays visible until a
                            // callback cancels it.
                            if(AlertDialog4.pin.getText().toString().isEmpty()){
                                ShowSnackbar("Please enter your PIN.");
                            }
                            else {
                                dialog4.dismiss();
                                submit(AlertDialog4.pin.getText().toString());
                            }
                        }
                    });
                    // The cancel button and the close area both cancel the dialog, which fires the
                    // cancel listener below and hides the loader.
                    dialog4.cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog4.cancel();
                        }
                    });
                    dialog4.close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog4.cancel();
                        }
                    });
                    dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            loader.cancel();
                        }
                    });

                }
                else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    /**
     * Builds a custom snackbar on the Dashboard's cl view. It hides the stock text and inserts the
     * snackbar_custom layout at index 0, with the message centred in white. It needs a live
     * context and dashboard, and the network callbacks call it inside try blocks that drop any
     * exception.
     */
    private void ShowSnackbar(String message){
        Snackbar snackbar = Snackbar.make(dashboard.cl,"",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView)snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Reads every operator row whose service name is PRE-PAID. The first moveToNext positions the
     * cursor on row 0; the loop then runs getCount times and moves forward after each row, so for
     * 3 rows it reads rows 0, 1 and 2. An empty result leaves the list empty and shows "Data not
     * found." instead of filling the spinner.
     */
    private void getOperator(){
        operator_list.clear();
        String query = " SELECT * FROM operator WHERE "
                + DB.Table.Name.serviceName.toString() + " = " + "'PRE-PAID'";
        Cursor cursor = database.findCursor(query, null);
        if(cursor != null && cursor.moveToNext()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String,String> map = new HashMap<>();
                map.put("operatorId",cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorId.toString())));
                map.put("operatorName",cursor.getString(cursor.getColumnIndex(DB.Table.Name.operatorName.toString())));
                map.put("imgUrl", cursor.getString(cursor.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                map.put("instantPayCode", cursor.getString(cursor.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
                operator_list.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if(operator_list.size() > 0) {
            setSpinnerInfo();
        }
        else {
            ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo(){
        operator_adapter operator_adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(operator_adapter);
    }

    /**
     * Builds the body {"Multi": {...}} from the fields captured at the last submit click plus the
     * PIN. It posts this to the OperatorRecharge endpoint with authKey in the Authentication
     * header. A JSONException while building the body is only printed, and the request is still
     * sent.
     */
    private void submit(String pin) {
        JSONObject obj = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId",userId);
            Multi.put("operator",operatorId);
            Multi.put("mobileNumber",mobileNumber);
            Multi.put("amount",amountValue);
            Multi.put("transferPin",pin);
            Multi.put("deviceId",deviceId);
            Multi.put("tokenNumber",tokenNumber);
            obj.put("Multi",Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins string resources as http + server + "/" + folder + "/" + endpoint.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.OperatorRecharge))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // A response without "Multi", or with a response value other than
                            // "Success" or "Fail", is ignored silently. A reply missing a field
                            // shows that the payment is not confirmed.
                            if(response.has("Multi")){
                                // The Multi object is parsed again from its text. The "response"
                                // and "Message" fields must both exist, or a JSONException jumps
                                // to the not-confirmed message.
                                String responseData = new JSONObject(response.toString()).getJSONObject("Multi").toString();
                                JSONObject multi = new JSONObject(responseData);
                                String response1 = multi.getString("response");
                                String message = multi.getString("Message");
                                if(response1.equals("Success")){
                                    // The balances are stored as the server's strings; commit
                                    // writes them synchronously before the views are updated.
                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",multi.getString("utilityBalance").toString()).commit();

                                    // The balances are shown with two decimals, so a
                                    // currentBalance of "125.5" appears as 125.50.
                                    Dashboard.balance.setText(String.format("%.2f", Float.parseFloat(multi.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(multi.getString("utilityBalance").toString())));
                                    // A user who left this screen before the reply keeps the new
                                    // balances and stays on the screen they went to.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // The snackbar is shown before navigation, and any exception
                                    // it throws is dropped so that navigation still happens. The
                                    // retailer dashboard is then loaded and the back stack
                                    // cleared, so Back does not return to this form.
                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception e){}
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard)getContext()).clearBackstack();
                                }
                                else if(response1.equals("Fail")){
                                    // On "Fail" only the server message is shown, and the form
                                    // keeps its input for another try.
                                    try {
                                        ShowSnackbar(message);
                                    }
                                    catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {
                            try {
                                ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                            }
                            catch (Exception e1){}
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network and server errors hide the loader and say the payment is not
                        // confirmed.
                        loader.cancel();
                        try {
                            ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                        }
                        catch (Exception e){}
                    }
                });
    }

    /**
     * PIN entry dialog built from the dialog_pin layout. Its views are static fields, so each new
     * instance overwrites them, and outside code reaches them through the class, as the ok handler
     * does with pin.
     */
    public static class AlertDialog4 extends Dialog {

        public static Button ok,cancel;
        public static RelativeLayout rl,close;
        public static EditText pin;

        public AlertDialog4(Context context, int themeResId) {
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
