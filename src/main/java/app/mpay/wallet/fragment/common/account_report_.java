/*
 * Shows a paged account ledger inside the Dashboard activity, in either a default mode, which
 * needs a from/to date range, or a utility mode, which has none. A tab click or the search button
 * resets pageIndex and clears reportItems. Then acc_report or get_report_utility posts a JSON
 * request for that page index. Each Success response appends its rows to reportItems, stores and
 * shows the two balances, rebuilds the adapter through runAdapter and increments pageIndex.
 * Scrolling to the last row asks for the next page for whichever mode request_for names, and the
 * loading flag keeps only one scroll-triggered request in flight.
 */
package app.mpay.wallet.fragment.common;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.common.acc_report;
import app.mpay.wallet.adapters.common.utility_acc_report;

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

public class account_report_ extends Fragment {

    public account_report_() {
    }

    View rootView;
    LinearLayout searchButton, searchBar;

    RelativeLayout defaultTab, utilityTab;
    View defaultTabIndicator, utilityTabIndicator;
    TextView defaultTabText, utilityTabText;
    View separatorLine;

    SharedPreferences preferences;
    String userId, tokenNumber, authKey;
    EditText fromDateInput, toDateInput;
    RecyclerView recyclerView;
    /**
     * Zero-based page number sent as "index". It is static, so every instance of this fragment
     * shares it. It is reset to 0 on view creation, on search and on the tabs, and rises by one
     * after each Success response, even one with an empty result.
     */
    static int pageIndex;
    /**
     * Gate for scroll paging. The scroll listener sets it false before a request, and onResponse
     * or onError sets it true again, so only one page request runs at a time.
     */
    private boolean loading = true;
    /**
     * Holds "default" or "utility". It chooses both the endpoint used when paging on scroll and
     * the adapter class built by runAdapter; any other value makes both do nothing.
     */
    public static String request_for;

    /**
     * Layout manager state captured on every scroll and restored after a new adapter is set, so
     * the list keeps its position.
     */
    Parcelable listState;
    RelativeLayout loadingLayout;
    CustomLoader loader;

    /**
     * Scratch values refreshed by the scroll listener each time it checks whether the end of the
     * list is visible.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    LinearLayoutManager layoutManager;
    Dashboard dashboard;

    /**
     * Rows from every page fetched since the last reset, in arrival order; each new adapter is
     * built over this same list.
     */
    ArrayList<HashMap<String, String>> reportItems = new ArrayList<HashMap<String, String>>();

    /**
     * Shows message in a long Snackbar anchored to the host's cl view. The built-in text is hidden
     * and the custom snackbar layout is used, with its tv text centred and white. It uses
     * dashboard and getContext(), so it needs the fragment attached; several callers wrap it in an
     * empty try/catch.
     */
    private void ShowSnackbar(String message){

        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        // Get the Snackbar's layout view

        final Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        // Hide the text

        TextView textView = (TextView) layout.findViewById(app.mpay.wallet.R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);

        // Inflate our custom view

        View snackView = LayoutInflater.from(getContext()).inflate(app.mpay.wallet.R.layout.snackbar_custom, null);

        ImageView image=(ImageView) snackView.findViewById(app.mpay.wallet.R.id.image);

        // Configure the view

        TextView textViewTop = (TextView) snackView.findViewById(app.mpay.wallet.R.id.tv);

        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        // Only a 10 px left padding is set; the custom view is then inserted at index 0, ahead of
        // the hidden default text.
        layout.setPadding(10,0,0,0);

        // Add the view to the Snackbar's layout

        layout.addView(snackView, 0);

        snackbar.show();
    }

