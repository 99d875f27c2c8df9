/*
 * Registers a new account from a name, mobile number, password and two spinner choices, then sends
 * the user to the login screen. onCreate fills both spinners from string-array resources, and
 * their listeners record the current selections in fields. The submit tap validates the text
 * fields in a fixed order, shows the loader and calls signup(), which posts the collected values
 * under "Multi". The callback closes the loader and shows the server's message, and also opens
 * Login when the response is "Success".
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

public class Sign_up extends AppCompatActivity
{
    /**
     * userTypeSpinner and commissionTypeSpinner feed different kinds of value into the request:
     * the user type's label text, and the commission type's index.
     */
    Spinner userTypeSpinner,commissionTypeSpinner;
    /**
     * Both are set only by the spinner listeners; commissionTypePosition is the zero-based index
     * sent as "commissionType".
     */
    int commissionTypePosition,userTypePosition;
    EditText nameInput,mobileInput,passwordInput,passwordConfirmInput;
    /**
     * companyName holds the name field's text; all five strings are read on each submit tap before
     * validation.
     */
    String mobileNumber,password,confirmPassword,companyName,userType;
    Button submitButton;
    CustomLoader loader;
    RelativeLayout rootLayout;

    /**
     * Same snackbar builder as on the other login screens: the stock text is hidden and an
     * inflated snackbar_custom view shows the message, centred and white.
     */
    private void ShowSnackbar(String error) {
        Snackbar snack = Snackbar.make(rootLayout , "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snack.getView();
        TextView tv = snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);

        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = snackView.findViewById(R.id.image);
        TextView textViewTop = snackView.findViewById(R.id.tv);
        textViewTop.setText(error);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snackbarLayout.setPadding(10,0,0,0);
        snackbarLayout.addView(snackView, 0);
        snack.show();
    }

    private void signup()
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();

        try
        {
            // userType goes out as label text and commissionType as a number; for example, picking
            // the first commission entry sends 0.
            object.put("userType",userType);
            object.put("commissionType",commissionTypePosition);
            object.put("companyName",companyName);
            object.put("mobileNumber",mobileNumber);
            object.put("password",password);

            // All fields sit under the "Multi" key, the same wrapper the login and forgot-password
            // requests use.
            jsonObject.put("Multi", object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // URL is joined from the same protocol, server and folder resources as the other screens,
        // with the SignUp endpoint last.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.SignUp))
                .addJSONObjectBody(jsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // The loader is closed before parsing, so every reply, well-formed or not,
                        // leaves the screen usable.
                        loader.cancel();

                        // Any JSONException here is caught with no message, so the user sees only
                        // the loader close.
                        try {
                            if(response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject object = jsonObject.getJSONObject("Multi");

                                String jResponse = object.getString("response");
                                // "Message" is read before branching, so it must be present in
                                // both success and fail replies.
                                String jMessage = object.getString("Message");

                                if(jResponse.equals("Success"))
                                {
                                    try
                                    {
                                        // The message is shown on this screen just before Login is
                                        // started on top of it.
                                        ShowSnackbar(jMessage);
                                    }
                                    catch(Exception e)
                                    {

                                    }

                                    //Redirecting to login page
                                    Intent i = new Intent(Sign_up.this,Login.class);
                                    // Login is started as a new activity above this one; this
                                    // screen is not finished.
                                    startActivity(i);
                                }
                                else if(jResponse.equals("Fail"))
                                {
                                    try {
                                        ShowSnackbar(jMessage);
                                    }catch (Exception e) {

                                    }
                                }
                            }




                        } catch (JSONException e) {

                        }


                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        // Network or HTTP failures only close the loader; no message is shown.
                        loader.cancel();
                    }
                });
    }

    @Override
    public void onBackPressed()
    {
        // The default back action finishes the activity; only the exit animation is added.
        super.onBackPressed();
        //Activity transition animation
        overridePendingTransition(R.anim.nothing,R.anim.out_from_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        //Activity transition animation
        overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);

        //Into to xml Components
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        userTypeSpinner = findViewById(R.id.userType);
        commissionTypeSpinner = findViewById(R.id.commissionType);
        submitButton = findViewById(R.id.submit);
        nameInput = findViewById(R.id.name);
        mobileInput = findViewById(R.id.mobile);
        passwordInput = findViewById(R.id.password);
        passwordConfirmInput = findViewById(R.id.password_confirm);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);
        rootLayout = findViewById(R.id.rl);

        //Getting the usertype & Commission type from resources

        ArrayAdapter<CharSequence> staticAdapter1 = ArrayAdapter.createFromResource(this, R.array.userType, R.layout.outer_spinner );
        // Options come from string-array resources; the closed spinner uses outer_spinner and the
        // open list uses the platform dropdown row.
        staticAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userTypeSpinner.setAdapter(staticAdapter1);

        ArrayAdapter<CharSequence> staticAdapter2 = ArrayAdapter.createFromResource(this, R.array.commissionType,R.layout.outer_spinner );
        staticAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        commissionTypeSpinner.setAdapter(staticAdapter2);


        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the selected label text, which is what the request sends as userType.
                userType =  userTypeSpinner.getSelectedItem().toString();
                userTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        commissionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the index is kept for the commission type.
                commissionTypePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Submit button click event
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Collecting the user details from text fields
                mobileNumber = mobileInput.getText().toString();
                companyName = nameInput.getText().toString();
                password = passwordInput.getText().toString();
                confirmPassword = passwordConfirmInput.getText().toString();

                //Hiding keyboard
                Utils.hideSoftKeyboard(Sign_up.this);

                //Basic validations
                if (companyName.length()==0)
                {
                    // Checks run top to bottom and stop at the first failure, so one message
                    // appears per tap.
                    ShowSnackbar("Please enter your name.");
                }
                else if (mobileNumber.length()==0)
                {
                    ShowSnackbar("Please enter your mobile number.");
                }
                else if (mobileNumber.length()<10) {
                    // Minimum length only: 9 characters fail here, while 12 characters pass.
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                }
                else if (password.length()==0)
                {
                    ShowSnackbar("Please enter your password.");
                }
                else if (password.length()<6)
                {
                    // For example a 5-character password fails here, while 6 passes.
                    ShowSnackbar("The Password field must be at least 6 characters in length.");
                }
                else if (confirmPassword.length()==0)
                {
                    ShowSnackbar("Please re-enter your password.");
                }
                else if(!password.contentEquals(confirmPassword))
                {
                    // contentEquals compares character by character, so case or a trailing space
                    // makes the two fields differ.
                    ShowSnackbar("Password do not match.");
                }
                else if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext())))
                {
                    // The loader is shown before signup() queues the request; both callbacks
                    // cancel it.
                    loader.show();
                    signup();
                }
                else
                {
                    // With no connection, nothing is sent and the loader stays hidden.
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

    }
}
