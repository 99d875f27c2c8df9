/*
 * Shows a member's recharge history for one mobile number and a date range as a paged list, taken
 * from one of two server reports picked by a pair of tabs. Search, by the keyboard action or the
 * icon, checks the inputs, resets pageIndex to zero and calls search_recharge or
 * search_recharge_utility according to request_for. Each successful reply appends its rows to
 * rechargeList, rebuilds the adapter through runAdapter and advances pageIndex. Scrolling to the
 * end asks for the next page with the same number and dates. Switching tabs clears the inputs and
 * the list.
 */
package app.mpay.wallet.fragment.others;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.others.member_recharge_report_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be hosted by Dashboard, because onCreateView casts getActivity() to it and writes
 * into its heading, balance fields and views.
 */
public class member_recharge_report extends Fragment {

    View rootView;
    /**
     * Scroll position captured on every scroll event, so that runAdapter can put the list back at
     * the same place after it swaps in a new adapter.
     */
    Parcelable savedLayoutState;
    RelativeLayout loadingLayout;
    int firstVisiblePosition;
    int visibleItemCount;
    int totalItemCount;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId;
    String tokenNumber;
    String authKey;
    /**
     * Holds "default" or "utility", the only values assigned here, and picks the endpoint for
     * searches and paging. Being static, it is shared by every instance of this fragment.
     */
    public static String request_for;
    RelativeLayout defaultTab;
    RelativeLayout utilityTab;
    View defaultIndicator;
    View utilityIndicator;
    TextView defaultTabText;
    TextView utilityTabText;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Zero-based page sent as "index". It is static, so it is shared across instances, and
     * onCreateView resets it to 0.
     */
    static int pageIndex;
    Dashboard dashboard;
    /**
     * Starts true so the first scroll to the end can request a page.
     */
    private boolean loading = true;
    EditText fromDateEdit;
    EditText toDateEdit;
    /**
     * Rows shown by the adapter, one map per record with keys addDate, mobileNumber,
     * rechargeAmount, status, companyName, operatorName and operatorNumber. New pages are
     * appended, and a new search or a tab switch clears it.
     */
    ArrayList<HashMap<String, String>> rechargeList = new ArrayList<>();
    String mobileNumber;
    EditText searchEdit;
    ImageView searchIcon;

