/*
 * Collects a name, mobile number, address and pin from a form, checks them when submit is clicked,
 * and posts them with the stored user id and token to an add-member endpoint. onCreateView binds
 * the views, reads credentials from the "Mypreference" store and adjusts the hosting Dashboard's
 * header, frame and footer. The click handler copies the field texts into instance fields, and
 * register() then reads those fields to build the request body. The response handler dismisses the
 * loader and, on "Success", refreshes the saved and displayed balances, shows the server message
 * and replaces the screen with Dashboard_frag_other.
 */
package app.mpay.wallet.fragment.others;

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

public class add_member extends Fragment{
    View rootView;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    /**
     * Read once in onCreateView from "Mypreference"; each is null if its key is missing, and
     * authKey comes from the key "authoKey".
     */
    String userId,tokenNumber,authKey;
    /**
     * Filled from the form on each submit click just before the checks run, so register() sends
     * what was typed at that click.
     */
    String companyName,mobileNumber,address,pincode;
    RelativeLayout snackbarParent;
    EditText mobileField,nameField,addressField,pinField;
    Dashboard dashboard;

    /**
     * Creates a long-duration Snackbar with an empty string on snackbarParent, hides its built-in
     * text view and inserts the inflated snackbar_custom view at index 0, so the message appears
     * only in the custom view, centered and white.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textview = (TextView)layout.findViewById(R.id.snackbar_text);
        textview.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(text);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackView, 0);
        snackbar.show();

    }
    /**
     * Sends {"Multi": {userId, companyName, mobileNumber, address, pincode, tokenNumber}} as the
     * JSON body; a JSONException while building is only printed, and the request is still sent
     * with whatever was put.
     */
    private void  register(){
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();
        try {
            jsonObjectBody.put("userId",userId);
            jsonObjectBody.put("companyName",companyName);
            jsonObjectBody.put("mobileNumber",mobileNumber);
            jsonObjectBody.put("address",address);
            jsonObjectBody.put("pincode",pincode);
            jsonObjectBody.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", jsonObjectBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins four string resources, http + server + "/" + folder + "/" + AddMember, and
        // authKey is sent in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) +getString(R.string.server) + "/" +getString(R.string.folder) +"/"+ getString(R.string.AddMember))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    // On a network or HTTP error the loader is dismissed and no message is shown,
                    // so the form keeps what was typed.
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
                    }

                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismissed before any parsing, so the loader closes even when the body
                        // lacks "Multi" or fails to parse.
                        loader.cancel();
                        try {
                            // A body without "Multi" is ignored with no message; JSONExceptions
                            // thrown below are caught and also ignored.
                            if (response.has("Multi")){
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject multi = jsonObject.getJSONObject("Multi");
                                String resp = multi.getString("response");
                                String Message = multi.getString("Message");
                                // On "Success" the balances are saved with commit() (synchronous)
                                // and shown in the header, for example "150.5" becomes "150.50".
                                // Message is shown, then Dashboard_frag_other is loaded.
                                if(resp.equals("Success")){
                                    preferences.edit()
                                            .putString("currentBalance", multi.getString("currentBalance").toString())
                                            .putString("utilityBalance", multi.getString("utilityBalance").toString())
                                            .commit();
                                    Dashboard.balance.setText	(String.format("%.2f",Float.parseFloat(multi.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText	(String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance").toString())));
                                }else if (!resp.equals("Fail")){
                                    // Any response value other than "Success" or "Fail" ends
                                    // handling here, with no message and no navigation.
                                    return;
                                }
                                // Reached for both "Success" and "Fail"; exceptions from showing
                                // the message are swallowed so the success navigation below still
                                // runs.
                                try {
                                    ShowSnackbar(Message);
                                }catch (Exception e){
                                }
                                // Only a successful add leaves this screen; "Fail" keeps the form
                                // so the input can be corrected and resubmitted.
                                if(resp.equals("Success")){
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard)getContext()).clearBackstack();
                                }
                            }
                        } catch (JSONException e) {
                        }

                    }
                });

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_user, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        nameField = (EditText)rootView.findViewById(R.id.name);
        mobileField = (EditText)rootView.findViewById(R.id.mobile);
        addressField = (EditText)rootView.findViewById(R.id.address);
        pinField = (EditText)rootView.findViewById(R.id.pin);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        snackbarParent = (RelativeLayout)rootView.findViewById(R.id.rl);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        // The cast requires the host activity to be Dashboard; these calls change the shared
        // activity views, setting the heading to "Add User", stretching the frame to MATCH_PARENT
        // both ways and hiding the footer.
        dashboard = (Dashboard)getActivity();
        dashboard.heading2.setText("Add User");
        dashboard.heading2.setTextSize(16.0f);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(params);
        dashboard.footer.setVisibility(View.GONE);
        // Each click re-reads all four fields, hides the keyboard and runs the checks in order;
        // the first failing check shows its message and nothing is sent.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = mobileField.getText().toString();
                companyName = nameField.getText().toString();
                address = addressField.getText().toString();
                pincode = pinField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (companyName.length()==0){
                    ShowSnackbar("Please enter name.");
                }else if (mobileNumber.length()==0){
                    ShowSnackbar("Please enter mobile number.");
                }else if (mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }else if (address.length()==0){
                    ShowSnackbar("Please enter address.");
                }else if (pincode.length()==0){
                    ShowSnackbar("Please enter pin number.");
                }else if (pincode.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else {
                    // The loader is shown and register() called only when a connection is
                    // available; the loader stays up until one of the request callbacks cancels
                    // it.
                    if (Utils.isNetworkConnectedAvail(getContext())){
                        loader.show();register();
                    }else {
                        ShowSnackbar("No Internet Connection");
                    }
                }

            }
        });

        return rootView;
    }
}