    /**
     * Requests one page of the default ledger for the entered date range. The body is {"Multi":
     * {userId, index, fromDate, toDate, tokenNumber}}, with the dates sent exactly as shown in the
     * inputs (dd-MM-yyyy). The outcome arrives on the listener below.
     */
    private void acc_report(boolean loading){

        String pinCode=Integer.toString(pageIndex);

        JSONObject object = new JSONObject();

        try {

            JSONObject object1 = new JSONObject();
            object1.put("userId", this.userId);
            object1.put("index", pinCode);
            object1.put("fromDate", fromDateInput.getText().toString());
            object1.put("toDate", toDateInput.getText().toString());
            object1.put("tokenNumber", this.tokenNumber);
            // A JSONException here is only printed; the request is still sent with whatever fields
            // were already put.
            object.put("Multi", object1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // URL is the http, server, folder and AccountReport string resources joined with "/";
        // authKey goes in the Authentication header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)
                + "/" + getString(R.string.folder) + "/" + getString(R.string.AccountReport))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A response without a top-level Multi object changes nothing except
                            // reopening the loading gate below.
                            if (response.has("Multi")) {

                                // Re-parses the response from its string form, then reads the
                                // status from Multi.response; only Success and Fail are handled.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String status=jsonObject1.getString("response");

                                if (status.equals("Success")) {

                                    JSONArray jsonArray = jsonObject1.getJSONArray("result");

                                    // Balances are updated only when the page has rows; an empty
                                    // page just rebuilds the adapter so the loaders are dismissed.
                                    if (jsonArray.length() > 0) {

                                        // commit() writes synchronously, so the stored balances
                                        // are already saved before the labels change.
                                        preferences.edit()
                                            .putString("currentBalance", String.valueOf(jsonObject1.getString("currentBalance")))
                                            .putString("utilityBalance", String.valueOf(jsonObject1.getString("utilityBalance")))
                                            .commit();

                                        // Shown with two decimals, e.g. "1234.5" becomes
                                        // "1234.50"; String.format uses the default locale, so the
                                        // decimal separator follows the device.
                                        Dashboard.balance.setText(String.format("%.2f",
                                            Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                        Dashboard.ubalance.setText(String.format("%.2f",
                                            Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));

                                        // Each result object must have all eight keys. A missing
                                        // key throws JSONException, which stops the loop and skips
                                        // runAdapter and pageIndex++, but rows already added stay
                                        // in reportItems.
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject object1 = jsonArray.getJSONObject(i);

                                            {
                                                // creating new HashMap
                                                HashMap<String, String> map = new HashMap<String, String>();

                                                // adding each child node to HashMap key => value
                                                map.put("PAYMENT_TO", object1.getString("PAYMENT_TO"));
                                                map.put("STATUS", object1.getString("STATUS"));
                                                map.put("DATE_TIME", object1.getString("DATE_TIME"));
                                                map.put("USERBALANCE", object1.getString("USERBALANCE"));
                                                map.put("CREDIT_DEBIT", object1.getString("CREDIT_DEBIT"));
                                                map.put("TRANSFERTYPE", object1.getString("TRANSFERTYPE"));
                                                map.put("AMOUNT", object1.getString("AMOUNT"));
                                                map.put("MOBILENUMBER", object1.getString("MOBILENUMBER"));
                                                reportItems.add(map);
                                            }
                                        }
                                        if (reportItems.size() > 0) {
                                            runAdapter();
                                        }


                                    } else {
                                        runAdapter();

                                    }
                                    // Raised for an empty page as well, so the next scroll asks
                                    // for the following index.
                                    pageIndex++;
                                } else if(status.equals("Fail")){

                                    // A Fail still rebuilds the adapter so the loader and loading
                                    // strip are dismissed, then shows the server's Message;
                                    // pageIndex stays the same, so the same page can be asked for
                                    // again.
                                    runAdapter();

                                    String msg=jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }

                        // Reached after Success, Fail, another status, a response without Multi,
                        // or a caught JSONException.
                        account_report_.this.loading = true;

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error, the progress indicators are hidden and the loading
                        // gate is reopened, so scrolling can ask for the same page again.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        account_report_.this.loading = true;
                    }
                });




    }

