/*
 * Signs a user in with mobile number and password, or jumps to the dashboard when a stored flag
 * shows an earlier successful login. onCreate reads the "Mypreference" store to restore remembered
 * credentials and the login flag, then wires the remember-me box, the login button and links to
 * the forgot-password and sign-up screens. A valid login tap calls App_NewLogin(), which posts
 * number, password and device id. On success it rebuilds the local operator table, saves the
 * session fields and several JSON lists into the same preferences, and opens Dashboard. phone and
 * password are shared by the handlers and the request, and preferences and db must be set in
 * onCreate before either is used.
 */
package app.mpay.wallet.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.Constants;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.DB;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity
{
    /**
     * phone and password hold the text read on the latest login tap or checkbox tick. savedPhone,
     * savedPassword and rememberFlag mirror stored values. loggedIn holds the preference stored
     * under the key "false", which becomes "true" after a successful login.
     */
    String phone,password,loggedIn,savedPhone,savedPassword,rememberFlag, deviceId;
    EditText usernameInput;
    EditText passwordInput;
    CheckBox rememberMeCheckBox;
    Button loginButton;
    Button signupButton;
    TextView forgotPasswordLink;
    RelativeLayout rootLayout;
    /**
     * Local database whose "operator" table is emptied and refilled on each successful login.
     */
    DB db;
    /**
     * The one "Mypreference" store, holding remembered credentials, the login flag and all session
     * values written after login.
     */
    SharedPreferences preferences;
    CustomLoader loader;

    /**
     * Posts the credentials and device id; the loader shown by the click handler is closed on
     * success, on "Fail", on parse errors and on network errors.
     */
    private void App_NewLogin()
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();

        try
        {
            object.put("mobileNumber",phone);
            object.put("password",password);
            // deviceId is read once in onCreate through Utils.getDeviceID, so every login attempt
            // from this screen sends the same value.
            object.put("deviceId", deviceId);
            jsonObject.put("Multi", object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String url = getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.AppLogin);
        Log.d("kok--", String.valueOf(url));

        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            if (response.has("Multi"))
                            {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject object = jsonObject.getJSONObject("Multi");

                                String jResponse = object.getString("response");

                                // contentEquals compares exact characters, so "success" in a
                                // different case takes neither branch.
                                if (jResponse.contentEquals("Success"))
                                {
                                    String jUserId;
                                    String jAuthoKey;
                                    String jTokenNumber;
                                    String jCurrentBalance;
                                    String jOutletId;
                                    String jUtilityBalance;
                                    String jCompanyName;
                                    String jParentId;
                                    String jUserType;
                                    JSONArray jBankArray;
                                    JSONArray jAccountArray;
                                    JSONArray jHolidayArray;
                                    JSONArray jBannerArray;
                                    JSONArray jOfferArray;


                                    // All cached operators are deleted before any field is read,
                                    // so if a later read throws, the table stays empty and nothing
                                    // is written to preferences.
                                    db.delete("operator", null, null);


                                    // Each getString throws JSONException for a missing key, which
                                    // ends in the generic error message in the catch.
                                    jUserId = object.getString("userId");
                                    jAuthoKey = object.getString("authoKey");
                                    jOutletId = object.getString("outletId");
                                    jTokenNumber = object.getString("tokenNumber");
                                    jCurrentBalance = object.getString("currentBalance");
                                    jUtilityBalance = object.getString("utilityBalance");
                                    jCompanyName = object.getString("companyName");
                                    jParentId = object.getString("parentId");
                                    jUserType = object.getString("userType");


                                    // Only the "Retailer" user type reads an operator list; for
                                    // other types the table stays empty after the delete above.
                                    if (jUserType.contentEquals("Retailer")) {
                                        JSONArray jsonArray = object.getJSONArray("operator");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject innerobj = jsonArray.getJSONObject(i);

                                            //Update data to local db.
                                            HashMap<String, String> map = new HashMap<>();
                                            // Each array element must carry all six keys; one
                                            // missing key aborts the loop, leaving only the rows
                                            // written before it.
                                            map.put("operatorId", innerobj.getString("operatorId"));
                                            map.put("operatorName", innerobj.getString("operatorName"));
                                            map.put("instantPayCode", innerobj.getString("instantPayCode"));
                                            map.put("serviceName", innerobj.getString("serviceName"));
                                            map.put("imgUrl", innerobj.getString("imgUrl"));
                                            // The reply's "planCode" is stored under the column
                                            // name "operatorCode".
                                            map.put("operatorCode", innerobj.getString("planCode"));
                                            // Rows are matched on operatorId through the selection
                                            // and argument passed here.
                                            db.autoInsertUpdate("operator", map, DB.Table.Name.operatorId + " = ?", new String[]{innerobj.getString("operatorId")});

                                        }
                                    }
                                    //bank list.
                                    jBankArray = object.getJSONArray("bank");

                                    //collection acc.
                                    jAccountArray = object.getJSONArray("account");

                                    //holiday.
                                    jHolidayArray = object.getJSONArray("holiday");

                                    //for banner
                                    jBannerArray = object.getJSONArray("androidbanner");

                                    //for offers
                                    jOfferArray = object.getJSONArray("offers");



                                    // commit() writes synchronously, so all values are stored
                                    // before Dashboard starts. The key "false" with value "true"
                                    // is the login flag that onCreate checks on the next launch.
                                    preferences.edit()
                                            .putString("userId", jUserId)
                                            .putString("authoKey", jAuthoKey)
                                            .putString("tokenNumber", jTokenNumber)
                                            .putString("currentBalance", jCurrentBalance)
                                            .putString("outletId", jOutletId)
                                            .putString("utilityBalance", jUtilityBalance)
                                            .putString("companyName", jCompanyName)
                                            .putString("parentId", jParentId)
                                            .putString("userType", jUserType)
                                            .putString("false", "true")
                                            .putString("bank_array", jBankArray.toString())
                                            .putString("holiday_array",jHolidayArray.toString())
                                            .putString("acc_array",jAccountArray.toString())
                                            .putString("banner_list", jBannerArray.toString())
                                            .putString(Constants.offers, jOfferArray.toString()).commit();
                                    loader.cancel();
                                    //Go to DashBoard
                                    Intent i = new Intent(Login.this, Dashboard.class);
                                    startActivity(i);
                                    // finish() removes the login screen from the stack, so back
                                    // from the dashboard does not return here.
                                    finish();
                                    Log.d("kok---", "===" + jOfferArray);

                                }

                                else if (jResponse.contentEquals("Fail")) {
                                    loader.cancel();
                                    // "Message" is read only in this branch, so a successful reply
                                    // does not need it.
                                    String jMessage = object.getString("Message");
                                    try {
                                        ShowSnackbar(jMessage);
                                    } catch (Exception e) {

                                    }

                                }

                            }
                        }
                        catch (JSONException e)
                        {
                            // The exception may be thrown before either branch closes the loader,
                            // so it is closed here as well.
                            loader.cancel();
                            ShowSnackbar("Something went wrong. Please try again.");
                        }
                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        // Network or HTTP errors only close the loader and log the error; the user
                        // sees no message.
                        loader.cancel();
                        Log.d("kok---", String.valueOf(anError));
                    }
                });


    }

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
    /**
     * Back sends the whole task to the background instead of finishing, so the screen keeps its
     * state when reopened.
     */
    @Override
    public void onBackPressed()
    {
        //Back press listener
        //Activity suspends when be press back button
        moveTaskToBack(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Into to xml Components
        AndroidNetworking.initialize(getApplicationContext());
        // preferences is assigned here and again below from the application context; both calls
        // name the same private store.
        this.preferences = getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        //Replacing font to default.
        ReplaceFont.ReplaceDefaultFont(this, "SERIF", "fonts/open-sans.regular.ttf");
        db = new DB(this);

        forgotPasswordLink = findViewById(R.id.forgot_pswd);
        rememberMeCheckBox = findViewById(R.id.remember_me);
        signupButton = findViewById(R.id.signup);
        loginButton = findViewById(R.id.submit_login);
        usernameInput = findViewById(R.id.Username);
        passwordInput = findViewById(R.id.pswd);
        rootLayout = findViewById(R.id.rl);
        loader = new CustomLoader(this, android.R.style.Theme_Translucent_NoTitleBar);

        // The device id is fetched once at creation and reused for every login request.
        deviceId = Utils.getDeviceID(getApplicationContext());

        // The "No" default is overwritten at once by the stored value, which falls back to an
        // empty string when none is stored.
        rememberFlag = "No";

        //Getting values from local storage
        preferences = getApplicationContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        savedPhone = preferences.getString("phone", null);
        savedPassword = preferences.getString("pass", null);
        rememberFlag = preferences.getString("isRemember", "");
        // The login flag is stored under the key "false"; App_NewLogin writes "true" to it on
        // success.
        loggedIn = preferences.getString("false", "");

        //If user is logged in(already login) it redirect the user to dashboard.
        if (loggedIn.contentEquals("true")) {
            // Dashboard is started, but this method carries on and the login activity stays under
            // it in the stack.
            Intent i = new Intent(this, Dashboard.class);
            startActivity(i);
        }


        //if rememberflag is yes then gets all saved values.
        if (rememberFlag.contentEquals("Yes")) {
            // The box is ticked before its listener is attached below, so restoring it does not
            // rewrite the stored credentials.
            rememberMeCheckBox.setChecked(true);
            usernameInput.setText(savedPhone);
            passwordInput.setText(savedPassword);
            // Places the cursor at the end of each restored field.
            usernameInput.setSelection(usernameInput.getText().length());
            passwordInput.setSelection(passwordInput.getText().length());


        }

        //Remeber ME checkbox click event
        rememberMeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking saves whatever is typed at that moment and sets isRemember to "Yes",
                // which onCreate checks on the next launch.
                if (isChecked) {
                    phone = usernameInput.getText().toString();
                    password = passwordInput.getText().toString();

                    preferences.edit()
                            .putString("phone", phone)
                            .putString("pass", password)
                            .putString("isRemember", "Yes").commit();

                }

                if (isChecked == false) {
                    // putString with a null value removes the key, so the saved phone and password
                    // are cleared and isRemember becomes "No".
                    preferences.edit()
                            .putString("phone", null)
                            .putString("pass", null)
                            .putString("isRemember", "No").commit();
                }


            }
        });


        //Login button click event
        loginButton.setOnClickListener(new View.OnClickListener() {
            // @RequiresApi is a lint marker only; it does not check the platform version at run
            // time.
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View v) {
                //Hiding keyboard
                Utils.hideSoftKeyboard(Login.this);

                //Collecting the user details from text fields
                phone = usernameInput.getText().toString();
                password = passwordInput.getText().toString();

                //Remember me keeps what is typed now, not what was there when the box was ticked.
                if (rememberMeCheckBox.isChecked()) {
                    preferences.edit().putString("phone", phone).putString("pass", password).commit();
                }

                //Some basic validations.

                if (phone.length() == 0) {
                    ShowSnackbar("Please enter Mobile number.");
                } else if (phone.length() < 10) {
                    // Length only: any 10 or more characters pass, and the password needs just one
                    // character.
                    ShowSnackbar("Phone no. should be of 10 digits.");
                } else if (password.length() == 0) {
                    ShowSnackbar("Please enter password.");
                } else if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getApplicationContext()))) {
                    // The request is only queued here; its callbacks run after this handler
                    // returns, by which time the loader is showing.
                    App_NewLogin();
                    loader.show();
                } else {
                    // With no connection, no request is sent and the loader is never shown.
                    ShowSnackbar("No Internet Connection.");
                }
            }
        });

        //Forget password click event redirect to forgot password activity
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Redirecting the user to Forgot password screen
                Intent i = new Intent(Login.this, Forgot_password.class);
                // Forgot_password opens on top of this screen; its back action returns here.
                startActivity(i);
            }
        });


        // SignUp button click event redirect to Sign_up activity.
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Redirecting the user to Signup screen
                Intent i = new Intent(Login.this, Sign_up.class);
                // Sign_up opens on top of this screen; after a successful sign-up it starts a new
                // Login screen rather than returning to this one.
                startActivity(i);
            }
        });


    }
}
