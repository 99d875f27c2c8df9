/*
 * Takes the OTP a user types and, once the field is non-empty and the device is online, posts it
 * inside a "Multi" JSON object. The object also carries the user id, token number and remitter id
 * read from the "Mypreference" shared preferences, and the mobile number held in
 * remitter_registration.getmobile. The stored auth key goes in an "Authentication" header.
 * onCreateView loads those preference values and wires the button, so it must run before submit. A
 * loader is shown before each request and cancelled in both callbacks, and every outcome except a
 * network error is reported through ShowSnackbar.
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

/**
 * Screen that takes the remitter OTP and posts it with the stored user, token and remitter ids. On
 * "Success" it opens remitter_number on the Dashboard's back stack.
 */
public class otp_remitter extends Fragment {

    View rootView;
    EditText otpInput;
    /**
     * otp is refreshed from the field on every click before submit reads it; remitterId comes from
     * the "remId" preference.
     */
    String otp, remitterId;
    CustomLoader loader;
    Button submitButton;
    SharedPreferences preferences;
    /**
     * Read once per view creation; getString returns null for a missing key, so any of these may
     * be null.
     */
    String authKey, userId, tokenNumber;
    RelativeLayout snackbarParent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.remitter_otp, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");

        otpInput = (EditText) rootView.findViewById(R.id.otp);
        submitButton = (Button) rootView.findViewById(R.id.submit_login);
        snackbarParent = (RelativeLayout) rootView.findViewById(R.id.rl);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        remitterId = preferences.getString("remId", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected, so a lone space counts as an OTP and is sent as
                // typed.
                otp = otpInput.getText().toString();
                if (otp.length() == 0) {
                    ShowSnackbar("Please enter otp.");
                } else if (Utils.isNetworkConnectedAvail(getContext())) {
                    // The loader is shown only after both checks pass, so a rejected click never
                    // leaves it on screen.
                    loader.show();
                    submit();
                } else {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
        return rootView;
    }

    //this method validates the remitter OTP with the server
    private void submit() {
        JSONObject parentObject = new JSONObject();
        JSONObject childObject = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a missing preference leaves that
            // field out of the body rather than sending null.
            childObject.put("userId", userId);
            childObject.put("remitterId", remitterId);
            childObject.put("remitterMobile", remitter_registration.getmobile);
            childObject.put("otp", otp);
            childObject.put("tokenNumber", tokenNumber);
            // All fields sit under the one "Multi" key, e.g. {"Multi":{"userId":...,"otp":...}}.
            parentObject.put("Multi", childObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is four string resources joined as http + server + "/" + folder + "/" +
        // RemitterValidation; the "test" tag is what the networking library uses to cancel
        // requests by tag.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.RemitterValidation))
                .addJSONObjectBody(parentObject)
                .addHeaders(("Authentication"), authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is dismissed before parsing, so it closes whatever the reply
                        // holds.
                        loader.cancel();
                        try {
                            // A "Success" opens remitter_number; any other response shows the
                            // server's message, and a reply that cannot be read a general one.
                            if (response.has("Multi")) {
                                // getJSONObject and getString throw JSONException when a key is
                                // absent, so a Multi without response or Message ends in the
                                // general message below.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject2 = jsonObject.getJSONObject("Multi");
                                String serverResponse = jsonObject2.getString("response");
                                String responseMessage = jsonObject2.getString("Message");
                                // The match is exact and case-sensitive, so "success" or "SUCCESS"
                                // takes the else branch.
                                if (serverResponse.equals("Success")) {
                                    try {
                                        ShowSnackbar(responseMessage);
                                        // If the fragment is detached by now, getActivity() is
                                        // null and the load_fragment call throws; the empty catch
                                        // drops it, so the screen does not change.
                                        remitter_number remitterNumber = new remitter_number();
                                        ((Dashboard) getActivity()).load_fragment(remitterNumber);
                                    } catch (Exception e) {

                                    }

                                } else {
                                    try {
                                        ShowSnackbar(responseMessage);
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                // Throwing here sends a reply without Multi into the same catch as
                                // an unreadable one.
                                throw new JSONException("No Multi in the reply.");
                            }

                        } catch (JSONException e) {
                            try {
                                ShowSnackbar("Something went wrong. Please try again.");
                            } catch (Exception k) {
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the loader is dismissed; a network or server error shows the user
                        // no message.
                        loader.cancel();
                    }
                });

    }

    /**
     * Builds a Snackbar with empty text, hides its own text view and inserts the inflated
     * snackbar_custom view at index 0 so the message shows in its place.
     */
    private void ShowSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(snackbarParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        // INVISIBLE rather than GONE keeps the default text view's space in the snackbar layout.
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
}
