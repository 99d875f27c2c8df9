/*
 * Shows a paged list of received payment requests inside the Dashboard activity, split into a
 * "Recharge" tab and a "Utility" tab. onCreateView reads the user id, token and auth key from
 * shared preferences, highlights the current tab and sends the first page request through
 * get_request. Tab clicks clear the list, reset the page index and fetch again. get_request posts
 * the user, tab and page index as JSON; on a "Success" reply it stores and shows both balances,
 * appends the rows to requestList, rebuilds the adapter through runAdapter and advances pageIndex.
 * The scroll listener asks for the next page once the last row is on screen and the loading flag
 * is open, and a reply for the current tab reopens that flag.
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
import app.mpay.wallet.adapters.others.Receivedpayment_request_other;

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
 * Must be hosted by Dashboard, because onCreateView casts getActivity() to it and then uses its
 * heading, frame, footer, balance views and coordinator layout.
 */
public  class frag_receivedpayment_request_other extends Fragment
{
    View  rootView;
    RecyclerView recyclerView;

    /**
     * One map per received request, keyed requestId, paymentId, addDate, requestAmount,
     * userRemark, adminRemark, status, bankName, senderName, userId and mobileNumber. Pages are
     * appended in arrival order, and the list is cleared on view creation and on each tab click.
     */
    ArrayList<HashMap<String,String>> requestList = new ArrayList<>();
    /**
     * The two tab layouts are the click targets for Recharge and Utility, and loadItemsLayout is
     * the row shown at the bottom while a further page is loading.
     */
    RelativeLayout contentLayout,defaultTabLayout,utilityTabLayout,loadItemsLayout;
    /**
     * The pre views belong to the Recharge tab and the post views to the Utility tab. color_light
     * marks the selected tab and color_textbox the other one.
     */
    TextView preTextView,postTextView;
    View preIndicator,postIndicator;

    LinearLayoutManager layoutManager;

    /**
     * Guards against duplicate page requests. The scroll listener sets it false before sending,
     * and onResponse or onError sets it back to true whatever the response held.
     */
    private boolean    loading = true;

    /**
     * Filled from the layout manager on each downward scroll and used only for the end-of-list
     * test.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Index of the next page to ask for. It is static, so it is shared by every instance. It is
     * set to 0 on view creation and on tab clicks, and it is incremented only after a "Success"
     * reply.
     */
    static int pageIndex;
    /**
     * Current tab, "Recharge" or "Utility". Because it is static it outlives the fragment, so a
     * recreated view opens on the last chosen tab.
     */
    public static String request_for;

    SharedPreferences preferences;
    /**
     * Read from the "Mypreference" file, where the auth key is stored under "authoKey". Each value
     * is null when the key is absent.
     */
    String userId,tokenNumber,authKey;
    Dashboard dashboard;
    CustomLoader loader;
    /**
     * Scroll position captured on every scroll event and reapplied by runAdapter, because setting
     * a new adapter would otherwise show the list from the top.
     */
    Parcelable layoutState;

