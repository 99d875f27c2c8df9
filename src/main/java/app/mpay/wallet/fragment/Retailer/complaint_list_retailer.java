/*
 * Shows a paged list of the retailer's complaints inside the Dashboard activity. onCreateView
 * reads the user id, token and auth key from the shared preferences, resets the page counter and
 * the list, sets the Dashboard header and asks the server for the first page. Each successful
 * reply adds its rows to complaints, rebuilds the adapter, restores the saved scroll position and
 * advances pageIndex. The scroll listener asks for the next page when the user scrolls down to the
 * last item. The loading flag makes it wait until onResponse or onError sets the flag back to
 * true.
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
import app.mpay.wallet.adapters.Retailer.complain_retailer_adapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class complaint_list_retailer extends Fragment {

    View rootView;
    Dashboard dashboard;
    String userId;
    String tokenNumber;
    Parcelable scrollState;
    CustomLoader loader;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    String authKey;
    /**
     * Gate for the scroll listener: true means another page may be requested. It is set false just
     * before a request and back to true in both onResponse and onError.
     */
    private boolean loading = true;
    RelativeLayout loadItemsLayout;
    /**
     * Snapshot of layoutManager positions taken on each downward scroll, used to tell whether the
     * end of the list is visible.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    SharedPreferences preferences;
    /**
     * Grows page by page; each entry maps the eight complaint keys of one data row to their string
     * values, and each new adapter is built on this same list.
     */
    ArrayList<HashMap<String, String>> complaints = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this fragment; onCreateView sets it to 0 and
     * each successful reply adds one, so the next request asks for the following page.
     */
    static int pageIndex;

    /**
     * Shows Message in a long Snackbar on the Dashboard's cl view, hiding the stock text and
     * putting the snackbar_custom layout first, with the message centred in white.
     */
    private void ShowSnackbar(String Message)
    {
        Snackbar snk = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snkview = (Snackbar.SnackbarLayout)snk.getView();
        TextView tv = (TextView)snkview.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        LayoutInflater yinflater = LayoutInflater.from(getContext());
        View customView = yinflater.inflate(R.layout.snackbar_custom, null);
        ImageView iv = (ImageView)customView.findViewById(R.id.image);
        TextView tv1= (TextView)customView.findViewById(R.id.tv);
        tv1.setText(Message);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextColor(Color.WHITE);
        snkview.setPadding(10,0,0,0);
        snkview.addView(customView, 0);
        snk.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.complaint_list_retailer, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
        // Reset with the list below so a recreated view starts again from the first page instead
        // of adding to rows from an earlier view.
        pageIndex = 0;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);

        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        // Each value is null if the key was never stored; authKey is sent as the Authentication
        // header of every complaint request.
        authKey = preferences.getString("authoKey", null);

        if(complaints!=null)
        {
            complaints.clear();
        }

        dashboard = (Dashboard) getActivity();
        dashboard.heading.setText("Complain List");
        dashboard.heading.setTextSize(16);
        dashboard.v1.setVisibility(View.GONE);
        dashboard.v2.setVisibility(View.GONE);
        dashboard.v3.setVisibility(View.GONE);
        dashboard.v4.setVisibility(View.VISIBLE);
        dashboard.v5.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Only the first page is requested here; when offline only the snackbar is shown, though
        // the scroll listener is still attached below.
        if (Utils.isNetworkConnectedAvail(getContext())) {
            loader.show();
            get_complain(loading);
        } else {

            ShowSnackbar("No Internet Connection");
        }

        recyclerview_scroller();

        return rootView;


    }

    private void get_complain(boolean loading) {

        // The page number is sent as a string in the index field of the Multi wrapper, e.g.
        // pageIndex 2 gives {"Multi":{"userId":...,"index":"2","tokenNumber":...}}.
        String index = Integer.toString(pageIndex);

        JSONObject json = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            request.put("userId", userId);
            request.put("index", index);
            request.put("tokenNumber", tokenNumber);
            json.put("Multi", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL joins the http and server resources directly, then adds the folder and Complains
        // resources, each after a slash.
        AndroidNetworking.post(getString(R.string.http) + getString(R.string.server) + "/" + getString(R.string.folder) +"/"+ getString(R.string.Complains))
                .addJSONObjectBody(json)
                .addHeaders("Authentication",authKey)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Hides both the full-screen loader used for the first page and the footer
                        // used for later pages, whichever was shown.
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        try {

                            if (response.has("Multi")) {
                                String JSONString = response.toString();
                                JSONObject obj = new JSONObject(JSONString);
                                obj = obj.getJSONObject("Multi");

                                String Resposnse = obj.getString("response");

                                if (Resposnse.equals("Success")) {

                                    JSONArray jsonArray =obj.getJSONArray("data");
                                    // A successful reply also carries both balances. They are
                                    // saved to the preferences and shown on the Dashboard with two
                                    // decimals, e.g. "1234.5" becomes 1234.50.
                                    preferences.edit().putString("currentBalance", obj.getString("currentBalance").toString())
                                            .putString("utilityBalance", obj.getString("utilityBalance").toString()).commit();
                                    dashboard.balance.setText(String.format("%.2f",Float.parseFloat(obj.getString("currentBalance").toString())));
                                    dashboard.ubalance.setText(String.format("%.2f",Float.parseFloat(obj.getString("utilityBalance").toString())));

                                    // An empty data array adds nothing, but pageIndex still
                                    // advances. A missing key in any row throws JSONException,
                                    // which keeps the rows added so far and skips both runAdapter
                                    // and the page increment.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject c = jsonArray.getJSONObject(i);

                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("complainId", c.getString("complainId"));
                                        map.put("rechargeId", c.getString("rechargeId"));
                                        map.put("solveBy", c.getString("solveBy"));
                                        map.put("complain", c.getString("complain"));
                                        map.put("status", c.getString("status"));
                                        map.put("adminRemark", c.getString("adminRemark"));
                                        map.put("addDate", c.getString("addDate"));
                                        map.put("solveDate", c.getString("solveDate"));

                                        complaints.add(map);
                                    }

                                    // Skipped when no rows have arrived yet, so an empty first
                                    // page leaves the RecyclerView without an adapter.
                                    if(complaints.size()>0)
                                    {
                                        runAdapter();
                                    }

                                    pageIndex++;

                                }

                                else if (Resposnse.equals("Fail")) {

                                    // On Fail the server's Message is shown and pageIndex is not
                                    // advanced, so the next scroll to the end asks for the same
                                    // page again.
                                    String Message = obj.getString("Message");
                                    try {
                                        ShowSnackbar(Message);
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }

                        // Reopens the gate for the scroll listener whether the reply succeeded,
                        // failed or could not be parsed.
                        complaint_list_retailer.this.loading = true;
                    }

                    @Override
                    public void onError(ANError anError) {
                        loader.cancel();
                        loadItemsLayout.setVisibility(View.INVISIBLE);
                        // As after a reply, the scroll listener may ask for the page again.
                        complaint_list_retailer.this.loading = true;
                    }
                });

    }

    private void recyclerview_scroller() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {

                // Saved on every scroll so runAdapter can restore this position after it replaces
                // the adapter.
                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();

                boolean isOnline=Utils.isNetworkConnectedAvail(getContext());
                if ((isOnline==true)) {
                    // Upward scrolls and scrolls with no vertical movement never start a load.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (loading) {
                            // The end is reached when the visible count plus the first visible
                            // index covers all items, e.g. 6 visible from position 14 with 20
                            // items gives 20 >= 20.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                                // Cleared before the call so later scroll events ignore the end of
                                // the list until the reply or error comes back.
                                loading = false;
                                loadItemsLayout.setVisibility(View.VISIBLE);
                                get_complain(loading);

                            }
                        }

                    }

                }
            }
        });
    }

    /**
     * Builds a new adapter over the whole list and then puts back the last scroll snapshot, so
     * each added page does not move the view back to the top.
     */
    private void runAdapter() {
        complain_retailer_adapter adapter_menu = new complain_retailer_adapter(getContext(),complaints);
        recyclerView.setAdapter(adapter_menu);
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }
}
