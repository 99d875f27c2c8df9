/*
 * Shows the user's payment requests as a paged list under two tabs, "Recharge" and "Utility". Each
 * request sends the current tab and page index, and a successful reply appends rows to
 * requestList. The same reply also refreshes the wallet balances on the host Dashboard. The list
 * adapter is then rebuilt and the page counter advanced. A scroll listener asks for the next page
 * when the list reaches its end, and the loading flag keeps a second page request from starting
 * before the first returns. The tab and page index are static, so the tab survives the view being
 * recreated, while onCreateView and the tab clicks reset the page and the list.
 */
package app.mpay.wallet.fragment.common;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.Gravity;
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
import app.mpay.wallet.adapters.common.Sendpayment_request_;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frag_sendpayment_request extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    TextView preTabText, postTabText;
    View defaultIndicator;
    View utilityIndicator;
    /**
     * Static, so the last chosen tab carries over when this screen is opened again. onCreateView
     * sets it to "Recharge" only when it is still null.
     */
    static public String request_for;
    CustomLoader loader;
    RelativeLayout itemsLoadingLayout,defaultTab,utilityTab;
    /**
     * Refreshed on every scroll event so runAdapter can put the list back at the same position
     * after it swaps in a new adapter.
     */
    Parcelable scrollState;
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * The next page to ask for. It is reset to 0 in onCreateView and on each tab click, and raised
     * by one after every successful page.
     */
    static int pageIndex;
    String authKey,parentId;
    LinearLayoutManager layoutManager;
    ImageView addRequestButton;
    Dashboard dashboard;
    SharedPreferences prefs;
    String userId,tokenNumber;
    /**
     * Holds every page loaded so far for the current tab. It is cleared on view creation and on
     * tab switches, and each adapter is built on it.
     */
    ArrayList<HashMap<String, String>> requestList =new ArrayList<HashMap<String, String>>();
    /**
     * Gate against overlapping page loads. It is cleared when a scroll-triggered load starts and
     * set again once any response or error arrives.
     */
    private boolean loading = true;

    /**
     * Builds the custom Snackbar on dashboard.cl, so it depends on onCreateView having set
     * dashboard.
     */
    private void ShowSnackbar(String message){

        Snackbar snackbar = Snackbar
                .make(dashboard.cl, "", Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout snacbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView text = (TextView) snacbarLayout.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);
        @SuppressLint("InflateParams") View snackView = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);
        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        snacbarLayout.setPadding(10,0,0,0);

        snacbarLayout.addView(snackView, 0);
        snackbar.show();

    }

    /**
     * Sends one page request for the tab held in request_for. The tab is captured at send time so
     * that a late reply can be matched to the tab it was for.
     */
    private void get_request_default(final boolean loding_status){
        String count=Integer.toString(pageIndex);
        final String requestedTab=request_for;
        JSONObject jsonObject=new JSONObject();
        JSONObject jsonObject1=new JSONObject();
        try {
            jsonObject1.put("userId", userId);
            jsonObject1.put("requestFor", request_for);
            // The index is sent as a decimal string. For example, pageIndex 2 becomes "2".
            jsonObject1.put("index", count);
            jsonObject1.put("tokenNumber", tokenNumber);
            jsonObject.put("Multi", jsonObject1);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Same URL scheme as the other screens, ending in the PaymentRequestList resource.
        // Authentication goes in a header.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/"+getString(R.string.folder)+"/" + getString(R.string.PaymentRequestList))
                .addJSONObjectBody(jsonObject).addHeaders("Authentication", authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("opppp", String.valueOf(response));
                        // A reply for the tab the user has left is dropped.
                        if (!requestedTab.equals(request_for)) return;

                        try {
                            // A reply without "Multi" only reaches the loading reset below.
                            if(response.has("Multi")) {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject jsonObject1 = jsonObject.getJSONObject("Multi");
                                String responseString = jsonObject1.getString("response");

                                if (responseString.equals("Success")) {
                                    JSONArray array = jsonObject1.getJSONArray("data");
                                    // Both balances are kept in preferences as the raw strings and
                                    // shown rounded to two decimals. For example, "1234.5" is
                                    // displayed as "1234.50". commit writes the values
                                    // synchronously.
                                    prefs.edit().putString("currentBalance", jsonObject1.getString("currentBalance").toString())
                                                .putString("utilityBalance", jsonObject1.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f", Float.parseFloat(jsonObject1.getString("utilityBalance").toString())));

                                    // Each row becomes a map with eight string keys for the
                                    // adapter. A row missing any key throws JSONException, which
                                    // skips the rest of the page, runAdapter and the pageIndex
                                    // increment. Rows already added stay in requestList.
                                    for (int i = 0; i <array.length(); i++) {
                                        JSONObject JsonData = array.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("requestId", JsonData.getString("requestId"));
                                        map.put("paymentId", JsonData.getString("paymentId"));
                                        map.put("addDate", JsonData.getString("addDate"));
                                        map.put("requestAmount", JsonData.getString("requestAmount"));
                                        map.put("userRemark", JsonData.getString("userRemark"));
                                        map.put("adminRemark", JsonData.getString("adminRemark"));
                                        map.put("status", JsonData.getString("status"));
                                        map.put("bankName", JsonData.getString("bankName"));
                                        requestList.add(map);
                                    }

                                    // An empty page still closes the loaders, and pageIndex
                                    // still advances.
                                    runAdapter();
                                    // Raised only after the rows are appended. For example, the
                                    // first load sends "0", and the next scroll-triggered load
                                    // sends "1".
                                    pageIndex++;

                                }else if (responseString.equals("Fail")) {
                                     // On "Fail" the adapter is rebuilt from the current list so
                                     // both loaders close, and then the server's message is shown.
                                     runAdapter();
                                    String message = jsonObject1.getString("Message");
                                    try {
                                        ShowSnackbar(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                        } catch (JSONException e) {

                        }
                        // Reopens the scroll gate after any parsed or unparsed reply for the
                        // current tab.
                        loading=true;
                    }

                    @Override
                    public void onError(ANError anError) {

                        // On error the loaders close and the gate reopens. pageIndex is unchanged,
                        // so the next scroll asks for the same page again.
                        loader.cancel();
                        itemsLoadingLayout.setVisibility(View.INVISIBLE);
                        loading=true;

                    }
                });
    }

    /**
     * Registers the paging listener. onCreateView calls it once for each view it creates.
     */
    private void recyclerview_scroller(){

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Saved on every scroll event, whichever way it moves, so the latest position is
                // what runAdapter restores.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();

                if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                    // check for scroll down
                    if (dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // Fires when the last visible row reaches the end of the list. For
                            // example, 10 children with the first visible at position 15 and 25
                            // items in total gives 25 >= 25, so a load starts. The flag is set to
                            // false before the request, which blocks further triggers until a
                            // reply arrives.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                    loading = false;
                                    itemsLoadingLayout.setVisibility(View.VISIBLE);
                                    // load the next page of requests
                                    get_request_default(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A new adapter is built over the whole list each time. Replacing the adapter resets the
     * scroll position, which is why the saved state is restored at the end.
     */
    private void runAdapter(){
        Sendpayment_request_ adapter = new Sendpayment_request_(getContext(), requestList);
        recyclerView.setAdapter(adapter);
        // Both the full-screen loader and the footer spinner close here, whichever of them started
        // the request.
        loader.cancel();
        itemsLoadingLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.payment_request_ ,container,false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        // A new view always starts from the first page, even when request_for keeps the earlier
        // tab.
        pageIndex = 0;
        recyclerView=(RecyclerView)rootView.findViewById(R.id.rv);
        addRequestButton=(ImageView) rootView.findViewById(R.id.add_request);
        defaultTab=(RelativeLayout) rootView.findViewById(R.id.defaulttab);
        utilityTab=(RelativeLayout) rootView.findViewById(R.id.utility);
        preTabText=(TextView)rootView.findViewById(R.id.pre_tv);
        postTabText=(TextView)rootView.findViewById(R.id.post_tv);
        defaultIndicator=(View)rootView.findViewById(R.id.v1);
        utilityIndicator=(View)rootView.findViewById(R.id.v2);
        loader=new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        itemsLoadingLayout =(RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);


        prefs = getContext().getSharedPreferences("Mypreference",   Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        tokenNumber = prefs.getString("tokenNumber", null);
        authKey = prefs.getString("authoKey", null);
        parentId = prefs.getString("parentId", null);

        // Default highlight for the Recharge tab. The branch below repaints both tabs to match
        // request_for.
        preTabText.setTextColor(getResources().getColor(R.color.color_light));
        defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
        postTabText.setTextColor(getResources().getColor(R.color.color_textbox));
        utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
        // The fragment instance, and with it this list, can outlive its view, so the list is
        // cleared to stop a recreated view from showing old rows twice.
        if(requestList!=null){
            requestList.clear();
        }

        dashboard=(Dashboard)getActivity();
        dashboard.heading2.setText("Payment Request");
        dashboard.heading2.setTextSize(16);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dashboard.frame.setLayoutParams(layoutParams);
        dashboard.footer.setVisibility(View.GONE);

        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Users whose parentId is "1" open new_paymentrequest, and all others open Add_request.
        addRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(parentId.contentEquals("1")) {
                    dashboard.load_fragment(new new_paymentrequest());
                }else{
                    dashboard.load_fragment(new Add_request());
                }
            }
        });

        // The first page is requested only when a connection is available. Otherwise just a
        // message is shown.
        if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
            if(request_for==null){
                // default tab; the request itself is sent by the branch below
                request_for="Recharge";
            }
            // Only "Recharge" and "Utility" are handled. Any other stored value loads nothing and
            // leaves the default highlight.
            if(request_for.contentEquals("Recharge")){
                request_for="Recharge";
                loader.show();
                get_request_default(loading);
                preTabText.setTextColor(getResources().getColor(R.color.color_light));
                defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                postTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

            }else if(request_for.contentEquals("Utility")){
                request_for="Utility";
                loader.show();
                get_request_default(loading);
                preTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                postTabText.setTextColor(getResources().getColor(R.color.color_light));
                utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

            }

        } else {
            ShowSnackbar("No Internet Connection");
        }


        // Attached whether or not the first load ran. The listener checks connectivity itself on
        // each scroll.
        recyclerview_scroller();

        // The colours change first, even offline. With a connection, the list and pageIndex are
        // reset before request_for changes, so the request that follows captures the new tab and
        // asks for page "0".
        defaultTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preTabText.setTextColor(getResources().getColor(R.color.color_light));
                defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                postTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                    if(requestList!=null){
                        requestList.clear();
                    }
                    pageIndex=0;
                    request_for="Recharge";
                    loader.show();
                    get_request_default(loading);
                } else {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Mirrors the Recharge tab click but selects Utility. Here the request is started before
        // the loader is shown.
        utilityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preTabText.setTextColor(getResources().getColor(R.color.color_textbox));
                defaultIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));
                postTabText.setTextColor(getResources().getColor(R.color.color_light));
                utilityIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));
                if (Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext()))) {
                    if(requestList!=null){
                        requestList.clear();
                    }
                    pageIndex=0;
                    request_for="Utility";
                    get_request_default(loading);
                    loader.show();
                } else {
                    ShowSnackbar("No Internet Connection");
                }

            }
        });

        return rootView;
    }
}
