/*
 * Runs a DTH recharge screen inside the Dashboard activity. It fills an operator spinner from the
 * local operator table, then lets the user look up subscriber details, open a plan browser, or
 * submit a recharge after entering a PIN. Credentials read from shared preferences, the operator
 * chosen in the spinner, and the number and amount read by the click handlers are all kept in
 * fields, which customer_info and submit later put into their JSON bodies. Both requests are
 * POSTed with an Authentication header to a URL built from string resources. Their replies are
 * read from a "Multi" object whose "response" value picks the Success or Fail branch. A successful
 * recharge stores the new balances, shows them on the dashboard and replaces this screen with the
 * retailer dashboard.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by Dashboard: onCreateView casts getActivity() to it, and later code uses its
 * heading, frame, footer, balance views and the cl view that snackbars attach to.
 */
public class dth extends Fragment {
    RelativeLayout offerLayout,browseLayout,baseLayout;
    View rootView;
    Dashboard dashboard;
    Spinner operatorSpinner;
    EditText numberField;
    /**
     * Request inputs shared between handlers and requests: userId, tokenNumber and authKey come
     * from preferences, operatorId and instantPayCode from the spinner listener, and mobileNumber
     * and amountValue from the click handlers; each stays null until its source has run.
     */
    String deviceId,userId,authKey,tokenNumber, operatorId,instantPayCode,mobileNumber,amountValue;
    CustomLoader loader;
    Button submitButton;
    SharedPreferences preferences;
    /**
     * Static, so it holds the PIN dialog of whichever fragment instance ran onCreateView last.
     */
    public static AlertDialog4 dialog4;
    private AlertDialog dialog;
    DB database;
    /**
     * Static, so the amount field can be reached from outside the fragment; it points at the view
     * from the latest onCreateView.
     */
    public static EditText amount;
    /**
     * Each entry is a map with operatorId, operatorName, imgUrl and instantPayCode keys, and
     * spinner positions index into it; being static, it is shared by every instance of the
     * fragment.
     */
    public static ArrayList<HashMap<String,String>> operator_list = new ArrayList<>();

    /**
     * Shows msg in a long Snackbar anchored on the dashboard's cl view, using the snackbar_custom
     * layout instead of the built-in text; it needs getContext() and dashboard, so submit's
     * callbacks wrap each call in a try block.
     */
    private void ShowSnackbar(String msg) {

        Snackbar s = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) s.getView();
        TextView tv1 = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        tv1.setVisibility(View.INVISIBLE);// hide text

