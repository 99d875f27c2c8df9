/*
 * Builds a profile-editing screen that loads the signed-in user's profile and balances from the
 * server, fills the form, and sends edits back. onCreateView reads session values from shared
 * preferences and starts GetProfileDetails. That call fills the text fields, the state spinner,
 * and three parallel city lists. The state spinner's listener filters those lists into the city
 * spinner, and the two listeners together set selectedStateId and selectedCityId. The submit
 * button validates the fields in a fixed order and only then calls update_profile, which on
 * success shows the message and replaces this screen with a dashboard chosen by userType.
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
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.Utils.Utils;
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

public class update_profile extends Fragment {

    View rootView;
    EditText firstNameField, lastNameField, mobileField, addressField, pinField, emailField, panField;
    Button submitButton;
    /**
     * Form values copied from the fields on each submit, plus the spinner selections and scratch
     * values from parsing; update_profile sends whatever they hold at that moment.
     */
    String companyName, lastName, mobileNumber, address, emailAddress, selectedStateId, stateId, stateName,
            selectedCityId, cityId, cityName, cityStateId, pincode, emailPattern, panNumber;
    Spinner stateSpinner, citySpinner;
    RelativeLayout relativeLayout;
    LinearLayout linearLayout;
    CustomLoader loader;
    Dashboard dashboard;
    SharedPreferences preferences;
    /**
     * Session values read once in onCreateView; both requests send userId, tokenNumber and
     * authKey, and initialStateId/initialCityId are set from the loaded profile to preselect the
     * spinners.
     */
    String userId, tokenNumber, authKey, initialStateId, initialCityId, userType;
    List<City> cities;
    List<State> states;
    /**
     * Parallel lists: one index refers to the same city in all three, so they must always be added
     * to and cleared together.
     */
    List<String> cityIds, cityNames, cityStateIds;
    ArrayAdapter stateAdapter, cityAdapter;
    /**
     * Scratch counters used only inside the state listener and reset to 0 at its end, so each
     * state change starts counting from zero.
     */
    int cityCount, selectedCityPosition;

    /**
     * Posts {"Multi":{userId,tokenNumber}} and, on a "Success" reply, stores and shows the
     * balances, fills the form and builds the state and city data that the spinner listeners
     * depend on. The loader shown by the caller is closed on both reply and error.
     */
    private void GetProfileDetails() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Endpoint URL is joined from string resources as http + server + "/" + folder + "/" +
        // endpoint name; update_profile builds its URL the same way.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.GetProfileDetails))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        // The lists are all null only on the first reply for this fragment
                        // instance; on later loads, such as after the view is recreated, they are
                        // cleared so entries are not added twice.
                        if ((states == null) && (cities == null) && (cityIds == null) && (cityNames == null) && (cityStateIds == null)) {
                            states = new ArrayList<State>();
                            cities = new ArrayList<City>();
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
                            JSONObject object = new JSONObject(response.toString());
                            JSONObject object1 = object.getJSONObject("Multi");

                            String resp = object1.getString("response");
                            String message = object1.getString("Message");

                            // A "response" value other than "Success" or "Fail" changes nothing
                            // beyond closing the loader, and a missing key throws JSONException,
                            // which is caught below with no message.
                            if (resp.equals("Success")) {
                                preferences.edit()
                                        .putString("currentBalance", object1.getString("currentBalance").toString())
                                        .putString("utilityBalance", object1.getString("utilityBalance").toString()).commit();
                                // Balances are parsed as float and shown with two decimals, e.g.
                                // "1234.5" becomes "1234.50"; a non-numeric value throws
                                // NumberFormatException, which no catch here handles.
                                dashboard.balance.setText(String.format("%.2f", Float.parseFloat(object1.getString("currentBalance").toString())));
                                dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(object1.getString("utilityBalance").toString())));
                                JSONObject jsonObject1 = object1.getJSONObject("data");
                                initialStateId = jsonObject1.getString("stateId");
                                initialCityId = jsonObject1.getString("cityId");
                                firstNameField.setText(jsonObject1.getString("companyName").toString());
                                lastNameField.setText(jsonObject1.getString("lastName").toString());
                                addressField.setText(jsonObject1.getString("address").toString());
                                pinField.setText(jsonObject1.getString("pincode").toString());
                                emailField.setText(jsonObject1.getString("emailId").toString());
                                panField.setText(jsonObject1.getString("panNumber").toString());
                                // An alternate number of "0" is treated as none stored, so the
                                // mobile field is left empty.
                                if (!jsonObject1.getString("alternateNumber").toString().contentEquals("0")) {
                                    mobileField.setText(jsonObject1.getString("alternateNumber").toString());
                                }
                                JSONArray data = object1.getJSONArray("state");
                                for (int j = 0; j < data.length(); j++) {
                                    JSONObject jsonObject2 = data.getJSONObject(j);
                                    stateId = jsonObject2.getString("stateId");
                                    stateName = jsonObject2.getString("stateName");
                                    states.add(new State(stateId, stateName));
                                }
                                // Any exception in this block, such as a non-numeric stateId or a
                                // missing "city" array, skips the remaining steps, so the city
                                // lists can stay empty while the states are shown.
                                try {
                                    stateAdapter = new ArrayAdapter<State>(getContext(), R.layout.support_simple_spinner_dropdown_item, states);
                                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    stateSpinner.setAdapter(stateAdapter);
                                    // Uses the state id as a 1-based position: stateId "5" selects
                                    // position 4. This only picks the right state if the server's
                                    // array lists ids 1, 2, 3… in order.
                                    stateSpinner.setSelection(Integer.parseInt(initialStateId) - 1);

                                    // The city lists are filled after the state adapter is set;
                                    // the state listener filters these lists when it runs.
                                    JSONArray c = object1.getJSONArray("city");
                                    for (int j = 0; j < c.length(); j++) {
                                        JSONObject js = c.getJSONObject(j);
                                        cityId = js.getString("cityId");
                                        cityName = js.getString("cityName");
                                        cityStateId = js.getString("stateId");
                                        cityIds.add(cityId);
                                        cityNames.add(cityName);
                                        cityStateIds.add(cityStateId);
                                    }
                                } catch (Exception e) {

                                }

                            } else if (resp.equals("Fail")) {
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
                        // A network or HTTP error only closes the loader; no message is shown and
                        // the form stays empty.
                        loader.cancel();
                    }

                });
    }

    /**
     * Uses the activity's coordinator layout as the Snackbar anchor, so it needs dashboard to be
     * set, which onCreateView does before any call.
     */
    private void ShowSnackbar(String data) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textview = (TextView) layout.findViewById(R.id.snackbar_text);
        // The built-in text is hidden and a custom view carries the message instead.
        textview.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView icon = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(data);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        // Index 0 places the custom view before the hidden default text inside the Snackbar
        // layout.
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Sends the values copied at submit plus the spinner selections under "Multi", authenticated
     * like GetProfileDetails. On "Success" it updates the stored and shown balance, shows the
     * message and navigates away; on "Fail" it only shows the message.
     */
    private void update_profile() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("companyName", companyName);
            jsonObject1.put("lastName", lastName);
            jsonObject1.put("emailId", emailAddress);
            // The mobile field is sent as alternateNumber; validation lets it be empty, so an
            // empty string can be sent.
            jsonObject1.put("alternateNumber", mobileNumber);
            jsonObject1.put("pincode", pincode);
            jsonObject1.put("panNumber", panNumber);
            jsonObject1.put("address", address);
            // These ids come only from the spinner listeners, so they hold the last state and city
            // the user or the preselection picked.
            jsonObject1.put("stateId", selectedStateId);
            jsonObject1.put("cityId", selectedCityId);
            jsonObject1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) + "/" + getString(R.string.UpdateProfile))
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loader.cancel();
                        try {
                            JSONObject object = new JSONObject(response.toString());
                            JSONObject object1 = object.getJSONObject("Multi");

                            String resp = object1.getString("response");
                            String message = object1.getString("Message");

                            if (resp.equals("Success")) {
                                (preferences.edit().putString("currentBalance", object1.getString("currentBalance").toString())).commit();
                                dashboard.balance.setText("₹ " + object1.getString("currentBalance").toString());
                                // A user who left the form before the reply stays where they went.
                                if (!isAdded()) {
                                    return;
                                }
                                try {
                                    ShowSnackbar(message);
                                } catch (Exception e) {

                                }
                                // Any userType other than exactly "Retailer" goes to the other
                                // dashboard; clearing the back stack afterwards keeps Back from
                                // returning to this form.
                                if (userType.contentEquals("Retailer")) {
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_retailer());
                                    ((Dashboard)getContext()).clearBackstack();
                                }else{
                                    ((Dashboard)getContext()).load_fragment(new Dashboard_frag_other());
                                    ((Dashboard)getContext()).clearBackstack();
                                }
                            } else if (resp.equals("Fail")) {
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
                        loader.cancel();
                    }

                });
    }

    /**
     * Inflates the form, binds views, reads session values and starts the profile load, then
     * installs the listeners. The listeners do nothing useful until GetProfileDetails has set the
     * adapters.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_profile, container, false);
        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/open-sans.regular.ttf");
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
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.ll);
        panField = (EditText) rootView.findViewById(R.id.pan);
        emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

        dashboard = ((Dashboard) getActivity());
        dashboard.heading.setText("Update Profile");
        dashboard.heading.setTextSize(16);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        userType = preferences.getString("userType", null);
        // Without a connection the profile is never requested, so the fields and spinners stay
        // empty.
        if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
            loader.show();
            GetProfileDetails();
        } else {
            ShowSnackbar("No Internet Connection.");
        }

        // Touching the background hides the keyboard; returning true consumes the touch.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(getActivity());
                return true;
            }
        });

        // Rebuilds the city spinner each time a state is chosen, including the selection made by
        // GetProfileDetails, and preselects the profile's saved city when it belongs to that
        // state.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                State item = (State) parent.getItemAtPosition(position);
                selectedStateId = item.stateId;
                if (cities == null) {
                    cities = new ArrayList<City>();
                } else {
                    cities.clear();
                }
                // Scans every city and keeps those whose state id matches the chosen state, in
                // server order.
                for (int i = 0; i < cityStateIds.size(); i++) {
                    if (cityStateIds.get(i).contentEquals(item.stateId)) {
                        String cityIdOfState = cityIds.get(i);
                        String cityNameOfState = cityNames.get(i);
                        cities.add(new City(cityIdOfState, cityNameOfState));
                        // cityCount is incremented before the comparison, so selectedCityPosition
                        // is 1-based: if the saved city is the third matching city, it becomes 3
                        // and position 2 is selected below. If the saved city is not in this
                        // state, it stays 0.
                        cityCount++;
                        if (cityIdOfState.contentEquals(initialCityId)) {
                            selectedCityPosition = cityCount;
                        }
                    }
                }
                // ArrayAdapter shows each City through toString, which is the city name.
                cityAdapter = new ArrayAdapter<City>(getContext(), R.layout.support_simple_spinner_dropdown_item, cities);
                cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cityAdapter.notifyDataSetChanged();
                citySpinner.setAdapter(cityAdapter);
                citySpinner.setSelection(selectedCityPosition - 1);
                if (selectedCityPosition <= cities.size()) {
                    citySpinner.setSelection(selectedCityPosition - 1);
                }
                // Resetting both counters keeps a later state change from starting with counts
                // left over from this one.
                cityCount = 0;
                selectedCityPosition = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The chosen city's id becomes the value update_profile sends as cityId.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                City item = (City) parent.getItemAtPosition(position);
                selectedCityId = item.cityId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // On submit, copies every field into the string fields, checks them in order and stops at
        // the first failure, showing one message. The request starts only if all checks pass and a
        // connection is available.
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
                if (companyName.length() == 0) {
                    ShowSnackbar("Please enter your first name.");
                } else if (lastName.length() == 0) {
                    ShowSnackbar("Please enter your last name.");
                } else if ((mobileNumber.length() != 0) && (mobileNumber.length() < 10)) {
                    ShowSnackbar("Mobile no. should be of 10 digits.");
                } else if (panNumber.length() == 0) {
                    ShowSnackbar("Please enter PAN number");
                } else if ((panNumber.length() != 0) && (panNumber.length() < 10)) {
                    ShowSnackbar("Please enter a valid PAN number");
                } else if (emailAddress.length() == 0) {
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
                    if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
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

    /**
     * Holds one city for the city spinner; toString returns the name so the adapter shows names
     * while the listener reads cityId.
     */
    class City {
        String cityId, cityName;

        public City(String cityId, String cityName) {
            this.cityId = cityId;
            this.cityName = cityName;
        }

        public String toString() {
            return cityName;
        }
    }

    /**
     * Holds one state for the state spinner; toString supplies the shown name, and stateId is
     * matched against the city lists.
     */
    class State {
        String stateId, stateName;

        public State(String stateId, String stateName) {
            this.stateId = stateId;
            this.stateName = stateName;
        }

        public String toString() {
            return stateName;
        }
    }

}