    /**
     * Hides the stock Snackbar text and inserts an inflated custom layout at index 0, with the
     * message centred in white. The Snackbar is anchored on dashboard.cl. Every caller wraps this
     * in a try block that ignores any exception.
     */
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackview.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);

        snackbar.show();
    }

    /**
     * Inflates the layout, finds the views, reads the session values from preferences and attaches
     * every listener. No request is sent until the user searches, so the list starts empty.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.member_recharge_report, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        // Each new view starts on the default tab at page 0, whatever a previous instance left in
        // these static fields.
        pageIndex = 0;
        request_for = "default";
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        fromDateEdit = (EditText)rootView.findViewById(R.id.from_);
        toDateEdit = (EditText)rootView.findViewById(R.id.to_);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        searchEdit = (EditText)rootView.findViewById(R.id.searchview);

        defaultTab = (RelativeLayout) rootView.findViewById(R.id.defaulttab);
        utilityTab = (RelativeLayout) rootView.findViewById(R.id.utility);
        defaultTabText = (TextView) rootView.findViewById(R.id.pre_tv);
        utilityTabText = (TextView) rootView.findViewById(R.id.post_tv);
        defaultIndicator = (View) rootView.findViewById(R.id.v1);
        utilityIndicator = (View) rootView.findViewById(R.id.v2);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);


        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Member Recharge Report");
        dashboard.heading.setTextSize(16);
        defaultTabText.setTextColor(getResources().getColor(R.color.color_light));
        defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
        utilityTabText.setTextColor(getResources().getColor(R.color.color_textbox));
        utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
        // userId, tokenNumber and authKey are null when the keys are missing, and they are sent as
        // they are in every request body and header.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        // Of these seven dashboard views, only v2_ is left visible.
        dashboard.v1.setVisibility(View.GONE);
        dashboard.v2_.setVisibility(View.VISIBLE);
        dashboard.v3.setVisibility(View.GONE);
        dashboard.v4.setVisibility(View.GONE);
        dashboard.v5.setVisibility(View.GONE);
        dashboard.v2.setVisibility(View.GONE);
        dashboard.v3_.setVisibility(View.GONE);

        // onCreateView can run again for the same fragment instance, and the field keeps its old
        // rows, so the list is emptied before anything is shown.
        if (rechargeList != null)
            rechargeList.clear();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Both calendars start at today and are captured by the listeners below. A picker
        // therefore reopens on the last date chosen for its field.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        // DatePicker months are zero-based like Calendar.MONTH, so they are stored unchanged, and
        // the field text is then rewritten from the calendar.
        final DatePickerDialog.OnDateSetListener fromdate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromCalendar);
            }

        };

        final DatePickerDialog.OnDateSetListener todate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toCalendar);
            }

        };

        fromDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                // The dialog opens on the calendar's current year, month and day. The keyboard is
                // hidden first so it does not cover the dialog.
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        fromdate, fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }

        });

        toDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                DatePickerDialog dialog = new DatePickerDialog(getContext(),
                        todate, toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }

        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a lookup, and other editor actions fall
                // through to return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(rechargeList != null)
                        rechargeList.clear();
                    Utils.hideSoftKeyboard(getActivity());
                    mobileNumber = searchEdit.getText().toString();

                    // Both date fields must be non-empty; their content is not checked further,
                    // since it only ever comes from the pickers. The list is cleared before this
                    // check, so a failed validation still leaves the old rows in the adapter.
                    if (fromDateEdit.getText().toString().length() != 0 && toDateEdit.getText().toString().length() != 0) {
                        // Only the length is checked, so any text of ten or more characters
                        // passes. For example, a nine-character entry shows the snackbar and sends
                        // nothing.
                        if (mobileNumber.length() >= 10) {
                            loader.show();
                            // A new search always starts from the first page, and loader.show() is
                            // balanced by loader.cancel() in runAdapter or in onError.
                            pageIndex = 0;
                            if (request_for.contentEquals("default")) {
                                search_recharge(mobileNumber);
                            } else if (request_for.contentEquals("utility")) {
                                search_recharge_utility(mobileNumber);
                            }
                        } else {
                            try {
                                ShowSnackbar("Please enter a valid mobile number.");
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        try {
                            ShowSnackbar("Please enter a valid date.");
                        } catch (Exception e) {

                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the framework may still apply
                // its default handling.
                return false;
            }
        });

        // Runs the same validation and dispatch as the keyboard search action above.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rechargeList != null)
                    rechargeList.clear();
                Utils.hideSoftKeyboard(getActivity());
                mobileNumber = searchEdit.getText().toString();

                if(fromDateEdit.getText().toString().length() != 0 && toDateEdit.getText().toString().length() != 0) {
                    if (mobileNumber.length() >= 10) {
                        loader.show();
                        pageIndex = 0;
                        if (request_for.contentEquals("default")) {
                            search_recharge(mobileNumber);
                        } else if (request_for.contentEquals("utility")) {
                            search_recharge_utility(mobileNumber);
                        }
                    } else {
                        try {
                            ShowSnackbar("Please enter a valid mobile number.");
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
                else {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        });

        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets everything tied to the old tab, and runAdapter with the empty list clears
                // the rows on screen at once.
                request_for = "default";
                pageIndex = 0;
                fromDateEdit.setText("");
                toDateEdit.setText("");
                searchEdit.setText("");
                if (rechargeList != null)
                    rechargeList.clear();
                runAdapter();
                defaultTabText.setTextColor(getResources().getColor(R.color.color_light));
                defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                utilityTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

            }
        });

        // Mirrors the default tab handler for the utility report; the colours are swapped before
        // the list is cleared.
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_for = "utility";
                pageIndex = 0;
                fromDateEdit.setText("");
                toDateEdit.setText("");
                searchEdit.setText("");
                defaultTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                utilityTabText.setTextColor(getResources().getColor(R.color.color_light));
                utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                if (rechargeList != null)
                    rechargeList.clear();
                runAdapter();

            }
        });




        // Scroll paging is attached once per created view.
        recyclerview_scroller();


        return rootView;
    }

    /**
     * Writes the chosen date as two-digit day, two-digit month and four-digit year joined by
     * dashes. This text is sent unchanged as fromDate. Locale.US keeps the digits ASCII on any
     * device locale.
     */
    private void updateFromDate(Calendar calendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDateEdit.setText(sdf.format(calendar.getTime()));
    }

    private void updateToDate(Calendar calendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDateEdit.setText(sdf.format(calendar.getTime()));
    }


    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The state is saved before the network and direction checks, so the position is
                // kept even when no page is requested.
                savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Without a connection, or when scrolling up or not at all (dy <= 0), no page is
                // requested.
                if (Utils.isNetworkConnectedAvail(getContext())) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        // loading guards against duplicate page requests: it is set false here,
                        // before the request, and set true again at the end of onResponse or in
                        // onError.
                        if (loading) {
                            // Fires when the last adapter item is on screen. For example, 8
                            // visible children starting at position 12 with 20 items gives 8 + 12
                            // = 20 >= 20, so the next page is requested. The request reuses
                            // mobileNumber from the last search and the current date field text.
                            if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                if (request_for.contentEquals("default")) {
                                    search_recharge(mobileNumber);
                                } else if (request_for.contentEquals("utility")) {
                                    search_recharge_utility(mobileNumber);
                                }

                            }
                        }
                    }                }
            }
        });
    }

    /**
     * A new adapter is built over the same rechargeList each time, rather than the old one being
     * notified. The loader and the footer are dismissed here, so every result path that reaches
     * this method ends the busy state.
     */
    private void runAdapter()
    {
        member_recharge_report_adapter adapter = new member_recharge_report_adapter(getContext(), rechargeList);
        recyclerView.setAdapter(adapter);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        // Restores the position captured in onScrolled, so appending a page does not jump the list
        // back to the top.
        recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
    }

    private void search_recharge(final String mobile)
    {
        // pageIndex is read when the request is built, so the value sent is the page before this
        // reply's increment; for example, after two successful pages it sends "2".
        String index = Integer.toString(pageIndex);

        // Body shape is {"Multi": {userId, mobileNumber, fromDate, toDate, index, tokenNumber}}; a
        // JSONException here is only printed, and the request is still sent.
        JSONObject jsonObjectMain = new JSONObject();
        JSONObject object = new JSONObject();

        try {
            object.put("userId", userId);
            object.put("mobileNumber", mobile);
            object.put("fromDate", fromDateEdit.getText().toString());
            object.put("toDate", toDateEdit.getText().toString());
            object.put("index", index);
            object.put("tokenNumber", tokenNumber);

            jsonObjectMain.put("Multi",object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL is joined from four string resources with slashes between folder and endpoint,
        // and the session key goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.MemberRechargeHistory))
                .addJSONObjectBody(jsonObjectMain)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without a Multi object changes nothing but the loading flag
                            // below.
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject x = object.getJSONObject("Multi");
                                String status = x.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray jsonArray = x.getJSONArray("data");
                                    // Both balances are saved with commit, which writes
                                    // synchronously on the main thread, before the dashboard
                                    // labels are updated.
                                    preferences.edit().putString("currentBalance", x.getString("currentBalance").toString()).putString("utilityBalance", x.getString("utilityBalance").toString()).commit();
                                    // Balances are shown with two decimals, so "1234.5" becomes
                                    // "1234.50".
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(x.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(x.getString("utilityBalance").toString())));
                                    // A reply for a tab the user has since left stops here, so its
                                    // rows and page never reach the other tab's list.
                                    if (!request_for.contentEquals("default")) return;

                                    // Each element of data becomes one row map; a missing key
                                    // throws a JSONException, and rows added before it stay in the
                                    // list.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("addDate", jsonObject1.getString("addDate"));
                                        map.put("mobileNumber", jsonObject1.getString("mobileNumber"));
                                        map.put("rechargeAmount", jsonObject1.getString("rechargeAmount"));
                                        map.put("status", jsonObject1.getString("status"));
                                        map.put("companyName", jsonObject1.getString("companyName"));
                                        map.put("operatorName", jsonObject1.getString("operatorName"));
                                        map.put("status", jsonObject1.getString("status"));
                                        map.put("operatorNumber", jsonObject1.getString("operatorNumber"));
                                        rechargeList.add(map);
                                    }
                                    // The adapter is rebuilt even for an empty page, which also
                                    // hides the loader and the footer. pageIndex advances because
                                    // the request succeeded.
                                    runAdapter();
                                    pageIndex++;
                                } else if (status.equals("Fail") && request_for.contentEquals("default")) {
                                    runAdapter();
                                    String message = x.getString("Message");
                                    try {
                                        ShowSnackbar(message);

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Re-enables scroll paging after any handled reply that did not return
                        // early.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The indicators are hidden and paging is re-enabled; the list and
                        // pageIndex are left as they were.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }

    /**
     * Same flow as search_recharge but against the utility history endpoint, with the utility tab
     * as the one whose replies are kept.
     */
    private void search_recharge_utility(final String mobile)
    {
        String index = Integer.toString(pageIndex);

        JSONObject jsonObjectMain = new JSONObject();
        JSONObject object = new JSONObject();

        try {
            object.put("userId", userId);
            object.put("mobileNumber", mobile);
            object.put("fromDate", fromDateEdit.getText().toString());
            object.put("toDate", toDateEdit.getText().toString());
            object.put("index", index);
            object.put("tokenNumber", tokenNumber);

            jsonObjectMain.put("Multi",object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityMemberRechargeHistory))
                .addJSONObjectBody(jsonObjectMain)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject object = new JSONObject(response.toString());
                                JSONObject x = object.getJSONObject("Multi");
                                String status = x.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray jsonArray = x.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", x.getString("currentBalance").toString()).putString("utilityBalance", x.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(x.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(x.getString("utilityBalance").toString())));
                                    // As in search_recharge, a reply for a tab the user has left
                                    // updates the balances but adds no rows.
                                    if (!request_for.contentEquals("utility")) return;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("addDate", jsonObject.getString("addDate"));
                                        map.put("mobileNumber", jsonObject.getString("mobileNumber"));
                                        map.put("rechargeAmount", jsonObject.getString("rechargeAmount"));
                                        map.put("status", jsonObject.getString("status"));
                                        map.put("companyName", jsonObject.getString("companyName"));
                                        // The utility report has no operatorName, so serviceName
                                        // is stored under that key and the same adapter can show
                                        // either report.
                                        map.put("operatorName", jsonObject.getString("serviceName"));
                                        map.put("status", jsonObject.getString("status"));
                                        map.put("operatorNumber", jsonObject.getString("operatorNumber"));
                                        rechargeList.add(map);
                                    }
                                    runAdapter();
                                    pageIndex++;
                                } else if (status.equals("Fail") && request_for.contentEquals("utility")) {
                                    runAdapter();
                                    String Message = x.getString("Message");
                                    try {
                                        ShowSnackbar(Message);

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Reached after any reply that did not return early, and it lets the next
                        // scroll to the end request the following page.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loading = true;
                    }
                });
    }
}
