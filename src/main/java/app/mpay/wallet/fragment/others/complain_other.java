/*
 * Takes a free-text complaint, checks that it is not empty and posts it with the stored user id
 * and token to a complaint endpoint. onCreateView binds the views, reads credentials from
 * "Mypreference", sets the Dashboard heading and toggles its v-views. The submit click stores the
 * text in complainText, which comlain() reads to build the body. On a "Success" response the
 * message is shown, the saved and displayed balances are refreshed and complaint_list_other is
 * loaded; on "Fail" only the message is shown.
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

public class complain_other extends Fragment{
    View rootView;
    Button submitButton;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId,tokenNumber,authKey;
    String complainText;
    EditText complainField;
    /**
     * Anchor for snackbars; ShowSnackbar declares a local with the same name, but Snackbar.make
     * there still receives this field because the local is declared on the following line.
     */
    RelativeLayout layout;
    Dashboard dashboard;

    /**
     * Builds a long-duration Snackbar, hides its built-in text and inserts the custom
     * snackbar_custom view at index 0 with the message centered in white.
     */
    private void ShowSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(layout, "", Snackbar.LENGTH_LONG);
        // From here on, layout in this method refers to the snackbar's own view, not the
        // RelativeLayout field.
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
     * Sends {"Multi": {userId, rechargeId, complain, tokenNumber}} with rechargeId set to an empty
     * string; a JSONException while building is only printed and the request is still sent.
     */
    private void  comlain(){
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectBody = new JSONObject();
        try {
            jsonObjectBody.put("userId",userId);
            jsonObjectBody.put("rechargeId","");
            jsonObjectBody.put("complain",complainText);
            jsonObjectBody.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", jsonObjectBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL joins http + server + "/" + folder + "/" + AddComplains from string resources,
        // and authKey goes in the "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) +getString(R.string.server) + "/" +getString(R.string.folder) +"/"+ getString(R.string.AddComplains))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    // On error the loader is dismissed and nothing is shown, so the typed
                    // complaint stays in the field.
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loader.cancel();
                    }

                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismissed before parsing, so the loader closes even if "Multi" is
                        // missing or parsing throws.
                        loader.cancel();
                        try {
                            if (response.has("Multi")){
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject jsonObject = object.getJSONObject("Multi");
                                String status = jsonObject.getString("response");
                                // On success the message is shown first, then balances are
                                // committed and shown with two decimals (for example "75" becomes
                                // "75.00"), then complaint_list_other is loaded; no back-stack
                                // clearing is done here.
                                if(status.equals("Success")){
                                    String message = jsonObject.getString("Message");
                                    try{
                                        // Exceptions from showing the snackbar are swallowed so
                                        // the balance update and navigation still run.
                                        ShowSnackbar(message);}catch (Exception e){}
                                    preferences.edit()
                                            .putString("currentBalance",jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance",jsonObject.getString("utilityBalance").toString())
                                            .commit();
                                    Dashboard.balance.setText	(String.format("%.2f",Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText	(String.format("%.2f",Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    ((Dashboard)getContext()).load_fragment(new complaint_list_other());
                                }else if (status.equals("Fail")){
                                    String Message = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    }catch (Exception e){
                                    }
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
        rootView = inflater.inflate(R.layout.complain, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        complainField = (EditText)rootView.findViewById(R.id.complain);
        submitButton = (Button)rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar);
        layout = (RelativeLayout)rootView.findViewById(R.id.rl);
        // The cast requires the host activity to be Dashboard; its heading is set to "Complain" at
        // 16sp.
        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain");
        dashboard.heading.setTextSize(16.0f);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId",null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);
        // Of the seven Dashboard views toggled here, only v4 is left visible.
        dashboard.v1.setVisibility(View.GONE);
        dashboard.v2.setVisibility(View.GONE);
        dashboard.v3.setVisibility(View.GONE);
        dashboard.v4.setVisibility(View.VISIBLE);
        dashboard.v5.setVisibility(View.GONE);
        dashboard.v2_.setVisibility(View.GONE);
        dashboard.v3_.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the text and hides the keyboard; only an empty string is
                // rejected, so whitespace such as "  " (length 2) passes and is sent once a
                // connection is available.
                complainText = complainField.getText().toString();
                Utils.hideSoftKeyboard(getActivity());
                if (complainText.length()==0){
                    ShowSnackbar("Please enter complain.");
                }else {
                    if (Utils.isNetworkConnectedAvail(getContext())){
                        loader.show();comlain();
                    }else {
                        ShowSnackbar("No Internet Connection");
                    }
                }

            }
        });

        return rootView;
    }
}
