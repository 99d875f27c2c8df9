/*
 * Loads the signed-in user's profile from the server, fills an edit form with it, and posts the
 * edited values back. onCreateView reads the credentials from the "Mypreference" preferences,
 * wires the form, and starts GetProfileDetails when a network is available. That reply fills the
 * text fields and the state spinner, and also stores every city in three parallel lists. Picking a
 * state filters those lists into the city spinner, and picking a city records its id. Submit
 * validates the fields and calls update_profile, which sends them together with the selected state
 * and city ids and opens Dashboard on success.
 */
package app.mpay.wallet.fragment.common;

import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared fields carry data between the callbacks: the reply handler sets them, the spinner
 * listeners read them, and the submit handler and update_profile consume them.
 */
public class update_profile extends Fragment {

    View rootView;
    ArrayAdapter stateAdapter, cityAdapter;

    /**
     * Filled from the form only in the submit handler, just before update_profile reads them,
     * except the two selected ids, which the spinner listeners set.
     */
    String companyName, lastName, mobileNumber, address, emailAddress, selectedStateId, selectedCityId, pincode, panNumber;
    CustomLoader loader;

    Button submitButton;

    EditText firstNameField, lastNameField, mobileField, addressField, pinField, emailField, panField;

    /**
     * Read once from preferences in onCreateView and sent with both requests, the token in the
     * body and authKey as the Authentication header.
     */
    String userId, tokenNumber, authKey, userType;

    String emailPattern;

    RelativeLayout rootLayout;
    LinearLayout touchLayout;

    /**
     * The state and city the server reports for this user, used to preselect both spinners.
     */
    String savedStateId, savedCityId;

    Spinner stateSpinner, citySpinner;
    List<State> states;
    List<City> cities;
    /**
     * Parallel lists for every city in the reply: index i of each list describes the same city,
     * and cityStateIds links it to its state.
     */
    List<String> cityIds, cityNames, cityStateIds;

    /**
     * Scratch counters for one state selection; the state listener resets both to 0 when it
     * finishes.
     */
    int matchCount = 0, cityPosition;
    /**
     * Hold one array element at a time while the reply is parsed.
     */
    String tempStateName, tempStateId, tempCityId, tempCityName, tempCityStateId;

