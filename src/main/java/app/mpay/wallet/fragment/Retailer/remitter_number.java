/*
 * Asks for a remitter's mobile number and looks it up on the server before a money transfer. If
 * the stored outletId is "0", the screen loads otp_outletid straight away with a "_from" argument.
 * On submit, the number goes into the static getmobile and getbeneficiarylist posts it. A
 * "Success" reply saves the remitter id, fills the static Beneficiary_list and opens
 * beneficiary_list, while "Fail" opens remitter_registration. Both static fields stay readable
 * after this fragment is gone.
 */
package app.mpay.wallet.fragment.Retailer;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class remitter_number extends Fragment {

    View rootView;
    EditText mobileInput;
    Button submitButton;
    LinearLayout contentLayout;
    Dashboard dashboard;
    SharedPreferences preferences;
    CustomLoader loader;
    String userId,tokenNumber,authKey,remitterId,outletId;
    /**
     * Set on each submit click and sent as remitterMobile; it is public and static, so it outlives
     * this fragment.
     */
    public static String getmobile;
    /**
     * Each map holds the eleven keys copied in onResponse. The list is cleared on every reply
     * before parsing, whatever the reply contains.
     */
    public static ArrayList<HashMap<String, String>> Beneficiary_list = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_mobile_number,container,false);
        mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        submitButton = (Button) rootView.findViewById(R.id.submit);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.rl);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);

        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);

        preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId",null);
        outletId = preferences.getString("outletId",null);

        // outletId must be present in preferences, because contentEquals is called on it. A value
        // of "0" loads otp_outletid with "_from" set to "moneyTRansfer". The rest of onCreateView
        // still runs and the view is still returned.
        if(outletId.contentEquals("0")){
            Bundle bundle1 = new Bundle();
            bundle1.putString("_from","moneyTRansfer");
            Fragment fragment = new otp_outletid();
            fragment.setArguments(bundle1);
            ((Dashboard)getActivity()).load_fragment(fragment);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmobile = mobileInput.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Only an empty number is rejected here. Unlike the prepaid screen there is no
                // length check, so any non-empty entry is looked up.
                if(getmobile.length() == 0){
                    ShowSnackbar("Please enter mobile number.");
                }
                else if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                    // The loader is shown before the request, and both callbacks hide it as their
                    // first step.
                    loader.show();
                    getbeneficiarylist();
                }
                else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        return rootView;
    }

    /**
     * Same custom snackbar as the prepaid screen, but anchored on this fragment's contentLayout.
     */
    private void ShowSnackbar(String message){
        Snackbar snackbar = Snackbar.make(contentLayout,"",Snackbar.LENGTH_LONG);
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
     * Posts {"Multi": {userId, remitterMobile, tokenNumber}} to the RemitterDetails endpoint with
     * authKey in the Authentication header. A JSONException while building the body is only
     * printed.
     */
    public void getbeneficiarylist() {
        JSONObject obj = new JSONObject();
        JSONObject Multi = new JSONObject();
        try {
            Multi.put("userId",userId);
            Multi.put("remitterMobile",getmobile);
            Multi.put("tokenNumber",tokenNumber);
            obj.put("Multi",Multi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterDetails))
                .addJSONObjectBody(obj)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The list is cleared before parsing, so a reply that cannot be read
                        // leaves it empty rather than holding the previous remitter's
                        // beneficiaries.
                        if(Beneficiary_list !=null){
                            Beneficiary_list.clear();
                        }
                        try {
                            // A missing field (Multi, response, data, remitter, id, beneficiary or
                            // any beneficiary key) throws JSONException. The catch is empty, so
                            // the user only sees the loader close.
                            JSONObject multi = new JSONObject(response.toString()).getJSONObject("Multi");
                            String response1 = multi.getString("response");
                            if(response1.equals("Success")){
                                JSONObject data = multi.getJSONObject("data");
                                JSONObject remitter = data.getJSONObject("remitter");

                                String id = remitter.getString("id");
                                // The remitter id is committed before the beneficiaries are
                                // parsed, so it stays saved even if a later field is missing.
                                preferences.edit().putString("remId",id).commit();

                                JSONArray beneficiary = data.getJSONArray("beneficiary");
                                // Entries are added in server order. If the third entry lacks a
                                // key, the first two stay in the list and no navigation happens.
                                for(int i=0;i<beneficiary.length();i++){
                                    JSONObject beneficiary1 = beneficiary.getJSONObject(i);
                                    HashMap<String,String> map = new HashMap<>();
                                    map.put("id",beneficiary1.getString("id"));
                                    map.put("name",beneficiary1.getString("name"));
                                    map.put("mobile",beneficiary1.getString("mobile"));
                                    map.put("account",beneficiary1.getString("account"));
                                    map.put("bank",beneficiary1.getString("bank"));
                                    map.put("status",beneficiary1.getString("status"));
                                    map.put("last_success_date",beneficiary1.getString("last_success_date"));
                                    map.put("last_success_name",beneficiary1.getString("last_success_name"));
                                    map.put("last_success_imps",beneficiary1.getString("last_success_imps"));
                                    map.put("ifsc",beneficiary1.getString("ifsc"));
                                    map.put("imps",beneficiary1.getString("imps"));
                                    Beneficiary_list.add(map);
                                }
                                // Navigation happens only after every beneficiary has been added,
                                // and only while this screen is still shown.
                                if (!isAdded()) return;
                                Fragment fragment = new beneficiary_list();
                                ((Dashboard)getContext()).load_fragment(fragment);
                            }
                            else if(response1.equals("Fail")){
                                // A "Fail" reply opens remitter_registration. Any other response
                                // value only closes the loader.
                                if (!isAdded()) return;
                                Fragment fragment = new remitter_registration();
                                ((Dashboard)getContext()).load_fragment(fragment);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or server errors close the loader without showing any message.
                        loader.cancel();
                    }
                });
    }

}
