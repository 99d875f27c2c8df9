/*
 * Registers a new beneficiary for the current remitter, then refreshes the beneficiary list and
 * moves to the next screen. The click handler in onCreateView validates the four inputs, shows the
 * loader and calls submit. On a "Success" reply, submit shows the server message and calls
 * getbeneficiarylist. That method rebuilds remitter_number.Beneficiary_list and loads
 * beneficiary_list, or loads remitter_registration on "Fail". Both requests wrap their body in a
 * "Multi" object and send authKey as the Authentication header.
 */
package app.mpay.wallet.fragment.Retailer;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class add_beneficiary extends Fragment {

    View rootView;

    SharedPreferences preferences;

    Dashboard dashboard;

    /**
     * Read from the "Mypreference" shared preferences in onCreateView, and each is null if its key
     * was never stored. JSONObject.put removes the mapping for a null value, so a null here leaves
     * that key out of the request body.
     */
    String userId, tokenNumber, authKey, remitterId;

    CustomLoader loader;

    EditText beneficiaryNameEditText, mobileEditText, accountEditText, ifscEditText;

    LinearLayout snackbarAnchor, formLayout;

    Button submitButton;

    /**
     * Overwritten from the input fields on each submit click, before validation runs; submit
     * builds its request from these copies, not from the views.
     */
    String beneficiaryName, mobileNumber, accountNumber, ifscCode;

    /**
     * Makes a long snackbar on snackbarAnchor with empty built-in text and hides that text view.
     * It then inserts an inflated snackbar_custom view at index 0 of the snackbar layout, so the
     * message appears as centred white text. Callers inside response handlers wrap it in a
     * try/catch that ignores any exception.
     */
    private void ShowSnackbar(String message) {

        Snackbar snackbar = Snackbar.make(snackbarAnchor, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        TextView textView;
        ImageView imageView;
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackview = mInflater.inflate(R.layout.snackbar_custom, null);

        imageView = (ImageView) snackview.findViewById(R.id.image);
        textView = (TextView) snackview.findViewById(R.id.tv);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);
        snackbar.show();
    }

    /**
     * Posts userId, remitter_number.getmobile and tokenNumber to the remitter details endpoint. A
     * "Success" reply stores the remitter id, refills the shared beneficiary list and opens
     * beneficiary_list. A "Fail" reply opens remitter_registration. Any other response value
     * leaves the screen as it is.
     */
    private void getbeneficiarylist() {

        JSONObject multi_obj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {

            obj.put("userId", userId);
            obj.put("remitterMobile", remitter_number.getmobile);
            obj.put("tokenNumber", tokenNumber);
            multi_obj.put("Multi", obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterDetails))
                .addJSONObjectBody(multi_obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();
                        loader.cancel();

                        // Clearing happens before parsing, so a parse error partway through leaves
                        // the list empty or holding only the entries added before the error.
                        if (remitter_number.Beneficiary_list != null) {
                            remitter_number.Beneficiary_list.clear();
                        }
                        try {
                            // All fields sit under the "Multi" envelope. A missing key ends
                            // parsing in the catch below, which shows a message with no screen
                            // change.
                            JSONObject obj = new JSONObject(response.toString()).getJSONObject("Multi");
                            String Response = obj.getString("response");

                            if (Response.equals("Success")) {

                                JSONObject Data_Obj = obj.getJSONObject("data");

                                JSONObject Remitter_obj = Data_Obj.getJSONObject("remitter");
                                // Saved under "remId", the key onCreateView reads into remitterId,
                                // so the next visit to this screen sends this id with its
                                // registration.
                                String Remitter_id = Remitter_obj.getString("id");

                                //remitter id
                                preferences.edit().putString("remId",Remitter_id).commit();

                                JSONArray Beneficiary_array = Data_Obj.getJSONArray("beneficiary");
                                // Each entry becomes a map of eleven string fields. getString
                                // throws if any one field is absent, which ends the loop and jumps
                                // to the catch; maps added before that entry stay in the list.
                                for (int j = 0; j < Beneficiary_array.length(); j++) {
                                    JSONObject Beneficiary_obj = Beneficiary_array.getJSONObject(j);
                                    HashMap<String, String> bmap = new HashMap<>();

                                    bmap.put("id", Beneficiary_obj.getString("id"));
                                    bmap.put("name", Beneficiary_obj.getString("name"));
                                    bmap.put("mobile", Beneficiary_obj.getString("mobile"));
                                    bmap.put("account", Beneficiary_obj.getString("account"));
                                    bmap.put("bank", Beneficiary_obj.getString("bank"));
                                    bmap.put("status", Beneficiary_obj.getString("status"));
                                    bmap.put("last_success_date", Beneficiary_obj.getString("last_success_date"));
                                    bmap.put("last_success_name", Beneficiary_obj.getString("last_success_name"));
                                    bmap.put("last_success_imps", Beneficiary_obj.getString("last_success_imps"));
                                    bmap.put("ifsc", Beneficiary_obj.getString("ifsc"));
                                    bmap.put("imps", Beneficiary_obj.getString("imps"));

                                    remitter_number.Beneficiary_list.add(bmap);
                                }

                                // beneficiary_list reads remitter_number.Beneficiary_list
                                // directly, so the list has to be filled before this fragment is
                                // loaded. A user who has left this screen stays where they went.
                                if (!isAdded()) return;
                                Fragment fragment = new beneficiary_list();
                                ((Dashboard) getContext()).load_fragment(fragment);

                            }  else if (Response.equals("Fail")) {

                                if (!isAdded()) return;
                                Fragment fragment = new remitter_registration();
                                ((Dashboard) getContext()).load_fragment(fragment);

                            }
                        } catch (JSONException e) {
                            try {
                                ShowSnackbar("Something went wrong. Please try again.");
                            } catch (Exception k) {
                            }
                        }
                    }

                    // A network or HTTP error only hides the loader; no message is shown and the
                    // form keeps its input.
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }

                });
    }

    /**
     * Sends the form copies with userId, remitterId and tokenNumber to the beneficiary
     * registration endpoint. The click handler has already shown the loader, and both callbacks
     * cancel it.
     */
    private void submit() {
        JSONObject multi_obj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId",userId);
            obj.put("remitterId",remitterId);
            obj.put("beneficiaryName",beneficiaryName);
            obj.put("mobileNumber",mobileNumber);
            obj.put("ifsc",ifscCode);
            obj.put("accountNumber",accountNumber);
            obj.put("tokenNumber",tokenNumber);
            multi_obj.put("Multi",obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.BeneficiaryRegistration))
                .addJSONObjectBody(multi_obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();
                        loader.cancel();


                        try {
                            // A reply missing "Multi", "response" or "Message" falls into the
                            // empty catch below. The loader is already hidden by then, and the
                            // user sees no message.
                            JSONObject obj = new JSONObject(response.toString()).getJSONObject("Multi");

                            String Response = obj.getString("response");

                            if (Response.equals("Success")) {

                                String Message = obj.getString("Message");
                                try {
                                    ShowSnackbar(Message);
                                } catch (Exception e) {

                                }
                                // The reload then navigates to the list screen, so a successful
                                // registration is followed by a second request, unless the user
                                // has left this screen.
                                if (!isAdded()) return;
                                getbeneficiarylist();

                            } else if (Response.equals("Fail")) {

                                // On "Fail" only the server's message is shown; the form stays
                                // filled so the user can correct it and submit again.
                                String Message = obj.getString("Message");
                                try {
                                    ShowSnackbar(Message);
                                } catch (Exception e) {

                                }

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                    }
                });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_beneficiary, container, false);

        beneficiaryNameEditText = (EditText)rootView.findViewById(R.id.bname);
        mobileEditText = (EditText)rootView.findViewById(R.id.mobile);
        accountEditText = (EditText)rootView.findViewById(R.id.acc);
        ifscEditText = (EditText)rootView.findViewById(R.id.ifsc);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        snackbarAnchor = (LinearLayout) rootView.findViewById(R.id.rl);
        formLayout = (LinearLayout)rootView.findViewById(R.id.ll);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        // The host activity must be a Dashboard; its shared heading view is retitled for this
        // screen, and load_fragment on it is later used for navigation.
        dashboard = (Dashboard)getActivity();
        dashboard.heading.setText("Add Beneficiary");
        dashboard.heading.setTextSize(16);

        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);

        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The value stored under the "authoKey" key becomes the Authentication header of both
        // requests in this fragment.
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId",null);

        // Any touch on the form background hides the keyboard. Returning true consumes the event,
        // so the touch is not passed further.
        formLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                beneficiaryName = beneficiaryNameEditText.getText().toString();
                mobileNumber = mobileEditText.getText().toString();
                accountNumber = accountEditText.getText().toString();
                ifscCode = ifscEditText.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Checks run in order and only the first failure is shown: an empty name with an
                // empty mobile shows just the name message. Lengths are not trimmed, so spaces
                // count as characters. The mobile check rejects only lengths under 10, so "98765"
                // stops there while an 11-digit entry passes.
                if(beneficiaryName.length()==0){
                    ShowSnackbar("Please enter beneficiary name.");
                }else if(mobileNumber.length()==0){
                    ShowSnackbar("Please enter mobile number.");
                }else if(accountNumber.length()==0){
                    ShowSnackbar("Please enter account number.");
                }else if(mobileNumber.length()<10){
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }else if(accountNumber.length()==0){
                    ShowSnackbar("Please enter some amount.");
                }else if(ifscCode.length()==0){
                    ShowSnackbar("Please enter IFSC.");
                }else if(Utils.isNetworkConnectedAvail(getContext())){

                    //API call
                    loader.show();
                    submit();

                }else{
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });
        return rootView;
    }
}
