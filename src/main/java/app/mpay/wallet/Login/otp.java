/*
 * When the submit button is tapped, the screen checks the OTP, the new password and its
 * confirmation in a fixed order, and the first failing check shows its message in a snackbar. If
 * all checks pass and a network is connected, the loader is shown and submit posts mobileNumber,
 * otp and password under "Multi" to ResetPassword. Both callbacks dismiss that loader. A "Success"
 * reply shows the message and reopens Login above any existing copy, then finishes this screen; a
 * "Fail" reply only shows the message.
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

/**
 * Second step of the password reset: takes the OTP sent to the "mobile_number" extra and a new
 * password, and posts them to ResetPassword.
 */
public class otp extends AppCompatActivity
{
    /**
     * R.id.rl; every snackbar is anchored here.
     */
    RelativeLayout rootLayout;
    /**
     * mobileNumber comes from the intent in onCreate; the other three are captured on each submit
     * tap.
     */
    String mobileNumber, otpValue, password, confirmPassword;
    EditText otpInput, passwordInput, confirmPasswordInput;
    Button submitButton;
    /**
     * Built in onCreate with a translucent, untitled theme; it is shown before submit and
     * dismissed in its callbacks.
     */
    CustomLoader loader;

    /**
     * The stock snackbar text is made INVISIBLE, so it keeps its space, and the custom view is
     * inserted at index 0, before the stock children.
     */
    private void ShowSnackbar(String error) {
        Snackbar snack = Snackbar.make(rootLayout , "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snack.getView();
        TextView tv = snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        // Inflating with a null parent means the layout parameters on snackbar_custom's root are
        // not applied.
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(error);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        // The left padding of 10 is in pixels.
        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackView, 0);
        snack.show();
    }

    //Api call to reset the password.
    private void submit()
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();

        try
        {
            // confirmPassword is not sent; it is only compared on the device before this call.
            object.put("mobileNumber",mobileNumber);
            object.put("otp",otpValue);
            object.put("password",password);
            jsonObject.put("Multi", object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The URL joins the http, server, folder and ResetPassword string resources. No auth
        // header is added, unlike the plans request.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.ResetPassword))
                .addJSONObjectBody(jsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        loader.cancel();

                        try
                        {
                            if(response.has("Multi"))
                            {
                                // Re-parsing the reply text yields the same "Multi" object as
                                // reading it from response.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject object = jsonObject.getJSONObject("Multi");

                                String jResponse = object.getString("response");
                                // Message is read before response is checked, so a reply without
                                // Message throws here and neither branch runs.
                                String jMessage = object.getString("Message");

                                if(jResponse.equals("Success"))
                                {
                                    try
                                    {
                                        // Any snackbar failure is ignored so that navigation to
                                        // Login still happens.
                                        ShowSnackbar(jMessage);
                                    }
                                    catch(Exception e)
                                    {

                                    }

                                    //Back to the login page, closing the reset screens above it.
                                    Intent i = new Intent(otp.this,Login.class);
                                    // With SINGLE_TOP added, an existing Login is reused through
                                    // onNewIntent instead of being recreated.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
                                    // Finishing also removes this screen if Login was not already
                                    // in the task.
                                    finish();
                                }
                                else if(jResponse.equals("Fail"))
                                {
                                    try
                                    {
                                        // On "Fail" the user stays here to correct the OTP or
                                        // password.
                                        ShowSnackbar(jMessage);
                                    }
                                    catch (Exception e) {}

                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        // A network error gives no message; only the loader is dismissed.
                        loader.cancel();
                    }
                });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        //Activity transition animation
        overridePendingTransition(R.anim.nothing,R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        //Into to xml Components
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        otpInput = findViewById(R.id.otp);
        passwordInput = findViewById(R.id.password);
        confirmPasswordInput = findViewById(R.id.confirm_password);
        submitButton = findViewById(R.id.submit);
        // Created once here, so repeated submits reuse the same loader.
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = findViewById(R.id.rl);
        // If the extra is missing this is null, and the mobileNumber key is then left out of the
        // request.
        mobileNumber = getIntent().getStringExtra("mobile_number");

        //Submit button click event
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Hiding keyboard
                Utils.hideSoftKeyboard(otp.this);

                //Collecting the user details from text fields
                otpValue = otpInput.getText().toString();
                // Fields are read as typed, with no trimming, so spaces count toward the length
                // checks.
                password = passwordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();

                // Example: OTP "1234", password and confirmation "abc12" pass the three empty
                // checks, then fail the length check because 5 is less than 6.
                if (otpValue.length()==0)
                {
                    ShowSnackbar("Please enter the OTP.");
                }
                else if (password.length()==0)
                {
                    ShowSnackbar("Please enter new password.");
                }
                else if (confirmPassword.length()==0)
                {
                    ShowSnackbar("Please enter new password again.");
                }
                else if (password.length()<6)
                {
                    ShowSnackbar("Password should be of minimum 6 characters.");
                }
                else if (!password.contentEquals(confirmPassword))
                {
                    ShowSnackbar("Password do not match.");
                }
                else if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext())))
                {
                    // The loader is shown before the request so the callbacks have something to
                    // dismiss.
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
