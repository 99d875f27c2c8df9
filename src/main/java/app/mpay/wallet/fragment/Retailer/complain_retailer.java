/*
 * Lets the user file a complaint about one recharge, identified by the "recharge_id" argument
 * given when the fragment is created. The submit handler checks that text was entered and that a
 * network is available. It then shows the loader and calls comlain, which posts the complaint with
 * the stored user id and token. On "Success" the reply's current and utility balances are saved
 * and displayed, the message is shown and frag_recharge_history_retailer is opened; on "Fail" only
 * the message is shown.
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

public class complain_retailer extends Fragment {

    View rootView;
    Dashboard dashboard;
    EditText complainEditText;
    Button submitButton;
    CustomLoader loader;
    /**
     * rechargeId stays null when no arguments were supplied, and the "rechargeId" key is then left
     * out of the request body.
     */
    String complainText, userId, rechargeId, tokenNumber, authKey;
    SharedPreferences preferences;
    RelativeLayout snackbarAnchor;

    /**
     * Same custom snackbar as the other retailer screens, anchored to this layout's "rl"
     * RelativeLayout.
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
     * Must run after onCreateView has set userId, tokenNumber, authKey and rechargeId, and after
     * the click handler has stored complainText.
     */
    private void comlain() {

        JSONObject multi_obj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId);
            obj.put("rechargeId", rechargeId);
            obj.put("complain", complainText);
            obj.put("tokenNumber", tokenNumber);

            multi_obj.put("Multi", obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AddComplains))
                .addJSONObjectBody(multi_obj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();

                        try {
                            // A reply without a "Multi" key is ignored apart from hiding the
                            // loader.
                            if (response.has("Multi")) {

                                JSONObject obj = new JSONObject(response.toString()).getJSONObject("Multi");

                                // A missing "response", "Message" or balance key throws
                                // JSONException, which ends in the empty catch below with no
                                // message shown.
                                String Response = obj.getString("response");

                                if (Response.equals("Success")) {

                                    String Message = obj.getString("Message");

                                    // Both balances are committed to preferences before the
                                    // isAdded check, so they update even if the user has already
                                    // left this screen.
                                    preferences.edit().putString("currentBalance", obj.getString("currentBalance").toString()).putString("utilityBalance", obj.getString("utilityBalance").toString()).commit();
                                    // The balances are set through static views on Dashboard.
                                    // Float.parseFloat followed by %.2f renders two decimals, so a
                                    // returned "105.5" shows as "105.50".
                                    Dashboard.balance.setText(String.format("%.2f", Float.parseFloat(
                                            obj.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(
                                            obj.getString("utilityBalance").toString())));

                                    // A user who has left this screen stays where they went.
                                    if (!isAdded()) return;

                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }

                                    Fragment fragment = new frag_recharge_history_retailer();
                                    ((Dashboard) getContext()).load_fragment(fragment);


                                } else if (Response.equals("Fail")) {

                                    // On "Fail" the complaint text stays in the field, so the user
                                    // can edit and resend it.
                                    String Message = obj.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        // Errors only hide the loader; nothing is shown and the typed complaint
                        // remains.
                        loader.cancel();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.complain, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        complainEditText = (EditText) rootView.findViewById(R.id.complain);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        snackbarAnchor = (RelativeLayout) rootView.findViewById(R.id.rl);

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16);

        // The recharge id comes only from the arguments bundle, so this screen has to be opened
        // with "recharge_id" set to tie the complaint to a recharge.
        if (getArguments() != null) {
            rechargeId = getArguments().getString("recharge_id");
        }

        //preferences
        preferences = getContext().getSharedPreferences("Mypreference", getContext().MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                complainText = complainEditText.getText().toString();

                Utils.hideSoftKeyboard(getActivity());

                // Only an empty string is rejected; text made only of spaces counts as a complaint
                // and is sent.
                if (complainText.length() == 0) {
                    ShowSnackbar("Please enter complain.");
                } else {
                    // The network check runs only for non-empty text, so an offline user with an
                    // empty field sees the empty-complaint message.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        comlain();
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                }
            }
        });
        return rootView;
    }
}
