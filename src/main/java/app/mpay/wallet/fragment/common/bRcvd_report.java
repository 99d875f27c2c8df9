/*
 * Shows a paged list of received-balance entries for a chosen date range, split into two tabs that
 * set the requestFor value sent to the server. onCreateView wires the views, reads userId,
 * tokenNumber and authKey from shared preferences, and hooks up the search button, tab switches,
 * date pickers and a scroll listener. The search button resets pageIndex to 0 and calls
 * get_report_utility. Later pages are fetched when a downward scroll reaches the last row, guarded
 * by the loading flag. Each reply appends rows to reportItems, refreshes the dashboard balances
 * and calls runAdapter, which rebuilds the list, restores the scroll position and clears the
 * loader and touch block.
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
import android.view.WindowManager;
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
import app.mpay.wallet.adapters.common.bRcvd_adapter;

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

public class bRcvd_report  extends Fragment {
    View rootView;
    ImageView  upwardButton;
    LinearLayout searchButton,searchBar;
    EditText fromDate,toDate;
    CustomLoader loader;
    SharedPreferences prefs;
    /**
     * Gate for paging: true means a new page may be requested. The scroll listener sets it to
     * false before a request, and both reply callbacks set it back to true.
     */
    private boolean loading= true;
    String userId,tokenNumber,authKey;
    RelativeLayout defaultTab,utilityTab;
    TextView preTabText,postTabText;
    View preTabIndicator,postTabIndicator;
    RecyclerView recyclerView;
    /**
     * Layout manager state saved on every scroll and restored in runAdapter, so replacing the
     * adapter does not jump the list back to the top.
     */
    Parcelable layoutState;
    /**
     * Static, so it is shared by every instance of this fragment. It is sent as index, reset to 0
     * on view creation, search and tab change, and raised by one after each successful page.
     */
    static int pageIndex;
    /**
     * Sent as requestFor: Recharge from view creation and the first tab, Utility from the second
     * tab.
     */
    public static String request_for;
    RelativeLayout loadingLayout;
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    LinearLayoutManager layoutManager;
    /**
     * All rows fetched so far for the current search, one map per entry with transferAmount,
     * addDate and companyName keys. Each new adapter is built over this same list.
     */
    ArrayList<HashMap<String, String>> reportItems = new ArrayList<>();
    Dashboard dashboard;

    /**
     * Shows msg in a long snackbar anchored on the dashboard's cl view, with the stock text hidden
     * and a snackbar_custom view inserted at index 0 to carry the white, centred message. It needs
     * dashboard, which onCreateView sets.
     */
    private  void ShowSnackbar(String msg)
    {
        final Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        final View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(msg);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Posts one page request to the BalanceRecivedList endpoint, whose URL is built from string
     * resources. The body is wrapped as a Multi object and authKey goes in the Authentication
     * header. The dates are sent exactly as the text fields show them: dd-MM-yyyy when set by the
     * pickers, or empty after a tab switch clears them.
     */
    private void get_report_utility(final boolean loading) {


        // pageIndex is read when the request is built, so the page asked for is the one current at
        // call time.
        String pI=Integer.toString(pageIndex);
        JSONObject params = new JSONObject();
        final JSONObject multiParam = new JSONObject();


        // A JSONException here is only printed, and the request is still sent with whatever was
        // put before it.
        try{

            multiParam.put("userId", userId);
            multiParam.put("fromDate",fromDate.getText().toString());
            multiParam.put("toDate",toDate.getText().toString());
            multiParam.put("requestFor",request_for);
            multiParam.put("index",pI);
            multiParam.put("tokenNumber", tokenNumber);
            params.put("Multi", multiParam);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.BalanceRecivedList))
                .addJSONObjectBody(params)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A reply without a Multi object skips all handling except the loading
                            // reset at the end.
                            if(response.has("Multi")) {
                                final JSONObject obj = new JSONObject(response.toString());
                                JSONObject multiObj = obj.getJSONObject("Multi");
                                String result = multiObj.getString("response").toString();
                                // Only the exact strings Success and Fail are handled. Any other
                                // value only resets loading.
                                if (result.equals("Success")) {
                                    JSONArray dataArray=multiObj.getJSONArray("data");

                                    prefs.edit().putString("currentBalance", multiObj.getString("currentBalance").toString()).putString("utilityBalance", multiObj.getString("utilityBalance").toString()).commit();
                                    // Balances are shown with two decimals, for example a
                                    // currentBalance of 1250.5 appears as 1250.50.
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat((multiObj.getString("currentBalance").toString()))));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat((multiObj.getString("utilityBalance").toString()))));


                                    // Each entry must carry transferAmount, addDate and
                                    // companyName. getString throws JSONException if one is
                                    // missing, so the remaining rows and runAdapter are skipped.
                                    for(int i=0;i<dataArray.length();i++){
                                        final JSONObject dataObj = dataArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("transferAmount", dataObj.getString("transferAmount"));
                                        map.put("addDate", dataObj.getString("addDate"));
                                        map.put("companyName", dataObj.getString("companyName"));
                                        reportItems.add(map);
                                    }

                                    // Rows are appended to the existing list, and the adapter is
                                    // rebuilt over the whole list. An empty page rebuilds it too, so
                                    // the loader and touch block are cleared.
                                    runAdapter();
                                    // Raised only after Success, so a Fail reply or a network
                                    // error keeps the same page number for the next request.
                                    pageIndex++;
                                } else  if (result.equals("Fail")) {
                                    // Fail still rebuilds the adapter, which clears the loader and
                                    // touch block, before the server's Message is shown.
                                    runAdapter();
                                    String msg = multiObj.getString("Message").toString();
                                    try{
                                        // Any exception from showing the message is swallowed, so
                                        // handling still reaches the loading reset below.
                                        ShowSnackbar(msg);
                                    }catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {

                        }
                        // Reset after every reply, whatever its content, so scrolling can ask for
                        // a page again.
                        bRcvd_report.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Undoes the loading state set up by the scroll listener or search button,
                        // without touching reportItems or pageIndex.
                        loader.cancel();
                        // The dashboard's window, as getActivity() is null once the user has left.
                        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // Reopened as after a reply, so the next scroll asks for the page again.
                        bRcvd_report.this.loading = true;
                    }

                });

    }

    /**
     * Adds the one scroll listener that drives both the up button and paging.
     */
    private  void recyclerview_scroller(){

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The up button appears once the first visible row is past position 0 (for example
                // row 3 at the top) and hides again at 0. A value of -1, when no row is laid out,
                // leaves it unchanged.
                if(layoutManager.findFirstVisibleItemPosition()>0){
                    upwardButton.setVisibility(View.VISIBLE);
                }
                else if(layoutManager.findFirstVisibleItemPosition()==0){
                    upwardButton.setVisibility(View.GONE);
                }
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();

                // With no network, scrolling requests nothing and shows no message.
                Boolean check = Utils.isNetworkConnectedAvail(getContext());

                if(check == true){
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem=layoutManager.findFirstVisibleItemPosition();
                        if (loading)
                        {
                            // Bottom check: with 10 rows loaded, the first visible at position 4
                            // and 6 children laid out, 4 + 6 >= 10 triggers the next page.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount)
                            {
                                // Cleared before the request is sent, so further scroll events
                                // during the same load cannot start a second request for the same
                                // page. onResponse or onError sets it back to true.
                                loading = false;

                                // Blocks touches on the whole window until runAdapter or onError
                                // clears the flag.
                                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                // Do pagination.. i.e. fetch new data
                                get_report_utility(loading);

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter over the whole reportItems list rather than notifying changes. It then
     * ends every loading state: it clears the touch block, cancels the loader dialog, hides the
     * bottom loading row and restores the saved scroll position. It is called after replies and on
     * tab switches with an emptied list.
     */
    private void runAdapter(){
        bRcvd_adapter bRcvdAdapter = new bRcvd_adapter(getContext(),reportItems);
        recyclerView.setAdapter(bRcvdAdapter);

        dashboard.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        // Restoring after setAdapter keeps the user on the same row as pages are appended.
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);

    }

    /**
     * Formats the picked date as dd-MM-yyyy with Locale.US, so the digits do not follow the device
     * locale.
     */
    private void updateFromDate(Calendar cl)
    {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        fromDate .setText(sdf.format(cl.getTime()));
    }

    /**
     * Same format as updateFromDate, written to the to field; the server receives whatever this
     * text holds.
     */
    private void updateToDate(Calendar cl)
    {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        toDate.setText(sdf.format(cl.getTime()));
    }

    /**
     * Runs on each view creation and resets pageIndex, request_for and reportItems, so a recreated
     * view starts from an empty first page. No request is made here: the first page loads only
     * when the search button is pressed.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.btransfer_report,container,false);


        ReplaceFont.ReplaceDefaultFont(getActivity(), "SERIF", "fonts/sansserif.ttf");
        recyclerView  = (RecyclerView) rootView.findViewById(R.id.rv);
        fromDate = (EditText)rootView.findViewById(R.id.from_);
        toDate = (EditText)rootView.findViewById(R.id.to_);
        upwardButton=(ImageView)rootView.findViewById(R.id.upward);
        searchButton=(LinearLayout) rootView.findViewById(R.id.search);
        searchBar=(LinearLayout) rootView.findViewById(R.id.searchbar);
        defaultTab=(RelativeLayout) rootView.findViewById(R.id.defaulttab);
        utilityTab=(RelativeLayout)rootView.findViewById(R.id.utility);
        preTabText=(TextView) rootView.findViewById(R.id.pre_tv);
        postTabText=(TextView)rootView.findViewById(R.id.post_tv);
        preTabIndicator=(View) rootView.findViewById(R.id.v1);
        postTabIndicator=(View)rootView.findViewById(R.id.v2);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        pageIndex=0;
        request_for="Recharge";
        // The host activity must be a Dashboard, otherwise the cast throws ClassCastException. Its
        // heading, frame, footer, cl and balance views are used throughout this class.
        dashboard= (Dashboard)getActivity();
        dashboard.heading2.setText("Received Report");
        dashboard.heading2.setTextSize(16);
        RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(param);
        dashboard.footer.setVisibility(View.GONE);

        // The initial tab colours mark the first tab as selected, matching request_for set just
        // above.
        preTabText.setTextColor(getResources().getColor(R.color.color_light));
        preTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
        postTabText.setTextColor(getResources().getColor(R.color.color_textbox));
        postTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

        layoutManager =new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        prefs = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        // A null value here makes JSONObject.put drop that key from the request body.
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);

        if(reportItems!=null){
            reportItems.clear();
        }

        // Each calendar starts at the current day and keeps the last picked date, so reopening a
        // picker shows the previous choice.
        final Calendar fromDateCal = Calendar.getInstance();
        final Calendar toDateCal = Calendar.getInstance();
        // monthOfYear from the picker is 0-based, as Calendar.MONTH expects, so it is stored
        // without adjustment.
        final DatePickerDialog.OnDateSetListener d1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fromDateCal.set(Calendar.YEAR, year);
                fromDateCal.set(Calendar.MONTH, monthOfYear);
                fromDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromDate(fromDateCal);
            }
        };



        final DatePickerDialog.OnDateSetListener  d2= new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                toDateCal.set(Calendar.YEAR, year);
                toDateCal.set(Calendar.MONTH, monthOfYear);
                toDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToDate(toDateCal);
            }
        };

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(),d1,fromDateCal.get(Calendar.YEAR),fromDateCal.get(Calendar.MONTH),fromDateCal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                new DatePickerDialog(getContext(),d2,toDateCal.get(Calendar.YEAR),toDateCal.get(Calendar.MONTH),toDateCal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Old rows are cleared first, so a rejected search (empty date or no network) still leaves
        // reportItems empty. The order of the two dates is not checked.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reportItems!=null){
                    reportItems.clear();
                }
                if(fromDate.getText().toString().length()==0 || toDate.getText().toString().length()==0) {
                    try {
                        ShowSnackbar("Please enter a valid date.");
                    }catch (Exception e){

                    }
                }
                else {
                    Boolean check = Utils.isNetworkConnectedAvail(getContext());
                    if(check == true) {
                        // Starts again from page 0 and shows the full-screen loader, which
                        // runAdapter or onError cancels.
                        pageIndex = 0;
                        loader.show();
                        get_report_utility(loading);
                    }

                    else{
                        ShowSnackbar("No Internet Connection.");
                    }
                }
            }
        });

        // Switching tabs clears the dates and rows and shows an empty list without fetching. The
        // user must search again to load data.
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for="Recharge";
                fromDate.setText("");
                toDate.setText("");
                if(reportItems!=null){
                    reportItems.clear();
                }
                pageIndex=0;

                runAdapter();

                preTabText.setTextColor(getResources().getColor(R.color.color_light));
                preTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                postTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                postTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

            }
        });
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_for="Utility";
                fromDate.setText("");
                toDate.setText("");
                preTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                preTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                postTabText.setTextColor(getResources().getColor(R.color.color_light));
                postTabIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

                if(reportItems!=null){
                    reportItems.clear();
                }
                runAdapter();

                pageIndex=0;
                request_for="Utility";
            }
        });

        upwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        // Registered last, after layoutManager is assigned, because the listener reads it on every
        // scroll.
        recyclerview_scroller();
        return rootView;
    }
}
