/*
 * Lets a signed-in user send free-text feedback and returns them to the dashboard that matches
 * their user type. onCreateView reads the credentials from shared preferences and wires the submit
 * button. The button stores the text in feedbackText and checks connectivity before calling
 * sendFeedback, which posts the text and handles the reply. Results and validation errors are
 * shown through a custom Snackbar attached to the host Dashboard's layout. The loader is shown by
 * the click handler, and both network callbacks close it.
 */
package app.mpay.wallet.fragment.common;

import android.annotation.SuppressLint;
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
import app.mpay.wallet.fragment.APIuser.Dashboard_frag_api;
import app.mpay.wallet.fragment.Retailer.Dashboard_frag_retailer;
import app.mpay.wallet.fragment.others.Dashboard_frag_other;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback extends Fragment {
    View rootView;
    Dashboard activity;
    Button submitButton;
    EditText feedbackInput;
    /**
     * feedbackText is filled on each submit click. The other four come from preferences in
     * onCreateView and are null when their key is absent.
     */
    String feedbackText,userType,tokenNumber,authKey,userId;
    SharedPreferences prefs;
    CustomLoader loader;

    /**
     * Builds a long Snackbar on activity.cl, so it needs onCreateView to have set activity first.
     * The standard text is hidden and the message is drawn by the inflated snackbar_custom view.
     */
    private void ShowSnackbar(String message) {

        Snackbar snackbar = Snackbar.make(activity.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snacbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView text = (TextView) snacbarLayout.findViewById(R.id.snackbar_text);
        // Made invisible rather than removed, so the standard view stays in the layout while only
        // the custom text is seen.
        text.setVisibility(View.INVISIBLE);
        @SuppressLint("InflateParams") View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snacbarLayout.setPadding(10, 0, 0, 0);

        // Index 0 puts the custom view ahead of the hidden standard text inside the Snackbar
        // layout.
        snacbarLayout.addView(snackView, 0);
        snackbar.show();

    }

    /**
     * Posts the body {"Multi": {userId, message, tokenNumber}}. The caller must have set
     * feedbackText and shown loader, because both callbacks cancel it.
     */
    private void sendFeedback(){
        JSONObject jsonObject=new JSONObject();
        JSONObject jsonObject1=new JSONObject();

        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("message", feedbackText);
            jsonObject1.put("tokenNumber",tokenNumber);
            jsonObject.put("Multi", jsonObject1);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The URL joins four string resources as http + server + "/" + folder + "/" + AddFeedBack.
        // The stored key is sent in an "Authentication" header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)+"/"+getString(R.string.folder) + "/" + getString(R.string.AddFeedBack))
                .addJSONObjectBody(jsonObject).addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader is closed before parsing, so it goes away whatever the reply
                        // contains.
                        loader.cancel();
                        try {
                            // Both "response" and "Message" are read before branching. A reply
                            // without "Message" therefore throws into the empty catch below, even
                            // on Success, and nothing is shown and no navigation happens.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");

                            String responseString=jsonObject1.getString("response");
                            String message=jsonObject1.getString("Message");
                            // Only the exact strings "Success" and "Fail" are acted on. Any other
                            // value just leaves the screen as it is.
                            if (responseString.equals("Success")){
                                try {
                                    ShowSnackbar("Thankyou for your feedback.");
                                }catch (Exception e){}
                                // The user may have left this screen before the reply came.
                                if (!isAdded()) return;
                                // Routing goes by userType. "Retailer" loads the retailer
                                // dashboard, "ApiUser" loads the API dashboard, and every other
                                // value loads the generic one. After that the back stack is
                                // cleared, so Back does not return to this form.
                                if (userType.contentEquals("Retailer")){
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                }else if(userType.contentEquals("ApiUser")){
                                    ((Dashboard)getContext()).load_fragment( new Dashboard_frag_api());
                                }else{
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                }
                                ((Dashboard)getContext()).clearBackstack();
                            }else if(responseString.equals("Fail")){
                                try {
                                    ShowSnackbar(message);
                                }catch (Exception e){}
                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error the loader is closed and nothing is shown, so the
                        // typed text stays in place for another try.
                        loader.cancel();
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.feedback,container,false);

        feedbackInput=(EditText)rootView.findViewById(R.id.feedback);
        submitButton=(Button)rootView.findViewById(R.id.submit);

        // The translucent, title-less theme lets the loader overlay the form.
        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        activity =(Dashboard) getActivity();
        // Renames the host's shared heading. Other screens set their own text on this same view.
        activity.heading2.setText("Feedback");
        activity.heading2.setTextSize(16);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Stretches the host's content frame to fill its parent and hides the footer, so this form
        // takes the whole area.
        Dashboard.frame.setLayoutParams(layoutParams);
        Dashboard.footer.setVisibility(View.GONE);

        // Reads from the private "Mypreference" file. The keys are used exactly as spelled,
        // including "authoKey".
        prefs = getContext().getSharedPreferences("Mypreference",   Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        userType = prefs.getString("userType", null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected. Whitespace-only text passes the check and is
                // sent.
                feedbackText=feedbackInput.getText().toString();
                if (feedbackText.length()==0){
                    ShowSnackbar("Please enter your feedback.");
                }else{
                    if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                        // The loader is shown before the request starts. It is closed in
                        // onResponse or onError.
                        loader.show();
                        sendFeedback();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        return rootView;
    }
}