    ImageView addRequestButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.receivedpayment_request_other,container,false);
        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

        // Reset because the field is static: an earlier instance may have left it past 0, and the
        // first request here must ask for page 0.
        pageIndex = 0;
        recyclerView  =(RecyclerView)rootView.findViewById(R.id.rv);
        addRequestButton = (ImageView)rootView.findViewById(R.id.add_request);

        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        contentLayout = (RelativeLayout)rootView.findViewById(R.id.rl);

        defaultTabLayout = (RelativeLayout)rootView.findViewById(R.id.defaulttab);
        utilityTabLayout = (RelativeLayout)rootView.findViewById(R.id.utility);

        preTextView = (TextView)rootView.findViewById(R.id.pre_tv);
        postTextView = (TextView)rootView.findViewById(R.id.post_tv);

        preIndicator = (View)rootView.findViewById(R.id.v1);
        postIndicator = (View)rootView.findViewById(R.id.v2);

        loadItemsLayout = (RelativeLayout)rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        // Recharge is highlighted before the tab is chosen; the Utility branch below swaps the
        // colours.
        preTextView.setTextColor(getResources().getColor(R.color.color_light));
        preIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

        postTextView.setTextColor(getResources().getColor(R.color.color_textbox));
        postIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

        preferences =getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId =preferences.getString("userId", null);
        tokenNumber=preferences.getString("tokenNumber", null);
        authKey=preferences.getString("authoKey", null);


        // Throws ClassCastException if the host activity is not a Dashboard.
        dashboard=(Dashboard)getActivity();
        dashboard.heading2.setText("Received Request");
        dashboard.heading2.setTextSize(16);

        if(requestList!=null)
        {
            requestList.clear();
        }

        // Stretches the dashboard frame to fill its parent and hides the footer while this list is
        // shown.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        dashboard.frame.setLayoutParams(params);
        dashboard.footer.setVisibility(View.GONE);

        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext())))
        {

            // default tab; the request itself is sent by the "Recharge" branch below
            if(request_for==null)
            {
                request_for="Recharge";
            }
            if(request_for.contentEquals("Recharge"))
            {
                request_for="Recharge";
                loader.show();
                get_request(loading);

                preTextView.setTextColor(getResources().getColor(R.color.color_light));
                preIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

                postTextView.setTextColor(getResources().getColor(R.color.color_textbox));
                postIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

            }
            else if (request_for.contentEquals("Utility"))
            {
                request_for="Utility";
                loader.show();
                get_request(loading);
                preTextView.setTextColor(getResources().getColor(R.color.color_textbox));
                preIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

                postTextView.setTextColor(getResources().getColor(R.color.color_light));
                postIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

            }

        }
        else
        {
           // With no connection no request is sent, so the list stays empty until a tab is clicked
           // while online.
           ShowSnackbar("No Internet Connection");
        }

        // The colours change even when offline, but the list is only cleared and refetched when a
        // connection is available. request_for is set before get_request because that method reads
        // it for the body and the tab check.
        defaultTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preTextView.setTextColor(getResources().getColor(R.color.color_light));
                preIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

                postTextView.setTextColor(getResources().getColor(R.color.color_textbox));
                postIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

                if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext())))
                {

                    if(requestList!=null)
                    {
                        requestList.clear();
                    }
                    pageIndex=0;
                    request_for="Recharge";
                    loader.show();
                    get_request(loading);
                }
                else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });
        // Mirror of the Recharge click handler with the colours swapped and the tab set to
        // "Utility".
        utilityTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                preTextView.setTextColor(getResources().getColor(R.color.color_textbox));
                preIndicator.setBackgroundColor(getResources().getColor(R.color.color_textbox));

                postTextView.setTextColor(getResources().getColor(R.color.color_light));
                postIndicator.setBackgroundColor(getResources().getColor(R.color.color_light));

                if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext())))
                {

                    if(requestList!=null)
                    {
                        requestList.clear();
                    }
                    pageIndex=0;
                    request_for="Utility";
                    loader.show();
                    get_request(loading);
                }
                else
                {
                    ShowSnackbar("No Internet Connection");
                }
            }
        });

        // Attached once per created view; the listener reads the layoutManager and loading fields
        // shared with get_request.
        recyclerview_scroller();
        return rootView;
    }

    /**
     * Builds a snackbar on the dashboard's coordinator layout with empty text. It hides the
     * built-in text view and inserts the custom layout at index 0, showing the message centred in
     * white.
     */
    private void ShowSnackbar(String message)
    {
        Snackbar snackbar = Snackbar.make(dashboard.cl,"",Snackbar.LENGTH_LONG);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tvWithIn = (TextView) layout.findViewById(R.id.snackbar_text);
        tvWithIn.setVisibility(View.INVISIBLE);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View snackView = mInflater.inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView)snackView.findViewById(R.id.image);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.tv);

        textViewTop.setText(message);
        textViewTop.setGravity(Gravity.CENTER);
        textViewTop.setTextColor(Color.WHITE);

        layout.setPadding(10, 0, 0, 0);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Builds the body {"Multi":{"userId","requestFor","index","tokenNumber"}} with the index as
     * text, so pageIndex 2 is sent as "2". It posts this to the URL joined from the http, server,
     * folder and ReceivedPaymentList string resources, with authKey in the "Authentication"
     * header.
     */
    private void get_request(boolean loading)
    {
        String pageNo;
        pageNo=Integer.toString(pageIndex);
        // The tab this page is for: its reply is dropped once the user has switched tabs.
        final String tab=request_for;

        JSONObject jsonObject=new JSONObject();
        JSONObject jsonObject1=new JSONObject();

        try {

            jsonObject1.put("userId",userId);
            jsonObject1.put("requestFor",request_for);
            jsonObject1.put("index",pageNo);
            jsonObject1.put("tokenNumber",tokenNumber);

            jsonObject.put("Multi",jsonObject1);
        } catch (JSONException e) {
            // A failed put is only printed, and the request is still sent with whatever fields
            // were added.
            e.printStackTrace();
        }
        AndroidNetworking.post(getResources().getString(R.string.http)+getResources().getString(R.string.server)+"/"+
                getResources().getString(R.string.folder)+"/"+
                getResources().getString(R.string.ReceivedPaymentList)
        )
                .addJSONObjectBody(jsonObject)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if(!tab.equals(request_for))
                            return;
                        try {
                            // A reply without "Multi" adds nothing and only reopens the loading
                            // flag below.
                            if(response.has("Multi"))
                            {
                                JSONObject jsonObject1=new JSONObject(response.toString());

                                JSONObject object=jsonObject1.getJSONObject("Multi");
                                String resposeMsg=object.getString("response");

                                if(resposeMsg.equals("Success"))
                                {
                                    // Both balances are stored in preferences and shown with two
                                    // decimals, so "125.5" is displayed as "125.50".
                                    String currentBalance=object.getString("currentBalance").toString();
                                    String utilityBalance=object.getString("utilityBalance").toString();

                                    preferences.edit()
                                            .putString("currentBalance",currentBalance)
                                            .putString("utilityBalance",utilityBalance)
                                            .commit();

                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(object.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(object.getString("utilityBalance").toString())));

                                    // Each element must hold all eleven keys. A missing key throws
                                    // JSONException, which jumps to the outer catch: rows added
                                    // before it stay in the list, while runAdapter and pageIndex++
                                    // are skipped.
                                    JSONArray jsonArray=object.getJSONArray("data");
                                    for(int i=0;i<jsonArray.length(); i++)
                                    {
                                        JSONObject jsonObject2=jsonArray.getJSONObject(i);

                                        HashMap<String,String> hs=new HashMap<>();
                                        hs.put("requestId",jsonObject2.getString("requestId"));
                                        hs.put("paymentId",jsonObject2.getString("paymentId"));
                                        hs.put("addDate",jsonObject2.getString("addDate"));
                                        hs.put("requestAmount",jsonObject2.getString("requestAmount"));
                                        hs.put("userRemark",jsonObject2.getString("userRemark"));
                                        hs.put("adminRemark",jsonObject2.getString("adminRemark"));
                                        hs.put("status",jsonObject2.getString("status"));
                                        hs.put("bankName",jsonObject2.getString("bankName"));
                                        hs.put("senderName",jsonObject2.getString("senderName"));
                                        hs.put("userId",jsonObject2.getString("userId"));
                                        hs.put("mobileNumber",jsonObject2.getString("mobileNumber"));

                                        requestList.add(hs);
                                    }
                                    // runAdapter also cancels the loader and hides the bottom
                                    // loading row, so it runs for an empty page too.
                                    try {
                                        runAdapter();
                                    }catch (Exception ignored){}
                                    // Advanced even when the page held no rows, so if page 3 comes
                                    // back empty the next scroll asks for page 4.
                                    pageIndex++;
                                }
                                else if(resposeMsg.equals("Fail"))
                                {
                                    runAdapter();
                                    String Message=object.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    }
                                    catch (Exception ignored){}
                                }
                            }
                        } catch (JSONException ignored) {
                        }

                        // Reached after any reply for the current tab, including one whose JSON
                        // failed to parse, so a later scroll can ask for another page.
                        frag_receivedpayment_request_other.this.loading=true;

                    }

                    @Override
                    public void onError(ANError anError) {

                        if(!tab.equals(request_for))
                            return;
                        // The list and pageIndex are left as they were; only the full-screen
                        // loader and the bottom loading row are hidden.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        // Reopened as after a response, so a later scroll asks for the page again.
                        frag_receivedpayment_request_other.this.loading=true;
                    }
                });

    }

    /**
     * Installs the paging trigger. Only downward scrolls (dy > 0) are checked, and only while
     * online.
     */
    private void recyclerview_scroller()
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Saved on every scroll, even when no page is requested, so runAdapter restores
                // the latest position.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();

                if(Boolean.valueOf(Utils.isNetworkConnectedAvail(getContext())))
                {
                    if(dy>0)
                    {

                        visibleItemCount=layoutManager.getChildCount();
                        totalItemCount=layoutManager.getItemCount();
                        firstVisibleItem=layoutManager.findFirstVisibleItemPosition();

                        if ( loading )
                        {
                            // The last row is on screen: for example, with 10 items, 5 children
                            // attached and the first visible at position 5, 5 + 5 >= 10 triggers a
                            // fetch.
                            if ( (visibleItemCount+firstVisibleItem) >= totalItemCount)
                            {
                                // The flag is closed before the request so further scroll events
                                // during the request do not send the same page again. The bottom
                                // row is shown until runAdapter or onError hides it.
                                loading =false;
                                loadItemsLayout.setVisibility(View.VISIBLE);
                                get_request(loading);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps the whole accumulated requestList in a new adapter on every call instead of notifying
     * the old one, then closes both loading indicators. Scroll position is reapplied from
     * layoutState, which stays null until the first scroll event.
     */
    private  void runAdapter()
    {
        Receivedpayment_request_other adapter=new Receivedpayment_request_other(getContext(),requestList);
        recyclerView.setAdapter(adapter);
        loader.cancel();
        loadItemsLayout.setVisibility(View.INVISIBLE);
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

}
