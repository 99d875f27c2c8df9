/*
 * Shows a retailer's recharge history as a paged list with two tabs, one for ordinary recharges
 * and one for utility payments, plus a number search and swipe-to-refresh. onCreateView reads the
 * stored credentials, picks the tab held in request_for and asks for the first page. get_Report or
 * get_report_utility append each reply's rows to rechargeList, and runAdapter rebuilds the list
 * from it. A scroll listener asks for the next page when the end is reached, using the loading
 * flag so only one page request runs at a time. search_recharge replaces the list with matches and
 * sets searching, which stops paging until a history request runs again.
 */
package app.mpay.wallet.fragment.Retailer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.Retailer.recharge_history_retailer;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a Dashboard activity, because onCreateView casts getActivity() to it and
 * writes to its heading and balance views.
 */
public class frag_recharge_history_retailer extends Fragment {
    View rootView;
    /**
     * The index of the next page to request, sent to the server as a string. It is static, so all
     * instances share it, and it is reset to 0 whenever a tab is loaded from the start.
     */
    static int pageIndex;
    Dashboard dashboard;
    CustomLoader loader;
    /**
     * userId, tokenNumber and authKey are read from preferences once, in onCreateView, and then go
     * into every request. searchNumber keeps the last text submitted to the search.
     */
    String userId,tokenNumber,authKey,searchNumber;
    SharedPreferences preferences;
    RecyclerView recyclerView;
    RelativeLayout rootLayout,loadingLayout,searchBarLayout,defaultTabLayout,utilityTabLayout;
    ImageView searchIcon;
    EditText searchEditText;
    /**
     * searching is true while the list holds search results, and the scroll listener then requests
     * no pages. refreshing is true from a swipe until the next history reply arrives, and makes
     * that reply replace the list instead of adding to it.
     */
    Boolean searching,refreshing;
    LinearLayoutManager layoutManager;
    /**
     * True when no page request is in flight. The scroll listener clears it before it requests a
     * page.
     */
    private boolean loading = true;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView preTab,postTab;
    /**
     * Holds "default" or "utility" for the selected tab. It is static, so a new instance of this
     * fragment opens on the tab chosen last. Null is treated as "default".
     */
    public static String request_for;
    View preIndicator,postIndicator;

    /**
     * Set on each downward scroll and compared in the scroll listener to detect that the last row
     * is on screen.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * The layout manager's state from the latest scroll. runAdapter restores it after it swaps
     * adapters, so adding a page does not jump the list back to the top.
     */
    Parcelable scrollState;


    /**
     * One map per row, keyed by field name, such as rechargeId, mobileNumber, rechargeAmount,
     * status and operatorName. The list is shared by both tabs and by search, so each of them
     * clears it before filling it.
     */
    ArrayList<HashMap<String, String>> rechargeList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view, restores state, starts the first request and wires the tabs, search,
        // refresh and scroll paging.
        rootView = inflater.inflate(R.layout.recharge_history, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        /*Assign values to variables*/
        pageIndex = 0;
        searchEditText = (EditText) rootView.findViewById(R.id.searchview);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        searchBarLayout = (RelativeLayout) rootView.findViewById(R.id.search_bar);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        defaultTabLayout = (RelativeLayout) rootView.findViewById(R.id.defaulttab);
        utilityTabLayout = (RelativeLayout) rootView.findViewById(R.id.utility);
        preTab=(TextView)rootView.findViewById(R.id.pre_tv);
        postTab=(TextView)rootView.findViewById(R.id.post_tv);
        preIndicator=rootView.findViewById(R.id.v1);
        postIndicator=rootView.findViewById(R.id.v2);
        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);

        searching = false;
        // The cast throws ClassCastException if the host activity is not a Dashboard.
        this.dashboard = (Dashboard) getActivity();

