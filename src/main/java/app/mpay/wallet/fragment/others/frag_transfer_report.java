/*
 * Shows a paged list of transfer records under two tabs, "default" and "utility", each loaded from
 * its own server endpoint with the same request body. onCreateView sets up the views, reads the
 * user's credentials from shared preferences and loads page 0 of the default tab. The tab
 * listeners reset the shared page counter and list, then load again. The scroll listener asks for
 * the next page once the last row is in view, guarded by the loading flag that every response
 * callback re-arms. request_for names the active tab and decides which reply may add rows to
 * transferList.
 */
package app.mpay.wallet.fragment.others;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.mpay.wallet.Activity.Dashboard;
import app.mpay.wallet.Classes.CustomLoader;
import app.mpay.wallet.Classes.ReplaceFont;
import app.mpay.wallet.R;
import app.mpay.wallet.Utils.Utils;
import app.mpay.wallet.adapters.others.transfer_report;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// purpose : Fragment Transfer Report

public class frag_transfer_report extends Fragment {
    // Declarations | Initializations
    View rootView;
    /**
     * Host activity, assigned in onCreateView from getActivity(); ShowSnackbar reads dashboard.cl,
     * so it must be set before any snackbar is shown.
     */
    Dashboard dashboard;
    /**
     * Full-screen loader shown before the first page of a tab; runAdapter and both onError
     * handlers cancel it.
     */
    CustomLoader loader;
    /**
     * Filled in onCreateView; a missing key makes the matching credential null rather than the
     * empty default below.
     */
    SharedPreferences preferences;
    String userId="";
    String tokenNumber="";
    String authKey="";
    RecyclerView recyclerView;
    /**
     * Recomputed from layoutManager on each downward scroll and used only by the end-of-list test.
     */
    int firstVisibleItem,visibleItemCount,totalItemCount;
    /**
     * True while no paging request started by the scroll listener is pending; the listener clears
     * it before asking for a page and each callback sets it back.
     */
    private boolean loading = true;
    LinearLayoutManager layoutManager;
    /**
     * Row at the bottom of the list shown while a further page loads; hidden by runAdapter and
     * onError.
     */
    RelativeLayout loadingLayout;
    /**
     * Layout manager state saved on every scroll event and restored after each adapter rebuild, so
     * appending a page does not jump the list back to the top.
     */
    Parcelable scrollState;
    RelativeLayout defaultTab,utilityTab;
    TextView defaultTabText,utilityTabText;
    View defaultIndicator,utilityIndicator;
    /**
     * Static, so it outlives this fragment instance; onCreateView and both tab listeners reset it
     * to 0, and it is sent as the "index" field.
     */
    static int pageIndex;
    /**
     * Either "default" or "utility"; it picks which endpoint the scroll listener calls and lets a
     * reply add rows only if its tab is still active.
     */
    public static String request_for;