        View snackbarView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView icon = (ImageView) snackbarView.findViewById(R.id.image);
        TextView tv = (TextView) snackbarView.findViewById(R.id.tv);//custom text view
        tv.setText(msg);// msg string parameter
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbarLayout.setPadding(10, 0, 0, 0);
        // Inserted at index 0 so the custom view comes before the hidden built-in text in the
        // snackbar layout.
        snackbarLayout.addView(snackbarView, 0);
        s.show();

    }

    /**
     * Fetches subscriber details for the entered number and selected operator and shows them in
     * the detail dialog; the caller has already validated mobileNumber and shown the loader, and
     * both the reply and error paths cancel it.
     */
    private void customer_info(){
        JSONObject jsonObject = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId", userId);
            Multi.put("operator", operatorId);
            Multi.put("mobileNumber", mobileNumber);
            Multi.put("tokenNumber",tokenNumber);
            // The fields are nested under a "Multi" key, the same envelope the reply is read from.
            jsonObject.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is http + server + "/" + folder + "/" + endpoint, all string resources; submit
        // builds its URL the same way.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.DthCusomerInfo))
                .addJSONObjectBody(jsonObject)//passing json object in the body
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try  {
                            // A reply without "Multi" changes nothing beyond the loader already
                            // being cancelled.
                            if (response.has("Multi") == true) {
                                // A missing "response" or "Message" key throws JSONException,
                                // which the outer catch only logs.
                                JSONObject jsonObject2 = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseVal = jsonObject2.getString("response");
                                String msg = jsonObject2.getString("Message");
                                if (responseVal.equals("Success")){
                                    JSONArray array = jsonObject2.getJSONArray("records");
                                    // Every record is written into the same dialog, so with
                                    // several records the last one's values stay visible; an empty
                                    // array shows no dialog.
                                    for (int i=0;i<array.length();i++){
                                        JSONObject object = array.getJSONObject(i);
                                        String recharge = object.getString("MonthlyRecharge");
                                        String balance = object.getString("Balance");
                                        String name = object.getString("customerName");
                                        String status = object.getString("status");
                                        String date = object.getString("NextRechargeDate");
                                        String plan = object.getString("planname");

                                        loader.cancel();
                                        dialog.show();
                                        // These static labels belong to the AlertDialog
                                        // constructed last, which is dialog unless another
                                        // instance of the fragment was created after this one.
                                        AlertDialog.name.setText("Name - "+name);
                                        AlertDialog.balance.setText("Balance - "+balance);
                                        AlertDialog.recharge.setText("Monthly Recharge - "+recharge);
                                        AlertDialog.status.setText("Status - "+status);
                                        AlertDialog.date.setText("Recharge Date - "+date);
                                        AlertDialog.plan.setText("Plan - "+plan);

                                        // The OK listener is attached again for each record; it
                                        // only dismisses, because nothing else needs undoing.
                                        AlertDialog.ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }

                                else if (responseVal.equals("Fail")) {
                                    // Only "Success" and "Fail" are handled; any other response
                                    // value leaves the screen unchanged. No toast once the user has
                                    // left this screen.
                                    if (isAdded()) {
                                        Utils.showToast(getContext(),msg,1000);
                                    }

                                }
                            }}
                        catch (JSONException e) { e.printStackTrace();  }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures only hide the loader; no message is shown.
                        loader.cancel();

                    }
                });
    }

    /**
     * Loads the DTH operators from the local database into operator_list and binds them to the
     * spinner, or shows a snackbar when none exist.
     */
    private void getOperator(){

        // Cleared first because the list is static and this runs on every onCreateView, so entries
        // would otherwise be duplicated.
        operator_list.clear();
        // Matches rows whose service name column equals the literal 'DTH'.
        String sql =" SELECT * FROM operator WHERE "+ DB.Table.Name.serviceName.toString()+" = "+"'DTH'";
        Cursor c = database.findCursor(sql,null);
        // The first moveToNext lands on row one; the loop then reads getCount rows, advancing
        // after each, so for 3 rows it reads rows 0, 1 and 2, and the final move leaves the cursor
        // past the end.
        if (c != null && c.moveToNext()) {
            for (int i = 0; i < c.getCount(); i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("operatorId", c.getString(c.getColumnIndex(DB.Table.Name.operatorId.toString())));
                item.put("operatorName", c.getString(c.getColumnIndex(DB.Table.Name.operatorName.toString())));
                item.put("imgUrl", c.getString(c.getColumnIndex(DB.Table.Name.imgUrl.toString())));
                item.put("instantPayCode", c.getString(c.getColumnIndex(DB.Table.Name.instantPayCode.toString())));
                operator_list.add(item);
                c.moveToNext();
            }
        }
        c.close();
        if(operator_list.size()>0){
            setSpinnerInfo();
        }
        else {
           ShowSnackbar("Data not found.");
        }
    }

    private void setSpinnerInfo(){

        // The adapter gets the shared list itself, so spinner positions line up with operator_list
        // indices.
        operator_adapter adapter = new operator_adapter(getContext(), operator_list);
        operatorSpinner.setAdapter(adapter);
    }

    /**
     * Builds the screen, adjusts the dashboard for it, loads operators and credentials, applies
     * any preselected operator and attaches the click and selection handlers.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dth, container, false);

        // Replaces the app's SERIF default font with the bundled Open Sans file.
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/open-sans.regular.ttf");
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        operatorSpinner = (Spinner)rootView.findViewById(R.id.operator);
        baseLayout = (RelativeLayout)rootView.findViewById(R.id.rl);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        numberField = (EditText)rootView.findViewById(R.id.number);
        amount = (EditText)rootView.findViewById(R.id.amount);
        browseLayout = (RelativeLayout)rootView.findViewById(R.id.browse);
        offerLayout = (RelativeLayout)rootView.findViewById(R.id.our_offer);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        database = new DB(getContext());
        deviceId = Utils.getDeviceID(getContext());
        dashboard = (Dashboard) getActivity();
        dashboard.heading2.setText("DTH Recharge");
        dashboard.heading2.setTextSize(16);

        // The frame is made to fill its parent and the footer is hidden while this screen is
        // shown.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(relativeParams);
        dashboard.footer.setVisibility(View.GONE);
        dialog4 = new AlertDialog4(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // A missing key yields null for that field, and the null is passed on to the request
        // bodies or the header.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        // Must run before the argument check below, which searches operator_list for the requested
        // operator.
        getOperator();

        if (getArguments()!=null){

            // An "id" argument preselects the spinner row whose operatorId matches; if no row
            // matches, the default selection stays, and if several match, the last one wins.
            String operatorId2 = getArguments().getString("id");
            for (int i=0;i<operator_list.size();i++){

                if (operator_list.get(i).get("operatorId").equals(operatorId2)){
                    operatorSpinner.setSelection(i);

                }
            }
        }
        
        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup needs only the number, so the amount field is not read here.
                mobileNumber = numberField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // The number must be 6 to 16 characters long: 5 characters fail the check below
                // and 16 pass.
                if (mobileNumber.length()==0){
                     ShowSnackbar("Please enter your mobile number.");
                }
                else if (mobileNumber.length()<6 || mobileNumber.length() > 16){
                    ShowSnackbar("Please enter a valid customer Id.");
                }
                else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader stays up until customer_info's reply or error cancels it.
                        loader.show();
                        customer_info();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // The only place operatorId and instantPayCode are set; the requests and the plan browser
        // read these fields, so they always follow the current spinner position.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                operatorId = operator_list.get(position).get("operatorId");
                instantPayCode = operator_list.get(position).get("instantPayCode");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the plan browser for the selected operator's code, with "dth" passed as the
        // searchbar extra.
        browseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), Browse_Plans.class);
                // Still null if the spinner has not yet reported a selection.
                intent.putExtra("PlanCode",instantPayCode);
                intent.putExtra("searchbar","dth");
                startActivity(intent);
            }
        });

        // Validates the number and amount, then asks for the transaction PIN before submit sends
        // the recharge.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = numberField.getText().toString();
                amountValue = amount.getText().toString();

                // The amount is only checked for being non-empty; any such text is sent exactly as
                // typed.
                if (mobileNumber.length()==0){
                    ShowSnackbar("Please enter your customer Id.");
                }
                else if (mobileNumber.length()<6 || mobileNumber.length() > 16){
                    ShowSnackbar("Please enter a valid customer Id.");
                }
                else if (amountValue.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }
                else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {

                        // The loader is shown before the PIN dialog and is cancelled by a
                        // recharge response or error, or when the PIN dialog is left without a PIN.
                        loader.show();
                        // Listeners are attached after showing, on the static views of the PIN
                        // dialog constructed last.
                        dialog4.show();
                        AlertDialog4.ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // An empty PIN keeps the dialog open, with the loader still shown
                                // behind it.
                                if (AlertDialog4.pin.getText().toString().isEmpty()) {
                                    ShowSnackbar("Please enter your PIN.");
                                } else {
                                    // Dismissed rather than cancelled, so the cancel listener does
                                    // not hide the loader while the recharge request is in flight.
                                    dialog4.dismiss();
                                    submit(AlertDialog4.pin.getText().toString());
                                }
                            }
                        });

                        AlertDialog4.cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling fires the cancel listener below, which hides the
                                // loader.
                                dialog4.cancel();
                            }
                        });

                        AlertDialog4.close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog4.cancel();
                            }
                        });

                        // Also runs on a back press, since that cancels a cancelable Dialog, so
                        // the loader never stays up over an abandoned PIN prompt.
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
            }
        });
        return rootView;
    }

    /**
     * Sends the recharge with the entered PIN and applies the server's reply; the loader shown by
     * the submit handler is cancelled on the reply and on error.
     */
    private void submit(String transaction){

        JSONObject jsonObject = new JSONObject();
        JSONObject Multi = new JSONObject();
        // The body carries the same user, operator, number and token fields as customer_info, plus
        // the amount, the PIN and the device id.
        try {
            Multi.put("userId", userId);
            Multi.put("operator", operatorId);
            Multi.put("mobileNumber", mobileNumber);
            Multi.put("amount", amountValue);
            Multi.put("transferPin", transaction);
            Multi.put("deviceId", deviceId);
            Multi.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OperatorRecharge))
                .addJSONObjectBody(jsonObject)//passing json object in the body
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try  {
                            // A reply without "Multi" changes nothing on screen.
                            if (response.has("Multi") == true) {
                                JSONObject jsonObject2 = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseVal = jsonObject2.getString("response");
                                String msg = jsonObject2.getString("Message");
                                if (responseVal.equals("Success")){
                                    // Balances are stored before any view work, so they persist
                                    // even if the fragment has gone when the reply arrives.
                                    String balance = jsonObject2.getString("currentBalance").toString();
                                    String ubalance = jsonObject2.getString("utilityBalance").toString();
                                    // commit writes synchronously, so the values are saved before
                                    // the dashboard is updated.
                                    preferences.edit().putString("currentBalance",balance).
                                            putString("utilityBalance",ubalance).commit();
                                    // The values are parsed as float and shown to two decimals,
                                    // for example "1234.5" becomes "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject2.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject2.getString("utilityBalance").toString())));

                                    // A user who left this screen before the reply keeps the new
                                    // balances and stays on the screen they went to.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Snackbar failures are swallowed so the navigation below
                                    // still runs. The retailer dashboard then replaces this screen
                                    // and the back stack is cleared, so Back cannot return to the
                                    // finished recharge.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }


                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard)getContext()).clearBackstack();
                                }
                                else if (responseVal.equals("Fail")) {
                                    // On "Fail" only the message is shown; the number and amount
                                    // stay filled in for another try.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {

                                    }

                                }
                            }}
                        catch (JSONException e) {
                            // A malformed reply leaves the outcome unknown, so the user is pointed
                            // to the history rather than told the recharge failed.
                            try {
                                ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                            } catch (Exception e1) {

                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failure after sending also leaves the outcome unknown, so it shows the
                        // same message as a malformed reply.
                        loader.cancel();
                        try {
                            ShowSnackbar("Payment not confirmed. Please check your recharge history.");
                        } catch (Exception e) {

                        }

                    }
                });
    }

    /**
     * PIN entry dialog whose constructor stores its views in static fields, so each new instance
     * replaces the views the fragment attaches its listeners to.
     */
    public static class AlertDialog4 extends Dialog {

        public static Button ok,cancel;
        public static EditText pin;
        public static RelativeLayout rl,close;

        public AlertDialog4(Context context, int theme) {
            super(context, theme);
            // setContentView must come first, so that findViewById can find the views below.
            this.setContentView(R.layout.dialog_pin);
            ok = (Button)findViewById(R.id.ok_btn);
            pin = (EditText)findViewById(R.id.pin);
            cancel = (Button)findViewById(R.id.cancel);
            rl = (RelativeLayout)findViewById(R.id.rl);
            close = (RelativeLayout)findViewById(R.id.close_btn);
        }
    }

    /**
     * Subscriber detail dialog built on dialog_dth_detail; like AlertDialog4, it exposes its views
     * through static fields that each new instance overwrites.
     */
    public static class AlertDialog extends Dialog {

        public static Button ok;
        public static TextView name,balance,date,recharge,plan,status;

        public AlertDialog(Context context, int theme) {
            super(context, theme);
            this.setContentView(R.layout.dialog_dth_detail);

            name = (TextView)findViewById(R.id.name);
            date = (TextView)findViewById(R.id.date);
            balance = (TextView)findViewById(R.id.balance);
            recharge = (TextView)findViewById(R.id.monthly_rec);
            status = (TextView)findViewById(R.id.status);
            plan = (TextView)findViewById(R.id.plan);
            ok = (Button)findViewById(R.id.ok_btn);

        }
    }
}
