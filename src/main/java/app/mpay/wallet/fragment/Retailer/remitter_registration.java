/*
 * Registers a remitter for money transfer. The fragment collects a mobile number, name, surname
 * and pincode, checks each for emptiness, then posts them with the stored user id and token as a
 * JSON body wrapped under "Multi". The credentials are read from the "Mypreference" shared
 * preferences in onCreateView. The click handler fills the fields that submit() then reads, so
 * submit() must only run after that handler. A "Success" reply stores the returned remitter id
 * under "remId" and opens the OTP fragment, while "Fail" shows the server's message.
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

import org.json.JSONException;
import org.json.JSONObject;

public class remitter_registration extends Fragment {
    View rootView;
    EditText mobileEditText,nameEditText,surnameEditText,pincodeEditText;
    Button submitButton;
    LinearLayout rootLayout;
    Dashboard dashboard;
    CustomLoader loader;
    /**
     * Static, so the last submitted mobile number stays reachable beyond this fragment instance;
     * it is overwritten on every submit click.
     */
    public static  String getmobile;
    /**
     * remitterId comes from preferences when the view is created; the other three are copied from
     * the input fields on each click.
     */
    String remitterId,remitterName,remitterSurname,pincode;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey;


    /**
     * Builds an empty long snackbar, hides its default text view, and inserts a custom layout with
     * the centred white message at index 0. It needs rootLayout, so it only works after
     * onCreateView has run.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);

        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);

        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);

        // Index 0 places the custom view ahead of the hidden default text inside the snackbar
        // layout.
        layout.addView(snackView, 0);   // insert at first place
        snackbar.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remitter_registration, container, false);
        mobileEditText = (EditText) rootView.findViewById(R.id.rem_no);
        nameEditText = (EditText)rootView.findViewById(R.id.rem_name);
        surnameEditText = (EditText) rootView.findViewById(R.id.rem_sname);
        pincodeEditText = (EditText)rootView.findViewById(R.id.rem_pin);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.rl);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        // The host activity must be a Dashboard, or this cast throws; the heading and later
        // navigation both rely on it.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Money Transfer");
        dashboard.heading.setTextSize(16);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        // Any missing key yields null here, and the request is still sent with those values.
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId",null);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read into instance state on each click so that submit() can build
                // its body from them.
                getmobile = mobileEditText.getText().toString();
                remitterName = nameEditText.getText().toString();
                pincode = pincodeEditText.getText().toString();
                remitterSurname = surnameEditText.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                // Fields are checked in this fixed order and only the first empty one is reported.
                // For example, a filled mobile number with an empty name shows "Please enter
                // name." Only length is tested, so whitespace passes.
                if(getmobile.length()==0){
                    ShowSnackbar("Please enter mobile number.");
                }
                else if(remitterName.length()==0){
                    ShowSnackbar("Please enter name.");
                }
                else if(remitterSurname.length()==0){
                    ShowSnackbar("Please enter surname.");
                }
                else if(pincode.length()==0){
                    ShowSnackbar("Please enter pincode.");
                }
                else {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        // The loader is shown before the request, and both response callbacks
                        // cancel it.
                        loader.show();
                        submit();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return rootView;
    }

    private void submit() {
        // The body has the shape {"Multi": {userId, remitterMobile, remitterName, remitterSurname,
        // pincode, tokenNumber}}. In org.json, putting a null value removes the key, so a missing
        // preference drops that field.
        JSONObject jsonObject = new JSONObject();
        JSONObject multiObject = new JSONObject();
        try {
            multiObject.put("userId", userId);
            multiObject.put("remitterMobile",getmobile);
            multiObject.put("remitterName",remitterName);
            multiObject.put("remitterSurname",remitterSurname);
            multiObject.put("pincode",pincode);
            multiObject.put("tokenNumber", tokenNumber);
        jsonObject.put("Multi", multiObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is assembled as http + server + "/" + folder + "/" + RemitterRegister from
        // string resources. The stored authKey is sent in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" +
                getString(R.string.folder) + "/" + getString(R.string.RemitterRegister))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            // The reply must contain Multi.response and Multi.Message. If either
                            // is missing, the JSONException is caught below and nothing is shown,
                            // although the loader is already cancelled.
                            JSONObject object = new JSONObject(response.toString());
                            object = object.getJSONObject("Multi");
                            String res = object.getString("response");
                            String msg = object.getString("Message");
                            // The comparison is case-sensitive. Any value other than "Success" or
                            // "Fail" leaves the screen unchanged.
                            if (res.equals("Success")) {
                                object = object.getJSONObject("data").getJSONObject("remitter");
                                String id = object.getString("id");
                                // commit() writes synchronously, so the new remitter id is saved
                                // before any navigation begins.
                                preferences.edit().putString("remId", id).commit();
                                // A user who has left this screen stays where they went.
                                if (!isAdded()) return;
                                try{
                                   ShowSnackbar(msg);
                                }catch (Exception e){
                                }
                               // Navigation goes through the Dashboard, which swaps in the OTP
                               // fragment after the success message is shown.
                               Fragment fragment = new otp_remitter();
                                ((Dashboard) getActivity()).load_fragment(fragment);
                            } else if (res.equals("Fail")) {
                                try{
                                    ShowSnackbar(msg);
                                }catch (Exception e){
                                }
                            }
                        }catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP error only dismisses the loader; the user gets no
                        // message and can submit again.
                        loader.cancel();
                    }
                });

    }

}