        // color_light marks the selected tab and its indicator, and color_textbox marks the other
        // one. The default tab starts selected here, and the branches below repaint the tabs to
        // match request_for.
        preTab.setTextColor(getResources().getColor(R.color.color_light));
        preIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
        postTab.setTextColor(getResources().getColor(R.color.color_textbox));
        postIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
        /*Shared Preferences*/
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);
        refreshing=false;


        dashboard.v1.setVisibility(View.GONE);
        dashboard.v2.setVisibility(View.VISIBLE);
        dashboard.v3.setVisibility(View.GONE);
        dashboard.v4.setVisibility(View.GONE);
        dashboard.v5.setVisibility(View.GONE);
        dashboard.v2_.setVisibility(View.GONE);
        dashboard.v3_.setVisibility(View.GONE);

        // The field starts as an empty list, but the same instance can create its view again.
        // Clearing here keeps rows from a previous view from being shown twice.
        if(rechargeList!=null){
            rechargeList.clear();
        }
        dashboard.heading.setText("Recharge History");
        dashboard.heading.setTextSize(16);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);


        // Without a network only a snackbar is shown and no request is made, so the list stays
        // empty until a tab is tapped or the list is refreshed.
        if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
            if (request_for == null) {
                request_for="default";
            }
            if(request_for.contentEquals("default")){
                request_for="default";
                loader.show();
                get_Report(loading);
                preTab.setTextColor(getResources().getColor(R.color.color_light));
                preIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                postTab.setTextColor(getResources().getColor(R.color.color_textbox));
                postIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
            }else if (request_for.contentEquals("utility")){
                request_for="utility";
                loader.show();
                get_report_utility(loading);
                preTab.setTextColor(getResources().getColor(R.color.color_textbox));
                preIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                postTab.setTextColor(getResources().getColor(R.color.color_light));
                postIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));


            }

        }
        else {
            ShowSnackbar("No Internet Connection");
        }
        // Selecting the default tab shows the search bar, restarts paging at index 0 and requests
        // the first page. The old rows stay in the list object until the reply is added to it.
        defaultTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBarLayout.setVisibility(View.VISIBLE);
                preTab.setTextColor(getResources().getColor(R.color.color_light));
                preIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                postTab.setTextColor(getResources().getColor(R.color.color_textbox));
                postIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                    if(rechargeList!=null){
                        rechargeList.clear();
                    }
                    pageIndex = 0;
                    request_for="default";
                    loader.show();
                    get_Report(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        // Selecting the utility tab hides the search bar, since search goes through the recharge
        // search endpoint. runAdapter right after the clear empties the screen at once, before the
        // first utility page arrives.
        utilityTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBarLayout.setVisibility(View.GONE);
                preTab.setTextColor(getResources().getColor(R.color.color_textbox));
                preIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                postTab.setTextColor(getResources().getColor(R.color.color_light));
                postIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                    if(rechargeList!=null){
                        rechargeList.clear();
                        runAdapter();
                    }
                    pageIndex = 0;
                    request_for="utility";
                    loader.show();
                    get_report_utility(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        // Pressing the keyboard's search action runs the same check and search as the search icon.
        // Returning false lets the platform run its own handling of the action as well.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(getActivity());
                    searchNumber = searchEditText.getText().toString();
                    // Only input of 6 to 18 characters is searched. For example "12345" (5
                    // characters) only shows the snackbar.
                    if (searchNumber.length() >= 6 && searchNumber.length() <= 18) {
                        searching = true;
                        loader.show();
                        // Resetting the page index means that after the search, the next history
                        // load starts again from the first page.
                        pageIndex = 0;
                        search_recharge(searchNumber);
                    } else {
                        try {
                            ShowSnackbar("Please enter a valid number.");
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }
        });

        // Tapping the icon starts the same search as the keyboard action, with the same 6 to 18
        // character rule.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
                searchNumber = searchEditText.getText().toString();
                if (searchNumber.length() >= 6 && searchNumber.length() <= 18) {
                    searching = true;
                    loader.show();
                    pageIndex = 0;
                    search_recharge(searchNumber);
                } else {
                    try {
                        ShowSnackbar("Please enter a valid number.");
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.color_app);
        // A swipe clears the search text and reloads the selected tab. It sets refreshing, so the
        // request goes out with index 0 and the reply replaces the list instead of being appended.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing=true;
                searchEditText.setText("");
                    if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                        if (request_for == null) {
                            request_for="default";
                        }
                        if (request_for.contentEquals("default")) {
                            request_for="default";
                            loader.show();
                            get_Report(loading);
                        }else if (request_for.contentEquals("utility")){
                            request_for="utility";
                            loader.show();
                            get_report_utility(loading);

                        } else {
                            return;
                        }
                    } else {
                        ShowSnackbar("No Internet Connection");
                    }
                // The swipe spinner is stopped at once, and the loader dialog shows progress while
                // the request runs.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The scroll listener is attached only once per created view.
        recyclerview_scroller();
        return rootView;
    }
    /**
     * Builds a long snackbar on the Dashboard's view. It hides the stock text and adds a custom
     * layout at index 0, with the message centred in white, so callers pass only the text.
     */
    private void ShowSnackbar(String msg) {
        final Snackbar snackBar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackBar.getView();
        TextView snack_tv = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        snack_tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View sn = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView img = (ImageView) sn.findViewById(R.id.image);
        TextView tv = (TextView) sn.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackBarView.setPadding(10, 0, 0, 0);
        snackBarView.addView(sn, 0);
        snackBar.show();
    }

    /**
     * Requests the page at pageIndex of the recharge history and adds its rows to rechargeList.
     * The body is {"Multi": {userId, index, tokenNumber}}, and authKey goes in the Authentication
     * header.
     */
    private void get_Report(boolean loading) {
        // The history is loaded again, so a search's results give way and paging is back on.
        searching = false;
        // During a refresh the request always asks for page 0, whatever pageIndex was.
        if (refreshing){
            pageIndex =0;
        }
        String pageIndex_string = Integer.toString(pageIndex);
        JSONObject jsonObject = new JSONObject();
        final JSONObject requestedjsonObject_Multi = new JSONObject();
        try {
            requestedjsonObject_Multi.put("userId", userId);
            requestedjsonObject_Multi.put("index", pageIndex_string);
            requestedjsonObject_Multi.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", requestedjsonObject_Multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint URL is joined from string resources as http + server + "/" + folder + "/" +
        // endpoint name. get_report_utility and search_recharge build theirs the same way.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.RechargeHistory))
                .addJSONObjectBody(jsonObject).addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // For a refresh the old rows are dropped only now, when the reply arrives,
                        // so they stay on screen while the request is running.
                        if (refreshing){
                            refreshing=false;
                            if(rechargeList!=null) {
                                rechargeList.clear();
                            }
                        }
                        try {
                            // A reply without a Multi object is ignored. A missing key inside it
                            // throws JSONException, which ends the parsing quietly in the catch
                            // below.
                            if (response.has("Multi")) {
                                JSONObject json_before_cutting = new JSONObject(response.toString());
                                JSONObject multi = json_before_cutting.getJSONObject("Multi");
                                String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray arr = multi.getJSONArray("data");
                                    // Each successful page also carries both balances. They are
                                    // written to preferences with commit, which writes
                                    // synchronously, and shown in the Dashboard header.
                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",multi.getString("utilityBalance").toString()).commit();
                                    // The balance string is parsed as a float and shown with two
                                    // decimals, so "1234.5" becomes "1234.50".
                                    Dashboard.balance.setText (String.format("%.2f",Float.parseFloat(multi.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText (String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    // Rows are appended after the existing ones, so pages build up
                                    // in the order they arrive. An empty data array adds nothing
                                    // but still advances the page.
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject ob = arr.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("rechargeId", ob.getString("rechargeId"));
                                        map.put("userRcId", ob.getString("userRcId"));
                                        map.put("addDate", ob.getString("addDate"));
                                        map.put("mobileNumber", ob.getString("mobileNumber"));
                                        map.put("rechargeAmount", ob.getString("rechargeAmount"));
                                        map.put("operatorNumber", ob.getString("operatorNumber"));
                                        map.put("status", ob.getString("status"));
                                        map.put("operatorName", ob.getString("operatorName"));
                                        map.put("operatorId", ob.getString("operatorId"));
                                        map.put("userBalance",ob.getString("userBalance"));
                                        rechargeList.add(map);
                                    }
                                    runAdapter();
                                    // Advanced only on Success, so after page 0 the next scroll
                                    // sends index "1". A Fail reply leaves it unchanged, and the
                                    // next scroll asks for the same page again.
                                    pageIndex++;
                                } else if (status.equals("Fail")) {
                                    // On Fail the list is redrawn unchanged, which also closes the
                                    // loader and the footer, and then the server's Message is
                                    // shown.
                                    runAdapter();
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                        // The field has to be qualified because the loading parameter shadows it.
                        // This line, onError and the matching ones in get_report_utility set it
                        // back to true, which lets the scroll listener request the next page.
                        frag_recharge_history_retailer.this.loading = true;
                    }
                    @Override
                    public void onError(ANError error) {
                        // A network error hides the loader and footer but leaves the list and
                        // pageIndex unchanged, so the next scroll asks for the same page again.
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_recharge_history_retailer.this.loading = true;
                    }
                });
    }

    /**
     * Same request, paging and reply handling as get_Report, but sent to the utility history
     * endpoint. The rows come from utility entries.
     */
    private void get_report_utility(boolean loading){
        searching = false;
        // As in get_Report, a refresh always starts from page 0.
        if (refreshing){
            pageIndex =0;
        }
        String pageIndex_string = Integer.toString(pageIndex);
        JSONObject jsonObject = new JSONObject();
        final JSONObject requestedjsonObject_Multi = new JSONObject();
        try {
            requestedjsonObject_Multi.put("userId", userId);
            requestedjsonObject_Multi.put("index", pageIndex_string);
            requestedjsonObject_Multi.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", requestedjsonObject_Multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.UtilityRechargeHistory))
                .addJSONObjectBody(jsonObject).addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A refresh replaces the list only when the reply arrives, so the old rows
                        // stay visible until then.
                        if (refreshing){
                            refreshing=false;
                            if(rechargeList!=null) {
                                rechargeList.clear();
                            }
                        }
                        try {
                            if (response.has("Multi")) {
                                JSONObject json_before_cutting = new JSONObject(response.toString());
                                JSONObject multi = json_before_cutting.getJSONObject("Multi");
                                String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray arr = multi.getJSONArray("data");
                                    // The utility reply carries the same balance fields, which are
                                    // stored and shown in the same way as for recharge pages.
                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",multi.getString("utilityBalance").toString()).commit();
                                    Dashboard.balance.setText (String.format("%.2f",Float.parseFloat(multi.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText (String.format("%.2f",Float.parseFloat(multi.getString("utilityBalance").toString())));

                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject ob = arr.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("rechargeId", ob.getString("rechargeId"));
                                        map.put("userRcId", ob.getString("userRcId"));
                                        map.put("addDate", ob.getString("addDate"));
                                        map.put("mobileNumber", ob.getString("mobileNumber"));
                                        map.put("rechargeAmount", ob.getString("rechargeAmount"));
                                        map.put("operatorNumber", ob.getString("operatorNumber"));
                                        map.put("status", ob.getString("status"));
                                        // The utility endpoint names this field serviceName. It is
                                        // stored under operatorName so utility rows use the same
                                        // key as recharge rows.
                                        map.put("operatorName", ob.getString("serviceName"));
                                        // Utility rows carry no operatorId entry, since the loop
                                        // never puts one.
                                        map.put("userBalance",ob.getString("userBalance"));
                                        rechargeList.add(map);
                                    }
                                    runAdapter();
                                    // As for the recharge tab, the page index advances only after
                                    // a successful page.
                                    pageIndex++;
                                } else if (status.equals("Fail")) {
                                    runAdapter();
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                        frag_recharge_history_retailer.this.loading = true;
                    }
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_recharge_history_retailer.this.loading = true;
                    }
                });
    }



    /**
     * Adds endless paging. When the user scrolls down to the last row while no request is running
     * and no search is shown, the next page of the selected tab is requested.
     */
    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (!searching) {
                    // Saved on every scroll event so that runAdapter can put the list back where
                    // the user was.
                    scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                    Boolean isInternetPresent = Utils.isNetworkConnectedAvail(getContext());
                    if (isInternetPresent) {
                        // Upward scrolls and the zero-delta scroll events from layout changes
                        // never trigger a page load.
                        if (dy > 0) //check for scroll down
                        {
                            visibleItemCount = layoutManager.getChildCount();
                            totalItemCount = layoutManager.getItemCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            if (loading) {
                                // The last row is visible when the first visible position plus the
                                // number of visible rows reaches the item count. For example, 5
                                // visible rows starting at position 15 with 20 items gives 20 >=
                                // 20, so a page is requested.
                                if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                    // Cleared before the request so further scroll events cannot
                                    // start a second request for the same page. The response or
                                    // error sets it back to true.
                                    loading = false;
                                    // Shows the footer while the page loads. runAdapter or onError
                                    // hides it again.
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    // load the next page from the list of the selected tab
                                    if ("utility".equals(request_for)) {
                                        get_report_utility(loading);
                                    } else {
                                        get_Report(loading);
                                    }

                                }
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Sets a new adapter over the whole of rechargeList, closes the loader and footer, and
     * restores the saved scroll position. Every reply path calls it to show the current list.
     */
    private void runAdapter() {
        // A reply that comes after the user left the history has no screen to show its rows on.
        if (!isAdded()) {
            return;
        }
        // A new adapter for each update redraws every row, not only the ones just added.
        recharge_history_retailer adapter = new recharge_history_retailer(getContext(), rechargeList);
        recyclerView.setAdapter(adapter);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        // Without this, replacing the adapter would scroll the list back to its first row after
        // each appended page.
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    /**
     * Searches the history for one mobile number and shows only the matches. The search is a
     * single request with no page index, so no page count is kept.
     */
    private void search_recharge(String mobileNumber) {

        JSONObject jsonObject = new JSONObject();
        final JSONObject requestedjsonObject_Multi = new JSONObject();
        try {
            requestedjsonObject_Multi.put("userId", userId);
            requestedjsonObject_Multi.put("mobileNumber", mobileNumber);
            requestedjsonObject_Multi.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", requestedjsonObject_Multi);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+"/"+getString(R.string.folder)+"/"+getString(R.string.SearchRecharge))
                .addJSONObjectBody(jsonObject).addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the whole reply under the tag "kok--".
                        Log.d("kok--", String.valueOf(response));
                        // The list is cleared on every reply, including Fail, so a search with no
                        // matches leaves the list empty.
                        if(rechargeList!=null) {
                            rechargeList.clear();
                        }
                        try {
                            if (response.has("Multi")) {
                                JSONObject json_before_cutting = new JSONObject(response.toString());
                                JSONObject multi = json_before_cutting.getJSONObject("Multi");
                                String status = multi.getString("response");
                                if (status.equals("Success")) {
                                    JSONArray arr = multi.getJSONArray("data");
                                    preferences.edit().putString("currentBalance",multi.getString("currentBalance").toString())
                                            .putString("utilityBalance",multi.getString("utilityBalance").toString()).commit();
                                    // Unlike the history requests, the search shows both balances
                                    // as the server sends them, after a currency sign, with no
                                    // two-decimal formatting.
                                    Dashboard.balance.setText ( "\u20B9 "+multi.getString("currentBalance").toString());
                                    Dashboard.ubalance.setText("\u20B9 "+ multi.getString("utilityBalance").toString());

                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject ob = arr.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("rechargeId", ob.getString("rechargeId"));
                                        map.put("userRcId", ob.getString("userRcId"));
                                        map.put("addDate", ob.getString("addDate"));
                                        map.put("mobileNumber", ob.getString("mobileNumber"));
                                        map.put("rechargeAmount", ob.getString("rechargeAmount"));
                                        map.put("operatorNumber", ob.getString("operatorNumber"));
                                        map.put("status", ob.getString("status"));
                                        map.put("operatorName", ob.getString("operatorName"));
                                        map.put("operatorId", ob.getString("operatorId"));
                                        map.put("userBalance",ob.getString("userBalance"));
                                        rechargeList.add(map);
                                    }
                                    // pageIndex is not advanced here. Because searching is still
                                    // true, scrolling asks for no pages until a tab load or a
                                    // refresh calls get_Report or get_report_utility, which clear
                                    // it.
                                    runAdapter();
                                } else if (status.equals("Fail")) {
                                    runAdapter();
                                    String msg = multi.getString("Message");
                                    try {
                                        ShowSnackbar(msg);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                        } catch (JSONException ignored) {

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A network error here only closes the loader. The list keeps whatever it
                        // showed before the search.
                        loader.cancel();

                    }
                });
    }
}
