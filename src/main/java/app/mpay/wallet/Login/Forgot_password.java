/*
 * Lets a user who has forgotten the password ask the server for a one-time code for a mobile
 * number, then hands that number to the otp screen. A tap on the submit button checks the field,
 * shows the loader and calls submit(). submit() posts the number wrapped in a "Multi" object. Its
 * callback closes the loader, then either shows the server message alone or also opens otp with
 * the number attached. The mobileNumber field is shared by the click handler and the callback, so
 * it must be set before submit() runs.
 */
package app.mpay.wallet.Login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class Forgot_password extends AppCompatActivity
{
    /**
     * Anchor view for every snackbar on this screen; it is assigned in onCreate, so ShowSnackbar
     * can only work after setContentView and the lookup there.
     */
    RelativeLayout rootLayout;
    /**
     * Text read from the input on the latest valid click; submit() sends it, and the success
     * branch forwards the same value to otp.
     */
    String mobileNumber;
    EditText mobileNumberInput;
    Button submitButton;
    /**
     * Shown by the click handler just before submit() and cancelled as the first step of both
     * onResponse and onError, so each request ends with it closed.
     */
    CustomLoader loader;

    /**
     * Builds a long-duration snackbar whose stock text is hidden and replaced by an inflated
     * snackbar_custom view carrying the message, centred and white.
     */
    private void ShowSnackbar(String error) {
        Snackbar snack = Snackbar.make(rootLayout , "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snack.getView();
        TextView tv = snackbarLayout.findViewById(R.id.snackbar_text);
        // INVISIBLE keeps the stock text's space in the layout but stops it drawing, so only the
        // custom view's text is seen.
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(error);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,0,0,0);
        // Index 0 places the custom view first inside the snackbar layout, ahead of the hidden
        // stock text; the 10-pixel left padding above spaces it from the edge.
        snackbarLayout.addView(snackView, 0);
        snack.show();
    }
    //Api call to send Otp.
    private void submit()
    {
        // The request body has the form {"Multi": {"mobileNumber": "..."}}; the login and sign-up
        // requests nest their fields under the same "Multi" key.
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();

        try
        {
            object.put("mobileNumber",mobileNumber);
            jsonObject.put("Multi", object);
        }
        catch (JSONException e)
        {
            // JSONObject.put throws only for a null name or a non-finite number, neither of which
            // can occur with these fixed keys and a String value, so the body is always built.
            e.printStackTrace();
        }

        // URL is joined from four string resources: protocol and server together, then folder and
        // endpoint, each after a slash. The call returns at once, and the listener below runs when
        // the reply or error arrives.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.ForgotPassword))
                .addJSONObjectBody(jsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // The loader is closed before any parsing, so a malformed reply cannot
                        // leave it on screen.
                        loader.cancel();

                        try
                        {
                            // A reply without a "Multi" key is dropped: no message and no
                            // navigation.
                            if(response.has("Multi"))
                            {
                                // Re-parses the reply from its text; getJSONObject throws
                                // JSONException if "Multi" is not an object, which sends control
                                // to the catch below.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject object = jsonObject.getJSONObject("Multi");

                                // Both keys are read before branching, so a reply missing
                                // "Message" throws even on success, and the generic error shows
                                // instead of the redirect.
                                String jResponse = object.getString("response");
                                String jMessage = object.getString("Message");

                                // Only the exact strings "Success" and "Fail" are acted on; any
                                // other value leaves the screen as it is.
                                if(jResponse.equals("Success"))
                                {
                                    try
                                    {
                                        // Any exception from building the snackbar is swallowed,
                                        // so the redirect below still runs.
                                        ShowSnackbar(jMessage);
                                    }
                                    catch(Exception e)
                                    {

                                    }


                                    //Redirecting to otp activity.
                                    Intent i = new Intent(Forgot_password.this,otp.class);
                                    // The number goes to otp under the "mobile_number" extra; this
                                    // activity is not finished, so back from otp returns here.
                                    i.putExtra("mobile_number",mobileNumber);
                                    startActivity(i);

                                    //Activity transition animation
                                    overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
                                }
                                else if(jResponse.equals("Fail"))
                                {
                                    try
                                    {
                                        ShowSnackbar(jMessage);
                                    }
                                    catch (Exception e) {}

                                }

                            }



                        } catch (JSONException e) {
                            // Reached only for parsing failures; network and HTTP failures go to
                            // onError instead.
                            ShowSnackbar("Something went wrong. Please try again.");
                        }


                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        // A failed request only closes the loader; the user sees no message.
                        loader.cancel();

                    }
                });
    }

    @Override
    public void onBackPressed()
    {
        // The default back action finishes the activity; the override adds only the exit
        // animation.
        super.onBackPressed();
        //Activity transition animation
        overridePendingTransition(R.anim.nothing,R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        //Into to xml Components
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        mobileNumberInput = findViewById(R.id.mobile);
        submitButton = findViewById(R.id.submit);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = findViewById(R.id.rl);
        //Activity transition animation
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);



        //Submit button click event
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Hiding keyboard
                Utils.hideSoftKeyboard(Forgot_password.this);

                //Collecting the user details from text fields
                mobileNumber = mobileNumberInput.getText().toString();

                //mobile number verification
                if (mobileNumber.length()==0)
                {
                    // Checks stop at the first failure, so only one message is shown per tap.
                    ShowSnackbar("Please enter your mobile number.");
                }
                else if (mobileNumber.length()<10)
                {
                    // Only a minimum length is checked: for example 9 characters fail here, while
                    // 11 characters, or text with non-digits, go on to the network check.
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext())))
                {
                    // The loader is shown before submit() queues the request, and both callbacks
                    // cancel it.
                    loader.show();
                    submit();
                }
                else
                {
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });
    }
}
