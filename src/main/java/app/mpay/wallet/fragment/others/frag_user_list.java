/*
 * Shows a paged list of members fetched from a server, and lets the user search members by mobile
 * number. onCreateView reads the user id, token and auth key from the "Mypreference" shared
 * preferences, sets up the RecyclerView and requests the first page; the scroll listener then
 * requests further pages as the end of the list comes into view. get_members and search_recharge
 * both post a JSON body wrapped under "Multi" and append parsed rows to the shared members list.
 * Both also store and display the returned balances, then rebuild the adapter through runAdapter.
 * The static pageIndex, the loading flag and searchActive together decide whether scrolling may
 * fetch another page.
 */
package app.mpay.wallet.fragment.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.Snackbar.SnackbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import app.mpay.wallet.adapters.others.user_list;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_user_list extends Fragment {

    View rootView;
    String userId;
    String tokenNumber;
    String authKey;
    RelativeLayout contentLayout;

    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    CustomLoader loader;

    /**
     * Saved from the layout manager on every scroll and handed back by runAdapter after it
     * replaces the adapter, so appending a page does not jump the list back to the top.
     */
    Parcelable scrollState;

    ImageView searchIcon;

    Dashboard dashboard;

    /**
     * Together with visibleCount and totalCount, refreshed on each downward scroll to decide
     * whether the last loaded row is on screen.
     */
    int firstVisiblePosition;

    int visibleCount;

    int totalCount;

    String searchText;

    EditText searchView;

    /**
     * Static, so every instance of this fragment shares it; it holds the page number sent as
     * "index" in the next member-list request.
     */
    static int pageIndex;

    ArrayList<HashMap<String, String>> cachedMembers = new ArrayList<HashMap<String, String>>();
    /**
     * One map per member row, keyed memberId, companyName, status, currentBalance, mobileNumber
     * and addDate; the same list object is handed to each new adapter.
     */
    ArrayList<HashMap<String, String>> members = new ArrayList<HashMap<String, String>>();

    /**
     * Guards paging so only one member-list request runs at a time. The scroll listener sets it
     * false before requesting a page, and both response handlers and the member-list error handler
     * set it back to true.
     */
    private boolean loading = true;

    /**
     * Set true by an accepted search and reset only when the view is created again; while true,
     * scrolling fetches no more member pages.
     */
    Boolean searchActive = false;

    RelativeLayout loadingLayout;

    SharedPreferences prefs;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflaterV1, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflaterV1.inflate(R.layout.user_list, viewGroup, false);

        //=== Change Font to Whole Application ==========
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        // Clears the shared static counter so a recreated view starts from the first page, with
        // paging back on after an earlier search.
        pageIndex = 0;
        searchActive = false;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        searchView = (EditText) rootView.findViewById(R.id.searchview);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);

        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // The fragment object can outlive its view, so rows from an earlier view are dropped here
        // to avoid showing them twice once page 0 is fetched again.
        if (members != null) {
            members.clear();
        }

        // The host must be a Dashboard; its heading, frame and footer are reused, and the cast
        // throws for any other activity.
        dashboard = (Dashboard) getActivity();
        dashboard.heading2.setText("Member List");
        dashboard.heading2.setTextSize(16);

        prefs = getContext().getSharedPreferences(
                "Mypreference", Context.MODE_PRIVATE);


        // A missing key yields null, and that null is then sent as is in request bodies and the
        // header; the auth key is stored under "authoKey".
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);

        RelativeLayout.LayoutParams mRlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Stretches the host frame to full size and hides the footer while this list is shown.
        dashboard.frame.setLayoutParams(mRlParams);
        dashboard.footer.setVisibility(View.GONE);


        layoutManager = new LinearLayoutManager(getContext());


        recyclerView.setLayoutManager(layoutManager);

        // The listener is attached before the first request, so scrolling is handled as soon as
        // rows arrive.
        recyclerview_scroller();

        // When offline at start only a snackbar is shown; nothing is fetched until the view is
        // created again or the scroll listener finds a network.
        if (Utils.isNetworkConnectedAvail(getContext())) {

            loader.show();

            get_members(loading);

        } else {

            ShowSnackbar("No Internet Connection");
        }

        // The keyboard's search action and the search icon apply the same length check and start
        // the same search.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    Utils.hideSoftKeyboard(getActivity());

                    searchText = searchView.getText().toString();

                    // Accepts 3 to 15 characters inclusive: "98765" (5) is searched, while "98"
                    // (2) or a 16-character entry shows the snackbar instead.
                    if (searchText.length() >= 3 && searchText.length()<=15) {

                        searchActive = true;
                        loader.show();
                        pageIndex = 0;
                        search_recharge(searchText);
                    } else {
                        try {
                            ShowSnackbar("Please enter more than three chracters.");
                        } catch (Exception e) {

                        }
                    }
                }
                // Returning false leaves the keyboard action to its default handling as well.
                return false;
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideSoftKeyboard(getActivity());
                searchText = searchView.getText().toString();

                if (searchText.length() >= 3 && searchText.length()<=15) {

                    searchActive = true;
                    loader.show();
                    pageIndex = 0;
                    search_recharge(searchText);
                } else {
                    try {
                        ShowSnackbar("Please enter more than three chracters.");
                    } catch (Exception e) {

                    }

                }


            }
        });


        return rootView;


    }

    /**
     * Builds a long snackbar on the dashboard's cl view with empty text, hides its own text view
     * and inserts the custom layout at index 0, so only the white, centred message shows.
     */
    private void ShowSnackbar(String Text) {


        Snackbar snack = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        SnackbarLayout layout = (SnackbarLayout) snack.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackview = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackview.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackview.findViewById(R.id.tv);
        textViewTop.setText(Text);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);
        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackview, 0);
        snack.show();

    }

    /**
     * Posts {"Multi":{"userId","index","tokenNumber"}} to http + server + "/" + folder + "/" +
     * MemberList from string resources, with the auth key in the "Authentication" header. A
     * "Success" reply appends rows and advances the page; a "Fail" reply shows the server's
     * "Message".
     */
    private void get_members(final boolean loading1) {


        // The page number goes out as a string, e.g. pageIndex 2 is sent as "2".
        String pageIndex1 = Integer.toString(pageIndex);

        JSONObject mainobj = new JSONObject();

        JSONObject multiObj = new JSONObject();

        try {

            multiObj.put("userId", userId);
            multiObj.put("index", pageIndex1);
            multiObj.put("tokenNumber", tokenNumber);

            mainobj.put("Multi", multiObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/"+getString(R.string.folder)+"/" + getString(R.string.MemberList))
                .addJSONObjectBody(mainobj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Any reply closes both the full-screen loader used for the first page and
                        // the bottom loading row used for later pages.
                        loader.cancel();

                        loadingLayout.setVisibility(View.INVISIBLE);

                        try {

                            // A reply without "Multi" changes nothing except re-enabling paging
                            // below.
                            if (response.has("Multi")) {

                                JSONObject parentObject = new JSONObject(response.toString());

                                JSONObject parentObjectMulti = parentObject.getJSONObject("Multi");

                                String result = parentObjectMulti.getString("response");

                                if (result.equals("Success")) {

                                   // commit() writes the balances synchronously before they are
                                   // shown.
                                   prefs.edit().putString("currentBalance", parentObjectMulti.getString("currentBalance").toString())
                                           .putString("utilityBalance", parentObjectMulti.getString("utilityBalance").toString()).commit();

                                   // Shown with two decimals, e.g. "1234.5" becomes "1234.50".
                                   Dashboard.balance.setText(String.format("%.2f", Float.parseFloat(parentObjectMulti.getString("currentBalance").toString())));
                                   Dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(parentObjectMulti.getString("utilityBalance").toString())));

                                    // A row missing any of the six fields throws JSONException,
                                    // which the empty catch swallows; rows added before it stay in
                                    // the list and pageIndex is not advanced.
                                    JSONArray dataArray = parentObjectMulti.getJSONArray("data");

                                    for (int i = 0; i < dataArray.length(); i++) {

                                        JSONObject dataObj = dataArray.getJSONObject(i);

                                        HashMap<String, String> hashMap = new HashMap<>();

                                        hashMap.put("memberId", dataObj.getString("memberId"));
                                        hashMap.put("companyName", dataObj.getString("companyName"));
                                        hashMap.put("status", dataObj.getString("status"));
                                        hashMap.put("currentBalance", dataObj.getString("currentBalance"));
                                        hashMap.put("mobileNumber", dataObj.getString("mobileNumber"));
                                        hashMap.put("addDate", dataObj.getString("addDate"));
                                        members.add(hashMap);
                                    }

                                    // An empty page leaves the current adapter in place.
                                    if (members.size() > 0) {

                                        runAdapter();

                                    }

                                    // Advanced only on "Success", so after a "Fail" the same index
                                    // is requested on the next scroll to the end.
                                    pageIndex++;

                                } else if (result.equals("Fail")) {

                                    String Message = parentObjectMulti.getString("Message");

                                    try {

                                        ShowSnackbar(Message);

                                    } catch (Exception e) {

                                    }

                                }

                            }
                        } catch (JSONException e) {

                        }

                        // Re-enables paging after every reply, parsed or not, so one stuck request
                        // cannot block later pages.
                        loading = true;

                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        // A network error also re-enables paging, and the unchanged pageIndex
                        // makes the next attempt ask for the same page.
                        loading = true;
                    }
                });


    }

    private void recyclerview_scroller() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Saved on every scroll, so runAdapter restores the most recent position.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();

                Boolean isNetworkAvailable = Utils.isNetworkConnectedAvail(getContext());

                if(isNetworkAvailable) {
                    if (dy > 0) //check for scroll down
                    {
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                        // A search result is not paged: the member list must not be appended to it.
                        if (loading && !searchActive) {

                            // E.g. 10 rows visible starting at position 40 of 50 loaded: 10 + 40
                            // >= 50, so the next page is requested.
                            if ((visibleCount + firstVisiblePosition) >= totalCount) {

                                // Cleared before the request so further scroll events during the
                                // call do not start duplicate requests.
                                loading = false;

                                loadingLayout.setVisibility(View.VISIBLE);

                                get_members(loading);


                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Creates a fresh adapter over the whole members list and the stored credentials each time,
     * then reapplies the saved scroll position.
     */
    private void runAdapter() {

        user_list mAdapter = new user_list(getContext(), members, userId, tokenNumber, authKey);

        recyclerView.setAdapter(mAdapter);

        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);

    }

    /**
     * Same request shape as get_members, but sends the search text as "mobileNumber" instead of
     * "index" and posts to the SearchMember path.
     */
    private void search_recharge(String searchText) {

        JSONObject mainobj = new JSONObject();
        JSONObject multiObj = new JSONObject();

        try {

            multiObj.put("userId", userId);
            multiObj.put("mobileNumber", searchText);
            multiObj.put("tokenNumber", tokenNumber);

            mainobj.put("Multi", multiObj);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/"+getString(R.string.folder)+"/" + getString(R.string.SearchMember))
                .addJSONObjectBody(mainobj)
                .addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);

                        try {

                            // A search replaces the whole list rather than appending to it, and
                            // a search that finds nobody leaves it drawn empty.
                            if (members != null) {

                                members.clear();
                                runAdapter();
                            }

                            if (response.has("Multi")) {

                                JSONObject parentObject = new JSONObject(response.toString());
                                JSONObject parentObjectMulti = parentObject.getJSONObject("Multi");
                                String result = parentObjectMulti.getString("response");

                                if (result.equals("Success")) {

                                    prefs.edit().putString("currentBalance", parentObjectMulti.getString("currentBalance").toString())
                                            .putString("utilityBalance", parentObjectMulti.getString("utilityBalance").toString()).commit();


                                   // Unlike the member list, the balances here are shown
                                   // unformatted with a rupee sign in front.
                                   Dashboard.balance.setText(  "\u20B9 "+ parentObjectMulti.getString("currentBalance").toString());

                                   Dashboard.ubalance.setText("\u20B9 "+parentObjectMulti.getString("utilityBalance").toString());

                                    JSONArray dataArray = parentObjectMulti.getJSONArray("data");

                                    for (int i = 0; i < dataArray.length(); i++) {

                                        JSONObject dataObj = dataArray.getJSONObject(i);

                                        HashMap<String, String> hashMap = new HashMap<>();

                                        hashMap.put("memberId", dataObj.getString("memberId"));
                                        hashMap.put("companyName", dataObj.getString("companyName"));
                                        hashMap.put("status", dataObj.getString("status"));
                                        hashMap.put("currentBalance", dataObj.getString("currentBalance"));
                                        hashMap.put("mobileNumber", dataObj.getString("mobileNumber"));
                                        hashMap.put("addDate", dataObj.getString("addDate"));

                                        members.add(hashMap);

                                    }

                                    if (members.size() > 0) {

                                        runAdapter();

                                    }

                                    // Search shares the page counter with the member list, but
                                    // paging stays off until the list is loaded afresh.
                                    pageIndex++;

                                } else if (result.equals("Fail")) {

                                    String Message = parentObjectMulti.getString("Message");

                                    try {

                                        ShowSnackbar(Message);

                                    } catch (Exception e) {

                                    }
                                }

                            }
                        } catch (JSONException e) {

                        }

                        // Resets the paging flag, though scrolling stays blocked while
                        // searchActive is true.
                        loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {

                        // A failed search only closes the loader; the list keeps the rows it had,
                        // since clearing happens only when a reply arrives.
                        loader.cancel();
                    }
                });


    }

}