    /**
     * Utility counterpart of acc_report, with the same Multi envelope and header but no date range
     * and a different endpoint resource. Unlike default mode, balances are stored on every Success
     * even when the page is empty, and rows are kept under different keys.
     */
    private void get_report_utility(boolean loading){

        String pageIndexInString=Integer.toString(pageIndex);

        JSONObject object = new JSONObject();

        try {

            JSONObject object1 = new JSONObject();
            object1.put("userId", this.userId);
            object1.put("index", pageIndexInString);
            object1.put("tokenNumber", this.tokenNumber);
            object.put("Multi", object1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server)
                + "/" + getString(R.string.folder) + "/" + getString(R.string.UtilityAccountReport))
                .addJSONObjectBody(object)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.has("Multi")) {

                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String status=jsonObject1.getString("response");

                                if (status.equals("Success")) {

                                    JSONArray jsonArray = jsonObject1.getJSONArray("result");

                                    preferences.edit()
                                        .putString("currentBalance", String.valueOf(jsonObject1.getString("currentBalance")))
                                        .putString("utilityBalance", String.valueOf(jsonObject1.getString("utilityBalance")))
                                        .commit();

                                    Dashboard.balance.setText(String.format("%.2f",
                                        Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText(String.format("%.2f",
                                        Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object1 = jsonArray.getJSONObject(i);

                                        {
                                            // creating new HashMap
                                            HashMap<String, String> map = new HashMap<String, String>();

                                            // adding each child node to HashMap key => value
                                            map.put("PAYMENT_TO", object1.getString("PAYMENT_TO"));
                                            map.put("STATUS", object1.getString("STATUS"));
                                            map.put("DATE_TIME", object1.getString("DATE_TIME"));
                                            // Row keys differ from the default mode: USERBALANCE
                                            // is kept as FINAL_AMOUNT, AMOUNT as DEBIT and
                                            // MOBILENUMBER as MOBILE_NUMBER, and CREDIT_DEBIT is
                                            // not kept.
                                            map.put("FINAL_AMOUNT", object1.getString("USERBALANCE"));
                                            map.put("DEBIT", object1.getString("AMOUNT"));
                                            map.put("TRANSFERTYPE", object1.getString("TRANSFERTYPE"));
                                            map.put("MOBILE_NUMBER", object1.getString("MOBILENUMBER"));
                                            reportItems.add(map);
                                        }
                                    }
                                    // Called for an empty page too, so the loader and loading
                                    // strip are dismissed.
                                    runAdapter();

                                    pageIndex++;
                                } else if(status.equals("Fail")){

                                    // As in default mode, a Fail dismisses the loaders through
                                    // runAdapter and leaves pageIndex unchanged before showing
                                    // Message.
                                    runAdapter();

                                    String msg=jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception e) {
                                    }

                                }
                            }

                        } catch (JSONException e) {

                        }

                        account_report_.this.loading = true;

                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        account_report_.this.loading = true;
                    }
                });
    }

    /**
     * Installs the paging listener once per created view. It asks for the current mode's next page
     * when the user scrolls down to the end of the loaded rows while connected and no page request
     * is pending.
     */
    private void recyclerview_scroller(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // Save Scroll State
                    listState = recyclerView.getLayoutManager().onSaveInstanceState();

                    // Offline, scrolling only saves the list state; no page is requested and no
                    // message is shown.
                    if(Utils.isNetworkConnectedAvail(getContext())){

                    if (dy > 0) //check for scroll down
                    {
                        // getChildCount counts rows currently laid out on screen, while
                        // getItemCount counts all rows in the adapter.
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // True once the last row is in view. With 20 rows loaded, first
                            // visible position 14 and 6 rows on screen, 14 + 6 = 20 ≥ 20 asks for
                            // the next page.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // Closed here and reopened in onResponse or onError, so further
                                // scroll events cannot send duplicate requests for the same page.
                                loading = false;
                                loadingLayout.setVisibility(View.VISIBLE);
                                // contentEquals needs an exact, case-sensitive match. Default mode
                                // sends whatever dates are in the inputs at that moment.
                                if(request_for.contentEquals("utility")){
                                    get_report_utility(loading);
                                }
                                else if(request_for.contentEquals("default")){
                                    acc_report(loading);
                                }

                            }
                    } }
                }
            }
        });
    }

    /**
     * Sets a new adapter over reportItems for the current mode, then cancels the full-screen
     * loader and hides the bottom loading strip. Every Success and Fail response path calls it,
     * and so does the default tab.
     */
    private void runAdapter(){
        if(request_for.contentEquals("default")) {

            acc_report adapter = new acc_report(getContext(), reportItems);
            recyclerView.setAdapter(adapter);
            loader.cancel();
            loadingLayout.setVisibility(View.INVISIBLE);
            // A later page restores the position saved in onScrolled, so appending it does not
            // jump the list back to the top; a first page starts at the top.
            if (pageIndex > 0) {
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }

        }
        else if(request_for.contentEquals("utility")) {

            utility_acc_report adapter = new utility_acc_report(getContext(), reportItems);
            recyclerView.setAdapter(adapter);
            loader.cancel();
            loadingLayout.setVisibility(View.INVISIBLE);
            // Utility mode restores listState even on page 0, so a position saved by earlier
            // scrolling is applied to the fresh list.
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /**
     * Hold the last picked from and to dates, starting at the current day, so each picker reopens
     * on its previous choice.
     */
    Calendar myCalendar;
    Calendar toCalendar;

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months are zero-based like Calendar.MONTH, so they are copied without an
            // offset.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateFromDate(myCalendar);
        }

    };

    DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateToDate(toCalendar);
        }
    };

    /**
     * Formats as dd-MM-yyyy with the US locale, so the digits do not depend on device settings.
     * Month index 2 with day 5 becomes "05-03-" followed by the four-digit year, and this text
     * goes to the server unchanged.
     */
    private void updateFromDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        fromDateInput.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateToDate(Calendar myCalendar) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        toDateInput.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Builds the view each time the fragment is shown. It binds the views, resets paging to page 0
     * in default mode, reads credentials, clears rows left from an earlier view and wires up the
     * pickers, the search button, the tabs and scroll paging. No request is sent until the search
     * button or the utility tab is tapped.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {

        rootView= inflater.inflate(R.layout.account_report, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv);
        fromDateInput = (EditText)rootView.findViewById(R.id.from_);
        toDateInput = (EditText)rootView.findViewById(R.id.to_);
        searchButton = (LinearLayout)rootView.findViewById(R.id.search);
        searchBar = (LinearLayout) rootView.findViewById(R.id.searchbar);

        defaultTab=(RelativeLayout)rootView.findViewById(R.id.defaulttab);
        utilityTab=(RelativeLayout)rootView.findViewById(R.id.utility);
        defaultTabText=(TextView)rootView.findViewById(R.id.pre_tv);
        utilityTabText=(TextView)rootView.findViewById(R.id.post_tv);
        defaultTabIndicator=(View)rootView.findViewById(R.id.v1);
        utilityTabIndicator=(View)rootView.findViewById(R.id.v2);
        separatorLine = rootView.findViewById(R.id.viewline);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        loader = new CustomLoader(getContext() , android.R.style.Theme_Translucent_NoTitleBar);

        // Both fields are static and outlive the view, so they are reset here for every new view.
        pageIndex = 0;
        request_for = "default";

        // The host must be Dashboard; the cast throws ClassCastException otherwise.
        dashboard = (Dashboard) getActivity();

        dashboard.heading.setText("Ledger Report");
        dashboard.heading.setTextSize(16f);

        defaultTabText.setTextColor(getResources().getColor(R.color.color_light));
        defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
        utilityTabText.setTextColor(getResources().getColor(R.color.color_textbox));
        utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Absent keys read as null, and JSONObject.put with a null value leaves that field out of
        // the request body.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        Dashboard.v1.setVisibility(View.VISIBLE);
        Dashboard.v2.setVisibility(View.GONE);
        Dashboard.v3.setVisibility(View.GONE);
        Dashboard.v4.setVisibility(View.GONE);
        Dashboard.v5.setVisibility(View.GONE);

        Dashboard.v2_.setVisibility(View.GONE);
        Dashboard.v3_.setVisibility(View.GONE);


        // The list belongs to the fragment instance, so it can still hold rows from a previous
        // view.
        if(reportItems!=null)
        {
            reportItems.clear();
        }

        myCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        // Both date inputs open pickers instead of taking typed text, and the soft keyboard is
        // hidden first.
        fromDateInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(), date1, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Starts a fresh default search. It clears the rows, and when both dates are filled and a
        // network is present it shows the loader and asks for page 0. Empty dates or no network
        // only show a Snackbar; the rows are cleared but the adapter is not rebuilt.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reportItems!=null)
                {
                    reportItems.clear();
                }
                if(fromDateInput.getText().toString().length()!=0 && toDateInput.getText().toString().length()!=0) {
                    if (Utils.isNetworkConnectedAvail(getContext())) {
                        loader.show();
                        // acc_report reads pageIndex when it is called, so the reset must come
                        // before the call.
                        pageIndex = 0;
                        acc_report(loading);
                    } else {

                        ShowSnackbar("No Internet Connection.");

                    }
                }
                else {
                    try{
                        ShowSnackbar("Please enter a valid date.");

                    }catch (Exception e){}
                }
            }
        });

        // The default tab only resets: it clears the dates and rows and calls runAdapter to show
        // an empty list, and rows load only after the next search.
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.setVisibility(View.VISIBLE);
                separatorLine.setVisibility(View.VISIBLE);
                pageIndex=0;
                request_for="default";
                fromDateInput.setText("");
                toDateInput.setText("");
                if(reportItems!=null)
                {
                    reportItems.clear();
                }
                runAdapter();
                defaultTabText.setTextColor(getResources().getColor(R.color.color_light));
                defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                utilityTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
            }
        });

        // The utility tab hides the date bar, since its request has no date range, clears the rows
        // and, if connected, fetches page 0 at once. Offline it leaves pageIndex unchanged and
        // shows a Snackbar.
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.setVisibility(View.GONE);
                separatorLine.setVisibility(View.GONE);
                request_for="utility";
                defaultTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                defaultTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                utilityTabText.setTextColor(getResources().getColor(R.color.color_light));
                utilityTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                if(reportItems!=null)
                {
                    reportItems.clear();
                }
                if(Utils.isNetworkConnectedAvail(getContext()))
                {
                    pageIndex=0;
                    request_for = "utility";
                    loader.show();
                    get_report_utility(loading);
                }
                else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Attached once per onCreateView, to the newly inflated RecyclerView.
        recyclerview_scroller();

        return rootView;
    }


}
