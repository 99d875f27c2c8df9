/*
 * Lets a user set a new PIN in two steps inside the Profile_manager activity. A tap on the send
 * view posts userId and tokenNumber to the PinOtp endpoint and shows the server's message. The
 * submit button then checks the code and new-PIN fields and posts them to UpdatePin. Both requests
 * use the session values loaded from "Mypreference" in onCreateView, the same Multi wrapper and
 * the Authentication header. This class keeps no state linking the two steps, so submit only
 * requires the code field to be non-empty.
 */
package app.mpay.wallet.fragment.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.mpay.wallet.R;
import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Activity.Profile_manager;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class change_pin extends Fragment {

    View rootView;
    RelativeLayout rootLayout;

    Button submitButton;
    CustomLoader loader;


    EditText oldPinInput;
    EditText newPinInput;
    EditText confirmPinInput;


    /**
     * These fields are filled at each submit click: otpValue from the oldP input, and newPassword
     * and confirmPassword from newP and confirmP. update_password sends them from here.
     */
    String otpValue;
    String newPassword;
    String confirmPassword;
    /**
     * This is the "send" view, and a tap on it starts SendOTP.
     */
    TextView sendOtpView;
    String userType;

    String userId;
    String tokenNumber;
    String authKey;
    SharedPreferences preferences;


    Profile_manager profileActivity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_pin , container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        // Cast before any listener is set, and the cast fails under any other host activity.
        // ShowSnackbar anchors every message to this activity's cl view.
        profileActivity = (Profile_manager) getActivity();

        submitButton = (Button)rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        oldPinInput = (EditText) rootView.findViewById(R.id.oldP);
        newPinInput = (EditText)rootView.findViewById(R.id.newP);
        confirmPinInput = (EditText)rootView.findViewById(R.id.confirmP);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rl);
        sendOtpView = (TextView)rootView.findViewById(R.id.send);



         preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
         userId              =preferences.getString("userId",null);
         tokenNumber     =preferences.getString("tokenNumber",null);
         // The store key is spelled "authoKey", and both requests send its value as the
         // Authentication header.
         authKey                 =preferences.getString("authoKey",null);
         userType                 =preferences.getString("userType",null);

        // Each online tap shows the loader and starts a fresh OTP request, so repeated taps send
        // repeated requests. Offline, a tap only shows a snackbar.
        sendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isNetworkConnectedAvail(getContext())){
                    loader.show();
                    SendOTP();
                }else{
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                otpValue = oldPinInput.getText().toString();
                newPassword = newPinInput.getText().toString();
                confirmPassword = confirmPinInput.getText().toString();
                // Rules run in this order, reporting only the first failure: empty code, empty new
                // value, empty repeat, mismatch. There is no length rule, so a new value of "7"
                // repeated as "7" is accepted and sent.
                if(otpValue.length()==0)
                {
                    ShowSnackbar("Please enter OTP.");
                }
                else if (newPassword.length()==0)
                {
                    ShowSnackbar("Please enter new password.");
                }
                else if(confirmPassword.length()==0)
                {
                    ShowSnackbar("Please enter new password again.");
                }

                else if(!newPassword.contentEquals(confirmPassword))
                {
                    ShowSnackbar("Password do not matched.");
                }



                else{
                    // Offline, nothing is sent. Online, the loader stays up until a reply handler
                    // in update_password cancels it.
                    if(Utils.isNetworkConnectedAvail(getContext())){
                        loader.show();
                        update_password();
                    }else{
                        ShowSnackbar("No Internet Connection.");
                    }
                }


            }
        });


        return rootView;

    }
    /**
     * Posts {"Multi": {userId, tokenNumber}} to PinOtp. Both Success and Fail replies show only
     * the server's Message, and nothing else on screen changes.
     */
    private void SendOTP()
    {
        final JSONObject jsonBody = new JSONObject();

        final JSONObject jasonMulti = new JSONObject();

        try{
            jasonMulti.put("userId", userId);

            jasonMulti.put("tokenNumber", tokenNumber);

            jsonBody.put("Multi", jasonMulti);
            Log.d("kok----",jsonBody+"====");
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        // The URL is joined from string resources as http + server + "/" + folder + "/" + PinOtp.
        String build_url=getString(R.string.http)+getString(R.string.server) + "/"+getString(R.string.folder)+"/"+ getString(R.string.PinOtp);
        Log.d("kok----",build_url+"====");
        AndroidNetworking.post(build_url)
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cancelled first, so the loader closes even when the reply lacks Multi or
                        // fails to parse.
                        loader.cancel();
                        Log.d("kok----",response+"====");
                        try {
                            // A missing Multi object, or a response value other than "Success" or
                            // "Fail", leaves the screen unchanged. A missing Message field throws
                            // JSONException, which the outer catch absorbs.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String responseJson = (jsonObject1.getString("response"));
                                if (responseJson.equals("Success")) {

                                    String msg = jsonObject1.getString("Message");


                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception pe) {

                                    }
                                }
                                else if(responseJson.equals("Fail")) {

                                    String msg = jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception pe) {

                                    }

                                }


                            }
                        } catch (JSONException e) {
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        // A network or HTTP error closes the loader and is only logged, so the
                        // user sees no message and can tap send again.
                        loader.cancel();
                        Log.d("kok----",anError+"====");
                    }
                });

    }
    /**
     * Builds a long snackbar with empty text on profileActivity.cl and hides its built-in label.
     * It then adds the snackbar_custom layout as the first child, so the message appears centered
     * in white.
     */
    private void ShowSnackbar(String text)
    {

        Snackbar snackbar = Snackbar.make(profileActivity.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hide the default snackbar text; the custom layout shows the message instead
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        View customSnackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) customSnackView.findViewById(R.id.image);

        TextView textView1 = (TextView)customSnackView.findViewById(R.id.tv);
        textView1.setText(text);

        textView1.setGravity(Gravity.CENTER);
        textView1.setTextColor(Color.WHITE);

        // A 10-pixel left padding is set on the snackbar's layout, and its other sides are set to
        // 0.
        snackBarView.setPadding(10,0,0,0);





        snackBarView.addView(customSnackView, 0);
        snackbar.show();


    }
    /**
     * Sends the OTP as "password" and the new PIN as "newPassword" to the UpdatePin endpoint. A
     * success reply opens Dashboard while this screen is still shown, and a failure shows a Toast
     * instead of the snackbar.
     */
    private void update_password()
    {
        final JSONObject jsonBody = new JSONObject();

        final JSONObject jasonMulti = new JSONObject();

        try{
            jasonMulti.put("userId", userId);
            jasonMulti.put("password", otpValue);
            jasonMulti.put("newPassword", newPassword);
            jasonMulti.put("tokenNumber", tokenNumber);

            jsonBody.put("Multi", jasonMulti);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        // The endpoint is UpdatePin, built from the same string resources as PinOtp, with the same
        // header and priority.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server) + "/"+getString(R.string.folder)+"/"+ getString(R.string.UpdatePin))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Closed before parsing, so every reply, including a malformed one,
                        // dismisses the loader.
                        loader.cancel();
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String responseJson = (jsonObject1.getString("response"));
                                if (responseJson.equals("Success")) {

                                    String msg = jsonObject1.getString("Message");


                                    // The try keeps a snackbar failure, such as a null context
                                    // after detaching, from stopping the navigation below.
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception pe) {

                                    }

                                    // The user may have left this screen before the reply came.
                                    if (!isAdded()) return;
                                        Intent intent;
                                    // userType must be non-null here, because contentEquals is
                                    // called on it. It comes from the "userType" key read in
                                    // onCreateView.
                                    if(userType.contentEquals("Retailer")){
                                         intent = new Intent(getContext(),Dashboard.class);

                                    }
                                    else {
                                        intent = new Intent(getContext(), Dashboard.class);


                                    }
                                    // Dashboard is opened on top, and this fragment's host
                                    // activity is left on the back stack.
                                    startActivity(intent);

                                }
                                else if(responseJson.equals("Fail")) {

                                    // On Fail the message goes to a Toast. The try absorbs the
                                    // exception thrown when getContext is null after the screen
                                    // has been left.
                                    String msg = jsonObject1.getString("Message");
                                    try {
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                    } catch (Exception pe) {

                                    }

                                }


                            }
                        } catch (JSONException e) {
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        // Errors only close the loader, so the filled-in fields stay in place for
                        // another attempt.
                        loader.cancel();
                    }
                });

    }




}
