/*
 * Lets a signed-in user replace their password from inside the Profile_manager activity.
 * onCreateView reads the session values from the "Mypreference" store and wires the submit button.
 * The button's click checks the three inputs in a fixed order and stops at the first failed rule
 * with a snackbar. Only when every rule passes and a network is up does it show the loader and
 * call update_password, which posts the old and new password inside a "Multi" object. The reply
 * handler cancels the loader, then either stores the returned balances and opens Dashboard, or
 * shows the server's message.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.R;
import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Activity.Profile_manager;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.fragment.Retailer.Dashboard_frag_retailer;
import app.mpay.wallet.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class change_password extends Fragment {

    View rootView;
    RelativeLayout rootLayout;

    Button submitButton;
    CustomLoader loader;


    EditText oldPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;

    /**
     * These hold the three inputs as copied at each submit click. update_password reads
     * oldPassword and newPassword from these fields, not from the views, so it must run after a
     * click has filled them.
     */
    String oldPassword;
    String newPassword;
    String confirmPassword;
    String userType;

    /**
     * Session values are loaded once in onCreateView, and a missing key leaves the field null.
     * JSONObject.put with a null value removes that key, so the request body would then lack the
     * field.
     */
    String userId;
    String tokenNumber;
    String authKey;
    SharedPreferences preferences;


    /**
     * Set by casting the host in onCreateView, and the cast throws ClassCastException under any
     * other activity. ShowSnackbar anchors every message to this activity's cl view.
     */
    Profile_manager profileActivity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_password , container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        submitButton = (Button)rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        oldPasswordInput = (EditText) rootView.findViewById(R.id.oldP);
        newPasswordInput = (EditText)rootView.findViewById(R.id.newP);
        confirmPasswordInput = (EditText)rootView.findViewById(R.id.confirmP);
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rl);
        profileActivity = (Profile_manager)getActivity();
        // These retitle and adjust the host activity's shared header while this form is shown.
        profileActivity.heading.setText("Change Password");
        profileActivity.heading.setTextSize((float) 16);
        profileActivity.back.setVisibility(View.GONE);

         preferences = getContext().getSharedPreferences("Mypreference",Context.MODE_PRIVATE);
         userId              =preferences.getString("userId",null);
         tokenNumber     =preferences.getString("tokenNumber",null);
         // The store key is spelled "authoKey". Its value is sent as the Authentication header of
         // the update request.
         authKey                 =preferences.getString("authoKey",null);
         userType                 =preferences.getString("userType",null);




        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                oldPassword = oldPasswordInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                // Rules run in this order and only the first failure is reported: empty old, empty
                // new, empty confirm, new shorter than 6, then mismatch. For example, old "abc"
                // with new and confirm both "abc12" stops at the length rule, since "abc12" has 5
                // characters, so the mismatch check never runs.
                if(oldPassword.length()==0)
                {
                    ShowSnackbar("Please enter old password.");
                }
                else if (newPassword.length()==0)
                {
                    ShowSnackbar("Please enter new password.");
                }
                else if(confirmPassword.length()==0)
                {
                    ShowSnackbar("Please enter new password again.");
                }
                else if(newPassword.length()<6)
                {
                    ShowSnackbar("Password should be of minimum 6 characters.");
                }
                else if(!newPassword.contentEquals(confirmPassword))
                {
                    ShowSnackbar("Password do not matched.");
                }



                else{
                    // Offline, no request is sent and the loader is not shown. Online, the loader
                    // stays up until onResponse or onError cancels it.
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
     * Builds a long snackbar with empty text on the host's cl view and hides its built-in label.
     * It then inserts the snackbar_custom layout as the first child, so the message shows centered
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

        snackBarView.setPadding(10,0,0,0);





        snackBarView.addView(customSnackView, 0);
        snackbar.show();


    }
    /**
     * Posts {"Multi": {userId, password, newPassword, tokenNumber}} to the UpdatePassword
     * endpoint, with the current password under the "password" key.
     */
    private void update_password()
    {
        final JSONObject jsonBody = new JSONObject();

        final JSONObject jasonMulti = new JSONObject();

        try{
            jasonMulti.put("userId", userId);
            jasonMulti.put("password", oldPassword);
            jasonMulti.put("newPassword", newPassword);
            jasonMulti.put("tokenNumber", tokenNumber);

            jsonBody.put("Multi", jasonMulti);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // UpdatePassword.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server) + "/"+getString(R.string.folder)+"/"+ getString(R.string.UpdatePassword))
                .addJSONObjectBody(jsonBody)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Cancelled before any parsing, so the loader closes whatever the reply
                        // holds, including a reply with no Multi object.
                        loader.cancel();
                        try {
                            // A reply without Multi is ignored. Inside Multi, only "Success" or
                            // "Fail" in the response field leads to any action; any other value
                            // shows nothing.
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String responseJson = (jsonObject1.getString("response"));
                                if (responseJson.equals("Success")) {

                                    // getString throws JSONException when Message, currentBalance
                                    // or utilityBalance is absent. That jumps to the outer catch,
                                    // skipping both the store and the Dashboard launch.
                                    String msg = jsonObject1.getString("Message");
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("currentBalance", jsonObject1.getString("currentBalance").toString());
                                    editor.putString("utilityBalance", jsonObject1.getString("utilityBalance").toString());
                                    // commit writes synchronously, so the new balances are already
                                    // saved when Dashboard starts.
                                    editor.commit();
                                    try {
                                        // The try keeps a failure while building the snackbar from
                                        // skipping the Dashboard launch. Such a failure happens,
                                        // for example, when the fragment has been detached and
                                        // getContext returns null.
                                        ShowSnackbar(msg);
                                    } catch (Exception pe) {

                                    }


                                    // Profile_manager hosts this screen: back to the home
                                    // screen, which Dashboard picks by the stored userType.
                                    startActivity(new Intent(getContext(), Dashboard.class));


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
                        // On a network or HTTP error only the loader closes. No message is shown,
                        // and the form stays filled so the user can submit again.
                        loader.cancel();
                    }
                });

    }




}