    /**
     * One map per row with the keys transferAmount, companyName, mobileNumber and addDate; cleared
     * on view creation and tab switch, appended by each successful page.
     */
    ArrayList<HashMap<String, String>> transferList = new ArrayList<HashMap<String, String>>();
    // method used to Show snackbar which contain a custom error message
    private void ShowSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(dashboard.cl,  "",Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = (TextView) layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView)snackView.findViewById(R.id.image);
        TextView tv1 = (TextView) snackView.findViewById(R.id.tv);
        tv1.setText(msg);
        // 17 is Gravity.CENTER, so the message is centred.
        tv1.setGravity(17);
        tv1.setTextColor(Color.WHITE);
        layout.setPadding(10,0,0,0);
        layout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * Posts {"Multi":{"userId","index","tokenNumber"}} to the transfer list endpoint with authKey
     * in the Authentication header; with pageIndex 2 the body carries "index":"2".
     */
    private void get_request(boolean loading){
        String pageIndex_Str = Integer.toString(pageIndex);
        JSONObject obj = new JSONObject();
        JSONObject key = new JSONObject();
        try {
            key.put("userId", userId);
            key.put("index", pageIndex_Str);
            key.put("tokenNumber", tokenNumber);
            obj.put("Multi", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URL is joined from string resources as http + server + "/" + folder + "/" +
        // TransferList.
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+ "/" +getString(R.string.folder)+"/" +getString(R.string.TransferList) )
                .addJSONObjectBody(obj)
                .addHeaders("Authentication" ,authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                // The payload sits under "Multi"; "response" then chooses between
                                // the "Success" and "Fail" branches, and any other value changes
                                // nothing but the flag.
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseString = jsonObject.getString("response");
                                if (responseString.equals("Success")) {
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    // Balances are stored and shown before the tab check, so even
                                    // a reply for a tab the user has left still updates both
                                    // balances.
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();
                                    // Two-decimal display, for example "125.5" becomes "125.50".
                                    Dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    // A reply for a tab the user has since left stops here, so its
                                    // rows and page never reach the other tab's list.
                                    if (!request_for.contentEquals("default")) return;
                                    // getString throws when a row lacks one of the four keys, so
                                    // rows added earlier in this page stay in the list while
                                    // runAdapter and pageIndex++ are skipped.
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject jsonObject1 = array.getJSONObject(j);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("transferAmount", jsonObject1.getString("transferAmount"));
                                        map.put("companyName", jsonObject1.getString("companyName"));
                                        map.put("mobileNumber", jsonObject1.getString("mobileNumber"));
                                        map.put("addDate", jsonObject1.getString("addDate"));
                                        transferList.add(map);
                                    }

                                    // The adapter is rebuilt even for an empty page, which also
                                    // hides the loader and the bottom loading row.
                                    runAdapter();
                                    // Runs only after a successful page, so after pages 0 and 1
                                    // the next request sends index 2; a "Fail" reply leaves the
                                    // counter alone and the next scroll asks for the same page
                                    // again.
                                    pageIndex++;
                                } else if (responseString.equals("Fail") && request_for.contentEquals("default")) {
                                    runAdapter();
                                    String message = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // The scroll guard is re-armed after success, "Fail", a missing "Multi"
                        // and a JSON error alike, and in onError.
                        frag_transfer_report.this.loading = true;
                    }
                    // Network or HTTP failure: the loaders are hidden and paging is re-enabled,
                    // but no message is shown and pageIndex stays the same.
                    public void onError(ANError error) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;
                    }
                });
    }

    /**
     * Same body, header and handling as get_request, but posts to the UtilityTransferList endpoint
     * and keeps rows only while request_for is "utility".
     */
    private void get_request_utility(boolean loading){
        String pageIndex_Str = Integer.toString(pageIndex);
        JSONObject obj = new JSONObject();
        JSONObject key = new JSONObject();
        try {
            key.put("userId", userId);
            key.put("index", pageIndex_Str);
            key.put("tokenNumber", tokenNumber);
            obj.put("Multi", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(getString(R.string.http)+getString(R.string.server)+ "/" +getString(R.string.folder)+"/" +getString(R.string.UtilityTransferList) )
                .addJSONObjectBody(obj)
                .addHeaders("Authentication" ,authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("Multi");
                                String responseString = jsonObject.getString("response");
                                if (responseString.equals("Success")) {
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    preferences.edit().putString("currentBalance", jsonObject.getString("currentBalance").toString())
                                            .putString("utilityBalance", jsonObject.getString("utilityBalance").toString()).commit();
                                    Dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("currentBalance").toString())));
                                    Dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject.getString("utilityBalance").toString())));
                                    // Drops the rows of a reply that arrives after the user has
                                    // switched back to the default tab.
                                    if (!request_for.contentEquals("utility")) return;
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject jsonObject1 = array.getJSONObject(j);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("transferAmount", jsonObject1.getString("transferAmount"));
                                        map.put("companyName", jsonObject1.getString("companyName"));
                                        map.put("mobileNumber", jsonObject1.getString("mobileNumber"));
                                        map.put("addDate", jsonObject1.getString("addDate"));
                                        transferList.add(map);
                                    }

                                    runAdapter();
                                    pageIndex++;
                                } else if (responseString.equals("Fail") && request_for.contentEquals("utility")) {
                                    runAdapter();
                                    String message = jsonObject.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Re-armed on every path through onResponse, including a missing "Multi"
                        // and a JSON error.
                        frag_transfer_report.this.loading = true;
                    }
                    public void onError(ANError error) {
                        loader.cancel();
                        loadingLayout.setVisibility(View.INVISIBLE);
                        frag_transfer_report.this.loading = true;
                    }
                });
    }

    /**
     * Registers the paging listener once; it stays attached across tab switches and reads
     * request_for on each scroll.
     */
    private void recyclerview_scroller(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Saved on every scroll event, upward too, so runAdapter restores the latest
                // position.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Without a connection, scrolling never loads a page and no message is shown.
                if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))){
                    // Only downward scrolls can reach the end of the list.
                    if(dy>0)
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        // Blocks further requests until the pending one answers. The flag is
                        // cleared here and set back in onResponse or onError.
                        if (loading) {
                            // Fires when the last visible row is the last item, for example 5
                            // visible from position 15 of 20 gives 20 >= 20.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                loading = false;
                                loadingLayout.setVisibility(loadingLayout.VISIBLE);
                                // Only the endpoint of the active tab is called; any other
                                // request_for value sends nothing and leaves loading false.
                                if (request_for.contentEquals("default")) {
                                    get_request(loading);
                                }else if(request_for.contentEquals("utility")){
                                    get_request_utility(loading);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh adapter over the whole transferList each time instead of notifying the old
     * one, then hides both loaders and puts the saved scroll position back.
     */
    private void runAdapter() {
        transfer_report adapter = new transfer_report(getContext(),transferList);
        recyclerView.setAdapter(adapter);
        loader.cancel();
        loadingLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resets the static pageIndex and request_for first, since values left by an earlier
        // instance would otherwise carry over.
        rootView = inflater.inflate(R.layout.transfer_request_other, container, false);
        ReplaceFont.ReplaceDefaultFont(getContext(),"SERIF","fonts/open-sans.regular.ttf");
        pageIndex=0;
        request_for="default";
        recyclerView=(RecyclerView)rootView.findViewById(R.id.rv);
        defaultTab=(RelativeLayout) rootView.findViewById(R.id.defaulttab);
        utilityTab=(RelativeLayout)rootView.findViewById(R.id.utility);
        defaultTabText=(TextView)rootView.findViewById(R.id.pre_tv);
        utilityTabText=(TextView)rootView.findViewById(R.id.post_tv);
        defaultIndicator=(View)rootView.findViewById(R.id.v1);
        utilityIndicator=(View)rootView.findViewById(R.id.v2);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadingLayout=(RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        Dashboard.v1.setVisibility(View.GONE);
        Dashboard.v2.setVisibility(View.GONE);
        Dashboard.v3_.setVisibility(View.VISIBLE);
        Dashboard.v4.setVisibility(View.GONE);
        Dashboard.v5.setVisibility(View.GONE);
        Dashboard.v2_.setVisibility(View.GONE);
        Dashboard.v3.setVisibility(View.GONE);

        // Clears rows kept by this instance from an earlier view, so a recreated view starts
        // empty.
        if (transferList != null) {
            transferList.clear();
        }
        // Set before the first ShowSnackbar call below, which reads dashboard.cl.
        dashboard=(Dashboard)getActivity();

        dashboard.heading.setText("Transfer Report");
        dashboard.heading.setTextSize(16);
        // The light colour marks the active tab and the textbox colour the inactive one; both
        // listeners swap these four colours.
        defaultTabText.setTextColor(getResources().getColor(R.color.color_light));
        defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
        utilityTabText.setTextColor(getResources().getColor(R.color.color_textbox));
        utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The first page is loaded without clearing loading, so a downward scroll can still ask
        // for a page while it is pending.
        if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))){
            loader.show();
            get_request(loading);
        }else {
            ShowSnackbar("No Internet Connection");
        }

        /**
         * Listener to Open Default Tab.
         */
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // request_for changes before the request, so a pending utility reply is kept out
                // of the list by its tab check.
                request_for="default";
                pageIndex=0;
                if (transferList != null) {
                    transferList.clear();
                }
                // Empties the visible list at once by rebuilding the adapter over the cleared
                // transferList.
                runAdapter();
                defaultTabText.setTextColor(getResources().getColor(R.color.color_light));
                defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                utilityTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))){
                    loader.show();
                    get_request(loading);
                }else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        /**
         * Listener to Open Utility Tab.
         */
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the request, so a pending default reply is kept out of the list by
                // its tab check.
                request_for="utility";
                pageIndex=0;
                defaultTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                utilityTabText.setTextColor(getResources().getColor(R.color.color_light));
                utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                // The list is cleared without rebuilding the adapter; the shown rows change when
                // the utility reply runs runAdapter.
                if (transferList != null) {
                    transferList.clear();
                }
                if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))){
                    loader.show();
                    get_request_utility(loading);
                }else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        // Attached after the views and layoutManager are set, because the listener reads both.
        recyclerview_scroller();
        return rootView;
    }
}