    Profile_manager profileActivity;

    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.edit_profile, container, false);

        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");

        firstNameField = (EditText) rootView.findViewById(R.id.fname);
        lastNameField = (EditText) rootView.findViewById(R.id.lname);
        mobileField = (EditText) rootView.findViewById(R.id.mobile);
        addressField = (EditText) rootView.findViewById(R.id.address);
        pinField = (EditText) rootView.findViewById(R.id.pin);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        stateSpinner = (Spinner) rootView.findViewById(R.id.state);
        citySpinner = (Spinner) rootView.findViewById(R.id.city);
        emailField = (EditText) rootView.findViewById(R.id.mail_id);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        touchLayout = (LinearLayout) rootView.findViewById(R.id.ll);
        panField = (EditText) rootView.findViewById(R.id.pan);

        emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

        // Assumes the hosting activity is a Profile_manager; its heading, back and cl views are
        // used here and in ShowSnackbar.
        profileActivity = (Profile_manager) getActivity();
        profileActivity.heading.setText("Update Profile");
        profileActivity.heading.setTextSize(16);
        profileActivity.back.setVisibility(View.GONE);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // The preference key is "authoKey" as written; its value is sent as the Authentication
        // header.
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);

        // The loader shown here is dismissed in both onResponse and onError of GetProfileDetails.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            GetProfileDetails();
        } else {
            ShowSnackbar("No Internet Connection.");
        }

        // Returning true consumes every touch on this layout; it is used only to close the soft
        // keyboard when the user taps outside a field.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is built from the states list, so each item is a State. Its toString
                // supplies the visible name, while its id is the key matched against cityStateIds.
                State state = (State) parent.getItemAtPosition(position);

                selectedStateId = state.id;

                // The same cities list is reused for each selection, so cities from the previously
                // chosen state do not carry over.
                if (cities == null) {
                    cities = new ArrayList<>();
                } else {
                    cities.clear();
                }

                // collect the cities of the selected state and remember the saved city's 1-based position
                for (int i = 0; i < cityStateIds.size(); i++) {
                    // matchCount counts only cities of this state, so cityPosition is the saved
                    // city's 1-based place in the filtered list. Example: if the state's cities
                    // arrive as X, Y, Z and Z is the saved city, cityPosition becomes 3.
                    if (cityStateIds.get(i).contentEquals(state.id)) {
                        String cityId = cityIds.get(i);
                        String cityName = cityNames.get(i);
                        cities.add(new City(cityId, cityName));
                        matchCount++;
                        if (cityId.contentEquals(savedCityId)) {
                            cityPosition = matchCount;
                        }
                    }
                }

                cityAdapter = new ArrayAdapter<City>(getContext(), R.layout.support_simple_spinner_dropdown_item, cities);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cityAdapter.notifyDataSetChanged();
                citySpinner.setAdapter(cityAdapter);
                // Converts the 1-based position to the spinner's 0-based index; in the example
                // above, Z is selected at index 2.
                citySpinner.setSelection(cityPosition - 1);
                if (cityPosition <= cities.size()) {
                    citySpinner.setSelection(cityPosition - 1);
                }
                // Resetting the counters here lets the next state choice count from zero again.
                matchCount = 0;
                cityPosition = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                City city = (City) parent.getItemAtPosition(position);

                // The selected city's id is what update_profile sends; the state listener sets
                // selectedStateId the same way.
                selectedCityId = city.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = mobileField.getText().toString();
                companyName = firstNameField.getText().toString();
                lastName = lastNameField.getText().toString();
                address = addressField.getText().toString();
                pincode = pinField.getText().toString();
                emailAddress = emailField.getText().toString();
                panNumber = panField.getText().toString();

                // The checks run in order, and only the first failing one shows its message. The
                // mobile number is optional: it may be empty, but otherwise needs at least 10
                // characters. PAN is required with at least 10 characters, the email must fit
                // emailPattern, and the pin needs at least 6 characters.
                if(companyName.length() == 0) {
                    ShowSnackbar("Please enter your first name.");
                } else if(lastName.length() == 0) {
                    ShowSnackbar("Please enter your last name.");
                } else if(mobileNumber.length() != 0 && mobileNumber.length() < 10) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if(panNumber.length() == 0) {
                    ShowSnackbar("Please enter PAN number");
                } else if(panNumber.length() != 0 && panNumber.length() < 10) {
                    ShowSnackbar("Please enter a valid PAN number");
                } else if(emailAddress.length() == 0) {
                    ShowSnackbar("Please enter your email address.");
                } else if (!emailAddress.matches(emailPattern)) {
                    ShowSnackbar("Invalid email address.");
                    loader.cancel();
                } else if (address.length() == 0) {
                    ShowSnackbar("Please enter address.");
                } else if (pincode.length() == 0) {
                    ShowSnackbar("Please enter pin number.");
                } else if (pincode.length() < 6) {
                    ShowSnackbar("The Pin number must be at least 6 characters in length.");
                } else {
                    // The loader is dismissed in update_profile's response and error callbacks.
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        update_profile();
                    } else {
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });
        return rootView;
    }

    private void GetProfileDetails() {

        // The body has the shape {"Multi": {"userId": ..., "tokenNumber": ...}}, the same wrapper
        // that the replies use.
        JSONObject mainJson = new JSONObject();

        JSONObject childJsonOpj = new JSONObject();
        try {
            childJsonOpj.put("userId", userId);
            childJsonOpj.put("tokenNumber", tokenNumber);
            mainJson.put("Multi", childJsonOpj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins the http, server and folder string resources with the endpoint name,
        // separated by "/".
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetProfileDetails))
                .addJSONObjectBody(mainJson)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismisses the loader first, so it closes whatever the reply contains.
                        loader.cancel();
                        // On the first reply all five lists are created together; on later replies
                        // they are emptied, so repeated loads do not duplicate entries.
                        if (states == null && cities == null && cityIds == null && cityNames == null && cityStateIds == null) {
                            states = new ArrayList<>();
                            cities = new ArrayList<>();
                            cityNames = new ArrayList<>();
                            cityStateIds = new ArrayList<>();
                            cityIds = new ArrayList<>();
                        } else {
                            states.clear();
                            cities.clear();
                            cityIds.clear();
                            cityStateIds.clear();
                            cityNames.clear();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                            String responseString = jsonObject1.getString("response");
                            String message = jsonObject1.getString("Message");
                            // Only "Success" and "Fail" are handled; any other value leaves the
                            // form untouched.
                            if (responseString.equals("Success")) {
                                // commit writes the two balances to preferences synchronously
                                // before the form is filled.
                                preferences.edit().putString("currentBalance", jsonObject1.getString("currentBalance").toString()).putString("utilityBalance", jsonObject1.getString("utilityBalance").toString()).commit();
                                JSONObject data = jsonObject1.getJSONObject("data");
                                // Kept so that the state listener can preselect the saved city
                                // once the city lists exist.
                                savedStateId = data.getString("stateId");
                                savedCityId = data.getString("cityId");
                                firstNameField.setText(data.getString("companyName").toString());
                                lastNameField.setText(data.getString("lastName").toString());
                                addressField.setText(data.getString("address").toString());
                                pinField.setText(data.getString("pincode").toString());
                                emailField.setText(data.getString("emailId").toString());
                                panField.setText(data.getString("panNumber").toString());
                                // An alternateNumber of "0" counts as absent and leaves the mobile
                                // field empty. Submit accepts an empty number and sends it as "".
                                if (!data.getString("alternateNumber").toString().contentEquals("0")) {
                                    mobileField.setText(data.getString("alternateNumber").toString());
                                }

                                JSONArray stateArray = jsonObject1.getJSONArray("state");
                                for (int i = 0; i < stateArray.length(); i++) {
                                    JSONObject stateObject = stateArray.getJSONObject(i);
                                    tempStateId = stateObject.getString("stateId");
                                    tempStateName = stateObject.getString("stateName");
                                    states.add(new State(tempStateId, tempStateName));
                                }
                                try {
                                    stateAdapter = new ArrayAdapter<State>(getContext(), R.layout.support_simple_spinner_dropdown_item, states);
                                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    stateSpinner.setAdapter(stateAdapter);
                                    // The state id is used as a 1-based position in the server's
                                    // state order; for example, stateId "5" selects index 4. If
                                    // the id is not numeric, the exception skips the city parsing
                                    // below, leaving the city lists empty.
                                    stateSpinner.setSelection(Integer.parseInt(savedStateId) - 1);
                                    // Cities are flattened into the parallel lists instead of City
                                    // objects, because the state listener filters them by state id
                                    // each time.
                                    JSONArray cityArray = jsonObject1.getJSONArray("city");
                                    for (int i = 0; i < cityArray.length(); i++) {
                                        JSONObject cityObject = cityArray.getJSONObject(i);
                                        tempCityId = cityObject.getString("cityId");
                                        tempCityName = cityObject.getString("cityName");
                                        tempCityStateId = cityObject.getString("stateId");
                                        cityIds.add(tempCityId);
                                        cityNames.add(tempCityName);
                                        cityStateIds.add(tempCityStateId);
                                    }
                                } catch (Exception e) {
                                }
                            } else if (responseString.equals("Fail")) {
                                // A failure message from the server is shown in a snackbar; an
                                // exception raised while showing it is ignored.
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // On a network or HTTP error the loader closes and nothing else changes.
                        loader.cancel();
                    }
                });
    }

    private void ShowSnackbar(String message) {
        // Anchored on the host activity's cl view with empty text. The stock text view is hidden,
        // and a custom layout holding the message is inserted at index 0.
        Snackbar snackbar = Snackbar.make(profileActivity.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView text = (TextView) snackBarLayout.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);
        LayoutInflater inflaterCheckin = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") View snackView = inflaterCheckin.inflate(R.layout.snackbar_custom, null);
        ImageView logo = (ImageView) snackView.findViewById(R.id.image);
        TextView tv = (TextView) snackView.findViewById(R.id.tv);
        tv.setText(message);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // The left padding offsets the inserted custom view inside the snackbar.
        snackBarLayout.setPadding(10, 0, 0, 0);
        snackBarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Sends the values the submit handler copied from the form, plus the ids last chosen in the
     * spinners, wrapped in "Multi" like the load request.
     */
    private void update_profile() {

        JSONObject mainJson = new JSONObject();

        JSONObject childJsonOpj = new JSONObject();
        try {
            childJsonOpj.put("userId", userId);
            childJsonOpj.put("companyName", companyName);
            childJsonOpj.put("lastName", lastName);
            childJsonOpj.put("emailId", emailAddress);
            childJsonOpj.put("alternateNumber", mobileNumber);
            childJsonOpj.put("pincode", pincode);
            childJsonOpj.put("panNumber", panNumber);
            childJsonOpj.put("address", address);
            childJsonOpj.put("stateId", selectedStateId);
            childJsonOpj.put("cityId", selectedCityId);
            childJsonOpj.put("tokenNumber", tokenNumber);
            mainJson.put("Multi", childJsonOpj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UpdateProfile))
                .addJSONObjectBody(mainJson)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loader closes on any reply before the response fields are read.
                        loader.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                            String responseString = jsonObject1.getString("response");
                            String message = jsonObject1.getString("Message");
                            if (responseString.equals("Success")) {
                                // Unlike the load reply, only currentBalance is stored here.
                                preferences.edit().putString("currentBalance", jsonObject1.getString("currentBalance").toString()).commit();
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception e) {
                                }
                                // The user may have left this screen before the reply came.
                                if (!isAdded()) return;
                                // Profile_manager hosts this screen: back to the home screen,
                                // which Dashboard picks by the stored userType.
                                startActivity(new Intent(getContext(), Dashboard.class));
                            } else if (responseString.equals("Fail")) {
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception e) {
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // On error the loader closes, and the user stays on the form with their
                        // edits intact.
                        loader.cancel();
                    }
                });
    }

    /**
     * Spinner item whose toString returns the name that ArrayAdapter displays, while id carries
     * the server key.
     */
    class State {
        String id;
        String name;

        public State(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Built only in the state listener from the parallel city lists; its id becomes selectedCityId
     * when chosen.
     */
    class City {
        String id;
        String name;

        public City(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
