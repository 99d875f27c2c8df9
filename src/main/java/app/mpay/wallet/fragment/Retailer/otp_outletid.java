/*
 * Registers the retailer's outlet with a one-time code. onCreateView loads userId, tokenNumber and
 * authKey from the "Mypreference" store and immediately calls getotp to request a code; the resend
 * icon calls it again. The submit button copies the typed code into otp and, if it is non-empty
 * and a network is available, calls submit. On Success, submit saves the returned outletId and
 * opens the electricity or remitter_number screen, chosen by the "_from" argument. The back key
 * returns to Dashboard_frag_retailer and clears the back stack.
 */
package app.mpay.wallet.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

public class otp_outletid extends Fragment {


    View rootView;
    EditText otpEdit;
    Button submitButton;
    ImageView resendButton;

    CustomLoader loader;
    RelativeLayout rootLayout;
    SharedPreferences preferences;
    /**
     * Session values are read once in onCreateView. otp is set by the submit click just before
     * submit() reads it, and source holds the _from argument.
     */
    String userId,tokenNumber,otp,authKey,source;

    /**
     * Shows msg in a long snackbar anchored to rootLayout, which onCreateView sets before any
     * caller runs. The stock text is hidden and the inflated snackbar_custom view is inserted at
     * index 0, with its text centred in white.
     */
    private void ShowSnackbar(String msg) {

        Snackbar snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_LONG);


        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView1 = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView1.setVisibility(View.INVISIBLE);


        LayoutInflater mInflater = LayoutInflater.from(getContext());


        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(snackView, 0);


        snackbar.show();

    }

    /**
     * Asks the OutletOtp endpoint to send a code, using the body
     * {"Multi":{"userId","tokenNumber"}} with authKey in the Authentication header. Both Success
     * and Fail show the reply's Message.
     */
    private void getotp()
    {


        JSONObject json = new JSONObject();
        JSONObject jsonn = new JSONObject();
        try {
            jsonn.put("userId",userId);
            jsonn.put("tokenNumber",tokenNumber);
            json.put("Multi", jsonn);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OutletOtp))
                .addJSONObjectBody(json).addHeaders("Authentication",authKey)

                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject a) {
                        try {
                            if(a.has("Multi")) {
                                JSONObject dd = new JSONObject(a.toString());
                                JSONObject jobj = dd.getJSONObject("Multi");
                                String fkres = jobj.getString("response");
                                // Message is read before the branch for use in both branches; a
                                // reply without it ends in the empty JSONException catch.
                                final String msg = jobj.getString("Message");
                                if(fkres.equals("Success"))
                                {
                                    // If cancel throws, the return skips the success message.
                                    try {
                                        loader.cancel();
                                    } catch (Exception k) {
                                        return;
                                    }
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception k) {}

                                }
                                else if(fkres.equals("Fail"))
                                {
                                    loader.cancel();
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception k) {}

                                }
                            }
                        } catch (JSONException e) { }
                    }

                    @Override
                    public void onError(ANError e) {
                        loader.cancel();
                    }
                });
    }
    /**
     * Posts the typed code to the OutletRegister endpoint as
     * {"Multi":{"userId","otp","tokenNumber"}}, with the same header. The caller shows the loader
     * first.
     */
    private void submit()
    {
        JSONObject json = new JSONObject();
        JSONObject jsonn = new JSONObject();
        try {
            jsonn.put("userId",userId);
            jsonn.put("otp",otp);
            jsonn.put("tokenNumber",tokenNumber);
            json.put("Multi",jsonn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.OutletRegister))
                .addJSONObjectBody(json).addHeaders("Authentication",authKey)

                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject a) {
                        try {
                            if(a.has("Multi")) {
                                JSONObject dd = new JSONObject(a.toString());
                                JSONObject jobj = dd.getJSONObject("Multi");
                                String fkres = jobj.getString("response");
                                final String msg = jobj.getString("Message");
                                if(fkres.equals("Success"))
                                {

                                    // The message is shown, outletId is stored with commit (a
                                    // synchronous write) and the loader is closed, all before the
                                    // next fragment is loaded, so outletId is already in
                                    // preferences when that screen loads.
                                    try {
                                        ShowSnackbar(msg);
                                        final String outletid = jobj.getString("outletId");
                                        preferences.edit().putString("outletId",outletid).commit();

                                        loader.cancel();

                                        // source picks the next screen and is matched
                                        // case-sensitively: "electricity" opens electricity,
                                        // "moneyTRansfer" opens remitter_number, and any other
                                        // value stays on this screen.
                                        if(source.contentEquals("electricity"))
                                        {

                                            electricity scd = new electricity();
                                            ((Dashboard)getActivity()).load_fragment(scd);
                                        }
                                        else if(source.contentEquals("moneyTRansfer"))
                                        {

                                            remitter_number rem_no = new remitter_number();
                                            ((Dashboard)getActivity()).load_fragment(rem_no);
                                        }




                                    } catch (Exception e) {}


                                }
                                else if(fkres.equals("Fail"))
                                {
                                    loader.cancel();

                                    try {
                                        ShowSnackbar(msg);

                                    } catch (Exception e) {}



                                }
                            }
                        } catch (JSONException e) { }
                    }

                    @Override
                    public void onError(ANError e) {
                        Log.d("kokko",String.valueOf(e));
                        loader.cancel();
                    }
                });


    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.outlet_otp,container,false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
        otpEdit = (EditText)rootView.findViewById(R.id.otp);
        submitButton = (Button) rootView.findViewById(R.id.submit_login);
        resendButton = (ImageView) rootView.findViewById(R.id.resend);


        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rl);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber",null);
        authKey = preferences.getString("authoKey",null);

        // The first code is requested as soon as the view is built, without showing the loader;
        // its callbacks call cancel anyway.
        getotp();

        // The fragment must be created with arguments. _from is read after getotp starts, but only
        // submit's callback uses it.
        source = getArguments().getString("_from");

        // The root view takes focus in touch mode so that its key listener receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {

                // The back key replaces this screen with Dashboard_frag_retailer and clears the
                // back stack; returning true consumes the key, and any other key is passed on.
                if (i == KeyEvent.KEYCODE_BACK) {

                    Dashboard_frag_retailer fm = new Dashboard_frag_retailer();
                    ((Dashboard) getActivity()).load_fragment(fm);
                    ((Dashboard)getContext()).clearBackstack();

                    return true;
                }
                return false;
            }
        });



        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The code is kept in the otp field because submit() reads it from there instead
                // of taking a parameter.
                otp = otpEdit.getText().toString();
                if(otp.length()==0)
                {
                    ShowSnackbar("Please enter otp.");
                }
                else if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext())))
                {
                    loader.show();
                    submit();
                }
                else {
                    ShowSnackbar("No Internet Connection.");
                }

            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader is shown here, and getotp cancels it on Success, Fail or an error.
                loader.show();
                getotp();
            }

        });



        return rootView;
    }
}
